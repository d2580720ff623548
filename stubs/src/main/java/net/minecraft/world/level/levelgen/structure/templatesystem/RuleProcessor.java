// Stand-in for Minecraft's RuleProcessor (host): the first matching rule replaces the block's state.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public class RuleProcessor extends StructureProcessor {
    private final List<ProcessorRule> rules;

    public RuleProcessor(List<? extends ProcessorRule> rules) { this.rules = List.copyOf(rules); }

    @Override public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo local, StructureTemplate.StructureBlockInfo world, StructurePlaceSettings settings) {
        // Unseeded here; Minecraft seeds it from the block position.
        net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.m_216327_();
        for (ProcessorRule r : rules)
            if (r.m_230309_(world.f_74676_(), level.m_8055_(world.f_74675_()), random))
                return new StructureTemplate.StructureBlockInfo(world.f_74675_(), r.m_74299_(), world.f_74677_());
        return world;
    }
    /**
     * Null here; Minecraft returns its rule processor type.
     */
    @Override protected StructureProcessorType<?> m_6953_() { return null; }
}
