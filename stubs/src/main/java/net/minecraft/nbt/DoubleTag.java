// Stand-in for Minecraft's DoubleTag (host): only the members the stand-in calls.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;
    private DoubleTag(double value) { this.value = value; }

    /** valueOf */
    public static DoubleTag m_128500_(double v) { return new DoubleTag(v); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return TAG_DOUBLE; }
    @Override public String m_7916_() { return value + "d"; }
}
