package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;
import com.daldania.nicelight.asyncloader.PerformanceMetrics;
import com.daldania.nicelight.asyncloader.RuntimeLog;

import java.util.Collections;
import java.util.Map;

import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_5455;
import net.minecraft.class_6625;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * ─── MOD 12: FAST CHUNK NBT DESERIALIZATION BYPASS ───────────────────────
 *
 * When loading chunks, the chunk serializer unpacks the structure starts and
 * structure references maps. In chunks without structures these are empty.
 *
 * We intercept:
 * - method_12392(class_6625, class_2487, J) (structure starts)
 * - method_12387(class_5455, class_1923, class_2487) (structure references)
 * and return an empty map when the relevant NBT tag is missing or empty.
 *
 * 'require = 0' keeps the mixin from failing if a target method is missing.
 */
@Pseudo
@Mixin(targets = "net.minecraft.class_2852", remap = false)
public abstract class ChunkSerializerMixin {

    /**
     * A one-time log flag, set only by the structure-starts hook.
     */
    @Unique private static volatile boolean nicelight$firstLogged = false;

    /**
     * Captures structure starts parsing. Returns an empty map when the "starts" tag is empty.
     */
    @Inject(
            method = "method_12392(Lnet/minecraft/class_6625;Lnet/minecraft/class_2487;J)Ljava/util/Map;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void nicelight$fastUnpackStructureStarts(
            class_6625 registry,
            class_2487 root,
            long seed,
            CallbackInfoReturnable<Map<?, ?>> cir
    ) {
        // With the flag off, the original parsing runs.
        if (!Config.enableFastChunkSerializer) return;

        // A null root gets an empty map and never reaches the original method.
        if (root == null) {
            PerformanceMetrics.fastStructureSkips.increment();
            // Collections.emptyMap is immutable, so a caller that adds to the result throws
            // UnsupportedOperationException.
            cir.setReturnValue(Collections.emptyMap());
            return;
        }

        class_2487 startsTag = root.method_10562("starts");
        // A non-empty tag falls through to the original parsing. Only a missing tag, or one where
        // method_10546 gives 0, is skipped.
        if (startsTag == null || startsTag.method_10546() == 0) {
            PerformanceMetrics.fastStructureSkips.increment();
            if (!nicelight$firstLogged) {
                nicelight$firstLogged = true;
                RuntimeLog.milestone("[Nicelight-Serializer] Fast structure NBT deserializer active (zero-allocation empty map)");
            }
            cir.setReturnValue(Collections.emptyMap());
        }
    }

    /**
     * Captures structure references parsing. If a chunk has no references, we return
     * an empty map instantly.
     */
    @Inject(
            method = "method_12387(Lnet/minecraft/class_5455;Lnet/minecraft/class_1923;Lnet/minecraft/class_2487;)Ljava/util/Map;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void nicelight$fastUnpackStructureReferences(
            class_5455 registryManager,
            class_1923 pos,
            class_2487 root,
            CallbackInfoReturnable<Map<?, ?>> cir
    ) {
        if (!Config.enableFastChunkSerializer) return;

        if (root == null) {
            PerformanceMetrics.fastStructureSkips.increment();
            cir.setReturnValue(Collections.emptyMap());
            return;
        }

        // The key lookup is case-sensitive: "References" here, lower-case "starts" above.
        class_2487 refsTag = root.method_10562("References");
        if (refsTag == null || refsTag.method_10546() == 0) {
            PerformanceMetrics.fastStructureSkips.increment();
            // No log on this path; the shared flag is set only by the starts hook.
            cir.setReturnValue(Collections.emptyMap());
        }
    }
}
