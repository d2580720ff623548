/*
 * Drives whole gameplay scenarios through a host that starts a server with the mod plus a client:
 * the coin pouch round trip over item, menu, screen and packet; conversion of villager and
 * wanderer trades to coin prices and offer cleanup on interaction; structure spacing, zombie gear,
 * companion protection, citadel guard aggression, loot pools and saved structure visits; and
 * client rendering of speech, quest tags and the middle-click patrol toggle. Each test starts its
 * own host and stops it in finally, undoing there any shared static state it changed.
 */
package com.daldania.nicelight.epiccombatants;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.epiccombatants.client.CoinPouchScreen;
import com.daldania.nicelight.epiccombatants.client.EpicCombatMobRenderer;
import com.daldania.nicelight.epiccombatants.client.EpicNpcRenderer;
import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.entity.AggressionMode;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.event.ModSafetyPatchEvents;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant;
import com.daldania.nicelight.epiccombatants.item.CoinPouchItem;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.CoinType;
import com.daldania.nicelight.epiccombatants.menu.CoinPouchMenu;
import com.daldania.nicelight.epiccombatants.network.ModMessages;
import com.daldania.nicelight.epiccombatants.network.NpcSpeechPacket;
import com.daldania.nicelight.epiccombatants.network.ServerboundPouchActionPacket;
import com.daldania.nicelight.epiccombatants.quest.NpcQuestManager;
import com.daldania.nicelight.epiccombatants.quest.QuestEntry;
import com.daldania.nicelight.epiccombatants.quest.VisitedStructureStorage;
import com.daldania.nicelight.epiccombatants.registry.ModEntities;
import com.daldania.nicelight.epiccombatants.registry.ModItems;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Loader;

class TradeJobsTest {
    /**
     * Sums stack sizes of matching stacks in the f_35974_ list only; 16 bronze in one slot and 4
     * in another give 20.
     */
    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    /** Presses the n-th button of the open screen whose label is text. */
    private static void press(String text, int nth) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        // Iterates a copy so a click that changes the widget list cannot disturb the loop; nth
        // only counts down on matching labels, so nth 3 picks the fourth button with that text.
        for (AbstractWidget w : List.copyOf(screen.standinWidgets()))
            if (w.m_6035_().getString().equals(text) && nth-- == 0) {
                // Clicks one pixel inside the widget's corner with button 0, and the click must be
                // reported as handled.
                assertTrue(screen.standinClick(w.m_252754_() + 1, w.m_252907_() + 1, 0), text);
                return;
            }
        // Reached when fewer than nth + 1 buttons carry the label.
        fail("no button " + text);
    }

    /**
     * Uses the main-hand item through the player's f_8941_ with no block or entity target; callers
     * set sneaking beforehand where it matters.
     */
    private static void use(ServerPlayer player) {
        player.f_8941_.m_6261_(player, player.m_284548_(), player.m_21205_(), InteractionHand.MAIN_HAND);
    }

    /**
     * The pouch starts with 3 gold stored while 20 bronze and 4 silver lie loose in slots 5 and 6,
     * so every row has a balance and gold has less than the 64 asked for later.
     */
    @Test
    void E9_coinPouch() {
        Host host = Host.start();
        try {
            ServerPlayer player = host.login("Purse", 0);
            Inventory inv = player.m_150109_();
            ItemStack pouch = new ItemStack(ModItems.COIN_POUCH.get());
            CoinPouchItem.setStored(pouch, CoinType.GOLD, 3);
            inv.m_6836_(0, pouch);
            inv.m_6836_(5, new ItemStack(ModItems.BRONZE_COIN.get(), 20));
            inv.m_6836_(6, new ItemStack(ModItems.SILVER_COIN.get(), 4));
            // Sneak-use deposits every coin without opening a screen.
            player.m_20260_(true);
            use(player);
            player.m_20260_(false);
            assertNull(Minecraft.m_91087_().f_91080_);
            assertEquals(20, CoinPouchItem.getStored(pouch, CoinType.BRONZE));
            assertEquals(4, CoinPouchItem.getStored(pouch, CoinType.SILVER));
            // The loose bronze has left the inventory, so the deposit moved coins rather than
            // copying them.
            assertEquals(0, count(player, ModItems.BRONZE_COIN.get()));

            // Use opens the menu on both sides and the screen shows the balances.
            GuiGraphics.standinDrawn.clear();
            use(player);
            assertInstanceOf(CoinPouchMenu.class, player.f_36096_);
            CoinPouchScreen screen = assertInstanceOf(CoinPouchScreen.class, Minecraft.m_91087_().f_91080_);
            // The three balances (gold 3, silver 4, bronze 20) must be among the drawn strings
            // when the screen first opens.
            assertTrue(GuiGraphics.standinDrawn.containsAll(List.of("3", "4", "20")), GuiGraphics.standinDrawn.toString());

            // Bronze row (the fourth): "16" withdraws 16; the screen gets the new balance.
            press("16", 3);
            // The row indexes used in this test are gold 1, silver 2 and bronze 3, so this press
            // takes 16 of the 20 bronze.
            assertEquals(16, count(player, ModItems.BRONZE_COIN.get()));
            // The client screen's menu reads 4 bronze: 20 minus 16, so the new balance reached the
            // client.
            assertEquals(4, screen.m_6262_().getStored(CoinType.BRONZE));
            // Gold row "64" with 3 stored gives the 3 there are.
            press("64", 1);
            // Asking for 64 with 3 stored gives 3: the withdrawal is capped at the balance rather
            // than refused.
            assertEquals(3, count(player, ModItems.GOLD_COIN.get()));
            assertEquals(0, CoinPouchItem.getStored(pouch, CoinType.GOLD));
            // Silver "*" takes all; deposit-all puts everything back.
            press("*", 2);
            assertEquals(4, count(player, ModItems.SILVER_COIN.get()));
            // The deposit-all button is matched by its raw translation key, so this string must
            // equal the button label exactly.
            press("gui.nicelight_epic_combatants.coin_pouch_deposit_all", 0);
            assertEquals(0, count(player, ModItems.SILVER_COIN.get()) + count(player, ModItems.GOLD_COIN.get()));
            // Gold is back at 3 after deposit-all, seen through the client screen's menu.
            assertEquals(3, screen.m_6262_().getStored(CoinType.GOLD));
            GuiGraphics.standinDrawn.clear();
            // A fresh render draws 20 for bronze again, so the 16 withdrawn bronze went back in
            // too.
            Minecraft.m_91087_().standinRender();
            assertTrue(GuiGraphics.standinDrawn.containsAll(List.of("3", "4", "20")), GuiGraphics.standinDrawn.toString());
            // With the menu closed a withdraw request finds no pouch.
            player.m_6915_();
            // Sent as from the client after the menu is gone; nothing moves, so the player keeps 0
            // bronze and the pouch keeps 20.
            ModMessages.sendToServer(new ServerboundPouchActionPacket(1, 0, 5));
            assertEquals(0, count(player, ModItems.BRONZE_COIN.get()));
            assertEquals(20, CoinPouchItem.getStored(pouch, CoinType.BRONZE));
        } finally {
            host.stop();
        }
    }

    @Test
    void E10_villagerTrades() {
        // The game's own listings: an armorer sells iron for 5 emeralds; the wanderer buys wheat for 2 emeralds.
        VillagerTrades.ItemListing sellIron = (t, r) -> new MerchantOffer(new ItemStack(Items.f_42616_, 5), new ItemStack(Items.f_42416_), 12, 1, 0.05F);
        Int2ObjectMap<List<VillagerTrades.ItemListing>> armorer = new Int2ObjectOpenHashMap<>();
        armorer.put(1, List.of(sellIron));
        // Seeded before Host.start so startup conversion sees these listings; finally clears them
        // so later tests start from empty tables.
        VillagerTrades.standinVanilla.put(VillagerProfession.f_35586_, armorer);
        VillagerTrades.standinVanillaWandererGeneric.add((t, r) -> new MerchantOffer(new ItemStack(Items.f_42405_, 20), new ItemStack(Items.f_42616_, 2), 8, 1, 0.05F));
        Host host = Host.start();
        try {
            ServerLevel level = host.overworld();
            ServerPlayer player = host.login("Villager", 0);
            // Emerald prices become bronze; each level gains the modded sell and buy listings; nitwits get none.
            List<VillagerTrades.ItemListing> novice = VillagerTrades.standinTrades.get(VillagerProfession.f_35586_).get(1);
            // Level 1 holds 4 listings: the seeded iron sale at index 0 plus three more, index 3
            // being one whose m_45368_ item is bronze.
            assertEquals(4, novice.size());
            // The seed only filled level 1, so level 5's two listings are the modded ones alone.
            assertEquals(2, VillagerTrades.standinTrades.get(VillagerProfession.f_35586_).get(5).size());
            assertTrue(VillagerTrades.standinTrades.get(VillagerProfession.f_35596_).get(1).isEmpty());
            // Listings are evaluated with a null trader and random seed 1, which keeps the result
            // repeatable.
            MerchantOffer offer = novice.get(0).m_213663_(null, RandomSource.m_216335_(1));
            // The 5-emerald iron price became exactly 5 bronze: one emerald maps to one bronze
            // here.
            assertTrue(offer.m_45352_().m_150930_(ModItems.BRONZE_COIN.get()) && offer.m_45352_().m_41613_() == 5, offer.m_45352_().toString());
            assertTrue(novice.get(3).m_213663_(null, RandomSource.m_216335_(1)).m_45368_().m_150930_(ModItems.BRONZE_COIN.get()));
            // The wanderer pays 2 bronze for the wheat and also sells treasures.
            assertEquals(2, VillagerTrades.standinWandererGeneric.size());
            assertEquals(1, VillagerTrades.standinWandererRare.size());
            MerchantOffer wheat = VillagerTrades.standinWandererGeneric.get(0).m_213663_(null, RandomSource.m_216335_(1));
            // The wanderer's 2-emerald payment for wheat became 2 bronze.
            assertTrue(wheat.m_45368_().m_150930_(ModItems.BRONZE_COIN.get()) && wheat.m_45368_().m_41613_() == 2);

            // A villager's offers come from the tables; stale coin prices are cleaned when a player interacts.
            Villager smith = villager(level, VillagerProfession.f_35586_, 0);
            MerchantOffers offers = smith.m_6616_();
            assertTrue(offers.get(0).m_45352_().m_150930_(ModItems.BRONZE_COIN.get()));
            // A stale silver price is appended by hand to check cleanup on interaction.
            offers.add(new MerchantOffer(new ItemStack(ModItems.SILVER_COIN.get(), 3), new ItemStack(Items.f_42416_), 12, 1, 0.05F));
            player.m_36157_(smith, InteractionHand.MAIN_HAND);
            ItemStack cleaned = offers.get(offers.size() - 1).m_45352_();
            // 3 silver came out as 30 bronze, so one silver counts as 10 bronze in this rewrite.
            assertTrue(cleaned.m_150930_(ModItems.BRONZE_COIN.get()) && cleaned.m_41613_() == 30, cleaned.toString());
            // A nitwit's offers are dropped.
            Villager nitwit = villager(level, VillagerProfession.f_35596_, 0);
            nitwit.m_6616_().add(new MerchantOffer(new ItemStack(Items.f_42616_), new ItemStack(Items.f_42416_), 12, 1, 0.05F));
            player.m_36157_(nitwit, InteractionHand.MAIN_HAND);
            // The nitwit's hand-added offer is gone after one interaction.
            assertTrue(nitwit.m_6616_().isEmpty());

            // New villagers, far apart, bring a bazaar merchant now and then (35%): one where it joined,
            // on a later server task rather than inside the join.
            NpcBazaarMerchant merchant = null;
            // Up to 40 farmers at x = 100, 200 and on to 4000; at 35% each, all 40 failing has
            // chance 0.65^40, about 3e-8.
            for (int i = 1; merchant == null && i <= 40; i++) {
                Villager v = villager(level, VillagerProfession.f_35590_, i * 100);
                // Empty before the tick: this is what shows the merchant is added on a later
                // server task and not during the join.
                assertTrue(level.m_45976_(NpcBazaarMerchant.class, v.m_20191_().m_82400_(1)).isEmpty());
                // One tick runs the pending task; the search box is the villager's box grown by 1.
                host.tick(1);
                merchant = level.m_45976_(NpcBazaarMerchant.class, v.m_20191_().m_82400_(1)).stream().findFirst().orElse(null);
            }
            assertNotNull(merchant);
        } finally {
            host.stop();
            // Clears the seeded static tables so other tests do not inherit them.
            VillagerTrades.standinVanilla.clear();
            VillagerTrades.standinVanillaWandererGeneric.clear();
        }
    }

    @Test
    void E10_offerCleanupRules() {
        Host host = Host.start();
        try {
            ServerPlayer player = host.login("Haggler", 0);
            Villager farmer = villager(host.overworld(), VillagerProfession.f_35590_, 0);
            MerchantOffers offers = farmer.m_6616_();
            // Cleared so the three offers below sit at indexes 0, 1 and 2.
            offers.clear();
            offers.add(new MerchantOffer(new ItemStack(ModItems.GOLD_COIN.get(), 2), new ItemStack(Items.f_42416_), 12, 1, 0.05F));
            offers.add(new MerchantOffer(new ItemStack(Items.f_42405_, 20), new ItemStack(ModItems.GOLD_COIN.get(), 3), 12, 1, 0.05F));
            offers.add(new MerchantOffer(new ItemStack(ModItems.BRONZE_COIN.get(), 5), new ItemStack(Items.f_42406_), 12, 1, 0.05F));
            // While Numismatic Overhaul is loaded the mod's trading stays off.
            ModList.get().standinAdd("numismaticoverhaul");
            // The finally removes the mod entry even if the interaction throws; left behind, it
            // would keep trading off in later tests.
            try {
                player.m_36157_(farmer, InteractionHand.MAIN_HAND);
            } finally {
                ModList.get().standinRemove("numismaticoverhaul");
            }
            // Still gold, so the interaction while that mod was listed changed nothing.
            assertTrue(offers.get(0).m_45352_().m_150930_(ModItems.GOLD_COIN.get()));
            // The same interaction without that mod now runs the cleanup.
            player.m_36157_(farmer, InteractionHand.MAIN_HAND);
            // A gold price becomes 64 bronze; farm goods pay one bronze whatever the coin; bread costs one.
            assertEquals(List.of(64, 1, 1), List.of(offers.get(0).m_45352_().m_41613_(), offers.get(1).m_45368_().m_41613_(), offers.get(2).m_45352_().m_41613_()));
            assertTrue(offers.get(0).m_45352_().m_150930_(ModItems.BRONZE_COIN.get()) && offers.get(1).m_45368_().m_150930_(ModItems.BRONZE_COIN.get()));
        } finally {
            host.stop();
        }
    }

    /**
     * A villager type built here from the Villager constructor, from which villager() creates
     * entities.
     */
    private static final EntityType<Villager> VILLAGER = EntityType.Builder.<Villager>m_20704_(Villager::new, MobCategory.MISC).m_20712_("villager");

    /**
     * Profession and level 1 are set before m_7967_ adds the villager at (x, 64, 0), so handlers
     * run on join see the final profession.
     */
    private static Villager villager(ServerLevel level, VillagerProfession profession, double x) {
        Villager v = VILLAGER.m_20615_(level);
        v.m_34375_(new VillagerData(profession, 1));
        v.m_6034_(x, 64, 0);
        level.m_7967_(v);
        return v;
    }

    /**
     * Creates a mob of any type at (x, 64, z) and adds it to the level.
     */
    private static <T extends Mob> T spawn(ServerLevel level, EntityType<T> type, double x, double z) {
        T mob = type.m_20615_(level);
        mob.m_6034_(x, 64, z);
        level.m_7967_(mob);
        return mob;
    }

    @Test
    void E11_safetyPatches() throws Exception {
        // Mods are loaded and the structure sets, config and mod list prepared before Host.start,
        // so startup applies them.
        Loader.loadMods();
        Registry<StructureSet> sets = RegistryAccess.standin().m_175515_(Registries.f_256998_);
        StructureSet npcSet = new StructureSet(List.of(new Structure()), new RandomSpreadStructurePlacement(32, 16, 1));
        StructureSet mobSet = new StructureSet(List.of(new Structure()), new RandomSpreadStructurePlacement(24, 8, 2));
        sets.standinRegister(new ResourceLocation(NicelightEpicCombatants.MODID, "npc"), npcSet);
        sets.standinRegister(new ResourceLocation(NicelightEpicCombatants.MODID, "mobs"), mobSet);
        ModConfig cfg = ModConfig.getInstance();
        // Separation 30 is set above spacing 20 on purpose, to check how it is brought below the
        // spacing.
        cfg.structures.npc_structure_spacing = 20;
        cfg.structures.npc_structure_separation = 30;
        cfg.structures.enable_mob_structure = false;
        cfg.global.vanilla_zombie_fantasy_equip_chance = 0;
        ModList.get().standinAdd("fantasy_weapons");
        Host host = Host.start();
        // The world folder is kept to start a second session of the same world at the end.
        Path world = host.server().m_129843_(LevelResource.f_78182_);
        // Taken before the try because the file is read after the host stops.
        Path visited = VisitedStructureStorage.getStorageFilePath(host.server());
        try {
            // Spacing set, separation kept below it; the disabled set places nothing (its placement never passes), and
            // still takes its spacing.
            RandomSpreadStructurePlacement npcPlacement = (RandomSpreadStructurePlacement) npcSet.f_210004_();
            // Spacing takes the configured 20; the requested separation of 30 comes out as 19, one
            // below the spacing.
            assertEquals(List.of(20, 19), List.of(npcPlacement.m_204996_(), npcPlacement.m_205003_()));
            // The npc set keeps frequency 1 while the disabled mob set drops to 0.
            assertEquals(List.of(1f, 0f), List.of(npcPlacement.standinFrequency(), mobSet.f_210004_().standinFrequency()));
            // Although disabled, the mob set still takes its spacing from the config.
            assertEquals(cfg.structures.mob_structure_spacing, ((RandomSpreadStructurePlacement) mobSet.f_210004_()).m_204996_());

            // A zombie rolls for gear once, when it first joins.
            ServerLevel level = host.overworld();
            // Spawned while the chance is 0; raising it to 1 and adding the same zombie again
            // gives it nothing, since the roll happens at first join only.
            Zombie unlucky = spawn(level, EntityType.f_20501_, 40, 0);
            cfg.global.vanilla_zombie_fantasy_equip_chance = 1;
            level.m_7967_(unlucky);
            assertTrue(unlucky.m_21205_().m_41619_());
            // A new zombie joining at chance 1 is armed; it is also the monster killed below.
            Zombie armed = spawn(level, EntityType.f_20501_, 4, 4);
            assertFalse(armed.m_21205_().m_41619_());

            // A hired NPC and its owner cannot hurt each other.
            ServerPlayer player = host.login("Ally", 0);
            EpicNpcEntity companion = spawn(level, ModEntities.NPC_KATANA_MASTER.get(), 2, 0);
            // The player gets 15 bronze before the hire command runs.
            player.m_150109_().m_36054_(new ItemStack(ModItems.BRONZE_COIN.get(), 15));
            host.command(player, "/epichire hire " + companion.m_19879_() + " 7");
            assertTrue(companion.isHiredBy(player));
            // Health is recorded before the exchange of blows, so any damage either way would show
            // as a change.
            float npcHealth = companion.m_21223_(), playerHealth = player.m_21223_();
            player.m_5706_(companion);
            // The companion's damage to its owner is refused: m_6469_ returns false.
            assertFalse(player.m_6469_(companion.m_269291_().m_269333_(companion), 4));
            assertEquals(List.of(npcHealth, playerHealth), List.of(companion.m_21223_(), player.m_21223_()));

            // The owner kills a monster: the companion's friendship grows by 0.1.
            float friendship = companion.getFriendship();
            // 1000 damage kills the zombie; friendship must rise by 0.1 within a float tolerance
            // of 1e-4.
            armed.m_6469_(player.m_269291_().m_269075_(player), 1000);
            assertFalse(armed.m_6084_());
            assertEquals(friendship + 0.1f, companion.getFriendship(), 1e-4);

            // Opening a chest inside the citadel turns the guards hostile (not the player's own companion).
            Registry<Structure> structures = level.m_9598_().m_175515_(Registries.f_256944_);
            // Registered only if missing, so a structure already in the registry is not registered
            // twice.
            if (structures.m_7745_(ModSafetyPatchEvents.NPC_STRUCTURE_RL) == null) structures.standinRegister(ModSafetyPatchEvents.NPC_STRUCTURE_RL, new Structure());
            // The piece spans x and z from -20 to 20 and y from 50 to 90, which holds the guard,
            // chest, bricks and ground used below but not the NPC at x = 200.
            level.m_215010_().standinAddStart(new StructureStart(structures.m_7745_(ModSafetyPatchEvents.NPC_STRUCTURE_RL), new ChunkPos(0, 0),
                    List.of(new StructurePiece(new BoundingBox(-20, 50, -20, 20, 90, 20), "citadel"))));
            EpicNpcEntity guard = spawn(level, ModEntities.NPC_ROYAL_BERSERKER.get(), -3, 0);
            BlockPos chest = new BlockPos(0, 64, 3);
            level.m_46597_(chest, Blocks.f_50087_.m_49966_());
            // Two ticks pass before the chest is opened; two more after it pass before the guard
            // is expected to target the player.
            host.tick(2);
            // Right-clicks the chest's top face with an empty hand through the player's f_8941_.
            player.f_8941_.m_7179_(player, level, ItemStack.f_41583_, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(0.5, 64.5, 3.5), Direction.UP, chest, false));
            assertEquals(AggressionMode.HOSTILE, guard.getAggressionMode());
            host.tick(2);
            assertSame(player, guard.m_5448_());
            // The player's own hired companion stays non-hostile although it is inside the citadel
            // too.
            assertNotEquals(AggressionMode.HOSTILE, companion.getAggressionMode());
            // Breaking its stone bricks does too; breaking its natural ground does not.
            EpicNpcEntity sentry = spawn(level, ModEntities.NPC_ROYAL_BERSERKER.get(), 3, -3);
            BlockPos bricks = new BlockPos(1, 64, -3), ground = new BlockPos(2, 63, -3);
            level.m_46597_(bricks, Blocks.f_50714_.m_49966_());
            level.m_46597_(ground, Blocks.f_50440_.m_49966_());
            // Ground is broken first; if the bricks went first, the sentry would already be
            // hostile and this check would prove nothing.
            player.f_8941_.m_9280_(ground);
            assertNotEquals(AggressionMode.HOSTILE, sentry.getAggressionMode());
            player.f_8941_.m_9280_(bricks);
            assertEquals(AggressionMode.HOSTILE, sentry.getAggressionMode());
            // Far from any citadel, breaking stone bricks next to an NPC does not.
            EpicNpcEntity outsider = spawn(level, ModEntities.NPC_ROYAL_BERSERKER.get(), 200, 0);
            BlockPos farBricks = new BlockPos(201, 64, 0);
            level.m_46597_(farBricks, Blocks.f_50714_.m_49966_());
            player.f_8941_.m_9280_(farBricks);
            assertNotEquals(AggressionMode.HOSTILE, outsider.getAggressionMode());

            // Chest loot tables (only those) gain the coin pool.
            assertNotNull(host.loadLootTable(new ResourceLocation("chests/simple_dungeon"), new LootTable()).getPool("nicelight_bronze_coin_chest"));
            assertNull(host.loadLootTable(new ResourceLocation("entities/zombie"), new LootTable()).getPool("nicelight_bronze_coin_chest"));

            // A visit is written at once and again when the server stops.
            VisitedStructureStorage.recordVisitedStructure(level, new BlockPos(500, 64, 0), "e11:ruin", player);
            // The file written at once by the record call is deleted, so finding the visit after
            // stop shows it is written again at shutdown.
            Files.delete(visited);
        } finally {
            host.stop();
            ModList.get().standinRemove("fantasy_weapons");
            // Reload drops the config edits made above so later tests see the normal values.
            ModConfig.reload();
        }
        assertTrue(Files.readString(visited).contains("e11:ruin"));
        // The next session of the same world knows the visit.
        Host again = Host.start(world);
        try {
            // (510, 64, 0) is 10 blocks from the recorded (500, 64, 0), inside the radius of 20,
            // so the visit loaded from file counts.
            assertTrue(VisitedStructureStorage.isStructureVisited(again.overworld(), new BlockPos(510, 64, 0), 20));
        } finally {
            again.stop();
        }
    }

    @Test
    void E12_client() throws Exception {
        Host host = Host.start();
        Minecraft mc = Minecraft.m_91087_();
        try {
            ServerPlayer player = host.login("Viewer", 0);
            // The renderers are registered for the NPC and mob types.
            assertInstanceOf(EpicNpcRenderer.class, EntityRenderers.standinCreate(ModEntities.NPC_SHADOW_ASSASSIN.get()));
            assertInstanceOf(EpicCombatMobRenderer.class, EntityRenderers.standinCreate(ModEntities.MOB_DREAD_BERSERKER.get()));

            // A speech packet shows in the HUD overlay (after its 300 ms fade-in).
            ModMessages.sendToPlayer(new NpcSpeechPacket(Component.m_237113_("Hold the gate!"), 100, true), player);
            // 350 ms of sleep outlasts the 300 ms fade-in before the HUD is drawn.
            Thread.sleep(350);
            GuiGraphics.standinDrawn.clear();
            mc.standinRenderHud();
            assertTrue(GuiGraphics.standinDrawn.contains("Hold the gate!"), GuiGraphics.standinDrawn.toString());

            // An NPC whose quest is accepted shows the floating quest tag: required item and count.
            EpicNpcEntity npc = spawn(host.overworld(), ModEntities.NPC_IMPERIAL_LANCER.get(), 3, 0);
            // The first quest supplies the item and count the tag must show.
            QuestEntry quest = NpcQuestManager.getQuestsForNpc(npc).get(0);
            host.tick(1);
            Font.standinDrawn.clear();
            mc.standinRenderEntities();
            // Before acceptance no drawn text may contain the count part of the tag.
            assertFalse(Font.standinDrawn.stream().anyMatch(t -> t.contains("/§6" + quest.requiredCount)));
            host.command(player, "/epicquest accept " + npc.m_19879_());
            host.tick(1);
            mc.standinRenderEntities();
            // Accepted with none held: the tag reads 0 of requiredCount in the first colour
            // scheme.
            assertTrue(Font.standinDrawn.contains("§6[ §e0§7/§6" + quest.requiredCount + " §6]"), Font.standinDrawn.toString());
            assertTrue(mc.m_91291_().standinRendered.stream().anyMatch(st -> st.m_150930_(quest.requiredItem)));
            // The count is the client's inventory, which follows the server's.
            player.m_150109_().m_36054_(new ItemStack(quest.requiredItem, quest.requiredCount));
            // A tick lets the client inventory catch up, after which the tag turns to the
            // full-count OK form.
            host.tick(1);
            Font.standinDrawn.clear();
            mc.standinRenderEntities();
            assertTrue(Font.standinDrawn.contains("§a[ §f" + quest.requiredCount + "§a/§f" + quest.requiredCount + " §aOK ]"), Font.standinDrawn.toString());

            // Middle-click on one's hired NPC types the patrol toggle for it (on any other: for all, pick-block not cancelled).
            mc.f_91077_ = new EntityHitResult(mc.f_91073_.m_6815_(npc.m_19879_()));
            // Not yet hired: the click is not consumed (false) and the command carries -1, meaning
            // every NPC.
            assertFalse(mc.standinMouseButton(2));
            assertEquals("epichire toggle_patrol -1", last(mc.f_91074_.f_108617_.standinSentCommands));
            player.m_150109_().m_36054_(new ItemStack(ModItems.BRONZE_COIN.get(), 15));
            host.command(player, "/epichire hire " + npc.m_19879_() + " 7");
            host.tick(1);
            // After hiring, the click is consumed and the command names this NPC's id; the server
            // then sets it patrolling.
            assertTrue(mc.standinMouseButton(2));
            assertEquals("epichire toggle_patrol " + npc.m_19879_(), last(mc.f_91074_.f_108617_.standinSentCommands));
            assertTrue(npc.isPatrolling());
        } finally {
            // Cleared because m_91087_ returns the shared Minecraft instance that later tests keep
            // using.
            mc.f_91077_ = null;
            host.stop();
        }
    }

    /**
     * Throws on an empty list, which fails the test if no command was sent.
     */
    private static String last(List<String> list) { return list.get(list.size() - 1); }
}
