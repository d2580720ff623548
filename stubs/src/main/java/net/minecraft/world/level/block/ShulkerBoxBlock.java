// Stand-in for Minecraft's ShulkerBoxBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
    public ShulkerBoxBlock() { super(); }
}
