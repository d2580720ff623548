/*
 * Adds early exits at the head of two structure-start lookups. Each reads the chunk at the given
 * coordinates with status field_16422 through the shadowed level field. If that chunk holds no
 * entries, the original method is cancelled and an empty list is returned. In every other case
 * (flag off, no level, no chunk returned, or data present), no value is set and the original
 * lookup runs. The two injections share only the shadowed level field and the config flag.
 */
package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.class_1923;
import net.minecraft.class_1936;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_3195;
import net.minecraft.class_4076;
import net.minecraft.class_5138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// StructureManager.method_38853 and method_41035 look up the structure starts of a chunk.
// This mixin intercepts both and returns an empty list early when the chunk has no matching
// references or starts.
@Pseudo
@Mixin(value = class_5138.class, remap = false)
public abstract class StructureManagerMixin {

    /**
     * The aliases let the shadow bind under either field name; the field is read on each call and
     * may be null, so both injections check it before use.
     */
    @Shadow(remap = false, aliases = {"level", "field_24404"})
    private class_1936 field_24404;

    /**
     * Injected at HEAD and cancellable, so setting a return value skips the whole original body;
     * require = 0 keeps loading if the target is absent.
     */
    @Inject(
        method = "method_38853(Lnet/minecraft/class_4076;Lnet/minecraft/class_3195;)Ljava/util/List;",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private void nicelight$fastStartsForStructure(
        class_4076 sectionPos,
        class_3195 structure,
        CallbackInfoReturnable<List<?>> cir
    ) {
        if (!Config.enableFastStructureStarts) {
            return;
        }
        if (field_24404 == null) {
            return;
        }
        // Get chunk directly with STRUCTURE_STARTS status
        class_2791 chunk = field_24404.method_22342(
            sectionPos.method_18674(), sectionPos.method_18687(), class_2806.field_16422
        );
        if (chunk == null) {
            return;
        }
        // References to the structure held by the chunk
        LongSet set = chunk.method_12180(structure);
        // Only a null or empty reference set short-circuits; a non-empty set falls through, so the
        // original method still builds the real list.
        if (set == null || set.isEmpty()) {
            cir.setReturnValue(Collections.emptyList());
        }
    }

    @Inject(
        method = "method_41035(Lnet/minecraft/class_1923;Ljava/util/function/Predicate;)Ljava/util/List;",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private void nicelight$fastStartsForChunk(
        class_1923 chunkPos,
        Predicate<?> predicate,
        CallbackInfoReturnable<List<?>> cir
    ) {
        if (!Config.enableFastStructureStarts) {
            return;
        }
        if (field_24404 == null) {
            return;
        }
        class_2791 chunk = field_24404.method_22342(
            chunkPos.field_9181, chunkPos.field_9180, class_2806.field_16422
        );
        if (chunk == null) {
            return;
        }
        Map<?, ?> map = chunk.method_12179();
        // Unlike the first injection, this tests the chunk's whole map from method_12179, not a
        // per-structure set, so the predicate is never consulted here; any entry at all lets the
        // original method run.
        if (map == null || map.isEmpty()) {
            cir.setReturnValue(Collections.emptyList());
        }
    }
}
