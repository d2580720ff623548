// Stand-in for Minecraft's LevelAccessor (host): only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    RandomSource m_213780_();
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    net.minecraft.server.MinecraftServer m_7654_();
    net.minecraft.world.Difficulty m_46791_();
}
