/*
 * Holds the client's current tracking target in static fields. setTarget turns tracking on with a
 * position and boss id, and clearTarget resets everything, with 0 as the no-boss id.
 */
package com.daldania.nicelight.client;

import net.minecraft.core.BlockPos;

public class ClientTrackerData {
    public static boolean isTracking = false;
    public static BlockPos targetPos = null;
    public static int targetBossId = 0;

    public static void setTarget(BlockPos pos, int bossId) {
        isTracking = true;
        targetPos = pos;
        targetBossId = bossId;
    }

    public static void clearTarget() {
        isTracking = false;
        targetPos = null;
        targetBossId = 0;
    }
}
