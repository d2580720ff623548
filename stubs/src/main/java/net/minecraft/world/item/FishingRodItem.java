// Stand-in for Minecraft's FishingRodItem (host): an item kind the project tells apart by class.
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) { super(properties); }
}
