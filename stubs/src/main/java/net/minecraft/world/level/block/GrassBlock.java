// Stand-in for Minecraft's GrassBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class GrassBlock extends Block implements BonemealableBlock {
    public GrassBlock() { super(); }
}
