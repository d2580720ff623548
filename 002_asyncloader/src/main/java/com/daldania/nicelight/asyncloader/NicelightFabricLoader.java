/*
 * Fabric entry point: onInitialize prints a banner, loads the config, starts the structure modules
 * and raises the worker and lighting thread priorities.
 */
package com.daldania.nicelight.asyncloader;

import net.fabricmc.api.ModInitializer;

public final class NicelightFabricLoader implements ModInitializer {
    public static final String MOD_ID = "nicelight_async_loader";
    public static final String VERSION = "5.4.2";

    @Override
    public void onInitialize() {
        RuntimeLog.info("=================================================");
        RuntimeLog.info("  NICELIGHT ASYNC LOADER v{} (FABRIC 1.21.1 FULL POWER)", VERSION);
        RuntimeLog.info("  Pure Autonomous Worldgen & Async Prefetch Engine");
        RuntimeLog.info("  Target Hardware: Intel Core i5-13420H & RTX 2050");
        RuntimeLog.info("  Full Mathematical Grid-Stepping & Spatial Bucketing");
        RuntimeLog.info("  Zero External Dependency Edition (Standalone)");
        RuntimeLog.info("=================================================");

        // Runs before the modules below so that their switches and limits come from the file
        // rather than from the field initializers.
        Config.load();
        // Structure modules start here, each under its own switch (the cache and advisor check theirs).
        if (Config.structureDecisionCache) SmartStructureGate.init();
        StructureTemplateCache.startAsync();
        StructureEssentialsAdvisor.start();
        
        // Boost priority CPU cho luồng Worker và Lighting
        ChunkPrefetchPredictor.boostWorkerAndLightingThreads();
    }
}
