// Stand-in for Minecraft's EndPortalFrameBlock (host): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.pattern.BlockPattern;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class EndPortalFrameBlock extends Block {
    public static final BooleanProperty f_53043_ = BooleanProperty.m_61465_("eye");
    private static BlockPattern portalShape;

    public EndPortalFrameBlock() { super(true, f_53043_); }

    /** The portal ring: 5x5 around a 3x3 inside, corners left out, every frame holding an eye.
     *  The match's front-top-left is the ring's (+x, +z) corner. */
    public static BlockPattern m_53077_() {
        if (portalShape == null) {
            portalShape = new BlockPattern((level, pos) -> {
                for (int cx = pos.m_123341_() - 4; cx <= pos.m_123341_(); cx++)
                    for (int cz = pos.m_123343_() - 4; cz <= pos.m_123343_(); cz++)
                        if (ring(level, cx, pos.m_123342_(), cz)) return new BlockPos(cx + 4, pos.m_123342_(), cz + 4);
                return null;
            });
        }
        return portalShape;
    }

    private static boolean ring(net.minecraft.world.level.LevelReader level, int x0, int y, int z0) {
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 5; j++) {
                boolean edge = i == 0 || i == 4 || j == 0 || j == 4;
                boolean corner = (i == 0 || i == 4) && (j == 0 || j == 4);
                if (!edge || corner) continue;
                BlockState s = level.m_8055_(new BlockPos(x0 + i, y, z0 + j));
                if (!(s.m_60734_() instanceof EndPortalFrameBlock) || !s.m_61143_(f_53043_)) return false;
            }
        return true;
    }
}
