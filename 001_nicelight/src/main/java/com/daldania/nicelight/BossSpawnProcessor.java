package com.daldania.nicelight;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class BossSpawnProcessor extends StructureProcessor {

    public static final Codec<BossSpawnProcessor> CODEC = Codec.unit(BossSpawnProcessor::new);

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pos,
            StructureTemplate.StructureBlockInfo blockInfoLocal,
            StructureTemplate.StructureBlockInfo blockInfoWorld,
            StructurePlaceSettings settings) {

        // The state type is checked before the NBT is read, so blocks of other types never have
        // their tag looked at.
        if (blockInfoWorld.f_74676_().m_60713_(Blocks.f_50677_)) {
            CompoundTag nbt = blockInfoWorld.f_74677_();
            if (nbt != null) {
                String metadata = nbt.m_128461_("metadata");
                // The constant is the receiver of equals, so a null result from the lookup still
                // gives false rather than throwing.
                if ("boss_spawn_point".equals(metadata)) {
                    // Replace the spawn marker with a plain block
                    return new StructureTemplate.StructureBlockInfo(blockInfoWorld.f_74675_(), Blocks.f_50454_.m_49966_(), null);
                }
            }
        }

        // Every block that does not match falls through here unchanged.
        return blockInfoWorld;
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return StructureRegistry.BOSS_SPAWN_PROCESSOR.get();
    }
}
