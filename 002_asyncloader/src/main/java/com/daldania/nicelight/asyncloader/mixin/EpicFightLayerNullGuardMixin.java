/*
 * Stops the targeted animation layer from playing an animation that is missing. If the animation
 * argument is null, is a Supplier that returns null, or is a Supplier that throws, the play call
 * is cancelled before its body runs. Two HEAD injectors cover the two-argument and three-argument
 * play methods, and both pass the animation to isInvalid.
 */
package com.daldania.nicelight.asyncloader.mixin;

import java.util.function.Supplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "yesman.epicfight.api.client.animation.Layer", remap = false)
public abstract class EpicFightLayerNullGuardMixin {

    @Inject(
            method = {"playAnimationInstantly", "playLivingAnimation"},
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void nicelight$guardNullAnimation2Args(
            @Coerce Object originalAnim,
            @Coerce Object entitypatch,
            CallbackInfo ci) {
        if (isInvalid(originalAnim)) {
            ci.cancel();
        }
    }


    @Inject(
            method = "playAnimation",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private void nicelight$guardNullAnimation3Args(
            @Coerce Object originalAnim,
            @Coerce Object entitypatch,
            float convertTime,
            CallbackInfo ci) {
        if (isInvalid(originalAnim)) {
            ci.cancel();
        }
    }

    private static boolean isInvalid(Object anim) {
        if (anim == null) return true;
        // A Supplier whose get() throws is also treated as invalid, so the exception never reaches
        // the caller. Any other non-null object passes.
        if (anim instanceof Supplier<?> sup) {
            try {
                return sup.get() == null;
            } catch (Throwable ignored) {
                return true;
            }
        }
        return false;
    }
}
