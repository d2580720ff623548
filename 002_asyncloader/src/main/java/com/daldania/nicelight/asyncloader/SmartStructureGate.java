/*
 * Caches the results of a hooked structure-start check, keyed by a 64-bit hash of the context's
 * identity, the chunk position, the structure and a flag. The head hook runs before the check: it
 * rejects keys through a Bloom filter, then looks in one of sixteen maps, and returns a fresh
 * cached result through the callback. The return hook stores results, optionally only negative
 * ones, sets the filter bits and trims the map when it is full. init must run before either hook,
 * because it creates the maps and the filter. A sample of events is queued for a CSV file and
 * written on a background task, and a stats line is logged at most every 30 seconds.
 */
package com.daldania.nicelight.asyncloader;

import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cache for worldgen structure-start decisions.
 *
 * Uses a lock-striped cache and a small Bloom filter that rejects head cache
 * lookups for keys that were never stored, without touching the HashMap.
 */
public final class SmartStructureGate {
    /**
     * Filter bits, read into a local by each reader; while null, bloomMightContain answers true
     * and bloomPut does nothing.
     */
    private static volatile long[] bloom;
    /**
     * Bit count, a power of two from 2^14 to 2^24.
     */
    private static int bloomSize;
    private static final int STRIPE_COUNT = 16;
    private static final int STRIPE_MASK = STRIPE_COUNT - 1;
    /**
     * Maps selected by the low four bits of the key hash.
     */
    private static final ConcurrentHashMap<Long, Entry>[] stripes = new ConcurrentHashMap[STRIPE_COUNT];
    /**
     * Counts head-hook calls that pass the config and callback checks.
     */
    private static final AtomicLong head = new AtomicLong();
    /**
     * Earliest wall-clock millisecond at which statsMaybe logs again.
     */
    private static volatile long nextStats;
    private static Path csv;
    private static final ConcurrentLinkedQueue<String> csvQueue = new ConcurrentLinkedQueue<>();
    /**
     * Set while a flush task is pending, so later samples only enqueue.
     */
    private static volatile boolean csvFlushScheduled;

    private SmartStructureGate() {}

    public static void init() {
        // The power is clamped, so 10 becomes 14; a power of 20 gives 1,048,576 bits in 16,384
        // longs.
        bloomSize = 1 << Math.min(24, Math.max(14, Config.bloomFilterSizePower));
        bloom = new long[bloomSize >>> 6];
        // For example, 32,000 max entries gives 2,000 per map, and anything under 1,024 gives the
        // floor of 64.
        int stripeCapacity = Math.max(64, Config.structureDecisionCacheMaxEntries / STRIPE_COUNT);
        for (int i = 0; i < STRIPE_COUNT; i++) {
            stripes[i] = new ConcurrentHashMap<>(stripeCapacity, 0.75f, 2);
        }
        try {
            csv = Config.configDir().resolve("smart_structure_gate_3.0.csv");
            Files.createDirectories(csv.getParent());
            // The header is written only for a missing or empty file, so rows from later runs go
            // under the existing header; if resolving the path throws, csv stays null and sampling
            // is off.
            if (!Files.exists(csv) || Files.size(csv) == 0L) {
                Files.write(csv, "time,event,heads,bloomRejects,hits,stored,key,result\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } catch (Throwable ignored) {}
        RuntimeLog.info("SmartStructureGate v3.0 initialized: bloom=2^" + Config.bloomFilterSizePower + " (" + bloom.length * 8 + " bytes) stripes=" + STRIPE_COUNT + " maxEntries=" + Config.structureDecisionCacheMaxEntries + " ttl=" + Config.structureDecisionCacheTtlSeconds + "s");
    }

    public static void onCheckStartHead(Object context, Object chunkPos, Object structure, boolean skipExistingReferences, CallbackInfoReturnable<Object> cir) {
        Object reuse;
        if (!Config.structureDecisionCache || cir == null) return;
        head.incrementAndGet();
        // Because the context is hashed by identity, the same chunk and structure under another
        // context object form a different key.
        long hash = longHash(context, chunkPos, structure, skipExistingReferences);
        PerformanceMetrics.bloomChecks.increment();
        // A filter rejection returns before the map is read and before stats logging. It is
        // counted as a bloom reject and a decision miss.
        if (!bloomMightContain(hash)) {
            PerformanceMetrics.bloomRejects.increment();
            PerformanceMetrics.decisionMisses.increment();
            return;
        }
        ConcurrentHashMap<Long,Entry> stripe = stripes[(int)(hash & STRIPE_MASK)];
        Entry e = stripe.get(hash);
        long now = System.currentTimeMillis();
        // The TTL has a 10-second floor, so a setting of 5 expires entries after 10,000 ms; an
        // expired entry is removed, which leaves its filter bits set.
        if (e == null || now - e.time > Math.max(10, Config.structureDecisionCacheTtlSeconds) * 1000L) {
            PerformanceMetrics.decisionMisses.increment();
            if (e != null) {
                stripe.remove(hash);
            }
        } else {
            PerformanceMetrics.decisionHits.increment();
            // Setting a return value through the Mixin callback makes the hooked method return the
            // cached result.
            cir.setReturnValue(reuse = e.value);
            sampleAsync("HIT", hash, String.valueOf(reuse));
        }
        // Metrics and stats logging run only when the filter let the key through.
        PerformanceMetrics.logIfDue();
        statsMaybe();
    }

    public static void onCheckStartReturn(Object context, Object chunkPos, Object structure, boolean skipExistingReferences, Object result) {
        if (!Config.structureDecisionCache || result == null) return;
        String rs = String.valueOf(result);
        boolean negative = isNegative(rs);
        // With the negative-only setting, a result is stored only if its text passes isNegative.
        if (Config.cacheOnlyNegativeStructureDecisions && !negative) return;
        long hash = longHash(context, chunkPos, structure, skipExistingReferences);
        // Bits are set only here and cleared only by clearCache, so removed or evicted keys still
        // pass the filter and fall through to the map.
        bloomPut(hash);
        ConcurrentHashMap<Long,Entry> stripe = stripes[(int)(hash & STRIPE_MASK)];
        stripe.put(hash, new Entry(result, System.currentTimeMillis()));
        PerformanceMetrics.decisionStored.increment();
        int maxPerStripe = Math.max(64, Config.structureDecisionCacheMaxEntries / STRIPE_COUNT);
        // Eviction drops a quarter of the per-map cap, oldest first: with a cap of 2,000, the
        // 2,001st entry triggers removal of 500, leaving 1,501.
        if (stripe.size() > maxPerStripe) {
            evictOldest(stripe, maxPerStripe / 4);
        }
        sampleAsync("STORE", hash, rs);
        PerformanceMetrics.logIfDue();
        statsMaybe();
    }

    public static void clearCache() {
        long[] bits = bloom;
        if (bits != null) Arrays.fill(bits, 0L);
        for (ConcurrentHashMap<Long,Entry> stripe : stripes) {
            if (stripe != null) stripe.clear();
        }
        RuntimeLog.info("SmartStructureGate cache cleared");
    }

    /**
     * The three probes come from overlapping 32-bit slices at shifts 0, 16 and 32; false means the
     * key was not stored since the last clear, while true may be a false positive.
     */
    private static boolean bloomMightContain(long hash) {
        long[] bits = bloom;
        if (bits == null) return true;
        int h1 = (int)hash;
        int h2 = (int)(hash >>> 16);
        int h3 = (int)(hash >>> 32);
        return getBit(bits, h1) && getBit(bits, h2) && getBit(bits, h3);
    }

    private static void bloomPut(long hash) {
        long[] bits = bloom;
        if (bits == null) return;
        int h1 = (int)hash;
        int h2 = (int)(hash >>> 16);
        int h3 = (int)(hash >>> 32);
        setBit(bits, h1);
        setBit(bits, h2);
        setBit(bits, h3);
    }

    private static boolean getBit(long[] bits, int hash) {
        // Masking the sign bit keeps the remainder non-negative; the word is idx/64 and the bit is
        // idx mod 64, so idx 200 is bit 8 of word 3.
        int idx = (hash & 0x7fffffff) % bloomSize;
        return (bits[idx >>> 6] & (1L << (idx & 63))) != 0L;
    }

    private static void setBit(long[] bits, int hash) {
        int idx = (hash & 0x7fffffff) % bloomSize;
        bits[idx >>> 6] |= 1L << (idx & 63);
    }

    /**
     * Each field goes through mix, starting from the 64-bit FNV offset basis; null fields
     * contribute 0.
     */
    private static long longHash(Object context, Object chunkPos, Object structure, boolean skip) {
        long h = 0xcbf29ce484222325L;
        h = mix(h, context != null ? System.identityHashCode(context) : 0);
        h = mix(h, chunkPos != null ? chunkPos.hashCode() : 0);
        h = mix(h, structure != null ? structure.hashCode() : 0);
        h = mix(h, skip ? 1 : 0);
        return h;
    }

    /**
     * The FNV prime multiply is followed by two shift-xor steps and a multiply, which spread every
     * input bit across the word.
     */
    private static long mix(long h, int value) {
        h ^= value;
        h *= 1099511628211L;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return h;
    }

    /**
     * Sorts a snapshot of the entries by store time and removes the first count keys; any failure
     * is swallowed so that storing a result never throws from here.
     */
    private static void evictOldest(ConcurrentHashMap<Long,Entry> stripe, int count) {
        if (count <= 0) return;
        try {
            List<Map.Entry<Long,Entry>> list = new ArrayList<>(stripe.entrySet());
            list.sort(Comparator.comparingLong(e -> e.getValue().time));
            int limit = Math.min(count, list.size());
            for (int i = 0; i < limit; i++) {
                stripe.remove(list.get(i).getKey());
            }
        } catch (Throwable ignored) {}
    }

    private static void sampleAsync(String event, long hash, String result) {
        if (!Config.logStructureDecisionSamples || csv == null) return;
        // The event's own counter picks the sample: the first 20 are written, then every 500th, so
        // n = 1,000 is logged and n = 1,001 is not.
        long n = event.equals("HIT") ? PerformanceMetrics.decisionHits.sum() : PerformanceMetrics.decisionStored.sum();
        if (n > 20L && n % 500L != 0L) return;
        csvQueue.offer(LocalTime.now() + "," + event + "," + head.get() + "," + PerformanceMetrics.bloomRejects.sum() + "," + PerformanceMetrics.decisionHits.sum() + "," + PerformanceMetrics.decisionStored.sum() + "," + Long.toHexString(hash) + "," + trunc(result) + "\n");
        flushCsvAsync();
    }

    /**
     * Drains the queue on the common pool; the flag is cleared after writing, so the next sample
     * starts a new task.
     */
    private static void flushCsvAsync() {
        if (csvFlushScheduled || csvQueue.isEmpty()) return;
        csvFlushScheduled = true;
        CompletableFuture.runAsync(() -> {
            try (BufferedWriter w = Files.newBufferedWriter(csv, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                String line;
                while ((line = csvQueue.poll()) != null) w.write(line);
            } catch (Throwable ignored) {
            }
            csvFlushScheduled = false;
        });
    }

    /**
     * A case-insensitive text match on the result; for example, a result that prints as false
     * counts as negative.
     */
    private static boolean isNegative(String s) {
        String upper = s == null ? "" : s.toUpperCase(Locale.ROOT);
        return upper.contains("NOT_PRESENT") || upper.contains("START_NOT_PRESENT") || upper.contains("NO_START") || upper.endsWith("FALSE") || upper.equals("FALSE") || upper.contains("NONE");
    }

    private static String trunc(String s) {
        if (s == null) return "";
        // Replacing commas and newlines keeps the value a single CSV field, cut to 240 characters.
        s = s.replace(',', ';').replace('\n', ' ');
        return s.length() > 240 ? s.substring(0, 240) : s;
    }

    private static void statsMaybe() {
        long now = System.currentTimeMillis();
        if (now < nextStats) return;
        // The next deadline is set before counting, so a call within the next 30 seconds returns
        // early.
        nextStats = now + 30_000L;
        int totalCached = 0;
        for (ConcurrentHashMap<Long,Entry> stripe : stripes) {
            if (stripe != null) totalCached += stripe.size();
        }
        RuntimeLog.info("SmartStructureGate v3.0 heads=" + head.get() + " bloomRejects=" + PerformanceMetrics.bloomRejects.sum() + " hits=" + PerformanceMetrics.decisionHits.sum() + " stored=" + PerformanceMetrics.decisionStored.sum() + " cacheSize=" + totalCached + " bloomBits=" + bloomSize);
    }

    /**
     * Holds a cached result and its store time in milliseconds, used by the TTL check and by
     * eviction.
     */
    private static final class Entry {
        final Object value;
        final long time;
        Entry(Object value, long time) {
            this.value = value;
            this.time = time;
        }
    }
}
