// Stand-in for Minecraft's MerchantMenu (host): payment, result and player slots over a merchant's offers.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ClientSideMerchant;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    /** trader */
    private final Merchant f_40027_;
    /** tradeContainer */
    private final MerchantContainer f_40028_;

    /** Client side: a merchant that only holds the offers it is sent. */
    public MerchantMenu(int containerId, Inventory inventory) { this(containerId, inventory, new ClientSideMerchant(inventory.f_35978_)); }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.f_39975_, containerId);
        this.f_40027_ = trader;
        this.f_40028_ = new MerchantContainer(trader);
        m_38897_(new Slot(f_40028_, 0, 136, 37));
        m_38897_(new Slot(f_40028_, 1, 162, 37));
        m_38897_(new MerchantResultSlot(inventory.f_35978_, trader, f_40028_, 2, 220, 37));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, 108 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 108 + col * 18, 142));
    }

    @Override public void m_6199_(Container container) { f_40028_.m_40010_(); }

    /** setSelectionHint */
    public void m_40063_(int index) { f_40028_.m_40020_(index); }
    public void setSelectionHint(int index) { m_40063_(index); }

    /** getOffers */
    public MerchantOffers m_40075_() { return f_40027_.m_6616_(); }
    public MerchantOffers getOffers() { return m_40075_(); }
    /** The client's menu takes the offers the server sent (its merchant is a ClientSideMerchant). */
    public void standinSetOffers(MerchantOffers offers) { f_40027_.m_6255_(offers); }

    /** stillValid: while the player is the merchant's customer. */
    @Override public boolean m_6875_(Player player) { return f_40027_.m_7962_() == player; }

    /** quickMoveStack: result or payments go to the inventory; inventory goes to the payments. */
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        if (index == 2) {
            ItemStack taken = stack.m_41777_();
            if (!m_38903_(taken, 3, 39, true)) return ItemStack.f_41583_;
            slot.m_142406_(player, before);
            return before;
        }
        boolean moved = index < 2 ? m_38903_(stack, 3, 39, false) : m_38903_(stack, 0, 2, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        return before;
    }

    /** removed: the merchant loses its customer and the payments go back. */
    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        f_40027_.m_7189_(null);
        for (int i = 0; i < 2; i++) {
            ItemStack s = f_40028_.m_8016_(i);
            if (!s.m_41619_() && !player.m_150109_().m_36054_(s)) player.m_36176_(s, false);
        }
    }
}
