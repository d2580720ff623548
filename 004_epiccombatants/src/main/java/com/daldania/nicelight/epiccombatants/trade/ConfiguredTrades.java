/*
 * Builds merchant offers from the enabled custom_trades config entries and appends them to the
 * given list. Each entry's item ids are resolved and its counts checked. Any failure skips only
 * that entry with a warning, so the remaining entries are still added.
 */
package com.daldania.nicelight.epiccombatants.trade;

import com.daldania.nicelight.epiccombatants.NicelightEpicCombatants;
import com.daldania.nicelight.epiccombatants.config.EditableConfigs;
import com.daldania.nicelight.epiccombatants.config.ModConfig;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public final class ConfiguredTrades {
    public static void append(MerchantOffers offers) {
        for (EditableConfigs.TradeEntry trade : ModConfig.getInstance().trading.custom_trades) {
            if (!trade.enabled) continue;
            try {
                var costItem = item(trade.cost_item);
                var result = item(trade.result_item);
                checkCount(costItem, trade.cost_count);
                checkCount(result, trade.result_count);
                var costB = Optional.<ItemCost>empty();
                // A blank cost_b_item means the offer has a single cost.
                if (!trade.cost_b_item.isBlank()) {
                    var second = item(trade.cost_b_item);
                    checkCount(second, trade.cost_b_count);
                    costB = Optional.of(new ItemCost(second, trade.cost_b_count));
                }
                // Arguments after the result are max uses, xp and price multiplier, taken directly
                // from the entry.
                offers.add(new MerchantOffer(new ItemCost(costItem, trade.cost_count), costB,
                        new ItemStack(result, trade.result_count), trade.max_uses, trade.xp,
                        trade.price_multiplier));
            } catch (RuntimeException error) {
                NicelightEpicCombatants.LOGGER.warn(
                        "[Config] Skipping custom NPC trade {}: {}", trade.result_item, error.getMessage());
            }
        }
    }

    /**
     * Rejects unparseable ids, ids missing from the registry, and air, so each slot of a built
     * offer holds a real item.
     */
    private static Item item(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null || !BuiltInRegistries.ITEM.containsKey(key)) {
            throw new IllegalArgumentException("Unknown item ID: " + id);
        }
        Item item = BuiltInRegistries.ITEM.get(key);
        if (item == Items.AIR) throw new IllegalArgumentException("Air is not a trade item");
        return item;
    }

    /**
     * Counts must be from 1 to min(64, max stack size): an item stacking to 16 fails at 17, and an
     * unstackable item allows only 1.
     */
    private static void checkCount(Item item, int count) {
        if (count < 1 || count > Math.min(64, new ItemStack(item).getMaxStackSize())) {
            throw new IllegalArgumentException("Invalid stack count for " + item);
        }
    }
}
