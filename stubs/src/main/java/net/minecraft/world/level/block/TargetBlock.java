// Stand-in for Minecraft's TargetBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class TargetBlock extends Block {
    public TargetBlock() { super(); }
}
