// Stand-in for Minecraft's EnchantedBookItem (host): an item kind the project tells apart by class.
package net.minecraft.world.item;

public class EnchantedBookItem extends Item {
    public EnchantedBookItem(Item.Properties properties) { super(properties); }
}
