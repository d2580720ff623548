// Stand-in for Minecraft's AbstractContainerMenu (host): a menu's slots, carried stack and click handling.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    /** containerId */
    public final int f_38840_;
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;
    private int stateId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
        this.containerId = containerId;
    }

    /** getType */
    public MenuType<?> m_6772_() { return menuType; }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** getSlot */
    public Slot m_38853_(int index) { return f_38839_.get(index); }
    public Slot getSlot(int index) { return m_38853_(index); }

    /** getCarried */
    public ItemStack m_142621_() { return carried; }
    /** setCarried */
    public void m_142503_(ItemStack stack) { this.carried = stack; }

    /** quickMoveStack: what shift-click moves; returns the moved stack or empty. */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);
    public boolean stillValid(Player player) { return m_6875_(player); }

    /** broadcastChanges: the stand-in has one side, so it only counts a new state. */
    public void m_38946_() { stateId++; }
    public void broadcastChanges() { m_38946_(); }
    /** getStateId */
    public int m_182424_() { return stateId; }
    public int getStateId() { return m_182424_(); }

    /** slotsChanged */
    public void m_6199_(Container container) {}

    /** removed: the carried stack goes back to the player. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }

    /** clicked */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Only QUICK_MOVE, PICKUP and SWAP act here; Minecraft also handles CLONE, THROW,
        // QUICK_CRAFT and PICKUP_ALL, which this stub ignores.
        if (type == ClickType.QUICK_MOVE) {
            if (slotId < 0 || slotId >= f_38839_.size()) return;
            Slot slot = f_38839_.get(slotId);
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
        } else if (type == ClickType.PICKUP) {
            // A click outside the menu (slot -999) does nothing here, while Minecraft drops the
            // carried stack.
            if (slotId < 0 || slotId >= f_38839_.size()) return;
            pickup(f_38839_.get(slotId), button, player);
        } else if (type == ClickType.SWAP) {
            if (slotId < 0 || slotId >= f_38839_.size()) return;
            Slot slot = f_38839_.get(slotId);
            Inventory inv = player.m_150109_();
            ItemStack fromInv = inv.m_8020_(button);
            ItemStack inSlot = slot.m_7993_();
            if (!fromInv.m_41619_() && !slot.m_5857_(fromInv)) return;
            if (!inSlot.m_41619_() && !slot.m_8010_(player)) return;
            inv.m_6836_(button, inSlot);
            slot.m_5852_(fromInv);
            if (!inSlot.m_41619_()) slot.m_142406_(player, inSlot);
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.m_7993_();
        if (carried.m_41619_()) {
            if (inSlot.m_41619_() || !slot.m_8010_(player)) return;
            int n = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
            carried = slot.m_6201_(n);
            slot.m_142406_(player, carried);
        } else if (slot.m_5857_(carried)) {
            if (inSlot.m_41619_() || ItemStack.m_150942_(inSlot, carried)) {
                int room = slot.m_5866_(carried) - inSlot.m_41613_();
                int n = Math.min(room, button == 0 ? carried.m_41613_() : 1);
                if (n <= 0) return;
                if (inSlot.m_41619_()) slot.m_5852_(carried.m_41620_(n));
                else { inSlot.m_41769_(n); carried.m_41774_(n); slot.m_6654_(); }
            } else if (slot.m_8010_(player) && carried.m_41613_() <= slot.m_5866_(carried)) {
                slot.m_5852_(carried);
                carried = inSlot;
            }
        }
    }

    /** moveItemStackTo: merges into matching stacks, then fills empty slots, in [start, end). */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.m_7993_();
                if (pass == 0 && !there.m_41619_() && ItemStack.m_150942_(there, stack)) {
                    int n = Math.min(stack.m_41613_(), slot.m_5866_(there) - there.m_41613_());
                    if (n > 0) { there.m_41769_(n); stack.m_41774_(n); slot.m_6654_(); moved = true; }
                } else if (pass == 1 && there.m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
