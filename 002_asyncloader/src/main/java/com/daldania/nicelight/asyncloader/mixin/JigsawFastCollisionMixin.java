package com.daldania.nicelight.asyncloader.mixin;

import com.daldania.nicelight.asyncloader.Config;
import com.daldania.nicelight.asyncloader.PerformanceMetrics;

import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_247;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_3341;
import net.minecraft.class_3790;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// During jigsaw structure placement, each candidate piece is checked with a voxel shape join
// (VoxelShapes.joinIsNotEmpty). This mixin first compares the candidate's bounds against the
// bounding boxes of the already placed pieces and reports a collision early on overlap,
// falling back to the vanilla check otherwise.
@Pseudo
@Mixin(targets = "net.minecraft.class_3778$class_4182", remap = false)
public abstract class JigsawFastCollisionMixin {

    @Shadow(remap = false, aliases = {"pieces", "field_18704"})
    private List<? super class_3790> field_18704;

    @Redirect(
        method = "method_19306",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_259;method_1074(Lnet/minecraft/class_265;Lnet/minecraft/class_265;Lnet/minecraft/class_247;)Z"),
        remap = false,
        require = 0
    )
    private boolean nicelight$fastJoinIsNotEmpty(class_265 firstShape, class_265 secondShape, class_247 function) {
        // Only these two shape functions take the shortcut. Any other function goes straight to
        // the vanilla join.
        if (Config.enableFastJigsawCollision && (function == class_247.field_16893 || function == class_247.field_16889)) {
            // Any exception during the scan is swallowed, and the vanilla check decides instead.
            try {
                // The candidate is reduced to its bounding box before comparison.
                class_238 box2 = secondShape.method_1107();
                double minX2 = box2.field_1323;
                double minY2 = box2.field_1322;
                double minZ2 = box2.field_1321;
                double maxX2 = box2.field_1320;
                double maxY2 = box2.field_1325;
                double maxZ2 = box2.field_1324;

                // A null list skips the scan and falls through to vanilla.
                List<? super class_3790> list = this.field_18704;
                if (list != null) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        Object obj = list.get(i);
                        // Entries that are not class_3790 are skipped.
                        if (obj instanceof class_3790 piece) {
                            class_3341 b1 = piece.method_14935();
                            // Integer block bounds become a box inset a quarter block on each
                            // side. A piece spanning blocks 0 to 3 gives 0.25 to 3.75.
                            double minX1 = b1.method_35415() + 0.25;
                            double minY1 = b1.method_35416() + 0.25;
                            double minZ1 = b1.method_35417() + 0.25;
                            double maxX1 = b1.method_35418() + 0.75;
                            double maxY1 = b1.method_35419() + 0.75;
                            double maxZ1 = b1.method_35420() + 0.75;

                            // A candidate lying wholly inside a piece may be nested in it, where
                            // the free space is that piece's interior; the vanilla check decides.
                            if (minX2 >= minX1 && maxX2 <= maxX1 &&
                                minY2 >= minY1 && maxY2 <= maxY1 &&
                                minZ2 >= minZ1 && maxZ2 <= maxZ1) {
                                continue;
                            }

                            // Boxes intersect when min < otherMax and max > otherMin on every axis;
                            // boxes that only touch do not count as intersecting.
                            if (minX2 < maxX1 && maxX2 > minX1 &&
                                minY2 < maxY1 && maxY2 > minY1 &&
                                minZ2 < maxZ1 && maxZ2 > minZ1) {
                                PerformanceMetrics.jigsawFastRejects.increment();
                                // Returning true reports a collision, so the candidate is rejected
                                // without the voxel join.
                                return true;
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        // No overlap detected, or Config disabled. Delegate to vanilla
        return class_259.method_1074(firstShape, secondShape, function);
    }
}
