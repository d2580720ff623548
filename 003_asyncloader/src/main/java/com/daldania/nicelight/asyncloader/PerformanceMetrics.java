/*
 * Shared static counters that other code increments, possibly from several threads, through
 * LongAdder, plus a throttled reporter that sums some of them into one log line. Nothing here
 * resets a counter, so each logged figure is a running total since the class was loaded.
 */
package com.daldania.nicelight.asyncloader;

import java.util.concurrent.atomic.LongAdder;

/**
 * Centralized performance counters.
 */
public final class PerformanceMetrics {
    // === Counters ===
    public static final LongAdder prefetchedChunks = new LongAdder();
    public static final LongAdder culledStructureBlocks = new LongAdder();
    public static final LongAdder airBlocksSkipped = new LongAdder();
    public static final LongAdder beardifierEmptyChunks = new LongAdder();
    public static final LongAdder throttledTicks = new LongAdder();
    public static final LongAdder fastStructureSkips = new LongAdder();
    public static final LongAdder jigsawFastRejects = new LongAdder();
    public static final LongAdder heightmapUpdatesDeferred = new LongAdder();
    public static final LongAdder structureBlocksCulled = new LongAdder();
    public static final LongAdder voidBlocksDropped = new LongAdder();
    public static final LongAdder structureBlocksProcessed = new LongAdder();

    /**
     * Starts at class load, so the first report can come no sooner than 30 seconds after this
     * class is first used.
     */
    private static long lastLogTime = System.currentTimeMillis();

    private PerformanceMetrics() {}

    /**
     * Log stats at most once per 30 seconds.
     */
    public static void logIfDue() {
        long now = System.currentTimeMillis();
        // Example: with the last log at 1000 ms and now at 25000 ms, the gap of 24000 is under
        // 30000, so the method returns without logging or moving the timestamp.
        if (now - lastLogTime < 30000L) return;
        lastLogTime = now;

        final long prefetched = prefetchedChunks.sum();
        // Two separate counters are added together and reported as the single "Structure Culled"
        // figure.
        final long culled = culledStructureBlocks.sum() + structureBlocksCulled.sum();
        final long airSkipped = airBlocksSkipped.sum();
        final long emptyChunks = beardifierEmptyChunks.sum();
        final long throttle = throttledTicks.sum();
        final long jigsawRejects = jigsawFastRejects.sum();
        final long heightmapDeferred = heightmapUpdatesDeferred.sum();
        final long fastSkips = fastStructureSkips.sum();

        // Throttled ticks are printed but do not count toward this test, so a nonzero throttle
        // count alone never produces a line.
        if (prefetched > 0 || culled > 0 || emptyChunks > 0 || jigsawRejects > 0 || heightmapDeferred > 0 || fastSkips > 0) {
            // Log exactly one compact line
            RuntimeLog.info("[Stats-Fabric 5.4.2] Prefetched: {} chunks | Structure Culled: {} | Jigsaw Rejects: {} | Heightmap Deferred: {} | Skips: {} | Throttled: {}",
                    prefetched, culled, jigsawRejects, heightmapDeferred, fastSkips, throttle);
        }
    }
}
