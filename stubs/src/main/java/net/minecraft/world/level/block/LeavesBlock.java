// Stand-in for Minecraft's LeavesBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock() { super(); }
}
