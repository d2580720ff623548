// Stand-in for Minecraft's ListTag (host): only the members this project calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {}

    /** getElementType: 0 while empty. */
    public int m_7264_() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    /**
     * Any tag type is accepted; the game throws on one unlike the list's.
     */
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }

    /** getCompound(i) */
    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getInt(i) */
    public int m_128763_(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.number().intValue() : 0; }
    /** getDouble(i) */
    public double m_128772_(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.number().doubleValue() : 0; }
    /** getFloat(i) */
    public float m_128775_(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n ? n.number().floatValue() : 0; }
    /** getString(i) */
    public String m_128778_(int i) { return i >= 0 && i < size() ? get(i).m_7916_() : ""; }

    @Override public byte m_7060_() { return TAG_LIST; }
    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.m_6426_());
        return copy;
    }
    @Override public String m_7916_() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i > 0 ? "," : "").append(list.get(i));
        return b.append(']').toString();
    }
    @Override public String toString() { return m_7916_(); }
}
