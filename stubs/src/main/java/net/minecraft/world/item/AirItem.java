// Stand-in for Minecraft's AirItem (host): an item kind the project tells apart by class.
package net.minecraft.world.item;

public class AirItem extends Item {
    public AirItem(Item.Properties properties) { super(properties); }
}
