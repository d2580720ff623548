/*
 * Runs the combat mod inside a started host and checks its behaviour end to end through commands,
 * clicks, ticks and packets. The tests cover migration and reload of the split JSON config, the
 * admin spawn and edit commands, a hostile knight's damage, guard break and drops, and NPC naming,
 * gifts, hiring, expiry, retreat, following and patrol. They also cover config-driven natural
 * spawns and the Epic Fight bridge. Each test starts its own host and stops it in a finally block.
 * Tests that change the shared ModConfig singleton or the mod list put the old value back, so
 * later tests see the defaults.
 */
package com.daldania.nicelight.epiccombatants;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.epiccombatants.config.EntityConfig;
import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.entity.AggressionMode;
import com.daldania.nicelight.epiccombatants.entity.CombatStyle;
import com.daldania.nicelight.epiccombatants.entity.CompanionStance;
import com.daldania.nicelight.epiccombatants.entity.EpicCombatMobEntity;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant;
import com.daldania.nicelight.epiccombatants.epicfight.EpicFightBridge;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;
import com.daldania.nicelight.epiccombatants.network.ModMessages;
import com.daldania.nicelight.epiccombatants.network.NpcSpeechPacket;
import com.daldania.nicelight.epiccombatants.network.ServerboundLockSkillPacket;
import com.daldania.nicelight.epiccombatants.quest.NpcHireManager;
import com.daldania.nicelight.epiccombatants.registry.ModEntities;
import com.daldania.nicelight.epiccombatants.registry.ModItems;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.StunType;

import standin.EpicFight;
import standin.Host;
import standin.Loader;

class CombatJobsTest {
    /**
     * The split config directory, holding entities.json, structures.json and trades.json.
     */
    private static final Path DIR = Path.of("config/nicelight_epic_combatants");
    /**
     * The old single-file config. E2 checks that a reload migrates it into the split files.
     */
    private static final Path LEGACY = Path.of("config/nicelight_epic_combatants.json");
    /**
     * After migration the legacy file exists only under this name.
     */
    private static final Path MIGRATED = Path.of("config/nicelight_epic_combatants.json.migrated");

    /** Spawns a mob of the type as the host's spawner would: positioned, finalised, added to the level. */
    private static <T extends Mob> T spawn(Host host, EntityType<T> type, double x, double z) {
        T mob = type.m_20615_(host.overworld());
        mob.m_7678_(x, 64, z, 0, 0);
        mob.m_6518_(host.overworld(), host.overworld().m_6436_(mob.m_20183_()), MobSpawnType.NATURAL, null, null);
        host.overworld().m_7967_(mob);
        return mob;
    }

    /**
     * Returns the live entities of the class within r of the player's bounding box. E3 uses r = 1
     * around the admin to find what its commands spawned at the admin's position.
     */
    private static <T extends Entity> List<T> near(Host host, Class<T> cls, ServerPlayer p, double r) {
        return host.overworld().m_6443_(cls, p.m_20191_().m_82400_(r), e -> e.m_6084_());
    }

    /**
     * Joins every chat line the player received, each after a newline, so a contains check can
     * find a translation key anywhere in the history.
     */
    private static String received(ServerPlayer p) {
        return p.standinReceived.stream().map(c -> c.getString()).reduce("", (a, b) -> a + "\n" + b);
    }

    /** The last NPC speech or notice the server sent the player. */
    private static String speech(ServerPlayer p) {
        String last = "";
        // The sent-packet list is locked while it is read, so nothing can append to it during the
        // loop. Matching uses identity, the last speech packet to that player wins, and an empty
        // string means none was sent.
        synchronized (SimpleChannel.standinSent) {
            for (var e : SimpleChannel.standinSent)
                if (e.getKey() == p && e.getValue() instanceof NpcSpeechPacket s) last = s.text.getString();
        }
        return last;
    }

    /** The player right-clicks the entity with the stack in the main hand, sneaking or not. */
    private static void click(ServerPlayer p, Entity target, ItemStack held, boolean sneak) {
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        p.m_20260_(sneak);
        p.m_36157_(target, InteractionHand.MAIN_HAND);
        // The sneak flag is always cleared after the click, so the next click starts from not
        // sneaking.
        p.m_20260_(false);
    }

    /**
     * Undoes a test's config edits. The three split files and both legacy names are removed, and
     * the reload writes fresh defaults. Attributes are built only from
     * EntityAttributeCreationEvent, so that event is posted again to rebuild them from the
     * defaults.
     */
    private static void resetConfig() throws Exception {
        for (String f : new String[] {"entities.json", "structures.json", "trades.json"}) Files.deleteIfExists(DIR.resolve(f));
        Files.deleteIfExists(LEGACY);
        Files.deleteIfExists(MIGRATED);
        ModConfig.reload();
        Loader.modBus(NicelightEpicCombatants.MODID).post(new EntityAttributeCreationEvent());
    }

    @Test
    void E2_config() throws Exception {
        Host host = Host.start();
        try {
            ServerPlayer admin = host.login("Admin", 2), guest = host.login("Guest", 0);
            for (String f : new String[] {"entities.json", "structures.json", "trades.json"}) Files.deleteIfExists(DIR.resolve(f));
            // A legacy file with one override. Migration must keep 321.0 and fill in every other
            // default.
            Files.writeString(LEGACY, "{\"entities\":{\"mob_dark_knight\":{\"stats\":{\"max_health\":321.0}}}}");

            // Permission level 0 is refused. The command returns 0, and no split file is written.
            assertEquals(0, host.command(guest, "/nicelight_config reload"));
            assertFalse(Files.exists(DIR.resolve("entities.json")));

            // Level 2 succeeds with result 1 and runs the migration.
            assertEquals(1, host.command(admin, "/nicelight_config reload"));
            assertTrue(received(admin).contains("command.nicelight_epic_combatants.config_reloaded"));
            assertFalse(Files.exists(LEGACY));
            assertTrue(Files.exists(MIGRATED));
            JsonObject entities = JsonParser.parseString(Files.readString(DIR.resolve("entities.json"))).getAsJsonObject();
            assertEquals(321.0, entities.getAsJsonObject("entities").getAsJsonObject("mob_dark_knight")
                    .getAsJsonObject("stats").get("max_health").getAsDouble());
            // The defaults hold 18 entity entries, and the override does not add or remove any.
            assertEquals(18, entities.getAsJsonObject("entities").size());
            assertEquals(32, JsonParser.parseString(Files.readString(DIR.resolve("structures.json"))).getAsJsonObject()
                    .get("npc_structure_spacing").getAsInt());
            assertTrue(JsonParser.parseString(Files.readString(DIR.resolve("trades.json"))).getAsJsonObject().size() > 0);

            // An edit in entities.json, re-read by the command; attributes are built when the host starts the
            // mods (EntityAttributeCreationEvent), so the next start's entities get it.
            Files.writeString(DIR.resolve("entities.json"), Files.readString(DIR.resolve("entities.json")).replace("321.0", "222.0"));
            host.command(admin, "/nicelight_config reload");
            // The reload alone does not change attributes; a new creation event is needed before
            // the new value reaches a spawned knight.
            Loader.modBus(NicelightEpicCombatants.MODID).post(new EntityAttributeCreationEvent());
            assertEquals(222.0f, spawn(host, ModEntities.MOB_DARK_KNIGHT.get(), 0, 0).m_21233_());

            // A slip in the file: the defaults are used and saved, and the user's text is kept as entities.json.bak.
            String slip = Files.readString(DIR.resolve("entities.json")).replaceFirst("\\{", "{,");
            Files.writeString(DIR.resolve("entities.json"), slip);
            host.command(admin, "/nicelight_config reload");
            assertEquals(slip, Files.readString(DIR.resolve("entities.json.bak")));
        } finally {
            // resetConfig does not delete the backup, so it is removed here.
            Files.deleteIfExists(DIR.resolve("entities.json.bak"));
            resetConfig();
            host.stop();
        }
    }

    @Test
    void E3_adminCommand() {
        Host host = Host.start();
        try {
            // The guest has permission level 1, and E3 shows that level is still refused.
            ServerPlayer admin = host.login("Admin", 2), guest = host.login("Guest", 1);
            assertEquals(1, host.command(admin, "/necombat spawn npc dagger"));
            assertEquals(1, host.command(admin, "/necombat spawn mob spear"));
            assertEquals(1, host.command(admin, "/necombat spawn merchant"));
            List<EpicNpcEntity> npcs = near(host, EpicNpcEntity.class, admin, 1);
            List<EpicCombatMobEntity> mobs = near(host, EpicCombatMobEntity.class, admin, 1);
            // Two NPCs, because the merchant is also an EpicNpcEntity. The filter below skips it
            // to find the dagger NPC.
            assertEquals(2, npcs.size());
            assertEquals(1, mobs.size());
            assertEquals(CombatStyle.SPEAR, mobs.get(0).getCombatStyle());
            assertEquals(Items.f_42713_, mobs.get(0).m_21205_().m_41720_(), "the spear style's vanilla weapon is the trident");
            assertEquals(CombatStyle.DAGGER, npcs.stream().filter(n -> !(n instanceof NpcBazaarMerchant)).findFirst().get().getCombatStyle());

            // The command reports 3, which matches the three entities just spawned around the
            // admin.
            assertEquals(3, host.command(admin, "/necombat style greatsword"));
            assertEquals(CombatStyle.GREATSWORD, mobs.get(0).getCombatStyle());
            assertEquals(Items.f_42388_, mobs.get(0).m_21205_().m_41720_());
            assertEquals(3, host.command(admin, "/necombat armor royal_trim_diamond"));
            assertEquals(Items.f_42473_, mobs.get(0).m_6844_(EquipmentSlot.CHEST).m_41720_());
            // An unknown style is not refused: it falls back to the sword.
            assertEquals(3, host.command(admin, "/necombat style katana"));
            assertEquals(CombatStyle.SWORD, mobs.get(0).getCombatStyle());

            // The guest is refused with result 0, and all three mobs remain.
            assertEquals(0, host.command(guest, "/necombat clear"));
            assertEquals(3, near(host, Mob.class, admin, 1).size());
            assertEquals(3, host.command(admin, "/necombat clear"));
            // The clear takes effect only after a tick.
            host.tick(1);
            assertEquals(0, near(host, Mob.class, admin, 1).size());
        } finally {
            host.stop();
        }
    }

    @Test
    void E4_hostileMob() {
        Host host = Host.start();
        // Saved first so the finally block can restore the shared config value that this test
        // overwrites.
        double dropChance = ModConfig.getInstance().getEntityConfig("mob_dark_knight").combat.drop_chance;
        try {
            ServerPlayer player = host.login("Steve", 0);
            player.m_7678_(0, 64, 0, 0, 0);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42383_));
            EpicCombatMobEntity knight = spawn(host, ModEntities.MOB_DARK_KNIGHT.get(), 2, 0);
            float health = player.m_21223_();
            // Ticks at most 60 times and stops on the first tick that changes the player's health,
            // so the health difference is exactly one blow.
            for (int i = 0; i < 60 && player.m_21223_() == health; i++) host.tick(1);
            assertSame(player, knight.m_5448_());
            // The knight's config attack plus its iron sword's 5 (a mob does not subtract its weapon).
            assertEquals(ModConfig.getInstance().getEntityConfig("mob_dark_knight").stats.attack_damage + 5, health - player.m_21223_(), 1e-4);

            // Six swings in a row break the knight's guard.
            for (int i = 0; i < 6; i++) {
                knight.f_19802_ = 0;
                player.m_5706_(knight);
            }
            assertTrue(knight.isGuardBroken());
            float before = knight.m_21223_();
            knight.f_19802_ = 0;
            player.m_5706_(knight);
            // The player's 1 plus the iron sword's 5, times 1.3 on a broken guard.
            assertEquals(before - 1.3f * 6, knight.m_21223_(), 0.01f);

            // A chance of 1.0 makes the weapon drop certain, so exactly one matching item entity
            // is expected.
            ModConfig.getInstance().getEntityConfig("mob_dark_knight").combat.drop_chance = 1.0;
            // Health 1 so that the next swing kills.
            knight.m_21153_(1.0f);
            knight.f_19802_ = 0;
            player.m_5706_(knight);
            assertFalse(knight.m_6084_());
            AABB box = knight.m_20191_().m_82400_(2);
            assertTrue(host.overworld().m_6443_(ItemEntity.class, box, e -> e.m_32055_().m_41720_() == knight.m_21205_().m_41720_()).size() == 1);
            // The orb values inside the box must sum to 70.
            assertEquals(45 + 25, host.overworld().m_6443_(ExperienceOrb.class, box, e -> true).stream().mapToInt(o -> o.f_20770_).sum());
        } finally {
            ModConfig.getInstance().getEntityConfig("mob_dark_knight").combat.drop_chance = dropChance;
            host.stop();
        }
    }

    @Test
    void E5_npcCompanion() {
        Host host = Host.start();
        try {
            ServerPlayer owner = host.login("Owner", 0), other = host.login("Other", 0);
            EpicNpcEntity npc = spawn(host, ModEntities.NPC_KATANA_MASTER.get(), 2, 0);

            // A renamed name tag names the NPC "Hana" and is used up.
            click(owner, npc, new ItemStack(Items.f_42656_).m_41714_(Component.m_237113_("Hana")), false);
            assertEquals("Hana", npc.getNpcPersonalName());
            assertTrue(owner.m_21205_().m_41619_(), "the name tag is used up");
            // A sneaking click with a held sword hands it over.
            click(owner, npc, new ItemStack(Items.f_42388_), true);
            assertEquals(Items.f_42388_, npc.m_21205_().m_41720_());
            assertEquals(Items.f_42388_, owner.m_21205_().m_41720_(), "the NPC gets a copy");
            host.tick(1);
            assertEquals(ModConfig.getInstance().getEntityConfig("npc_katana_master").stats.attack_damage,
                    npc.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_), 1e-9, "base plus the sword's bonus is the config attack");

            // 7 days cost 15 bronze: two silver coins are taken and 5 bronze come back.
            owner.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            owner.m_150109_().m_36054_(new ItemStack(ModItems.SILVER_COIN.get(), 2));
            host.command(owner, "/epichire hire " + npc.m_19879_() + " 7");
            assertTrue(npc.isHiredBy(owner));
            assertEquals(5, CurrencyCoinItem.getTotalWealthInBronze(owner));
            assertEquals(5, CurrencyCoinItem.countCoins(owner, ModItems.BRONZE_COIN.get()));
            assertTrue(speech(owner).startsWith("message.nicelight_epic_combatants.hire_success"));
            // Another player with enough coins cannot take over the running contract.
            other.m_150109_().m_36054_(new ItemStack(ModItems.SILVER_COIN.get(), 2));
            host.command(other, "/epichire hire " + npc.m_19879_() + " 7");
            assertTrue(npc.isHiredBy(owner));
            assertEquals(20, CurrencyCoinItem.getTotalWealthInBronze(other));

            // A sneaking click with an empty hand sets the owner's NPC to PATROL. The same click
            // from a player who is not the owner sets QUEST_LOCKED instead.
            click(owner, npc, ItemStack.f_41583_, true);
            assertEquals(CompanionStance.PATROL, npc.getCompanionStance());
            click(other, npc, ItemStack.f_41583_, true);
            assertEquals(AggressionMode.QUEST_LOCKED, npc.getAggressionMode());

            // Food friendship stops at 15 points: 16 enchanted golden apples take it from 50 to 65.
            owner.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42437_, 16));
            for (int i = 0; i < 16; i++) owner.m_36157_(npc, InteractionHand.MAIN_HAND);
            assertEquals(65.0f, npc.getFriendship());
            assertTrue(owner.m_21205_().m_41619_());

            // Friendship is now 65, the level that E5_hireCommandsAndExpiry says slot 0 needs, so
            // the lock is accepted here.
            ModMessages.INSTANCE.sendToServer(new ServerboundLockSkillPacket(npc.m_19879_(), 0, "parrying"));
            assertTrue(npc.isSkillLocked(0));
            assertEquals("parrying", npc.getSkill(0));

            // A given named trident, and a grown NPC's health above 70, survive save and load into a fresh NPC.
            click(owner, npc, new ItemStack(Items.f_42713_).m_41714_(Component.m_237113_("Tide")), true);
            assertEquals("Tide", npc.m_21205_().m_41786_().getString());
            // Ten growth days raise the NPC's maximum so that health 150 can be kept. The load
            // check then shows that health above 70 survives.
            npc.setGrowthDays(10);
            npc.updateAttributesFromGrowth();
            npc.m_21153_(150.0f);
            EpicNpcEntity loaded = ModEntities.NPC_KATANA_MASTER.get().m_20615_(host.overworld());
            // Round trip through a new CompoundTag into a fresh entity of the same type.
            loaded.m_20258_(npc.m_20240_(new CompoundTag()));
            assertEquals("Tide", loaded.m_21205_().m_41786_().getString());
            assertEquals(150.0f, loaded.m_21223_());
        } finally {
            host.stop();
        }
    }

    @Test
    void E5_hireCommandsAndExpiry() {
        Host host = Host.start();
        try {
            ServerPlayer owner = host.login("Hirer", 0);
            EpicNpcEntity npc = spawn(host, ModEntities.NPC_CRUSADER_PALADIN.get(), 2, 0);
            EpicNpcEntity other = spawn(host, ModEntities.NPC_ROYAL_BERSERKER.get(), 0, 2);
            String id = " " + npc.m_19879_();

            // 14 bronze is refused for one day. The coins stay at 14 and a "not enough coins"
            // speech is sent.
            owner.m_150109_().m_36054_(new ItemStack(ModItems.BRONZE_COIN.get(), 14));
            host.command(owner, "/epichire hire" + id + " 1");
            assertFalse(npc.isHired());
            assertEquals(14, CurrencyCoinItem.getTotalWealthInBronze(owner));
            assertTrue(speech(owner).startsWith("message.nicelight_epic_combatants.hire_not_enough_coins"));

            // Now 30 bronze, enough to hire both NPCs for one day each. So one day costs more than
            // 14, and two hires together cost no more than 30.
            owner.m_150109_().m_36054_(new ItemStack(ModItems.BRONZE_COIN.get(), 16));
            host.command(owner, "/epichire hire" + id + " 1");
            host.command(owner, "/epichire hire " + other.m_19879_() + " 1");
            assertTrue(npc.isHiredBy(owner) && other.isHiredBy(owner));
            host.command(owner, "/epichire dismiss " + other.m_19879_());
            assertFalse(other.isHired());

            // Slot 0 needs friendship 65; a fresh hire has 50.
            ModMessages.INSTANCE.sendToServer(new ServerboundLockSkillPacket(npc.m_19879_(), 0, "guard"));
            assertFalse(npc.isSkillLocked(0));

            host.command(owner, "/epichire toggle_patrol" + id);
            assertTrue(npc.isPatrolling());
            // Stance 2 is standing guard. E5_followAndPatrol shows that stance 1 uses the patrol
            // post.
            host.command(owner, "/epichire stance" + id + " 2");
            assertTrue(npc.isStandingGuard());
            // The NPC is given a target so that cease has something to clear.
            npc.m_6710_(spawn(host, ModEntities.MOB_DARK_KNIGHT.get(), 4, 0));
            host.command(owner, "/epichire cease" + id);
            assertNull(npc.m_5448_());
            // The command toggles, so two calls return the owner to not silent.
            host.command(owner, "/epichire toggle_silent_march");
            assertTrue(NpcHireManager.isSilentMarch(owner));
            host.command(owner, "/epichire toggle_silent_march");
            assertFalse(NpcHireManager.isSilentMarch(owner));
            host.overworld().m_6443_(EpicCombatMobEntity.class, new AABB(-9, 50, -9, 9, 80, 9), e -> true).forEach(Entity::m_146870_);

            // One day, then a 6000-tick grace period with a warning, then the NPC leaves and vanishes.
            host.tick(24000);
            assertTrue(npc.isInGracePeriod() && npc.isHired());
            assertTrue(speech(owner).startsWith("message.nicelight_epic_combatants.hire_expired_warning"));
            // 24000 plus 6000 ticks ends the grace period. The NPC stops being hired, starts
            // departing, and is gone 200 ticks later.
            host.tick(6000);
            assertTrue(npc.isDeparting() && !npc.isHired());
            assertTrue(speech(owner).startsWith("message.nicelight_epic_combatants.hire_departed"));
            host.tick(200);
            assertFalse(npc.m_6084_());
        } finally {
            host.stop();
        }
    }

    /** A knight hits the NPC (set just above 30% health) until a blow lands: a dodge blocks the next dodge. */
    private static void woundBelowThirtyPercent(Host host, EpicNpcEntity npc) {
        EpicCombatMobEntity knight = spawn(host, ModEntities.MOB_DARK_KNIGHT.get(), npc.m_20185_() + 2, npc.m_20189_());
        // Health is set to 30% of the maximum plus 1, so any blow bigger than 1 drops it below
        // 30%. There are at most two swings, because a dodge may stop the first and cannot follow
        // another dodge.
        npc.m_21153_(npc.m_21233_() * 0.3f + 1);
        for (int i = 0; i < 2 && npc.m_21223_() > npc.m_21233_() * 0.3f; i++) {
            npc.f_19802_ = 0;
            knight.m_7327_(npc);
        }
    }

    @Test
    void E5_retreatAndLastStand() {
        Host host = Host.start();
        try {
            ServerPlayer captain = host.login("Captain", 0), warden = host.login("Warden", 0);
            captain.m_150109_().m_36054_(new ItemStack(ModItems.GOLD_COIN.get(), 1));
            warden.m_150109_().m_36054_(new ItemStack(ModItems.GOLD_COIN.get(), 1));
            // The warden stands 100 blocks away so the captain's single hire and the warden's
            // squad are counted separately.
            warden.m_6021_(100, 64, 0);
            EpicNpcEntity alone = spawn(host, ModEntities.NPC_KATANA_MASTER.get(), 2, 0);
            host.command(captain, "/epichire hire " + alone.m_19879_() + " 7");
            List<EpicNpcEntity> squad = List.of(spawn(host, ModEntities.NPC_CRUSADER_PALADIN.get(), 102, 0),
                    spawn(host, ModEntities.NPC_IMPERIAL_LANCER.get(), 100, 2), spawn(host, ModEntities.NPC_SHADOW_ASSASSIN.get(), 98, 0));
            for (EpicNpcEntity n : squad) host.command(warden, "/epichire hire " + n.m_19879_() + " 7");

            // Fewer than three hired NPCs: all of them fall back to the owner.
            woundBelowThirtyPercent(host, alone);
            assertTrue(alone.isEmergencyEscorting());
            assertTrue(speech(captain).startsWith("message.nicelight_epic_combatants.hired_low_health_retreat"));

            // Three or more: the wounded one makes a last stand (no damage), the others escort.
            woundBelowThirtyPercent(host, squad.get(0));
            assertTrue(squad.get(0).isLastStanding());
            assertTrue(squad.get(1).isEmergencyEscorting() && squad.get(2).isEmergencyEscorting());
            float health = squad.get(0).m_21223_();
            squad.get(0).f_19802_ = 0;
            // During a last stand, damage is refused: the call returns false and the health does
            // not change.
            assertFalse(squad.get(0).m_6469_(squad.get(0).m_269291_().m_269333_(squad.get(1)), 5));
            assertEquals(health, squad.get(0).m_21223_());
        } finally {
            host.stop();
        }
    }

    @Test
    void E5_followAndPatrol() {
        Host host = Host.start();
        try {
            ServerPlayer owner = host.login("Leader", 0);
            owner.m_150109_().m_36054_(new ItemStack(ModItems.SILVER_COIN.get(), 2));
            EpicNpcEntity npc = spawn(host, ModEntities.NPC_IMPERIAL_LANCER.get(), 2, 0);
            host.command(owner, "/epichire hire " + npc.m_19879_() + " 7");
            // The owner moves 12 blocks away from the NPC. After 60 ticks the NPC must be within 5
            // blocks (distance squared below 25).
            owner.m_6021_(14, 64, 0);
            host.tick(60);
            assertTrue(npc.m_20280_(owner) < 5 * 5, "the NPC follows its owner");

            host.command(owner, "/epichire stance " + npc.m_19879_() + " 1");
            // The NPC is pushed 40 blocks along x from the origin, and 100 ticks later it must be
            // back within 10 of its patrol post.
            npc.m_6021_(40, 64, 0);
            host.tick(100);
            assertTrue(npc.m_20183_().m_123331_(npc.getPatrolPos()) < 10 * 10, "the NPC walks back to its patrol post");

            // A stranger whose blow lands (a dodge blocks the next dodge) is the NPC's target until that player leaves the game.
            ServerPlayer stranger = host.login("Stranger", 0);
            stranger.m_6021_(npc.m_20185_() + 1, 64, npc.m_20189_());
            // There are at most two swings, ending once npc.m_21188_() reports the stranger,
            // because a dodge can stop only the first.
            for (int i = 0; i < 2 && npc.m_21188_() != stranger; i++) {
                npc.f_19802_ = 0;
                stranger.m_5706_(npc);
            }
            host.tick(2);
            assertSame(stranger, npc.m_5448_());
            // Logging out removes the stranger, and the NPC's target is cleared within two ticks.
            host.logout(stranger);
            host.tick(2);
            assertNull(npc.m_5448_());
        } finally {
            host.stop();
        }
    }

    @Test
    void E13_configSpawns() {
        Host host = Host.start();
        // The object is held so the finally block can switch natural spawning off again.
        EntityConfig.SpawnConfig spawn = ModConfig.getInstance().getEntityConfig("mob_dark_knight").spawn;
        try {
            spawn.natural_spawn = true;
            Holder<Biome> plains = host.overworld().m_204166_(BlockPos.f_121853_);
            Holder<Biome> nether = host.server().m_129880_(Level.f_46429_).m_204166_(BlockPos.f_121853_);

            List<MobSpawnSettings.SpawnerData> monsters = host.biomeSpawns(plains).getSpawner(MobCategory.MONSTER);
            assertEquals(1, monsters.size());
            assertSame(ModEntities.MOB_DARK_KNIGHT.get(), monsters.get(0).f_48404_);
            // Weight 8 is the only MONSTER entry in plains, and there are no CREATURE or nether
            // entries.
            assertEquals(8, monsters.get(0).standinWeight());
            assertEquals(2, monsters.get(0).f_48406_);
            assertTrue(host.biomeSpawns(plains).getSpawner(MobCategory.CREATURE).isEmpty());
            assertTrue(host.biomeSpawns(nether).getSpawner(MobCategory.MONSTER).isEmpty());

            // The host's natural spawner picks it there; its placement rule refuses it on peaceful.
            Mob knight = host.spawnNaturally(host.overworld(), MobCategory.MONSTER, new BlockPos(20, 64, 0));
            assertSame(ModEntities.MOB_DARK_KNIGHT.get(), knight.m_6095_());
            assertTrue(host.overworld().standinEntities().contains(knight));
            // With the same biome and spawner, peaceful difficulty makes the placement rule refuse
            // the knight, so the result is null.
            host.overworld().standinSetDifficulty(Difficulty.PEACEFUL);
            assertNull(host.spawnNaturally(host.overworld(), MobCategory.MONSTER, new BlockPos(30, 64, 0)));
        } finally {
            spawn.natural_spawn = false;
            host.stop();
        }
    }

    @Test
    void E14_epicFightBridge() {
        IEventBus modBus = Loader.modBus(NicelightEpicCombatants.MODID);
        Host host = Host.start();
        try {
            // Epic Fight present: the mod start binds the bridge; Epic Fight's setup collects the patched renderers;
            // the host attaches Epic Fight's patches.
            ModList.get().standinAdd("epicfight");
            EpicFightBridge.init(modBus);
            EpicFight.load();
            // 18 patched renderers, each a PHumanoidRenderer with its layers added. This is the
            // same number as the entity entries that E2_config counts.
            assertEquals(18, EpicFight.PATCHED_RENDERERS.size());
            assertTrue(EpicFight.PATCHED_RENDERERS.values().stream().allMatch(r -> r instanceof PHumanoidRenderer<?> h && h.standinLayersAdded));

            ServerPlayer player = host.login("Fighter", 0);
            EpicCombatMobEntity knight = spawn(host, ModEntities.MOB_DARK_KNIGHT.get(), 2, 0);
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(knight, LivingEntityPatch.class);
            float health = player.m_21223_();
            // With Epic Fight bound, 40 ticks beside the player deal no damage.
            host.tick(40);
            assertEquals(health, player.m_21223_(), "the mod's attack goal steps aside for Epic Fight");

            // Six swings in a row knock the knight down.
            for (int i = 0; i < 6; i++) {
                knight.f_19802_ = 0;
                player.m_5706_(knight);
            }
            assertTrue(patch.standinStuns.contains(StunType.KNOCKDOWN));
            assertTrue(patch.standinPlayed.contains(Animations.BIPED_KNOCKDOWN));
            // Single hits past the streak window until the dodge roll succeeds.
            for (int i = 0; i < 40 && !patch.standinPlayed.contains(Animations.BIPED_STEP_BACKWARD); i++) {
                host.tick(161);
                knight.f_19802_ = 0;
                player.m_5706_(knight);
            }
            assertTrue(patch.standinPlayed.contains(Animations.BIPED_STEP_BACKWARD));
        } finally {
            ModList.get().standinRemove("epicfight");
            // init is run again with Epic Fight removed, so later tests get the bridge as set up
            // for a world without it.
            EpicFightBridge.init(modBus);
            host.stop();
        }
    }
}
