// Stand-in for Minecraft's NumericTag (host): the number tags (byte, short, int, long, float, double).
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number number();
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).number().equals(number()); }
    @Override public int hashCode() { return number().hashCode(); }
    @Override public String toString() { return m_7916_(); }

    static NumericTag of(byte id, Number n) {
        return switch (id) {
            case TAG_BYTE -> new Simple(id, n.byteValue(), "b");
            case TAG_SHORT -> new Simple(id, n.shortValue(), "s");
            case TAG_LONG -> new Simple(id, n.longValue(), "L");
            case TAG_FLOAT -> new Simple(id, n.floatValue(), "f");
            case TAG_DOUBLE -> DoubleTag.m_128500_(n.doubleValue());
            default -> IntTag.m_128679_(n.intValue());
        };
    }

    /**
     * Byte, short, long and float tags share this one class here, whereas the game has a separate
     * class for each.
     */
    static final class Simple extends NumericTag {
        private final byte id; private final Number n; private final String suffix;
        Simple(byte id, Number n, String suffix) { this.id = id; this.n = n; this.suffix = suffix; }
        @Override public Number number() { return n; }
        @Override public byte m_7060_() { return id; }
        @Override public String m_7916_() { return n + suffix; }
    }
}
