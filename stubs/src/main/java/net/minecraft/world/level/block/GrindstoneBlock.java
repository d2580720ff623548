// Stand-in for Minecraft's GrindstoneBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class GrindstoneBlock extends Block {
    public GrindstoneBlock() { super(); }
}
