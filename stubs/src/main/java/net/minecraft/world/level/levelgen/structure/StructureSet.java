// Stand-in for Minecraft's StructureSet (host): the structures of a set and their placement.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class StructureSet {
    private List<Structure> structures;
    private StructurePlacement placement;

    public StructureSet(List<Structure> structures, StructurePlacement placement) {
        this.structures = structures;
        this.placement = placement;
    }
    public List<Structure> f_210003_() { return structures; }
    public StructurePlacement f_210004_() { return placement; }
}
