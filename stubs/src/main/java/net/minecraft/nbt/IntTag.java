// Stand-in for Minecraft's IntTag (host): only the members this project calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;
    private IntTag(int value) { this.value = value; }

    /** valueOf */
    public static IntTag m_128679_(int value) { return new IntTag(value); }

    @Override public Number number() { return value; }
    @Override public byte m_7060_() { return TAG_INT; }
    @Override public String m_7916_() { return Integer.toString(value); }
}
