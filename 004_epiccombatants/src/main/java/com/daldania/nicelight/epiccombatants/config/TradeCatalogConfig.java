/*
 * Loads the NPC trading configuration from JSON files in the editable config directory and keeps
 * the per-item price catalog on disk in step with the item classifier. load builds settings from
 * defaults, a combined-format npc_trades.json if present and npc_trade_settings.json, then reads
 * custom offers and the price catalog into the given ModConfig. populateAll fills catalog gaps
 * from classifier sale prices, and writeCatalog is the shared writer for npc_trades.json. Any
 * failure in load leaves the files as they are and falls back to a default TradingConfig with no
 * item prices.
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
import com.daldania.nicelight.epiccombatants.config.EditableConfigs.ItemPrice;
import com.daldania.nicelight.epiccombatants.config.EditableConfigs.TradingConfig;
import com.daldania.nicelight.epiccombatants.trade.ModItemClassifier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class TradeCatalogConfig {
    /**
     * Disabling HTML escaping keeps the '=' in the settings help text from being written as a
     * unicode escape.
     */
    private static final Gson GSON=new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Written as the first key of npc_trades.json; underscore keys are skipped whenever the
     * catalog is read back.
     */
    private static final String HELP="price: 1..64 or false (blocked). currency: bronze/silver/gold/platinum. Reload: /nicelight_config reload";
    private static Path pricesPath(){ return EditableConfigs.directory().resolve("npc_trades.json"); }
    public static void load(ModConfig c){
        try{
            Files.createDirectories(EditableConfigs.directory());
            JsonObject old=Files.exists(pricesPath())?JsonParser.parseString(Files.readString(pricesPath())).getAsJsonObject():new JsonObject();
            // A top-level item_prices key marks the combined format, where settings, prices and
            // custom offers share one file, and triggers the migration steps below.
            boolean legacy=old.has("item_prices");
            Path settingsFile=EditableConfigs.directory().resolve("npc_trade_settings.json");
            // The two collections are removed so that only settings reach npc_trade_settings.json;
            // they are loaded from their own files.
            JsonObject settings=GSON.toJsonTree(new EditableConfigs.TradingConfig()).getAsJsonObject(); settings.remove("item_prices"); settings.remove("custom_trades");
            // Settings from the combined file overlay the defaults. Enabled custom offers go to
            // npc_custom_trades.json only if that file does not exist, and CREATE_NEW refuses to
            // overwrite. An offer without a boolean enabled field sends the whole load to the
            // fallback.
            if(legacy){ JsonObject s=old.deepCopy(); s.remove("item_prices"); s.remove("custom_trades"); EditableConfigs.merge(settings,s); if(old.has("custom_trades")){ Path custom=EditableConfigs.directory().resolve("npc_custom_trades.json"); JsonArray active=new JsonArray(); for(JsonElement e:old.getAsJsonArray("custom_trades")) if(e.getAsJsonObject().get("enabled").getAsBoolean())active.add(e.deepCopy()); if(!active.isEmpty()&&!Files.exists(custom)){JsonObject root=new JsonObject();root.addProperty("_help","Optional custom offers. Empty list = no extra offers.");root.add("custom_trades",active);Files.writeString(custom,GSON.toJson(root),StandardOpenOption.CREATE_NEW);}}}
            // Merged last, so its values win over defaults and migrated values.
            if(Files.exists(settingsFile))EditableConfigs.merge(settings,JsonParser.parseString(Files.readString(settingsFile)).getAsJsonObject());
            EditableConfigs.validate(settings,"npc_trade_settings.json"); c.trading=GSON.fromJson(settings,EditableConfigs.TradingConfig.class); c.trading.custom_trades=new ArrayList<>(); c.trading.item_prices=new LinkedHashMap<>();
            // On first run the settings file is written with _help first and the currency in short
            // form, such as gold; this happens before the next line converts it to a full item ID.
            if(!Files.exists(settingsFile)){JsonObject ordered=new JsonObject();ordered.addProperty("_help","trading_enabled: master switch (default true). allow_modded_items=false: vanilla goods only. Block lists use exact IDs.");settings.entrySet().forEach(e->ordered.add(e.getKey(),e.getValue()));ordered.addProperty("auto_price_currency",shortCurrency(c.trading.auto_price_currency));Files.writeString(settingsFile,GSON.toJson(ordered),StandardOpenOption.CREATE_NEW);}
            // currencyId throws on an unknown name, so a bad currency setting triggers the
            // fallback. Custom offers merge over an empty list, so a file without custom_trades
            // yields no offers.
            c.trading.auto_price_currency=currencyId(c.trading.auto_price_currency); Path custom=EditableConfigs.directory().resolve("npc_custom_trades.json"); if(Files.exists(custom)){JsonObject cj=new JsonObject();cj.add("custom_trades",new JsonArray());EditableConfigs.merge(cj,JsonParser.parseString(Files.readString(custom)).getAsJsonObject());EditableConfigs.validate(cj,"npc_custom_trades.json");TradingConfig ct=GSON.fromJson(cj,EditableConfigs.TradingConfig.class);c.trading.custom_trades=ct.custom_trades;}
            if(legacy){
                JsonObject prices=old.getAsJsonObject("item_prices");
                // Legacy entries with enabled false are dropped and never reach the new catalog.
                for(Map.Entry<String,JsonElement>e:prices.entrySet()){ if(e.getKey().startsWith("_"))continue; ItemPrice p=GSON.fromJson(e.getValue(),ItemPrice.class); if(p.enabled)c.trading.item_prices.put(e.getKey(),p); }
                // The backup is copied only once, so later loads keep the first one; the combined
                // file is then overwritten in catalog format.
                Path backup=EditableConfigs.directory().resolve("backups/npc_trades.legacy.json"); Files.createDirectories(backup.getParent()); if(!Files.exists(backup))Files.copy(pricesPath(),backup); writeCatalog(c.trading.item_prices);
            } else {
                // One malformed entry aborts the whole load into the default shop.
                for(Map.Entry<String,JsonElement>e:old.entrySet()){ if(e.getKey().startsWith("_"))continue; c.trading.item_prices.put(e.getKey(),parse(e.getKey(),e.getValue())); }
                if(!Files.exists(pricesPath()))writeCatalog(c.trading.item_prices);
            }
            if(ModItemClassifier.isInitialized()) populateAll();
        }catch(Exception e){ NicelightEpicCombatants.LOGGER.error("[Config] Trade file invalid; file preserved, using default shop: {}", e.getMessage()); c.trading=new EditableConfigs.TradingConfig(); c.trading.item_prices.clear(); }
    }
    /**
     * Accepts exactly the keys price and currency, with a lowercase namespace:path ID such as
     * minecraft:iron_ingot. price false marks the item blocked; true, fractions such as 2.5 and
     * values outside 1..64 are rejected.
     */
    private static ItemPrice parse(String id,JsonElement el){ if(!id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) throw new IllegalArgumentException("Invalid item ID: "+id); JsonObject o=el.getAsJsonObject(); for(String k:o.keySet()) if(!(k.equals("price")||k.equals("currency"))) throw new IllegalArgumentException("Use only price/currency for "+id); if(!(o.has("price")&&o.has("currency")))throw new IllegalArgumentException("Missing price/currency for "+id); JsonPrimitive p=o.get("price").getAsJsonPrimitive(); ItemPrice out=new ItemPrice(); out.enabled=true; if(p.isBoolean()){ if(p.getAsBoolean())throw new IllegalArgumentException("Use a numeric price or false for "+id); out.blocked=true; }else{ if(!p.isNumber()||p.getAsDouble()!=p.getAsInt()||p.getAsInt()<1||p.getAsInt()>64)throw new IllegalArgumentException("Price must be 1..64 or false: "+id); out.price=p.getAsInt(); } out.currency_item=currencyId(o.get("currency").getAsString()); return out; }
    /**
     * Short names become full item IDs, e.g. gold gives nicelight_epic_combatants:gold_coin; the
     * five full IDs pass through and anything else throws.
     */
    public static String currencyId(String id){ return switch(id){case "bronze","silver","gold","platinum"->"nicelight_epic_combatants:"+id+"_coin";case "emerald"->"minecraft:emerald";case "nicelight_epic_combatants:bronze_coin","nicelight_epic_combatants:silver_coin","nicelight_epic_combatants:gold_coin","nicelight_epic_combatants:platinum_coin","minecraft:emerald"->id;default->throw new IllegalArgumentException("Unknown currency: "+id);}; }
    /**
     * Inverse of currencyId for writing: minecraft:emerald becomes emerald, and a coin ID loses
     * its namespace and _coin suffix.
     */
    private static String shortCurrency(String id){ return id.equals("minecraft:emerald")?"emerald":id.replace("nicelight_epic_combatants:","").replace("_coin",""); }
    /** Adds a catalog entry for every known sale price that has none yet, without depending on a live shop. */
    public static synchronized void populateAll(){
        // Entries already in the file, blocked ones included, are kept; only missing items are
        // added. Each new price uses the largest unit not above the sale value and rounds up: 250
        // gives unit 100, gold, (250+99)/100 = 3; 70000 gives 70, capped to 64; 0 is raised to 1.
        // The file is rewritten only if something was added, and a read or parse failure leaves
        // both file and in-memory prices unchanged.
        try{ TradingConfig trading=ModConfig.getInstance().trading; JsonObject current=JsonParser.parseString(Files.readString(pricesPath())).getAsJsonObject(); Map<String,ItemPrice> result=new TreeMap<>(); for(Map.Entry<String,JsonElement>e:current.entrySet()) if(!e.getKey().startsWith("_")) result.put(e.getKey(),parse(e.getKey(),e.getValue())); boolean changed=false; for(Map.Entry<String,Integer>e:ModItemClassifier.getSalePrices().entrySet()){ if(result.containsKey(e.getKey()))continue; int cp=e.getValue(); int unit=cp>=1000?1000:cp>=100?100:cp>=10?10:1; String coin=unit==1000?"platinum":unit==100?"gold":unit==10?"silver":"bronze"; ItemPrice p=new ItemPrice(); p.enabled=true; p.currency_item=currencyId(coin); p.price=Math.min(64,Math.max(1,(cp+unit-1)/unit)); result.put(e.getKey(),p); changed=true; } trading.item_prices=new LinkedHashMap<>(result); if(changed)writeCatalog(result); NicelightEpicCombatants.LOGGER.info("[Config] Complete sale price catalog ready: {} items (no shop interaction required)",result.size()); }catch(Exception e){ NicelightEpicCombatants.LOGGER.error("[Config] Complete price catalog not written; file preserved: {}",e.getMessage()); }
    }
    /**
     * Builds the text by hand to get sorted keys, one block per item, false for blocked items and
     * short currency names. It writes a .tmp sibling first and replaces npc_trades.json only after
     * that write succeeds.
     */
    private static void writeCatalog(Map<String,ItemPrice>items)throws IOException{ StringBuilder out=new StringBuilder("{\n  \"_help\": "); out.append(GSON.toJson(HELP)); for(Map.Entry<String,ItemPrice>e:new TreeMap<>(items).entrySet()){ ItemPrice p=e.getValue(); out.append(",\n\n  ").append(GSON.toJson(e.getKey())).append(": {\"price\": ").append(p.blocked?"false":Integer.toString(p.price)).append(",\n    \"currency\": ").append(GSON.toJson(shortCurrency(p.currency_item))).append("}"); } out.append("\n}\n"); Path temp=pricesPath().resolveSibling("npc_trades.json.tmp"); Files.writeString(temp,out.toString()); Files.move(temp,pricesPath(),StandardCopyOption.REPLACE_EXISTING); }
}
