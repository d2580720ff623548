// Stand-in for Minecraft's BonemealableBlock (host): a marker the project tests with instanceof.
package net.minecraft.world.level.block;

public interface BonemealableBlock {
}
