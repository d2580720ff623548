// Stand-in for Minecraft's TridentItem (host): an item kind the project tells apart by class.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) { super(properties); }
}
