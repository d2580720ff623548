// Stand-in for Minecraft's ChunkGeneratorStructureState (host): structure placements a test put in.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final Map<Structure, List<StructurePlacement>> placements = new HashMap<>();

    public void standinAddPlacement(Structure structure, StructurePlacement placement) {
        placements.computeIfAbsent(structure, k -> new ArrayList<>()).add(placement);
    }
    /** getPlacementsForStructure */
    public List<StructurePlacement> m_255260_(Holder<Structure> structure) {
        // Returns only placements stored by standinAddPlacement, unlike Minecraft, which gathers
        // them from the level's structure sets.
        return new ArrayList<>(placements.getOrDefault(structure.m_203334_(), List.of()));
    }
}
