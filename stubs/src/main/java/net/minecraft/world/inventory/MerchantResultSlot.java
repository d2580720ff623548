// Stand-in for Minecraft's MerchantResultSlot (host): taking the result pays the costs and counts a use.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantResultSlot extends Slot {
    private final MerchantContainer slots;
    private final Merchant merchant;

    public MerchantResultSlot(Player player, Merchant merchant, MerchantContainer slots, int slot, int x, int y) {
        super(slots, slot, x, y);
        this.merchant = merchant;
        this.slots = slots;
    }

    @Override public boolean m_5857_(ItemStack stack) { return false; }

    /** onTake: the active offer takes its costs from the payment slots and is counted. */
    @Override public void m_142406_(Player player, ItemStack stack) {
        MerchantOffer offer = slots.m_40025_();
        if (offer == null) return;
        ItemStack a = slots.m_8020_(0), b = slots.m_8020_(1);
        if (offer.m_45361_(a, b) || offer.m_45361_(b, a)) {
            merchant.m_6996_(offer);
            merchant.m_6621_(merchant.m_7809_() + offer.m_45379_());
            slots.m_6836_(0, a);
            slots.m_6836_(1, b);
        }
    }
}
