/*
 * Decorates another trade listing by asking it for an offer. When the first cost, second cost or
 * result is an Items.f_42616_ stack, it returns a new offer with that slot replaced by bronze
 * coins. Costs are multiplied by the configured emerald_to_bronze_ratio, while results keep their
 * count, and each count is clamped to 1..64. Offers without that item pass through unchanged. A
 * wrapped listing that is null, throws, returns null, or lacks a first cost or result yields null
 * instead.
 */
package com.daldania.nicelight.epiccombatants.trade;

import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.registry.ModItems;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

import org.jetbrains.annotations.Nullable;

/**
 * Wraps a vanilla ItemListing and converts any Emerald costs or rewards
 * to Bronze Coins (costs by the configured ratio, rewards 1:1). Used to
 * replace emeralds in Villager and Wandering Trader trades with the mod's
 * custom currency.
 */
public class EmeraldToCoinTradeWrapper implements VillagerTrades.ItemListing {

    private final VillagerTrades.ItemListing original;

    public EmeraldToCoinTradeWrapper(VillagerTrades.ItemListing original) {
        this.original = original;
    }

    @Nullable
    @Override
    public net.minecraft.world.item.trading.MerchantOffer m_213663_(Entity trader,
            RandomSource random) {
        if (original == null) return null;

        MerchantOffer offer;
        // Any Throwable from the wrapped listing becomes a null offer, so the error does not
        // propagate from here.
        try {
            offer = original.m_213663_(trader, random);
        } catch (Throwable t) {
            return null;
        }
        if (offer == null) return null;

        ItemStack costA = offer.m_45352_();
        ItemStack costB = offer.m_45364_();
        ItemStack result = offer.m_45368_();

        if (costA == null || result == null) {
            return null;
        }

        boolean hasEmeraldA = !costA.m_41619_() &&
            costA.m_41720_() == Items.f_42616_;
        boolean hasEmeraldB = costB != null && !costB.m_41619_() &&
            costB.m_41720_() == Items.f_42616_;
        boolean hasEmeraldResult = !result.m_41619_() &&
            result.m_41720_() == Items.f_42616_;

        if (!hasEmeraldA && !hasEmeraldB && !hasEmeraldResult) {
            return offer;
        }

        // Convert per config ratio.
        int ratio = Math.max(1, ModConfig.getInstance().global.emerald_to_bronze_ratio);

        // The copies keep every slot that is not converted as it was, so the new offer differs
        // only in the converted slots.
        ItemStack newCostA = costA.m_41777_();
        ItemStack newCostB = costB != null ? costB.m_41777_() : ItemStack.f_41583_;
        ItemStack newResult = result.m_41777_();

        if (hasEmeraldA) {
            // The ratio is floored at 1 first. For example, 5 items at ratio 10 give 50 coins,
            // while 8 at ratio 10 would be 80 and is clamped to one stack of 64.
            int totalBronze = Math.min(64, Math.max(1, costA.m_41613_() * ratio));
            newCostA = new ItemStack(ModItems.BRONZE_COIN.get(), totalBronze);
        }
        // Rechecking newCostB means a null costB, which was replaced by ItemStack.f_41583_ above,
        // is never converted.
        if (hasEmeraldB && !newCostB.m_41619_() && newCostB.m_41720_() == Items.f_42616_) {
            int totalBronze = Math.min(64, Math.max(1, costB.m_41613_() * ratio));
            newCostB = new ItemStack(ModItems.BRONZE_COIN.get(), totalBronze);
        }
        if (hasEmeraldResult) {
            // Results convert 1:1 without the ratio but are still clamped to 1..64.
            int totalBronze = Math.min(64, Math.max(1, result.m_41613_()));
            newResult = new ItemStack(ModItems.BRONZE_COIN.get(), totalBronze);
        }

        if (newCostA.m_41619_() || newResult.m_41619_()) {
            return offer;
        }

        MerchantOffer converted = new MerchantOffer(
            newCostA,
            newCostB,
            newResult,
            offer.m_45371_(),
            offer.m_45373_(),
            offer.m_45379_(),
            offer.m_45378_(),
            offer.m_45375_()
        );
        // Carries over the wrapped offer's m_45377_ value, which the constructor above does not
        // take.
        converted.m_45359_(offer.m_45377_());
        return converted;
    }
}
