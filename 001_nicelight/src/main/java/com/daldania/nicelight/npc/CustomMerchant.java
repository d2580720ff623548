/*
 * Implements the Merchant interface as a trade holder bound to one Player, with no villager entity
 * behind it. Callers fill a MerchantOffers list through addOffer. The interface methods then
 * return that list, the stored xp value and the constructor's player. m_183595_ takes its answer
 * from a flag on that player's level.
 */
package com.daldania.nicelight.npc;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.jetbrains.annotations.Nullable;

public class CustomMerchant implements Merchant {

    /**
     * Set once in the constructor; m_7189_ ignores its argument, so m_7962_ always returns this
     * player.
     */
    private final Player player;
    private MerchantOffers offers;
    private int xp;

    public CustomMerchant(Player player) {
        this.player = player;
        this.offers = new MerchantOffers();
    }

    public void addOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xpReward, float priceMultiplier) {
        // Appends in call order, so the first offer added is index 0. The 0 passed as the fourth
        // argument is the offer's starting use count.
        offers.add(new MerchantOffer(costA, costB, result, 0, maxUses, xpReward, priceMultiplier));
    }

    public void addOffer(ItemStack costA, ItemStack result, int maxUses, int xpReward, float priceMultiplier) {
        // Fills the second cost slot with ItemStack.f_41583_ and forwards every other argument
        // unchanged.
        addOffer(costA, ItemStack.f_41583_, result, maxUses, xpReward, priceMultiplier);
    }

    @Override
    public void m_7189_(@Nullable Player pPlayer) {
    }

    @Nullable
    @Override
    public Player m_7962_() {
        return player;
    }

    @Override
    public MerchantOffers m_6616_() {
        return offers;
    }

    @Override
    public void m_6255_(MerchantOffers pOffers) {
        // Replaces the list object rather than copying into it, so later addOffer calls add to
        // pOffers.
        this.offers = pOffers;
    }

    @Override
    public void m_6996_(MerchantOffer pOffer) {
        // The merchant keeps no trade counts of its own; all bookkeeping is left to the offer's
        // m_45374_.
        pOffer.m_45374_();
    }

    @Override
    public void m_7713_(ItemStack pStack) {
    }

    @Override
    public int m_7809_() {
        return xp;
    }

    @Override
    public void m_6621_(int pXp) {
        this.xp = pXp;
    }

    @Override
    public boolean m_7826_() {
        return false;
    }

    @Override
    public SoundEvent m_7596_() {
        return SoundEvents.f_12509_;
    }

    @Override
    public boolean m_183595_() {
        return player.m_9236_().f_46443_;
    }
}
