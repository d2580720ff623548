// Stand-in for Minecraft's StructureStart (host): a structure placed at a chunk with its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), List.of());
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = new ArrayList<>(pieces);
    }

    public Structure m_226861_() { return structure; }
    public ChunkPos m_163625_() { return chunkPos; }
    public List<StructurePiece> m_73602_() { return pieces; }
    public boolean m_73603_() { return !pieces.isEmpty(); }
    /**
     * Not cached here; with no pieces this gives a one-block box at the origin, where Minecraft
     * throws.
     */
    public BoundingBox m_73601_() {
        List<BoundingBox> boxes = new ArrayList<>();
        for (StructurePiece p : pieces) boxes.add(p.m_73547_());
        return BoundingBox.standinEncapsulating(boxes);
    }
}
