/*
 * Holds the trade settings as public fields with defaults, and turns them back into a JsonObject
 * with each human-readable _comment_ string placed just before the value it describes. Price
 * lookups go through custom_item_prices, keyed by item ID, where a positive number is a price in
 * bronze coins and false or a non-positive number marks an item as disabled. createDefault seeds a
 * starting price table, registerPriceIfAbsent adds entries without overwriting existing ones, and
 * isTradeSystemActive decides from the Numismatic Overhaul settings whether trading runs at all.
 */
package com.daldania.nicelight.epiccombatants.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.ModList;

public class TradesConfig {
    /**
     * Shared Gson instance, used here only to turn the blacklist and the price map into JSON trees
     * for toJsonObject.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * The comment strings are ordinary fields so they are written out beside the settings; no
     * method in this class reads them.
     */
    public String _comment_currency_guide = "Base currency is Bronze Coin (10 bronze = 1 silver, 100 bronze = 1 gold, 1000 bronze = 1 platinum). Set price to false or -1 to disable.";
    
    public String _comment_replace_villager_emeralds = "Replace vanilla villager emerald trades with mod bronze coins.";
    public boolean replace_villager_emeralds = true;

    public String _comment_only_vanilla_items = "Only allow trading vanilla Minecraft items, disabling all modded items.";
    public boolean only_vanilla_items = false;

    public String _comment_enable_coin_exchanges = "Allow NPCs to exchange coins between different tiers.";
    public boolean enable_coin_exchanges = true;

    public String _comment_auto_disable_when_numismatic_detected = "Automatically disable mod trading when Numismatic Overhaul is detected.";
    public boolean auto_disable_when_numismatic_detected = true;

    public String _comment_force_enable_with_numismatic = "Force enable mod trading even when Numismatic Overhaul is installed.";
    public boolean force_enable_with_numismatic = false;

    public String _comment_emerald_to_bronze_ratio = "Conversion ratio from one emerald to bronze coins.";
    /**
     * The default of 1 makes one emerald worth one bronze coin.
     */
    public int emerald_to_bronze_ratio = 1;

    public String _comment_mod_item_trade_chance = "Chance (from 0.0 to 1.0) for merchants to offer modded items.";
    /**
     * Stored and written as given; this class does not clamp it to the 0.0 to 1.0 range.
     */
    public double mod_item_trade_chance = 0.6;

    public String _comment_mod_item_blacklist = "Item IDs or mod namespaces excluded from trading.";
    /**
     * Wrapped in an ArrayList because List.of returns an immutable list, so entries can be added
     * or removed later. No method in this class reads the list; toJsonObject only writes it out.
     */
    public List<String> mod_item_blacklist = new ArrayList<>(List.of(
            // Minecraft Special
            "minecraft:barrier",
            "minecraft:debug_stick",
            "minecraft:command_block",
            "minecraft:structure_void",
            
            // Avaritia (entire mod)
            "avaritia:*",
            
            // Re:Avaritia (all variations)
            "re_avaritia:*",
            "reavaritia:*",
            
            // Projecte (entire mod)
            "projecte:*",
            "projectex:*",
            
            // Draconic Evolution
            "draconicevolution:*",
            
            // Mekanism
            "mekanism:*",
            "mekanismgenerators:*",
            "mekanismtools:*",
            
            // AE2
            "ae2:*",
            "appliedenergistics2:*",
            
            // Refined Storage
            "refinedstorage:*",
            
            // Industrial Foregoing
            "industrialforegoing:*",
            
            // Thermal Series
            "thermal:*",
            
            // TechReborn
            "techreborn:*",
            
            // IndustrialCraft 2
            "ic2:*",
            
            // Tombstone
            "tombstone:*",
            
            // Cyclic
            "cyclic:*",
            
            // Mystical Agriculture
            "mysticalagriculture:*",
            
            // Chance Cubes
            "chancecubes:*",
            
            // FTB Quests
            "ftbquests:*"
    ));

    public String _comment_custom_item_prices = "Custom item prices in bronze coins. Set to false or -1 to disable an item.";
    /**
     * LinkedHashMap keeps insertion order, so the saved JSON lists prices in the order they were
     * added. Values stay raw JsonElements so that a price can be either a number or a boolean.
     */
    public Map<String, JsonElement> custom_item_prices = new LinkedHashMap<>();

    public JsonObject toJsonObject() {
        // Builds the object key by key rather than serializing the whole class, which fixes the
        // key order so every _comment_ key sits directly above its setting.
        JsonObject obj = new JsonObject();
        obj.addProperty("_comment_currency_guide", this._comment_currency_guide);
        obj.addProperty("_comment_replace_villager_emeralds", this._comment_replace_villager_emeralds);
        obj.addProperty("replace_villager_emeralds", this.replace_villager_emeralds);
        obj.addProperty("_comment_only_vanilla_items", this._comment_only_vanilla_items);
        obj.addProperty("only_vanilla_items", this.only_vanilla_items);
        obj.addProperty("_comment_enable_coin_exchanges", this._comment_enable_coin_exchanges);
        obj.addProperty("enable_coin_exchanges", this.enable_coin_exchanges);
        obj.addProperty("_comment_auto_disable_when_numismatic_detected", this._comment_auto_disable_when_numismatic_detected);
        obj.addProperty("auto_disable_when_numismatic_detected", this.auto_disable_when_numismatic_detected);
        obj.addProperty("_comment_force_enable_with_numismatic", this._comment_force_enable_with_numismatic);
        obj.addProperty("force_enable_with_numismatic", this.force_enable_with_numismatic);
        obj.addProperty("_comment_emerald_to_bronze_ratio", this._comment_emerald_to_bronze_ratio);
        obj.addProperty("emerald_to_bronze_ratio", this.emerald_to_bronze_ratio);
        
        obj.addProperty("_comment_mod_item_trade_chance", this._comment_mod_item_trade_chance);
        obj.addProperty("mod_item_trade_chance", this.mod_item_trade_chance);

        obj.addProperty("_comment_mod_item_blacklist", this._comment_mod_item_blacklist);
        obj.add("mod_item_blacklist", GSON.toJsonTree(this.mod_item_blacklist));
        obj.addProperty("_comment_custom_item_prices", this._comment_custom_item_prices);
        // Each JsonElement value is written as-is, so false entries stay booleans in the output.
        obj.add("custom_item_prices", GSON.toJsonTree(this.custom_item_prices));
        
        return obj;
    }

    public boolean isTradeSystemActive() {
        // ModList is queried on every call, not cached. With the mod absent, trading is always
        // active. With it present, trading is off only when auto-disable is true and force-enable
        // is false, so force_enable_with_numismatic = true wins over auto-disable.
        if (ModList.get().isLoaded("numismaticoverhaul")) {
            if (this.auto_disable_when_numismatic_detected && !this.force_enable_with_numismatic) {
                return false;
            }
        }
        return true;
    }

    /**
     * Custom prices set to false or -1 disable the item from buyable trades.
     */
    public Integer getItemPrice(String itemId) {
        // Returns a positive bronze price or null. Null covers a blank ID, a non-vanilla ID under
        // only_vanilla_items, an unlisted item, and any entry that is not a positive number.
        if(itemId == null || itemId.isEmpty()) {
            return null;
        }
        if (this.only_vanilla_items && !itemId.startsWith("minecraft:")) {
            return null;
        }
        JsonElement elem = this.custom_item_prices.get(itemId);
        if (elem != null && elem.isJsonPrimitive()) {
            JsonPrimitive prim = elem.getAsJsonPrimitive();
            // A boolean never yields a price: false is the disable flag, and true also falls
            // through to the final null.
            if (prim.isBoolean()) {
                if (!prim.getAsBoolean()) return null;
            } else if (prim.isNumber()) {
                int price = prim.getAsInt();
                // Zero and negatives, such as the -1 disable value, give null; for example,
                // iron_ingot at 15 returns 15.
                if (price <= 0) return null;
                return price;
            }
        }
        return null;
    }

    /**
     * Returns true if the item is explicitly disabled via custom_item_prices flag.
     */
    public boolean isItemExplicitlyDisabled(String itemId) {
        // A blank ID is never reported as disabled here, even though getItemPrice gives null for
        // it.
        if (itemId == null || itemId.isEmpty()) return false;
        if (this.only_vanilla_items && !itemId.startsWith("minecraft:")) return true;
        // Unlike getItemPrice, an unlisted item, a true flag or a string value all count as not
        // disabled, so an item can have no price yet not be explicitly disabled. Only false, a
        // number at or below zero, or the vanilla-only filter return true.
        JsonElement elem = this.custom_item_prices.get(itemId);
        if (elem != null && elem.isJsonPrimitive()) {
            JsonPrimitive prim = elem.getAsJsonPrimitive();
            if (prim.isBoolean() && !prim.getAsBoolean()) return true;
            if (prim.isNumber() && prim.getAsInt() <= 0) return true;
        }
        return false;
    }

    public void registerPriceIfAbsent(String itemId, int defaultPrice) {
        if (itemId == null || itemId.isEmpty()) return;
        // containsKey keeps any existing entry, including a false or -1 flag, so a user's override
        // or disable is never replaced by the default. A defaultPrice of 0 or below would be
        // stored, but it would then read as disabled.
        if (!this.custom_item_prices.containsKey(itemId)) {
            this.custom_item_prices.put(itemId, new JsonPrimitive(defaultPrice));
        }
    }

    public static TradesConfig createDefault() {
        TradesConfig cfg = new TradesConfig();
        // Prices are in bronze, so at the currency guide's rates a diamond at 50 costs 5 silver
        // and an elytra at 1000 costs 1 platinum.
        cfg.custom_item_prices.put("minecraft:stick", new JsonPrimitive(1));
        cfg.custom_item_prices.put("minecraft:coal", new JsonPrimitive(2));
        cfg.custom_item_prices.put("minecraft:copper_ingot", new JsonPrimitive(3));
        cfg.custom_item_prices.put("minecraft:iron_ingot", new JsonPrimitive(15));
        cfg.custom_item_prices.put("minecraft:gold_ingot", new JsonPrimitive(30));
        cfg.custom_item_prices.put("minecraft:diamond", new JsonPrimitive(50));
        cfg.custom_item_prices.put("minecraft:netherite_scrap", new JsonPrimitive(250));
        cfg.custom_item_prices.put("minecraft:netherite_ingot", new JsonPrimitive(500));
        cfg.custom_item_prices.put("minecraft:enchanted_golden_apple", new JsonPrimitive(300));
        cfg.custom_item_prices.put("minecraft:elytra", new JsonPrimitive(1000));
        // Known barred items preset to disabled
        cfg.custom_item_prices.put("minecraft:barrier", new JsonPrimitive(false));
        return cfg;
    }
}
