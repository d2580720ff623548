// Stand-in for Minecraft's ShovelItem (host): a tool kind the project tells apart by class.
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float d, float s, Item.Properties p) { super(d, s, tier, p); }
}
