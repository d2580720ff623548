/*
 * Keeps the mod's settings as public static fields that other classes read directly, and mirrors
 * them in a Java properties file under a relative config directory. load() makes sure the
 * directory exists. It then parses the file into the fields, or, when there is no file, calls
 * save() to write out the values currently held. save() writes the fields back as text and records
 * the file's new modification time. checkHotReload() calls load() again only when the file's time
 * is later than the one recorded by the last load or save, and the field debug is never stored
 * because it follows debugLog.
 */
package com.daldania.nicelight.asyncloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Properties;

public final class Config {
    /**
     * A relative path, so it resolves against the process's working directory; each method builds
     * a fresh File from it and no absolute location is kept.
     */
    private static final String CONFIG_FILE = "config/nicelight_async_loader.properties";

    /**
     * Each initializer is a default: a load() with no file present writes these values out, and a
     * key missing from an existing file falls back to the same value in load(), so changing a
     * default means changing both places, and a new setting needs its own lines in load() and
     * save().
     */
    public static boolean enableVelocityPrefetch = true;
    public static boolean enablePrefetchPredictor = true;
    public static boolean enableFlightPrefetch = true;
    public static boolean enableMountPrefetch = true;
    public static boolean enablePrefetchWalking = true;
    public static int prefetchWalkDistance = 3;
    public static int prefetchSprintDistance = 6;
    public static int prefetchMaxFlightDistance = 18;
    public static int prefetchMaxActiveTickets = 18;
    public static boolean enableIdleRadialPrefetch = true;
    public static int idleRadialMaxRadius = 3;
    public static int idleRadialMaxTickets = 32;
    public static boolean enableWorkerPriorityTuner = true;
    public static int workerThreadPriority = 7;
    public static boolean enablePrefetchWithC2ME = true;
    public static boolean enableAdaptiveThrottle = true;
    /**
     * With the defaults the tick-time pair rises from warn to critical (30.0 then 45.0) while the
     * heap pair falls (0.20 then 0.12); load() does not compare the two values of either pair.
     */
    public static double adaptiveThrottleMsptWarn = 30.0;
    public static double adaptiveThrottleMsptCritical = 45.0;
    public static double adaptiveThrottleHeapWarnRatio = 0.20;
    public static double adaptiveThrottleHeapCriticalRatio = 0.12;
    public static boolean enableEmptyBeardifierSkip = true;
    public static boolean enableSmoothChunkUnload = true;
    public static int maxUnloadsPerTick = 200;
    public static boolean enableFastStructureBlockProcessing = true;
    public static boolean enableCullInvisibleBlocks = true;
    public static int spawnChunkRadius = 3;
    public static boolean enableFastStructureRangeCheck = true;
    public static boolean enableFastJigsawCollision = true;
    public static boolean enableFastStructurePiecePlacement = true;
    public static boolean enableFastChunkSerializer = true;
    public static boolean enableFastStructureStarts = true;
    public static boolean enableFastStructureGrouping = true;
    public static boolean enableHeightmapBatching = true;
    public static boolean debugLog = false;
    /**
     * The structure classes read the debug switch under this name. It is not a key of its own:
     * load() sets it together with debugLog.
     */
    public static boolean debug = false;
    // Structure decision cache (SmartStructureGate).
    public static boolean structureDecisionCache = true;
    public static boolean cacheOnlyNegativeStructureDecisions = true;
    public static boolean logStructureDecisionSamples = true;
    public static int bloomFilterSizePower = 20;
    public static int structureDecisionCacheMaxEntries = 4096;
    /**
     * 300 seconds is five minutes.
     */
    public static int structureDecisionCacheTtlSeconds = 300;
    // Structure template cache (StructureTemplateCache); workStealingThreads <= 0 means half the cores, at least 2.
    public static boolean structureTemplateCache = true;
    public static int workStealingThreads = 0;
    public static boolean enablePersistentIndex = true;
    public static int structureTemplatePrefetchPendingLimit = 64;
    public static boolean structureTemplateFullScan = false;
    public static int structureTemplateCacheMaxFiles = 512;
    /**
     * 1048576 bytes is 1 MiB; the total below, 67108864 bytes, is 64 MiB.
     */
    public static int structureTemplateMaxReadBytes = 1048576;
    public static long structureTemplateCacheMaxBytes = 67108864L;
    public static boolean enableLz4Compression = true;
    // StructureEssentialsAdvisor, then switches only the NeoForge start banner prints.
    public static boolean structureEssentialsAdvisor = true;
    public static boolean enableSpawnChunkOptimization = true;
    public static boolean enableStructureTemplateBypass = true;
    public static boolean enableFastBeardifier = true;
    public static boolean enableFastBlender = true;

    /**
     * File modification time seen at the last load (a malformed file included) or save. It starts at 0, so any
     * existing file counts as newer on the first checkHotReload().
     */
    private static long lastModified = 0L;

    /**
     * No instances: all state is static and shared across the process.
     */
    private Config() {}

    /** The directory holding the config file, where the structure classes write their own files too. */
    public static Path configDir() {
        // For the constant path the parent is the relative path config, returned unresolved, so
        // callers also get it relative to the working directory.
        return new File(CONFIG_FILE).getParentFile().toPath();
    }

    /**
     * Keys absent from the file take the fallback given on each line below, and keys the file has
     * but this method does not name are ignored.
     */
    public static void load() {
        File file = new File(CONFIG_FILE);
        try {
            File dir = file.getParentFile();
            // The result of mkdirs() is not checked; if the directory cannot be made, the file
            // does not exist, and save() reports its failed write in its own catch.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // An existing but empty file loads every fallback, since each getProperty then returns
            // its default; the else branch writes the fields out without changing them.
            if (file.exists()) {
                Properties props = new Properties();
                try (InputStream is = new FileInputStream(file)) {
                    props.load(is);
                }
                
                // Every number is parsed once before any field is assigned, so a malformed one
                // leaves all values in force.
                for (String key : new String[] {"prefetchWalkDistance", "prefetchSprintDistance", "prefetchMaxFlightDistance", "structureTemplateMaxReadBytes"}) {
                    Integer.parseInt(props.getProperty(key, "0"));
                }
                Long.parseLong(props.getProperty("structureTemplateCacheMaxBytes", "0"));

                // Boolean.parseBoolean is true only for the text true in any letter case; any
                // other value, such as yes or 1, turns the switch off even where the fallback is
                // true.
                enableVelocityPrefetch = Boolean.parseBoolean(props.getProperty("enableVelocityPrefetch", "true"));
                enablePrefetchPredictor = Boolean.parseBoolean(props.getProperty("enablePrefetchPredictor", "true"));
                enableFlightPrefetch = Boolean.parseBoolean(props.getProperty("enableFlightPrefetch", "true"));
                enableMountPrefetch = Boolean.parseBoolean(props.getProperty("enableMountPrefetch", "true"));
                enablePrefetchWalking = Boolean.parseBoolean(props.getProperty("enablePrefetchWalking", "true"));
                // No range checks are applied, so zero or negative numbers are taken as written.
                prefetchWalkDistance = Integer.parseInt(props.getProperty("prefetchWalkDistance", "3"));
                prefetchSprintDistance = Integer.parseInt(props.getProperty("prefetchSprintDistance", "6"));
                prefetchMaxFlightDistance = Integer.parseInt(props.getProperty("prefetchMaxFlightDistance", "18"));
                // Integer.parseInt takes only an optional sign and decimal digits, so values such
                // as 2.5 or 0x10 throw NumberFormatException, which the first catch below handles.
                prefetchMaxActiveTickets = Integer.parseInt(props.getProperty("prefetchMaxActiveTickets", "18"));
                enableIdleRadialPrefetch = Boolean.parseBoolean(props.getProperty("enableIdleRadialPrefetch", "true"));
                idleRadialMaxRadius = Integer.parseInt(props.getProperty("idleRadialMaxRadius", "3"));
                idleRadialMaxTickets = Integer.parseInt(props.getProperty("idleRadialMaxTickets", "32"));
                enableWorkerPriorityTuner = Boolean.parseBoolean(props.getProperty("enableWorkerPriorityTuner", "true"));
                workerThreadPriority = Integer.parseInt(props.getProperty("workerThreadPriority", "7"));
                enablePrefetchWithC2ME = Boolean.parseBoolean(props.getProperty("enablePrefetchWithC2ME", "true"));
                enableAdaptiveThrottle = Boolean.parseBoolean(props.getProperty("enableAdaptiveThrottle", "true"));
                // Double.parseDouble also accepts exponent forms, so 3e1 reads as 30.0.
                adaptiveThrottleMsptWarn = Double.parseDouble(props.getProperty("adaptiveThrottleMsptWarn", "30.0"));
                adaptiveThrottleMsptCritical = Double.parseDouble(props.getProperty("adaptiveThrottleMsptCritical", "45.0"));
                adaptiveThrottleHeapWarnRatio = Double.parseDouble(props.getProperty("adaptiveThrottleHeapWarnRatio", "0.20"));
                adaptiveThrottleHeapCriticalRatio = Double.parseDouble(props.getProperty("adaptiveThrottleHeapCriticalRatio", "0.12"));
                enableEmptyBeardifierSkip = Boolean.parseBoolean(props.getProperty("enableEmptyBeardifierSkip", "true"));
                enableSmoothChunkUnload = Boolean.parseBoolean(props.getProperty("enableSmoothChunkUnload", "true"));
                maxUnloadsPerTick = Integer.parseInt(props.getProperty("maxUnloadsPerTick", "200"));
                enableFastStructureBlockProcessing = Boolean.parseBoolean(props.getProperty("enableFastStructureBlockProcessing", "true"));
                enableCullInvisibleBlocks = Boolean.parseBoolean(props.getProperty("enableCullInvisibleBlocks", "true"));
                spawnChunkRadius = Integer.parseInt(props.getProperty("spawnChunkRadius", "3"));
                enableFastStructureRangeCheck = Boolean.parseBoolean(props.getProperty("enableFastStructureRangeCheck", "true"));
                enableFastJigsawCollision = Boolean.parseBoolean(props.getProperty("enableFastJigsawCollision", "true"));
                enableFastStructurePiecePlacement = Boolean.parseBoolean(props.getProperty("enableFastStructurePiecePlacement", "true"));
                enableFastChunkSerializer = Boolean.parseBoolean(props.getProperty("enableFastChunkSerializer", "true"));
                enableFastStructureStarts = Boolean.parseBoolean(props.getProperty("enableFastStructureStarts", "true"));
                enableFastStructureGrouping = Boolean.parseBoolean(props.getProperty("enableFastStructureGrouping", "true"));
                enableHeightmapBatching = Boolean.parseBoolean(props.getProperty("enableHeightmapBatching", "true"));
                debugLog = Boolean.parseBoolean(props.getProperty("debugLog", "false"));
                debug = debugLog;
                structureDecisionCache = Boolean.parseBoolean(props.getProperty("structureDecisionCache", "true"));
                cacheOnlyNegativeStructureDecisions = Boolean.parseBoolean(props.getProperty("cacheOnlyNegativeStructureDecisions", "true"));
                logStructureDecisionSamples = Boolean.parseBoolean(props.getProperty("logStructureDecisionSamples", "true"));
                bloomFilterSizePower = Integer.parseInt(props.getProperty("bloomFilterSizePower", "20"));
                structureDecisionCacheMaxEntries = Integer.parseInt(props.getProperty("structureDecisionCacheMaxEntries", "4096"));
                structureDecisionCacheTtlSeconds = Integer.parseInt(props.getProperty("structureDecisionCacheTtlSeconds", "300"));
                structureTemplateCache = Boolean.parseBoolean(props.getProperty("structureTemplateCache", "true"));
                workStealingThreads = Integer.parseInt(props.getProperty("workStealingThreads", "0"));
                enablePersistentIndex = Boolean.parseBoolean(props.getProperty("enablePersistentIndex", "true"));
                structureTemplatePrefetchPendingLimit = Integer.parseInt(props.getProperty("structureTemplatePrefetchPendingLimit", "64"));
                structureTemplateFullScan = Boolean.parseBoolean(props.getProperty("structureTemplateFullScan", "false"));
                structureTemplateCacheMaxFiles = Integer.parseInt(props.getProperty("structureTemplateCacheMaxFiles", "512"));
                structureTemplateMaxReadBytes = Integer.parseInt(props.getProperty("structureTemplateMaxReadBytes", "1048576"));
                // Only this setting is a long; every other whole number is an int, so a value
                // above 2147483647 fails for those keys but is accepted here.
                structureTemplateCacheMaxBytes = Long.parseLong(props.getProperty("structureTemplateCacheMaxBytes", "67108864"));
                enableLz4Compression = Boolean.parseBoolean(props.getProperty("enableLz4Compression", "true"));
                structureEssentialsAdvisor = Boolean.parseBoolean(props.getProperty("structureEssentialsAdvisor", "true"));
                enableSpawnChunkOptimization = Boolean.parseBoolean(props.getProperty("enableSpawnChunkOptimization", "true"));
                enableStructureTemplateBypass = Boolean.parseBoolean(props.getProperty("enableStructureTemplateBypass", "true"));
                enableFastBeardifier = Boolean.parseBoolean(props.getProperty("enableFastBeardifier", "true"));
                enableFastBlender = Boolean.parseBoolean(props.getProperty("enableFastBlender", "true"));
                
                // Set after every key parsed. A parse failure records it in the catch below, so
                // checkHotReload() waits until the file changes or is saved.
                lastModified = file.lastModified();
                // Logged on every successful read, each hot reload included.
                RuntimeLog.info("Loaded configuration from {}", CONFIG_FILE);
            } else {
                // Lưu config mặc định ra ổ cứng
                save();
            }
        } catch (NumberFormatException e) {
            // A malformed number: no value is assigned, and the file is not read again until it
            // changes.
            lastModified = file.lastModified();
            RuntimeLog.warn("Malformed number in config, keeping the values in force: {}", e.toString());
        } catch (Exception e) {
            // Catches I/O errors. Only the message is logged, without a stack
            // trace, and whatever values were already assigned stay in effect.
            RuntimeLog.warn("Failed to load config, using defaults: {}", e.getMessage());
        }
    }

    /**
     * Rebuilds the file from the fields alone and truncates the old one, so comments and extra
     * keys a user added are dropped; debug is not written because load() derives it from debugLog.
     * load() calls this whenever the file is missing.
     */
    public static void save() {
        File file = new File(CONFIG_FILE);
        try {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Properties is a hash table, so store() does not keep the order in which these keys
            // are set.
            Properties props = new Properties();
            props.setProperty("enableVelocityPrefetch", String.valueOf(enableVelocityPrefetch));
            props.setProperty("enablePrefetchPredictor", String.valueOf(enablePrefetchPredictor));
            props.setProperty("enableFlightPrefetch", String.valueOf(enableFlightPrefetch));
            props.setProperty("enableMountPrefetch", String.valueOf(enableMountPrefetch));
            props.setProperty("enablePrefetchWalking", String.valueOf(enablePrefetchWalking));
            props.setProperty("prefetchWalkDistance", String.valueOf(prefetchWalkDistance));
            props.setProperty("prefetchSprintDistance", String.valueOf(prefetchSprintDistance));
            props.setProperty("prefetchMaxFlightDistance", String.valueOf(prefetchMaxFlightDistance));
            props.setProperty("prefetchMaxActiveTickets", String.valueOf(prefetchMaxActiveTickets));
            props.setProperty("enableIdleRadialPrefetch", String.valueOf(enableIdleRadialPrefetch));
            props.setProperty("idleRadialMaxRadius", String.valueOf(idleRadialMaxRadius));
            props.setProperty("idleRadialMaxTickets", String.valueOf(idleRadialMaxTickets));
            props.setProperty("enableWorkerPriorityTuner", String.valueOf(enableWorkerPriorityTuner));
            props.setProperty("workerThreadPriority", String.valueOf(workerThreadPriority));
            props.setProperty("enablePrefetchWithC2ME", String.valueOf(enablePrefetchWithC2ME));
            props.setProperty("enableAdaptiveThrottle", String.valueOf(enableAdaptiveThrottle));
            // String.valueOf on a double gives text that load() parses back to the same value; the
            // 0.20 default, for example, is written as 0.2.
            props.setProperty("adaptiveThrottleMsptWarn", String.valueOf(adaptiveThrottleMsptWarn));
            props.setProperty("adaptiveThrottleMsptCritical", String.valueOf(adaptiveThrottleMsptCritical));
            props.setProperty("adaptiveThrottleHeapWarnRatio", String.valueOf(adaptiveThrottleHeapWarnRatio));
            props.setProperty("adaptiveThrottleHeapCriticalRatio", String.valueOf(adaptiveThrottleHeapCriticalRatio));
            props.setProperty("enableEmptyBeardifierSkip", String.valueOf(enableEmptyBeardifierSkip));
            props.setProperty("enableSmoothChunkUnload", String.valueOf(enableSmoothChunkUnload));
            props.setProperty("maxUnloadsPerTick", String.valueOf(maxUnloadsPerTick));
            props.setProperty("enableFastStructureBlockProcessing", String.valueOf(enableFastStructureBlockProcessing));
            props.setProperty("enableCullInvisibleBlocks", String.valueOf(enableCullInvisibleBlocks));
            props.setProperty("spawnChunkRadius", String.valueOf(spawnChunkRadius));
            props.setProperty("enableFastStructureRangeCheck", String.valueOf(enableFastStructureRangeCheck));
            props.setProperty("enableFastJigsawCollision", String.valueOf(enableFastJigsawCollision));
            props.setProperty("enableFastStructurePiecePlacement", String.valueOf(enableFastStructurePiecePlacement));
            props.setProperty("enableFastChunkSerializer", String.valueOf(enableFastChunkSerializer));
            props.setProperty("enableFastStructureStarts", String.valueOf(enableFastStructureStarts));
            props.setProperty("enableFastStructureGrouping", String.valueOf(enableFastStructureGrouping));
            props.setProperty("enableHeightmapBatching", String.valueOf(enableHeightmapBatching));
            props.setProperty("debugLog", String.valueOf(debugLog));
            props.setProperty("structureDecisionCache", String.valueOf(structureDecisionCache));
            props.setProperty("cacheOnlyNegativeStructureDecisions", String.valueOf(cacheOnlyNegativeStructureDecisions));
            props.setProperty("logStructureDecisionSamples", String.valueOf(logStructureDecisionSamples));
            props.setProperty("bloomFilterSizePower", String.valueOf(bloomFilterSizePower));
            props.setProperty("structureDecisionCacheMaxEntries", String.valueOf(structureDecisionCacheMaxEntries));
            props.setProperty("structureDecisionCacheTtlSeconds", String.valueOf(structureDecisionCacheTtlSeconds));
            props.setProperty("structureTemplateCache", String.valueOf(structureTemplateCache));
            props.setProperty("workStealingThreads", String.valueOf(workStealingThreads));
            props.setProperty("enablePersistentIndex", String.valueOf(enablePersistentIndex));
            props.setProperty("structureTemplatePrefetchPendingLimit", String.valueOf(structureTemplatePrefetchPendingLimit));
            props.setProperty("structureTemplateFullScan", String.valueOf(structureTemplateFullScan));
            props.setProperty("structureTemplateCacheMaxFiles", String.valueOf(structureTemplateCacheMaxFiles));
            props.setProperty("structureTemplateMaxReadBytes", String.valueOf(structureTemplateMaxReadBytes));
            props.setProperty("structureTemplateCacheMaxBytes", String.valueOf(structureTemplateCacheMaxBytes));
            props.setProperty("enableLz4Compression", String.valueOf(enableLz4Compression));
            props.setProperty("structureEssentialsAdvisor", String.valueOf(structureEssentialsAdvisor));
            props.setProperty("enableSpawnChunkOptimization", String.valueOf(enableSpawnChunkOptimization));
            props.setProperty("enableStructureTemplateBypass", String.valueOf(enableStructureTemplateBypass));
            props.setProperty("enableFastBeardifier", String.valueOf(enableFastBeardifier));
            props.setProperty("enableFastBlender", String.valueOf(enableFastBlender));

            try (OutputStream os = new FileOutputStream(file)) {
                // store() writes the header as a # comment, then a timestamp comment line, then
                // one escaped key=value line per property; the stream is closed before the time is
                // read below.
                props.store(os, "Nicelight Async Loader v5.4.2 (Fabric 1.21.1) Configuration");
            }
            // Without this, the write would leave the file newer than the recorded time, and the
            // next checkHotReload() would load the values just saved.
            lastModified = file.lastModified();
            RuntimeLog.info("Created default configuration at {}", CONFIG_FILE);
        } catch (Exception e) {
            // On failure lastModified is left as it was and only the exception message is logged.
            RuntimeLog.warn("Failed to save config: {}", e.getMessage());
        }
    }

    /**
     * Does nothing unless the file exists and its time is strictly later than the recorded one. A
     * deleted file leaves the values in force and is not recreated, and an edit that keeps the
     * timestamp equal to the recorded one goes unseen. An I/O failure inside load() does not
     * update the recorded time, so every later call tries the read again.
     */
    public static void checkHotReload() {
        File file = new File(CONFIG_FILE);
        if (file.exists() && file.lastModified() > lastModified) {
            load();
        }
    }
}
