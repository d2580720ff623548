/*
 * Serves as the mod's entry point, and all setup runs in the constructor. It loads the
 * configuration first, then resets the metrics and starts the structure-related modules. It then
 * logs a numbered status line per module, picks a banner based on whether C2ME is loaded, and
 * prints the mixin plugin's applied/skipped counts. Finally it registers two event listeners, and
 * both clear FastStructureGrouping's state when the server stops or datapacks are resynced.
 */
package com.daldania.nicelight.asyncloader;

import com.daldania.nicelight.asyncloader.mixin.NiceLightMixinPlugin;

import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

@Mod("nicelight_async_loader")
public final class NicelightAsyncLoader {

    public NicelightAsyncLoader() {
        RuntimeLog.info("==================================================================");
        RuntimeLog.info("Nicelight Async Loader 5.3.0 (NeoForge 1.21.1) initializing...");
        // Must run before anything below, because the gate check, module starts and every status
        // line read Config fields.
        Config.load();
        PerformanceMetrics.reset();
        // Structure modules start here, each under its own switch (the cache and advisor check theirs).
        if (Config.structureDecisionCache) SmartStructureGate.init();
        StructureTemplateCache.startAsync();
        StructureEssentialsAdvisor.start();
        RuntimeLog.info("ACTIVE MODULES (Pure Lightweight NeoForge Edition):");
        
        // Only used to choose which banner line is logged; no module behaviour here depends on it.
        boolean isC2meLoaded = ModList.get().isLoaded("c2me");
        
        // Target is the side length 2r-1 squared, e.g. radius 11 gives 21×21 = 441, matching the
        // 441 it is compared against, while radius 6 gives 11×11 = 121.
        RuntimeLog.info("  1. SpawnChunkOptimizer: Enabled=" + Config.enableSpawnChunkOptimization + " (Radius=" + Config.spawnChunkRadius + ", Target=" + ((2 * Config.spawnChunkRadius - 1) * (2 * Config.spawnChunkRadius - 1)) + " vs 441)");
        RuntimeLog.info("  2. StructureTemplateBypass: Enabled=" + Config.enableStructureTemplateBypass);
        RuntimeLog.info("  3. StreamlinedPredictor: Enabled=" + Config.enableVelocityPrefetch + " (Strict Cap: Max=" + Config.prefetchMaxActiveTickets + ", Flight=" + Config.prefetchMaxFlightDistance + ", Sprint=" + Config.prefetchSprintDistance + ", Walk=" + Config.prefetchWalkDistance + ")");
        RuntimeLog.info("  4. FastStructureGrouping: Enabled=" + Config.enableFastStructureGrouping);
        RuntimeLog.info("  5. FastBeardifier: Enabled=" + Config.enableFastBeardifier + " (Zero-Noise Fast-Path)");
        RuntimeLog.info("  6. FastStructureStarts: Enabled=" + Config.enableFastStructureStarts + " (Zero-Allocation Empty List)");
        RuntimeLog.info("  7. FastBlender: Enabled=" + Config.enableFastBlender + " (Singleton BlendingOutput)");
        RuntimeLog.info("  8. FastStructureRangeCheck: Enabled=" + Config.enableFastStructureRangeCheck + " (O(1) Grid Math)");
        RuntimeLog.info("  9. FastStructurePiecePlacement: Enabled=" + Config.enableFastStructurePiecePlacement + " (Spatial Chunk Bucketing)");
        RuntimeLog.info(" 10. StructureTemplateProcess: Enabled=" + Config.enableFastStructureBlockProcessing + " (Early BoundingBox Culling)");
        RuntimeLog.info(" 11. SmoothChunkUnload: Enabled=" + Config.enableSmoothChunkUnload + " (Dynamic Escalation 200..400, Purge Threshold 500)");
        RuntimeLog.info(" 12. JigsawPlacerSilent: Active (Eliminates Log4j write-lock stalls)");
        RuntimeLog.info(" 13. LightThreadBooster: Active (Auto-boosts lighting thread to Priority 7)");
        
        if (isC2meLoaded) {
            RuntimeLog.info("  *** C2ME NEOFORGE ENGINE DETECTED: Concurrent async workers active! ***");
        } else {
            RuntimeLog.info("  *** Running in STANDALONE mode: All modules fully optimized for NeoForge! ***");
        }
        // Counts come from the static lists the mixin plugin filled as mixins were processed, so
        // they reflect only mixins handled before this constructor runs.
        NiceLightMixinPlugin.printReport();
        RuntimeLog.info("==================================================================");
        
        // Registration failure is logged as a warning instead of aborting construction, so the mod
        // still loads, just without the clearing listeners.
        try {
            NeoForge.EVENT_BUS.addListener(this::onServerStopped);
            NeoForge.EVENT_BUS.addListener(this::onDatapackSync);
        } catch (Throwable t) {
            RuntimeLog.warn("Failed to attach lifecycle listeners: " + t);
        }
    }

    /**
     * Drops grouping state at shutdown; any Throwable is swallowed so this listener cannot disrupt
     * server shutdown.
     */
    private void onServerStopped(ServerStoppedEvent event) {
        try {
            FastStructureGrouping.clear();
        } catch (Throwable ignored) {}
    }

    /**
     * Clears the same grouping state when datapacks sync, so entries built from the previous
     * datapack set are not reused.
     */
    private void onDatapackSync(OnDatapackSyncEvent event) {
        try {
            FastStructureGrouping.clear();
        } catch (Throwable ignored) {}
    }
}
