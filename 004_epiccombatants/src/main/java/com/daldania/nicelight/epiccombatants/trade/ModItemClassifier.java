/*
 * Scans the item registry once, sorts eligible items into eight trade categories and five tiers
 * with a bronze-coin price, and hands out random picks for trade generation. ensureInitialized
 * fills CATALOG and PRIORITY_CATALOG by passing each item through isForbiddenItem, detectCategory,
 * calculateTier and calculatePrice in that order. The getRandom methods call it first, either
 * directly or through getRandomItem. Each ClassifiedItem becomes a MerchantOffer in one of three
 * ways: a sell offer priced in mixed coins, a villager offer paid only in bronze, or a recycle
 * offer that buys the item back for coins. The offer builders consult TradesConfig from ModConfig,
 * which can disable an item, override its price or receive an auto-registered default price.
 */
package com.daldania.nicelight.epiccombatants.trade;

import com.daldania.nicelight.epiccombatants.NicelightEpicCombatants;
import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.config.TradesConfig;
import com.daldania.nicelight.epiccombatants.registry.ModItems;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.AirItem;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class ModItemClassifier {

    /**
     * Each value keys one entry of CATALOG and PRIORITY_CATALOG, and detectCategory assigns at
     * most one per item. mapProfessionToCategory never yields TREASURE or INGOTS, so those are
     * reached through getRandomTreasure, the ingot getters or a direct getRandomItem call.
     */
    public enum TradeCategory {
        WEAPONS,
        ARMORS,
        TOOLS,
        RANGED,
        MAGIC,
        FOOD,
        TREASURE,
        INGOTS
    }

    /**
     * Namespaces whose classified items are also copied into PRIORITY_CATALOG. Entries are lower
     * case because isPriorityMod lowercases its argument before the lookup.
     */
    public static final Set<String> PRIORITY_MODS = Set.of(
        "magistuarmory",
        "magistuarmoryaddon",
        "fantasy_weapons",
        "fantasy_armor",
        "cataclysm",
        "irons_spellbooks",
        "wom"
    );

    /**
     * The lookup ignores case through Locale.ROOT, so "WOM" matches "wom". A null namespace
     * throws.
     */
    public static boolean isPriorityMod(String namespace) {
        return PRIORITY_MODS.contains(namespace.toLowerCase(Locale.ROOT));
    }

    /**
     * Compared against the lowercased namespace in isForbiddenItem, so every item under these
     * namespaces is dropped whatever its category. This set is separate from the configurable
     * mod_item_blacklist checked in ensureInitialized.
     */
    public static final Set<String> GLOBAL_BLACKLIST_NAMESPACES = Set.of(
        "avaritia", "re_avaritia", "reavaritia", "avaritia_reforged",
        "projecte", "projectex", "equivalentenergistics", "draconicevolution",
        "mekanism", "mekanismgenerators", "mekanismtools", "appliedenergistics2", "ae2",
        "refinedstorage", "industrialforegoing", "thermal", "thermal_expansion", "thermal_foundation",
        "techreborn", "ic2", "buildcraft", "computercraft", "advancedperipherals",
        "tombstone", "cyclic", "mysticalagriculture", "mysticalagradditions",
        "chancecubes", "ftbquests", "ftbteams", "itemfilters", "patchouli", "curios",
        "create", "jei", "rei", "emi", "worldedit"
    );

    /**
     * One catalog entry. For priority namespaces the same instance sits in both CATALOG and
     * PRIORITY_CATALOG, and its final fields are set once during the scan.
     */
    public static class ClassifiedItem {
        public final Item item;
        public final ResourceLocation id;
        public final int tier; // 1 to 5
        public final int priceBronze;

        public ClassifiedItem(Item item, ResourceLocation id, int tier, int priceBronze) {
            this.item = item;
            this.id = id;
            // Clamping keeps tier a valid key for the 1..5 tier maps and the tier switches below.
            // A computed price below 1 becomes 1, so it never produces an empty coin stack.
            this.tier = Math.max(1, Math.min(5, tier));
            this.priceBronze = Math.max(1, priceBronze);
        }

        /**
         * A null id counts as not priority instead of throwing.
         */
        public boolean isPriority() {
            return id != null && isPriorityMod(id.m_135827_());
        }

        /**
         * Returns null when the config disables the item, or when only_vanilla_items is set and
         * the id's namespace is not "minecraft", so callers must skip a null offer. All config
         * lookups are skipped when id or trades is null, which leaves the computed price in force.
         */
        public MerchantOffer createSellOffer(int maxUses, int xp) {
            TradesConfig trades = ModConfig.getInstance().trades;
            int effectivePrice = this.priceBronze;

            if (id != null) {
                String strId = id.toString();
                if (trades != null) {
                    if (trades.isItemExplicitlyDisabled(strId)) return null;
                    if (trades.only_vanilla_items && !id.m_135827_().equals("minecraft")) return null;

                    // A configured price overrides priceBronze. When none exists, the computed
                    // price is written into the config so it can be edited later, and the next
                    // call then finds it as customPrice.
                    Integer customPrice = trades.getItemPrice(strId);
                    if (customPrice != null) {
                        effectivePrice = customPrice;
                    } else {
                        // Auto-discover and register price
                        trades.registerPriceIfAbsent(strId, this.priceBronze);
                    }
                }
            }

            // costB stays empty when the price splits exactly into one coin type. For example, 300
            // bronze becomes 3 gold and nothing else.
            ItemStack costB = ItemStack.f_41583_;
            int count = 1;
            // Items passing m_41472_() are sold up to 4 at a time, capped by m_41459_().
            // Arrow-like items (an ArrowItem, or a path containing arrow, bolt or ammo) are sold
            // up to 16 at a time. Everything else is sold singly.
            if (item.m_41472_()) {
                count = Math.min(item.m_41459_(), 4);
            } else if (item instanceof net.minecraft.world.item.ArrowItem || (id != null && (id.m_135815_().contains("arrow") || id.m_135815_().contains("bolt") || id.m_135815_().contains("ammo")))) {
                count = Math.min(item.m_41459_(), 16);
            }
            ItemStack result = new ItemStack(item, count);

            ItemStack costA;
            // The price is split into at most two coin stacks: the largest coin that fits goes in
            // costA, and the remainder is rounded up to one smaller coin in costB. Trace 1250: 1
            // platinum, and the remainder 250 gives (250+99)/100 = 3 gold. Trace 1050: the
            // remainder 50 is under 100, so it gives (50+9)/10 = 5 silver. Apart from the 64 cap,
            // rounding up means the coins charged never fall below effectivePrice.
            if (effectivePrice >= 1000) {
                int plat = effectivePrice / 1000;
                int rem = effectivePrice % 1000;
                costA = new ItemStack(ModItems.PLATINUM_COIN.get(), Math.min(64, plat));
                if (rem >= 100) {
                    int gold = (rem + 99) / 100; // Round up gold
                    costB = new ItemStack(ModItems.GOLD_COIN.get(), Math.min(64, gold));
                } else if (rem > 0) {
                    int silver = (rem + 9) / 10; // Round up silver
                    costB = new ItemStack(ModItems.SILVER_COIN.get(), Math.min(64, silver));
                }
            } else if (effectivePrice >= 100) {
                // Trace 250: 2 gold, and the remainder 50 gives 5 silver. Trace 205: 2 gold and 1
                // silver.
                int gold = effectivePrice / 100;
                int rem = effectivePrice % 100;
                costA = new ItemStack(ModItems.GOLD_COIN.get(), Math.min(64, gold));
                if (rem > 0) {
                    int silver = (rem + 9) / 10; // Round up silver
                    costB = new ItemStack(ModItems.SILVER_COIN.get(), Math.min(64, silver));
                }
            } else if (effectivePrice >= 10) {
                // No rounding is needed below 100 because the remainder is paid exactly in bronze.
                // Trace 37: 3 silver and 7 bronze.
                int silver = effectivePrice / 10;
                int remBronze = effectivePrice % 10;
                costA = new ItemStack(ModItems.SILVER_COIN.get(), Math.min(64, silver));
                if (remBronze > 0) {
                    costB = new ItemStack(ModItems.BRONZE_COIN.get(), Math.min(64, remBronze));
                }
            } else {
                costA = new ItemStack(ModItems.BRONZE_COIN.get(), Math.min(64, effectivePrice));
            }

            // The arguments are the two costs, the result, the use limit, the villager experience
            // and a 0.05f price multiplier. All three offer builders use that same multiplier.
            return new MerchantOffer(costA, costB, result, maxUses, xp, 0.05f);
        }

        /**
         * Builds an offer paid with one stack of 1..64 bronze coins, on a much smaller scale than
         * createSellOffer. Null returns and result stack sizes follow the same rules as the sell
         * offer.
         */
        public MerchantOffer createVillagerBronzeOffer(int maxUses, int xp) {
            TradesConfig trades = ModConfig.getInstance().trades;
            if (id != null && trades != null) {
                String strId = id.toString();
                if (trades.isItemExplicitlyDisabled(strId)) return null;
                if (trades.only_vanilla_items && !id.m_135827_().equals("minecraft")) return null;
            }

            int count = 1;
            if (item.m_41472_()) {
                count = Math.min(item.m_41459_(), 4);
            } else if (item instanceof net.minecraft.world.item.ArrowItem || (id != null && (id.m_135815_().contains("arrow") || id.m_135815_().contains("bolt") || id.m_135815_().contains("ammo")))) {
                count = Math.min(item.m_41459_(), 16);
            }
            ItemStack result = new ItemStack(item, count);

            int villagerPrice;
            // A configured price is clamped to 1..64 bronze, since it must fit one coin stack. A
            // price equal to the computed sell price is the seeded default and is not used here.
            if (id != null && trades != null && trades.getItemPrice(id.toString()) != null
                    && trades.getItemPrice(id.toString()) != this.priceBronze) {
                villagerPrice = Math.min(64, Math.max(1, trades.getItemPrice(id.toString())));
            } else {
                // Using the hash keeps each item's price the same on every call instead of rolling
                // it. Trace tier 3 with hash 1005: 1005 % 8 = 5, giving 14 + 5 = 19 bronze. If the
                // item passes m_41472_(), the price becomes 19 / 4 = 4.
                int hash = Math.abs(id != null ? id.hashCode() : item.hashCode());
                // Villager prices stay within 1 to 64 bronze coins
                switch (tier) {
                    case 1:
                        villagerPrice = 2 + (hash % 4); // 2 to 5 bronze
                        break;
                    case 2:
                        villagerPrice = 6 + (hash % 7); // 6 to 12 bronze
                        break;
                    case 3:
                        villagerPrice = 14 + (hash % 8); // 14 to 21 bronze
                        break;
                    case 4:
                        villagerPrice = 24 + (hash % 15); // 24 to 38 bronze
                        break;
                    default: // Tier 5
                        villagerPrice = 42 + (hash % 16); // 42 to 57 bronze
                        break;
                }
                
                if (item.m_41472_()) {
                    villagerPrice = Math.max(1, villagerPrice / 4); // edible items are cheaper
                }
                villagerPrice = Math.min(64, Math.max(1, villagerPrice));
                
                // The sell-scale price is registered, the same value createSellOffer seeds. A
                // configured price is left as it is.
                if (id != null && trades != null) {
                    trades.registerPriceIfAbsent(id.toString(), this.priceBronze);
                }
            }
            
            ItemStack costA = new ItemStack(ModItems.BRONZE_COIN.get(), villagerPrice);
            return new MerchantOffer(costA, ItemStack.f_41583_, result, maxUses, xp, 0.05f);
        }

        /**
         * Reverse trade: the player hands in one of the item and receives coins by tier, ignoring
         * any configured price. Only tier 5 looks at priceBronze: a "wom" sword priced 1000 pays 2
         * gold, a tier-5 armor priced 550 pays 1 gold, and a tier-5 food entry priced 100 pays 2
         * silver. The method returns null on the same config exclusions as the other offers.
         */
        public MerchantOffer createRecycleBuyOffer() {
            TradesConfig trades = ModConfig.getInstance().trades;
            if (id != null && trades != null) {
                String strId = id.toString();
                if (trades.isItemExplicitlyDisabled(strId)) return null;
                if (trades.only_vanilla_items && !id.m_135827_().equals("minecraft")) return null;
            }

            ItemStack costA = new ItemStack(item, 1);
            ItemStack result;
            switch (tier) {
                case 1:
                    result = new ItemStack(ModItems.BRONZE_COIN.get(), 1); // 1 bronze
                    break;
                case 2:
                    result = new ItemStack(ModItems.BRONZE_COIN.get(), 2); // 2 bronze
                    break;
                case 3:
                    result = new ItemStack(ModItems.BRONZE_COIN.get(), 3); // 3 bronze
                    break;
                case 4:
                    result = new ItemStack(ModItems.BRONZE_COIN.get(), 8); // 8 bronze
                    break;
                default: // Tier 5
                    if (priceBronze >= 800) {
                        result = new ItemStack(ModItems.GOLD_COIN.get(), 2); // 2 gold
                    } else if (priceBronze >= 300) {
                        result = new ItemStack(ModItems.GOLD_COIN.get(), 1); // 1 gold
                    } else {
                        result = new ItemStack(ModItems.SILVER_COIN.get(), 2); // 2 silver
                    }
                    break;
            }
            // Uses the five-argument MerchantOffer with no second cost. It allows 16 uses and
            // gives tier*2 experience with a floor of 2, for example 6 at tier 3 and 10 at tier 5.
            return new MerchantOffer(costA, result, 16, Math.max(2, tier * 2), 0.05f);
        }
    }

    /**
     * Maps category to tier (1..5) to a list of entries. It is filled once by ensureInitialized
     * and only read afterwards.
     */
    private static final Map<TradeCategory, Map<Integer, List<ClassifiedItem>>> CATALOG = new EnumMap<>(TradeCategory.class);
    /**
     * Holds the subset of CATALOG whose namespaces are in PRIORITY_MODS, with the same category
     * and tier layout.
     */
    private static final Map<TradeCategory, Map<Integer, List<ClassifiedItem>>> PRIORITY_CATALOG = new EnumMap<>(TradeCategory.class);
    /**
     * Read and set inside the synchronized ensureInitialized. Nothing resets it, so items
     * registered or blacklist entries added after the first scan are never picked up.
     */
    private static boolean initialized = false;

    /**
     * The first caller pays for the full registry scan, and later calls return at once.
     */
    public static synchronized void ensureInitialized() {
        if (initialized) return;
        long startTime = System.currentTimeMillis();
        
        // Every category gets all five tier lists up front. This is why later code can call
        // CATALOG.get(cat).get(tier) without null checks.
        for (TradeCategory cat : TradeCategory.values()) {
            Map<Integer, List<ClassifiedItem>> tierMap = new HashMap<>();
            Map<Integer, List<ClassifiedItem>> prioTierMap = new HashMap<>();
            for (int i = 1; i <= 5; i++) {
                tierMap.put(i, new ArrayList<>());
                prioTierMap.put(i, new ArrayList<>());
            }
            CATALOG.put(cat, tierMap);
            PRIORITY_CATALOG.put(cat, prioTierMap);
        }

        // Config entries match either an exact full id or a whole namespace written as ns followed
        // by ":*". The match is case-sensitive, unlike the namespace checks in isForbiddenItem.
        List<String> blacklist = ModConfig.getInstance().global.mod_item_blacklist;
        int totalScanned = 0;
        int totalClassified = 0;
        int totalPriority = 0;

        for (Item item : ForgeRegistries.ITEMS) {
            totalScanned++;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null) continue;
            
            String ns = id.m_135827_();
            String fullId = id.toString();

            // Skip air, own mod, blacklisted, or forbidden items
            if (item == Items.f_41852_) continue;
            // Items in this namespace are never catalogued.
            if (ns.equals("nicelight_epic_combatants")) continue;
            if (blacklist != null && (blacklist.contains(fullId) || blacklist.contains(ns + ":*"))) continue;
            if (isForbiddenItem(item, id)) continue;

            // Categorize item
            TradeCategory cat = detectCategory(item, id);
            if (cat == null) continue; // unclassified items are skipped

            // The tier is computed without regard to category, and the price then uses both. For
            // example, a tier-3 armor is priced 80 * 1.25 = 100 bronze.
            int tier = calculateTier(item, id);
            int price = calculatePrice(item, id, cat, tier);

            ClassifiedItem classified = new ClassifiedItem(item, id, tier, price);
            CATALOG.get(cat).get(tier).add(classified);
            totalClassified++;

            // The same ClassifiedItem object goes into both maps, so a priority item can be drawn
            // from either.
            if (isPriorityMod(ns)) {
                PRIORITY_CATALOG.get(cat).get(tier).add(classified);
                totalPriority++;
            }
        }

        // The flag is set only after the loop has finished.
        initialized = true;
        NicelightEpicCombatants.LOGGER.info("[ModItemClassifier] Scanned {} items, classified {} mod items ({} priority knight/fantasy items) across {} categories in {}ms.",
            totalScanned, totalClassified, totalPriority, TradeCategory.values().length, System.currentTimeMillis() - startTime);
    }

    /**
     * Returns true to exclude an item. Checks run in this order: item types, specific vanilla
     * items, the namespace set, path keywords, then stat checks inside a try. Keywords are
     * substring matches on the lowercased path, so a path containing any of them anywhere is
     * excluded; only "_large" is tested as a suffix.
     */
    private static boolean isForbiddenItem(Item item, ResourceLocation id) {
        if (item == null || id == null) return true;
        
        // Exclude spawn eggs, air, potions and a few specific vanilla items
        if (item instanceof net.minecraft.world.item.SpawnEggItem) return true;
        if (item instanceof net.minecraft.world.item.AirItem) return true;
        if (item instanceof net.minecraft.world.item.PotionItem) return true;
        if (item == Items.f_42690_ || item == Items.f_42738_ || item == Items.f_42718_) return true;
        
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);
        String p = id.m_135815_().toLowerCase(Locale.ROOT);

        // 1. Blacklisted namespaces
        if (GLOBAL_BLACKLIST_NAMESPACES.contains(ns)) return true;

        // 2. Block endgame/overpowered keywords
        if (p.contains("infinity") || p.contains("infinitum") || p.contains("eternal") || 
            p.contains("creative") || p.contains("cheat") || p.contains("admin") || 
            p.contains("debug") || p.contains("dev_") || p.contains("developer") || 
            p.contains("test") || p.contains("dummy") || p.contains("creative_only") ||
            p.contains("singularity") || p.contains("antimatter") || p.contains("anti_matter") || 
            p.contains("chaotic") || p.contains("draconic") || p.contains("wyvern") || 
            p.contains("awakened_") || p.contains("cosmic") || p.contains("neutronium") || 
            p.contains("neutron") || p.contains("unobtainable") || p.contains("god_") || 
            p.contains("godly") || p.contains("overpowered") || p.contains("op_") || 
            p.contains("nuke") || p.contains("atomic") || p.contains("radioactive") || 
            p.contains("uranium") || p.contains("plutonium") || p.contains("barrier") ||
            p.contains("command_block") || p.contains("structure_void") || 
            p.contains("jigsaw") || p.contains("light_block") || p.contains("spawn_egg") || 
            p.contains("spawner") || p.contains("bedrock") || p.contains("portal") || 
            p.contains("template") || p.contains("pattern") || p.contains("matrix") || 
            p.contains("mold") || p.contains("handle") || p.endsWith("_large") || 
            p.contains("handheld_large") || p.contains("super_")) {
            return true;
        }

        // 3. Rarity and stat checks
        try {
            ItemStack stack = new ItemStack(item);
            // Rarity is compared by its name text, so any Rarity constant whose name contains one
            // of these words is excluded.
            Rarity rarity = item.m_41460_(stack);
            if (rarity != null) {
                String rName = rarity.name().toUpperCase(Locale.ROOT);
                if (rName.contains("COSMIC") || rName.contains("DIVINE") || rName.contains("CHAOTIC") ||
                    rName.contains("CREATIVE") || rName.contains("ADMIN") || rName.contains("GOD") || 
                    rName.contains("MYTHIC") || rName.contains("UNOBTAINABLE")) {
                    return true;
                }
            }

            // ArmorItem checks on base stats
            if (item instanceof net.minecraft.world.item.ArmorItem armor) {
                if (!stack.m_41763_() || stack.m_41776_() <= 0 || stack.m_41776_() > 10000) return true;
                if (armor.m_40404_() >= 25 || armor.m_40405_() >= 10.0f) return true;
            }

            // Tool and Weapon checks
            if (item instanceof SwordItem || item instanceof net.minecraft.world.item.AxeItem || item instanceof net.minecraft.world.item.DiggerItem) {
                if (!stack.m_41763_() || stack.m_41776_() <= 0 || stack.m_41776_() > 10000) return true;
                if (item instanceof net.minecraft.world.item.TieredItem tiered) {
                    if (tiered.m_43314_().m_6631_() >= 30.0f) return true;
                }
            }

            // Ranged weapon and shield checks
            if (item instanceof net.minecraft.world.item.BowItem || item instanceof net.minecraft.world.item.CrossbowItem || item instanceof net.minecraft.world.item.ShieldItem) {
                if (!stack.m_41763_() || stack.m_41776_() <= 0 || stack.m_41776_() > 10000) return true;
            }
            
            return false;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Returns the first category whose test passes, so the order decides overlaps. A path with
     * both "ingot" and "sword" is an ingot, a "warhammer" is a weapon before the tools test sees
     * "hammer", and an AxeItem is a weapon even though axes are DiggerItems. A null result skips
     * the item.
     */
    private static TradeCategory detectCategory(Item item, ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);

        // Ingots first, nuggets excluded
        if (path.contains("ingot") && !path.contains("nugget")) {
            return TradeCategory.INGOTS;
        }

        // 1. Weapons
        if (path.startsWith("weapon_") ||
            item instanceof SwordItem || path.contains("sword") || path.contains("katana") || 
            path.contains("dagger") || path.contains("spear") || path.contains("halberd") || 
            path.contains("claymore") || path.contains("greatsword") || path.contains("mace") || 
            path.contains("rapier") || path.contains("scythe") || path.contains("uchigatana") || 
            path.contains("polearm") || path.contains("reaper") || path.contains("blade") || 
            path.contains("estoc") || path.contains("pike") || path.contains("lance") || 
            path.contains("warhammer") || path.contains("morningstar") || path.contains("lucerne")) {
            return TradeCategory.WEAPONS;
        }
        if (item instanceof net.minecraft.world.item.AxeItem || path.contains("battleaxe")) {
            return TradeCategory.WEAPONS;
        }

        // 2. Armors
        if (item instanceof net.minecraft.world.item.ArmorItem || item instanceof net.minecraft.world.item.ShieldItem ||
            path.contains("helmet") || path.contains("chestplate") || path.contains("leggings") || 
            path.contains("boots") || path.contains("shield") || path.contains("cuirass") || 
            path.contains("greaves") || path.contains("pauldrons") || path.contains("coif") || 
            path.contains("hauberk") || path.contains("gambeson") || path.contains("armet") || 
            path.contains("bascinet") || path.contains("sallet") || path.contains("barbute") || 
            path.contains("brigandine") || path.contains("cuisse") || path.contains("pants")) {
            return TradeCategory.ARMORS;
        }

        // 3. Ranged
        if (item instanceof net.minecraft.world.item.BowItem || item instanceof net.minecraft.world.item.CrossbowItem || item instanceof net.minecraft.world.item.ArrowItem ||
            path.contains("bow") || path.contains("crossbow") || path.contains("arrow") || 
            path.contains("quiver") || path.contains("bolt") || path.contains("gun") || path.contains("ammo")) {
            return TradeCategory.RANGED;
        }

        // 4. Tools
        if (item instanceof net.minecraft.world.item.PickaxeItem || item instanceof net.minecraft.world.item.ShovelItem || 
            item instanceof net.minecraft.world.item.HoeItem || item instanceof net.minecraft.world.item.DiggerItem || 
            item instanceof net.minecraft.world.item.FishingRodItem || item instanceof net.minecraft.world.item.ShearsItem || 
            path.contains("pickaxe") || path.contains("shovel") || path.contains("hoe") || 
            path.contains("hammer") || path.contains("wrench") || path.contains("drill")) {
            return TradeCategory.TOOLS;
        }

        // 5. Magic / Potions / Enchanted Books / Scrolls
        if (item instanceof PotionItem || item instanceof net.minecraft.world.item.EnchantedBookItem ||
            path.contains("potion") || path.contains("scroll") || path.contains("tome") || 
            path.contains("spell") || path.contains("essence") || path.contains("elixir") || 
            path.contains("crystal") || path.contains("gem") || path.contains("rune") || 
            path.contains("relic") || path.contains("artifact") || path.contains("charm")) {
            return TradeCategory.MAGIC;
        }

        // 6. Food / Rations
        if (item.m_41472_() || path.contains("bread") || path.contains("meat") || path.contains("apple") || 
            path.contains("stew") || path.contains("soup") || path.contains("pie") || path.contains("cookie") || 
            path.contains("wine") || path.contains("beer") || path.contains("ration")) {
            return TradeCategory.FOOD;
        }

        // 7. Treasure: epic rarity or trophy-like items
        if (item.m_41460_(new ItemStack(item)) == Rarity.EPIC || path.contains("crown") || 
            path.contains("medal") || path.contains("trophy")) {
            return TradeCategory.TREASURE;
        }

        return null; // Unclassified (skipped for trades)
    }

    /**
     * Always returns a value in 1..5. Tests run in this order: name keywords for 5, then 4, then
     * 3; rarity EPIC or RARE; armor stats; tool tier; UNCOMMON; otherwise 2. For example,
     * "diamond_sword" hits the "diamond" keyword and is 4 before the Tiers check is reached, and
     * "steel_helmet" is 3.
     */
    private static int calculateTier(Item item, ResourceLocation id) {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        String ns = id.m_135827_().toLowerCase(Locale.ROOT);

        // Special tiers mapping for specific items
        if (ns.equals("wom") || path.contains("wom") || path.contains("miracle") || path.contains("dark_") || 
            path.contains("damascus") || path.contains("netherite") || path.contains("boss") || path.contains("malenia")) {
            return 5;
        }
        if (path.contains("gothic") || path.contains("crusader") || path.contains("maximilian") || 
            path.contains("diamond") || path.contains("banished_knight")) {
            return 4;
        }
        if (path.contains("steel") || path.contains("silver") || path.contains("chivalric") || 
            path.contains("knight")) {
            return 3;
        }

        ItemStack stack = new ItemStack(item);
        Rarity rarity = item.m_41460_(stack);

        if (rarity == Rarity.EPIC) return 5;
        if (rarity == Rarity.RARE) return 4;

        // Trace defense 6 and toughness 2.0: neither reaches 7 or 3.0, but 6 ≥ 5, so the tier is
        // 4. Defense 2 with no toughness gives 2.
        if (item instanceof net.minecraft.world.item.ArmorItem armor) {
            int defense = armor.m_40404_();
            float toughness = armor.m_40405_();
            if (defense >= 7 || toughness >= 3.0f) return 5;
            if (defense >= 5 || toughness >= 1.5f) return 4;
            if (defense >= 3) return 3;
            if (defense >= 2) return 2;
            return 1;
        }

        // Tiered items whose tier is none of these vanilla constants fall through to the rarity
        // default below. Iron, stone and gold all map to 2.
        if (item instanceof net.minecraft.world.item.TieredItem tiered) {
            net.minecraft.world.item.Tier tier = tiered.m_43314_();
            if (tier == net.minecraft.world.item.Tiers.NETHERITE) return 5;
            if (tier == net.minecraft.world.item.Tiers.DIAMOND) return 4;
            if (tier == net.minecraft.world.item.Tiers.IRON) return 2;
            if (tier == net.minecraft.world.item.Tiers.STONE || tier == net.minecraft.world.item.Tiers.GOLD) return 2;
            if (tier == net.minecraft.world.item.Tiers.WOOD) return 1;
        }

        if (rarity == Rarity.UNCOMMON) return 3;
        return 2;
    }

    /**
     * Examples: tier-4 food costs 200 / 5 = 40, tier-1 food costs max(2, 2) = 2, tier-2 armor
     * costs 30 * 1.25 = 37 after truncation, and tier-3 treasure costs 120.
     */
    private static int calculatePrice(Item item, ResourceLocation id, TradeCategory cat, int tier) {
        String ns = id != null ? id.m_135827_().toLowerCase(Locale.ROOT) : "";
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : "";

        // Fixed price brackets for special items
        if (ns.equals("wom") || path.contains("wom") || path.contains("miracle") ||
            path.contains("the_incinerator") || path.contains("ignitium") || path.contains("witherite") ||
            path.contains("malenia") || path.contains("monstrous_horn")) {
            if (path.contains("scythe") || path.contains("blade") || path.contains("sword") || path.contains("katana") || path.contains("relic")) {
                return 1000;
            }
            return 850;
        }

        // Base coin costs in Bronze:
        int base;
        switch (tier) {
            case 1:  base = 10;  break;
            case 2:  base = 30;  break;
            case 3:  base = 80;  break;
            case 4:  base = 200; break;
            default: base = 500; break;
        }

        if (cat == TradeCategory.FOOD) return Math.max(2, base / 5);
        // At tier 5 armor is capped at 550, treasure at 600 and weapons at 500, instead of base
        // 500 scaled by 1.25 or 1.5. Tier-5 food still drops to 100.
        if (cat == TradeCategory.ARMORS) {
            if (tier == 5) return 550; // Cap tier 5 armors
            return (int) (base * 1.25);
        }
        if (cat == TradeCategory.TREASURE) {
            if (tier == 5) return 600; // Cap tier 5 treasure
            return (int) (base * 1.5);
        }
        if (cat == TradeCategory.WEAPONS && tier == 5) return 500;

        return base;
    }

    /**
     * Retrieve random item from category and target tier
     */
    public static ClassifiedItem getRandomItem(TradeCategory cat, int tier, boolean preferPriority, RandomSource random) {
        ensureInitialized();

        // When preferPriority is true the random check is short-circuited, so no random value is
        // consumed; otherwise priority is tried first 75% of the time. An empty priority list for
        // this exact tier falls through to the full catalog, not to other priority tiers.
        if (preferPriority || random.m_188501_() < 0.75f) {
            Map<Integer, List<ClassifiedItem>> prioTierMap = PRIORITY_CATALOG.get(cat);
            if (prioTierMap != null) {
                List<ClassifiedItem> prioList = prioTierMap.get(tier);
                if (prioList != null && !prioList.isEmpty()) {
                    return prioList.get(random.m_188503_(prioList.size()));
                }
            }
        }

        Map<Integer, List<ClassifiedItem>> tierMap = CATALOG.get(cat);
        if (tierMap == null) return null;

        List<ClassifiedItem> list = tierMap.get(tier);
        // The fallback walks tier-1, tier, tier+1 in ascending order, so a missing tier 3 takes
        // tier 2 before tier 4. An out-of-range tier such as 7 gets an empty window and goes
        // straight to the any-tier scan, which takes the lowest non-empty tier. The result is null
        // only when the whole category is empty.
        if (list == null || list.isEmpty()) {
            // Tier fallback: try ±1 tier
            for (int fallback = Math.max(1, tier - 1); fallback <= Math.min(5, tier + 1); fallback++) {
                list = tierMap.get(fallback);
                if (list != null && !list.isEmpty()) break;
            }
            
            // Fallback: try any tier inside category
            if (list == null || list.isEmpty()) {
                for (int t = 1; t <= 5; t++) {
                    list = tierMap.get(t);
                    if (list != null && !list.isEmpty()) break;
                }
            }
        }

        if (list != null && !list.isEmpty()) {
            return list.get(random.m_188503_(list.size()));
        }
        return null;
    }

    /**
     * Unlike getRandomItem, this never reads the full catalog, and it falls back to the lowest
     * non-empty priority tier rather than to neighbouring tiers. It returns null when no priority
     * namespace supplied anything in this category.
     */
    public static ClassifiedItem getRandomPriorityItem(TradeCategory cat, int tier, RandomSource random) {
        ensureInitialized();
        
        Map<Integer, List<ClassifiedItem>> prioTierMap = PRIORITY_CATALOG.get(cat);
        if (prioTierMap != null) {
            List<ClassifiedItem> prioList = prioTierMap.get(tier);
            if (prioList != null && !prioList.isEmpty()) {
                return prioList.get(random.m_188503_(prioList.size()));
            }
            
            // Fallback to any priority tier in this category
            for (int t = 1; t <= 5; t++) {
                List<ClassifiedItem> fallbackList = prioTierMap.get(t);
                if (fallbackList != null && !fallbackList.isEmpty()) {
                    return fallbackList.get(random.m_188503_(fallbackList.size()));
                }
            }
        }
        
        return null;
    }

    /**
     * Professions without a mapping yield null, and mapped professions always prefer priority
     * items.
     */
    public static ClassifiedItem getRandomItemForProfession(VillagerProfession profession, int tier, RandomSource random) {
        TradeCategory cat = mapProfessionToCategory(profession);
        if (cat == null) return null;
        return getRandomItem(cat, tier, true, random);
    }

    public static ClassifiedItem getRandomTreasure(int tier, RandomSource random) {
        // Try treasure, weapons, armors and magic, starting at a random one
        TradeCategory[] cats = {TradeCategory.TREASURE, TradeCategory.WEAPONS, TradeCategory.ARMORS, TradeCategory.MAGIC};
        // The random start index spreads picks across the four categories. getRandomItem returns
        // null only for an empty category, so the result comes from the first non-empty category
        // counting from that start.
        int startIdx = random.m_188503_(cats.length);
        for (int i = 0; i < cats.length; i++) {
            TradeCategory cat = cats[(startIdx + i) % cats.length];
            ClassifiedItem item = getRandomItem(cat, tier, true, random);
            if (item != null) return item;
        }
        return null;
    }

    /**
     * Picks uniformly over every catalogued ingot regardless of tier, so tiers holding more ingots
     * are chosen proportionally more often. The list is rebuilt on each call, and the result is
     * null when no ingot was classified.
     */
    public static ClassifiedItem getRandomIngot(RandomSource random) {
        ensureInitialized();
        List<ClassifiedItem> ingots = new ArrayList<>();
        for (int t = 1; t <= 5; t++) {
            List<ClassifiedItem> list = CATALOG.get(TradeCategory.INGOTS).get(t);
            if (list != null) ingots.addAll(list);
        }
        if (ingots.isEmpty()) return null;
        return ingots.get(random.m_188503_(ingots.size()));
    }

    /**
     * For example, another mod's "steel_ingot" (tier 3 through the steel keyword) qualifies, while
     * one whose path contains "netherite" (tier 5) does not.
     */
    public static ClassifiedItem getRandomCommonModIngot(RandomSource random) {
        ensureInitialized();
        List<ClassifiedItem> ingots = new ArrayList<>();
        // Only tier 2-3 non-vanilla ingots
        for (int t = 2; t <= 3; t++) {
            List<ClassifiedItem> list = CATALOG.get(TradeCategory.INGOTS).get(t);
            if (list != null) {
                for (ClassifiedItem ci : list) {
                    if (!ci.id.m_135827_().equals("minecraft")) {
                        ingots.add(ci);
                    }
                }
            }
        }
        if (ingots.isEmpty()) return null;
        return ingots.get(random.m_188503_(ingots.size()));
    }

    /**
     * Matches the keyword as a substring of the lowercased path across all tiers, vanilla ids
     * included, so "iron" matches both the vanilla ingot and any mod ingot whose path contains it.
     * A null keyword throws.
     */
    public static ClassifiedItem getIngotByKeyword(String keyword, RandomSource random) {
        ensureInitialized();
        List<ClassifiedItem> matches = new ArrayList<>();
        String kw = keyword.toLowerCase(Locale.ROOT);
        for (int t = 1; t <= 5; t++) {
            List<ClassifiedItem> list = CATALOG.get(TradeCategory.INGOTS).get(t);
            if (list != null) {
                for (ClassifiedItem ci : list) {
                    if (ci.id.m_135815_().toLowerCase(Locale.ROOT).contains(kw)) {
                        matches.add(ci);
                    }
                }
            }
        }
        if (matches.isEmpty()) return null;
        return matches.get(random.m_188503_(matches.size()));
    }

    /**
     * Maps twelve profession constants onto six categories, with several professions sharing a
     * category. Any profession not listed, null included, returns null.
     */
    private static TradeCategory mapProfessionToCategory(VillagerProfession prof) {
        if (prof == VillagerProfession.f_35599_) return TradeCategory.WEAPONS;
        if (prof == VillagerProfession.f_35586_) return TradeCategory.ARMORS;
        if (prof == VillagerProfession.f_35598_) return TradeCategory.TOOLS;
        if (prof == VillagerProfession.f_35592_) return TradeCategory.RANGED;
        if (prof == VillagerProfession.f_35589_) return TradeCategory.MAGIC;
        if (prof == VillagerProfession.f_35594_) return TradeCategory.MAGIC;
        if (prof == VillagerProfession.f_35590_ || prof == VillagerProfession.f_35587_) return TradeCategory.FOOD;
        if (prof == VillagerProfession.f_35591_) return TradeCategory.FOOD;
        if (prof == VillagerProfession.f_35593_) return TradeCategory.ARMORS;
        if (prof == VillagerProfession.f_35595_) return TradeCategory.TOOLS;
        if (prof == VillagerProfession.f_35597_) return TradeCategory.FOOD;
        return null;
    }
}
