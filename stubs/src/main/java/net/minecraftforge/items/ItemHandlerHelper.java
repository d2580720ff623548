// Stand-in for Forge's ItemHandlerHelper: gives items to a player, dropping at their feet what does not fit.
package net.minecraftforge.items;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
    /** The given stack is never emptied: with nothing to merge into, it goes itself into an empty slot; else a copy is added. */
    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.m_41619_()) return;
        Inventory inventory = player.m_150109_();
        int free = inventory.m_36062_();
        if (free >= 0 && inventory.m_36030_(stack) < 0 && stack.m_41613_() <= stack.m_41741_()) {
            inventory.f_35974_.set(free, stack);
            return;
        }
        ItemStack rest = stack.m_41777_();
        inventory.m_36054_(rest);
        if (!rest.m_41619_()) player.m_36176_(rest, false);
    }
}
