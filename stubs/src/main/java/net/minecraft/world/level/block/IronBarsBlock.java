// Stand-in for Minecraft's IronBarsBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class IronBarsBlock extends Block {
    public IronBarsBlock() { super(); }
}
