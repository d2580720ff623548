// Stand-in for Minecraft's AnvilBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class AnvilBlock extends Block {
    public AnvilBlock() { super(); }
}
