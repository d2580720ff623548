// Stand-in for Minecraft's ArrowItem (host): an item kind the project tells apart by class.
package net.minecraft.world.item;

public class ArrowItem extends Item {
    public ArrowItem(Item.Properties properties) { super(properties); }
}
