package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;
import com.daldania.nicelight.asyncloader.RuntimeLog;

import net.minecraft.class_1923;
import net.minecraft.class_6872;
import net.minecraft.class_6874;
import net.minecraft.class_6880;
import net.minecraft.class_7059;
import net.minecraft.class_7869;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * ─── MOD 1: OPTIMIZED STRUCTURE BOUNDARY CHUNK RANGE CHECK ───────────────
 * Instead of checking every chunk in the range, class_7869.method_46709 is answered by
 * stepping over the placement's grid cells within the given window and checking each
 * cell's start chunk directly. Only grid-based placements (class_6872) are handled;
 * others fall through to vanilla. require = 0 keeps the mixin safe if the target is missing.
 */
@Mixin(value = class_7869.class, remap = false)
public abstract class ChunkGeneratorStructureStateMixin {

    /**
     * Seed passed to the placement's start-chunk calculation.
     */
    @Shadow public abstract long method_46714();

    @Unique private static volatile boolean nicelight$firstRangeCheckLogged = false;

    /**
     * Target: method_46709(class_6880<class_7059>, III)
     */
    @Inject(
            method = "method_46709(Lnet/minecraft/class_6880;III)Z",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void nicelight$fastHasStructureChunkInRange(
            class_6880<class_7059> structure,
            int centerChunkX,
            int centerChunkZ,
            int radius,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // With the flag off nothing is set, so the original method answers.
        if (!Config.enableFastStructureRangeCheck) return;

        if (!nicelight$firstRangeCheckLogged) {
            nicelight$firstRangeCheckLogged = true;
            RuntimeLog.milestone("[Nicelight-StructureRange] O(1) mathematical structure range checking active (grid cell stepping)");
        }

        // A placement that is not grid-based leaves the if below without setting a value, so the
        // original method still runs for it.
        class_6874 placement = ((class_7059) structure.comp_349()).comp_511();

        // Only applies grid optimization to grid-based structure placements
        if (placement instanceof class_6872 gridPlacement) {
            int structureSpacing = gridPlacement.method_41632();
            // A zero spacing would make floorDiv divide by zero. Returning here leaves the answer
            // to the original method.
            if (structureSpacing <= 0) return; // Safety bound guard

            // The window is inclusive at both ends. For example, center 10 and radius 2 cover
            // chunks 8 through 12.
            int minX = centerChunkX - radius;
            int maxX = centerChunkX + radius;
            int minZ = centerChunkZ - radius;
            int maxZ = centerChunkZ + radius;

            // Division scale stepping using region spacing units
            int minCellX = Math.floorDiv(minX, structureSpacing);
            // floorDiv rounds toward negative infinity, so negative chunks land in the right cell.
            // With spacing 32, chunk -1 is in cell -1, not cell 0.
            int maxCellX = Math.floorDiv(maxX, structureSpacing);
            int minCellZ = Math.floorDiv(minZ, structureSpacing);
            int maxCellZ = Math.floorDiv(maxZ, structureSpacing);

            long seed = this.method_46714();
            // The cast goes through Object because the mixin class is not a subtype of the target
            // at compile time.
            class_7869 self = (class_7869) (Object) this;

            // Edge cells can reach past the window, so each start chunk is checked against the
            // exact bounds below.
            for (int cellX = minCellX; cellX <= maxCellX; cellX++) {
                for (int cellZ = minCellZ; cellZ <= maxCellZ; cellZ++) {
                    // Start chunk of the structure for this grid cell
                    class_1923 startChunk = gridPlacement.method_40169(seed, cellX * structureSpacing, cellZ * structureSpacing);

                    // If this start position is within the target window
                    if (startChunk.field_9181 >= minX && startChunk.field_9181 <= maxX
                            && startChunk.field_9180 >= minZ && startChunk.field_9180 <= maxZ) {

                        // Run the placement's own validity check for this start chunk
                        if (placement.method_41639(self, startChunk.field_9181, startChunk.field_9180)) {
                            cir.setReturnValue(true);
                            return;
                        }
                    }
                }
            }

            // Reached only for grid placements where no cell matched. The answer is false, and the
            // original method is skipped.
            cir.setReturnValue(false);
        }
    }
}
