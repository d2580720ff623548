// Stand-in for Minecraft's CompoundTag (host): only the members this project and the stand-in call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so they are written and printed in the order they were put;
     * the game's compound holds them in a hash map with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    /** put */
    public Tag m_128365_(String key, Tag tag) { return tags.put(key, tag); }
    /** putByte */
    public void m_128344_(String key, byte v) { tags.put(key, NumericTag.of(TAG_BYTE, v)); }
    /** putInt */
    public void m_128405_(String key, int v) { tags.put(key, IntTag.m_128679_(v)); }
    /** putLong */
    public void m_128356_(String key, long v) { tags.put(key, NumericTag.of(TAG_LONG, v)); }
    /** putFloat */
    public void m_128350_(String key, float v) { tags.put(key, NumericTag.of(TAG_FLOAT, v)); }
    /** putDouble */
    public void m_128347_(String key, double v) { tags.put(key, NumericTag.of(TAG_DOUBLE, v)); }
    /** putString */
    public void m_128359_(String key, String v) { tags.put(key, StringTag.m_129297_(v)); }
    /** putBoolean */
    public void m_128379_(String key, boolean v) { m_128344_(key, (byte) (v ? 1 : 0)); }
    /** putUUID: four ints, as the game stores it. */
    public void m_128362_(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        tags.put(key, new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l}));
    }

    /** get */
    public Tag m_128423_(String key) { return tags.get(key); }
    /** getTagType */
    public byte m_128435_(String key) { Tag t = tags.get(key); return t == null ? 0 : t.m_7060_(); }
    /** contains(key) */
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    /** contains(key, type); 99 matches any number. */
    public boolean m_128425_(String key, int type) {
        int t = m_128435_(key);
        return t == type || (type == TAG_ANY_NUMERIC && t >= TAG_BYTE && t <= TAG_DOUBLE);
    }

    private Number num(String key) { return tags.get(key) instanceof NumericTag n ? n.number() : 0; }
    /** getByte */
    public byte m_128445_(String key) { return num(key).byteValue(); }
    /** getInt */
    public int m_128451_(String key) { return num(key).intValue(); }
    /** getLong */
    public long m_128454_(String key) { return num(key).longValue(); }
    /** getFloat */
    public float m_128457_(String key) { return num(key).floatValue(); }
    /** getDouble */
    public double m_128459_(String key) { return num(key).doubleValue(); }
    /** getBoolean */
    public boolean m_128471_(String key) { return m_128445_(key) != 0; }
    /** getString */
    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.value() : ""; }
    /** getCompound: an empty, unattached tag when missing. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getList(key, elementType): empty when missing or of another element type. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.m_7264_() == elementType)) return l;
        return new ListTag();
    }
    /** hasUUID */
    public boolean m_128403_(String key) { return tags.get(key) instanceof IntArrayTag a && a.m_128648_().length == 4; }
    /** getUUID */
    public UUID m_128342_(String key) {
        // A missing key or a tag that is not an int array still yields a UUID here, where the game
        // throws.
        int[] a = tags.get(key) instanceof IntArrayTag t ? t.m_128648_() : new int[4];
        if (a.length != 4) throw new IllegalArgumentException("Not a UUID: " + key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** getAllKeys */
    public Set<String> m_128431_() { return tags.keySet(); }
    /** isEmpty */
    public boolean m_128456_() { return tags.isEmpty(); }
    /** remove */
    public void m_128473_(String key) { tags.remove(key); }
    /** merge: copies every entry in, merging nested compounds. */
    public CompoundTag m_128391_(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            if (e.getValue() instanceof CompoundTag c && tags.get(e.getKey()) instanceof CompoundTag mine) mine.m_128391_(c);
            else tags.put(e.getKey(), e.getValue().m_6426_());
        }
        return this;
    }

    @Override public byte m_7060_() { return TAG_COMPOUND; }
    @Override public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }
    @Override public String m_7916_() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
        return b.append('}').toString();
    }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
}
