/*
 * Before StructureTemplateManager's template lookup runs, passes the requested resource location
 * to StructureTemplateCache.prefetchResource. The hook cannot cancel, so the lookup then proceeds
 * unchanged.
 */
package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.StructureTemplateCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager", remap = false)
public abstract class StructureTemplateManagerGetMixin {

    /**
     * Several method names are listed so that any matching lookup is hooked; require = 0 keeps a
     * missed match from failing.
     */
    @Inject(method = {"get", "m_230359_", "m_230360_", "m_230361_"}, at = @At("HEAD"), require = 0, remap = false)
    private void nicelight$prefetchTemplate(@Coerce Object resourceLocation, CallbackInfoReturnable<Object> cir) {
        StructureTemplateCache.prefetchResource(resourceLocation);
    }
}
