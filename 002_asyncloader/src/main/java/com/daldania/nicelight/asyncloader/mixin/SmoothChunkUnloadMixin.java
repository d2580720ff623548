package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;

import it.unimi.dsi.fastutil.longs.LongSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * ── SMOOTH CHUNK UNLOAD MIXIN ─────────────────────────────────────────────
 *
 * Replaces the per-tick unload limit constant (200) in method_20605 with a
 * batch size scaled to the pending unload queue:
 *   - base = max(original, Config.maxUnloadsPerTick)
 *   - queue > 300 -> at least 400 chunks/tick
 *   - queue > 150 -> at least 250 chunks/tick
 *   - else -> base
 */
@Pseudo
@Mixin(targets = "net.minecraft.class_3898", remap = false)
public abstract class SmoothChunkUnloadMixin {

    /**
     * The size of this set is read as the pending unload queue. The aliases let it bind under
     * either field name.
     */
    @Shadow(aliases = {"field_17221", "toDrop"}, remap = false)
    private LongSet field_17221;

    /**
     * Modify the constant value of max chunks to unload per tick (200) inside method_20605.
     */
    @ModifyConstant(
        method = "method_20605",
        constant = @Constant(intValue = 200),
        remap = false,
        require = 0
    )
    private int nicelight$smoothUnloadBatchSize(int originalBatchSize) {
        // With the flag off, the constant stays 200.
        if (!Config.enableSmoothChunkUnload) {
            return originalBatchSize;
        }

        int queueSize = 0;
        // A null set counts as an empty queue, which gives the base size.
        if (field_17221 != null) {
            queueSize = field_17221.size();
        }

        // Never below the original. A maxUnloadsPerTick of 100 gives 200, and 300 gives 300.
        int scaledBatchSize = Math.max(originalBatchSize, Config.maxUnloadsPerTick);

        // The thresholds are strict: a queue of exactly 300 gets the 250 floor, and exactly 150
        // gets the base.
        if (queueSize > 300) {
            return Math.max(scaledBatchSize, 400);
        } else if (queueSize > 150) {
            return Math.max(scaledBatchSize, 250);
        }

        return scaledBatchSize;
    }
}
