// Stand-in for Minecraft's LanternBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class LanternBlock extends Block {
    public LanternBlock() { super(); }
}
