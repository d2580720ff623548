package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;
import com.daldania.nicelight.asyncloader.HeightmapBatcher;
import com.daldania.nicelight.asyncloader.RuntimeLog;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_3195;
import net.minecraft.class_3341;
import net.minecraft.class_3443;
import net.minecraft.class_3449;
import net.minecraft.class_5138;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_6624;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * ─── MOD 3: FAST SPATIAL-BUCKETED STRUCTURE PIECE PLACEMENT ──────────────
 *
 * class_3449 holds the list of structure pieces. When placing a structure in a chunk,
 * every piece is normally checked for intersection with that chunk.
 *
 * We build chunk-coordinate buckets of class_3443 pieces on first use,
 * then look up the current chunk to iterate only the pieces overlapping it.
 *
 * The injection uses require = 0 so a missing target does not fail the mixin.
 */
@Mixin(value = class_3449.class, remap = false)
public abstract class StructureStartMixin {

    @Shadow(remap = false, aliases = {"pieceContainer", "field_34940"}) private class_6624 field_34940;
    @Shadow(remap = false, aliases = {"structure", "field_16714"}) private class_3195 field_16714;

    /**
     * Cached mapping of chunk coordinate (as long) -> List of pieces intersecting that chunk.
     * The map is built the first time [method_14974] is invoked for this structure.
     */
    @Unique private volatile Long2ObjectMap<List<class_3443>> nicelight$chunkToPieces;
    /**
     * A per-instance lock that guards the one-time bucket build.
     */
    @Unique private final Object nicelight$lock = new Object();
    @Unique private static volatile boolean nicelight$firstPiecePlacementLogged = false;

    @Inject(
            method = "method_14974",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void nicelight$fastPlaceInChunk(
            class_5281 level,
            class_5138 structureAccessor,
            class_2794 generator,
            class_5819 random,
            class_3341 chunkBox,
            class_1923 chunkPos,
            CallbackInfo ci
    ) {
        // With the flag off, the original placement runs.
        if (!Config.enableFastStructurePiecePlacement) return;

        if (!nicelight$firstPiecePlacementLogged) {
            nicelight$firstPiecePlacementLogged = true;
            RuntimeLog.milestone("[Nicelight-PiecePlacement] Spatial chunk piece bucketing active: optimizing structure post-processing");
        }

        List<class_3443> pieces = field_34940 != null ? field_34940.comp_132() : Collections.emptyList();
        if (pieces == null || pieces.isEmpty()) {
            // Cancelling here also skips the after-place step below.
            ci.cancel();
            return;
        }

        // Lazy build buckets on first pass using double-checked volatile map for lock-free reading
        if (nicelight$chunkToPieces == null) {
            // The second null check under the lock stops two threads from both building the map.
            // Readers outside the lock only see the map through the volatile field.
            synchronized (nicelight$lock) {
                if (nicelight$chunkToPieces == null) {
                    Long2ObjectOpenHashMap<List<class_3443>> mutable = new Long2ObjectOpenHashMap<>();
                    for (class_3443 piece : pieces) {
                        class_3341 box = piece.method_14935();
                        // Bucket based on chunks overlapping this piece
                        int minCX = box.method_35415() >> 4;
                        int maxCX = box.method_35418() >> 4;
                        int minCZ = box.method_35417() >> 4;
                        int maxCZ = box.method_35420() >> 4;
                        // A piece spanning chunks 0..2 in X and 0..1 in Z is added to 6 buckets.
                        for (int cx = minCX; cx <= maxCX; cx++) {
                            for (int cz = minCZ; cz <= maxCZ; cz++) {
                                long cKey = class_1923.method_8331(cx, cz);
                                List<class_3443> bucket = mutable.get(cKey);
                                if (bucket == null) {
                                    bucket = new ArrayList<>(4);
                                    mutable.put(cKey, bucket);
                                }
                                bucket.add(piece);
                            }
                        }
                    }
                    // Published only after every bucket is filled, so readers never see a partial
                    // map. The map is built once from the piece list at that moment and is never
                    // rebuilt.
                    nicelight$chunkToPieces = mutable;
                }
            }
        }

        // Pieces bucketed for the current chunk
        long chKey = chunkPos.method_8324();
        List<class_3443> localPieces = nicelight$chunkToPieces.get(chKey);

        // No bucket for this chunk means the call is cancelled, which also skips the after-place
        // step.
        if (localPieces == null || localPieces.isEmpty()) {
            ci.cancel();
            return;
        }

        // Pivot: center of the first piece's box, at that box's minimum Y
        class_2338 pivot;
        // The first piece of the whole list, not of this chunk's bucket, so every chunk of this
        // structure gets the same pivot.
        class_3341 firstBox = pieces.get(0).method_14935();
        class_2338 rawMin = firstBox.method_22874();
        pivot = new class_2338(rawMin.method_10263(), firstBox.method_35416(), rawMin.method_10260());

        // Place only pieces intersecting the chunk box
        boolean batch = Config.enableHeightmapBatching;
        if (batch) {
            // Batching starts before the loop. The finally block always ends it, including on the
            // early return below.
            HeightmapBatcher.startBatching(chKey);
        }
        try {
            for (class_3443 piece : localPieces) {
                // Buckets are whole chunks, so a piece in the bucket can still miss chunkBox. This
                // test keeps the exact intersection check.
                if (piece.method_14935().method_14657(chunkBox)) {
                    try {
                        piece.method_14931(level, structureAccessor, generator, random, chunkBox, chunkPos, pivot);
                    } catch (Exception e) {
                        // An exception skips only that piece; the remaining pieces are still
                        // placed.
                        if (Thread.currentThread().isInterrupted()) {
                            // Interrupt condition. Quietly bail.
                            Thread.currentThread().interrupt();
                            ci.cancel();
                            return;
                        }
                        if (Config.debugLog) {
                            RuntimeLog.warn("Skipped faulty structure piece: {}", e.getMessage());
                        }
                    }
                }
            }
        } finally {
            if (batch) {
                HeightmapBatcher.finishBatching();
            }
        }

        // Run the structure's after-place step as vanilla does
        if (this.field_34940 != null && this.field_16714 != null) {
            // Runs once per call with the full piece container, even though only this chunk's
            // pieces were placed.
            try {
                this.field_16714.method_38694(level, structureAccessor, generator, random, chunkBox, chunkPos, this.field_34940);
            } catch (Throwable t) {
                if (Config.debugLog) {
                    RuntimeLog.warn("afterPlace failed: {}", t.getMessage());
                }
            }
        }

        // Cancelling keeps the original method from placing the pieces again.
        ci.cancel();
    }
}
