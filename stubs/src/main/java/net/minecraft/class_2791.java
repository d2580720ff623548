// Stand-in for Minecraft's ChunkAccess (Fabric intermediary class_2791, host): a chunk that keeps block states,
// structure starts and references.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.HashMap;
import java.util.Map;

public class class_2791 {
    private final class_1923 pos;
    private final int minY;
    private final class_2826[] sections;
    private final Map<class_3195, class_3449> starts = new HashMap<>();
    private final Map<class_3195, LongSet> references = new HashMap<>();

    public class_2791(class_1923 pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.sections = new class_2826[height >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826();
    }

    public class_1923 method_12004() { return pos; }
    public int method_31607() { return minY; }
    public class_2826[] method_12006() { return sections; }
    public int method_31602(int y) { return (y >> 4) - (minY >> 4); }

    /** Live map of structure starts in this chunk. */
    public Map<class_3195, class_3449> method_12179() { return starts; }

    /** Live set of reference chunk keys for the structure. */
    public LongSet method_12180(class_3195 structure) {
        return references.computeIfAbsent(structure, s -> new LongOpenHashSet());
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2826 section = section(pos.method_10264());
        class_2680 state = section == null ? null : section.states.get(index(pos));
        return state != null ? state : class_2246.field_10124.method_9564();
    }

    /** Sets a block state; returns the previous one. */
    public class_2680 method_12010(class_2338 pos, class_2680 state, boolean moved) {
        // Only the stored state changes and the moved flag is ignored; the game's chunks also
        // update heightmaps here, and a level chunk runs the block's place and remove hooks.
        class_2680 old = method_8320(pos);
        class_2826 section = section(pos.method_10264());
        if (section != null) {
            if (state.method_26215()) section.states.remove(index(pos));
            else section.states.put(index(pos), state);
        }
        return old;
    }

    private class_2826 section(int y) {
        int i = method_31602(y);
        return i >= 0 && i < sections.length ? sections[i] : null;
    }

    private static int index(class_2338 p) {
        return (p.method_10263() & 15) | (p.method_10260() & 15) << 4 | (p.method_10264() & 15) << 8;
    }
}
