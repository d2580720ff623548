// Stand-in for Minecraft's EnderChestBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class EnderChestBlock extends Block {
    public EnderChestBlock() { super(); }
}
