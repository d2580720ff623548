/*
 * Process-wide counters that other code increments directly. snapshot() formats a subset of them
 * into one line, logIfDue() prints that line through RuntimeLog.perf at most every 30 seconds, and
 * reset() zeroes every counter. Most counters are LongAdder, which spreads concurrent increments
 * over cells and adds them up on read. The two spawn values are atomics, so they can be set as
 * well as added to.
 */
package com.daldania.nicelight.asyncloader;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

/** Global lightweight counters. */
public final class PerformanceMetrics {
    // Spawn Speed
    public static final AtomicLong spawnPrepTimeMs = new AtomicLong(0);
    public static final AtomicInteger spawnChunksSaved = new AtomicInteger(0);

    // Bloom filter metrics.
    public static final LongAdder bloomChecks = new LongAdder();
    public static final LongAdder bloomRejects = new LongAdder();

    // Decision cache metrics.
    public static final LongAdder decisionHits = new LongAdder();
    public static final LongAdder decisionMisses = new LongAdder();
    public static final LongAdder decisionStored = new LongAdder();

    public static final LongAdder templateHits = new LongAdder();
    public static final LongAdder templateMisses = new LongAdder();
    public static final LongAdder templateBytesRaw = new LongAdder();
    public static final LongAdder templateBytesCompressed = new LongAdder();

    public static final LongAdder prefetchTriggered = new LongAdder();
    public static final LongAdder prefetchUseful = new LongAdder();
    public static final LongAdder prefetchedChunks = new LongAdder();

    public static final LongAdder chunkTicketsDispatched = new LongAdder();
    public static final LongAdder heightmapUpdatesDeferred = new LongAdder();
    public static final LongAdder structureBlocksCulled = new LongAdder();
    public static final LongAdder structureBlocksProcessed = new LongAdder();
    public static final LongAdder jigsawFastRejects = new LongAdder();
    public static final LongAdder voidBlocksDropped = new LongAdder();
    public static final LongAdder airBlocksSkipped = new LongAdder();
    public static final LongAdder beardifierEmptyChunks = new LongAdder();
    public static final LongAdder fastStructureSkips = new LongAdder();

    public static final LongAdder predecodeHits = new LongAdder();
    public static final LongAdder predecodeMisses = new LongAdder();

    public static final LongAdder ioTimeNanos = new LongAdder();

    // Jar pool / index instrumentation
    public static final LongAdder jarPoolHits = new LongAdder();
    public static final LongAdder jarPoolMisses = new LongAdder();
    public static final LongAdder indexLoadTimeMs = new LongAdder();
    public static final LongAdder indexEntriesLoaded = new LongAdder();

    /**
     * Starts at 0, so the first logIfDue() always logs; volatile makes the latest deadline visible
     * to every thread.
     */
    private static volatile long nextLogTime;

    private PerformanceMetrics() {
    }

    /**
     * Only the spawn, jigsaw, air, void, ticket, heightmap, structure, prefetch, beardifier and
     * chunk-serializer counters appear in the line. Each sum is read separately, so under
     * concurrent increments the values are not one consistent moment.
     */
    public static String snapshot() {
        long prepTime = spawnPrepTimeMs.get();
        int chunksSaved = spawnChunksSaved.get();
        long jigsawRejects = jigsawFastRejects.sum();
        long airSkipped = airBlocksSkipped.sum();
        long voidDropped = voidBlocksDropped.sum();
        long ticketsDispatched = chunkTicketsDispatched.sum();
        long heightmapDeferred = heightmapUpdatesDeferred.sum();
        long structCulled = structureBlocksCulled.sum();
        long structProcessed = structureBlocksProcessed.sum();

        // Locale.US keeps ASCII digits whatever the default locale is. The pattern has twelve %d
        // fields matched in order by the twelve arguments, so a new counter needs both, and a
        // missing argument throws MissingFormatArgumentException.
        return String.format(Locale.US,
            "[Nicelight-Perf] SpawnPrepTime=%dms (Bypassed=%d chunks) | JigsawRejects=%d | AirSkipped=%d | VoidDropped=%d | ChunkTickets=%d | HeightmapSaved=%d | StructCulled=%d | StructProc=%d | Prefetched=%d | EmptyBeardifiers=%d | FastSkips=%d",
            prepTime, chunksSaved, jigsawRejects, airSkipped, voidDropped, ticketsDispatched, heightmapDeferred, structCulled, structProcessed,
            prefetchedChunks.sum(), beardifierEmptyChunks.sum(), fastStructureSkips.sum());
    }

    /** Emits a concise stats line at most once every 30 seconds. */
    public static void logIfDue() {
        long now = System.currentTimeMillis();
        if (now >= nextLogTime) {
            // The next deadline counts from this call: a call at 100000 ms moves it to 130000 ms,
            // and calls before then return without logging.
            nextLogTime = now + 30_000L;
            RuntimeLog.perf(snapshot());
        }
    }

    /**
     * Counters are reset one at a time, so increments running meanwhile can survive into the new
     * counts, since LongAdder.reset is exact only without concurrent updates. nextLogTime is not
     * reset, so the logging schedule is unchanged.
     */
    public static void reset() {
        spawnPrepTimeMs.set(0);
        spawnChunksSaved.set(0);
        bloomChecks.reset();
        bloomRejects.reset();
        decisionHits.reset();
        decisionMisses.reset();
        decisionStored.reset();
        templateHits.reset();
        templateMisses.reset();
        templateBytesRaw.reset();
        templateBytesCompressed.reset();
        prefetchTriggered.reset();
        prefetchUseful.reset();
        prefetchedChunks.reset();
        chunkTicketsDispatched.reset();
        heightmapUpdatesDeferred.reset();
        structureBlocksCulled.reset();
        structureBlocksProcessed.reset();
        jigsawFastRejects.reset();
        voidBlocksDropped.reset();
        airBlocksSkipped.reset();
        beardifierEmptyChunks.reset();
        fastStructureSkips.reset();
        predecodeHits.reset();
        predecodeMisses.reset();
        ioTimeNanos.reset();
        jarPoolHits.reset();
        jarPoolMisses.reset();
        indexLoadTimeMs.reset();
        indexEntriesLoaded.reset();
    }
}
