/*
 * Decides, mixin by mixin, whether this mod's mixins apply, based on whether other mods' classes
 * or resources can be found on the classloader. onLoad runs once first and sets SLO_DETECTED.
 * shouldApplyMixin then reads that flag and makes further presence checks for each candidate,
 * recording every refusal with a reason in SKIPPED_MIXINS. postApply records each mixin that was
 * actually applied, and printReport reports only the sizes of both lists.
 */
package com.daldania.nicelight.asyncloader.mixin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class NiceLightMixinPlugin implements IMixinConfigPlugin {

    /**
     * Written only in onLoad and read in shouldApplyMixin, so it is only meaningful after onLoad
     * has run.
     */
    public static boolean SLO_DETECTED = false;
    /**
     * Wrapped as synchronized lists so appends from the mixin callbacks and the size reads in
     * printReport don't corrupt them if they happen on different threads.
     */
    public static final List<String> APPLIED_MIXINS = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> SKIPPED_MIXINS = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void onLoad(String mixinPackage) {
        try {
            // Falls back to the plugin's own classloader when the thread has no context loader, so
            // the lookups below never dereference null.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = NiceLightMixinPlugin.class.getClassLoader();
            
            // Structure Layout Optimizer is detected by its mixin config or classes on the classpath
            boolean sloDetected = cl.getResource("structure_layout_optimizer.mixins.json") != null
                    || cl.getResource("telepathicgrunt/structure_layout_optimizer/mixins/JigsawPlacementPlacerMixin.class") != null
                    || cl.getResource("telepathicgrunt/structure_layout_optimizer/StructureLayoutOptimizer.class") != null;
            
            // Only ever raises the flag; a failed lookup that throws resets it to false in the
            // catch below.
            if (sloDetected) {
                SLO_DETECTED = true;
            }
        } catch (Throwable ignored) {
            SLO_DETECTED = false;
        }
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    /**
     * Checks for the .class resource instead of loading the class, so the target's static
     * initialisers never run; e.g. "a.b.C" becomes "a/b/C.class". Any exception counts as absent.
     */
    private static boolean isClassPresent(String classNameDots) {
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) cl = NiceLightMixinPlugin.class.getClassLoader();
            String pathName = classNameDots.replace('.', '/') + ".class";
            return cl.getResource(pathName) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Text after the last dot, e.g. "x.y.FooMixin" gives "FooMixin"; with no dot, lastIndexOf
        // returns -1 and the whole name is kept.
        String simpleName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        
        // Mixins are matched by name suffix, so any mixin class whose name ends this way is
        // affected.
        if (mixinClassName.endsWith("JigsawFastCollisionMixin")) {
            if (SLO_DETECTED) {
                SKIPPED_MIXINS.add(simpleName + " (yielded to Structure Layout Optimizer)");
                return false;
            }
        }
        
        // SmoothChunk counts as present if either class or its mixin config resource is found; the
        // resource check is guarded because the context loader may be null.
        if (mixinClassName.endsWith("SmoothChunkUnloadMixin")) {
            boolean isSmoothChunkLoaded = isClassPresent("com.smoothchunk.mixin.ChunkMapSlowUnload") 
                    || isClassPresent("com.smoothchunk.SmoothchunkMod")
                    || (Thread.currentThread().getContextClassLoader() != null 
                        && Thread.currentThread().getContextClassLoader().getResource("smoothchunk.mixins.json") != null);
            
            if (isSmoothChunkLoaded) {
                SKIPPED_MIXINS.add(simpleName + " (yielded to SmoothChunk mod)");
                return false;
            }
        }

        // Unlike the two checks above, this mixin is opt-in: it applies only when the other mod's
        // class is present.
        if (mixinClassName.endsWith("EpicFightLayerNullGuardMixin")) {
            if (!isClassPresent("yesman.epicfight.api.client.animation.Layer")) {
                SKIPPED_MIXINS.add(simpleName + " (Epic Fight mod not present)");
                return false;
            }
        }

        if (mixinClassName.endsWith("IronsJeiRecipeCacheMixin")) {
            if (!isClassPresent("io.redspace.ironsspellbooks.jei.ArcaneAnvilRecipeMaker")) {
                SKIPPED_MIXINS.add(simpleName + " (Iron's Spells mod not present)");
                return false;
            }
        }

        if (mixinClassName.endsWith("IronsScrollForgeJeiCacheMixin")) {
            if (!isClassPresent("io.redspace.ironsspellbooks.jei.ScrollForgeRecipeMaker")) {
                SKIPPED_MIXINS.add(simpleName + " (Iron's Spells mod not present)");
                return false;
            }
        }

        // Any mixin not matched by a check above is applied unconditionally.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no mixins beyond those listed in the mixin config.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // Called once per applied mixin and target, so a mixin applied to several targets is
        // counted more than once.
        String simpleName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        APPLIED_MIXINS.add(simpleName);
    }

    public static void printReport() {
        // Uses System.out rather than RuntimeLog, so this line bypasses the mod's own logger.
        System.out.println("[NicelightLoader] Mixin Status Report (v5.3.0-neoforge): " + APPLIED_MIXINS.size() + " Applied, " + SKIPPED_MIXINS.size() + " Skipped");
    }
}
