/*
 * Immutable value pairing a BlockPos with a removeMarker flag, both final and set once.
 */
package com.daldania.nicelight;

import net.minecraft.core.BlockPos;

public class BossSpawnChoice {
    public final BlockPos pos;
    public final boolean removeMarker;

    public BossSpawnChoice(BlockPos pos, boolean removeMarker) {
        this.pos = pos;
        this.removeMarker = removeMarker;
    }
}
