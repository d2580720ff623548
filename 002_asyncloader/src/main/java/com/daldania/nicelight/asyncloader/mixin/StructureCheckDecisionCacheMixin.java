/*
 * Hooks both the start and the end of StructureCheck's start check and hands each to
 * SmartStructureGate. Both hooks pass the same instance, chunk position, structure and flag, so
 * the gate can match its decision to what the method finally returned. Four method names are
 * listed so that whichever one exists is matched, and require = 0 lets loading continue if none is
 * found.
 */
package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.SmartStructureGate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "net.minecraft.world.level.levelgen.structure.StructureCheck", remap = false)
public abstract class StructureCheckDecisionCacheMixin {

    @Inject(
            method = {"checkStart", "m_196848_", "method_41048", "method_41045"},
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void nicelight$checkStartHead(@Coerce Object chunkPos, @Coerce Object structure,
                                          boolean skipExistingReferences,
                                          CallbackInfoReturnable<Object> cir) {
        // The cancellable callback is passed on, so the gate can set a return value and skip the
        // original method body.
        SmartStructureGate.onCheckStartHead(this, chunkPos, structure, skipExistingReferences, cir);
    }

    /**
     * This hook is not cancellable; it only reports the outcome.
     */
    @Inject(
            method = {"checkStart", "m_196848_", "method_41048", "method_41045"},
            at = @At("RETURN"),
            require = 0,
            remap = false)
    private void nicelight$checkStartReturn(@Coerce Object chunkPos, @Coerce Object structure,
                                            boolean skipExistingReferences,
                                            CallbackInfoReturnable<Object> cir) {
        // Only the value being returned at this point is passed on, as an Object.
        SmartStructureGate.onCheckStartReturn(this, chunkPos, structure, skipExistingReferences, cir.getReturnValue());
    }
}
