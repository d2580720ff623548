package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;
import com.daldania.nicelight.asyncloader.IEmptyBeardifierMarker;
import com.daldania.nicelight.asyncloader.PerformanceMetrics;
import com.daldania.nicelight.asyncloader.RuntimeLog;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * ─── MOD 8: EMPTY BEARDIFIER ZERO-NOISE FAST-PATH ────────────────────────
 *
 * Beardifier smooths terrain around structures. When a chunk contains no
 * structure pieces and no junctions, its density contribution is always zero.
 *
 * This fast-path marks such Beardifiers as empty, returns a shared empty
 * instance from the factory, and answers density queries with 0.0 directly.
 */
@Pseudo
@Mixin(targets = "net.minecraft.class_5817", remap = false)
public abstract class BeardifierMixin implements IEmptyBeardifierMarker {

    /**
     * Set only by the constructor hook or through the marker interface. It defaults to false, so
     * an instance built without both iterators is never treated as empty.
     */
    @Unique private boolean nicelight$isEmpty;
    /**
     * Shared by all instances. It holds the first empty instance returned by the factory, and
     * volatile lets other threads see it once stored.
     */
    private static volatile Object nicelight$EMPTY_BEARDIFIER;
    private static volatile boolean nicelight$firstLogged = false;

    @Override
    public boolean nicelight$isEmpty() { return nicelight$isEmpty; }

    @Override
    public void nicelight$setEmpty(boolean val) { this.nicelight$isEmpty = val; }

    @Inject(method = "<init>", at = @At("RETURN"), remap = false, require = 0)
    private void nicelight$onInit(ObjectListIterator<?> pieceIt, ObjectListIterator<?> junctionIt, CallbackInfo ci) {
        // Only decide emptiness when both iterators are present
        if (pieceIt != null && junctionIt != null) {
            // Empty only when neither iterator has anything left once the constructor has
            // finished.
            nicelight$isEmpty = !pieceIt.hasNext() && !junctionIt.hasNext();
            if (nicelight$isEmpty) {
                PerformanceMetrics.beardifierEmptyChunks.increment();
            }
        }
    }

    /**
     * Captures the return value of Beardifier creation; the first empty instance is cached
     * and returned in place of later empty ones.
     */
    @Inject(
            method = "method_42695",
            at = @At("RETURN"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void nicelight$cacheEmptyBeardifier(
            @Coerce Object arg1,
            @Coerce Object arg2,
            CallbackInfoReturnable<Object> cir
    ) {
        if (!Config.enableEmptyBeardifierSkip) return;

        Object result = cir.getReturnValue();
        if (result instanceof IEmptyBeardifierMarker marker && marker.nicelight$isEmpty()) {
            // Read the volatile field once, so the null check and the returned value refer to the
            // same instance.
            Object cached = nicelight$EMPTY_BEARDIFIER;
            if (cached == null) {
                // The first empty result is stored and returned unchanged. Later empty results are
                // replaced by the stored one, and non-empty results always pass through.
                nicelight$EMPTY_BEARDIFIER = result;
            } else {
                cir.setReturnValue(cached);
            }
        }
    }

    /**
     * Density computation for an empty Beardifier: returns 0.0 immediately.
     */
    @Inject(
            method = "method_40464",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private void nicelight$fastCompute(
            @Coerce Object pos,
            CallbackInfoReturnable<Double> cir
    ) {
        if (!Config.enableEmptyBeardifierSkip) return;

        // The config flag is checked first, so turning it off restores the normal computation even
        // for instances already marked empty.
        if (nicelight$isEmpty) {
            if (!nicelight$firstLogged) {
                nicelight$firstLogged = true;
                RuntimeLog.info("[Beardifier] Zero-noise fast-path active: bypassing empty structure noise calculations");
            }
            // Setting a return value at HEAD cancels the original method before any density work.
            cir.setReturnValue(0.0);
        }
    }
}
