/*
 * Hooks Forge server events for a combat-NPC mod: it rewrites the placement of two structure sets
 * from config before the server starts, arms and armours spawning zombies, skeletons and piglins,
 * and removes butterfly entities as they join. Attack and hurt events stop allied players and NPCs
 * from hitting each other. The same events fire the player's low-health trigger and pull nearby
 * allied NPCs onto whatever the player fights or is hit by. Breaking blocks or clicking containers
 * inside the NPC structure turns nearby guards hostile, and guiding NPCs are told about chests and
 * item pickups. Other handlers tick hired-NPC syncing, load and save visited-structure storage,
 * add bronze-coin drops and chest loot, and raise companion friendship on kills.
 */
package com.daldania.nicelight.epiccombatants.event;

import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.entity.AggressionMode;
import com.daldania.nicelight.epiccombatants.entity.CombatStyle;
import com.daldania.nicelight.epiccombatants.entity.EpicCombatMobEntity;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.entity.KnightArmorManager;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicNpcGuideGoal;
import com.daldania.nicelight.epiccombatants.quest.NpcHireManager;
import com.daldania.nicelight.epiccombatants.quest.NpcQuestManager;
import com.daldania.nicelight.epiccombatants.quest.VisitedStructureStorage;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nicelight_epic_combatants", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModSafetyPatchEvents {

    /**
     * Registry ids from which one weapon is drawn uniformly for an eligible monster. Each id is
     * resolved through CombatStyle.resolveWeapon at equip time, and an id that resolves to an
     * empty stack leaves the mob unchanged for that roll.
     */
    public static final List<String> FANTASY_WEAPONS_POOL = List.of(
            "fantasy_weapons:weapon_banished_knight_greatsword", "fantasy_weapons:weapon_black_katana",
            "fantasy_weapons:weapon_chess_board_knight_polearm", "fantasy_weapons:weapon_crimson_reaper",
            "fantasy_weapons:weapon_crucible_greatsword", "fantasy_weapons:weapon_cursed_blade",
            "fantasy_weapons:weapon_dancing_blade_of_ranah", "fantasy_weapons:weapon_dark_cover_sword",
            "fantasy_weapons:weapon_dark_lord_sword", "fantasy_weapons:weapon_dark_moon_greatsword",
            "fantasy_weapons:weapon_desert_wind", "fantasy_weapons:weapon_dragons_doom",
            "fantasy_weapons:weapon_dragonslayer_halberd", "fantasy_weapons:weapon_eclipse_soldier_spear",
            "fantasy_weapons:weapon_estoc", "fantasy_weapons:weapon_fates_beacon",
            "fantasy_weapons:weapon_fog_guard_dagger", "fantasy_weapons:weapon_fog_guard_sword",
            "fantasy_weapons:weapon_forgotten_trace_spear", "fantasy_weapons:weapon_fury_of_the_storm",
            "fantasy_weapons:weapon_generic_rapier", "fantasy_weapons:weapon_golden_execution_battleaxe",
            "fantasy_weapons:weapon_golden_halberd", "fantasy_weapons:weapon_golden_horns_battleaxe",
            "fantasy_weapons:weapon_great_katana", "fantasy_weapons:weapon_hand_of_malenia",
            "fantasy_weapons:weapon_hefty_club", "fantasy_weapons:weapon_hero_claymore",
            "fantasy_weapons:weapon_infected_sharp_curved_sword", "fantasy_weapons:weapon_infected_sharp_spear",
            "fantasy_weapons:weapon_infected_sharp_sword", "fantasy_weapons:weapon_kingslayer",
            "fantasy_weapons:weapon_knight_greatsword", "fantasy_weapons:weapon_knight_halberd",
            "fantasy_weapons:weapon_marai_executioner_sword", "fantasy_weapons:weapon_marika_hammer",
            "fantasy_weapons:weapon_misericorde", "fantasy_weapons:weapon_nagakiba",
            "fantasy_weapons:weapon_old_blade", "fantasy_weapons:weapon_old_broadsword",
            "fantasy_weapons:weapon_old_dagger", "fantasy_weapons:weapon_phantom_needle",
            "fantasy_weapons:weapon_rivers_of_blood", "fantasy_weapons:weapon_royal_greatsword",
            "fantasy_weapons:weapon_savage_dagger", "fantasy_weapons:weapon_savage_hammer",
            "fantasy_weapons:weapon_savage_spear", "fantasy_weapons:weapon_savage_sword",
            "fantasy_weapons:weapon_sharp_curved_sword", "fantasy_weapons:weapon_sharp_spear",
            "fantasy_weapons:weapon_sharp_sword", "fantasy_weapons:weapon_soldier_greatspear",
            "fantasy_weapons:weapon_spark_of_dawn_polearm", "fantasy_weapons:weapon_spider_fang",
            "fantasy_weapons:weapon_sunset_wings_claymore", "fantasy_weapons:weapon_thief_dagger",
            "fantasy_weapons:weapon_volcano_flame", "fantasy_weapons:weapon_wakizashi",
            "fantasy_weapons:weapon_wandering_wizard_sword", "fantasy_weapons:weapon_watchdog_greatsword",
            "fantasy_weapons:weapon_zweihander"
    );

    @SubscribeEvent
    public static void onServerAboutToStart(net.minecraftforge.event.server.ServerAboutToStartEvent event) {
        net.minecraft.server.MinecraftServer server = event.getServer();
        // The registry lookup yields an Optional; when no structure-set registry is present the
        // handler quits before config is read, so neither set is patched.
        Registry<?> structureSetRegistry = server.m_206579_().m_6632_(net.minecraft.core.registries.Registries.f_256998_).orElse(null);
        if (structureSetRegistry == null) return;

        com.daldania.nicelight.epiccombatants.config.StructuresConfig cfg = ModConfig.getInstance().structures;
        // A missing structures section leaves both sets with the placement they were registered
        // with.
        if (cfg == null) return;

        // Patch NPC StructureSet
        net.minecraft.world.level.levelgen.structure.StructureSet npcSet =
                (net.minecraft.world.level.levelgen.structure.StructureSet) structureSetRegistry
                        .m_7745_(new net.minecraft.resources.ResourceLocation("nicelight_epic_combatants", "npc"));
        // A null set is tolerated because applyStructureSetOverrides returns on it. Both sets go
        // through the same helper, each with its own enable flag, spacing and separation.
        applyStructureSetOverrides(npcSet, cfg.enable_npc_structure, cfg.npc_structure_spacing, cfg.npc_structure_separation);

        // Patch Mobs StructureSet
        net.minecraft.world.level.levelgen.structure.StructureSet mobSet =
                (net.minecraft.world.level.levelgen.structure.StructureSet) structureSetRegistry
                        .m_7745_(new net.minecraft.resources.ResourceLocation("nicelight_epic_combatants", "mobs"));
        // These writes change the registered set objects themselves, so they last for the running
        // server; the reload command below only calls ModConfig.reload and does not run this
        // handler again.
        applyStructureSetOverrides(mobSet, cfg.enable_mob_structure, cfg.mob_structure_spacing, cfg.mob_structure_separation);
    }

    /**
     * Mutates the placement object of one structure set in place through reflection. Disabling and
     * spacing are independent steps, so a disabled set still gets spacing and separation written.
     * A placement that is not a RandomSpreadStructurePlacement receives only the disable step and
     * produces no log line.
     */
    private static void applyStructureSetOverrides(
            net.minecraft.world.level.levelgen.structure.StructureSet set,
            boolean enabled, int spacing, int separation
    ) {
        if (set == null) return;

        try {
            // If disabled, stop the placement via reflection
            if (!enabled) {
                // The set is a record, whose fields reflection cannot write. Disabling instead sets
                // the placement's frequency, the only float field StructurePlacement declares, to 0,
                // so no chunk passes it and the set places nothing. The placement values below are
                // still written afterwards.
                for (java.lang.reflect.Field f : net.minecraft.world.level.levelgen.structure.placement.StructurePlacement.class.getDeclaredFields()) {
                    if (f.getType() == float.class) {
                        // setAccessible lifts Java access checks on the field; without it setFloat
                        // throws IllegalAccessException, which the catch at the end logs.
                        f.setAccessible(true);
                        f.setFloat(set.f_210004_(), 0.0F);
                    }
                }
            }

            // Apply spacing/separation via reflection on placement
            net.minecraft.world.level.levelgen.structure.placement.StructurePlacement placement = set.f_210004_();
            if (placement instanceof net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement spread) {
                // Clamps the inputs so spacing is at least 2 and separation stays between 1 and
                // spacing minus 1. Examples: spacing 1 with separation 5 gives 2 and 1; spacing 32
                // with separation 40 gives 32 and 31; spacing 32 with separation 0 gives 32 and 1.
                int safeSpacing = Math.max(2, spacing);
                int safeSeparation = Math.max(1, Math.min(separation, safeSpacing - 1));

                // getDeclaredFields on the runtime class returns only the fields declared on that
                // exact class; fields inherited from StructurePlacement are not in this array.
                java.lang.Class<?> clazz = spread.getClass();
                java.lang.reflect.Field[] fields = clazz.getDeclaredFields();
                
                // Writes by declaration order: the first int field found gets the clamped spacing,
                // the second gets the clamped separation, and the loop breaks on reaching a third
                // int field.
                int intCount = 0;
                for (java.lang.reflect.Field f : fields) {
                    if (f.getType() == int.class) {
                        f.setAccessible(true);
                        if (intCount == 0) {
                            f.setInt(spread, safeSpacing);
                        } else if (intCount == 1) {
                            f.setInt(spread, safeSeparation);
                        } else {
                            break;
                        }
                        intCount++;
                    }
                }

                // Reached only for random-spread placements after both writes succeeded; it logs
                // the clamped values, not the raw config numbers.
                com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info(
                        "[StructureConfig] Applied placement overrides: enabled={}, spacing={}, separation={}",
                        enabled, safeSpacing, safeSeparation
                );
            }
        } catch (Throwable t) {
            // Catching Throwable keeps any reflection or linkage error from stopping server start;
            // whatever was written before the failure stays written.
            com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.error(
                    "[StructureConfig] Failed to apply overrides to structure set", t);
        }
    }

    /**
     * Armor sets, each holding a name and helmet, chestplate, leggings and boots ids. The first
     * entries reuse KnightArmorManager constants and the rest are built inline.
     * equipMonsterWithKnightArmor picks from KnightArmorManager.getActiveMobArmorSets, not from
     * this list.
     */
    public static final List<KnightArmorManager.ArmorSet> ZOMBIE_ARMOR_SETS = List.of(
            KnightArmorManager.GOTHIC,
            KnightArmorManager.CRUSADER,
            KnightArmorManager.MAXIMILIAN,
            KnightArmorManager.ROYAL_KNIGHT,
            KnightArmorManager.ALLA_TEDESCA,
            KnightArmorManager.DARK_GOTHIC,
            KnightArmorManager.DARK_CRUSADER,
            KnightArmorManager.DARK_MAXIMILIAN,
            KnightArmorManager.CUMAN_CAPTAIN,
            KnightArmorManager.GILDED_DARK_GOTHIC,
            KnightArmorManager.EMBOSED_PARADE,
            KnightArmorManager.DARK_GILDED_PARADE,
            KnightArmorManager.DARKBLUED_GREENWICH,
            KnightArmorManager.FULLY_GILDED_GRILLED,
            KnightArmorManager.FULLY_GILDED_GRAND_BASCINET,
            new KnightArmorManager.ArmorSet("rusted_crusader", "magistuarmory:rustedgreathelm", "magistuarmory:rustedcrusader_chestplate", "magistuarmory:rustedchainmail_leggings", "magistuarmory:rustedcrusader_boots"),
            new KnightArmorManager.ArmorSet("xiv_century", "magistuarmory:grand_bascinet", "magistuarmory:xivcenturyknight_chestplate", "magistuarmory:xivcenturyknight_leggings", "magistuarmory:xivcenturyknight_boots"),
            new KnightArmorManager.ArmorSet("jousting", "magistuarmory:armet", "magistuarmory:jousting_chestplate", "magistuarmory:jousting_leggings", "magistuarmory:jousting_boots"),
            new KnightArmorManager.ArmorSet("kastenbrust", "magistuarmory:kettlehat", "magistuarmory:kastenbrust_chestplate", "magistuarmory:kastenbrust_leggings", "magistuarmory:kastenbrust_boots"),
            new KnightArmorManager.ArmorSet("cuirassier", "magistuarmory:cuirassier_helmet", "magistuarmory:cuirassier_chestplate", "magistuarmory:cuirassier_leggings", "magistuarmory:cuirassier_boots"),
            new KnightArmorManager.ArmorSet("platemail", "magistuarmory:bascinet", "magistuarmory:platemail_chestplate", "magistuarmory:platemail_leggings", "magistuarmory:platemail_boots"),
            new KnightArmorManager.ArmorSet("brigandine", "magistuarmory:norman_helmet", "magistuarmory:brigandine_chestplate", "magistuarmory:chainmail_leggings", "magistuarmory:brigandine_boots"),
            new KnightArmorManager.ArmorSet("rusted_chainmail", "magistuarmory:rustednorman_helmet", "magistuarmory:rustedchainmail_chestplate", "magistuarmory:rustedchainmail_leggings", "magistuarmory:rustedchainmail_boots")
    );

    /**
     * Returns true when the entity carries or is marked by another mod, which makes both equip
     * helpers leave it alone. An item is foreign when its registry id has a namespace other than
     * minecraft or this mod's id. Empty slots are skipped. Failing that, the persistent data is
     * checked for three marker keys and a true is_boss flag, and m_19880_ for a mod_boss entry.
     * Example: a zombie holding an item from any third namespace returns true at the first such
     * slot, before the data checks.
     */
    public static boolean hasOtherModEquipment(net.minecraft.world.entity.LivingEntity entity) {
        for (net.minecraft.world.entity.EquipmentSlot slot : net.minecraft.world.entity.EquipmentSlot.values()) {
            ItemStack stack = entity.m_6844_(slot);
            if (!stack.m_41619_()) {
                // The null check means an item with no registry id is not treated as foreign.
                var id = net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
                if (id != null && !id.m_135827_().equals("minecraft") && !id.m_135827_().equals("nicelight_epic_combatants")) {
                    return true;
                }
            }
        }
        net.minecraft.nbt.CompoundTag tag = entity.getPersistentData();
        return tag.m_128441_("apoth.boss") ||
               tag.m_128441_("champions") ||
               tag.m_128441_("infernalmobs") ||
               tag.m_128471_("is_boss") ||
               entity.m_19880_().contains("mod_boss");
    }

    /**
     * A fixed list of eight items that count as a mob's stock main-hand item. A mob holding one of
     * these can still be given a pool weapon, while any other held item is kept.
     */
    private static boolean isVanillaDefaultWeapon(net.minecraft.world.item.Item item) {
        return item == Items.f_41852_ ||
               item == Items.f_42384_ ||
               item == Items.f_42383_ ||
               item == Items.f_42411_ ||
               item == Items.f_42717_ ||
               item == Items.f_42430_ ||
               item == Items.f_42433_ ||
               item == Items.f_42425_;
    }

    /**
     * Makes one roll for a pool weapon in the main hand. The checks run in a fixed order: the
     * client-side flag, the two mod ids, the foreign-equipment test, and the held-item test, and
     * only after all of them is the config chance read. Skeletons and piglins have their own
     * chance fields; every other monster, zombies included, uses the zombie field.
     */
    public static void equipMonsterWithFantasyWeapon(net.minecraft.world.entity.monster.Monster monster) {
        // Uses the same f_46443_ flag that onLivingDrops treats as the client side, so equipment
        // is only written on the server.
        if (monster.m_9236_().f_46443_) return;
        
        // Either one of the two mod ids is enough; with neither loaded the method returns before
        // any random draw.
        boolean hasWeaponMod = net.minecraftforge.fml.ModList.get().isLoaded("fantasy_weapons") || 
                               net.minecraftforge.fml.ModList.get().isLoaded("epicfight");
        if (!hasWeaponMod) return;

        // Don't touch heavily modded mobs (bosses)
        if (hasOtherModEquipment(monster)) return;

        // Check if monster already has a custom weapon
        ItemStack currentMain = monster.m_21205_();
        // An empty hand or a stock item lets the roll go ahead; any other held item is kept and
        // the method ends.
        if (!currentMain.m_41619_() && !isVanillaDefaultWeapon(currentMain.m_41720_())) {
            return;
        }

        ModConfig.GlobalConfig global = ModConfig.getInstance().global;
        double equipChance = global.vanilla_zombie_fantasy_equip_chance;
        if (monster instanceof net.minecraft.world.entity.monster.AbstractSkeleton) {
            equipChance = global.vanilla_skeleton_fantasy_equip_chance;
        } else if (monster instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin) {
            equipChance = global.vanilla_piglin_fantasy_equip_chance;
        }

        // The double chance is cast to float and compared with a float drawn from the mob's random
        // source. Example: a skeleton field of 0.25 passes when the draw is below 0.25f. A second
        // draw then picks a pool index from 0 up to the pool size minus 1.
        if (monster.m_217043_().m_188501_() < (float) equipChance) {
            String weaponId = FANTASY_WEAPONS_POOL.get(monster.m_217043_().m_188503_(FANTASY_WEAPONS_POOL.size()));
            ItemStack stack = CombatStyle.resolveWeapon(weaponId);
            if (!stack.m_41619_()) {
                // The weapon replaces the main hand, including a stock item kept by the check
                // above; 0.05f is then passed to m_21409_ for the same slot.
                monster.m_8061_(EquipmentSlot.MAINHAND, stack);
                monster.m_21409_(EquipmentSlot.MAINHAND, 0.05f);
            }
        }
    }

    /**
     * Puts a whole armor set from the active set list on the mob. It reads the same three chance
     * fields as the weapon helper but makes its own draw, so a mob that passes every check rolls
     * twice, once for the weapon and once for the armor.
     */
    public static void equipMonsterWithKnightArmor(net.minecraft.world.entity.monster.Monster monster) {
        if (monster.m_9236_().f_46443_) return;
        
        // Don't touch heavily modded mobs (bosses)
        if (hasOtherModEquipment(monster)) return;

        // Check if any of the supported armor mods is loaded
        if (!KnightArmorManager.isEpicKnightsLoaded() && !KnightArmorManager.isEpicKnightsAddonLoaded()) return;

        ModConfig.GlobalConfig global = ModConfig.getInstance().global;
        double armorChance = global.vanilla_zombie_fantasy_equip_chance; // Default chance
        if (monster instanceof net.minecraft.world.entity.monster.AbstractSkeleton) {
            armorChance = global.vanilla_skeleton_fantasy_equip_chance;
        } else if (monster instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin) {
            armorChance = global.vanilla_piglin_fantasy_equip_chance;
        }

        if (monster.m_217043_().m_188501_() < (float) armorChance) {
            List<KnightArmorManager.ArmorSet> sets = KnightArmorManager.getActiveMobArmorSets();
            // The chance draw has already been made by this point. An empty active list then ends
            // the method with nothing equipped.
            if (sets.isEmpty()) return;

            // The index is drawn from the mob's random source over the active list's current size,
            // so the choice follows whatever sets KnightArmorManager reports as active at spawn
            // time.
            int idx = monster.m_217043_().m_188503_(sets.size());
            KnightArmorManager.ArmorSet set = sets.get(idx);

            // All four armor slots are overwritten, so any armor the mob spawned with is replaced
            // by the chosen set.
            monster.m_8061_(EquipmentSlot.HEAD, set.getHelmetStack());
            monster.m_8061_(EquipmentSlot.CHEST, set.getChestplateStack());
            monster.m_8061_(EquipmentSlot.LEGS, set.getLeggingsStack());
            monster.m_8061_(EquipmentSlot.FEET, set.getBootsStack());
            
            // Each of the four slots gets the same 0.05f passed to m_21409_, matching the value
            // used for the weapon slot.
            monster.m_21409_(EquipmentSlot.HEAD, 0.05f);
            monster.m_21409_(EquipmentSlot.CHEST, 0.05f);
            monster.m_21409_(EquipmentSlot.LEGS, 0.05f);
            monster.m_21409_(EquipmentSlot.FEET, 0.05f);
        }
    }

    /**
     * Entity type id compared against every joining entity; an entity of this type never enters
     * the level.
     */
    private static final ResourceLocation BUTTERFLY_RL = new ResourceLocation("betteranimalsplus", "butterfly");

    /**
     * HIGHEST priority runs this before normal-priority listeners. A cancelled butterfly join is
     * therefore not seen by them, and the checked flag is already written before they run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getEntity() == null) return;
        
        // Discard betteranimalsplus butterflies before they join the level
        if (BUTTERFLY_RL.equals(BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_()))) {
            // The entity is both discarded and the join cancelled, so it is marked removed and
            // also kept out of the level.
            event.getEntity().m_146870_();
            event.setCanceled(true);
            return;
        }

        // With the switch off, no checked flag is written either, so entities that join after it
        // is turned on can still be equipped.
        if (!ModConfig.getInstance().global.equip_vanilla_monsters) return;

        // Prevent double application
        if (event.loadedFromDisk()) return;
        // The flag is written before any equip call, even when no roll succeeds, so an entity that
        // joins again later is not rolled a second time by this path. Entities read from saved
        // chunks never reach this point because of the check above.
        if (event.getEntity().getPersistentData().m_128471_("nicelight_checked_equip")) return;
        event.getEntity().getPersistentData().m_128379_("nicelight_checked_equip", true);

        // instanceof matching means subclasses of Zombie, AbstractSkeleton and AbstractPiglin
        // qualify too. Each branch calls the weapon helper first and then the armor helper.
        if (event.getEntity() instanceof net.minecraft.world.entity.monster.Zombie zombie) {
            equipMonsterWithFantasyWeapon(zombie);
            equipMonsterWithKnightArmor(zombie);
        } else if (event.getEntity() instanceof net.minecraft.world.entity.monster.AbstractSkeleton skel) {
            equipMonsterWithFantasyWeapon(skel);
            equipMonsterWithKnightArmor(skel);
        } else if (event.getEntity() instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin piglin) {
            equipMonsterWithFantasyWeapon(piglin);
            equipMonsterWithKnightArmor(piglin);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Quest and hire commands are registered through their managers before the config command,
        // all on the same dispatcher.
        NpcQuestManager.registerCommands(event.getDispatcher());
        NpcHireManager.registerCommands(event.getDispatcher());

        // Adds a nicelight_config reload subcommand, allowed only for sources that pass
        // m_6761_(2). It re-reads the config and reports success with a translated message. Values
        // applied at server start, such as structure placement, are not redone by it.
        event.getDispatcher().register(
                Commands.m_82127_("nicelight_config")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("reload")
                                .executes(context -> {
                                    ModConfig.reload();
                                    context.getSource().m_288197_(() -> Component.m_237115_("command.nicelight_epic_combatants.config_reloaded"), true);
                                    // Returning 1 tells the command dispatcher that one success
                                    // happened.
                                    return 1;
                                }))
        );
    }

    /**
     * Cancels the attack itself when an allied pair would hit each other; at highest priority,
     * later listeners that do not receive cancelled events never see it. In each direction the
     * source's m_7639_ entity is tried first and m_7640_ second, so an NPC or player found in
     * either role counts. onLivingHurt repeats both checks for damage that still reaches the hurt
     * stage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity() == null || event.getEntity().m_9236_().f_46443_) return;

        // 1. NPC attacking allied player -> cancel entire attack
        if (event.getEntity() instanceof Player) {
            Player attackedPlayer = (Player) event.getEntity();
            Entity source = event.getSource().m_7639_();
            Entity direct = event.getSource().m_7640_();
            
            EpicNpcEntity attackerNpc = null;
            if (source instanceof EpicNpcEntity) attackerNpc = (EpicNpcEntity) source;
            else if (direct instanceof EpicNpcEntity) attackerNpc = (EpicNpcEntity) direct;

            // Alliance is always asked of the NPC, with the player as argument, in both
            // directions.
            if (attackerNpc != null && attackerNpc.isAlliedWith(attackedPlayer)) {
                event.setCanceled(true);
                return;
            }
        }

        // 2. Player attacking allied NPC -> cancel entire attack
        if (event.getEntity() instanceof EpicNpcEntity) {
            EpicNpcEntity attackedNpc = (EpicNpcEntity) event.getEntity();
            Entity source = event.getSource().m_7639_();
            Entity direct = event.getSource().m_7640_();

            Player attackerPlayer = null;
            if (source instanceof Player) attackerPlayer = (Player) source;
            else if (direct instanceof Player) attackerPlayer = (Player) direct;

            if (attackerPlayer != null && attackedNpc.isAlliedWith(attackerPlayer)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Handles the damage stage in a fixed order: last-stand immunity, the two ally cancels, the
     * player's low-health trigger, then the two assist passes. Each cancel returns at once, so a
     * cancelled hit never reaches the trigger or the assists.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity() == null || event.getEntity().m_9236_().f_46443_) return;

        // 0. Last Standing Invincibility: NPC takes 0 damage and is completely invulnerable from any source
        if (event.getEntity() instanceof EpicNpcEntity) {
            EpicNpcEntity victimNpc = (EpicNpcEntity) event.getEntity();
            // A last-standing NPC has every hurt cancelled before the damage source is looked at,
            // so allies, enemies and the environment are all blocked alike.
            if (victimNpc.isLastStanding()) {
                event.setCanceled(true);
                return;
            }
        }

        // 1. NPC attacking allied player -> cancel damage
        if (event.getEntity() instanceof Player) {
            Player attackedPlayer = (Player) event.getEntity();
            Entity source = event.getSource().m_7639_();
            Entity direct = event.getSource().m_7640_();
            
            EpicNpcEntity attackerNpc = null;
            if (source instanceof EpicNpcEntity) attackerNpc = (EpicNpcEntity) source;
            else if (direct instanceof EpicNpcEntity) attackerNpc = (EpicNpcEntity) direct;

            if (attackerNpc != null && attackerNpc.isAlliedWith(attackedPlayer)) {
                event.setCanceled(true);
                return;
            }
        }

        // 2. Player attacking allied NPC -> cancel damage
        if (event.getEntity() instanceof EpicNpcEntity) {
            EpicNpcEntity attackedNpc = (EpicNpcEntity) event.getEntity();
            Entity source = event.getSource().m_7639_();
            Entity direct = event.getSource().m_7640_();

            Player attackerPlayer = null;
            if (source instanceof Player) attackerPlayer = (Player) source;
            else if (direct instanceof Player) attackerPlayer = (Player) direct;

            if (attackerPlayer != null && attackedNpc.isAlliedWith(attackerPlayer)) {
                // Only the player-on-NPC cancel shows feedback: a burst of 4 particles at the NPC,
                // with 1.0 added to its middle coordinate.
                event.setCanceled(true);
                // Show a small particle burst on the protected NPC
                if (attackedNpc.m_9236_() instanceof ServerLevel sLevel) {
                    sLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, attackedNpc.m_20185_(), attackedNpc.m_20186_() + 1.0, attackedNpc.m_20189_(), 4, 0.2, 0.3, 0.2, 0.05);
                }
                return;
            }
        }

        // 3. Tactical Retreat / Last Stand Trigger when Player takes direct damage
        if (event.getEntity() instanceof Player) {
            Player targetPlayer = (Player) event.getEntity();
            if (!targetPlayer.m_9236_().f_46443_) {
                // hpLeft is the player's health after this hit, m_21223_ minus the event amount.
                // The trigger fires only when hpLeft is above 0 and at or below half of m_21233_.
                // Example: with 20 and 14, a 5-point hit leaves 9, which is at most 10, so it
                // fires; a 15-point hit leaves -1 and does not. No NPC is passed, only the player.
                float hpLeft = targetPlayer.m_21223_() - event.getAmount();
                // Trigger tactical retreat/last stand if the player falls below or equal to 50% HP during combat!
                if (hpLeft <= targetPlayer.m_21233_() * 0.50f && hpLeft > 0.0f) {
                    EpicNpcEntity.triggerTacticalRetreatOrLastStand(null, targetPlayer, true);
                }
            }
        }

        // if Player hits something -> duo combat support assist
        if (event.getSource().m_7639_() instanceof Player) {
            // Whenever a player credited through m_7639_ hurts any other living entity, every
            // EpicNpcEntity in the player's box inflated by 12 that is allied, not
            // emergency-escorting and able to attack the victim takes the victim as target. This
            // runs on every such hit, replacing whatever those NPCs were fighting.
            Player attacker = (Player) event.getSource().m_7639_();
            LivingEntity victim = event.getEntity();
            if (victim != null && victim != attacker) {
                for (Entity nearby : attacker.m_9236_().m_45933_(attacker, attacker.m_20191_().m_82400_(12.0))) {
                    if (nearby instanceof EpicNpcEntity) {
                        EpicNpcEntity npc = (EpicNpcEntity) nearby;
                        if (npc.isAlliedWith(attacker) && !npc.isEmergencyEscorting() && npc.canAttackTarget(victim)) {
                            npc.m_6710_(victim);
                        }
                    }
                }
            }
        }

        // if something hits Player -> duo combat enemy assist
        if (event.getEntity() instanceof Player && event.getSource().m_7639_() instanceof LivingEntity) {
            Player victim = (Player) event.getEntity();
            LivingEntity attacker = (LivingEntity) event.getSource().m_7639_();
            if (attacker != victim) {
                for (Entity nearby : victim.m_9236_().m_45933_(victim, victim.m_20191_().m_82400_(12.0))) {
                    if (nearby instanceof EpicNpcEntity) {
                        EpicNpcEntity npc = (EpicNpcEntity) nearby;
                        // Unlike the support pass, an emergency-escorting NPC still joins here
                        // when m_20280_ between attacker and victim is at most 16.0, so an
                        // escorting NPC answers only close threats.
                        if (npc.isAlliedWith(victim) && npc.canAttackTarget(attacker) && (!npc.isEmergencyEscorting() || attacker.m_20280_(victim) <= 16.0)) {
                            npc.m_6710_(attacker);
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerInteractEntity(PlayerInteractEvent.EntityInteract event) {
        if (event.getEntity() == null || event.getEntity().m_9236_().f_46443_) return;
        // The interact event fires once for each hand; checking for the main hand handles one
        // click once.
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        Entity target = event.getTarget();

        // Handle Duo Combat Cease - clicking target clears NPC focus
        if (target instanceof LivingEntity && !(target instanceof EpicNpcEntity)) {
            // Right-clicking a living entity that is not an NPC clears it as target for every NPC
            // hired by this player, within the player's box inflated by 32, whose m_5448_ is that
            // same entity object. m_26573_ is then called on each such NPC's m_21573_.
            LivingEntity targetEntity = (LivingEntity) target;
            boolean hasCeased = false;
            for (Entity nearby : player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(32.0))) {
                if (nearby instanceof EpicNpcEntity) {
                    EpicNpcEntity npc = (EpicNpcEntity) nearby;
                    if (npc.isHiredBy(player) && npc.m_5448_() == targetEntity) {
                        npc.m_6710_(null);
                        npc.m_21573_().m_26573_();
                        hasCeased = true;
                    }
                }
            }
            // The message and sound play once per click, and only if at least one NPC was changed.
            if (hasCeased) {
                player.m_5661_(Component.m_237115_("message.nicelight_epic_combatants.hire_target_ceased"), true);
                player.m_5496_(net.minecraft.sounds.SoundEvents.f_12490_.get(), 1.0f, 1.2f);
            }
        }
    }

    /**
     * A concurrent set view over a ConcurrentHashMap; like the map, it accepts no null elements.
     */
    public static final java.util.Set<String> POPULATED_STRUCTURES = java.util.Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<>());

    // Extents of the NPC citadel structure (X, Y, Z)
    public static final int NPC_CITADEL_SIZE_X = 47;
    public static final int NPC_CITADEL_SIZE_Y = 43;
    public static final int NPC_CITADEL_SIZE_Z = 47;


    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on server players runs. Legion march ticks every tick, while teleport
        // sync runs only when f_19797_ is a multiple of 20.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer serverPlayer) {
            NpcHireManager.tickLegionMarch(serverPlayer);
            
            // Run the teleport sync every 20 ticks
            if (serverPlayer.f_19797_ % 20 == 0) {
                NpcHireManager.tickPlayerTeleportSync(serverPlayer);
            }
        }
    }

    /**
     * Returns a standing position near (targetX, targetZ). The Y range is widened by 6 each way
     * and then clamped to stay 2 below the level's top value and 1 above its bottom one. Example:
     * minY 60 and maxY 80 scan y from 86 down to 54 when those lie inside the level. The centre
     * column is tried first, then the rings around it.
     */
    public static net.minecraft.core.BlockPos findSolidGround(net.minecraft.server.level.ServerLevel level, int targetX, int targetZ, int minY, int maxY) {
        int scanMaxY = Math.min(maxY + 6, level.m_151558_() - 2);
        int scanMinY = Math.max(minY - 6, level.m_141937_() + 1);

        // Scan downwards from top to bottom for safe land (Solid floor + 2 passable blocks for feet and head)
        net.minecraft.core.BlockPos directPos = scanVerticalColumn(level, targetX, targetZ, scanMinY, scanMaxY);
        if (directPos != null) return directPos;

        // If the exact column has no safe spot, check neighbor rings within a 3-block radius
        for (int r = 1; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only cells on the border of the square at distance r are scanned, so ring 1
                    // has 8 columns, ring 2 has 16 and ring 3 has 24, up to 49 columns with the
                    // centre. Within a ring dx is the outer loop and dz the inner one, and the
                    // first match in that order is returned.
                    if (Math.abs(dx) == r || Math.abs(dz) == r) {
                        net.minecraft.core.BlockPos neighborPos = scanVerticalColumn(level, targetX + dx, targetZ + dz, scanMinY, scanMaxY);
                        if (neighborPos != null) return neighborPos;
                    }
                }
            }
        }

        // Fallback to world surface height map if no safe column was found
        int surfaceY = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, targetX, targetZ);
        // When no column qualifies, the heightmap surface at the centre is used if it lies above
        // the level's bottom value; otherwise y becomes the larger of minY and 64.
        return surfaceY > level.m_141937_() ? new net.minecraft.core.BlockPos(targetX, surfaceY, targetZ) : new net.minecraft.core.BlockPos(targetX, Math.max(minY, 64), targetZ);
    }

    /**
     * Scans from maxY down to minY inclusive and returns the first feet position that fits, so the
     * highest qualifying spot in the column wins. Returns null when nothing fits, including when
     * minY is above maxY.
     */
    private static net.minecraft.core.BlockPos scanVerticalColumn(net.minecraft.server.level.ServerLevel level, int x, int z, int minY, int maxY) {
        for (int y = maxY; y >= minY; y--) {
            net.minecraft.core.BlockPos feetPos = new net.minecraft.core.BlockPos(x, y, z);
            net.minecraft.core.BlockPos floorPos = feetPos.m_7495_();

            net.minecraft.world.level.block.state.BlockState floorState = level.m_8055_(floorPos);
            net.minecraft.world.level.block.state.BlockState feetState = level.m_8055_(feetPos);
            net.minecraft.world.level.block.state.BlockState headState = level.m_8055_(feetPos.m_7494_());

            // Require a solid, non-fluid floor, and 2 blocks of clear, non-fluid space for feet and head
            if (isSolidFloor(floorState) && isPassable(feetState) && isPassable(headState)) {
                return feetPos;
            }
        }
        return null;
    }

    /**
     * Air, any block carrying a fluid, and blocks failing both shape tests are rejected before the
     * fixed list is checked, so a waterlogged block never counts as floor.
     */
    private static boolean isSolidFloor(net.minecraft.world.level.block.state.BlockState state) {
        if (state.m_60795_()) return false; // No air floor
        if (!state.m_60819_().m_76178_()) return false; // No liquid floor
        if (!state.m_280555_() && !state.m_280296_()) return false; // Must be a solid block
        
        // Reject a fixed set of hazardous floor blocks
        if (state.m_60713_(net.minecraft.world.level.block.Blocks.f_49991_) ||
            state.m_60713_(net.minecraft.world.level.block.Blocks.f_50083_) ||
            state.m_60713_(net.minecraft.world.level.block.Blocks.f_50084_) ||
            state.m_60713_(net.minecraft.world.level.block.Blocks.f_50450_) ||
            state.m_60713_(net.minecraft.world.level.block.Blocks.f_50128_) ||
            state.m_60713_(net.minecraft.world.level.block.Blocks.f_50685_) ||
            state.m_60713_(net.minecraft.world.level.block.Blocks.f_152499_)) {
            return false;
        }
        
        return true;
    }

    /**
     * Uses the same fluid rule as the floor, so water or lava at feet or head level rules a spot
     * out even when the block is not solid.
     */
    private static boolean isPassable(net.minecraft.world.level.block.state.BlockState state) {
        // Passable means not solid and free of fluid
        return !state.m_280555_() && state.m_60819_().m_76178_();
    }

    @SubscribeEvent
    public static void onMobFinalizeSpawn(net.minecraftforge.event.entity.living.MobSpawnEvent.FinalizeSpawn event) {
        // Runs when a mob's spawn is finalized on a server level, and equips the same three
        // monster families as onEntityJoinLevel through the same two helpers.
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel serverLevel)) return;

        try {
            // Equip vanilla monsters (Zombies, Skeletons, Piglins) with Fantasy Weapons or Knight Armor
            if (event.getEntity() instanceof net.minecraft.world.entity.monster.Zombie ||
                event.getEntity() instanceof net.minecraft.world.entity.monster.AbstractSkeleton ||
                event.getEntity() instanceof net.minecraft.world.entity.monster.piglin.AbstractPiglin) {
                
                // This path honours the equip_vanilla_monsters switch. It does not write the checked
                // flag: the later pass through onEntityJoinLevel may roll again, and if anything
                // foreign was equipped here, hasOtherModEquipment makes that pass return early.
                if (!ModConfig.getInstance().global.equip_vanilla_monsters) return;
                equipMonsterWithFantasyWeapon((Monster) event.getEntity());
                equipMonsterWithKnightArmor((Monster) event.getEntity());
            }
        } catch (Throwable e) {
            // Ignore failures so spawning is never interrupted
        }
    }

    // --- BREAKING & THEFT PROTECTIONS INSIDE NPC CITADELS ---
    public static final net.minecraft.resources.ResourceLocation NPC_STRUCTURE_RL = 
            new net.minecraft.resources.ResourceLocation("nicelight_epic_combatants", "npc");
    /**
     * Registry key of the NPC structure, built from the same id as the NPC structure set patched
     * at server start; isInsideNpcCitadel looks up structure starts with it.
     */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.levelgen.structure.Structure> NPC_STRUCTURE_KEY = 
            net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256944_, NPC_STRUCTURE_RL);

    /**
     * Sorts out blocks the protection ignores. Null and air return true so they are never guarded,
     * then plant-like classes and five tags, then a fixed block list. && binds tighter than ||, so
     * the GrassBlock exclusion applies only to the BonemealableBlock test; a GrassBlock goes on to
     * the fixed list.
     */
    public static boolean isNaturalTerrainBlock(net.minecraft.world.level.block.state.BlockState state) {
        if (state == null || state.m_60795_()) return true; // Air is not protected
        net.minecraft.world.level.block.Block block = state.m_60734_();
        
        // 1. Plants, Flora, and Vegetation
        if (block instanceof net.minecraft.world.level.block.BushBlock ||
            block instanceof net.minecraft.world.level.block.LeavesBlock ||
            block instanceof net.minecraft.world.level.block.VineBlock ||
            block instanceof net.minecraft.world.level.block.BonemealableBlock && !(block instanceof net.minecraft.world.level.block.GrassBlock) ||
            state.m_204336_(net.minecraft.tags.BlockTags.f_13041_) ||
            state.m_204336_(net.minecraft.tags.BlockTags.f_13073_) ||
            state.m_204336_(net.minecraft.tags.BlockTags.f_13104_) ||
            state.m_204336_(net.minecraft.tags.BlockTags.f_13035_) ||
            state.m_204336_(net.minecraft.tags.BlockTags.f_13106_)) {
            return true;
        }

        // 2. Soil, Dirt, Sand, Roads, Stone, Ores, and default geology blocks
        return state.m_60713_(net.minecraft.world.level.block.Blocks.f_50440_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50493_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50546_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50599_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_152549_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_220864_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_49992_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_49993_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_49994_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50129_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50125_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50127_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50126_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50354_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50034_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50359_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50035_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50360_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50037_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50038_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50069_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_152550_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50334_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50228_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_50122_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_152496_) ||
               state.m_60713_(net.minecraft.world.level.block.Blocks.f_152481_);
    }

    /**
     * A block is protected only if it is not natural terrain and it matches a building tag, one of
     * the listed block classes, or one of the listed blocks. Terrain is checked first, so a block
     * that satisfies both sets is left unprotected.
     */
    public static boolean isCitadelArchitectureBlock(net.minecraft.world.level.block.state.BlockState state) {
        if (isNaturalTerrainBlock(state)) return false;
        net.minecraft.world.level.block.Block block = state.m_60734_();
        
        // Accept building tags, furniture/utility blocks and a few specific decorative blocks
        return state.m_204336_(net.minecraft.tags.BlockTags.f_13091_) ||
               state.m_204336_(net.minecraft.tags.BlockTags.f_13032_) ||
               state.m_204336_(net.minecraft.tags.BlockTags.f_13039_) ||
               state.m_204336_(net.minecraft.tags.BlockTags.f_13055_) ||
               state.m_204336_(net.minecraft.tags.BlockTags.f_13103_) ||
               state.m_204336_(net.minecraft.tags.BlockTags.f_13036_) ||
               state.m_204336_(net.minecraft.tags.BlockTags.f_13097_) ||
               state.m_204336_(net.minecraft.tags.BlockTags.f_13096_) ||
               state.m_204336_(net.minecraft.tags.BlockTags.f_13090_) ||
               block instanceof net.minecraft.world.level.block.StainedGlassPaneBlock ||
               block instanceof net.minecraft.world.level.block.IronBarsBlock ||
               block instanceof net.minecraft.world.level.block.LanternBlock ||
               block instanceof net.minecraft.world.level.block.AnvilBlock ||
               block instanceof net.minecraft.world.level.block.CraftingTableBlock ||
               block instanceof net.minecraft.world.level.block.BlastFurnaceBlock ||
               block instanceof net.minecraft.world.level.block.GrindstoneBlock ||
               block instanceof net.minecraft.world.level.block.EnchantmentTableBlock ||
               block instanceof net.minecraft.world.level.block.BedBlock ||
               block instanceof net.minecraft.world.level.block.CarpetBlock ||
               block instanceof net.minecraft.world.level.block.WoolCarpetBlock ||
               block instanceof net.minecraft.world.level.block.TargetBlock ||
               block == net.minecraft.world.level.block.Blocks.f_50652_ ||
               block == net.minecraft.world.level.block.Blocks.f_152551_ ||
               block == net.minecraft.world.level.block.Blocks.f_152555_ ||
               block == net.minecraft.world.level.block.Blocks.f_152589_ ||
               block == net.minecraft.world.level.block.Blocks.f_50333_ ||
               block == net.minecraft.world.level.block.Blocks.f_50284_ ||
               block == net.minecraft.world.level.block.Blocks.f_50074_ ||
               block == net.minecraft.world.level.block.Blocks.f_50075_ ||
               block == net.minecraft.world.level.block.Blocks.f_50335_;
    }

    /**
     * Decides whether pos lies in the NPC structure. On a server level, the structure start found
     * at pos decides through its m_73603_ check, and the method returns from inside the try. The
     * guard-centred box further down decides only when that query throws or the level is not a
     * ServerLevel.
     */
    public static boolean isInsideNpcCitadel(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, EpicNpcEntity guard) {
        if (level instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            try {
                // Check if the position is inside the Citadel structure bound
                net.minecraft.world.level.levelgen.structure.StructureStart start =
                        serverLevel.m_215010_().m_220488_(pos, NPC_STRUCTURE_KEY);
                if (start != null && start.m_73603_()) {
                    return true;
                }
                // Check structure bound at guard position as a fallback anchor
                if (guard != null) {
                    net.minecraft.world.level.levelgen.structure.StructureStart gStart =
                            serverLevel.m_215010_().m_220488_(guard.m_20183_(), NPC_STRUCTURE_KEY);
                    if (gStart != null && gStart.m_73603_()) {
                        return false; // Guard found inside structure but the position is NOT inside -> do not protect!
                    }
                }
                return false;
            } catch (Throwable t) {
                // Structure query failed, fall through to coordinate math fallback
            }
        }

        // Reached when the structure query threw or the level is not a server level. A box around
        // the guard then decides.
        if (guard != null) {
            net.minecraft.core.BlockPos gPos = guard.m_20183_();
            int dx = Math.abs(pos.m_123341_() - gPos.m_123341_());
            int dy = Math.abs(pos.m_123342_() - gPos.m_123342_());
            int dz = Math.abs(pos.m_123343_() - gPos.m_123343_());
            // Coordinate fallback using the citadel extents around the guard
            int boundsX = NPC_CITADEL_SIZE_X / 2;
            int boundsZ = NPC_CITADEL_SIZE_Z / 2;
            return dx <= boundsX && dz <= boundsZ && dy <= NPC_CITADEL_SIZE_Y;
        }
        return false;
    }

    /**
     * Guards structure blocks against breaking. Players passing m_7500_ and levels passing m_5776_
     * are ignored. Only architecture blocks with an EpicNpcEntity in the block's box inflated by
     * 18 go on, and one of those NPCs must place the block inside the citadel. The break itself is
     * never cancelled; only the guards react.
     */
    @SubscribeEvent
    public static void onBlockBreak(net.minecraftforge.event.level.BlockEvent.BreakEvent event) {
        if (event.getPlayer() == null || event.getPlayer().m_7500_()) return;
        if (!(event.getLevel() instanceof net.minecraft.world.level.Level level) || level.m_5776_()) return;

        net.minecraft.core.BlockPos pos = event.getPos();
        net.minecraft.world.level.block.state.BlockState state = event.getState();

        // 1. Only citadel architecture blocks are protected
        if (!isCitadelArchitectureBlock(state)) return;

        // 2. Scan for nearby NPCs
        AABB checkArea = new AABB(pos).m_82400_(18.0);
        List<EpicNpcEntity> nearbyGuards = level.m_45976_(EpicNpcEntity.class, checkArea);
        // The 18-block box works as a prefilter: with no NPC near the block, no structure lookup
        // is made at all.
        if (nearbyGuards.isEmpty()) return;

        boolean inside = false;
        // 3. Validate if the breaking position is actually within a registered Citadel
        for (EpicNpcEntity guard : nearbyGuards) {
            if (isInsideNpcCitadel(level, pos, guard)) {
                inside = true;
                break;
            }
        }
        if (!inside) return;

        // 4. Turn nearby guards that see or are close to the player hostile
        boolean triggered = false;
        for (EpicNpcEntity guard : nearbyGuards) {
            // Guards hired by this player, or guiding this player, are skipped, as are those
            // failing m_6084_. The rest react if m_142582_ holds for the player or m_20280_ is
            // under 64.0; each one is set HOSTILE, targets the player and is passed to m_6703_.
            if (guard.isHiredBy(event.getPlayer()) || (guard.isGuiding() && guard.isGuidingPlayer(event.getPlayer()))) continue;
            if (!guard.m_6084_()) continue;
            if (guard.m_142582_(event.getPlayer()) || guard.m_20280_(event.getPlayer()) < 64.0) {
                guard.setAggressionMode(AggressionMode.HOSTILE);
                guard.m_6710_(event.getPlayer()); // Set entity target directly!
                guard.m_6703_(event.getPlayer());
                triggered = true;
            }
        }

        // One alert per break, however many guards reacted, and none when no guard qualified.
        if (triggered) {
            EpicNpcGuideGoal.showGuideDialogue(
                    event.getPlayer(),
                    Component.m_237115_("message.nicelight_epic_combatants.guard_vandal_alert"),
                    SoundEvents.f_11668_
            );
        }
    }

    /**
     * Applies the break protection's pattern to container clicks. Before the guard checks, every
     * guiding NPC for this player within 48 is told about the click, whether or not the block is
     * in a citadel or any guard is near. The click itself is not cancelled.
     */
    @SubscribeEvent
    public static void onPlayerInteractContainer(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() == null || event.getEntity().m_7500_()) return;
        if (event.getLevel().m_5776_()) return;

        net.minecraft.core.BlockPos pos = event.getPos();
        net.minecraft.world.level.block.state.BlockState state = event.getLevel().m_8055_(pos);
        
        // Check if the opened block is a chest, barrel, shulker, drawer or other container block
        String blockName = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_().toLowerCase();
        boolean isContainer = state.m_60734_() instanceof net.minecraft.world.level.block.ChestBlock ||
                state.m_60734_() instanceof net.minecraft.world.level.block.BarrelBlock ||
                state.m_60734_() instanceof net.minecraft.world.level.block.ShulkerBoxBlock ||
                state.m_60734_() instanceof net.minecraft.world.level.block.EnderChestBlock ||
                event.getLevel().m_7702_(pos) instanceof net.minecraft.world.Container ||
                blockName.contains("chest") || blockName.contains("barrel") || blockName.contains("drawer") ||
                blockName.contains("wardrobe") || blockName.contains("lockbox") || blockName.contains("counter");

        if (isContainer) {
            // Trigger Guide NPC custom chest warning interaction
            net.minecraft.world.phys.AABB guideCheckArea = event.getEntity().m_20191_().m_82400_(48.0);
            List<EpicNpcEntity> guideNpcs = event.getLevel().m_45976_(EpicNpcEntity.class, guideCheckArea);
            for (EpicNpcEntity guide : guideNpcs) {
                if (guide.m_6084_() && guide.isGuiding() && guide.isGuidingPlayer(event.getEntity())) {
                    guide.onPlayerChestInteraction(event.getEntity(), pos);
                }
            }

            // Guards are then found in the block's box inflated by 18, and the same inside-citadel
            // test and reaction rules as for breaks apply.
            net.minecraft.world.phys.AABB checkArea = new net.minecraft.world.phys.AABB(pos).m_82400_(18.0);
            List<EpicNpcEntity> nearbyGuards = event.getLevel().m_45976_(EpicNpcEntity.class, checkArea);
            if (nearbyGuards.isEmpty()) return;

            boolean inside = false;
            for (EpicNpcEntity guard : nearbyGuards) {
                if (isInsideNpcCitadel(event.getLevel(), pos, guard)) {
                    inside = true;
                    break;
                }
            }
            if (!inside) return;

            boolean triggered = false;
            for (EpicNpcEntity guard : nearbyGuards) {
                if (guard.isHiredBy(event.getEntity()) || (guard.isGuiding() && guard.isGuidingPlayer(event.getEntity()))) continue;
                if (!guard.m_6084_()) continue;
                if (guard.m_142582_(event.getEntity()) || guard.m_20280_(event.getEntity()) < 64.0) {
                    guard.setAggressionMode(AggressionMode.HOSTILE);
                    guard.m_6710_(event.getEntity()); // Set entity target directly!
                    guard.m_6703_(event.getEntity());
                    triggered = true;
                }
            }

            if (triggered && event.getEntity() != null) {
                // The theft alert goes through the same guide dialogue call as the vandal alert,
                // with its own message key and sound.
                EpicNpcGuideGoal.showGuideDialogue(event.getEntity(), Component.m_237115_("message.nicelight_epic_combatants.guard_theft_alert"), SoundEvents.f_12346_);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerPickupItem(net.minecraftforge.event.entity.player.EntityItemPickupEvent event) {
        if (event.getEntity() == null || event.getEntity().m_9236_().f_46443_) return;
        
        net.minecraft.world.phys.AABB checkArea = event.getEntity().m_20191_().m_82400_(48.0);
        List<EpicNpcEntity> nearbyGuides = event.getEntity().m_9236_().m_45976_(EpicNpcEntity.class, checkArea);
        for (EpicNpcEntity guide : nearbyGuides) {
            if (guide.m_6084_() && guide.isGuiding() && guide.isGuidingPlayer(event.getEntity())) {
                guide.onPlayerItemPickup(event.getEntity(), event.getItem().m_32055_());
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            NpcHireManager.tickPlayerTeleportSync(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            NpcHireManager.tickPlayerTeleportSync(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        VisitedStructureStorage.load(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        VisitedStructureStorage.save(event.getServer());
    }

    @SubscribeEvent
    public static void onLevelSave(net.minecraftforge.event.level.LevelEvent.Save event) {
        if (event.getLevel() instanceof ServerLevel sLevel) {
            VisitedStructureStorage.save(sLevel.m_7654_());
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(net.minecraftforge.event.entity.living.LivingDropsEvent event) {
        if (event.getEntity() instanceof EpicCombatMobEntity mob) {
            if (!mob.m_9236_().f_46443_) { // server-side only
                // 0.125% drop chance (1 in 800) for Bronze Coin
                if (mob.m_9236_().f_46441_.m_188503_(800) == 0) {
                    net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                            mob.m_9236_(),
                            mob.m_20185_(),
                            mob.m_20186_() + 0.5,
                            mob.m_20189_(),
                            new net.minecraft.world.item.ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), 1)
                    );
                    drop.m_32060_();
                    event.getDrops().add(drop);
                }
            }
        }
    }

    @SubscribeEvent
    public static void onLootTableLoad(net.minecraftforge.event.LootTableLoadEvent event) {
        if (event.getName() != null && event.getName().m_135815_().startsWith("chests/")) {
            net.minecraft.world.level.storage.loot.LootPool pool = net.minecraft.world.level.storage.loot.LootPool.m_79043_()
                    .name("nicelight_bronze_coin_chest")
                    .m_165133_(net.minecraft.world.level.storage.loot.providers.number.ConstantValue.m_165692_(1.0f))
                    .m_79076_(net.minecraft.world.level.storage.loot.entries.LootItem.m_79579_(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get()))
                    .m_79080_(net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition.m_81927_(0.001f)) // 0.1% chance (1 in 1000)
                    .m_79082_();
            event.getTable().addPool(pool);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        if (event.getEntity() instanceof net.minecraft.world.entity.monster.Monster || event.getEntity() instanceof net.minecraft.world.entity.monster.Enemy) {
            if (event.getSource().m_7639_() instanceof Player) {
                Player player = (Player) event.getSource().m_7639_();
                if (!player.m_9236_().f_46443_) {
                    // Grant +0.1 friendship to all hired companions within 24 blocks
                    AABB searchBox = player.m_20191_().m_82400_(24.0);
                    java.util.List<EpicNpcEntity> nearbyCompanions = player.m_9236_().m_6443_(
                            EpicNpcEntity.class,
                            searchBox,
                            npc -> npc.m_6084_() && npc.isHiredBy(player)
                    );
                    for (EpicNpcEntity comp : nearbyCompanions) {
                        comp.addFriendship(0.1f);
                    }
                }
            }
        }
    }
}
