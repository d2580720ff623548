// Stand-in for Minecraft's IntArrayTag (host): holds UUIDs and int arrays.
package net.minecraft.nbt;

import java.util.Arrays;

public class IntArrayTag implements Tag {
    private final int[] values;
    public IntArrayTag(int[] values) { this.values = values; }

    /** getAsIntArray */
    public int[] m_128648_() { return values; }
    @Override public byte m_7060_() { return TAG_INT_ARRAY; }
    @Override public Tag m_6426_() { return new IntArrayTag(values.clone()); }
    @Override public String m_7916_() {
        StringBuilder b = new StringBuilder("[I;");
        for (int i = 0; i < values.length; i++) b.append(i > 0 ? "," : "").append(values[i]);
        return b.append(']').toString();
    }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
}
