/*
 * Holds the tunable numbers for one entity as public mutable fields, grouped into stats, combat
 * and spawn sections, each created with baseline values. validate repairs null sections and a null
 * biome list. The static factories start from the baseline and override selected values for elite,
 * boss and NPC tiers. ConfigSpawnModifier reads the spawn section to decide whether and where
 * natural spawns are added.
 */
package com.daldania.nicelight.epiccombatants.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-entity configuration holding stats, combat, and spawn settings.
 * One instance per entity type in the config.
 */
public class EntityConfig {

    public StatsConfig stats = new StatsConfig();
    public CombatConfig combat = new CombatConfig();
    /**
     * Read by ConfigSpawnModifier, which adds a spawn entry only when enabled and natural_spawn
     * are both true.
     */
    public SpawnConfig spawn = new SpawnConfig();

    public static class StatsConfig {
        public double max_health = 100.0;
        public double attack_damage = 9.0;
        public double armor = 10.0;
        public double armor_toughness = 4.0;
        public double movement_speed = 0.32;
        public double follow_range = 32.0;
        public double knockback_resistance = 0.5;
    }

    public static class CombatConfig {
        public int guard_break_stun_ticks = 60;     // 3 seconds
        public int exp_reward = 45;
        public double drop_chance = 0.005;           // 0.5%
    }

    public static class SpawnConfig {
        public boolean enabled = true;
        /**
         * Off by default, so a default config adds no natural spawns until this is switched on.
         */
        public boolean natural_spawn = false;
        public int weight = 8;
        public int min_group = 1;
        public int max_group = 2;
        /**
         * Each entry is either a #namespace:path biome tag or a plain biome ID; an empty list
         * matches every biome.
         */
        public List<String> biomes = new ArrayList<>();

        public SpawnConfig() {
            // Default: all overworld biomes
            biomes.add("#minecraft:is_overworld");
        }
    }

    /**
     * Validate and fill defaults for missing/null fields.
     */
    public void validate() {
        // Only null sections and a null biome list are repaired; values inside a section are not
        // range-checked.
        if (stats == null) stats = new StatsConfig();
        if (combat == null) combat = new CombatConfig();
        if (spawn == null) spawn = new SpawnConfig();
        // A null list gets the overworld tag again, but an empty list is left as is and so matches
        // every biome.
        if (spawn.biomes == null) {
            spawn.biomes = new ArrayList<>();
            spawn.biomes.add("#minecraft:is_overworld");
        }
    }

    // ─── Default factories ──────────────────────────────────────────

    public static EntityConfig defaultMob() {
        // Returns the baseline values unchanged.
        return new EntityConfig();
    }

    public static EntityConfig defaultEliteMob() {
        EntityConfig cfg = new EntityConfig();
        cfg.stats.max_health = 130.0;
        cfg.stats.attack_damage = 11.0;
        cfg.stats.armor = 12.0;
        cfg.stats.armor_toughness = 5.0;
        cfg.stats.movement_speed = 0.34;
        cfg.stats.knockback_resistance = 0.55;
        cfg.combat.exp_reward = 95;
        cfg.combat.drop_chance = 0.008;
        cfg.spawn.weight = 6;
        // With min_group still 1, elite groups always have exactly one member; the boss factory
        // below does the same.
        cfg.spawn.max_group = 1;
        return cfg;
    }

    public static EntityConfig defaultBossMob() {
        EntityConfig cfg = new EntityConfig();
        cfg.stats.max_health = 200.0;
        cfg.stats.attack_damage = 14.0;
        cfg.stats.armor = 16.0;
        cfg.stats.armor_toughness = 8.0;
        cfg.stats.movement_speed = 0.30;
        cfg.stats.follow_range = 40.0;
        cfg.stats.knockback_resistance = 0.7;
        cfg.combat.guard_break_stun_ticks = 80;
        cfg.combat.exp_reward = 250;
        cfg.combat.drop_chance = 0.015;
        cfg.spawn.weight = 3;
        cfg.spawn.max_group = 1;
        return cfg;
    }

    /**
     * Movement speed, follow range, knockback resistance, stun ticks and drop chance keep their
     * baseline values.
     */
    public static EntityConfig defaultNpc() {
        EntityConfig cfg = new EntityConfig();
        cfg.stats.max_health = 70.0;
        cfg.stats.attack_damage = 10.0;
        cfg.stats.armor = 12.0;
        cfg.stats.armor_toughness = 5.0;
        cfg.combat.exp_reward = 150;
        cfg.spawn.weight = 5;
        cfg.spawn.max_group = 1;
        return cfg;
    }
}
