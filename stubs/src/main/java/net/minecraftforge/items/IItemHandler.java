// Stand-in for Forge's IItemHandler: a slotted item container, as the ITEM_HANDLER capability exposes it.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Takes up to amount from the slot; simulate → the slot is left unchanged. Returns what was (or would be) taken. */
    ItemStack extractItem(int slot, int amount, boolean simulate);
}
