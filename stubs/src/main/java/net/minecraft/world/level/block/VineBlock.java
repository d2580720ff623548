// Stand-in for Minecraft's VineBlock (host): a plant without collision.
package net.minecraft.world.level.block;

public class VineBlock extends Block {
    public VineBlock() { super(false); }
}
