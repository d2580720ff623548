// Stand-in for Minecraft's BowItem (host): an item kind the project tells apart by class.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) { super(properties); }
}
