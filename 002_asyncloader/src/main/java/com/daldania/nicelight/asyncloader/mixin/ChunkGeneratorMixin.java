/*
 * Replaces one Stream.collect call in the targeted generator method with a call that can return a
 * cached grouping. When the config flag is on and a level argument is present, the stream and
 * collector go to FastStructureGrouping, keyed by the result of the level's method_30349.
 * Otherwise the stream is collected as usual. A static flag makes the first cached call also write
 * one milestone log line.
 */
package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;
import com.daldania.nicelight.asyncloader.FastStructureGrouping;
import com.daldania.nicelight.asyncloader.RuntimeLog;

import java.util.stream.Collector;
import java.util.stream.Stream;

import net.minecraft.class_2791;
import net.minecraft.class_5138;
import net.minecraft.class_5281;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// Redirects the Stream.collect inside ChunkGenerator.method_12102()
// to FastStructureGrouping, which caches the grouping per registry access.
@Pseudo
@Mixin(targets = "net.minecraft.class_2794", remap = false)
public abstract class ChunkGeneratorMixin {

    /**
     * Volatile so that a write from one worker thread is seen by others; the check and the set are
     * separate steps, so more than one thread can log before the flag is seen.
     */
    @Unique
    private static volatile boolean nicelight$firstGroupingLogged = false;

    /**
     * With require = 0, the game still loads if the collect call site is not found, and the target
     * method then runs unchanged.
     */
    @Redirect(
        method = "method_12102",
        at = @At(value = "INVOKE", target = "Ljava/util/stream/Stream;collect(Ljava/util/stream/Collector;)Ljava/lang/Object;"),
        remap = false,
        require = 0
    )
    private Object nicelight$cacheStructureGrouping(Stream<?> stream, Collector<?, ?, ?> collector,
                                                    class_5281 structureLevel, class_2791 chunk,
                                                    class_5138 structureManager) {
        if (Config.enableFastStructureGrouping && structureLevel != null) {
            if (!nicelight$firstGroupingLogged) {
                nicelight$firstGroupingLogged = true;
                RuntimeLog.milestone("[Nicelight-StructureGrouping] Biome decoration structure grouping cache active (Registry-Level Immutable)");
            }
            return FastStructureGrouping.getOrCompute(structureLevel.method_30349(), stream, (Collector) collector);
        }
        // The fallback path runs the original collector on the stream exactly once, as the target
        // method itself would.
        return stream.collect((Collector) collector);
    }
}
