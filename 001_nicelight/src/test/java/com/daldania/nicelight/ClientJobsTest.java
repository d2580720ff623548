/*
 * Exercises the client-facing side of NPCs, quests, trades, mod items and the HUD by driving the
 * client Minecraft alongside a started Host. click renders the open screen, finds the first drawn
 * text ending with a given string and clicks its middle; dialogue buttons are pressed this way,
 * and BossJobsTest uses it too. hud renders the overlay and returns a copy of the strings drawn.
 * Other mods' items are registered on demand under their ids, and arena adds a nicelightboss_N
 * structure start covering one chunk for waystones to find. Static client state such as
 * ClientTrackerData and the zoom timer is cleared around the tests that use it.
 */
package com.daldania.nicelight;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.client.ClientTrackerData;
import com.daldania.nicelight.client.CustomTradeScreen;
import com.daldania.nicelight.client.WeaponSelectionScreen;
import com.daldania.nicelight.network.SelectWeaponPacket;
import com.daldania.nicelight.quest.PlayerQuestData;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestEventHandler;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;

class ClientJobsTest {
    private static final Minecraft MC = Minecraft.m_91087_();
    /**
     * The exact chat text that a trade without payment sends, found by containment in the received
     * messages.
     */
    private static final String NOT_ENOUGH = "\u00a7cB\u1ea1n kh\u00f4ng \u0111\u1ee7 v\u1eadt ph\u1ea9m";

    private static PlayerQuestData data(Player p) {
        // A player without the quest capability fails the test at once with an AssertionError.
        return p.getCapability(PlayerQuestProvider.PLAYER_QUEST).orElseThrow(AssertionError::new);
    }

    /** An item of another mod, registered once per JVM. */
    private static Item modItem(String id) {
        ResourceLocation rl = new ResourceLocation(id);
        // Registered once per JVM under the given id, so repeated calls return the same item.
        if (!ForgeRegistries.ITEMS.containsKey(rl)) ForgeRegistries.ITEMS.register(rl, new Item(new Item.Properties()));
        return ForgeRegistries.ITEMS.getValue(rl);
    }

    private static int count(Player p, Item item) {
        return p.m_150109_().m_18947_(item);
    }

    private static boolean received(ServerPlayer p, String text) {
        return p.standinReceived.stream().anyMatch(c -> c.getString().contains(text));
    }

    /** The player right-clicks with the stack in the main hand (the host's use of an item). */
    private static InteractionResult use(ServerPlayer p, ItemStack stack) {
        p.m_21008_(InteractionHand.MAIN_HAND, stack);
        // Puts the stack in the main hand, then calls the server game mode's item-use method, the
        // same path as a right-click in the air.
        return p.f_8941_.m_6261_(p, p.m_9236_(), stack, InteractionHand.MAIN_HAND);
    }

    private static BossEntity spawn(ServerLevel level, String id, double x, double z) {
        BossEntity boss = (BossEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("nicelight", id)).m_20615_(level);
        boss.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(boss);
        return boss;
    }

    /** Puts a boss arena nicelightboss_N into the level, its start in the given chunk. */
    private static void arena(ServerLevel level, int n, int chunkX, int chunkZ) {
        ResourceLocation id = new ResourceLocation("nicelight", "nicelightboss_" + n);
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        // The structure is registered once per registry, so a second arena of the same number
        // shares one Structure.
        if (registry.m_7745_(id) == null) registry.standinRegister(id, new Structure());
        // The box fills the chunk in x and z and y 60 to 70: chunk 62 gives 992 to 1007.
        BoundingBox box = new BoundingBox(chunkX * 16, 60, chunkZ * 16, chunkX * 16 + 15, 70, chunkZ * 16 + 15);
        level.m_215010_().standinAddStart(new StructureStart(registry.m_7745_(id), new ChunkPos(chunkX, chunkZ), List.of(new StructurePiece(box, id.toString()))));
    }

    /** Renders the open screen and clicks the middle of the first drawn text ending with the given text. */
    static void click(String text) {
        GuiGraphics.standinPlaced.clear();
        MC.standinRender();
        GuiGraphics.Placed at = GuiGraphics.standinPlaced.stream().filter(d -> d.text().endsWith(text)).findFirst()
                .orElseThrow(() -> new AssertionError("not drawn: " + text));
        // Clicks half the text's width to the right of its start and one pixel below its top, with
        // button 0.
        MC.f_91080_.standinClick(at.x() + MC.f_91062_.m_92895_(at.text()) / 2.0, at.y() + 1, 0);
    }

    private static List<String> hud() {
        GuiGraphics.standinDrawn.clear();
        MC.standinRenderHud();
        // The drawn list is cleared on the next call, so a copy is returned.
        return List.copyOf(GuiGraphics.standinDrawn);
    }

    @Test
    void N13_weaponChoice() {
        Item cutlass = modItem("simplyswords:iron_cutlass");
        Host host = Host.start();
        ServerPlayer p = host.login("Swordsman", 0);
        try {
            // Empties the inventory before Kaelen is spawned.
            p.m_150109_().m_6211_(); // Kaelen talks only to a bare-handed player
            BossEntity kaelen = spawn(host.overworld(), "npc_3", p.m_20185_() + 2, p.m_20189_());
            // Quest 2 is set to step 2 and synced, so the client's dialogue offers the weapon
            // choice.
            data(p).setProgress(2, 2);
            QuestEventHandler.syncQuestData(p, data(p));
            host.tick(1);
            host.interact(p, kaelen, InteractionHand.MAIN_HAND);
            click("dialogue.nicelight.action.continue");
            click("dialogue.nicelight.action.continue");
            click("dialogue.nicelight.action.select_weapon");
            assertInstanceOf(WeaponSelectionScreen.class, MC.f_91080_);
            // Button labels end with the weapon name in parentheses, so the suffix picks Cutlass.
            click("(Cutlass)");
            assertNull(MC.f_91080_, "the choice closes the screen");
            assertEquals(1, count(p, cutlass));
            assertTrue(received(p, "item.simplyswords.iron_cutlass"), "the action bar names the weapon");
            // Choosing moves quest 2 from step 2 to 3 on the server.
            assertEquals(3, data(p).getProgress(2));
            assertEquals(3, data(MC.f_91074_).getProgress(2), "the step reaches the client");
        } finally {
            host.stop();
        }
    }

    @Test
    void selectWeapon_onlyAtTheChoiceStep_unknownWeaponGivesIronSword() {
        Host host = Host.start();
        ServerPlayer p = host.login("Fencer", 0);
        try {
            host.tick(1);
            data(p).setProgress(2, 1);
            MC.m_91152_(new WeaponSelectionScreen(2));
            // At step 1 the choice is refused: no item is given and the step stays.
            click("(Rapier)");
            assertEquals(0, count(p, Items.f_42383_));
            assertEquals(1, data(p).getProgress(2));

            data(p).setProgress(2, 2);
            // An item the screen does not offer is not given, and the step stays.
            NiceLight.CHANNEL.sendToServer(new SelectWeaponPacket(2, "minecraft:iron_sword"));
            assertEquals(0, count(p, Items.f_42383_));
            assertEquals(2, data(p).getProgress(2));
            // The first click at step 2 gives the fallback item and moves to step 3; the second,
            // at step 3, gives nothing.
            for (int i = 0; i < 2; i++) {
                MC.m_91152_(new WeaponSelectionScreen(2));
                click("(Rapier)"); // simplyswords is absent
            }
            assertEquals(1, count(p, Items.f_42383_), "one weapon, the second choice comes after the step");
            assertEquals(3, data(p).getProgress(2));
        } finally {
            host.stop();
        }
    }

    @Test
    void N14_npcTrades() {
        Item waystone = modItem("waystones:blackstone_waystone");
        Item entermie = ItemRegistry.ENTERMIE.get();
        Host host = Host.start();
        ServerPlayer p = host.login("Trader", 0);
        try {
            BossEntity smith = spawn(host.overworld(), "npc_4", p.m_20185_() + 2, p.m_20189_());
            host.tick(1);
            host.interact(p, smith, InteractionHand.MAIN_HAND);
            click("dialogue.nicelight.action.continue");
            click("dialogue.nicelight.action.continue");
            click("dialogue.nicelight.action.back");
            // Cleared just before the trade screen opens, so the first two items drawn belong to
            // its first offer.
            GuiGraphics.standinItems.clear();
            click("dialogue.nicelight.option.trade");
            assertInstanceOf(CustomTradeScreen.class, MC.f_91080_);
            // The first offer of NPC 104: 2 entermie for a blackstone waystone.
            assertEquals(List.of(entermie, waystone), GuiGraphics.standinItems.stream().limit(2).map(ItemStack::m_41720_).toList());
            // The cost stack holds 2 entermie.
            assertEquals(2, GuiGraphics.standinItems.get(0).m_41613_());

            click("gui.nicelight.trade.trade_button");
            assertEquals(0, count(p, waystone));
            // With no entermie the trade fails, gives nothing and sends NOT_ENOUGH.
            assertTrue(received(p, NOT_ENOUGH));

            p.m_150109_().m_36054_(new ItemStack(entermie, 3));
            click("gui.nicelight.trade.trade_button");
            // Three entermie pay the cost of 2, leaving 1, and one waystone is given.
            assertEquals(1, count(p, entermie));
            assertEquals(1, count(p, waystone));
        } finally {
            host.stop();
        }
    }

    @Test
    void performTrade_costCountsSameItemSameTagsAcrossStacks() {
        Item waystone = modItem("waystones:blackstone_waystone");
        Item entermie = ItemRegistry.ENTERMIE.get();
        Host host = Host.start();
        ServerPlayer p = host.login("Haggler", 0);
        try {
            host.tick(1);
            ItemStack named = new ItemStack(entermie);
            named.m_41784_().m_128379_("Marked", true);
            // Slot 3 holds a plain entermie and slot 4 one tagged Marked; only one plain item
            // matches a cost of 2.
            p.m_150109_().m_6836_(3, new ItemStack(entermie));
            p.m_150109_().m_6836_(4, named);
            MC.m_91152_(new CustomTradeScreen(104));
            click("gui.nicelight.trade.trade_button");
            assertEquals(0, count(p, waystone), "a stack with other tags is no payment");

            // A second plain stack in slot 7 brings the matching count to 2.
            p.m_150109_().m_6836_(7, new ItemStack(entermie));
            click("gui.nicelight.trade.trade_button");
            assertEquals(1, count(p, waystone));
            // The marked stack is the same object still in slot 4, so payment took only plain
            // stacks.
            assertSame(named, p.m_150109_().m_8020_(4));
            assertEquals(1, count(p, entermie), "both plain stacks paid, the marked one kept");
        } finally {
            host.stop();
        }
    }

    @Test
    void N15_items() {
        Item egg = modItem("bookofdragons:monstrous_nightmare_spawn_egg");
        ClientTrackerData.clearTarget();
        Host host = Host.start();
        ServerLevel level = host.overworld();
        ServerPlayer p = host.login("Wayfarer", 0);
        try {
            p.m_6021_(0, 64, 0);
            // The boss is 100 blocks along +z from the player at (0, 64, 0).
            spawn(level, "boss_5", 0, 100);
            arena(level, 6, 62, 62);
            host.tick(1);

            // Waystone 5 finds the live boss; the compass points straight ahead to it.
            use(p, new ItemStack(ItemRegistry.WAYSTONES[4].get()));
            // The tracker stores the live boss's block position and id.
            assertEquals(new BlockPos(0, 64, 100), ClientTrackerData.targetPos);
            assertEquals(5, ClientTrackerData.targetBossId);
            assertTrue(hud().contains("\u00a7e\u2191 \u00a7b100m \u00a77(X: 0 Z: 100)"), () -> hud().toString());
            // Waystone 6 has no boss alive: it finds the arena (no ground there, so the structure's height).
            use(p, new ItemStack(ItemRegistry.WAYSTONES[5].get()));
            assertEquals(new BlockPos(992, 0, 992), ClientTrackerData.targetPos);
            // The target is also kept as a packed long under WaystoneTarget_6.
            assertEquals(new BlockPos(992, 0, 992).m_121878_(), p.getPersistentData().m_128454_("WaystoneTarget_6"));

            // The dragon token cycles its type; sneaking trades it for that dragon's spawn egg.
            use(p, new ItemStack(ItemRegistry.DRAGON_TOKEN.get()));
            // One plain use moves the stored type to 1.
            assertEquals(1, p.m_21205_().m_41784_().m_128451_("DragonType"));
            p.m_20260_(true);
            use(p, p.m_21205_());
            p.m_20260_(false);
            assertEquals(1, count(p, egg));
            // The sneaking trade gives one egg and uses up the token.
            assertTrue(p.m_21205_().m_41619_());
            // With every other slot full, the egg lands at the player's feet rather than being lost.
            use(p, new ItemStack(ItemRegistry.DRAGON_TOKEN.get()));
            // Slots 1 to 35 are filled with 64 of an item, with the new token in slot 0.
            for (int i = 1; i < 36; i++) p.m_150109_().m_6836_(i, new ItemStack(Items.f_42398_, 64));
            p.m_20260_(true);
            use(p, p.m_21205_());
            p.m_20260_(false);
            assertTrue(level.standinEntities().stream().anyMatch(e -> e instanceof ItemEntity ie && ie.m_32055_().m_150930_(egg)));
            p.m_150109_().m_6211_();

            // The End item stores the stronghold and syncs it to the client.
            Structure stronghold = new Structure();
            // Tagging the structure makes it count as a stronghold for the End item's search.
            StructureTags.f_215882_.standinAdd(stronghold);
            level.m_215010_().standinAddStart(new StructureStart(stronghold, new ChunkPos(-20, 30),
                    List.of(new StructurePiece(new BoundingBox(-320, 20, 480, -305, 40, 495), "stronghold"))));
            use(p, new ItemStack(ItemRegistry.END.get()));
            // Chunk (−20, 30) starts at block (−320, 480); the stored position takes the box's
            // minimum x and z with y 0.
            assertEquals(new BlockPos(-320, 0, 480), data(p).getStrongholdPos());
            // The client's copy of the quest data holds the same position after the sync.
            assertEquals(new BlockPos(-320, 0, 480), data(MC.f_91074_).getStrongholdPos());
            assertTrue(received(p, "dialogue.nicelight.end_portal.located"));

            // Tooltips, as the host draws them for a hovered stack.
            GuiGraphics.standinDrawn.clear();
            new GuiGraphics(MC.f_91062_).m_280153_(MC.f_91062_, new ItemStack(ItemRegistry.DA_U_UAT.get()), 0, 0);
            // DA_U_UATS is zero-based, so index 6 is the stone da_u_uat_7.
            new GuiGraphics(MC.f_91062_).m_280153_(MC.f_91062_, new ItemStack(ItemRegistry.DA_U_UATS[6].get()), 0, 0);
            assertTrue(GuiGraphics.standinDrawn.containsAll(List.of("tooltip.nicelight.dauuat.line1", "tooltip.nicelight.dauuat.line2",
                    "item.nicelight.da_u_uat_7", "tooltip.nicelight.dauuat_cap")), GuiGraphics.standinDrawn::toString);
        } finally {
            host.stop();
            ClientTrackerData.clearTarget();
        }
    }

    @Test
    void waystone_dimensionRulesAndClaimsOfOtherPlayers() {
        ClientTrackerData.clearTarget();
        Host host = Host.start();
        ServerLevel level = host.overworld();
        ServerPlayer a = host.login("Seeker", 0), b = host.login("Rival", 0);
        try {
            arena(level, 6, 62, 62);
            // Two boss 6 arenas, one at chunk 62 and one at −62, at blocks 992 and −992.
            arena(level, 6, -62, -62);
            host.tick(1);
            // Waystones 9, 20, 25 and 7 are used in the overworld, each through index n − 1.
            for (int n : new int[] {9, 20, 25, 7}) use(a, new ItemStack(ItemRegistry.WAYSTONES[n - 1].get()));
            assertTrue(received(a, "item.nicelight.waystone.aether_only"));
            assertTrue(received(a, "item.nicelight.waystone.end_only"));
            assertTrue(received(a, "item.nicelight.waystone.structure_not_found"), "no arena of boss 7");
            assertFalse(ClientTrackerData.isTracking);
            // Waystone 7 finds no arena and is not put on cooldown.
            assertFalse(a.m_36335_().m_41519_(ItemRegistry.WAYSTONES[6].get()), "a failed use costs no cooldown");

            // Two players get two arenas.
            use(a, new ItemStack(ItemRegistry.WAYSTONES[5].get()));
            use(b, new ItemStack(ItemRegistry.WAYSTONES[5].get()));
            long ta = a.getPersistentData().m_128454_("WaystoneTarget_6"), tb = b.getPersistentData().m_128454_("WaystoneTarget_6");
            assertEquals(BlockPos.m_122022_(ta), ClientTrackerData.targetPos);
            assertTrue(a.m_36335_().m_41519_(ItemRegistry.WAYSTONES[5].get()));
            // Comparing sets lets either player hold either arena, as long as each holds one.
            assertEquals(java.util.Set.of(new BlockPos(992, 0, 992).m_121878_(), new BlockPos(-992, 0, -992).m_121878_()), java.util.Set.of(ta, tb));
        } finally {
            host.stop();
            ClientTrackerData.clearTarget();
        }
    }

    @Test
    void dragonTokenWithoutEgg_andEndItemWithoutStronghold_changeNothing() {
        Host host = Host.start();
        ServerPlayer p = host.login("Searcher", 0);
        try {
            host.tick(1);
            ItemStack token = new ItemStack(ItemRegistry.DRAGON_TOKEN.get());
            // Type 2 is set straight on the stack, and its egg item is not registered.
            token.m_41784_().m_128405_("DragonType", 2); // Deadly Nadder: bookofdragons absent
            p.m_20260_(true);
            use(p, token);
            p.m_20260_(false);
            assertEquals(1, p.m_21205_().m_41613_(), "the token is kept");
            // The failure message names the mod that supplies the eggs.
            assertTrue(received(p, "BookOfDragons"));

            use(p, new ItemStack(ItemRegistry.END.get()));
            // With no stronghold structure present, nothing is stored.
            assertNull(data(p).getStrongholdPos());
            assertTrue(received(p, "dialogue.nicelight.end_portal.not_found"));
        } finally {
            host.stop();
        }
    }

    @Test
    void N18_clientHud() {
        Host host = Host.start();
        ServerLevel level = host.overworld();
        ServerPlayer p = host.login("Watcher", 0);
        try {
            p.m_6021_(0, 64, 0);
            BossEntity boss = spawn(level, "boss_5", 0, 20);
            spawn(level, "npc_1", 3, 0);
            // Woken before the tick, so the shield bar is sent as well as the HP bar.
            boss.becomeHostile(); // awake: the shield bar shows too
            host.tick(1);

            // Both bars of the boss reach the client; the mod draws the HP bar's name, hides the id marks and the shield's name.
            assertEquals(2, MC.standinBossBars.size(), "the NPC has no bars");
            List<String> hud = hud();
            String name = boss.m_5446_().getString();
            assertTrue(hud.stream().anyMatch(s -> s.contains(name)), hud::toString);
            assertTrue(hud.stream().noneMatch(s -> s.contains("\u200b") || s.contains("Shield")), hud::toString);

            // Music near a living boss, silence away from it.
            host.tick(30);
            List<SoundInstance> played = MC.m_91106_().standinPlayed;
            SoundInstance music = played.get(played.size() - 1);
            assertEquals(SoundRegistry.BOSS_MUSIC.get(), music.standinSound());
            assertTrue(MC.m_91106_().m_120403_(music));
            p.m_6021_(0, 64, 200);
            host.tick(30);
            // Thirty ticks at 200 blocks away stop the same sound instance.
            assertFalse(MC.m_91106_().m_120403_(music));

            // ZoomPacket: the FOV narrows after its 20-tick ease-in and is back when it ends.
            NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new NiceLight.ZoomPacket(80));
            host.tick(20);
            assertEquals(0.5F, MC.f_91074_.standinFovModifier());
            host.tick(60);
            assertEquals(1.0F, MC.f_91074_.standinFovModifier());

            // BossRenderer draws the quest marker above the NPC.
            p.m_6021_(0, 64, 0);
            // Back at the origin, the NPC at (3, 64, 0) is 3 blocks away, the distance the marker
            // shows.
            host.tick(1);
            Font.standinDrawn.clear();
            MC.standinRenderEntities();
            assertTrue(Font.standinDrawn.containsAll(List.of("\u25c6", "!", "3m")), Font.standinDrawn::toString);
        } finally {
            host.stop();
            // Reset after the host stops, since the zoom timer is static client state.
            NiceLight.ClientEvents.zoomTimer = 0;
        }
    }
}
