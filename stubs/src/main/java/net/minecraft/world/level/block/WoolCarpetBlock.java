// Stand-in for Minecraft's WoolCarpetBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class WoolCarpetBlock extends CarpetBlock {
    public WoolCarpetBlock() { super(); }
}
