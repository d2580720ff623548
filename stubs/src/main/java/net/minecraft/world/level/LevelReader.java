// Stand-in for Minecraft's LevelReader (host): only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter, LevelHeightAccessor {
    boolean m_5776_();
    int m_6924_(Heightmap.Types type, int x, int z);
    boolean m_46805_(BlockPos pos);
    boolean m_45527_(BlockPos pos);
}
