// Stand-in for Minecraft's Biome (host): a biome value; its id and tags live with its holder.
package net.minecraft.world.level.biome;

public class Biome {
}
