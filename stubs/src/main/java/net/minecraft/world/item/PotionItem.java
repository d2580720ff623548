// Stand-in for Minecraft's PotionItem (host): an item kind the project tells apart by class.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) { super(properties); }
}
