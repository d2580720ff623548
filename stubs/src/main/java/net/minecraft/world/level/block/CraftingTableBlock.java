// Stand-in for Minecraft's CraftingTableBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class CraftingTableBlock extends Block {
    public CraftingTableBlock() { super(); }
}
