// Stand-in for Minecraft's EnchantmentTableBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class EnchantmentTableBlock extends Block {
    public EnchantmentTableBlock() { super(); }
}
