/*
 * Lets a thread defer heightmap flushes while it works on one chunk. startBatching records the
 * chunk key in a per-thread context, registerDirty collects heightmaps into it, and finishBatching
 * flushes each collected one and ends the batch. A counter of batching threads, shared by all
 * threads, drives GLOBAL_BATCHING_ACTIVE and lets isBatching answer false at once when no thread
 * is batching. Each startBatching must be followed by finishBatching on the same thread, or the
 * counter stays raised.
 */
package com.daldania.nicelight.asyncloader;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class HeightmapBatcher {

    private static final AtomicInteger ACTIVE_THREADS = new AtomicInteger(0);
    public static volatile boolean GLOBAL_BATCHING_ACTIVE = false;

    public interface BatchableHeightmap {
        void nicelight$flushDirty();
    }

    public static final class BatchContext {
        private long targetChunkKey;
        /**
         * A set, so a heightmap registered many times during one batch is flushed once.
         */
        private final Set<BatchableHeightmap> dirtyHeightmaps = new HashSet<>(8);

        public void init(long targetChunkKey) {
            this.targetChunkKey = targetChunkKey;
            this.dirtyHeightmaps.clear();
        }

        public long getTargetChunkKey() {
            return this.targetChunkKey;
        }

        public void registerDirty(BatchableHeightmap map) {
            this.dirtyHeightmaps.add(map);
        }

        public void flush() {
            if (!this.dirtyHeightmaps.isEmpty()) {
                for (BatchableHeightmap map : this.dirtyHeightmaps) {
                    try {
                        map.nicelight$flushDirty();
                    } catch (Throwable e) {
                        RuntimeLog.warn("Failed to flush heightmap batch: {}", e.getMessage());
                    }
                }
                this.dirtyHeightmaps.clear();
            }
        }
    }

    /**
     * Per-thread state, so batches on different threads never share a target key or dirty set.
     */
    private static final ThreadLocal<BatchContext> CONTEXT = ThreadLocal.withInitial(BatchContext::new);
    private static final ThreadLocal<Boolean> IS_BATCHING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private HeightmapBatcher() {}

    public static void startBatching(long targetChunkKey) {
        if (!Config.enableHeightmapBatching) return;
        // The counter and flag change under one lock, so a finishing thread cannot clear the flag
        // between another thread's increment and its setting of the flag.
        synchronized (ACTIVE_THREADS) {
            ACTIVE_THREADS.incrementAndGet();
            GLOBAL_BATCHING_ACTIVE = true;
        }
        IS_BATCHING.set(Boolean.TRUE);
        CONTEXT.get().init(targetChunkKey);
    }

    public static boolean isBatching(long chunkKey) {
        if (ACTIVE_THREADS.get() <= 0) return false;
        return Config.enableHeightmapBatching && IS_BATCHING.get() && CONTEXT.get().getTargetChunkKey() == chunkKey;
    }

    public static void registerDirty(BatchableHeightmap map) {
        CONTEXT.get().registerDirty(map);
    }

    public static void finishBatching() {
        if (!IS_BATCHING.get()) return;
        try {
            CONTEXT.get().flush();
        } finally {
            IS_BATCHING.set(Boolean.FALSE);
            synchronized (ACTIVE_THREADS) {
                if (ACTIVE_THREADS.decrementAndGet() <= 0) {
                    GLOBAL_BATCHING_ACTIVE = false;
                }
            }
        }
    }
}
