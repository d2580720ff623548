/*
 * Registers the mod's entity types through a Forge deferred register: two generic types plus one
 * type per named NPC and hostile mob. All of them share one hitbox size and the same builder
 * settings, with NPC classes in the CREATURE category and mobs in MONSTER. Two mod-bus handlers
 * finish setup. One gives each type an attribute set built from its registry name, and the other
 * installs ground spawn placements whose predicates read the config singleton on every call.
 * Natural and chunk-generation spawns happen only when that entity's own config entry allows them,
 * and structure spawns can be switched off as a group.
 */
package com.daldania.nicelight.epiccombatants.registry;

import com.daldania.nicelight.epiccombatants.config.EntityConfig;
import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.config.StructuresConfig;
import com.daldania.nicelight.epiccombatants.entity.EpicCombatMobEntity;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.entity.mob.MobBloodRonin;
import com.daldania.nicelight.epiccombatants.entity.mob.MobCrucibleKnight;
import com.daldania.nicelight.epiccombatants.entity.mob.MobCumanVanguard;
import com.daldania.nicelight.epiccombatants.entity.mob.MobDarkKnight;
import com.daldania.nicelight.epiccombatants.entity.mob.MobDarkLord;
import com.daldania.nicelight.epiccombatants.entity.mob.MobDragonslayer;
import com.daldania.nicelight.epiccombatants.entity.mob.MobDreadBerserker;
import com.daldania.nicelight.epiccombatants.entity.mob.MobEclipseRonin;
import com.daldania.nicelight.epiccombatants.entity.mob.MobGoldenHorns;
import com.daldania.nicelight.epiccombatants.entity.mob.MobShadowStalker;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcCrusaderPaladin;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcImperialLancer;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcKatanaMaster;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcRoyalBerserker;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcShadowAssassin;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "nicelight_epic_combatants", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntities {
    /**
     * Each register call stores a supplier under its name in the mod id namespace, and the builder
     * inside runs only when the entity registry fires. Names must be unique within this register,
     * because Forge rejects a duplicate. get() on the resulting fields works only after that
     * registry event, and the attribute and placement events come after it.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "nicelight_epic_combatants");

    /**
     * WIDTH and HEIGHT are passed to the same builder call for every type in this class, so
     * changing either one resizes all NPCs and mobs at once.
     */
    private static final float WIDTH = 0.66F;
    private static final float HEIGHT = 1.98F;

    // --- NPCs ---
    public static final RegistryObject<EntityType<EpicNpcEntity>> EPIC_NPC =
            ENTITY_TYPES.register("epic_npc", () ->
                    EntityType.Builder.<EpicNpcEntity>m_20704_(EpicNpcEntity::new, MobCategory.CREATURE)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("epic_npc"));

    /**
     * Generic hostile type. Its name "epic_combat_mob" is also the fallback config key in
     * checkMobSpawnRules when a type has no registry key.
     */
    public static final RegistryObject<EntityType<EpicCombatMobEntity>> EPIC_COMBAT_MOB =
            ENTITY_TYPES.register("epic_combat_mob", () ->
                    EntityType.Builder.<EpicCombatMobEntity>m_20704_(EpicCombatMobEntity::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("epic_combat_mob"));

    // Specific NPC types
    public static final RegistryObject<EntityType<NpcKatanaMaster>> NPC_KATANA_MASTER =
            ENTITY_TYPES.register("npc_katana_master", () ->
                    EntityType.Builder.<NpcKatanaMaster>m_20704_(NpcKatanaMaster::new, MobCategory.CREATURE)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("npc_katana_master"));

    /**
     * For each type, the same string appears in register, in the builder's final call and in
     * createAttributes in registerAttributes. A rename must change all three, or the type will
     * look up stats and spawn config under a different name.
     */
    public static final RegistryObject<EntityType<NpcCrusaderPaladin>> NPC_CRUSADER_PALADIN =
            ENTITY_TYPES.register("npc_crusader_paladin", () ->
                    EntityType.Builder.<NpcCrusaderPaladin>m_20704_(NpcCrusaderPaladin::new, MobCategory.CREATURE)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("npc_crusader_paladin"));

    /**
     * CREATURE category, like the other NPC types, so these count toward the creature spawn cap
     * and not the monster one.
     */
    public static final RegistryObject<EntityType<NpcRoyalBerserker>> NPC_ROYAL_BERSERKER =
            ENTITY_TYPES.register("npc_royal_berserker", () ->
                    EntityType.Builder.<NpcRoyalBerserker>m_20704_(NpcRoyalBerserker::new, MobCategory.CREATURE)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("npc_royal_berserker"));

    /**
     * The constructor reference fixes which class is built, but the stats come from the name that
     * registerAttributes passes.
     */
    public static final RegistryObject<EntityType<NpcShadowAssassin>> NPC_SHADOW_ASSASSIN =
            ENTITY_TYPES.register("npc_shadow_assassin", () ->
                    EntityType.Builder.<NpcShadowAssassin>m_20704_(NpcShadowAssassin::new, MobCategory.CREATURE)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("npc_shadow_assassin"));

    /**
     * Built with the same settings as the other NPCs; only the class and the name differ.
     */
    public static final RegistryObject<EntityType<NpcImperialLancer>> NPC_IMPERIAL_LANCER =
            ENTITY_TYPES.register("npc_imperial_lancer", () ->
                    EntityType.Builder.<NpcImperialLancer>m_20704_(NpcImperialLancer::new, MobCategory.CREATURE)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("npc_imperial_lancer"));

    /**
     * Besides its config entry, this type's spawning depends on the trade system:
     * checkNpcSpawnRules refuses every spawn of it while trading is inactive.
     */
    public static final RegistryObject<EntityType<NpcBazaarMerchant>> NPC_BAZAAR_MERCHANT =
            ENTITY_TYPES.register("npc_bazaar_merchant", () ->
                    EntityType.Builder.<NpcBazaarMerchant>m_20704_(NpcBazaarMerchant::new, MobCategory.CREATURE)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("npc_bazaar_merchant"));

    // --- Hostile Mobs ---
    public static final RegistryObject<EntityType<MobDarkKnight>> MOB_DARK_KNIGHT =
            ENTITY_TYPES.register("mob_dark_knight", () ->
                    EntityType.Builder.<MobDarkKnight>m_20704_(MobDarkKnight::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("mob_dark_knight"));

    /**
     * Hostile types use the MONSTER category and get checkMobSpawnRules as their placement
     * predicate.
     */
    public static final RegistryObject<EntityType<MobBloodRonin>> MOB_BLOOD_RONIN =
            ENTITY_TYPES.register("mob_blood_ronin", () ->
                    EntityType.Builder.<MobBloodRonin>m_20704_(MobBloodRonin::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("mob_blood_ronin"));

    /**
     * Like the other mobs, its config key is its registry name, here "mob_dread_berserker".
     */
    public static final RegistryObject<EntityType<MobDreadBerserker>> MOB_DREAD_BERSERKER =
            ENTITY_TYPES.register("mob_dread_berserker", () ->
                    EntityType.Builder.<MobDreadBerserker>m_20704_(MobDreadBerserker::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("mob_dread_berserker"));

    /**
     * Same builder chain as every other mob; only the class and the name differ.
     */
    public static final RegistryObject<EntityType<MobShadowStalker>> MOB_SHADOW_STALKER =
            ENTITY_TYPES.register("mob_shadow_stalker", () ->
                    EntityType.Builder.<MobShadowStalker>m_20704_(MobShadowStalker::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("mob_shadow_stalker"));

    /**
     * Has an attribute entry and a placement entry below that match this field.
     */
    public static final RegistryObject<EntityType<MobCumanVanguard>> MOB_CUMAN_VANGUARD =
            ENTITY_TYPES.register("mob_cuman_vanguard", () ->
                    EntityType.Builder.<MobCumanVanguard>m_20704_(MobCumanVanguard::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("mob_cuman_vanguard"));

    /**
     * Spawns naturally only if the "mob_dragonslayer" config entry enables spawning and natural
     * spawning.
     */
    public static final RegistryObject<EntityType<MobDragonslayer>> MOB_DRAGONSLAYER =
            ENTITY_TYPES.register("mob_dragonslayer", () ->
                    EntityType.Builder.<MobDragonslayer>m_20704_(MobDragonslayer::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("mob_dragonslayer"));

    /**
     * Stats come from EpicCombatMobEntity.createAttributes("mob_golden_horns").
     */
    public static final RegistryObject<EntityType<MobGoldenHorns>> MOB_GOLDEN_HORNS =
            ENTITY_TYPES.register("mob_golden_horns", () ->
                    EntityType.Builder.<MobGoldenHorns>m_20704_(MobGoldenHorns::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("mob_golden_horns"));

    /**
     * Registered like the other mobs, with no special spawn gate.
     */
    public static final RegistryObject<EntityType<MobDarkLord>> MOB_DARK_LORD =
            ENTITY_TYPES.register("mob_dark_lord", () ->
                    EntityType.Builder.<MobDarkLord>m_20704_(MobDarkLord::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("mob_dark_lord"));

    /**
     * The constructor reference fixes the class that is built for this type.
     */
    public static final RegistryObject<EntityType<MobCrucibleKnight>> MOB_CRUCIBLE_KNIGHT =
            ENTITY_TYPES.register("mob_crucible_knight", () ->
                    EntityType.Builder.<MobCrucibleKnight>m_20704_(MobCrucibleKnight::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("mob_crucible_knight"));

    /**
     * A new type added after this one needs its own put in registerAttributes and its own register
     * call in registerSpawnPlacements.
     */
    public static final RegistryObject<EntityType<MobEclipseRonin>> MOB_ECLIPSE_RONIN =
            ENTITY_TYPES.register("mob_eclipse_ronin", () ->
                    EntityType.Builder.<MobEclipseRonin>m_20704_(MobEclipseRonin::new, MobCategory.MONSTER)
                            .m_20699_(WIDTH, HEIGHT)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("mob_eclipse_ronin"));

    /**
     * Runs once on the mod bus and maps each resolved type to a finished attribute set. NPC
     * subclasses all use the NPC base builder and mobs use the combat-mob builder, so per-type
     * stats differ only by the name string passed in.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // The name string is the lookup key for this type's stats. It must match the registered
        // name, so "epic_npc" pairs with EPIC_NPC.
        event.put(EPIC_NPC.get(), EpicNpcEntity.createAttributes("epic_npc").m_22265_());
        event.put(EPIC_COMBAT_MOB.get(), EpicCombatMobEntity.createAttributes("epic_combat_mob").m_22265_());
        // The NPC subclasses from here to the merchant all go through
        // EpicNpcEntity.createAttributes and not through a method on their own class.
        event.put(NPC_KATANA_MASTER.get(), EpicNpcEntity.createAttributes("npc_katana_master").m_22265_());
        event.put(NPC_CRUSADER_PALADIN.get(), EpicNpcEntity.createAttributes("npc_crusader_paladin").m_22265_());
        event.put(NPC_ROYAL_BERSERKER.get(), EpicNpcEntity.createAttributes("npc_royal_berserker").m_22265_());
        event.put(NPC_SHADOW_ASSASSIN.get(), EpicNpcEntity.createAttributes("npc_shadow_assassin").m_22265_());
        event.put(NPC_IMPERIAL_LANCER.get(), EpicNpcEntity.createAttributes("npc_imperial_lancer").m_22265_());
        event.put(NPC_BAZAAR_MERCHANT.get(), EpicNpcEntity.createAttributes("npc_bazaar_merchant").m_22265_());
        // The hostile types from here on use EpicCombatMobEntity.createAttributes with their own
        // registry names.
        event.put(MOB_DARK_KNIGHT.get(), EpicCombatMobEntity.createAttributes("mob_dark_knight").m_22265_());
        event.put(MOB_BLOOD_RONIN.get(), EpicCombatMobEntity.createAttributes("mob_blood_ronin").m_22265_());
        event.put(MOB_DREAD_BERSERKER.get(), EpicCombatMobEntity.createAttributes("mob_dread_berserker").m_22265_());
        event.put(MOB_SHADOW_STALKER.get(), EpicCombatMobEntity.createAttributes("mob_shadow_stalker").m_22265_());
        event.put(MOB_CUMAN_VANGUARD.get(), EpicCombatMobEntity.createAttributes("mob_cuman_vanguard").m_22265_());
        event.put(MOB_DRAGONSLAYER.get(), EpicCombatMobEntity.createAttributes("mob_dragonslayer").m_22265_());
        event.put(MOB_GOLDEN_HORNS.get(), EpicCombatMobEntity.createAttributes("mob_golden_horns").m_22265_());
        event.put(MOB_DARK_LORD.get(), EpicCombatMobEntity.createAttributes("mob_dark_lord").m_22265_());
        event.put(MOB_CRUCIBLE_KNIGHT.get(), EpicCombatMobEntity.createAttributes("mob_crucible_knight").m_22265_());
        // Last entry. Each type registered above has exactly one put in this method.
        event.put(MOB_ECLIPSE_RONIN.get(), EpicCombatMobEntity.createAttributes("mob_eclipse_ronin").m_22265_());
    }

    /** Mob natural spawn rule — based on Monster.checkMonsterSpawnRules. */
    public static boolean checkMobSpawnRules(EntityType<? extends EpicCombatMobEntity> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // The structures section may be null. In that case the structure gate on the next line is
        // skipped and structure spawns fall through to the allow branch.
        StructuresConfig structures = ModConfig.getInstance().structures;
        // Blocks structure spawns only when the section exists and enable_mob_structure is false,
        // and this check runs before any per-entity config is read.
        if (spawnType == MobSpawnType.STRUCTURE && structures != null && !structures.enable_mob_structure) return false;
        // World-driven spawns need the entity's own config entry; every other spawn type skips the
        // config lookup entirely.
        if (spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION) {
            // Looks up the type's registry key, which yields the name the entity was registered
            // under.
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
            // A null key falls back to the generic mob's name, so an unregistered type would read
            // the "epic_combat_mob" entry.
            String name = key != null ? key.m_135815_() : "epic_combat_mob";
            // For example, MOB_DARK_KNIGHT resolves to "mob_dark_knight" and reads that entry.
            EntityConfig config = ModConfig.getInstance().getEntityConfig(name);
            // Spawning needs an entry, a spawn section, and enabled all at once; if any of these
            // is missing the result is false.
            if (config != null && config.spawn != null && config.spawn.enabled) {
                if (config.spawn.natural_spawn) {
                    // Only on this path are the world conditions at pos checked, through the
                    // vanilla Monster rule. Every other return in this method is decided by config
                    // and spawn type alone.
                    return Monster.m_219013_(entityType, level, spawnType, pos, random);
                }
                return false; // natural_spawn is false, prevent natural
            }
            return false; // No config or disabled, prevent natural
        }
        // Explicit spawns are allowed whatever the per-entity config says. STRUCTURE reaches here
        // only if the group gate above did not block it.
        if (spawnType == MobSpawnType.STRUCTURE || spawnType == MobSpawnType.SPAWN_EGG || spawnType == MobSpawnType.COMMAND || spawnType == MobSpawnType.SPAWNER) {
            return true;
        }
        // Any other spawn type, such as PATROL or MOB_SUMMONED, is refused.
        return false;
    }

    /** NPC natural spawn rule */
    public static boolean checkNpcSpawnRules(EntityType<? extends EpicNpcEntity> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Checked before the spawn type, so while trading is inactive the merchant cannot appear
        // by any route, including spawn eggs, commands and spawners.
        if (entityType == NPC_BAZAAR_MERCHANT.get() && !ModConfig.getInstance().trades.isTradeSystemActive()) {
            return false; // Tạm dừng sinh NPC Bazaar nếu hệ thống trade đang off
        }
        StructuresConfig structures = ModConfig.getInstance().structures;
        // Same group gate as for mobs, but controlled by the separate enable_npc_structure flag.
        if (spawnType == MobSpawnType.STRUCTURE && structures != null && !structures.enable_npc_structure) return false;
        if (spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entityType);
            // With no registry key, an NPC type reads the generic "epic_npc" config entry.
            String name = key != null ? key.m_135815_() : "epic_npc";
            EntityConfig config = ModConfig.getInstance().getEntityConfig(name);
            if (config != null && config.spawn != null && config.spawn.enabled) {
                if (config.spawn.natural_spawn) {
                    // The final world check here is the vanilla PathfinderMob rule, not the
                    // monster rule used for mobs.
                    return PathfinderMob.m_217057_(entityType, level, spawnType, pos, random);
                }
                return false; // natural_spawn is false, prevent natural
            }
            return false; // No config or disabled, prevent natural
        }
        // As for mobs, explicit spawn types bypass the per-entity config.
        if (spawnType == MobSpawnType.STRUCTURE || spawnType == MobSpawnType.SPAWN_EGG || spawnType == MobSpawnType.COMMAND || spawnType == MobSpawnType.SPAWNER) {
            return true;
        }
        // Any spawn type not listed above is refused.
        return false;
    }

    /**
     * Runs on the mod bus and gives every registered type a ground placement with one of the two
     * predicates above.
     */
    @SubscribeEvent

    public static void registerSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // OR combines each predicate with any rule already registered for the type, so a spawn
        // passes if either one allows it.
        final var OP = SpawnPlacementRegisterEvent.Operation.OR;
        // ON_GROUND placement means the mobs and NPCs spawn standing on a solid block.
        final var TYPE = SpawnPlacements.Type.ON_GROUND;
        // This local HEIGHT shadows the class's hitbox HEIGHT inside this method. It picks the
        // heightmap used to find the spawn surface.
        final var HEIGHT = Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;

        // Mobs
        event.register(EPIC_COMBAT_MOB.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);
        // Hostile types take checkMobSpawnRules, whose EntityType bound matches
        // EpicCombatMobEntity subclasses.
        event.register(MOB_DARK_KNIGHT.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);
        // Shares the same type, heightmap and combine mode as every other entry.
        event.register(MOB_BLOOD_RONIN.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);
        event.register(MOB_DREAD_BERSERKER.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);
        event.register(MOB_SHADOW_STALKER.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);
        event.register(MOB_CUMAN_VANGUARD.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);
        event.register(MOB_DRAGONSLAYER.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);
        event.register(MOB_GOLDEN_HORNS.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);
        // Registered the same way as the other mobs; all of its config gating happens inside the
        // predicate.
        event.register(MOB_DARK_LORD.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);
        event.register(MOB_CRUCIBLE_KNIGHT.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);
        // Last hostile entry; every mob field has exactly one placement here.
        event.register(MOB_ECLIPSE_RONIN.get(), TYPE, HEIGHT, ModEntities::checkMobSpawnRules, OP);

        // NPCs
        event.register(EPIC_NPC.get(), TYPE, HEIGHT, ModEntities::checkNpcSpawnRules, OP);
        // NPC types take checkNpcSpawnRules, whose EntityType bound matches EpicNpcEntity
        // subclasses.
        event.register(NPC_KATANA_MASTER.get(), TYPE, HEIGHT, ModEntities::checkNpcSpawnRules, OP);
        event.register(NPC_CRUSADER_PALADIN.get(), TYPE, HEIGHT, ModEntities::checkNpcSpawnRules, OP);
        event.register(NPC_ROYAL_BERSERKER.get(), TYPE, HEIGHT, ModEntities::checkNpcSpawnRules, OP);
        // Same placement settings as the mobs; only the predicate differs.
        event.register(NPC_SHADOW_ASSASSIN.get(), TYPE, HEIGHT, ModEntities::checkNpcSpawnRules, OP);
        event.register(NPC_IMPERIAL_LANCER.get(), TYPE, HEIGHT, ModEntities::checkNpcSpawnRules, OP);
        // The merchant's trade-system gate lives inside the shared NPC predicate, not in a
        // placement of its own.
        event.register(NPC_BAZAAR_MERCHANT.get(), TYPE, HEIGHT, ModEntities::checkNpcSpawnRules, OP);
    }
}
