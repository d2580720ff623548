// Stand-in for Minecraft's LevelChunkSection (Fabric intermediary class_2826, host): keeps its non-air block states.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2826 {
    /** Non-air states by local index (x | z << 4 | y << 8). */
    final Map<Integer, class_2680> states = new HashMap<>();

    public boolean method_38292() { return states.isEmpty(); }
}
