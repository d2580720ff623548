// Stand-in for Minecraft's Container (host): only the members this project calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    /** getContainerSize */
    int m_6643_();
    /** isEmpty */
    boolean m_7983_();
    /** getItem */
    ItemStack m_8020_(int slot);
    default ItemStack getItem(int slot) { return m_8020_(slot); }
    /** removeItem */
    ItemStack m_7407_(int slot, int amount);
    /** removeItemNoUpdate */
    ItemStack m_8016_(int slot);
    /** setItem */
    void m_6836_(int slot, ItemStack stack);
    /** getMaxStackSize */
    default int m_6893_() { return 64; }
    default int getMaxStackSize() { return m_6893_(); }
    /** setChanged */
    void m_6596_();
    /** stillValid */
    default boolean m_6542_(Player player) { return true; }
    /** canPlaceItem */
    default boolean m_7013_(int slot, ItemStack stack) { return true; }
    /** clearContent */
    void m_6211_();
}
