// Stand-in for Minecraft's AxeItem (host): a tool kind the project tells apart by class.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(float d, float s, Tier tier, Item.Properties p) { super(d, s, tier, p); }
}
