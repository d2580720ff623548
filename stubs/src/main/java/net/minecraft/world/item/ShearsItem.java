// Stand-in for Minecraft's ShearsItem (host): an item kind the project tells apart by class.
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Item.Properties properties) { super(properties); }
}
