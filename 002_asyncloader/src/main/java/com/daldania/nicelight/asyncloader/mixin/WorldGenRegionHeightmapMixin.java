package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;
import com.daldania.nicelight.asyncloader.PerformanceMetrics;
import com.daldania.nicelight.asyncloader.RuntimeLog;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Defers per-block heightmap column recomputation while a chunk is batching.
 * <p>
 * When the top block of a column is removed, the column is marked in a
 * per-heightmap "dirty column" bitset instead of being recomputed right away.
 * The recompute happens once per dirty column in {@link #nicelight$flushDirty},
 * scanning downward from the current surface and skipping empty sections.
 */
@Mixin(value = net.minecraft.class_2902.class, remap = false)
public abstract class WorldGenRegionHeightmapMixin implements com.daldania.nicelight.asyncloader.HeightmapBatcher.BatchableHeightmap {

    @Shadow(remap = false, aliases = { "isOpaque", "field_13193" }) @Final private java.util.function.Predicate<net.minecraft.class_2680> field_13193;
    @Shadow(remap = false, aliases = { "chunk", "field_13191" }) @Final private net.minecraft.class_2791 field_13191;

    @Shadow(remap = false, aliases = { "getFirstAvailable", "method_12603" }) public abstract int method_12603(int x, int z);
    @Shadow(remap = false, aliases = { "setHeight", "method_12602" })        protected abstract void method_12602(int x, int z, int height);

    @Unique private static volatile boolean nicelight$firstHeightmapLogged = false;

    /** Cached chunk-pos long key — computed at heightmap construction. */
    @Unique private long nicelight$chunkKey = Long.MIN_VALUE;

    /** Bitset of dirty columns pending recompute. 256 bits = 4 longs. */
    @Unique private final long[] nicelight$dirtyMask = new long[4];

    /** Mutable scratch pos for the downward scan; reused across columns. */
    @Unique private final net.minecraft.class_2338.class_2339 nicelight$scanPos = new net.minecraft.class_2338.class_2339();

    // ── Init: cache the chunk key ────────────────────────────────────
    @Inject(method = "<init>",
            at = @At("RETURN"),
            remap = false,
            require = 0)
    private void nicelight$onInit(net.minecraft.class_2791 chunk,
                                   net.minecraft.class_2902.class_2903 type,
                                   CallbackInfo ci) {
        if (chunk != null && chunk.method_12004() != null) {
            nicelight$chunkKey = chunk.method_12004().method_8324();
        }
    }

    /** Resolve chunk-pos key lazily if it was not cached at construction. */
    @Unique
    private long nicelight$getChunkKey() {
        if (nicelight$chunkKey == Long.MIN_VALUE && field_13191 != null
                && field_13191.method_12004() != null) {
            nicelight$chunkKey = field_13191.method_12004().method_8324();
        }
        return nicelight$chunkKey;
    }

    // ── Main hot path: method_12597(IIILnet/minecraft/class_2680;)Z ──
    // If no batch is active, delegate to vanilla; if a batch is active for
    // this chunk, defer the recompute or propagate setHeight directly.
    @Inject(method = "method_12597(IIILnet/minecraft/class_2680;)Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private void nicelight$fastHeightmapUpdate(int x, int y, int z, net.minecraft.class_2680 state,
                                                CallbackInfoReturnable<Boolean> cir) {
        // No batch anywhere: leave the call to vanilla.
        if (!com.daldania.nicelight.asyncloader.HeightmapBatcher.GLOBAL_BATCHING_ACTIVE) return;

        // A change at least two blocks below the surface cannot change the
        // heightmap value; this runs before the batching feature flag.
        int firstAvailableEarly = method_12603(x, z);
        // This runs whenever any batch is active, even with enableHeightmapBatching off. For
        // example, if method_12603 returns 70, y 68 and below return false, while y 69 continues.
        if (y <= firstAvailableEarly - 2) {
            cir.setReturnValue(false);
            return;
        }

        // Only intercept when the batch feature is on; vanilla path otherwise.
        if (!Config.enableHeightmapBatching) return;

        // Batching active on THIS heightmap's chunk?
        if (!com.daldania.nicelight.asyncloader.HeightmapBatcher.isBatching(nicelight$getChunkKey())) return;

        // Block matching the heightmap predicate at/above the surface y:
        // propagate directly.
        if (field_13193.test(state)) {
            if (y >= firstAvailableEarly) {
                // New top is one above the placed block. For example, with a stored 70, a block at
                // 72 sets 73.
                method_12602(x, z, y + 1);
                cir.setReturnValue(true);
                return;
            }
            // Solid placed below the current surface — the value cannot change.
            cir.setReturnValue(false);
            return;
        }

        // Non-matching block at the surface top: mark the column dirty and
        // recompute it once at flush.
        if (y == firstAvailableEarly - 1) {
            // Column index is x + 16*z in 0..255, taken from world coordinates by masking. For
            // example, x 5, z 3 gives 53, which is word 0, bit 53. x 15, z 15 gives 255, which is
            // word 3, bit 63.
            int idx = x & 15 | (z & 15) << 4;
            nicelight$dirtyMask[idx >>> 6] |= 1L << (idx & 63);
            // This is called for every deferral, including repeats on the same heightmap.
            com.daldania.nicelight.asyncloader.HeightmapBatcher.registerDirty(this);
            PerformanceMetrics.heightmapUpdatesDeferred.increment();
            if (!nicelight$firstHeightmapLogged) {
                nicelight$firstHeightmapLogged = true;
                RuntimeLog.milestone("[Nicelight-Heightmap] Heightmap batching active: deferring redundant heightmap column updates");
            }
            // Reports a change even though the stored value stays old until nicelight$flushDirty
            // runs.
            cir.setReturnValue(true);
            return;
        }

        // Non-matching block above the surface — the value cannot change.
        cir.setReturnValue(false);
    }

    /**
     * Flush dirty columns — recompute each one's value exactly once by
     * scanning downward from the current surface to the first block matching
     * the heightmap predicate.
     */
    @Override
    public void nicelight$flushDirty() {
        // Returning here leaves the dirty bits set.
        if (field_13191 == null) return;
        if (field_13191.method_12004() == null) return;

        final int chunkMinY = field_13191.method_31607();
        final int chunkBaseX = field_13191.method_12004().field_9181 << 4;
        final int chunkBaseZ = field_13191.method_12004().field_9180 << 4;
        final net.minecraft.class_2826[] sections = field_13191.method_12006();

        for (int w = 0; w < 4; w++) {
            long mask = nicelight$dirtyMask[w];
            if (mask == 0L) continue;

            while (mask != 0L) {
                // Takes the lowest set bit, then clears it. For example, mask 0b1100 yields bit 2
                // and leaves 0b1000.
                int bit = Long.numberOfTrailingZeros(mask);
                mask &= mask - 1L;
                int idx = w << 6 | bit;
                int localX = idx & 15;
                int localZ = (idx >>> 4) & 15;

                // Start one below the stored value (method_12603 returns the
                // surface y + 1). Lower bound: minY.
                int startY = method_12603(localX, localZ) - 1;
                int newHeight = chunkMinY;
                boolean found = false;

                // Per-section skip: an empty section can't contain a matching block.
                int y = startY;
                while (y >= chunkMinY) {
                    int sectionIdx = field_13191.method_31602(y);
                    // With no section array or an out-of-range index, the scan goes block by
                    // block.
                    if (sections != null && sectionIdx >= 0 && sectionIdx < sections.length) {
                        net.minecraft.class_2826 section = sections[sectionIdx];
                        if (section == null || section.method_38292()) {
                            // Jumps to the top block of the section below. For example, y 37 goes
                            // to 31 and y -3 goes to -17; the mask rounds down for negatives too.
                            y = (y & ~15) - 1;
                            continue;
                        }
                    }
                    int sectionBottom = Math.max(chunkMinY, y & ~15);
                    while (y >= sectionBottom) {
                        nicelight$scanPos.method_10103(chunkBaseX + localX, y, chunkBaseZ + localZ);
                        net.minecraft.class_2680 state = field_13191.method_8320(nicelight$scanPos);
                        if (field_13193.test(state)) {
                            newHeight = y + 1;
                            found = true;
                            break;
                        }
                        y--;
                    }
                    if (found) break;
                }

                // If nothing matches down to chunkMinY, the column height becomes chunkMinY.
                method_12602(localX, localZ, newHeight);
            }
            nicelight$dirtyMask[w] = 0L;
        }
    }
}
