/*
 * Drives the boss features end to end through a Host that starts a world, logs players in with a
 * permission level, ticks, runs commands and stops. The helpers spawn bosses by registry id,
 * filter the live bosses of one bossId, search a player's received chat and count inventory items.
 * Tests that change the config file or static fields (the config lists, pvpEnabled, the client
 * zoom timer) put them back in finally blocks, because those values outlive a single test in the
 * JVM. N6 stops a host and starts another on the same world folder to read its saved data back.
 */
package com.daldania.nicelight;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;

class BossJobsTest {
    /**
     * A relative path, so the file is read and written under the working directory of the test
     * run.
     */
    private static final Path CONFIG = Path.of("config/nicelight-boss-config.json");

    /**
     * Places the boss at height 64 with zero rotation and adds it to the level before returning
     * it.
     */
    private static BossEntity spawnBoss(ServerLevel level, String id, double x, double z) {
        BossEntity boss = (BossEntity) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("nicelight", id)).m_20615_(level);
        boss.m_7678_(x, 64, z, 0, 0);
        level.m_7967_(boss);
        return boss;
    }

    /**
     * Only live entities count, so a killed boss of the same id no longer appears in the list.
     */
    private static List<BossEntity> bosses(ServerLevel level, int id) {
        return level.standinEntities().stream().filter(e -> e instanceof BossEntity b && b.bossId == id && b.m_6084_()).map(e -> (BossEntity) e).toList();
    }

    private static boolean received(ServerPlayer p, String text) {
        return p.standinReceived.stream().anyMatch(c -> c.getString().contains(text));
    }

    private static int count(ServerPlayer p, String id) {
        return p.m_150109_().m_18947_(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    /** Another mod's weapon that a boss holds, registered once per JVM. */
    private static void modWeapon(String id, Item weapon) {
        // Registering the same id twice would clash, so later tests reuse the first item.
        if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation(id))) ForgeRegistries.ITEMS.register(new ResourceLocation(id), weapon);
    }

    /** A player with a heavy weapon: one swing breaks shield and health. */
    private static void arm(ServerPlayer p) {
        // Sets the player's base attribute to 5000, large enough to pass both the shield and the
        // health of the bosses here in one hit.
        p.m_21051_(Attributes.f_22281_).m_22100_(5000);
    }

    @Test
    void N2_configFileAndReload() throws Exception {
        Host host = Host.start();
        ServerPlayer admin = host.login("Admin", 2), guest = host.login("Guest", 0);
        try {
            // With no file on disk, the reload has to write a fresh default file that can then be
            // parsed.
            Files.deleteIfExists(CONFIG);
            // Boss 5 holds this id; because the sword carries its own damage bonus, the later
            // assertion checks that base and bonus together come out at the config value.
            modWeapon("efn:kusabimaru", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
            BossEntity boss = spawnBoss(host.overworld(), "boss_5", 3, 0);
            host.tick(1);
            // Admin logged in with level 2 gets result 1; Guest, logged in with level 0, gets 0
            // later.
            assertEquals(1, host.command(admin, "/nicelight reload"));
            JsonObject json = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
            JsonObject five = json.getAsJsonArray("bosses_1_20").get(4).getAsJsonObject();
            // Boss 5 is index 4 of the first array: 250 + 4 × 7.6923076923076925 ≈ 280.769, while
            // index 0 stays at 250.
            assertEquals(250 + 4 * 7.6923076923076925, five.get("hp").getAsDouble(), 1e-9);
            assertEquals(20, json.getAsJsonArray("bosses_21_40").size());
            // The live boss already carries the config's health as its maximum.
            assertEquals(five.get("hp").getAsDouble(), boss.m_21233_(), 1e-3);

            five.addProperty("hp", 777.0);
            five.addProperty("damage", 33.0);
            Files.writeString(CONFIG, json.toString());
            // The refused reload leaves the edited file unread, so the boss keeps its old maximum.
            assertEquals(0, host.command(guest, "/nicelight reload"));
            assertNotEquals(777f, boss.m_21233_());
            assertEquals(1, host.command(admin, "/nicelight reload"));
            assertTrue(received(admin, "1 Boss"));
            assertEquals(777f, boss.m_21233_());
            // Current health is raised to the new maximum as well, not only the cap.
            assertEquals(777f, boss.m_21223_());
            assertEquals(33.0, boss.m_21133_(Attributes.f_22281_), 1e-9, "base plus the held sword's bonus is the config damage");
            // A boss spawned after the reload takes the new value at spawn.
            BossEntity fresh = spawnBoss(host.overworld(), "boss_5", -3, 0);
            host.tick(1);
            assertEquals(777f, fresh.m_21233_());
        } finally {
            Files.deleteIfExists(CONFIG);
            // Reloading after the delete rebuilds the static lists from defaults for the tests
            // that follow.
            NiceLightConfig.loadConfig();
            host.stop();
        }
    }

    @Test
    void configMigratesLegacyListAndRebuildsBrokenFile() throws Exception {
        try {
            Files.createDirectories(CONFIG.getParent());
            // The legacy layout uses a single "bosses" key with one entry.
            Files.writeString(CONFIG, "{\"bosses\":[{\"hp\":11,\"damage\":2}]}");
            NiceLightConfig.loadConfig();
            assertEquals(11.0, NiceLightConfig.BOSS_HP.get(0));
            // The one legacy entry fills slot 0, and the list is filled out to 40, two arrays of
            // 20.
            assertEquals(40, NiceLightConfig.BOSS_HP.size());
            JsonObject json = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
            // The rewritten file drops the legacy key and keeps the value under bosses_1_20.
            assertFalse(json.has("bosses"));
            assertEquals(11.0, json.getAsJsonArray("bosses_1_20").get(0).getAsJsonObject().get("hp").getAsDouble());

            // Unparsable JSON makes loadConfig fall back to defaults and write a new file.
            Files.writeString(CONFIG, "{broken");
            NiceLightConfig.loadConfig();
            assertEquals(250.0, NiceLightConfig.BOSS_HP.get(0));
            assertEquals(20, JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().getAsJsonArray("bosses_21_40").size());
        } finally {
            Files.deleteIfExists(CONFIG);
            NiceLightConfig.loadConfig();
        }
    }

    @Test
    void N3_pvpAndResetWaystone() {
        Host host = Host.start();
        ServerPlayer a = host.login("Alice", 2), b = host.login("Bob", 0);
        try {
            // Alice is an operator (level 2), so her switch takes effect.
            host.command(a, "/nicelight pvp off");
            a.m_5706_(b);
            assertEquals(20f, b.m_21223_());
            // PVP is the whole server's setting, so a player who is no operator cannot switch it.
            host.command(b, "/nicelight pvp on");
            // Bob's refused command leaves PVP off, so Alice's hit still does nothing.
            a.m_5706_(b);
            assertEquals(20f, b.m_21223_());
            host.command(a, "/nicelight pvp on");
            a.m_5706_(b);
            assertTrue(b.m_21223_() < 20f);

            // A saved target for waystone 7 is stored in the player's persistent data under
            // WaystoneTarget_7.
            b.getPersistentData().m_128356_("WaystoneTarget_7", 123L);
            assertEquals(1, host.command(b, "/nicelight resetwaystone 7"));
            assertFalse(b.getPersistentData().m_128441_("WaystoneTarget_7"));
            // A second reset finds no key and sends the not-saved message.
            host.command(b, "/nicelight resetwaystone 7");
            assertTrue(received(b, "chưa từng lưu"));
            // Index 41 lies past the 40 boss slots, so the command fails with 0.
            assertEquals(0, host.command(b, "/nicelight resetwaystone 41"));
        } finally {
            // pvpEnabled is static, so it goes back to off for the next tests in the JVM.
            NiceLight.pvpEnabled = false;
            host.stop();
        }
    }

    @Test
    void N4_bossFight() {
        Host host = Host.start();
        ServerPlayer a = host.login("Hero", 0), b = host.login("Helper", 0);
        ServerLevel level = host.overworld();
        try {
            a.m_6034_(0, 64, 0);
            b.m_6034_(-3, 64, 0);
            modWeapon("wom:iron_greataxe", new AxeItem(6.0F, -3.1F, Tiers.IRON, new Item.Properties()));
            BossEntity boss = spawnBoss(level, "boss_1", 3, 0);
            host.tick(1);
            // Boss 1 reads its damage from config index 0, the boss number minus one.
            assertEquals(NiceLightConfig.BOSS_DAMAGE.get(0), boss.m_21133_(Attributes.f_22281_), 1e-9, "base plus the axe's bonus is the config damage");
            float max = boss.m_21233_();
            a.m_5706_(boss);
            // Before the dialogue, the hurt call returns false and the boss picks no target, even
            // after Hero's attack.
            assertFalse(boss.m_6469_(a.m_269291_().m_269075_(a), 10), "asleep: no damage");
            assertEquals(max, boss.m_21223_());
            assertNull(boss.m_5448_());

            // Near the sleeping boss, its client copy opens BossStoryScreen; closing it wakes the boss (BossPacket).
            assertInstanceOf(BossStoryScreen.class, Minecraft.m_91087_().f_91080_);
            ClientJobsTest.click("dialogue.nicelight.action.close");
            assertNull(Minecraft.m_91087_().f_91080_);
            assertTrue(boss.hasTalked);
            assertSame(a, boss.m_5448_());
            // On waking, the shield (absorption) starts equal to maximum health.
            assertEquals(max, boss.m_6103_());
            host.tick(20);
            assertTrue(boss.getPersistentData().m_128441_("SpawnX"), "GigaIntelligentBossAI ran");
            // The timer equals the 20 ticks that passed, which shows the skill manager ticked each
            // time.
            assertEquals(20, boss.specialSkillTimer, "BossSkillManager ran");

            b.m_5706_(boss); // the shield takes the first hit
            // The hit lowers the shield only, and the boss turns on the attacker.
            assertTrue(boss.m_6103_() < max);
            assertEquals(max, boss.m_21223_());
            assertSame(b, boss.m_5448_());

            boss.m_21153_(max / 2); // at half health: phase 2, and the timed ultimate at the next 160th tick
            // Ticks up to the next multiple of 160: at age 21 that is 160 − 21 % 160 = 139 ticks,
            // which lands on tick 160.
            host.tick(160 - boss.f_19797_ % 160);
            assertEquals(2, boss.bossPhase);
            assertTrue(boss.m_21023_(MobEffects.f_19600_), "the timed ultimate ran");

            a.m_6021_(200, 64, 200);
            b.m_6021_(200, 64, 200);
            // With both players 200 blocks away for 110 ticks, the boss drops its target, refills
            // its shield, goes back to phase 1 and forgets who hurt it.
            host.tick(110);
            assertNull(boss.m_5448_());
            assertEquals(max, boss.m_6103_());
            assertEquals(1, boss.bossPhase);
            assertTrue(boss.playersWhoDamaged.isEmpty());

            // Three kills of boss 1: Helper also hits the first one, and Hero lands every killing
            // blow.
            for (int kill = 1; kill <= 3; kill++) {
                BossEntity next = kill == 1 ? boss : spawnBoss(level, "boss_1", 3, 0);
                a.m_6021_(0, 64, 0);
                b.m_6021_(-3, 64, 0);
                next.becomeHostile();
                if (kill == 1) b.m_5706_(next);
                // The huge attack value lets one swing pass shield and health, so each kill takes
                // one hit.
                arm(a);
                a.m_5706_(next);
                assertFalse(next.m_6084_(), "kill " + kill);
            }
            // Hero is rewarded for only two of three kills and gets the limit message; Helper's
            // one share gives one stone.
            assertEquals(2, count(a, "nicelight:da_u_uat_1"));
            assertEquals(2, count(a, "nicelight:da_u_uat"));
            assertEquals(1, count(b, "nicelight:da_u_uat_1"));
            assertTrue(received(a, "giới hạn 2 lần"));
            // 80 is the zoom length the kill sends, as N18 shows, and the timer reached the
            // client's static field.
            assertEquals(80, NiceLight.ClientEvents.zoomTimer, "ZoomPacket reached the client");
            assertTrue(NiceLight.CHANNEL.standinSent.stream().anyMatch(e -> e.getKey() == b && e.getValue() instanceof NiceLight.ZoomPacket));
            assertTrue(a.f_8906_.standinSent.stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket));
            assertTrue(b.f_8906_.standinSent.stream().anyMatch(p -> p instanceof ClientboundSetTitleTextPacket));

            // Boss 18's chaos ultimate rolls boss 15 and runs its whole combo: the roll, ten rounds of two steps, the end.
            long seed = 0;
            while (new java.util.Random(seed).nextInt(17) + 1 != 15) seed++;
            // The loop above finds the first seed whose first java.util.Random draw of nextInt(17)
            // + 1 is 15; that seed drives this source, so the roll picks boss 15.
            RandomSource rolls = RandomSource.m_216335_(seed);
            // The anonymous subclass returns the seeded source, so each random call in the
            // ultimate uses the fixed sequence.
            BossEntity chaos = new BossEntity(BossRegistry.BOSS_18.get(), level) {
                @Override public RandomSource m_217043_() { return rolls; }
            };
            GigaIntelligentBossAI ai = new GigaIntelligentBossAI(chaos);
            // Starts the AI in the middle of a combo, step 1 of type 3, which is the chaos combo's
            // entry state.
            ai.comboStep = 1;
            ai.comboType = 3;
            BossUltimateSkillExecutor ultimate = new BossUltimateSkillExecutor();
            int calls = 0;
            // Calls the ultimate until the combo step goes back to 0; the cap of 100 ends the loop
            // if it never does.
            do { ultimate.executeUltimate(ai, chaos, a, 0); calls++; } while (ai.comboStep != 0 && calls < 100);
            // 1 roll + 10 rounds × 2 steps + 1 end = 22 calls.
            assertEquals(22, calls);
            // Running another boss's combo does not change the caster's own id.
            assertEquals(18, chaos.bossId);
        } finally {
            // zoomTimer is static on the client side, so it is cleared for later tests.
            NiceLight.ClientEvents.zoomTimer = 0;
            host.stop();
        }
    }

    @Test
    void bossDamageRules() {
        Host host = Host.start();
        ServerPlayer a = host.login("Duelist", 0);
        try {
            a.m_6034_(0, 64, 0);
            BossEntity boss = spawnBoss(host.overworld(), "boss_2", 2, 0), other = spawnBoss(host.overworld(), "boss_3", 4, 0);
            host.tick(1);
            boss.becomeHostile();
            float shield = boss.m_6103_();
            // The attack is refused even though the other boss is a living attacker.
            assertFalse(boss.m_6469_(other.m_269291_().m_269333_(other), 50), "bosses never hurt each other");
            for (int hit = 1; hit <= 3; hit++) {
                host.tick(11); // past the hurt cooldown, within the 30-tick streak
                float before = boss.m_6103_();
                boss.m_6469_(a.m_269291_().m_269075_(a), 10);
                // Hits 1 and 2 each take 10 off the shield; the third in a row does nothing.
                assertEquals(hit < 3 ? before - 10 : before, boss.m_6103_(), "hit " + hit + ": the third hit in a row is voided");
            }
            // Only two of the three hits counted: shield minus 2 × 10.
            assertEquals(shield - 20, boss.m_6103_());
        } finally {
            host.stop();
        }
    }

    @Test
    void N5_monolithKeySummonsBoss() {
        Host host = Host.start();
        ServerPlayer p = host.login("Keeper", 0);
        ServerLevel level = host.overworld();
        // The key item and monolith block are registered under their ba_bt ids if absent, since
        // the summoning code looks them up by id.
        ResourceLocation keyId = new ResourceLocation("ba_bt", "land_monolith_key"), blockId = new ResourceLocation("ba_bt", "land_monolith");
        if (!ForgeRegistries.ITEMS.containsKey(keyId)) ForgeRegistries.ITEMS.register(keyId, new Item(new Item.Properties()));
        if (!ForgeRegistries.BLOCKS.containsKey(blockId)) ForgeRegistries.BLOCKS.register(blockId, new Block());
        Block monolith = ForgeRegistries.BLOCKS.getValue(blockId);
        ResourceLocation oceanKeyId = new ResourceLocation("ba_bt", "ocean_monolith_key"), oceanId = new ResourceLocation("ba_bt", "ocean_monolith");
        if (!ForgeRegistries.ITEMS.containsKey(oceanKeyId)) ForgeRegistries.ITEMS.register(oceanKeyId, new Item(new Item.Properties()));
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(oceanId))
            ForgeRegistries.ENTITY_TYPES.register(oceanId, EntityType.Builder.<ArmorStand>m_20704_(ArmorStand::new, MobCategory.MISC).m_20712_("ocean_monolith"));
        EntityType<?> oceanMonolith = ForgeRegistries.ENTITY_TYPES.getValue(oceanId);
        try {
            BlockPos pos = new BlockPos(5, 64, 5);
            level.m_46597_(pos, monolith.m_49966_());
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(keyId), 2));
            // Uses the key on the monolith block through the server game mode, as a right-click on
            // its top face.
            p.f_8941_.m_7179_(p, level, p.m_21205_(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82539_(pos), Direction.UP, pos, false));
            List<BossEntity> summoned = bosses(level, 1);
            assertEquals(1, summoned.size());
            // One key of the two is used up, and the monolith block is replaced while the boss
            // lives.
            assertEquals(1, p.m_21205_().m_41613_());
            assertNotSame(monolith, level.m_8055_(pos).m_60734_());

            BossEntity boss = summoned.get(0);
            boss.becomeHostile();
            arm(p);
            p.m_5706_(boss);
            assertFalse(boss.m_6084_());
            // Killing the summoned boss puts the monolith block back at the same position.
            assertSame(monolith, level.m_8055_(pos).m_60734_());

            // The entity form: an ocean key on a ba_bt ocean monolith entity brings boss 2.
            Entity stone = oceanMonolith.m_20615_(level);
            stone.m_6034_(-5, 64, -5);
            level.m_7967_(stone);
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(oceanKeyId)));
            // Interacting with the entity, and not a block, is the second way to summon.
            p.m_36157_(stone, InteractionHand.MAIN_HAND);
            // The stone entity is removed and the single key consumed.
            assertTrue(stone.m_213877_());
            assertTrue(p.m_21205_().m_41619_());
            BossEntity two = bosses(level, 2).get(0);
            two.becomeHostile();
            p.m_5706_(two);
            // After boss 2 dies, exactly one live ocean monolith entity exists again.
            assertEquals(1, level.standinEntities().stream().filter(e -> e.m_6095_() == oceanMonolith && !e.m_213877_()).count());
        } finally {
            host.stop();
        }
    }

    @Test
    void N6_bossArenasDragonAndDamageCap() {
        Host host = Host.start();
        ServerPlayer p = host.login("Explorer", 0);
        ServerLevel level = host.overworld();
        try {
            ResourceLocation id = new ResourceLocation("nicelight", "nicelightboss_5");
            Structure arena = new Structure();
            // Registers an arena structure under nicelightboss_5; the number after the underscore
            // selects the boss.
            level.m_9598_().m_175515_(Registries.f_256944_).standinRegister(id, arena);
            BoundingBox box = new BoundingBox(1000, 60, 1000, 1015, 70, 1015);
            // The box spans x and z 1000 to 1015; the start is put in chunk 62 (blocks 992 to
            // 1007).
            level.m_215010_().standinAddStart(new StructureStart(arena, new ChunkPos(62, 62), List.of(new StructurePiece(box, id.toString()))));
            p.m_6021_(1007, 64, 1007);
            // Standing inside the box for 100 ticks is enough for the arena to spawn its boss.
            host.tick(100);
            assertEquals(1, bosses(level, 5).size());
            // A tagged ArmorStand marks that the arena has spawned boss 5.
            assertTrue(level.standinEntities().stream().anyMatch(e -> e instanceof ArmorStand && e.m_19880_().contains("spawned_nicelight:boss_5")));
            host.tick(200);
            assertEquals(1, bosses(level, 5).size(), "an arena spawns its boss once");

            BossEntity boss = bosses(level, 5).get(0);
            p.m_6469_(boss.m_269291_().m_269333_(boss), 50);
            // The 50-point hit is reduced to the config damage of boss 5, index 4, so health ends
            // at 20 minus that value.
            assertEquals(20f - NiceLightConfig.BOSS_DAMAGE.get(4).floatValue(), p.m_21223_(), 1e-4);

            ServerLevel end = host.server().m_129880_(Level.f_46430_);
            host.changeDimension(p, Level.f_46430_);
            p.m_6021_(0, 64, 0);
            // Two dragons are killed by the player at 10000 damage each in the End.
            for (int i = 0; i < 2; i++) {
                EnderDragon dragon = (EnderDragon) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("ender_dragon")).m_20615_(end);
                dragon.m_6034_(0, 80, 0);
                end.m_7967_(dragon);
                dragon.m_6469_(p.m_269291_().m_269075_(p), 10000);
            }
            List<BossEntity> twenty = bosses(end, 20);
            assertEquals(1, twenty.size(), "one boss 20 however many dragons die");
            // The End boss arrives already awake, with no dialogue needed.
            assertTrue(twenty.get(0).hasTalked);

            // The arena's record is saved with the world: the next session of it knows the boss has spawned.
            Path world = host.server().m_129843_(LevelResource.f_78182_);
            host.stop();
            host = Host.start(world);
            // The record key joins the dimension id with the box's minimum corner: overworld,
            // 1000, 60, 1000.
            assertTrue(BossSpawnSavedData.get(host.overworld()).hasSpawned("minecraft:overworld_1000_60_1000"));
        } finally {
            host.stop();
        }
    }
}
