/*
 * Checks the mod's start-up jobs after all mods are loaded once, before any test runs. A1 boots
 * the NeoForge path and checks several results: the printed status report, a reset performance
 * counter, the default properties file, the structure advisor CSV, and a structure grouping cache
 * that a joining player or a server stop clears. A2 boots the Fabric path and expects it to raise
 * the priority of a live thread named "Worker-Main-1" to 7. A3 reads the mixin plugin's static
 * applied and skipped lists, then boots the plugin again with marker resources visible and checks
 * the changed choices. A1 and A2 each delete the shared config file first, so each boot must write
 * it again.
 */
package com.daldania.nicelight.asyncloader;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.asyncloader.mixin.NiceLightMixinPlugin;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.fabricmc.loader.api.FabricLoader;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.FabricBoot;
import standin.Host;
import standin.Loader;
import standin.MixinBoot;
import standin.NeoForgeBoot;

/** The mod's start jobs, booted through the stand-in loader. Config files go to ./config (git-ignored, removed after). */
class AsyncLoaderTest {
    /**
     * Resolved against the working directory. A1 and A2 delete it before booting, so its presence
     * afterwards proves the boot wrote it.
     */
    private static final Path CONFIG = Path.of("config", "nicelight_async_loader.properties");

    @BeforeAll
    static void boot() {
        // Runs once for the whole class. Every test assumes the mods are already loaded and reads
        // the static state this boot leaves behind.
        Loader.loadMods();
    }

    @AfterAll
    static void removeConfigDir() throws IOException {
        // Nothing to remove when no test created the directory.
        if (!Files.isDirectory(Config.configDir())) return;
        try (Stream<Path> files = Files.walk(Config.configDir())) {
            // Reverse ordering puts deeper paths before their parents, so each file is deleted
            // before its directory. The result of delete() is ignored, so a failed delete does not
            // fail the run.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    void A1_neoForgeStart() throws IOException {
        Files.deleteIfExists(CONFIG);
        // Pushes the counter to at least 1, so the later check that it sums to 0 shows that the
        // NeoForge start resets it.
        PerformanceMetrics.templateHits.increment();
        // The status report goes to standard output, so the boot runs with System.out captured.
        String printed = printedBy(NeoForgeBoot::bootAll);

        assertTrue(ModList.get().isLoaded("nicelight_async_loader"));
        assertTrue(printed.contains("Mixin Status Report"), printed);
        assertEquals(0, PerformanceMetrics.templateHits.sum());
        Properties written = new Properties();
        try (Reader r = Files.newBufferedReader(CONFIG)) { written.load(r); }
        assertEquals("true", written.getProperty("enablePrefetchPredictor"));
        assertEquals("false", written.getProperty("debugLog"));
        assertEquals("4096", written.getProperty("structureDecisionCacheMaxEntries"));
        assertTrue(Files.exists(Config.configDir().resolve("structure_advisor_2.0.2.csv")));

        // The grouping is dropped when the server syncs the data packs to a joining player, and when it stops.
        Object registries = new Object();
        Host host = Host.start();
        // The first call for this key collects its own stream and caches the list ["a"].
        assertEquals(List.of("a"), FastStructureGrouping.getOrCompute(registries, Stream.of("a"), Collectors.toList()));
        // The same key returns the cached ["a"] and ignores the stream of "b".
        assertEquals(List.of("a"), FastStructureGrouping.getOrCompute(registries, Stream.of("b"), Collectors.toList()));
        host.login("Joiner", 0);
        // After the login sync the cache is empty, so "b" is computed and cached.
        assertEquals(List.of("b"), FastStructureGrouping.getOrCompute(registries, Stream.of("b"), Collectors.toList()));
        host.stop();
        // After the stop it is empty again, so "c" is returned rather than the cached "b".
        assertEquals(List.of("c"), FastStructureGrouping.getOrCompute(registries, Stream.of("c"), Collectors.toList()));
    }

    @Test
    void A2_fabricStart() throws IOException {
        // The thread sleeps for 60 s so that it is still alive while FabricBoot runs and its
        // priority can be checked. NORM_PRIORITY is 5, and the boot is expected to raise it to 7.
        Thread worker = new Thread(() -> {
            try { Thread.sleep(60_000); } catch (InterruptedException ignored) {}
        }, "Worker-Main-1");
        // As a daemon, the thread cannot keep the JVM alive if the interrupt in the finally block
        // is never reached.
        worker.setDaemon(true);
        worker.setPriority(Thread.NORM_PRIORITY);
        worker.start();
        try {
            Files.deleteIfExists(CONFIG);
            FabricBoot.bootAll();
            assertTrue(FabricLoader.getInstance().isModLoaded("nicelight_async_loader"));
            assertTrue(Files.exists(CONFIG));
            assertEquals(7, worker.getPriority());
        } finally {
            worker.interrupt();
        }
    }

    @Test
    void A3_mixinConfigPlugin() throws IOException {
        // As booted: none of the probed mods is present.
        List<String> applied = NiceLightMixinPlugin.APPLIED_MIXINS, skipped = NiceLightMixinPlugin.SKIPPED_MIXINS;
        // Each of the 20 mixins lands in exactly one of the two lists.
        assertEquals(20, applied.size() + skipped.size());
        assertTrue(applied.containsAll(List.of("JigsawFastCollisionMixin", "SmoothChunkUnloadMixin", "StructureStartMixin")));
        assertTrue(skipped.containsAll(List.of("EpicFightLayerNullGuardMixin (Epic Fight mod not present)",
                "IronsJeiRecipeCacheMixin (Iron's Spells mod not present)", "IronsScrollForgeJeiCacheMixin (Iron's Spells mod not present)")));

        // Again with marker resources of Structure Layout Optimizer, SmoothChunk and Epic Fight on the context class loader.
        Path mods = Files.createTempDirectory("probed-mods");
        Files.createFile(mods.resolve("structure_layout_optimizer.mixins.json"));
        Files.createFile(mods.resolve("smoothchunk.mixins.json"));
        Files.createDirectories(mods.resolve("yesman/epicfight/api/client/animation"));
        Files.createFile(mods.resolve("yesman/epicfight/api/client/animation/Layer.class"));
        // The lists are static, so they are emptied to make them hold only this second boot's
        // choices.
        applied.clear();
        skipped.clear();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // The test class loader is the parent, so the plugin's own classes still resolve while the
        // marker files become visible.
        try (URLClassLoader withMods = new URLClassLoader(new URL[] {mods.toUri().toURL()}, AsyncLoaderTest.class.getClassLoader())) {
            thread.setContextClassLoader(withMods);
            MixinBoot.bootAll();
        } finally {
            // The previous loader is restored and the static SLO_DETECTED flag is reset, so this
            // probe leaves no state for later code.
            thread.setContextClassLoader(previous);
            NiceLightMixinPlugin.SLO_DETECTED = false;
        }
        assertTrue(skipped.containsAll(List.of("JigsawFastCollisionMixin (yielded to Structure Layout Optimizer)",
                "SmoothChunkUnloadMixin (yielded to SmoothChunk mod)")));
        // The Layer.class marker makes Epic Fight present, so its null-guard mixin moves from
        // skipped to applied.
        assertTrue(applied.contains("EpicFightLayerNullGuardMixin"));
        assertFalse(applied.contains("JigsawFastCollisionMixin"));
        assertEquals(20, applied.size() + skipped.size());
    }

    /**
     * Captures everything the action prints. The PrintStream flushes on each write, and the real
     * stream is restored even if the action throws. The captured text is then echoed to the real
     * output so it still shows in the test log.
     */
    private static String printedBy(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        out.print(buffer);
        return buffer.toString();
    }
}
