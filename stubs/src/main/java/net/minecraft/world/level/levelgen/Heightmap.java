// Stand-in for Minecraft's Heightmap (host): the height kinds, each saying which states count as ground.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether this state is counted by this height kind. */
        public boolean standinCounts(BlockState s) {
            switch (this) {
                case WORLD_SURFACE_WG: case WORLD_SURFACE: return !s.m_60795_();
                case OCEAN_FLOOR_WG: case OCEAN_FLOOR: return s.m_280555_();
                case MOTION_BLOCKING: return s.m_280555_() || !s.m_60819_().m_76178_();
                default: return (s.m_280555_() || !s.m_60819_().m_76178_()) && !(s.m_60734_() instanceof LeavesBlock);
            }
        }
    }
}
