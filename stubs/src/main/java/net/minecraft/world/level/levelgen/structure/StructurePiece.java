// Stand-in for Minecraft's StructurePiece (host): a piece is its box and a description (e.g. its template id).
package net.minecraft.world.level.levelgen.structure;

public class StructurePiece {
    protected BoundingBox f_73383_;
    private final String description;
    public StructurePiece(BoundingBox box, String description) { f_73383_ = box; this.description = description; }
    public BoundingBox m_73547_() { return f_73383_; }
    @Override public String toString() { return description; }
}
