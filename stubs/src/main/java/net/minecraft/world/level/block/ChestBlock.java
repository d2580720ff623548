// Stand-in for Minecraft's ChestBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
    public ChestBlock() { super(); }
}
