// Stand-in for Minecraft's BlastFurnaceBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class BlastFurnaceBlock extends Block {
    public BlastFurnaceBlock() { super(); }
}
