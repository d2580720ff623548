// Stand-in for Minecraft's PickaxeItem (host): a tool kind the project tells apart by class.
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, int d, float s, Item.Properties p) { super(d, s, tier, p); }
}
