// Stand-in for Minecraft's BlockPattern (host): a finder over a level; a match keeps its front-top-left corner.
package net.minecraft.world.level.block.state.pattern;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

public class BlockPattern {
    private final BiFunction<LevelReader, BlockPos, BlockPos> finder;

    public BlockPattern(BiFunction<LevelReader, BlockPos, BlockPos> finder) { this.finder = finder; }

    /** find: null when the pattern is not there. */
    public BlockPatternMatch m_61184_(LevelReader level, BlockPos pos) {
        BlockPos corner = finder.apply(level, pos);
        return corner == null ? null : new BlockPatternMatch(corner);
    }

    public static class BlockPatternMatch {
        private final BlockPos frontTopLeft;
        public BlockPatternMatch(BlockPos frontTopLeft) { this.frontTopLeft = frontTopLeft; }
        public BlockPos m_61228_() { return frontTopLeft; }
    }
}
