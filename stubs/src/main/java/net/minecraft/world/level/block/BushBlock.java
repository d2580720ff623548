// Stand-in for Minecraft's BushBlock (host): a plant without collision.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock() { super(false); }
}
