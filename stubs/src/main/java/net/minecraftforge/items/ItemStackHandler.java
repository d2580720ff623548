// Stand-in for Forge's ItemStackHandler: an IItemHandler over a fixed list of stacks.
package net.minecraftforge.items;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class ItemStackHandler implements IItemHandler {
    protected final NonNullList<ItemStack> stacks;

    public ItemStackHandler(int size) { stacks = NonNullList.m_122780_(size, ItemStack.f_41583_); }

    @Override public int getSlots() { return stacks.size(); }
    @Override public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }
    public void setStackInSlot(int slot, ItemStack stack) { stacks.set(slot, stack); }

    /**
     * Unlike Forge's handler, the take is not capped at the item's max stack size, and no
     * onContentsChanged call follows a change.
     */
    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack stack = stacks.get(slot);
        if (amount <= 0 || stack.m_41619_()) return ItemStack.f_41583_;
        int taken = Math.min(amount, stack.m_41613_());
        ItemStack out = stack.m_41777_();
        out.m_41764_(taken);
        if (!simulate) {
            if (taken == stack.m_41613_()) stacks.set(slot, ItemStack.f_41583_);
            else stack.m_41774_(taken);
        }
        return out;
    }
}
