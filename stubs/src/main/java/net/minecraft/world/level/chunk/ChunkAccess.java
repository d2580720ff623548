// Stand-in for Minecraft's ChunkAccess (host): a view of one chunk column of a level.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class ChunkAccess {
    private final Level level;
    private final ChunkPos pos;

    public ChunkAccess(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    public ChunkPos m_7697_() { return pos; }
    /** getHeight with in-chunk coordinates. */
    public int m_5885_(Heightmap.Types type, int x, int z) { return level.m_6924_(type, pos.m_45604_() + (x & 15), pos.m_45605_() + (z & 15)) - 1; }

    /** getAllStarts: the starts whose start chunk is this one. */
    public Map<Structure, StructureStart> m_6633_() {
        Map<Structure, StructureStart> out = new HashMap<>();
        // Starts are looked up through the level's structure manager on each call, and only for a
        // ServerLevel, while the game keeps them stored in the chunk.
        if (level instanceof ServerLevel sl)
            for (StructureStart s : sl.m_215010_().standinStarts())
                if (pos.equals(s.m_163625_())) out.put(s.m_226861_(), s);
        return out;
    }
    /** getAllReferences: structures reaching into this chunk, with their start chunks. */
    public Map<Structure, LongSet> m_62769_() {
        Map<Structure, LongSet> out = new HashMap<>();
        BoundingBox column = new BoundingBox(pos.m_45604_(), level.m_141937_(), pos.m_45605_(), pos.m_45608_(), level.m_151558_(), pos.m_45609_());
        if (level instanceof ServerLevel sl)
            for (StructureStart s : sl.m_215010_().standinStarts())
                if (s.m_73603_() && s.m_73601_().m_71049_(column))
                    out.computeIfAbsent(s.m_226861_(), k -> new LongOpenHashSet()).add(s.m_163625_().m_45588_());
        return out;
    }
}
