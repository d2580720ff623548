/*
 * Tests that boot the mod once, with a mod jar and a world datapack already on disk, and then
 * check its config reload, chunk prefetch tickets, adaptive throttle, metrics log, structure
 * grouping, structure gate, template cache, advisor, heightmap batching and mixin list. All tests
 * share static state: LOG copies everything written to System.err, mspt sets the tick time the
 * shared server reports, and Config and PerformanceMetrics are global. Any test that changes a
 * Config value puts it back in a finally block or through stop(). The files must exist before
 * Loader.loadMods runs, and cleanUp closes the cached jars before it deletes the directories.
 */
package com.daldania.nicelight.asyncloader;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.asyncloader.mixin.JigsawFastCollisionMixin;
import com.daldania.nicelight.asyncloader.mixin.SpawnChunkOptimizerMixin;
import com.daldania.nicelight.asyncloader.mixin.StructureTemplateProcessMixin;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import standin.Host;
import standin.Loader;

/**
 * Jobs A4-A12. The class runs in its own JVM (see the pom): before the mod boots it lays out a mod jar in ./mods and a
 * world datapack in ./saves, so the template index is built from them at mod start. The log (slf4j-simple, System.err)
 * is kept for the whole class. ./config, ./mods and ./saves are removed after.
 */
class AsyncLoaderJobsTest {
    /**
     * These paths are relative to the working directory, so the test JVM must start in a directory
     * it can write to.
     */
    static final Path CONFIG = Path.of("config"), MODS = Path.of("mods"), SAVES = Path.of("saves");
    /**
     * A10 expects its scan to report structureessentials=true while this jar is present in ./mods.
     */
    static final Path JAR = MODS.resolve("structureessentials-1.20.1-5.0.jar");
    static final Path TOWER = SAVES.resolve("world/datapacks/pack/data/demo/structures/tower.nbt");
    /**
     * The two byte arrays differ in fill character and length, so A9's assertArrayEquals can tell
     * house bytes from tower bytes.
     */
    static final byte[] HOUSE_NBT = filled('h', 300), TOWER_NBT = filled('t', 90);
    /**
     * This buffer grows for the whole class and is never cleared. A6 and A9 search it for log
     * lines that the mod wrote at start or during earlier tests.
     */
    static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    /**
     * This holds the original System.err, which the tee writes through to and which cleanUp puts
     * back.
     */
    static PrintStream err;
    /**
     * The boot time lets A6 bound how many 30-second log intervals could have passed.
     */
    static long started;
    /**
     * The server's overridden tick-time method returns this value, and the host ticks in A5 sleep
     * this many milliseconds. Zero means no delay.
     */
    static float mspt;
    /**
     * This server is shared by prefetchRules, throttleRules and the helpers that use no host. join
     * adds its players to this server's player list.
     */
    static MinecraftServer server;

    /**
     * The files must be written before loadMods, because the template index is built at mod start.
     */
    @BeforeAll
    static void layOutAndBoot() throws IOException {
        Files.createDirectories(MODS);
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(JAR))) {
            // This entry path is what A9 asks for as demo:house.
            jar.putNextEntry(new JarEntry("data/demo/structures/house.nbt"));
            jar.write(HOUSE_NBT);
        }
        // The datapack path gives demo:tower. The parent directories must exist before
        // Files.write.
        Files.createDirectories(TOWER.getParent());
        Files.write(TOWER, TOWER_NBT);
        err = System.err;
        // This tee sends stderr to both LOG and the real stream. Autoflush is on, so lines reach
        // LOG without waiting for a buffer.
        System.setErr(new PrintStream(new OutputStream() {
            @Override public void write(int b) { LOG.write(b); err.write(b); }
            // The bulk write is overridden as well, so multi-byte writes reach both sinks in one
            // call instead of byte by byte.
            @Override public void write(byte[] b, int off, int len) { LOG.write(b, off, len); err.write(b, off, len); }
        }, true));
        // The time is taken before loadMods, so the first perf line the mod logs falls inside A6's
        // window.
        started = System.currentTimeMillis();
        Loader.loadMods();
        // The throttle reads this server's tick time, which is why changing mspt alone moves the
        // cap in throttleRules and A5.
        server = new MinecraftServer() {
            @Override public float method_54832() { return mspt; }
        };
    }

    @AfterAll
    static void cleanUp() throws IOException {
        // Stderr is restored first, so any output from the cleanup steps no longer goes into LOG.
        System.setErr(err);
        // Open jar handles are closed before the jar is deleted, because an open file can block
        // deletion on some platforms.
        StructureTemplateCache.closeAllJars();
        for (Path dir : List.of(CONFIG, MODS, SAVES)) {
            if (!Files.exists(dir)) continue;
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse order puts children before their parents, so each directory is empty
                // when it is deleted. Failed deletes are ignored.
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    @Test
    void A4_config() throws IOException {
        Path file = CONFIG.resolve("nicelight_async_loader.properties");
        // Deleting the file makes Config.load write a fresh file with every default.
        Files.deleteIfExists(file);
        Config.load();
        Properties written = read(file);
        // Every public Config field except debug must appear as a key. debug is not stored itself,
        // because it mirrors debugLog.
        for (Field f : Config.class.getFields()) {
            if (!f.getName().equals("debug")) assertTrue(written.containsKey(f.getName()), f.getName());
        }
        assertEquals("3", written.getProperty("prefetchWalkDistance"));

        written.setProperty("prefetchWalkDistance", "2");
        written.setProperty("debugLog", "true");
        // The modification time is moved 2 s ahead, so checkHotReload sees a newer file even
        // within one clock tick.
        write(file, written, 2_000);
        Config.checkHotReload();
        assertEquals(2, Config.prefetchWalkDistance);
        assertTrue(Config.debug, "debugLog is read by the structure classes as debug");

        // Only the field changes here, not the file. Since the file's time is unchanged, the
        // reload must leave 5 in place.
        Config.prefetchWalkDistance = 5;
        Config.checkHotReload();
        assertEquals(5, Config.prefetchWalkDistance, "an unchanged file is not read again");

        written.setProperty("prefetchWalkDistance", "two");
        written.setProperty("enableVelocityPrefetch", "false");
        // This time is 4 s ahead, later than the previous 2 s, so the reload reads the file again.
        write(file, written, 4_000);
        Config.checkHotReload();
        // The file now has one bad number and one valid boolean. Neither is applied, so the file
        // is rejected as a whole.
        assertEquals(5, Config.prefetchWalkDistance, "a malformed value keeps the one in force");
        assertTrue(Config.enableVelocityPrefetch, "a malformed file changes no value");

        // The defaults are restored and saved, so later tests and the next load see
        // prefetchWalkDistance 3 and debug off.
        Config.prefetchWalkDistance = 3;
        Config.debugLog = Config.debug = false;
        Config.save();
    }

    @Test
    void A5_chunkPrefetch() {
        start();
        // This test uses a live host with a real login, unlike prefetchRules, which uses the
        // shared server.
        Host host = Host.start();
        try {
            ServerPlayer walker = host.login("Walker", 0);
            walker.m_6034_(8, 64, 8);
            walker.m_6853_(true);
            // This gives the same player as the list entry, so held() can read the tickets of its
            // level.
            class_3222 player = host.server().method_3760().method_14571().get(0); // the walker as 002 sees it
            // After 204 ticks, a player standing at 8,64,8 holds the four chunks next to chunk
            // 0,0.
            tick(host, walker, 204); // 200 ticks of grace after joining, then a first sample: standing still, the ring around 0,0
            assertEquals(Set.of(chunk(-1, 0), chunk(0, -1), chunk(0, 1), chunk(1, 0)), held(player));
            walker.m_150110_().f_35935_ = true;
            // At 0.25 blocks per tick with flight on, the look-ahead is chunks 2 to 18, capped at
            // 12, so chunks 2 to 13 are held.
            move(host, walker, 0.25, 2); // flying east: chunks 2..18 ahead, at most 12
            assertEquals(row(2, 13), held(player));
            walker.m_150110_().f_35935_ = false;
            move(host, walker, 0.25, 2); // sprinting: 2..6 ahead
            assertEquals(row(2, 6), held(player));
            move(host, walker, 0.1, 2); // walking: 1..3 ahead
            assertEquals(row(1, 3), held(player));
            // The ring gives 4 tickets, the flight step 12 more, sprinting adds none because 2..6
            // are already held, and walking adds chunk 1. That makes 17.
            assertEquals(4 + 12 + 1, PerformanceMetrics.prefetchedChunks.sum());
            assertEquals(4 + 12 + 1, PerformanceMetrics.chunkTicketsDispatched.sum());

            // The sleep in tick() makes the host really take 60 ms per tick. Twelve walking ticks
            // reach the next rebuild, where the cap becomes 2.
            mspt = 60; // ticks take 60 ms: over the critical 45 ms, cap 2 at the next rebuild (12 ticks while walking)
            tick(host, walker, 12);
            assertEquals(2, held(player).size());
            mspt = 0;
            // A ratio above 1 means free heap always counts as critical, which drops the cap to 1.
            Config.adaptiveThrottleHeapCriticalRatio = 1.01; // free heap below the critical ratio: cap 1
            tick(host, walker, 12);
            assertEquals(1, held(player).size());
            host.logout(walker);
            assertTrue(host.server().method_3760().method_14571().isEmpty());
            // After logout the player is gone from the list, and two more ticks release its
            // tickets.
            tick(host, walker, 2);
            assertEquals(Set.of(), held(player), "a player who left holds no tickets");
        } finally {
            host.stop();
            // Passing null works because this player was added by the host, not by join.
            stop(null);
        }
    }

    @Test
    void prefetchRules() {
        start();
        // A rider on a vehicle tests that the vehicle's speed, not the player's, decides the ray.
        class_1297 horse = new class_1297(new class_3218());
        class_3222 rider = join("Rider", horse);
        try {
            tick(rider, 204);
            move(rider, 0.25, 2); // the vehicle's movement leads: its sprint-speed ray
            assertEquals(row(2, 6), held(rider));
            Config.enableFlightPrefetch = false;
            // At 0.8 blocks per tick with flight prefetch off, the speed is too fast for any other
            // mode, so all tickets are dropped.
            move(rider, 0.8, 2); // fast movement that is not prefetched releases every ticket
            assertEquals(Set.of(), held(rider));
        } finally {
            Config.enableFlightPrefetch = true;
            stop(rider);
        }
    }

    @Test
    void throttleRules() {
        start();
        // setServer points the throttle at the shared server, whose tick time is mspt.
        AdaptiveThrottle.setServer(server);
        try {
            assertEquals(12, AdaptiveThrottle.computeEffectiveCap(12));
            mspt = 23;
            // At 23 ms the cap is two thirds: 12 × 2/3 = 8.
            assertEquals(8, AdaptiveThrottle.computeEffectiveCap(12), "over 22 ms: two thirds");
            mspt = 35;
            assertEquals(6, AdaptiveThrottle.computeEffectiveCap(12), "over the warn level: 6");
            mspt = 0;
            // With mspt back at 0, the cap stays at 6 for 19 calls, and the 20th call raises it
            // one step to 7.
            for (int i = 1; i < 20; i++) assertEquals(6, AdaptiveThrottle.computeEffectiveCap(12));
            assertEquals(7, AdaptiveThrottle.computeEffectiveCap(12), "recovers one step per 20 calls");
            Config.adaptiveThrottleHeapWarnRatio = 1.01;
            // With the warn ratio above 1, free heap counts as low and the cap is a third: 12 / 3
            // = 4.
            assertEquals(4, AdaptiveThrottle.computeEffectiveCap(12), "low free heap: a third");
            Config.enableAdaptiveThrottle = false;
            // With throttling off, a base of 0 still gives 1, so the cap never falls below one.
            assertEquals(1, AdaptiveThrottle.computeEffectiveCap(0));
        } finally {
            Config.enableAdaptiveThrottle = true;
            stop(null);
        }
    }

    @Test
    void A6_performanceMetrics() throws Exception {
        // Five calls in a row test that repeated calls inside 30 s do not each print a line.
        for (int i = 0; i < 5; i++) PerformanceMetrics.logIfDue();
        List<String> lines = LOG.toString(StandardCharsets.UTF_8).lines().filter(l -> l.contains("[Nicelight-Perf]")).toList();
        // The first call in this JVM logs (the predictor also calls it every 20 ticks), later ones only after 30 s.
        assertTrue(lines.size() >= 1 && lines.size() <= 1 + (System.currentTimeMillis() - started) / 30_000, lines.toString());
        assertTrue(lines.get(0).contains("| Prefetched="), lines.get(0));

        // The spawn mixin's handler (run as at prepareLevels) records the chunks the smaller spawn area saves.
        PerformanceMetrics.reset();
        // An empty anonymous subclass makes an instance of the abstract mixin class, so its
        // handler can run outside mixin application.
        SpawnChunkOptimizerMixin spawn = new SpawnChunkOptimizerMixin() { };
        // The private world-data field is set by reflection, because the handler reads it and the
        // test cannot set it otherwise.
        Field worldData = SpawnChunkOptimizerMixin.class.getDeclaredField("field_24372");
        worldData.setAccessible(true);
        worldData.set(spawn, new class_5219());
        Method prepare = SpawnChunkOptimizerMixin.class.getDeclaredMethod("nicelight$onPrepareLevels", CallbackInfo.class);
        prepare.setAccessible(true);
        // The CallbackInfo is made cancellable with the injected method's name, the same way the
        // mixin passes it at run time.
        prepare.invoke(spawn, new CallbackInfo("method_3735", true));
        assertTrue(PerformanceMetrics.snapshot().contains("(Bypassed=416 chunks)"), PerformanceMetrics.snapshot());
    }

    @Test
    void A7_structureGrouping() {
        class_5455 overworld = new class_5455(), nether = new class_5455(); // what ChunkGeneratorMixin keys on
        assertEquals(List.of("a"), group(overworld, "a"));
        assertEquals(List.of("a"), group(overworld, "b"));
        assertEquals(List.of("c"), group(nether, "c"));
        // Posting ServerStoppedEvent clears the per-registry cache, so d and e are computed again
        // instead of returning a and c.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(null));
        assertEquals(List.of("d"), group(overworld, "d"));
        assertEquals(List.of("e"), group(nether, "e"));
        Config.enableFastStructureGrouping = false;
        try {
            // With grouping off, nothing is cached, so f comes back even though the overworld
            // already has an entry.
            assertEquals(List.of("f"), group(overworld, "f"));
        } finally {
            Config.enableFastStructureGrouping = true;
        }
    }

    @Test
    void A8_smartStructureGate() throws Exception {
        PerformanceMetrics.reset();
        Object check = new Object(), pos = new class_1923(4, 7); // the StructureCheck and chunk the mixin passes
        // A key never stored fails the bloom filter, so the head does not cancel and the vanilla
        // check runs.
        assertFalse(head(check, pos, "village").isCancelled(), "never stored: the bloom filter lets the check run");
        // A negative result (false, START_NOT_PRESENT) is stored and also written as a STORE row
        // to the CSV.
        SmartStructureGate.onCheckStartReturn(check, pos, "village", false, "START_NOT_PRESENT");
        Path file = CONFIG.resolve("smart_structure_gate_3.0.csv");
        Callable<String> csv = () -> Files.readString(file);
        await(csv, ",STORE,");
        // The short pause lets the CSV writer finish before the sampled counters move.
        Thread.sleep(50); // a sample taken while the CSV writer is finishing waits for the next sample
        CallbackInfoReturnable<Object> cached = head(check, pos, "village");
        assertTrue(cached.isCancelled());
        assertEquals("START_NOT_PRESENT", cached.getReturnValue());

        SmartStructureGate.onCheckStartReturn(check, pos, "fortress", false, "START_PRESENT");
        assertFalse(head(check, pos, "fortress").isCancelled(), "positive decisions are not kept");
        // The same chunk and structure under another check object misses, because keys include the
        // check instance.
        assertFalse(head(new Object(), pos, "village").isCancelled(), "keys belong to one StructureCheck");
        // Four heads ran. The bloom filter rejected three and missed three: the first village,
        // fortress and the other-check village. The cached village was the one hit, and one
        // decision was stored.
        assertEquals(List.of(4L, 3L, 3L, 1L, 1L), List.of(PerformanceMetrics.bloomChecks.sum(), PerformanceMetrics.bloomRejects.sum(),
                PerformanceMetrics.decisionMisses.sum(), PerformanceMetrics.decisionHits.sum(), PerformanceMetrics.decisionStored.sum()));

        String rows = await(csv, ",HIT,");
        assertTrue(rows.startsWith("time,event,heads,bloomRejects,hits,stored,key,result\n"), rows);
        // At the time of the hit row, bloomRejects, hits and stored are each 1, and the key is
        // written in hex.
        assertTrue(rows.lines().anyMatch(l -> l.matches(".*,HIT,\\d+,1,1,1,[0-9a-f]+,START_NOT_PRESENT")), rows);
    }

    @Test
    void A9_structureTemplateCache() throws Exception {
        // The index is built off-thread at mod start, so this waits for its log line before asking
        // for templates.
        await(() -> LOG.toString(StandardCharsets.UTF_8), "Structure template index ready"); // indexer started at mod start
        PerformanceMetrics.reset();
        for (String id : List.of("demo:house", "demo:tower", "demo:missing")) StructureTemplateCache.prefetchResource(id);
        // This polls for up to 5 s, 200 × 25 ms, until all three prefetches are settled as useful
        // or missed.
        for (int i = 0; i < 200 && PerformanceMetrics.prefetchUseful.sum() + PerformanceMetrics.templateMisses.sum() < 3; i++) Thread.sleep(25);
        assertEquals(2, PerformanceMetrics.prefetchUseful.sum());
        assertEquals(1, PerformanceMetrics.templateMisses.sum());
        assertArrayEquals(HOUSE_NBT, StructureTemplateCache.getCachedBytes("demo:house"));
        assertArrayEquals(TOWER_NBT, StructureTemplateCache.getCachedBytes("demo:tower"));
        StructureTemplateCache.prefetchResource("demo:house");
        // Three hits come from the two cached reads above plus this repeat prefetch of an id that
        // is already cached.
        assertEquals(3, PerformanceMetrics.templateHits.sum());

        // Read back as the next start does (its only caller runs once per JVM).
        Method load = StructureTemplateCache.class.getDeclaredMethod("loadPersistentIndex");
        load.setAccessible(true);
        // The index saved by this run loads with two entries, house and tower, because the missing
        // id was never indexed.
        assertTrue((Boolean) load.invoke(null));
        assertEquals(2, PerformanceMetrics.indexEntriesLoaded.sum());
        // The jar's time moves 5 s ahead, so it no longer matches the time stored in the index.
        Files.setLastModifiedTime(JAR, FileTime.fromMillis(Files.getLastModifiedTime(JAR).toMillis() + 5_000));
        assertFalse((Boolean) load.invoke(null), "a changed jar makes the index stale");
    }

    @Test
    void A10_structureEssentialsAdvisor() throws IOException {
        Path csv = CONFIG.resolve("structure_advisor_2.0.2.csv");
        // An empty file named like the Oculus jar is enough for the scan to report oculus=true.
        Path oculus = Files.createFile(MODS.resolve("Oculus-1.7.jar"));
        try {
            StructureEssentialsAdvisor.start();
            List<String> rows = Files.readAllLines(csv);
            assertEquals("time,event,detail", rows.get(0));
            // Row 1 comes from the scan at mod start, made before the Oculus file existed. The
            // last row comes from the start() call just above.
            assertTrue(rows.get(1).endsWith(",scan,structureessentials=true slm_shaders=false oculus=false"), rows.get(1));
            assertTrue(rows.get(rows.size() - 1).endsWith(",scan,structureessentials=true slm_shaders=false oculus=true"));
            Config.structureEssentialsAdvisor = false;
            StructureEssentialsAdvisor.start();
            // With the advisor off, start() writes no row, so the row count stays the same.
            assertEquals(rows.size(), Files.readAllLines(csv).size());
        } finally {
            Config.structureEssentialsAdvisor = true;
            Files.delete(oculus);
        }
    }

    @Test
    void A11_heightmapBatching() {
        // The chunk key is a packed long. The check on 4,-2 shows that batching is tied to this
        // one key.
        long chunk = class_1923.method_8331(3, -2);
        List<String> flushed = new ArrayList<>();
        HeightmapBatcher.BatchableHeightmap surface = () -> flushed.add("surface"), ocean = () -> flushed.add("ocean");
        HeightmapBatcher.startBatching(chunk); // as StructureStartMixin does around one chunk's pieces
        assertTrue(HeightmapBatcher.GLOBAL_BATCHING_ACTIVE);
        assertTrue(HeightmapBatcher.isBatching(chunk));
        assertFalse(HeightmapBatcher.isBatching(class_1923.method_8331(4, -2)));
        // Batching is per thread: another thread sees no batch even while the global flag is set.
        assertFalse(CompletableFuture.supplyAsync(() -> HeightmapBatcher.isBatching(chunk)).join(), "only this thread batches");
        // The Heightmap mixin defers columns: one heightmap twice, one that fails, another.
        HeightmapBatcher.registerDirty(surface);
        // A flush that throws must not stop the other flushes, and surface, registered twice, must
        // flush only once.
        HeightmapBatcher.registerDirty(() -> { throw new IllegalStateException("broken"); });
        HeightmapBatcher.registerDirty(surface);
        HeightmapBatcher.registerDirty(ocean);
        // Nothing flushes until finishBatching.
        assertEquals(List.of(), flushed);
        HeightmapBatcher.finishBatching();
        assertEquals(Set.of("surface", "ocean"), new HashSet<>(flushed));
        assertEquals(2, flushed.size());
        assertFalse(HeightmapBatcher.GLOBAL_BATCHING_ACTIVE);
        assertFalse(HeightmapBatcher.isBatching(chunk));

        Config.enableHeightmapBatching = false;
        try {
            HeightmapBatcher.startBatching(chunk);
            assertFalse(HeightmapBatcher.GLOBAL_BATCHING_ACTIVE);
            // finishBatching is called here without an active batch and must do nothing harmful.
            HeightmapBatcher.finishBatching();
        } finally {
            Config.enableHeightmapBatching = true;
        }
    }

    @Test
    void A12_mixinsListed() throws Exception {
        ClassLoader cl = getClass().getClassLoader();
        JsonObject json;
        // The mixin config is read from the test classpath. A missing resource makes the reader
        // constructor throw.
        try (Reader r = new InputStreamReader(cl.getResourceAsStream("nicelight_async_loader.mixins.json"), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(r).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        Set<String> listed = new TreeSet<>();
        // Names from both the server and client lists are checked together.
        for (String list : List.of("mixins", "client")) json.getAsJsonArray(list).forEach(e -> listed.add(e.getAsString()));
        // Class.forName with initialize false fails if a listed class does not exist, without
        // running its static code.
        for (String name : listed) Class.forName(pkg + "." + name, false, cl);

        Set<String> annotated = new TreeSet<>();
        Path dir = Path.of(cl.getResource(pkg.replace('.', '/')).toURI());
        try (Stream<Path> classes = Files.list(dir)) {
            for (Path c : classes.filter(p -> p.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                // SKIP_CODE reads only the class structure. The Mixin annotation is looked for
                // among the invisible annotations the class file keeps.
                new ClassReader(Files.readAllBytes(c)).accept(node, ClassReader.SKIP_CODE);
                if (node.invisibleAnnotations != null && node.invisibleAnnotations.stream()
                        .anyMatch(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;"))) {
                    annotated.add(node.name.substring(node.name.lastIndexOf('/') + 1));
                }
            }
        }
        // Exactly twenty mixins are listed, and every class in the package that carries @Mixin is
        // listed, and the other way round.
        assertEquals(20, listed.size());
        assertEquals(listed, annotated);

        // JigsawFastCollision's handler leaves a child nested inside its parent piece to the vanilla join, which lets it in.
        JigsawFastCollisionMixin jigsaw = new JigsawFastCollisionMixin() { };
        Field pieces = JigsawFastCollisionMixin.class.getDeclaredField("field_18704");
        pieces.setAccessible(true);
        // The one parent piece spans 0 to 15 on each axis, and its overridden method does nothing.
        pieces.set(jigsaw, List.of(new class_3790(new class_3341(0, 0, 0, 15, 15, 15)) {
            @Override
            public void method_14931(class_5281 l, class_5138 s, class_2794 g, class_5819 r, class_3341 b, class_1923 c, class_2338 p) { }
        }));
        Method join = JigsawFastCollisionMixin.class.getDeclaredMethod("nicelight$fastJoinIsNotEmpty", class_265.class, class_265.class, class_247.class);
        join.setAccessible(true);
        class_265 parentInterior = new class_265(new class_238(0, 0, 0, 16, 16, 16)), child = new class_265(new class_238(2.25, 2.25, 2.25, 5.75, 5.75, 5.75));
        // The child box, 2.25 to 5.75, lies wholly inside the parent interior, so the handler
        // returns false and leaves the join to vanilla.
        assertEquals(false, join.invoke(jigsaw, parentInterior, child, class_247.field_16893));

        // StructureTemplateProcess without a box, in a generation region centred on chunk 0: a block in the
        // neighbouring chunk is placed, one two chunks away is culled.
        Method process = StructureTemplateProcessMixin.class.getDeclaredMethod("nicelight$fastProcessBlockInfos", class_5425.class,
                class_2338.class, class_2338.class, class_3492.class, List.class, CallbackInfoReturnable.class);
        process.setAccessible(true);
        class_2680 stone = new class_2248("minecraft:stone", false).method_9564();
        // The block at x=20 lies in chunk 1, next to the region's centre chunk 0. The block at
        // x=40 lies in chunk 2, two chunks away.
        List<class_3499.class_3501> infos = List.of(new class_3499.class_3501(new class_2338(20, 70, 5), stone, null),
                new class_3499.class_3501(new class_2338(40, 70, 5), stone, null));
        // The returnable is cancellable, so the handler can set the filtered list as its return
        // value.
        CallbackInfoReturnable<List<class_3499.class_3501>> placed = new CallbackInfoReturnable<>("method_16446", true);
        process.invoke(null, new class_3233(new class_1923(0, 0), -64, 384, new class_5455()), class_2338.field_10980,
                class_2338.field_10980, new class_3492(), infos, placed);
        // Only the x of the placed block is compared. The block at 20 remains and the block at 40
        // is dropped.
        assertEquals(List.of(20), placed.getReturnValue().stream().map(i -> i.comp_1341().method_10263()).toList());
    }

    // ---- helpers ----

    static byte[] filled(char c, int n) {
        // This fills n bytes with the character's low byte.
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) c);
        return b;
    }

    static Properties read(Path file) throws IOException {
        // The file is read with Properties.load, which is how A4 sees which keys Config wrote.
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file)) { p.load(r); }
        return p;
    }

    static void write(Path file, Properties p, long laterMs) throws IOException {
        try (Writer w = Files.newBufferedWriter(file)) { p.store(w, null); }
        // The modification time is set laterMs into the future, so each rewrite looks newer than
        // the last even within one clock step.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + laterMs));
    }

    /** Fresh predictor and throttle; free heap never counts as low unless a test says so. */
    static void start() {
        // This resets the predictor and the counters, so ticket sets and sums start empty in each
        // test.
        ChunkPrefetchPredictor.reset();
        PerformanceMetrics.reset();
        mspt = 0;
        // A ratio of zero means free heap never counts as low.
        Config.adaptiveThrottleHeapWarnRatio = Config.adaptiveThrottleHeapCriticalRatio = 0;
    }

    static void stop(class_3222 player) {
        // Only players added through join are removed here. Host players leave through logout.
        if (player != null) server.method_3760().method_14571().remove(player);
        ChunkPrefetchPredictor.reset();
        mspt = 0;
        // The heap ratios go back to 0.20 and 0.12, so tests that do not call start() see these
        // values.
        Config.adaptiveThrottleHeapWarnRatio = 0.20;
        Config.adaptiveThrottleHeapCriticalRatio = 0.12;
    }

    static class_3222 join(String name, class_1297 vehicle) {
        class_3222 player = new class_3222(new class_3218(), name);
        // The player is placed on the ground at the centre of chunk 0,0, the same spot as in A5.
        player.method_5814(8, 64, 8);
        player.method_24830(true);
        if (vehicle != null) {
            vehicle.method_5814(8, 64, 8);
            player.method_5804(vehicle);
        }
        // The predictor finds players through this list on the shared server.
        server.method_3760().method_14571().add(player);
        return player;
    }

    /** Moves east at the given blocks per tick (the player, or what it rides). */
    static void move(class_3222 player, double speed, int ticks) {
        (player.method_5765() ? player.method_5854() : player).method_18799(new class_243(speed, 0, 0));
        // The velocity is set once, and tick() moves the mover by it each tick.
        tick(player, ticks);
    }

    /** Server ticks: the mover takes its step, then the predictor runs as MinecraftServerTickMixin runs it at the tick's end. */
    static void tick(class_3222 player, int ticks) {
        // When the player rides, the vehicle moves and the player is not moved itself.
        class_1297 mover = player.method_5765() ? player.method_5854() : player;
        for (int i = 0; i < ticks; i++) {
            class_243 v = mover.method_18798();
            // Only x and z advance by the velocity, and y stays at 64, so a set velocity keeps its
            // speed.
            mover.method_5814(mover.method_23317() + v.field_1352, 64, mover.method_23321() + v.field_1350);
            // The server is set again each tick, so the throttle reads the current mspt.
            AdaptiveThrottle.setServer(server);
            ChunkPrefetchPredictor.onServerTick(server);
        }
    }

    /** Moves east at the given blocks per tick (the host's player). */
    static void move(Host host, ServerPlayer player, double speed, int ticks) {
        player.m_20256_(new Vec3(speed, 0, 0));
        tick(host, player, ticks);
    }

    /** Server ticks of the host (each taking mspt ms at least, when set), after each the player is where its client
     *  moved it by its motion, then the predictor runs as MinecraftServerTickMixin runs it at the tick's end. */
    static void tick(Host host, ServerPlayer player, int ticks) {
        // The velocity is read once before the loop, because host ticks may change the player's
        // motion.
        Vec3 v = player.m_20184_();
        for (int i = 0; i < ticks; i++) {
            // A task queued on the host server sleeps mspt ms, so that host tick really takes that
            // long.
            if (mspt > 0) host.server().m_6937_(() -> {
                try { Thread.sleep((long) mspt); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            });
            // The next position is computed before the host tick, and velocity and position are
            // set again after it, so the player keeps moving east at v.
            double x = player.m_20185_() + v.f_82479_, z = player.m_20189_() + v.f_82481_;
            host.tick(1);
            player.m_20256_(v);
            player.m_6034_(x, 64, z);
            // The predictor runs after the host tick, matching its place at the end of a tick.
            ChunkPrefetchPredictor.onServerTick(host.server());
        }
    }

    /** Chunks of the tickets held at the player's level's DistanceManager. */
    static Set<class_1923> held(class_3222 player) {
        Set<class_1923> chunks = new HashSet<>();
        for (class_3204.Ticket t : ((class_3218) player.method_37908()).method_14178().field_17254.method_17263().standinTickets) {
            // Every ticket at this level must be the prefetch type at level 33, so any other
            // ticket there fails the test.
            assertSame(ChunkPrefetchPredictor.PREFETCH_TICKET, t.type());
            assertEquals(33, t.level());
            chunks.add((class_1923) t.argument());
        }
        return chunks;
    }

    static class_1923 chunk(int x, int z) { return new class_1923(x, z); }

    static Set<class_1923> row(int fromX, int toX) {
        Set<class_1923> row = new HashSet<>();
        // The row runs along z=0, and both ends are included.
        for (int x = fromX; x <= toX; x++) row.add(chunk(x, 0));
        return row;
    }

    static Object group(class_5455 registryAccess, String value) {
        // Each call offers a one-element stream, so the list returned shows whether a cached value
        // came back.
        return FastStructureGrouping.getOrCompute(registryAccess, Stream.of(value), Collectors.toList());
    }

    static CallbackInfoReturnable<Object> head(Object check, Object pos, Object structure) {
        // The returnable is cancellable, so the head can cancel and set a cached result.
        CallbackInfoReturnable<Object> cir = new CallbackInfoReturnable<>("checkStart", true);
        SmartStructureGate.onCheckStartHead(check, pos, structure, false, cir);
        return cir;
    }

    /** The text once it holds every part (written off-thread), or a failure after 5 s. */
    static String await(Callable<String> source, String... parts) throws Exception {
        String text = "";
        // This polls up to 200 times, 25 ms apart, about 5 s in all.
        for (int i = 0; i < 200; i++) {
            String t = text = source.call();
            if (Arrays.stream(parts).allMatch(t::contains)) return text;
            Thread.sleep(25);
        }
        // fail throws, so its generic return only satisfies the compiler and the failure message
        // shows the last text read.
        return fail("lacks " + Arrays.toString(parts) + ": " + text);
    }
}
