// Stand-in for Minecraft's HoeItem (host): a tool kind the project tells apart by class.
package net.minecraft.world.item;

public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, int d, float s, Item.Properties p) { super(d, s, tier, p); }
}
