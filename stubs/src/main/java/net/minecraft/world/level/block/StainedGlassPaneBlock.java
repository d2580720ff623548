// Stand-in for Minecraft's StainedGlassPaneBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class StainedGlassPaneBlock extends IronBarsBlock {
    public StainedGlassPaneBlock() { super(); }
}
