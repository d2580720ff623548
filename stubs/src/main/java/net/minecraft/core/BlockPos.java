// Stand-in for Minecraft's BlockPos (host): only the members this project calls.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26, Y_BITS = 12;

    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.m_123341_(), v.m_123342_(), v.m_123343_()); }

    /** containing(double, double, double) */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    /** containing(Position) */
    public static BlockPos m_274446_(net.minecraft.world.phys.Vec3 v) { return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_); }

    /** asLong: x 26 bits, z 26 bits, y 12 bits. */
    public long m_121878_() {
        return ((long) x & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS)
             | ((long) z & ((1L << XZ_BITS) - 1)) << Y_BITS
             | ((long) y & ((1L << Y_BITS) - 1));
    }
    /** of(long) */
    public static BlockPos m_122022_(long v) {
        int x = (int) (v << 0 >> (XZ_BITS + Y_BITS));
        int z = (int) (v << XZ_BITS >> (XZ_BITS + Y_BITS));
        int y = (int) (v << (64 - Y_BITS) >> (64 - Y_BITS));
        return new BlockPos(x, y, z);
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }
    /** above / above(n) / below / below(n) */
    public BlockPos m_7494_() { return m_6630_(1); }
    public BlockPos m_6630_(int n) { return m_7918_(0, n, 0); }
    public BlockPos m_7495_() { return m_6625_(1); }
    public BlockPos m_6625_(int n) { return m_7918_(0, -n, 0); }
    /** immutable */
    public BlockPos m_7949_() { return this; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        /** set */
        public MutableBlockPos m_122178_(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        @Override public BlockPos m_7918_(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
        @Override public BlockPos m_7949_() { return new BlockPos(this); }
    }
}
