// Stand-in for Minecraft's MerchantContainer (host): the two payment slots and the result of a trade menu.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantContainer implements Container {
    private final Merchant merchant;
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(3, ItemStack.f_41583_);
    private MerchantOffer activeOffer;
    private int selectionHint;

    public MerchantContainer(Merchant merchant) { this.merchant = merchant; }

    @Override public int m_6643_() { return items.size(); }
    @Override public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public ItemStack m_7407_(int slot, int amount) {
        ItemStack s = items.get(slot);
        if (slot == 2 && !s.m_41619_()) { items.set(2, ItemStack.f_41583_); return s; }
        ItemStack taken = s.m_41619_() ? ItemStack.f_41583_ : s.m_41620_(amount);
        if (slot != 2) m_40010_();
        return taken;
    }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = items.get(slot); items.set(slot, ItemStack.f_41583_); return s; }
    @Override public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (slot != 2) m_40010_();
    }
    @Override public void m_6596_() { m_40010_(); }
    @Override public void m_6211_() { for (int i = 0; i < 3; i++) items.set(i, ItemStack.f_41583_); }

    /** updateSellItem: the result slot shows what the payments buy. */
    public void m_40010_() {
        activeOffer = null;
        ItemStack a = items.get(0), b = items.get(1);
        if (a.m_41619_()) { a = b; b = ItemStack.f_41583_; }
        if (a.m_41619_()) { items.set(2, ItemStack.f_41583_); return; }
        MerchantOffers offers = merchant.m_6616_();
        MerchantOffer offer = offers == null ? null : offers.m_45389_(a, b, selectionHint);
        if (offer == null || offer.m_45380_()) {
            activeOffer = offer;
            offer = offers == null ? null : offers.m_45389_(b, a, selectionHint);
        }
        // No future xp is kept for the offer, unlike Minecraft, which also records the offer's xp.
        if (offer != null && !offer.m_45380_()) {
            activeOffer = offer;
            items.set(2, offer.m_45370_());
        } else {
            items.set(2, ItemStack.f_41583_);
        }
        merchant.m_7713_(items.get(2));
    }

    /** getActiveOffer */
    public MerchantOffer m_40025_() { return activeOffer; }
    /** setSelectionHint */
    public void m_40020_(int hint) { this.selectionHint = hint; m_40010_(); }
}
