package com.daldania.nicelight.client;

import net.minecraft.core.BlockPos;

/** Stores the hub spawn pos on the client and derives NPC marker world positions from it. */
public final class ClientNpcMarkerData {

    // NPC spawn offsets from hubSpawnPos
    private static final int[][] NPC_OFFSETS = {
        {15, 8,  56},
        {47, 8,  33},
        {-5, 9,   7},
        {-25,8,  56},
        {-57,8,  33},
        {-69,8,  -5},
        {-57,8, -43},
        {-25,8, -66},
        {15, 8,-66},
        {47, 8,-43},
    };

    public static boolean hasNpcHub = false;
    public static BlockPos hubSpawnPos = null;

    private ClientNpcMarkerData() {}

    /**
     * Passing null leaves the same state as clear().
     */
    public static void setHub(BlockPos pos) {
        hasNpcHub = pos != null;
        hubSpawnPos = pos;
    }

    public static void clear() {
        hasNpcHub = false;
        hubSpawnPos = null;
    }

    /** Returns the world position of the NPC at the given index, or null if the hub is not known or the index is out of range. */
    public static BlockPos getNpcPos(int npcIndex) {
        // Returns null for indexes outside 0 to 9 or before a hub is set, instead of throwing.
        if (!hasNpcHub || hubSpawnPos == null || npcIndex < 0 || npcIndex >= NPC_OFFSETS.length) return null;
        int[] off = NPC_OFFSETS[npcIndex];
        // For example, a hub at (100, 64, 200) with index 0 gives (115, 72, 256).
        return hubSpawnPos.m_7918_(off[0], off[1], off[2]);
    }
}
