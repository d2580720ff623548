package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;
import com.daldania.nicelight.asyncloader.PerformanceMetrics;
import com.daldania.nicelight.asyncloader.RuntimeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Template placement hot path.
 *
 * Replaces {@code StructureTemplate.process} (method_16446) with a loop that
 * drops void/air blocks early, culls blocks outside the placement bounds (or
 * the chunks the generating region may write), skips air placements where the world already holds
 * air, and then runs the processor stack on the remaining blocks.
 */
@Pseudo
@Mixin(targets = "net.minecraft.class_3499", remap = false)
public abstract class StructureTemplateProcessMixin {

    @Unique private static volatile boolean nicelight$firstCullLogged = false;

    /**
     * Replacement for StructureTemplate.process:
     *  - result list pre-sized from the input size (smaller when bounds are known),
     *  - second list of originals only when processors are attached,
     *  - early bounding-box culling of out-of-range blocks,
     *  - air / structure_void skipping before any allocation.
     */
    @Inject(
            method = "method_16446",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0
    )
    private static void nicelight$fastProcessBlockInfos(
            net.minecraft.class_5425 world,
            net.minecraft.class_2338 pos,
            net.minecraft.class_2338 pivot,
            net.minecraft.class_3492 placement,
            List<net.minecraft.class_3499.class_3501> blockInfos,
            CallbackInfoReturnable<List<net.minecraft.class_3499.class_3501>> returnable) {
        // When the feature is off, this returns without cancelling, so the original method body
        // runs unchanged.
        if (!Config.enableFastStructureBlockProcessing) return;
        if (blockInfos == null || blockInfos.isEmpty()) {
            // The returned empty list is immutable, and the original body is skipped.
            returnable.setReturnValue(Collections.emptyList());
            return;
        }

        List<net.minecraft.class_3491> processors = placement != null
                ? placement.method_16182()
                : Collections.emptyList();

        final net.minecraft.class_3341 bounds = placement != null
                ? placement.method_15124()
                : null;

        final int size = blockInfos.size();

        // Cache processor flags so we don't re-instanceof per block.
        final boolean hasProcessors = processors != null && !processors.isEmpty();
        boolean hasSpecialProcessor = false;
        boolean processorMightDropAirOrVoid = false;
        boolean processorMightDropVoid = false;
        final int procCount = hasProcessors ? processors.size() : 0;
        if (hasProcessors) {
            for (int i = 0; i < procCount; i++) {
                net.minecraft.class_3491 p = processors.get(i);
                // The Object cast lets the instanceof compile even if the declared types look
                // unrelated at compile time.
                if ((Object) p instanceof net.minecraft.class_3795) {
                    hasSpecialProcessor = true;
                }
                if (p == net.minecraft.class_3793.field_16719
                        || p == net.minecraft.class_3793.field_16721) {
                    processorMightDropVoid = true;
                }
                if (p == net.minecraft.class_3793.field_16718
                        || p == net.minecraft.class_3793.field_16721) {
                    processorMightDropAirOrVoid = true;
                }
            }
        }

        int minX = 0;
        int maxX = 0;
        int minY = 0;
        int maxY = 0;
        int minZ = 0;
        int maxZ = 0;
        boolean hasBounds = false;

        if (bounds != null) {
            minX = bounds.method_35415();
            maxX = bounds.method_35418();
            minY = bounds.method_35416();
            maxY = bounds.method_35419();
            minZ = bounds.method_35417();
            maxZ = bounds.method_35420();
            hasBounds = true;
        } else if (world instanceof net.minecraft.class_3233) {
            net.minecraft.class_3233 chunkWorld = (net.minecraft.class_3233) world;
            net.minecraft.class_1923 chunkPos = chunkWorld.method_33561();
            if (chunkPos != null) {
                // The region lets a placement write into the chunks around its centre chunk
                // (radius 1), so the box spans those 3 x 3 chunks. For example, centre chunk x 3
                // spans 32..79 and centre chunk x -1 spans -32..15.
                minX = (chunkPos.field_9181 - 1) << 4;
                maxX = minX + 47;
                minZ = (chunkPos.field_9180 - 1) << 4;
                maxZ = minZ + 47;
                // Chunk generation passes the world region, so Y is not narrowed — widen to the
                // world's vertical range so the early cull doesn't reject legitimate blocks.
                minY = world.method_31607();
                maxY = world.method_31600();
                hasBounds = true;
            }
        }

        // Capacity guess: when a cull box exists, a quarter of the input is assumed to survive,
        // with a floor of 16. For example, 1000 blocks give 250 and 40 blocks give 16. Without a
        // box nothing is culled, so the full size is used.
        int initialCap = hasBounds
                ? Math.max(16, size / 4)
                : size;
        List<net.minecraft.class_3499.class_3501> filtered = new ArrayList<>(initialCap);
        // Only allocate a parallel "originals" list when a processor needs it.
        List<net.minecraft.class_3499.class_3501> originalsForProcessors =
                hasProcessors ? new ArrayList<>(initialCap) : null;

        // With a null pos, offsets are taken from class_2338.field_10980.
        final net.minecraft.class_2338 posLocal = pos != null ? pos : net.minecraft.class_2338.field_10980;
        final int posX = posLocal.method_10263();
        final int posY = posLocal.method_10264();
        final int posZ = posLocal.method_10260();

        for (int idx = 0; idx < size; ++idx) {
            net.minecraft.class_3499.class_3501 info = blockInfos.get(idx);
            net.minecraft.class_2680 state = info.comp_1342();

            // Drop structure_void up-front.
            if (state.method_27852(net.minecraft.class_2246.field_10369)) {
                PerformanceMetrics.voidBlocksDropped.increment();
                continue;
            }
            // Cache isAir once; it is reused for the air skip below.
            boolean isAir = state.method_26215();
            // These drops happen before the transform and before any processor is called, so the
            // processors never see these blocks.
            if (processorMightDropVoid && isAir) {
                PerformanceMetrics.voidBlocksDropped.increment();
                continue;
            }
            if (processorMightDropAirOrVoid && state.method_27852(net.minecraft.class_2246.field_10465)) {
                PerformanceMetrics.voidBlocksDropped.increment();
                continue;
            }

            net.minecraft.class_2487 nbt = info.comp_1343();
            if (state.method_27852(net.minecraft.class_2246.field_16540) && nbt != null) {
                if (nbt.method_10545("final_state")) {
                    String s = nbt.method_10558("final_state");
                    if ("minecraft:structure_void".equals(s) || "structure_void".equals(s)) {
                        PerformanceMetrics.voidBlocksDropped.increment();
                        continue;
                    }
                }
            }

            // Transformed position offset by the placement origin.
            net.minecraft.class_2338 localPos = info.comp_1341();
            // Without a placement, the template-local position is used untransformed before the
            // origin is added.
            net.minecraft.class_2338 transformedPos = placement != null
                    ? net.minecraft.class_3499.method_15171(placement, localPos)
                    : localPos;
            int tx = transformedPos.method_10263() + posX;
            int ty = transformedPos.method_10264() + posY;
            int tz = transformedPos.method_10260() + posZ;

            if (hasBounds) {
                // With a class_3795 processor in the stack, only X and Z are checked, so blocks
                // outside the Y range still reach the processors.
                if (hasSpecialProcessor) {
                    if (tx < minX || tx > maxX || tz < minZ || tz > maxZ) {
                        PerformanceMetrics.structureBlocksCulled.increment();
                        // This is a check-then-set on a volatile flag: racing calls may each log
                        // once, and later calls never log.
                        if (!nicelight$firstCullLogged) {
                            nicelight$firstCullLogged = true;
                            RuntimeLog.milestone("[Nicelight-Structure] Early BoundingBox culling active: bypassing out-of-bounds structure blocks");
                        }
                        continue;
                    }
                } else {
                    if (tx < minX || tx > maxX || tz < minZ || tz > maxZ
                            || ty < minY || ty > maxY) {
                        PerformanceMetrics.structureBlocksCulled.increment();
                        if (!nicelight$firstCullLogged) {
                            nicelight$firstCullLogged = true;
                            RuntimeLog.milestone("[Nicelight-Structure] Early BoundingBox culling active: bypassing out-of-bounds structure blocks");
                        }
                        continue;
                    }
                }
            }
            net.minecraft.class_2338 reusedTransformed = new net.minecraft.class_2338(tx, ty, tz);

            // Air blocks, and blocks whose final_state NBT is air, are skipped when no
            // processors are attached and the world already has air at the target position.
            boolean airSkip = isAir;
            if (!airSkip && state.method_27852(net.minecraft.class_2246.field_16540) && nbt != null) {
                if (nbt.method_10545("final_state")) {
                    String s = nbt.method_10558("final_state");
                    if ("minecraft:air".equals(s) || "air".equals(s)) {
                        airSkip = true;
                    }
                }
            }
            if (airSkip && !hasProcessors) {
                // Any failure reading the world falls through to a normal placement.
                try {
                    // The lookup uses the absolute position. With a null world the air block is
                    // kept.
                    if (world != null && world.method_8320(reusedTransformed).method_26215()) {
                        PerformanceMetrics.airBlocksSkipped.increment();
                        continue;
                    }
                } catch (Throwable ignored) {
                    // Keep the block.
                }
            }

            PerformanceMetrics.structureBlocksProcessed.increment();

            net.minecraft.class_2487 nbtCopy = nbt != null ? nbt.method_10553() : null;
            net.minecraft.class_3499.class_3501 newInfo =
                    new net.minecraft.class_3499.class_3501(reusedTransformed, state, nbtCopy);

            if (hasProcessors) {
                for (int pi = 0; pi < procCount; ++pi) {
                    // Processors run in list order. Each one gets the untouched template info and
                    // the previous processor's output. A null result stops the chain and drops the
                    // block. The raw pos is passed here, not posLocal, so it may be null.
                    newInfo = processors.get(pi).method_15110(world, pos, pivot, info, newInfo, placement);
                    if (newInfo == null) {
                        break;
                    }
                }
                if (newInfo == null) {
                    PerformanceMetrics.voidBlocksDropped.increment();
                    continue;
                }
                filtered.add(newInfo);
                // Both lists grow together, one entry per kept block, so index i in filtered
                // always pairs with index i in the originals list.
                originalsForProcessors.add(info);
            } else {
                filtered.add(newInfo);
            }
        }

        // Second, list-wide pass: each processor receives the index-aligned originals and the
        // current result, and its return value replaces filtered for the next one.
        if (hasProcessors && originalsForProcessors != null) {
            for (int i = 0; i < procCount; ++i) {
                filtered = processors.get(i)
                        .method_49887(world, pos, pivot, originalsForProcessors, filtered, placement);
            }
        }

        // Setting the return value cancels the original method.
        returnable.setReturnValue(filtered);
    }
}
