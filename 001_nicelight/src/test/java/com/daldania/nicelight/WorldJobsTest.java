/*
 * Covers world features: the hub built from a template and its protection, area notices, the
 * stamina statue, the End portal, data kept across a player clone, and the boss spawn processor.
 * Tests put templates, structures and other mods' registry entries in place before the login or
 * action that uses them, because many effects happen at login. Helpers read back chat text,
 * packets sent to a player and HUD text; sent reads the shared sent list under its own lock. Every
 * test stops its host in finally.
 */
package com.daldania.nicelight;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.client.AreaNotificationOverlay;
import com.daldania.nicelight.network.AreaNotificationPacket;
import com.daldania.nicelight.network.QuestSyncPacket;
import com.daldania.nicelight.quest.PlayerQuestData;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import org.junit.jupiter.api.Test;

import standin.Host;

/** N7, N8, N16, N17, N19, N20: the hub, area notices, the statue, the End portal, player clone, the spawn processor. */
class WorldJobsTest {
    /**
     * Id of the template the hub is built from; tests put a floor template under it to let the hub
     * build.
     */
    private static final ResourceLocation HUB = new ResourceLocation("nicelight", "nicelightnpc");
    private static final BlockState STONE = Blocks.f_50069_.m_49966_();

    @Test
    void N7_npcHub() {
        Host host = Host.start();
        try {
            ServerLevel level = host.overworld();
            // An 11x11 floor is put under the hub id before login, so the first login builds the
            // hub.
            host.server().m_236738_().standinPut(HUB, floor(11));
            level.m_46597_(new BlockPos(0, 63, 0), Blocks.f_50493_.m_49966_());
            // The kit item is registered under the other mod's id so the starter kit count can be
            // read.
            Item kit = get(ForgeRegistries.ITEMS, "armourers_workshop:skin-template", () -> new Item(new Item.Properties()));
            ServerPlayer p = host.login("HubWalker", 0);
            // Built centred on the player's column (0, 64, 0); the spawn is the first open spot at start +5,+5.
            BlockPos hub = NpcSpawnSavedData.get(level).getSpawnPos();
            // The spawn is the first open spot at (0, 64, 0) plus (5, 1, 5); it also becomes the
            // world spawn and the player's position.
            assertEquals(new BlockPos(5, 65, 5), hub);
            assertEquals(hub, level.m_220360_());
            assertEquals(hub, p.m_20183_());
            // An 11-wide floor centred on x 0 covers -5 to 5, so (-5, 64, 5) is built.
            assertFalse(level.m_8055_(new BlockPos(-5, 64, 5)).m_60795_());
            assertEquals(30, p.m_150109_().m_18947_(kit));
            // The next login of that player neither teleports nor gives the kit again.
            p.m_6021_(40.5, 65, 40.5);
            host.logout(p);
            p = host.login("HubWalker", 0);
            assertEquals(new BlockPos(40, 65, 40), p.m_20183_());
            assertEquals(30, p.m_150109_().m_18947_(kit));

            BlockPos floor = new BlockPos(0, 64, 0), far = new BlockPos(300, 64, 0);
            // In survival the hub floor cannot be broken or built on and holds against an
            // explosion, and natural spawns are refused near it.
            assertFalse(p.f_8941_.m_9280_(floor));
            assertFalse(host.place(p, new BlockPos(1, 66, 1), STONE));
            host.explode(level, floor, 2);
            assertFalse(level.m_8055_(floor).m_60795_());
            assertFalse(host.spawnNaturally(level, EntityType.f_20501_.m_20615_(level), 10, 65, 10));
            // At x 300, outside the hub, an explosion clears the block and natural spawning works.
            level.m_46597_(far, STONE);
            host.explode(level, far, 1);
            assertTrue(level.m_8055_(far).m_60795_());
            assertTrue(host.spawnNaturally(level, EntityType.f_20501_.m_20615_(level), 300, 65, 0));
            // Creative mode lifts the place and break protection.
            p.m_143403_(GameType.CREATIVE);
            assertTrue(host.place(p, new BlockPos(1, 66, 1), STONE));
            assertTrue(p.f_8941_.m_9280_(floor));

            // Respawning on the roof near the hub lands on the hub; dying sends a tip.
            p.m_143403_(GameType.SURVIVAL);
            // The respawn point is on the roof near the hub; dying sends a death tip and
            // respawning lands on the hub spot.
            p.m_9158_(Level.f_46428_, new BlockPos(6, 75, 6), 0.0F, true, false);
            p.m_6469_(p.m_269291_().m_269425_(), 1000.0F);
            assertTrue(received(p).stream().anyMatch(s -> s.startsWith("nicelight.death_tip.")));
            assertEquals(hub, host.respawn(p).m_20183_());

            // The hub's record is saved with the world: the next session of it knows the hub and its spawn.
            java.nio.file.Path world = host.server().m_129843_(LevelResource.f_78182_);
            host.stop();
            host = Host.start(world);
            NpcSpawnSavedData saved = NpcSpawnSavedData.get(host.overworld());
            assertTrue(saved.hasSpawned());
            assertEquals(hub, saved.getSpawnPos());
        } finally {
            host.stop();
        }
    }

    @Test
    void hubRetriesAtNextLoginWhenTemplateMissing_andArenasAreNotProtected() {
        Host host = Host.start();
        try {
            ServerLevel level = host.overworld();
            // With no template yet the first login builds nothing; a later login, after the
            // template exists, builds the hub at that player's position.
            host.login("Early", 0);
            assertFalse(NpcSpawnSavedData.get(level).hasSpawned());
            host.server().m_236738_().standinPut(HUB, floor(5));
            ServerPlayer late = host.login("Late", 0);
            assertEquals(late.m_20183_(), NpcSpawnSavedData.get(level).getSpawnPos());
            // A block 20 blocks from the hub inside arena 3 can still be broken, so arena ground
            // is not protected like the hub.
            BlockPos inArena = late.m_20183_().m_7918_(20, 0, 0);
            arena(level, 3, inArena);
            level.m_46597_(inArena, STONE);
            assertTrue(late.f_8941_.m_9280_(inArena));
        } finally {
            host.stop();
        }
    }

    @Test
    void N8_areaNotice() {
        Host host = Host.start();
        try {
            ServerLevel level = host.overworld();
            ServerPlayer p = host.login("AreaWalker", 0);
            NpcSpawnSavedData hub = NpcSpawnSavedData.get(level);
            hub.setSpawned(true);
            // The hub is placed at (500, 64, 500) and arena 7 at (1000, 64, 1000), far enough
            // apart that each notice is separate.
            hub.setSpawnPos(new BlockPos(500, 64, 500));
            arena(level, 7, new BlockPos(1000, 64, 1000));
            // Ticks before moving let the player's start area settle, so the later notices come
            // from the moves.
            host.tick(20);
            p.m_6021_(500.5, 64, 500.5);
            host.tick(40);
            assertTrue(hud().contains("area.nicelight.temple"));
            p.m_6021_(1000.5, 64, 1000.5);
            host.tick(20);
            assertTrue(hud().contains("area.nicelight.boss_arena"));
            assertFalse(AreaNotificationOverlay.isTemple);
            // Exactly two notice packets are sent; the second must encode false for temple, then
            // arena id 7, read in the order they are written.
            List<AreaNotificationPacket> sent = sent(p, AreaNotificationPacket.class);
            assertEquals(2, sent.size());
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            sent.get(1).toBytes(buf);
            assertFalse(buf.readBoolean());
            assertEquals(7, buf.readInt());
        } finally {
            // The overlay text is static client state, so it is cleared for later tests.
            AreaNotificationOverlay.currentText = null;
            host.stop();
        }
    }

    @Test
    void N16_staminaStatue() {
        Host host = Host.start();
        try {
            Attribute stamina = staminaAttribute();
            BlockPos statue = new BlockPos(3, 64, 3);
            host.overworld().m_46597_(statue, get(ForgeRegistries.BLOCKS, "cataclysm:goddess_statue", Block::new).m_49966_());
            ServerPlayer p = host.login("Pilgrim", 0);
            // Health 98 and stamina 148 with three stones; one click raises both to the caps 100
            // and 150 and uses one stone.
            p.m_21051_(Attributes.f_22276_).m_22100_(98);
            p.m_21051_(stamina).m_22100_(148);
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ItemRegistry.DA_U_UAT.get(), 3));
            click(p, statue);
            assertEquals(100, p.m_21051_(Attributes.f_22276_).m_22115_());
            assertEquals(150, p.m_21051_(stamina).m_22115_());
            assertEquals(2, p.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
            // At both caps nothing rises and the stone stays.
            click(p, statue);
            assertEquals(2, p.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
            assertTrue(received(p).contains("message.nicelight.statue.maxed_out"));
            // Without the stone nothing rises.
            p.m_21051_(Attributes.f_22276_).m_22100_(40);
            p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            click(p, statue);
            assertEquals(40, p.m_21051_(Attributes.f_22276_).m_22115_());
            assertTrue(received(p).contains("message.nicelight.statue.need_stone"));
        } finally {
            host.stop();
        }
    }

    @Test
    void N17_endPortal() {
        Host host = Host.start();
        try {
            Item abilityStone = get(ForgeRegistries.ITEMS, "epicfight_skilltree:ability_stone", () -> new Item(new Item.Properties()));
            ServerLevel level = host.overworld();
            ServerPlayer near = host.login("Opener", 0);
            // The second player stands 100 blocks away and must not get credit for the portal.
            ServerPlayer far = host.login("Faraway", 0);
            far.m_6021_(100.5, 64, 100.5);
            // A ring of 12 frames round the inside (10..12, 64, 10..12); all but one hold an eye.
            BlockPos open = new BlockPos(9, 64, 11);
            // Picks the cells where exactly one of i and j is on the 5x5 border, which makes 12
            // frames, 3 per side without corners; only (9, 64, 11), with i 0 and j 2, lacks an
            // eye.
            for (int i = 0; i < 5; i++)
                for (int j = 0; j < 5; j++)
                    if ((i == 0 || i == 4) != (j == 0 || j == 4))
                        level.m_46597_(new BlockPos(9 + i, 64, 9 + j), frame(!(i == 0 && j == 2)));

            // This vanilla item is answered with SUCCESS and the no_ender_eye message.
            near.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42545_));
            assertEquals(InteractionResult.SUCCESS, click(near, open));
            assertTrue(received(near).contains("dialogue.nicelight.end_portal.no_ender_eye"));
            // da_u_uat_9 returns PASS and leaves the open frame without an eye.
            near.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("nicelight", "da_u_uat_9"))));
            assertEquals(InteractionResult.PASS, click(near, open));
            assertFalse(level.m_8055_(open).m_61143_(EndPortalFrameBlock.f_53043_));

            // A stack of two da_u_uat_12 fills the last frame: a portal block appears at (10, 64,
            // 12), one item is used, three ability stones are given, and only the near player is
            // marked complete.
            near.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("nicelight", "da_u_uat_12")), 2));
            click(near, open);
            assertTrue(level.m_8055_(new BlockPos(10, 64, 12)).m_60713_(Blocks.f_50257_));
            assertEquals(1, near.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
            assertEquals(3, near.m_150109_().m_18947_(abilityStone));
            assertTrue(quest(near).isEndPortalCompleted());
            assertFalse(quest(far).isEndPortalCompleted());
            // Lighting it again rewards no one twice.
            level.m_46597_(open, frame(false));
            click(near, open);
            assertEquals(3, near.m_150109_().m_18947_(abilityStone));
        } finally {
            host.stop();
        }
    }

    @Test
    void N19_playerClone() {
        Host host = Host.start();
        try {
            Attribute stamina = staminaAttribute();
            ServerPlayer p = host.login("Survivor", 0);
            CompoundTag data = p.getPersistentData();
            // Each persistent key below, the quest progress and both attribute bases are set
            // before death and must be found on the respawned player.
            data.m_128379_("nicelight_npc_teleported", true);
            data.m_128379_("HasConsumedStaminaBoss_5", true);
            data.m_128356_("WaystoneTarget_5", 123L);
            data.m_128379_("nicelight_received_starter_kit", true);
            data.m_128405_("NiceLight_BossKills_5", 2);
            data.m_128379_("HasConsumedStaminaBoss_103", true);
            quest(p).setProgress(1, 4);
            p.m_21051_(Attributes.f_22276_).m_22100_(30);
            p.m_21051_(stamina).m_22100_(40);
            // Damage of 1000 kills the player so respawn makes a new player object.
            p.m_6469_(p.m_269291_().m_269425_(), 1000.0F);

            ServerPlayer q = host.respawn(p);
            assertNotSame(p, q);
            data = q.getPersistentData();
            assertTrue(data.m_128471_("nicelight_npc_teleported"));
            assertTrue(data.m_128471_("HasConsumedStaminaBoss_5"));
            assertEquals(123L, data.m_128454_("WaystoneTarget_5"));
            assertTrue(data.m_128471_("nicelight_received_starter_kit"), "no second starter kit");
            assertEquals(2, data.m_128451_("NiceLight_BossKills_5"), "the two-kill cap holds");
            assertTrue(data.m_128471_("HasConsumedStaminaBoss_103"));
            assertEquals(4, quest(q).getProgress(1));
            assertEquals(30, q.m_21051_(Attributes.f_22276_).m_22115_());
            assertEquals(40, q.m_21051_(stamina).m_22115_());
            assertEquals(4, clientQuest().getProgress(1));

            quest(q).setProgress(1, 5);
            // Going to the End keeps the same player object and sends exactly one more quest sync,
            // which brings the client to 5.
            int syncs = sent(q, QuestSyncPacket.class).size();
            assertSame(q, host.changeDimension(q, Level.f_46430_));
            assertEquals(syncs + 1, sent(q, QuestSyncPacket.class).size());
            assertEquals(5, clientQuest().getProgress(1));
            // Leaving the End makes a new player again (a clone that was no death).
            ServerPlayer r = host.changeDimension(q, Level.f_46428_);
            assertNotSame(q, r);
            assertTrue(r.getPersistentData().m_128471_("HasConsumedStaminaBoss_5"));
            assertEquals(5, quest(r).getProgress(1));
        } finally {
            host.stop();
        }
    }

    @Test
    void N20_bossSpawnProcessor() {
        Host host = Host.start();
        try {
            ServerLevel level = host.overworld();
            // The processor is built through its codec from an empty JSON object, so it needs no
            // fields.
            Registry<StructureProcessorType<?>> types = level.m_9598_().m_175515_(Registries.f_256983_);
            StructureProcessor processor = types.m_7745_(new ResourceLocation("nicelight", "boss_spawn_processor"))
                    .codec().parse(JsonOps.INSTANCE, new JsonObject()).result().orElseThrow();
            // Only metadata boss_spawn_point counts as the marker; a block with chest metadata and
            // a plain stone block are left alone.
            CompoundTag marker = new CompoundTag(), other = new CompoundTag();
            marker.m_128359_("metadata", "boss_spawn_point");
            other.m_128359_("metadata", "chest");
            StructureTemplate arena = new StructureTemplate()
                    .standinAddBlock(new BlockPos(3, 1, 2), Blocks.f_50677_.m_49966_(), marker)
                    .standinAddBlock(new BlockPos(1, 0, 0), Blocks.f_50677_.m_49966_(), other)
                    .standinAddBlock(new BlockPos(2, 0, 0), STONE, null);
            BlockPos at = new BlockPos(50, 70, 50);
            // The same position is given as place and pivot, so a result at the pivot would differ
            // from one at the marker's own spot.
            arena.m_230328_(level, at, at, new StructurePlaceSettings().m_74383_(processor), level.m_213780_(), 2);
            assertTrue(level.m_8055_(at.m_7918_(3, 1, 2)).m_60713_(Blocks.f_50454_), "the marker's own spot, not the pivot");
            // The pivot stays air, and the other metadata block and the stone are placed
            // unchanged.
            assertTrue(level.m_8055_(at).m_60795_());
            assertTrue(level.m_8055_(at.m_7918_(1, 0, 0)).m_60713_(Blocks.f_50677_));
            assertTrue(level.m_8055_(at.m_7918_(2, 0, 0)).m_60713_(Blocks.f_50069_));
        } finally {
            host.stop();
        }
    }

    // --- helpers

    /** A template that is a size x size stone floor one block high. */
    private static StructureTemplate floor(int size) {
        // Blocks are only at y 0, so the template is one layer of size x size stone.
        StructureTemplate t = new StructureTemplate();
        for (int x = 0; x < size; x++)
            for (int z = 0; z < size; z++) t.standinAddBlock(new BlockPos(x, 0, z), STONE, null);
        return t;
    }

    /** Puts a nicelight:nicelightboss_<id> structure (a 21x41x21 box round centre) into the level. */
    private static void arena(ServerLevel level, int id, BlockPos centre) {
        // The box reaches 10 blocks each side of centre in x and z and 20 in y, giving 21x41x21.
        Structure structure = get(level.m_9598_().m_175515_(Registries.f_256944_), "nicelight:nicelightboss_" + id);
        BoundingBox box = new BoundingBox(centre.m_123341_() - 10, centre.m_123342_() - 20, centre.m_123343_() - 10,
                centre.m_123341_() + 10, centre.m_123342_() + 20, centre.m_123343_() + 10);
        level.m_215010_().standinAddStart(new StructureStart(structure, new ChunkPos(centre), List.of(new StructurePiece(box, "arena"))));
    }

    private static Structure get(Registry<Structure> registry, String id) {
        ResourceLocation key = new ResourceLocation(id);
        // Registers an empty structure under the id when missing, so later calls return the same
        // entry.
        if (registry.m_7745_(key) == null) registry.standinRegister(key, new Structure());
        return registry.m_7745_(key);
    }

    /** Another mod's entry under its id (registered once per JVM). */
    private static <V> V get(IForgeRegistry<V> registry, String id, Supplier<V> make) {
        ResourceLocation key = new ResourceLocation(id);
        // Registers only when the id is absent, so repeated tests in one JVM reuse the first
        // entry.
        if (!registry.containsKey(key)) registry.register(key, make.get());
        return registry.getValue(key);
    }

    private static Attribute staminaAttribute() {
        // Default 15, range 0 to 1024, so the statue test's 148 and 150 fit within it.
        return get(ForgeRegistries.ATTRIBUTES, "epicfight:staminar", () -> new RangedAttribute("attribute.name.epicfight.staminar", 15.0, 0.0, 1024.0));
    }

    private static BlockState frame(boolean eye) {
        return Blocks.f_50258_.m_49966_().m_61124_(EndPortalFrameBlock.f_53043_, eye);
    }

    /** The player right-clicks the block with the item in its main hand. */
    private static InteractionResult click(ServerPlayer p, BlockPos pos) {
        // The hit is at the block's centre on its top face, with the main hand item, as a right
        // click would send it.
        return p.f_8941_.m_7179_(p, p.m_9236_(), p.m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82539_(pos), Direction.UP, pos, false));
    }

    private static PlayerQuestData quest(ServerPlayer p) {
        // Fails with IllegalStateException when the capability is absent, which makes a missing
        // capability fail the test at once.
        return p.getCapability(PlayerQuestProvider.PLAYER_QUEST).orElseThrow(IllegalStateException::new);
    }

    private static PlayerQuestData clientQuest() {
        return Minecraft.m_91087_().f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST).orElseThrow(IllegalStateException::new);
    }

    private static List<String> received(ServerPlayer p) {
        return p.standinReceived.stream().map(Component::getString).toList();
    }

    private static <T> List<T> sent(ServerPlayer p, Class<T> type) {
        // The sent list is shared with the channel code, so it is read under its own lock; entries
        // are matched by player identity and by packet class.
        synchronized (SimpleChannel.standinSent) {
            return SimpleChannel.standinSent.stream().filter(e -> e.getKey() == p && type.isInstance(e.getValue()))
                    .map(e -> type.cast(e.getValue())).toList();
        }
    }

    /** Texts one HUD frame draws. */
    private static List<String> hud() {
        GuiGraphics.standinDrawn.clear();
        Minecraft.m_91087_().standinRenderHud();
        // Copied so later clears of the drawn list do not change what the caller checks.
        return List.copyOf(GuiGraphics.standinDrawn);
    }
}
