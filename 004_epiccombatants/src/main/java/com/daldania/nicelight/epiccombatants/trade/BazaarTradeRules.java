/*
 * Filters and reprices merchant offers according to the trading config. apply empties the list
 * when trading is off; otherwise it drops offers with disallowed items. For each offer paid in
 * currency that does not sell currency, it then swaps the cost for one payment stack, taken from a
 * per-item rule or computed automatically. Coin worth is counted in bronze units, so an automatic
 * price is the bronze total divided up into the chosen coin. Invalid currency or price settings
 * are logged and leave the offer as it was.
 */
package com.daldania.nicelight.epiccombatants.trade;

import com.daldania.nicelight.epiccombatants.NicelightEpicCombatants;
import com.daldania.nicelight.epiccombatants.config.ModConfig;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public final class BazaarTradeRules {
    public static boolean enabled() {
        return ModConfig.getInstance().trading.trading_enabled;
    }

    /**
     * Only this mod's four coins have a worth, in bronze units (bronze 1, silver 10, gold 100,
     * platinum 1000); any other item, including other namespaces' coins, gives 0.
     */
    private static int coinValue(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (!id.getNamespace().equals("nicelight_epic_combatants")) return 0;
        return switch (id.getPath()) {
            case "bronze_coin" -> 1;
            case "silver_coin" -> 10;
            case "gold_coin" -> 100;
            case "platinum_coin" -> 1000;
            default -> 0;
        };
    }

    /**
     * Emeralds and the three "numismaticoverhaul" coins count as currency even though coinValue
     * gives them 0, so they can be prices but never feed automatic pricing. Because && binds
     * tighter than ||, the namespace and path checks pair up.
     */
    private static boolean currency(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return coinValue(stack) > 0 || stack.is(Items.EMERALD)
                || id.getNamespace().equals("numismaticoverhaul")
                && Set.of("bronze_coin", "silver_coin", "gold_coin").contains(id.getPath());
    }

    /**
     * Empty stacks pass, so an offer with no second cost is not rejected for it. A per-item rule
     * with blocked set is checked first, then the id and mod blocklists. After those, vanilla
     * items and currency pass, and other modded items pass only when allow_modded_items is on.
     */
    public static boolean allowed(ItemStack stack) {
        if (stack.isEmpty()) return true;
        var config = ModConfig.getInstance().trading;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        var rule = config.item_prices.get(id.toString());
        if (rule != null && rule.blocked) return false;
        if (config.blocked_item_ids.contains(id.toString())
                || config.blocked_mod_ids.contains(id.getNamespace())) {
            return false;
        }
        return config.allow_modded_items
                || id.getNamespace().equals("minecraft") || currency(stack);
    }

    /**
     * A null offer is rejected; the first cost, second cost and result must all pass.
     */
    public static boolean allowed(MerchantOffer offer) {
        return offer != null && allowed(offer.getBaseCostA()) && allowed(offer.getCostB())
                && allowed(offer.getResult());
    }

    /**
     * Returns null to mark the offer for dropping when trading is off or any of its items is
     * disallowed.
     */
    public static MerchantOffer filter(MerchantOffer offer) {
        return enabled() && allowed(offer) ? offer : null;
    }

    public static void apply(MerchantOffers offers) {
        apply(offers, false);
    }

    public static void apply(MerchantOffers offers, boolean record) {
        // With trading disabled, no offer survives.
        if (!enabled()) {
            offers.clear();
            return;
        }
        offers.removeIf(offer -> !allowed(offer));
        var config = ModConfig.getInstance().trading;
        for (int index = 0; index < offers.size(); index++) {
            MerchantOffer offer = offers.get(index);
            // Only offers bought with currency and not selling currency are repriced, so coin
            // exchanges stay untouched.
            if (!currency(offer.getBaseCostA()) || currency(offer.getResult())) continue;
            String id = BuiltInRegistries.ITEM.getKey(offer.getResult().getItem()).toString();
            var rule = config.item_prices.get(id);
            String currencyId = null;
            int price = 0;
            // An enabled rule supplies currency and price; automatic pricing below can then
            // override both.
            if (rule != null && rule.enabled) {
                currencyId = rule.currency_item;
                price = rule.price;
            }
            // Automatic pricing needs the first cost to be a NiceLight coin and the second cost to
            // be either empty or also a coin.
            if (config.auto_set_prices && coinValue(offer.getBaseCostA()) > 0
                    && (offer.getCostB().isEmpty() || coinValue(offer.getCostB()) > 0)) {
                currencyId = config.auto_price_currency;
                Item coin;
                try {
                    coin = resolve(currencyId);
                } catch (RuntimeException error) {
                    NicelightEpicCombatants.LOGGER.warn(
                            "[Config] Invalid automatic currency: {}", currencyId);
                    // Skipping here keeps the original offer in place.
                    continue;
                }
                int unit = coinValue(new ItemStack(coin));
                if (unit == 0) {
                    NicelightEpicCombatants.LOGGER.warn(
                            "[Config] Automatic pricing requires a NiceLight coin: {}", currencyId);
                    continue;
                }
                // Example: an offer costing 3 silver plus 5 bronze is 35 bronze; with gold as the
                // automatic currency, unit is 100 and (35 + 99) / 100 = 1, then clamped to the min
                // and max. An enabled rule of 2 gold gives 200 bronze instead of the offer's own
                // cost.
                int bronze = rule != null && rule.enabled
                        ? (ruleCoinValue(rule.currency_item) * rule.price)
                        : coinValue(offer.getBaseCostA()) * offer.getBaseCostA().getCount()
                                + coinValue(offer.getCostB()) * offer.getCostB().getCount();
                // Round the bronze total up to whole units of the automatic currency.
                price = Math.max(config.auto_min_price,
                        Math.min(config.auto_max_price, (bronze + unit - 1) / unit));
            }
            // With no rule and no automatic pricing, the offer is left alone.
            if (currencyId == null) continue;
            try {
                Item payment = resolve(currencyId);
                // The price must fit in one stack capped at 64; for a payment item that stacks to
                // 16, only 1 to 16 is valid.
                if (!currency(new ItemStack(payment))
                        || price < 1 || price > Math.min(64, new ItemStack(payment).getMaxStackSize())) {
                    throw new IllegalArgumentException("Invalid payment currency or price");
                }
                // The new offer keeps a copy of the result, plus the uses, max uses and xp. It
                // drops the second cost and sets the price multiplier and demand to 0.
                MerchantOffer priced = new MerchantOffer(
                        new ItemCost(payment, price), Optional.empty(),
                        offer.getResult().copy(), offer.getUses(), offer.getMaxUses(),
                        offer.getXp(), 0f, 0);
                // The repriced offer is checked again; if it fails, the old offer is written back.
                if (allowed(priced)) offers.set(index, priced);
                else offers.set(index, offer);
            } catch (RuntimeException error) {
                NicelightEpicCombatants.LOGGER.warn("[Config] Price override skipped for {}: {}",
                        id, error.getMessage());
            }
        }
    }

    /**
     * An unparseable or unknown id gives 0, so the rule's bronze total is 0 and the automatic
     * price comes only from the clamp bounds.
     */
    private static int ruleCoinValue(String value) {
        try {
            return coinValue(new ItemStack(resolve(value)));
        } catch (RuntimeException error) {
            return 0;
        }
    }

    /**
     * Throws for a malformed id or one absent from the item registry; callers catch it as a
     * RuntimeException.
     */
    private static Item resolve(String value) {
        ResourceLocation id = ResourceLocation.tryParse(value);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            throw new IllegalArgumentException("Unknown currency: " + value);
        }
        return BuiltInRegistries.ITEM.get(id);
    }
}
