/*
 * Memoizes the result of collecting a stream under an identity key, in a map shared by all
 * threads, so a repeat request for a stored key skips the collection; entries stay until clear().
 */
package com.daldania.nicelight.asyncloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collector;
import java.util.stream.Stream;

public final class FastStructureGrouping {
    
    private static final Map<Object, Object> REGISTRY_CACHE = new ConcurrentHashMap<>();

    private FastStructureGrouping() {}

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object getOrCompute(Object identity, Stream sourceStream, Collector collector) {
        // With the switch off or a null key, the stream is collected on every call and nothing is
        // stored or looked up.
        if (!Config.enableFastStructureGrouping || identity == null) {
            return sourceStream.collect(collector);
        }
        Object cached = REGISTRY_CACHE.get(identity);
        if (cached != null) {
            return cached;
        }
        Object collected = sourceStream.collect(collector);
        REGISTRY_CACHE.put(identity, collected);
        return collected;
    }

    public static void clear() {
        REGISTRY_CACHE.clear();
    }
}
