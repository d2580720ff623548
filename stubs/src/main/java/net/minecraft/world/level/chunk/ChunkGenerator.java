// Stand-in for Minecraft's ChunkGenerator (host): no generation; structure search over the level's registered starts.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkGenerator {
    /** findNearestMapStructure: the nearest start (by chunk) of one of the structures, within radius chunks. */
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos from, int radius, boolean skipKnown) {
        Pair<BlockPos, Holder<Structure>> best = null;
        long bestD = Long.MAX_VALUE;
        int fx = from.m_123341_() >> 4, fz = from.m_123343_() >> 4;
        for (StructureStart s : level.m_215010_().standinStarts()) {
            if (!s.m_73603_()) continue;
            for (Holder<Structure> h : structures) {
                if (h.m_203334_() != s.m_226861_()) continue;
                ChunkPos c = s.m_163625_();
                long dx = c.f_45578_ - fx, dz = c.f_45579_ - fz;
                if (Math.max(Math.abs(dx), Math.abs(dz)) > radius) continue;
                long d = dx * dx + dz * dz;
                if (d < bestD) { bestD = d; best = Pair.of(new BlockPos(c.m_45604_(), 0, c.m_45605_()), h); }
            }
        }
        return best;
    }
    /** getBaseHeight: the level's surface at x, z. */
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor, RandomState random) {
        // Reads the level's heightmap, or gives the min build height for other accessors, where
        // the game computes terrain from noise.
        return heightAccessor instanceof Level l ? l.m_6924_(type, x, z) : heightAccessor.m_141937_();
    }
}
