/*
 * Holds the mod's whole configuration as one lazily created shared instance, stored as
 * entities.json, structures.json and trades.json in the nicelight_epic_combatants folder of the
 * Forge config directory. getInstance runs load on first use. load builds a fresh object and fills
 * each section from its file or from defaults. It then copies four trade settings into global,
 * publishes the object as INSTANCE, and writes every file back so new fields and built-in entities
 * appear on disk. A legacy single-file config is parsed only when entities.json is absent.
 * getEntityConfig serves per-entity settings and falls back to built-in NPC or monster defaults.
 */
package com.daldania.nicelight.epiccombatants.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.daldania.nicelight.epiccombatants.NicelightEpicCombatants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

public class ModConfig {
    /**
     * Pretty printing keeps the files hand-editable. With HTML escaping disabled, characters such
     * as the = in "0 = disabled" are written as themselves instead of as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Set only by load and cleared by reload; while it is null, save writes nothing.
     */
    private static ModConfig INSTANCE;

    /**
     * Defaults to 2; parseEntitiesJson replaces it with the file's version and save writes it
     * back, but load never compares it against anything.
     */
    public int version = 2;
    public GlobalConfig global = new GlobalConfig();
    public StructuresConfig structures = StructuresConfig.createDefault();
    public TradesConfig trades = TradesConfig.createDefault();
    /**
     * A LinkedHashMap, so save writes entries in insertion order: entries from entities.json
     * first, in file order, then any built-in ids that ensureAllDefaults appended.
     */
    public Map<String, EntityConfig> entities = new LinkedHashMap<>();

    /** Non-entity global settings. */
    public static class GlobalConfig {
        /**
         * Each _comment_ field is a public field, so Gson writes it into the global section beside
         * its setting and also reads it back, keeping edited comment text across saves.
         */
        public String _comment_npc_regen_level = "Automatic health regeneration level for allied NPCs (0 = disabled, 1-3 = level).";
        public int npc_regen_level = 0;

        public String _comment_guard_break_bonus_damage_multiplier = "Bonus damage multiplier applied when guard is broken.";
        public double guard_break_bonus_damage_multiplier = 1.3;

        public String _comment_consecutive_hits_for_guard_break = "Number of consecutive hits required to break guard.";
        public int consecutive_hits_for_guard_break = 6;

        public String _comment_consecutive_hit_window_ticks = "Time window in ticks for consecutive hits.";
        /**
         * 160 ticks is 8 seconds at Minecraft's 20 ticks per second.
         */
        public int consecutive_hit_window_ticks = 160;

        public String _comment_equip_vanilla_monsters = "Allow vanilla monsters to equip medieval armor from mods.";
        public boolean equip_vanilla_monsters = true;

        public String _comment_armor_source_mode = "Armor source mode (AUTO, EPIC_KNIGHTS, VANILLA, NATURAL_ARMOR, DISABLED).";
        public String armor_source_mode = "AUTO";

        public String _comment_vanilla_zombie_fantasy_equip_chance = "Chance for vanilla zombies to equip medieval armor.";
        public double vanilla_zombie_fantasy_equip_chance = 0.25;

        public String _comment_vanilla_skeleton_fantasy_equip_chance = "Chance for vanilla skeletons to equip medieval armor.";
        public double vanilla_skeleton_fantasy_equip_chance = 0.25;

        public String _comment_vanilla_piglin_fantasy_equip_chance = "Chance for vanilla piglins to equip medieval armor.";
        public double vanilla_piglin_fantasy_equip_chance = 0.25;

        // ── Name Pools ──
        public List<String> katana_master_names = new ArrayList<>(
                List.of("Kiokasi", "Takeshi", "Kenji", "Jin", "Musashi", "Yasuke", "Kenshin", "Hidetoshi", "Masamune", "Raiden"));
        public List<String> crusader_paladin_names = new ArrayList<>(
                List.of("Ridesi", "Roland", "Godfrey", "Galahad", "Percival", "Baldwin", "Richard", "Baudouin", "Gareth", "Tancred"));
        public List<String> royal_berserker_names = new ArrayList<>(
                List.of("Dimisi", "Arthur", "Charles", "Ragnar", "Bjorn", "Thorin", "Wulfric", "Vali", "Sigurd", "Einar"));
        public List<String> shadow_assassin_names = new ArrayList<>(
                List.of("Kankudo", "Kage", "Hanzo", "Ren", "Hayabusa", "Kuro", "Fuma", "Saizo", "Shin", "Yami"));
        public List<String> imperial_lancer_names = new ArrayList<>(
                List.of("Mitogi", "Gawain", "Lancelot", "Tristan", "Hector", "Siegfried", "Leon", "Cassian", "Galahault", "Valerius"));
        public List<String> default_npc_names = new ArrayList<>(
                List.of("Cedric", "William", "Robert", "Henry", "Edward", "Raymond", "Geoffrey", "Gerrard"));
        public List<String> bazaar_merchant_names = new ArrayList<>(
                List.of("Barnaby", "Marco", "Giacomo", "Saladin", "Lorenzo", "Balthazar", "Kasper", "Mercutio", "D\u01b0\u01a1ng Gia", "Aladdin"));

        /**
         * These two fields, plus mod_item_trade_chance and mod_item_blacklist, are overwritten
         * from trades.json by syncGlobalWithTrades on every load. Values edited in the global
         * section of entities.json are therefore replaced on the next load.
         */
        public boolean replace_villager_emeralds = true;
        public int emerald_to_bronze_ratio = 1;
        public boolean enable_modded_item_trades = true;
        public double mod_item_trade_chance = 0.6;
        /**
         * After syncGlobalWithTrades this field refers to the same list object as
         * trades.mod_item_blacklist, so a change made through either reference is seen by both.
         */
        public List<String> mod_item_blacklist = new ArrayList<>(List.of(
                "minecraft:barrier", "minecraft:debug_stick", "minecraft:command_block",
                "minecraft:structure_void", "avaritia:*", "re_avaritia:*", "reavaritia:*",
                "projecte:*", "projectex:*", "draconicevolution:*", "mekanism:*",
                "mekanismgenerators:*", "mekanismtools:*", "ae2:*", "appliedenergistics2:*",
                "refinedstorage:*", "industrialforegoing:*", "thermal:*", "techreborn:*",
                "ic2:*", "tombstone:*", "cyclic:*", "mysticalagriculture:*",
                "chancecubes:*", "ftbquests:*"
        ));

        /**
         * Not among the fields copied from trades, so these two and enable_modded_item_trades come
         * only from the global section of entities.json.
         */
        public boolean enable_numismatic_bridge = true;
        public int numismatic_exchange_rate = 100;

    }

    // ── Accessors ──

    public static ModConfig getInstance() {
        // The first call reads and rewrites the config files; later calls return the cached object
        // until reload clears it.
        if (INSTANCE == null) {
            load();
        }
        return INSTANCE;
    }

    /**
     * Get entity config for a given spawner entity ID.
     * Falls back to defaults if not found in the entities map.
     */
    public EntityConfig getEntityConfig(String entityId) {
        // A null id is treated as the generic monster key, so it gets that map entry when present.
        if (entityId == null) entityId = "epic_combat_mob";

        // Direct lookup
        EntityConfig cfg = entities.get(entityId);
        // On a miss the fallback goes by name: "npc_guard" or "epic_npc" gets
        // EntityConfig.defaultNpc(), and anything else, such as "mob_ogre", gets defaultMob().
        // These come from EntityConfig, not from the map's epic_npc or epic_combat_mob entries, so
        // edits to those entries do not reach unknown ids.
        if (cfg != null) return cfg;

        // Fallback: unknown mob/npc type
        if (entityId.startsWith("npc_") || entityId.equals("epic_npc")) {
            return EntityConfig.defaultNpc();
        }
        return EntityConfig.defaultMob();
    }

    // ── Load ──

    public static void load() {
        Path configDir = getConfigDir();
        // Legacy single-file location, directly in the Forge config directory rather than in the
        // mod's folder.
        Path oldConfigFile = FMLPaths.CONFIGDIR.get().resolve("nicelight_epic_combatants.json");

        // ── Create config directory if needed ──
        try {
            Files.createDirectories(configDir);
        } catch (Exception e) {
            // Will be handled below by saveQuietly
        }

        // Every value starts from the field initializers; each section below overwrites only what
        // its file supplies.
        ModConfig config = new ModConfig();

        // ── Load entities.json ──
        Path entitiesFile = configDir.resolve("entities.json");
        // entities.json takes priority: when it exists the legacy file is never read, though it is
        // still renamed at the end of load.
        if (Files.exists(entitiesFile)) {
            try {
                String json = Files.readString(entitiesFile);
                parseEntitiesJson(config, json);
                NicelightEpicCombatants.LOGGER.info("[Config] Loaded entities config from {}", entitiesFile);
            } catch (Exception e) {
                NicelightEpicCombatants.LOGGER.error("[Config] Failed to load entities config, using defaults", e);
                // parseEntitiesJson may already have replaced version, global or entities before
                // throwing. Those partial values stay, and ensureAllDefaults only adds missing
                // entity keys. The bad file is copied aside first because saveQuietly overwrites
                // it with the in-memory state.
                backupUnreadable(entitiesFile);
                ensureAllDefaults(config);
            }
        } else if (Files.exists(oldConfigFile)) {
            // First migration: convert old single-file config
            try {
                String json = Files.readString(oldConfigFile);
                parseEntitiesJson(config, json);
                NicelightEpicCombatants.LOGGER.info("[Config] Migrated legacy config into entities.json");
            } catch (Exception e) {
                // A failed legacy parse is logged; defaults fill whatever was not parsed.
                NicelightEpicCombatants.LOGGER.error("[Config] Failed to migrate legacy config {}, using defaults", oldConfigFile, e);
                // Unlike the entities.json branch, the legacy file is not copied to .bak; it stays
                // in place until it is renamed to .migrated at the end of load.
                ensureAllDefaults(config);
            }
        } else {
            // Fresh install: create with defaults
            ensureAllDefaults(config);
        }

        // ── Load structures.json ──
        Path structuresFile = configDir.resolve("structures.json");
        if (Files.exists(structuresFile)) {
            try {
                String json = Files.readString(structuresFile);
                // Gson fills StructuresConfig by field name, so keys missing from the file keep
                // their initializer values. An empty file parses to null, which the next line
                // replaces.
                config.structures = GSON.fromJson(json, StructuresConfig.class);
                if (config.structures == null) config.structures = StructuresConfig.createDefault();
                NicelightEpicCombatants.LOGGER.info("[Config] Loaded structures config from {}", structuresFile);
            } catch (Exception e) {
                NicelightEpicCombatants.LOGGER.error("[Config] Failed to load structures config, using defaults", e);
                backupUnreadable(structuresFile);
                config.structures = StructuresConfig.createDefault();
            }
        } else {
            config.structures = StructuresConfig.createDefault();
        }

        // ── Load trades.json ──
        Path tradesFile = configDir.resolve("trades.json");
        if (Files.exists(tradesFile)) {
            try {
                String json = Files.readString(tradesFile);
                // Same pattern as structures.json. Because trades is read after entities.json, its
                // values win in the sync that follows.
                config.trades = GSON.fromJson(json, TradesConfig.class);
                if (config.trades == null) config.trades = TradesConfig.createDefault();
                NicelightEpicCombatants.LOGGER.info("[Config] Loaded trades config from {}", tradesFile);
            } catch (Exception e) {
                NicelightEpicCombatants.LOGGER.error("[Config] Failed to load trades config, using defaults", e);
                backupUnreadable(tradesFile);
                config.trades = TradesConfig.createDefault();
            }
        } else {
            config.trades = TradesConfig.createDefault();
        }

        // ── Sync global and trades ──
        syncGlobalWithTrades(config);

        // Published before saving because save reads INSTANCE and returns without writing when it
        // is null.
        INSTANCE = config;

        // Save all files (creates missing ones, updates existing with new fields)
        saveQuietly();

        // Clean up old legacy file after migration
        if (Files.exists(oldConfigFile)) {
            try {
                // Runs whenever the legacy file still exists, including when entities.json was
                // used instead; once renamed, later loads no longer see it.
                Files.move(oldConfigFile, FMLPaths.CONFIGDIR.get().resolve("nicelight_epic_combatants.json.migrated"));
            } catch (Exception ignored) {
                // Non-critical: the move is retried on the next load
            }
        }
    }

    /**
     * Copies only these four trade settings into global, so readers of either object see the
     * trades.json values. The blacklist is shared by reference, not copied.
     */
    private static void syncGlobalWithTrades(ModConfig config) {
        if (config.trades != null && config.global != null) {
            config.global.replace_villager_emeralds = config.trades.replace_villager_emeralds;
            config.global.emerald_to_bronze_ratio = config.trades.emerald_to_bronze_ratio;
            config.global.mod_item_trade_chance = config.trades.mod_item_trade_chance;
            config.global.mod_item_blacklist = config.trades.mod_item_blacklist;
        }
    }

    // ── Reload ──

    public static void reload() {
        // Any in-memory changes not yet saved are lost, because load rebuilds every value from the
        // files.
        INSTANCE = null;
        load();
        NicelightEpicCombatants.LOGGER.info("[Config] Config reloaded successfully from config/nicelight_epic_combatants/");
    }

    // ── Save ──

    public static void saveQuietly() {
        // Errors are only logged. save writes entities, structures and trades in that order, so a
        // failure keeps the files already written and leaves later ones untouched.
        try {
            save();
        } catch (Exception e) {
            NicelightEpicCombatants.LOGGER.error("[Config] Failed to save config", e);
        }
    }

    public static void save() throws IOException {
        if (INSTANCE == null) return;
        Path configDir = getConfigDir();
        // Created again here so a save still works if load's attempt failed or the directory was
        // removed since.
        Files.createDirectories(configDir);

        // ── Save entities.json ──
        JsonObject entitiesRoot = new JsonObject();
        // Regenerated on every save: parseEntitiesJson reads only version, global and entities, so
        // edits to this key are not kept.
        entitiesRoot.addProperty("_comment", "Configure NPC and monster combat attributes, equipment, and spawn rates. Changes apply to newly spawned entities.");
        entitiesRoot.addProperty("version", INSTANCE.version);
        // Gson serialises every public field of global, including its _comment_ strings and the
        // trade fields copied from trades.json.
        entitiesRoot.add("global", GSON.toJsonTree(INSTANCE.global));

        JsonObject entitiesObj = new JsonObject();
        for (Map.Entry<String, EntityConfig> entry : INSTANCE.entities.entrySet()) {
            entitiesObj.add(entry.getKey(), GSON.toJsonTree(entry.getValue()));
        }
        entitiesRoot.add("entities", entitiesObj);

        // Files.writeString creates or truncates the file, so keys from the old file that the
        // config does not model are dropped.
        Files.writeString(configDir.resolve("entities.json"), GSON.toJson(entitiesRoot));

        // ── Save structures.json ──
        if (INSTANCE.structures != null) {
            // Structures and trades are skipped when null, which leaves any existing file for them
            // untouched.
            Files.writeString(configDir.resolve("structures.json"), GSON.toJson(INSTANCE.structures.toJsonObject()));
        }

        // ── Save trades.json ──
        if (INSTANCE.trades != null) {
            Files.writeString(configDir.resolve("trades.json"), GSON.toJson(INSTANCE.trades.toJsonObject()));
        }
    }

    private static Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get().resolve("nicelight_epic_combatants");
    }

    // ── Parse entities.json ──

    private static void parseEntitiesJson(ModConfig config, String json) {
        // The document must be a JSON object; malformed JSON, a top-level array or a primitive
        // throws here, and load falls back to defaults.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();

        // A non-numeric version throws, which aborts the rest of the parse.
        if (root.has("version")) config.version = root.get("version").getAsInt();
        if (root.has("global")) {
            // Gson builds GlobalConfig through its no-argument constructor, so settings missing
            // from the file keep their initializer values. A list present in the file replaces the
            // default list whole. A JSON null for global yields null, which the next line
            // replaces.
            config.global = GSON.fromJson(root.get("global"), GlobalConfig.class);
        }
        if (config.global == null) config.global = new GlobalConfig();

        // Replaced, not merged, so only the file's entries plus the defaults added at the end
        // remain.
        config.entities = new LinkedHashMap<>();
        if (root.has("entities")) {
            // getAsJsonObject throws if entities is not an object, while individual entries that
            // are not objects, such as a string or null, are skipped silently.
            JsonObject entitiesObj = root.getAsJsonObject("entities");
            for (Map.Entry<String, JsonElement> entry : entitiesObj.entrySet()) {
                if (entry.getValue().isJsonObject()) {
                    EntityConfig entityCfg = GSON.fromJson(entry.getValue(), EntityConfig.class);
                    if (entityCfg != null) {
                        // Runs before the entry is stored; defaults added later by
                        // ensureAllDefaults are not passed through validate.
                        entityCfg.validate();
                        config.entities.put(entry.getKey(), entityCfg);
                    }
                }
            }
        }

        // Runs after the file's entries are in, so putIfAbsent keeps every user entry and only
        // appends missing built-in ids.
        ensureAllDefaults(config);
    }

    // ── Defaults ──

    public static ModConfig createDefault() {
        ModConfig config = new ModConfig();
        // Not used by load; yields a config with all built-in entities without touching any file.
        ensureAllDefaults(config);
        return config;
    }

    /** Keeps an unreadable config file as <name>.bak beside it, before the defaults are saved over it. */
    private static void backupUnreadable(Path file) {
        try {
            // For example entities.json is copied to entities.json.bak; REPLACE_EXISTING means
            // only the most recent unreadable copy is kept.
            Path backupFile = file.resolveSibling(file.getFileName() + ".bak");
            Files.copy(file, backupFile, StandardCopyOption.REPLACE_EXISTING);
            NicelightEpicCombatants.LOGGER.warn("[Config] Copied unreadable config to {}", backupFile);
        } catch (Exception copyError) {
            // A failed copy is only logged; load carries on, and saveQuietly still overwrites the
            // unreadable original.
            NicelightEpicCombatants.LOGGER.error("[Config] Failed to copy unreadable config {}", file, copyError);
        }
    }

    /**
     * putIfAbsent never replaces an entry, so user edits survive. With every key missing this adds
     * 18 entries: two generic fallbacks, five common and five rare monsters, five ally classes and
     * one merchant.
     */
    private static void ensureAllDefaults(ModConfig config) {
        // Generic monster and NPC defaults
        config.entities.putIfAbsent("epic_combat_mob", EntityConfig.defaultMob());
        config.entities.putIfAbsent("epic_npc", EntityConfig.defaultNpc());

        // Monster: 5 common
        config.entities.putIfAbsent("mob_dark_knight", createMobConfig(100, 9, 10, 4, 0.32, 32, 0.5, 60, 45, 0.005, 8, 1, 2));
        // Arguments follow createMobConfig's order. For example, mob_dark_knight above gets 100
        // max health, 9 attack damage, 10 armor, 4 toughness, 0.32 speed, 32 follow range, 0.5
        // knockback resistance, a 60-tick guard-break stun, 45 exp, a 0.005 drop chance, spawn
        // weight 8 and groups of 1 to 2.
        config.entities.putIfAbsent("mob_shadow_stalker", createMobConfig(90, 10, 8, 3, 0.35, 40, 0.3, 50, 45, 0.005, 8, 1, 2));
        config.entities.putIfAbsent("mob_cuman_vanguard", createMobConfig(110, 10, 12, 4, 0.32, 32, 0.5, 60, 45, 0.005, 8, 1, 3));
        config.entities.putIfAbsent("mob_blood_ronin", createMobConfig(130, 11, 12, 5, 0.34, 32, 0.55, 60, 95, 0.008, 6, 1, 1));
        config.entities.putIfAbsent("mob_dread_berserker", createMobConfig(130, 12, 8, 3, 0.36, 32, 0.4, 50, 95, 0.008, 6, 1, 1));

        // Monster: 5 rare
        config.entities.putIfAbsent("mob_dragonslayer", createMobConfig(200, 14, 16, 8, 0.30, 40, 0.7, 80, 250, 0.015, 3, 1, 1));
        config.entities.putIfAbsent("mob_golden_horns", createMobConfig(220, 15, 18, 8, 0.28, 40, 0.75, 80, 250, 0.015, 2, 1, 1));
        config.entities.putIfAbsent("mob_dark_lord", createMobConfig(250, 16, 20, 10, 0.28, 40, 0.8, 100, 250, 0.020, 2, 1, 1));
        config.entities.putIfAbsent("mob_crucible_knight", createMobConfig(230, 15, 22, 10, 0.27, 40, 0.8, 100, 250, 0.015, 2, 1, 1));
        config.entities.putIfAbsent("mob_eclipse_ronin", createMobConfig(200, 16, 14, 6, 0.33, 40, 0.6, 70, 250, 0.015, 3, 1, 1));

        // NPC: ally classes
        config.entities.putIfAbsent("npc_katana_master", createNpcConfig(70, 10, 12, 5, 0.32, 32, 0.5, 60, 150, 0.005, 5));
        // NPC rows take no group sizes, because createNpcConfig fixes max_group at 1.
        config.entities.putIfAbsent("npc_crusader_paladin", createNpcConfig(70, 12, 16, 6, 0.30, 32, 0.6, 70, 150, 0.005, 5));
        config.entities.putIfAbsent("npc_royal_berserker", createNpcConfig(70, 16, 10, 4, 0.34, 32, 0.45, 50, 150, 0.005, 5));
        config.entities.putIfAbsent("npc_shadow_assassin", createNpcConfig(70, 7, 8, 3, 0.36, 36, 0.3, 50, 150, 0.005, 5));
        config.entities.putIfAbsent("npc_imperial_lancer", createNpcConfig(70, 14, 14, 5, 0.31, 32, 0.55, 60, 150, 0.005, 5));

        // NPC: bazaar merchant
        config.entities.putIfAbsent("npc_bazaar_merchant", createNpcConfig(70, 8, 15, 6, 0.30, 32, 0.6, 70, 200, 0.0, 0));
    }

    /**
     * Copies the thirteen positional arguments into the stats, combat and spawn sections of a new
     * EntityConfig; everything else keeps EntityConfig's own defaults. Swapping two adjacent
     * doubles still compiles, so call sites must keep this exact order.
     */
    private static EntityConfig createMobConfig(double hp, double dmg, double armor, double armorTough,
            double speed, double followRange, double kbRes, int guardBreak, int exp,
            double dropChance, int spawnWeight, int minGroup, int maxGroup) {
        EntityConfig cfg = new EntityConfig();
        cfg.stats.max_health = hp;
        cfg.stats.attack_damage = dmg;
        cfg.stats.armor = armor;
        cfg.stats.armor_toughness = armorTough;
        cfg.stats.movement_speed = speed;
        cfg.stats.follow_range = followRange;
        cfg.stats.knockback_resistance = kbRes;
        cfg.combat.guard_break_stun_ticks = guardBreak;
        cfg.combat.exp_reward = exp;
        cfg.combat.drop_chance = dropChance;
        cfg.spawn.weight = spawnWeight;
        cfg.spawn.min_group = minGroup;
        cfg.spawn.max_group = maxGroup;
        return cfg;
    }

    /**
     * Same as createMobConfig minus the group range: max_group is always 1 and min_group keeps
     * whatever EntityConfig initialises it to.
     */
    private static EntityConfig createNpcConfig(double hp, double dmg, double armor, double armorTough,
            double speed, double followRange, double kbRes, int guardBreak, int exp,
            double dropChance, int spawnWeight) {
        EntityConfig cfg = new EntityConfig();
        cfg.stats.max_health = hp;
        cfg.stats.attack_damage = dmg;
        cfg.stats.armor = armor;
        cfg.stats.armor_toughness = armorTough;
        cfg.stats.movement_speed = speed;
        cfg.stats.follow_range = followRange;
        cfg.stats.knockback_resistance = kbRes;
        cfg.combat.guard_break_stun_ticks = guardBreak;
        cfg.combat.exp_reward = exp;
        cfg.combat.drop_chance = dropChance;
        cfg.spawn.weight = spawnWeight;
        cfg.spawn.max_group = 1;
        return cfg;
    }
}
