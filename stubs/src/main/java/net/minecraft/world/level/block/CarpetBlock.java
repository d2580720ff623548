// Stand-in for Minecraft's CarpetBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class CarpetBlock extends Block {
    public CarpetBlock() { super(); }
}
