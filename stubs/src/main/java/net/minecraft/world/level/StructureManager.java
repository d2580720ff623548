// Stand-in for Minecraft's StructureManager (host): answers from the structure starts a test put into the level.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final ServerLevel level;
    /**
     * Answers come only from starts added through standinAddStart, while the game reads the
     * structure starts and references stored in the level's chunks.
     */
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureManager(ServerLevel level) { this.level = level; }

    /** Puts a placed structure into the level. */
    public void standinAddStart(StructureStart start) { starts.add(start); }
    public List<StructureStart> standinStarts() { return new ArrayList<>(starts); }

    /** getAllStructuresAt: the structures whose box holds pos, each with its start chunk. */
    public Map<Structure, LongSet> m_220522_(BlockPos pos) {
        Map<Structure, LongSet> out = new HashMap<>();
        for (StructureStart s : starts)
            if (s.m_73603_() && s.m_73601_().m_71051_(pos))
                out.computeIfAbsent(s.m_226861_(), k -> new LongOpenHashSet()).add(s.m_163625_().m_45588_());
        return out;
    }
    /** getStructureWithPieceAt */
    public StructureStart m_220494_(BlockPos pos, Structure structure) {
        for (StructureStart s : starts) {
            if (s.m_226861_() != structure) continue;
            for (StructurePiece p : s.m_73602_()) if (p.m_73547_().m_71051_(pos)) return s;
        }
        return StructureStart.f_73561_;
    }
    /** getStructureAt (by id): a start of that structure whose box holds pos. */
    public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> key) {
        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(key.m_135782_());
        if (structure == null) return StructureStart.f_73561_;
        return m_220488_(pos, structure);
    }
    public StructureStart m_220488_(BlockPos pos, Structure structure) {
        for (StructureStart s : starts)
            if (s.m_226861_() == structure && s.m_73603_() && s.m_73601_().m_71051_(pos)) return s;
        return StructureStart.f_73561_;
    }
    /** getStartForStructure */
    public StructureStart m_220512_(SectionPos section, Structure structure, ChunkAccess chunk) {
        return chunk.m_6633_().get(structure);
    }
}
