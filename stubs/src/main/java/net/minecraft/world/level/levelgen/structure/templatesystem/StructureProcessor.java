// Stand-in for Minecraft's StructureProcessor (host): only the members this project calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public abstract class StructureProcessor {
    /** processBlock: the block as placed, or null to drop it. */
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo local, StructureTemplate.StructureBlockInfo world, StructurePlaceSettings settings) {
        return world;
    }
    protected abstract StructureProcessorType<?> m_6953_();
}
