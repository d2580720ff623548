// Stand-in for Minecraft's BlockEntity (host): a position, a state, its level and saved NBT.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    protected final BlockPos f_58858_;
    private BlockState state;
    protected Level f_58857_;

    public BlockEntity(BlockPos pos, BlockState state) { this.f_58858_ = pos; this.state = state; }
    public BlockPos m_58899_() { return f_58858_; }
    public void m_142339_(Level level) { f_58857_ = level; }
    public void m_6596_() { }
}
