// Stand-in for Minecraft's ShieldItem (host): an item kind the project tells apart by class.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) { super(properties); }
}
