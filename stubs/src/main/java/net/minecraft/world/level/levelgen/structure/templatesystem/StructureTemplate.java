// Stand-in for Minecraft's StructureTemplate (host): the blocks a test put in, placed through the settings' processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();

    /** Adds a block at a position relative to the template's corner. */
    public StructureTemplate standinAddBlock(BlockPos relative, BlockState state, CompoundTag nbt) {
        blocks.add(new StructureBlockInfo(relative, state, nbt));
        return this;
    }

    /** getSize: the extent of the stored blocks. */
    public Vec3i m_163801_() {
        int x = 0, y = 0, z = 0;
        for (StructureBlockInfo b : blocks) {
            x = Math.max(x, b.f_74675_().m_123341_() + 1);
            y = Math.max(y, b.f_74675_().m_123342_() + 1);
            z = Math.max(z, b.f_74675_().m_123343_() + 1);
        }
        return new Vec3i(x, y, z);
    }

    /** placeInWorld: each stored block goes to pos + its offset (rotation and mirror are not applied),
     *  after every processor of the settings has had its say (a null result drops the block). */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo local : blocks) {
            BlockPos at = pos.m_7918_(local.f_74675_().m_123341_(), local.f_74675_().m_123342_(), local.f_74675_().m_123343_());
            StructureBlockInfo world = new StructureBlockInfo(at, local.f_74676_(), local.f_74677_());
            for (StructureProcessor p : settings.m_74411_()) {
                world = p.m_7382_(level, pos, pivot, local, world, settings);
                if (world == null) break;
            }
            if (world != null) level.m_7731_(world.f_74675_(), world.f_74676_(), flags);
        }
        return true;
    }

    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) { }
}
