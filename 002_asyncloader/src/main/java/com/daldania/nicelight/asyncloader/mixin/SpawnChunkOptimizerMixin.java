package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;
import com.daldania.nicelight.asyncloader.PerformanceMetrics;
import com.daldania.nicelight.asyncloader.RuntimeLog;

import net.minecraft.class_1928;
import net.minecraft.class_5219;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * ── SPAWN CHUNK OPTIMIZER MIXIN ───────────────────────────────────────────
 *
 * Sets the spawn chunk radius GameRule from Config.spawnChunkRadius (clamped
 * to 1..11) at the start of method_3735, before the spawn chunks are prepared,
 * and logs the resulting area compared to the 441-chunk (21x21) vanilla area.
 */
@Pseudo
@Mixin(targets = "net.minecraft.server.MinecraftServer", remap = false)
public abstract class SpawnChunkOptimizerMixin {

    /**
     * When this is null, the hook does nothing and the rule keeps its current value.
     */
    @Shadow(aliases = {"field_24372", "worldData"}, remap = false)
    protected class_5219 field_24372;

    /**
     * Injects at HEAD of method_3735 (prepareLevels), before spawn chunks are prepared.
     */
    @Inject(
        method = "method_3735",
        at = @At("HEAD"),
        remap = false,
        require = 0
    )
    private void nicelight$onPrepareLevels(CallbackInfo ci) {
        if (this.field_24372 != null) {
            // Clamped to 1..11, so 0 or a negative value becomes 1 and 20 becomes 11.
            int radius = Math.max(1, Math.min(11, Config.spawnChunkRadius));
            // The side length is 2r-1. Radius 11 gives 21x21 = 441, so saved is 0. Radius 3 gives
            // 5x5 = 25, so saved is 416.
            int targetSpawnSize = (2 * radius - 1) * (2 * radius - 1);
            int saved = 441 - targetSpawnSize;
            PerformanceMetrics.spawnChunksSaved.set(saved);

            // Any Throwable from the rule lookup or the set is caught, so level preparation
            // continues with the rule unchanged.
            try {
                MinecraftServer server = (MinecraftServer) (Object) this;
                class_1928.class_4312 spawnRadiusRule = this.field_24372.method_146().method_20746(class_1928.field_48374);
                spawnRadiusRule.method_35236(radius, null);

                RuntimeLog.info(
                    "[Spawn] Optimizing spawn chunk radius: {} (Target={} chunks vs Vanilla 441 chunks, saved {} chunks)",
                    radius, targetSpawnSize, saved
                );
            } catch (Throwable t) {
                // The GameRule may be unavailable; log and continue
                RuntimeLog.warn("[Spawn] Could not set spawnChunkRadius GameRule: {}", t.getMessage());
            }
        }
    }
}
