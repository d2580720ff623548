// Stand-in for Minecraft's StructurePlacement (host): where a structure set may place.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
    protected StructurePlacement() { }
}
