package com.daldania.nicelight.asyncloader.mixin;

import net.minecraft.class_6748;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * ─── MOD 9: FAST NOISE-BLENDER INSTANT BYPASS ────────────────────────────
 *
 * Replaces method_39340(int, int) of this blender implementation with a
 * constant output of (1.0, 0.0), skipping the per-call blend computation.
 */
@Pseudo
@Mixin(targets = "net.minecraft.class_6748$1", remap = false)
public abstract class BlenderMixin {

    // Shared constant output, class_6956 = {1.0, 0.0}
    private static final class_6748.class_6956 nicelight$EMPTY_OUTPUT =
            new class_6748.class_6956(1.0, 0.0);

    /**
     * Intercepts the blend evaluation at HEAD.
     */
    @Inject(
            method = "method_39340",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void nicelight$fastBlendOffsetAndFactor(
            int x, int z,
            CallbackInfoReturnable<class_6748.class_6956> cir
    ) {
        // Always return the constant output
        cir.setReturnValue(nicelight$EMPTY_OUTPUT);
    }
}
