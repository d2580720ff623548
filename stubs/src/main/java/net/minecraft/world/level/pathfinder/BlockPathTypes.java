// Stand-in for Minecraft's BlockPathTypes (host): the path kinds callers give costs to.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED, OPEN, WALKABLE, WATER, WATER_BORDER, LAVA, LEAVES, POWDER_SNOW, DANGER_POWDER_SNOW, STICKY_HONEY,
    DAMAGE_FIRE, DANGER_FIRE, DAMAGE_OTHER, DANGER_OTHER, DAMAGE_CAUTIOUS
}
