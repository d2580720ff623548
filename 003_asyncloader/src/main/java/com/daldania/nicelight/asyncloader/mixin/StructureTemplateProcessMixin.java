/*
 * Mixin that runs at the head of StructureTemplate's block-info processing and, when the Config
 * flag is on, computes and returns the whole result itself, which cancels the original body. Each
 * template block passes through state filters, a transform and translation to its destination,
 * bounding-box culling, skipping of air placed onto air, and then every processor in order. The
 * survivors then go through each processor's list-level pass. Every drop, cull, skip and processed
 * block increments a PerformanceMetrics counter. The injection is declared with require = 0, so if
 * its target is not found nothing fails.
 */
package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;
import com.daldania.nicelight.asyncloader.PerformanceMetrics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.GravityProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(StructureTemplate.class)
public abstract class StructureTemplateProcessMixin {

    @Inject(method = {"processBlockInfos", "m_74517_"}, at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void nicelight$fastProcessBlockInfos(
            ServerLevelAccessor serverLevelAccessor,
            BlockPos targetPos,
            BlockPos templatePos,
            StructurePlaceSettings placeSettings,
            List<StructureTemplate.StructureBlockInfo> blockInfos,
            CallbackInfoReturnable<List<StructureTemplate.StructureBlockInfo>> cir) {
        // Returning without setting a return value lets the original method run unchanged.
        if (!Config.enableFastStructureBlockProcessing) {
            return;
        }
        // Null or empty input yields an empty list at once, so no processor, including its
        // list-level pass, is called.
        if (blockInfos == null || blockInfos.isEmpty()) {
            cir.setReturnValue(Collections.emptyList());
            return;
        }

        // With null settings there are no processors and no box, so only the state filters,
        // translation and the air-onto-air check apply.
        List<StructureProcessor> processListForSettings = placeSettings != null ? placeSettings.m_74411_() : Collections.emptyList();
        BoundingBox boundingBox = placeSettings != null ? placeSettings.m_74409_() : null;

        int originalSize = blockInfos.size();
        boolean hasProcessors = processListForSettings != null && !processListForSettings.isEmpty();
        int processorCount = hasProcessors ? processListForSettings.size() : 0;
        boolean hasGravity = false;
        boolean bypassVoid = false;
        boolean bypassAir = false;

        // GravityProcessor is found by type. The two bypass flags are set only by identity with
        // the static BlockIgnoreProcessor instances, so other BlockIgnoreProcessor objects do not
        // set them, and f_74048_ sets both.
        if (hasProcessors) {
            for (int i = 0; i < processorCount; i++) {
                var processor = processListForSettings.get(i);
                if (processor instanceof GravityProcessor) {
                    hasGravity = true;
                }
                if (processor == BlockIgnoreProcessor.f_74047_ 
                    || processor == BlockIgnoreProcessor.f_74048_) {
                    bypassVoid = true;
                }
                if (processor == BlockIgnoreProcessor.f_74046_ 
                    || processor == BlockIgnoreProcessor.f_74048_) {
                    bypassAir = true;
                }
            }
        }

        // Initial capacity guess. With a box it is a quarter of the input but at least 16, for
        // example 1000 blocks give 250 and 40 give 16. Without a box it is the full size, and the
        // lists still grow past either value.
        int maxCapacity = boundingBox != null ? Math.max(16, originalSize / 4) : originalSize;
        List<StructureTemplate.StructureBlockInfo> finalBlockInfos = new ArrayList<>(maxCapacity);
        // Holds the untouched template infos in step with finalBlockInfos: same count, same order.
        // The list-level pass below relies on this pairing.
        List<StructureTemplate.StructureBlockInfo> preProcessedList = hasProcessors ? new ArrayList<>(maxCapacity) : null;

        // With gravity, blocks are only culled on the horizontal extent of the box.
        int bMinX = 0, bMaxX = 0, bMinZ = 0, bMaxZ = 0;
        if (boundingBox != null && hasGravity) {
            bMinX = boundingBox.m_162395_();
            bMaxX = boundingBox.m_162399_();
            bMinZ = boundingBox.m_162398_();
            bMaxZ = boundingBox.m_162401_();
        }

        BlockPos translateOffset = targetPos != null ? targetPos : BlockPos.f_121853_;

        for (int i = 0; i < originalSize; i++) {
            StructureTemplate.StructureBlockInfo structureBlockInfo = blockInfos.get(i);
            BlockState blockstate = structureBlockInfo.f_74676_();
            // Blocks.f_50454_ states are dropped whatever processors are configured.
            if (blockstate.m_60713_(Blocks.f_50454_)) {
                PerformanceMetrics.voidBlocksDropped.increment();
                continue;
            }
            if (bypassVoid && blockstate.m_60795_()) {
                PerformanceMetrics.voidBlocksDropped.increment();
                continue;
            }
            if (bypassAir && blockstate.m_60713_(Blocks.f_50677_)) {
                PerformanceMetrics.voidBlocksDropped.increment();
                continue;
            }

            CompoundTag compoundTag = structureBlockInfo.f_74677_();
            // A Blocks.f_50678_ block whose "final_state" tag names structure_void is dropped
            // before any positioning.
            if (blockstate.m_60713_(Blocks.f_50678_) && compoundTag != null) {
                String finalStateName = compoundTag.m_128461_("final_state");
                if ("minecraft:structure_void".equals(finalStateName) || "structure_void".equals(finalStateName)) {
                    PerformanceMetrics.voidBlocksDropped.increment();
                    continue;
                }
            }

            BlockPos blockpos = structureBlockInfo.f_74675_();
            // With settings, the template position goes through StructureTemplate.m_74563_ and
            // then the offset. Without settings, only the offset is added.
            BlockPos blockpos1 = placeSettings != null ? StructureTemplate.m_74563_(placeSettings, blockpos).m_121955_(translateOffset) : blockpos.m_121955_(translateOffset);

            if (boundingBox != null) {
                if (hasGravity) {
                    int destX = blockpos1.m_123341_();
                    int destZ = blockpos1.m_123343_();
                    // Bounds are inclusive and Y is never checked. For example, with X from 0 to
                    // 15, destX 15 is kept and 16 is culled.
                    if (destX < bMinX || destX > bMaxX || destZ < bMinZ || destZ > bMaxZ) {
                        PerformanceMetrics.structureBlocksCulled.increment();
                        continue;
                    }
                } else {
                    // Without gravity, the full destination position must pass the box's m_71051_
                    // test.
                    if (!boundingBox.m_71051_(blockpos1)) {
                        PerformanceMetrics.structureBlocksCulled.increment();
                        continue;
                    }
                }
            }

            // A block counts as air if its own state passes m_60795_, or if it is a
            // Blocks.f_50678_ block whose "final_state" tag names air.
            boolean isPlacingAir = blockstate.m_60795_();
            if (!isPlacingAir && blockstate.m_60713_(Blocks.f_50678_) && compoundTag != null) {
                String finalStateName = compoundTag.m_128461_("final_state");
                if ("minecraft:air".equals(finalStateName) || "air".equals(finalStateName)) {
                    isPlacingAir = true;
                }
            }

            try {
                if (isPlacingAir && !hasProcessors && serverLevelAccessor != null) {
                    // Air over a destination that is already air changes nothing when no processor
                    // may turn it into a block, so it is skipped. This check needs a world.
                    if (serverLevelAccessor.m_8055_(blockpos1).m_60795_()) {
                        PerformanceMetrics.airBlocksSkipped.increment();
                        continue;
                    }
                }
            } catch (Throwable t) {
                // World lookup failed; keep the block and process it normally.
            }

            PerformanceMetrics.structureBlocksProcessed.increment();
            CompoundTag clonedTag = compoundTag != null ? compoundTag.m_6426_() : null;
            StructureTemplate.StructureBlockInfo processedInfo = new StructureTemplate.StructureBlockInfo(blockpos1, blockstate, clonedTag);

            if (hasProcessors) {
                for (int j = 0; j < processorCount; j++) {
                    StructureProcessor processor = processListForSettings.get(j);
                    // Each processor gets the original template info and the previous processor's
                    // output. A null result ends the chain and the block is dropped and counted
                    // below.
                    processedInfo = processor.m_7382_(serverLevelAccessor, targetPos, templatePos, structureBlockInfo, processedInfo, placeSettings);
                    if (processedInfo == null) {
                        break;
                    }
                }
                if (processedInfo != null) {
                    finalBlockInfos.add(processedInfo);
                    // Adding to both lists together keeps their indexes aligned.
                    preProcessedList.add(structureBlockInfo);
                } else {
                    PerformanceMetrics.voidBlocksDropped.increment();
                }
            } else {
                finalBlockInfos.add(processedInfo);
            }
        }

        // Second stage: each processor in order receives the original list and the current result
        // and returns the list that the next processor receives.
        if (hasProcessors && preProcessedList != null) {
            for (int j = 0; j < processorCount; j++) {
                StructureProcessor processor = processListForSettings.get(j);
                finalBlockInfos = processor.m_276976_(serverLevelAccessor, targetPos, templatePos, preProcessedList, finalBlockInfos, placeSettings);
            }
        }

        // Setting the value here cancels the original method, so this list is what callers
        // receive.
        cir.setReturnValue(finalBlockInfos);
    }

}
