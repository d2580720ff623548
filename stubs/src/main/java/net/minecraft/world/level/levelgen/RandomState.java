// Stand-in for Minecraft's RandomState (host): no noise here, only passed along.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
