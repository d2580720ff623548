/*
 * Caches the arcane anvil recipe list so it is built only once. The first getRecipes call runs
 * normally, and its non-null result is stored at RETURN. Later calls return that same list from
 * the HEAD hook without running the original body.
 */
package com.daldania.nicelight.asyncloader.mixin;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.jei.ArcaneAnvilRecipeMaker", remap = false)
public class IronsJeiRecipeCacheMixin {

    /**
     * Stays null until a non-null result is seen. Nothing here clears it, so the same list
     * reference is handed to every later call.
     */
    private static List<?> nicelight$cachedAnvilRecipes = null;

    // Intercept Iron's when JEI calls to get / list recipes
    @Inject(method = "getRecipes", at = @At("HEAD"), cancellable = true, remap = false)
    private static void nicelight$onGetRecipes(
            CallbackInfoReturnable<List<?>> cir
    ) {
        if (nicelight$cachedAnvilRecipes != null) {
            cir.setReturnValue(nicelight$cachedAnvilRecipes);
        }
    }

    // Khi Iron's tao recipe xong, luu ket qua vao RAM cache
    @Inject(method = "getRecipes", at = @At("RETURN"), remap = false)
    private static void nicelight$cacheRecipes(
            CallbackInfoReturnable<List<?>> cir
    ) {
        if (nicelight$cachedAnvilRecipes == null && cir.getReturnValue() != null) {
            nicelight$cachedAnvilRecipes = cir.getReturnValue();
        }
    }
}
