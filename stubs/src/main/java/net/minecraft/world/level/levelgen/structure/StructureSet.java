// Stand-in for Minecraft's StructureSet (host): a record of the structures of a set and their placement.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public record StructureSet(List<Structure> f_210003_, StructurePlacement f_210004_) { }
