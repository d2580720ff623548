// Stand-in for Minecraft's StructurePlacement (host): where a structure set may place, and how often (frequency
// 1 passes every placement chunk, 0 none).
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
    private final float frequency;

    protected StructurePlacement() { this.frequency = 1.0F; }

    public float standinFrequency() { return frequency; }
}
