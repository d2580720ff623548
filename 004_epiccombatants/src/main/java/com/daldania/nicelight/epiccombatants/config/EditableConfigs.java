/*
 * Loads the mod's editable JSON settings from a subfolder of the loader's config directory into a
 * ModConfig, and writes each file with per-key descriptions when it is absent. For each section,
 * the values already in memory become a JSON default tree. The file's contents are merged over a
 * copy of that tree with strict key and type checks, then validated against number ranges and
 * cross-field rules before being turned back into config objects. Any failure while reading,
 * merging or validating a file is logged, and that section keeps the defaults it started with
 * while the file stays untouched. The nested classes define the trading, item price, trade entry
 * and structure placement shapes, whose default values also serve as templates that merge fills
 * missing fields from.
 */
package com.daldania.nicelight.epiccombatants.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.daldania.nicelight.epiccombatants.NicelightEpicCombatants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Static-only holder; load drives the other methods in a fixed order.
 */
public final class EditableConfigs {
    /**
     * Shared by every section to build default trees, write new files and parse edited ones.
     * Pretty printing keeps written files readable, and disabled HTML escaping leaves characters
     * such as = and < literal in descriptions and IDs.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * IDs routed to boss_stats.json by the grouping in load; any ID that is neither listed here
     * nor NPC-style lands in mob_stats.json.
     */
    private static final Set<String> BOSSES = Set.of("mob_dragonslayer","mob_golden_horns","mob_dark_lord","mob_crucible_knight","mob_eclipse_ronin");

    /**
     * Resolved on each call, so the existence check, directory creation and file writes in
     * readObject all use the same folder.
     */
    public static Path directory() { return FMLPaths.CONFIGDIR.get().resolve("nicelight_epic_combatants"); }

    /**
     * Each section's defaults come from the values config already holds, so a missing or invalid
     * file leaves exactly those values in place. Sections run in order: general, the three stat
     * groups, spawn, trade catalog, then structures.
     */
    public static void load(ModConfig config) {
        config.global = read("general.json", GSON.toJsonTree(config.global).getAsJsonObject(), ModConfig.GlobalConfig.class,
                "General settings. Restart the game after editing. Old config is only used to seed missing files.");
        // Each pass scans every entity and keeps only those whose computed file matches the group,
        // so each entity appears in exactly one stat file.
        for (String group : List.of("boss_stats", "mob_stats", "npc_stats")) {
            JsonObject values = new JsonObject();
            config.entities.forEach((id, e) -> {
                // Example: an ID starting with "npc_", or exactly "epic_npc", goes to npc_stats;
                // "mob_dark_lord" goes to boss_stats; any other ID goes to mob_stats.
                String file = id.startsWith("npc_") || id.equals("epic_npc") ? "npc_stats" : BOSSES.contains(id) ? "boss_stats" : "mob_stats";
                if (file.equals(group)) {
                    JsonObject child = new JsonObject();
                    child.add("stats", GSON.toJsonTree(e.stats)); child.add("combat", GSON.toJsonTree(e.combat));
                    // Only NPC entries carry health_growth, so boss and mob files never show it
                    // and the read-back step below must check for the key before converting it.
                    if (file.equals("npc_stats")) child.add("health_growth", GSON.toJsonTree(e.health_growth));
                    values.add(id, child);
                }
            });
            // The result is either these defaults or a merged copy of them, and merge rejects
            // unknown keys, so every key iterated below exists in config.entities.
            JsonObject parsed = readObject(group + ".json", values, "Stats for NiceLight entities only. 2 HP = 1 heart. Restart for new mobs; saved mobs retain saved attributes. NPC growth uses these settings.");
            parsed.entrySet().forEach(entry -> {
                EntityConfig e = config.entities.get(entry.getKey()); JsonObject child = entry.getValue().getAsJsonObject();
                // Each child started from defaults holding both stats and combat, and merge never
                // removes keys, so these conversions always find their input.
                e.stats = GSON.fromJson(child.get("stats"), EntityConfig.StatsConfig.class);
                e.combat = GSON.fromJson(child.get("combat"), EntityConfig.CombatConfig.class);
                if (child.has("health_growth")) e.health_growth = GSON.fromJson(child.get("health_growth"), EntityConfig.HealthGrowthConfig.class);
            });
        }
        JsonObject spawn = new JsonObject();
        // Unlike the stat groups, the spawn file holds every entity in one object.
        config.entities.forEach((id, e) -> spawn.add(id, GSON.toJsonTree(e.spawn)));
        JsonObject spawnValues = readObject("entity_spawn.json", spawn, "Natural biome spawning only; does not remove entities inside structure templates. Restart after editing. Weight is relative, not a percentage.");
        spawnValues.entrySet().forEach(entry -> config.entities.get(entry.getKey()).spawn = GSON.fromJson(entry.getValue(), EntityConfig.SpawnConfig.class));
        TradeCatalogConfig.load(config);
        config.structures = read("structure_spawn.json", GSON.toJsonTree(config.structures).getAsJsonObject(), StructureConfig.class,
                "NiceLight NPC and mob buildings only. Restart and explore NEW chunks. Existing buildings remain. spacing > separation; 1 chunk = 16 blocks. Biome restrictions still apply.");
    }

    /**
     * Converts the merged tree back into the typed object; because the tree started from the
     * current values, fields the file omits keep those values.
     */
    private static <T> T read(String file, JsonObject defaults, Class<T> type, String comment) { return GSON.fromJson(readObject(file, defaults, comment), type); }

    // Writes a documented default file when missing; otherwise merges the file over the defaults and validates it.
    private static JsonObject readObject(String file, JsonObject defaults, String comment) {
        Path path = directory().resolve(file);
        try {
            if (!Files.exists(path)) {
                // The folder is only created when a file must be written, so an existing setup is
                // never altered.
                Files.createDirectories(directory()); JsonObject documented = document(defaults);
                // The top-level _comment is placed first, then the documented copy follows;
                // defaults itself is not modified by document.
                JsonObject out = new JsonObject(); out.addProperty("_comment", comment); documented.entrySet().forEach(entry -> out.add(entry.getKey(), entry.getValue()));
                // CREATE_NEW fails instead of overwriting if the file appeared after the existence
                // check, and that failure lands in the catch below. The plain defaults are
                // returned, so callers never receive documentation keys.
                Files.writeString(path, GSON.toJson(out), StandardOpenOption.CREATE_NEW); return defaults;
            }
            // Merging edits a deep copy, so if merge or validate throws partway, defaults is still
            // intact for the catch branch to return.
            JsonObject merged = defaults.deepCopy(); merge(merged, com.google.gson.JsonParser.parseString(Files.readString(path)).getAsJsonObject()); validate(merged, file); return merged;
        } catch (Exception e) {
            // Catches I/O errors, malformed JSON, a root that is not an object and the
            // IllegalArgumentException thrown by merge or validate. The file is left as it is, and
            // the section falls back to defaults.
            NicelightEpicCombatants.LOGGER.error("[Config] Invalid {}. File preserved; using previous/default settings for this section: {}", path, e.getMessage());
            return defaults;
        }
    }

    // Keys starting with "_" are documentation and ignored; unknown keys and type mismatches are rejected.
    static void merge(JsonObject target, JsonObject source) {
        for (var entry : source.entrySet()) {
            // Skips the _comment and _comment_<key> entries that document writes, so a freshly
            // generated file reads back without errors.
            if (entry.getKey().startsWith("_")) continue;
            // The target holds only default keys, so a misspelled setting such as "max_heath"
            // rejects the whole file.
            if (!target.has(entry.getKey())) throw new IllegalArgumentException("Unknown setting: " + entry.getKey());
            JsonElement value = entry.getValue(), old = target.get(entry.getKey());
            // item_prices is the only map where the file may add new keys; each entry is rebuilt
            // from ItemPrice defaults and then overlaid, replacing any default entry with the same
            // ID.
            if (entry.getKey().equals("item_prices")) {
                JsonObject prices = old.getAsJsonObject();
                for (var item : value.getAsJsonObject().entrySet()) {
                    // Per-item documentation keys such as "_comment_minecraft:diamond" sit at this
                    // level; inside each entry, the recursive merge skips "_" keys itself.
                    if (item.getKey().startsWith("_comment")) continue;
                    JsonObject price = GSON.toJsonTree(new ItemPrice()).getAsJsonObject(); merge(price, item.getValue().getAsJsonObject()); prices.add(item.getKey(), price);
                }
            } else if (old.isJsonObject()) merge(old.getAsJsonObject(), value.getAsJsonObject());
            else if (!value.isJsonNull() && old.isJsonArray() == value.isJsonArray()) {
                // Null values and array-versus-non-array mismatches have already fallen through to
                // the final throw. Here only the primitive kind is compared: a number default
                // rejects the string "5" but accepts 2.5, which leaves whole-number checks to
                // validate.
                if (old.isJsonPrimitive()) {
                    JsonPrimitive a = old.getAsJsonPrimitive(), b = value.getAsJsonPrimitive();
                    if (a.isBoolean() != b.isBoolean() || a.isNumber() != b.isNumber() || a.isString() != b.isString()) throw new IllegalArgumentException("Invalid type: " + entry.getKey());
                }
                // Each trade is normalized against a fresh TradeEntry, so missing fields get
                // defaults and unknown fields are rejected. Other arrays are replaced wholesale,
                // and their elements are checked only by validate.
                if (entry.getKey().equals("custom_trades")) {
                    JsonArray normalized = new JsonArray();
                    for (JsonElement item : value.getAsJsonArray()) {
                        JsonObject trade = GSON.toJsonTree(new TradeEntry()).getAsJsonObject();
                        merge(trade, item.getAsJsonObject()); normalized.add(trade);
                    }
                    value = normalized;
                }
                // Copied so that the merged tree shares no elements with the parsed file tree.
                target.add(entry.getKey(), value.deepCopy());
            } else throw new IllegalArgumentException("Invalid type: " + entry.getKey());
        }
    }

    /**
     * Applies number rules by key name wherever that key appears at any depth. Cross-field checks
     * on an object run after its children have been checked. Strings and booleans get no range
     * checks.
     */
    static void validate(JsonObject object, String file) {
        for (var entry : object.entrySet()) {
            String key = entry.getKey(); JsonElement value = entry.getValue();
            if (key.startsWith("_comment")) continue;
            if (value.isJsonObject()) validate(value.getAsJsonObject(), file + "." + key);
            else if (value.isJsonArray()) for (JsonElement item : value.getAsJsonArray()) {
                // Arrays may hold only objects, which are validated recursively, or strings; a
                // number inside a list such as blocked_item_ids fails.
                if (item.isJsonObject()) validate(item.getAsJsonObject(), file + "." + key);
                else if (!(item.isJsonPrimitive() && item.getAsJsonPrimitive().isString())) throw new IllegalArgumentException("Expected text entries: " + key);
            }
            else if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                // Applies to every numeric value, so a negative salt, xp or weight is rejected
                // before any key-specific rule runs.
                double n = value.getAsDouble(); if (!Double.isFinite(n) || n < 0) throw new IllegalArgumentException("Expected finite nonnegative number: " + key);
                // Keys listed here may be fractional; all other numbers must be integers.
                if (Set.of("max_health","grown_max_health","attack_damage","armor","armor_toughness","movement_speed","follow_range","knockback_resistance","chance","village_merchant_chance","drop_chance","price_multiplier","mod_item_trade_chance","guard_break_bonus_damage_multiplier","vanilla_zombie_fantasy_equip_chance","vanilla_skeleton_fantasy_equip_chance","vanilla_piglin_fantasy_equip_chance","hypervitality_bonus").contains(key)) {
                    // Example: max_health 0.5 or 2000 fails, while 40 passes.
                    if ((key.equals("max_health") || key.equals("grown_max_health")) && (n < 1 || n > 1024)) throw new IllegalArgumentException("HP must be 1..1024");
                    // contains("chance") covers chance, drop_chance, village_merchant_chance and
                    // the other listed chance keys. A drop_chance of 1.5 fails, while 0.01 passes.
                    if ((key.contains("chance") || key.equals("knockback_resistance")) && n > 1) throw new IllegalArgumentException(key + " must be 0..1");
                } else if (n != Math.rint(n) || n > Integer.MAX_VALUE) throw new IllegalArgumentException("Expected integer: " + key);
                // These keys must be at least 1, so max_group 0 fails. separation and salt are
                // absent from this list and may be 0.
                if (Set.of("spacing","min_group","max_group","max_uses","result_count","cost_count","growth_days","emerald_to_bronze_ratio","numismatic_exchange_rate").contains(key) && n < 1) throw new IllegalArgumentException(key + " must be positive");
                // Example: cost_count 65 fails even though it is a whole number.
                if (Set.of("cost_count","result_count","cost_b_count").contains(key) && n > 64) throw new IllegalArgumentException(key + " must be <= 64");
                if ((key.equals("spacing") || key.equals("separation")) && n > 4096) throw new IllegalArgumentException(key + " must be <= 4096");
                if (key.equals("growth_days") && n > 50) throw new IllegalArgumentException("growth_days must be 1..50");
                if (key.equals("village_merchant_radius") && (n<1||n>256)) throw new IllegalArgumentException("village_merchant_radius must be 1..256");
                // The same 1..64 bound applies to per-item prices and both automatic price bounds.
                if (Set.of("price","auto_min_price","auto_max_price").contains(key) && (n<1||n>64)) throw new IllegalArgumentException(key+" must be 1..64");
            }
        }
        // Runs on any object that holds spacing, such as a structure placement. Spacing 32 with
        // separation 16 passes, while 16 with 16 fails. separation is read without a presence
        // check because both keys come from the same default object.
        if (object.has("spacing") && object.get("spacing").getAsInt() <= object.get("separation").getAsInt()) throw new IllegalArgumentException("spacing must exceed separation");
        // Example: min_group 4 with max_group 2 fails; equal values pass.
        if (object.has("min_group") && object.get("min_group").getAsInt() > object.get("max_group").getAsInt()) throw new IllegalArgumentException("min_group must not exceed max_group");
        if (object.has("auto_min_price") && object.get("auto_min_price").getAsInt() > object.get("auto_max_price").getAsInt()) throw new IllegalArgumentException("auto_min_price must not exceed auto_max_price");
        // Compared only when one object holds both keys. Example: max_health 40 with
        // grown_max_health 30 fails.
        if (object.has("max_health") && object.has("grown_max_health") && object.get("max_health").getAsDouble() > object.get("grown_max_health").getAsDouble()) throw new IllegalArgumentException("grown_max_health must be >= max_health");
    }

    // Adds a "_comment_<key>" description before every key, recursively.
    private static JsonObject document(JsonObject source) {
        // Builds a new tree, so the caller's defaults are never mixed with documentation keys.
        JsonObject out = new JsonObject();
        for (var entry : source.entrySet()) {
            String key = entry.getKey(); JsonElement value = entry.getValue();
            // The description is inserted before its key, and JsonObject keeps insertion order, so
            // each description is written directly above its setting.
            out.addProperty("_comment_" + key, description(key));
            if (value.isJsonObject()) value = document(value.getAsJsonObject());
            // Object elements, such as each custom trade, get their own descriptions; string
            // elements are copied as they are.
            if (value.isJsonArray()) { JsonArray docs = new JsonArray(); for (JsonElement item : value.getAsJsonArray()) docs.add(item.isJsonObject() ? document(item.getAsJsonObject()) : item.deepCopy()); value = docs; }
            out.add(key, value);
        }
        return out;
    }

    /**
     * Known keys get fixed text; other keys fall to the suffix rules in the default branch.
     */
    private static String description(String key) {
        return switch (key) {
            case "max_health" -> "Base maximum health in HP (2 HP = 1 heart), range 1..1024.";
            case "grown_max_health" -> "Maximum base HP after growth. Must be >= base max_health; range 1..1024.";
            case "growth_days" -> "In-game friendship growth days to reach grown_max_health (1..50).";
            case "enabled" -> "true = enabled; false = disabled for this entry.";
            case "health_growth" -> "NPC health progression; passive bonus is added after base growth.";
            case "hypervitality_bonus" -> "Extra HP granted by the hypervitality passive, default 20.";
            case "attack_damage" -> "Base attack damage in HP. NPC growth and weapon bonuses may change actual damage.";
            case "armor" -> "Base armor points; equipment and NPC growth may add/override armor.";
            case "armor_toughness" -> "Base armor toughness; equipment can add more.";
            case "movement_speed" -> "Movement attribute, default about 0.3; use small values.";
            case "follow_range" -> "Target detection distance in blocks.";
            case "knockback_resistance" -> "Knockback resistance: 0 = none, 1 = full. NPC growth/passives may override this.";
            case "guard_break_stun_ticks" -> "Guard-break duration in ticks; 20 ticks = 1 second. Entity logic may impose a minimum.";
            case "exp_reward" -> "Experience awarded when this entity dies.";
            case "drop_chance" -> "Equipment drop probability, 0..1 (0.01 = 1%).";
            case "natural_spawn" -> "Enable natural biome spawning; default false. Restart required.";
            case "weight" -> "Relative natural spawn weight; larger = more common. Use enabled=false to disable.";
            case "min_group", "max_group" -> "Minimum/maximum number per natural spawn group. min_group <= max_group.";
            case "biomes" -> "Allowed biome IDs or #tags, e.g. minecraft:plains or #minecraft:is_overworld; empty = all.";
            case "spacing" -> "Structure candidate region size in chunks; smaller = more frequent; range 1..4096.";
            case "separation" -> "Random-spread separation in chunks, 0 <= separation < spacing.";
            case "chance" -> "Probability per candidate structure chunk, 0..1. Biome/terrain/exclusion checks still apply.";
            case "salt" -> "Nonnegative random placement seed modifier. Keep unchanged to preserve placement patterns.";
            case "village_merchant_chance" -> "Bazaar merchant chance near a newly joined villager, 0..1; not the chance per village.";
            case "village_merchant_radius" -> "Nearby merchant search radius in blocks to avoid duplicates.";
            case "village_merchants_enabled" -> "Enable automatic Bazaar merchant spawning near villagers.";
            case "use_default_trades" -> "true = keep built-in merchant trades and append custom entries; false = use custom entries only.";
            case "trading_enabled" -> "Master switch, default true. false disables the NiceLight Bazaar shop and NiceLight villager trade modifications; vanilla/other mods' trading remains. Existing saved villager offers are not reverted.";
            case "allow_modded_items" -> "true = allow mod merchandise. false = vanilla merchandise only; NiceLight/Numismatic coins remain allowed as currency unless explicitly blocked.";
            case "blocked_item_ids" -> "Quick item blacklist, e.g. [\"minecraft:diamond\", \"some_mod:weapon\"]. Applies to both payments and results. Empty = no quick blocks.";
            case "blocked_mod_ids" -> "Quick mod namespace blacklist, e.g. [\"epicknights\", \"fantasy_weapons\"]. Use the exact namespace before ':'. Empty = no quick blocks.";
            case "auto_set_prices" -> "Automatically clamp Bazaar SALE prices to the min/max below. Default false preserves original prices. Currency exchange and NPC buyback offers are excluded.";
            case "auto_price_currency" -> "Currency item for automatic prices; NiceLight bronze/silver/gold/platinum coin. 1 silver=10 bronze, 1 gold=100 bronze, 1 platinum=1000 bronze.";
            case "auto_min_price", "auto_max_price" -> "Automatic price bound in auto_price_currency units per offered stack, 1..64. min <= max. Example: gold_coin with max 64 permits up to 64 gold per sale.";
            case "item_prices" -> "Per-item Bazaar sale prices keyed by result item ID. Set enabled=true to override that item's payment. Actual offered items are added here disabled when a shop restocks.";
            case "currency_item" -> "Payment currency for this item: NiceLight coin or minecraft:emerald. Replaces sale payments with a single stack when this rule is enabled.";
            case "price" -> "Price per offered result stack in currency_item units, 1..64. Enabled per-item rules take priority over automatic pricing.";
            case "custom_trades" -> "Editable trades for npc_bazaar_merchant. Copy an entry, change item IDs/counts, then enable it.";
            case "cost_item" -> "Item paid by the player; namespace:item, e.g. nicelight_epic_combatants:bronze_coin.";
            case "cost_count" -> "First payment item count, 1..64 and within the item's stack limit.";
            case "cost_b_item" -> "Optional second payment item ID; empty string means no second payment.";
            case "cost_b_count" -> "Second payment count, 1..64 when cost_b_item is set.";
            case "result_item" -> "Item received by the player; namespace:item. Must exist in the installed mods.";
            case "result_count" -> "Number of items received, 1..64 and within the item's stack limit.";
            case "max_uses" -> "Uses before this trade runs out. Trades restock on the next in-game day.";
            case "xp" -> "Experience awarded for completing this trade.";
            case "price_multiplier" -> "Merchant demand price multiplier; 0 keeps demand price changes disabled.";
            case "npc_regen_level" -> "NPC regeneration level; 0 disables regeneration.";
            case "replace_villager_emeralds" -> "Replace villager emerald currency with NiceLight coins; restart required.";
            case "emerald_to_bronze_ratio" -> "Bronze coins per emerald used as payment; integer >= 1.";
            case "enable_modded_item_trades" -> "Enable automatic mod-item trades for villagers/wandering traders; restart required.";
            case "mod_item_trade_chance" -> "Configured probability (0..1); current trade listing code may not use this field.";
            case "mod_item_blacklist" -> "Items excluded from automatic classification; namespace:item or namespace:*; restart required.";
            case "enable_numismatic_bridge" -> "Enable currency exchange bridge if Numismatic Overhaul is installed.";
            case "numismatic_exchange_rate" -> "Bridge exchange rate; some existing merchant exchange trades use fixed ratios.";
            case "equip_vanilla_monsters" -> "Allow equipment assignment to supported vanilla monsters.";
            case "armor_source_mode" -> "AUTO, EPIC_KNIGHTS, VANILLA, NATURAL_ARMOR or DISABLED.";
            case "guard_break_bonus_damage_multiplier" -> "Damage multiplier after guard break.";
            case "consecutive_hits_for_guard_break" -> "Consecutive hits required to break guard.";
            case "consecutive_hit_window_ticks" -> "Hit-count window in ticks; 20 ticks = 1 second.";
            // Examples: "knight_names" gives "Random display names for knight.", "spawn_chance"
            // gives the probability text, and "npc" gives "Settings for npc."
            default -> key.endsWith("_names") ? "Random display names for " + key.replace("_names", "") + ". Add/remove text entries." : key.endsWith("_chance") ? "Probability, 0..1 (0.25 = 25%)." : "Settings for " + key.replace('_', ' ') + ".";
        };
    }

    /**
     * Default trading settings. Both collections are seeded with one disabled example so that a
     * generated file shows an editable template; the seeded values pass validate (counts and
     * prices 5, price bounds 1..64).
     */
    public static final class TradingConfig {
        public boolean trading_enabled = true;
        public boolean allow_modded_items = true;
        public List<String> blocked_item_ids = new ArrayList<>();
        public List<String> blocked_mod_ids = new ArrayList<>();
        public boolean use_default_trades = true;
        public boolean auto_set_prices = false;
        public String auto_price_currency = "nicelight_epic_combatants:bronze_coin";
        public int auto_min_price = 1, auto_max_price = 64;
        /**
         * Wrapped in an ArrayList so the list stays mutable, unlike the List.of it is built from.
         */
        public List<TradeEntry> custom_trades = new ArrayList<>(List.of(new TradeEntry()));
        /**
         * A LinkedHashMap copy is mutable and keeps later additions in insertion order when
         * serialized.
         */
        public Map<String, ItemPrice> item_prices = new java.util.LinkedHashMap<>(Map.of("minecraft:diamond",new ItemPrice()));
    }
    /**
     * Base object for each item_prices entry during merge, so a file entry naming only price gets
     * blocked=false, enabled=false and bronze coin currency.
     */
    public static final class ItemPrice {
        public boolean blocked = false, enabled = false; public String currency_item = "nicelight_epic_combatants:bronze_coin"; public int price = 5;
    }
    /**
     * Template that merge uses to normalize each custom_trades element. price_multiplier is on the
     * fractional list in validate, while every int field here must be a whole number.
     */
    public static final class TradeEntry {
        public boolean enabled = false;
        public String cost_item = "nicelight_epic_combatants:bronze_coin";
        public int cost_count = 5;
        public String cost_b_item = "";
        public int cost_b_count = 1;
        public String result_item = "minecraft:diamond";
        public int result_count = 1;
        public int max_uses = 8;
        public int xp = 3;
        public float price_multiplier = 0.0f;
    }

    /**
     * The default placements satisfy spacing > separation (32 > 16 and 40 > 20), as validate
     * requires.
     */
    public static final class StructureConfig {
        public Placement npc = new Placement(32, 16, 741928371), mobs = new Placement(40, 20, 618392015);
        public boolean village_merchants_enabled=true; public double village_merchant_chance=.35; public int village_merchant_radius=16;
        /**
         * Any id other than "npc", including null, yields the mobs placement.
         */
        public Placement get(String id) { return "npc".equals(id) ? npc : mobs; }
    }
    public static final class Placement {
        public boolean enabled = true; public int spacing, separation, salt; public float chance = 1.0f;
        /**
         * Argument order is spacing, separation, salt; enabled and chance keep their field
         * defaults.
         */
        public Placement(int s, int sep, int salt) { spacing = s; separation = sep; this.salt = salt; }
    }
}
