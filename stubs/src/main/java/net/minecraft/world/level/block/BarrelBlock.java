// Stand-in for Minecraft's BarrelBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class BarrelBlock extends Block {
    public BarrelBlock() { super(); }
}
