// Stand-in for Minecraft's SectionPos (host): only the members this project calls.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) { super(x, y, z); }

    /** bottomOf(chunk): the chunk's column at section 0. */
    public static SectionPos m_175562_(net.minecraft.world.level.chunk.ChunkAccess chunk) {
        net.minecraft.world.level.ChunkPos p = chunk.m_7697_();
        return new SectionPos(p.f_45578_, 0, p.f_45579_);
    }
}
