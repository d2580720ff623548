// Stand-in for Minecraft's CrossbowItem (host): an item kind the project tells apart by class.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) { super(properties); }
}
