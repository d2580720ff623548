/*
 * Applies the same first-result caching to the scroll forge recipe maker's getRecipes. The RETURN
 * hook stores the first non-null list, and the HEAD hook returns it on each later call, which
 * skips rebuilding the recipes.
 */
package com.daldania.nicelight.asyncloader.mixin;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.jei.ScrollForgeRecipeMaker", remap = false)
public class IronsScrollForgeJeiCacheMixin {

    private static List<?> nicelight$cachedScrollRecipes = null;

    @Inject(method = "getRecipes", at = @At("HEAD"), cancellable = true, remap = false)
    private static void nicelight$onGetScrollRecipes(
            CallbackInfoReturnable<List<?>> cir
    ) {
        if (nicelight$cachedScrollRecipes != null) {
            cir.setReturnValue(nicelight$cachedScrollRecipes);
        }
    }

    @Inject(method = "getRecipes", at = @At("RETURN"), remap = false)
    private static void nicelight$cacheScrollRecipes(
            CallbackInfoReturnable<List<?>> cir
    ) {
        // Checking that the cache is still null keeps the first stored list. A null result is not
        // cached, so the next call builds the recipes again.
        if (nicelight$cachedScrollRecipes == null && cir.getReturnValue() != null) {
            nicelight$cachedScrollRecipes = cir.getReturnValue();
        }
    }
}
