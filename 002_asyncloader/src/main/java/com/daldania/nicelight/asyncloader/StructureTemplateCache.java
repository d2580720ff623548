/*
 * Builds an index of structure template `.nbt` files found in the jars under `mods` and in each
 * world's `datapacks` folder under `saves`, mapping ids such as `ns:path` to a jar entry or a
 * file, and keeps their bytes in memory, optionally LZ4-compressed behind a 4-byte length header.
 * `startAsync` must run first: it creates the prefetch pool, probes LZ4 by reflection, and on one
 * indexer thread either loads a saved index that is checked against jar sizes and modification
 * times, or scans and saves a new one. `prefetchResource` reads a template on the pool, limited by
 * a pending count, and `getCachedBytes` returns the stored bytes decompressed. All state is held
 * in static concurrent maps and atomic counters, and the file and byte counters cap the cache.
 * Opened jars stay in a pool and are reused until `closeAllJars`.
 */
package com.daldania.nicelight.asyncloader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarEntry;

/**
 * Work-Stealing structure template I/O engine.
 *
 * - ForkJoinPool tu dong chia viec cho threads roi, khong bi nghen
 * - asyncMode=true: FIFO queue, latency thap hon cho I/O
 */
public final class StructureTemplateCache {

    // Indexer thread: quet index + persistent index, daemon, khong lam anh huong startup
    private static final ExecutorService INDEXER = Executors.newSingleThreadExecutor(r -> thread(r, "Nicelight-StructureIndex", -2));
    // ForkJoinPool work-stealing cho prefetch
    private static volatile java.util.concurrent.ForkJoinPool PREFETCH;
    // Resource-id -> file entry (jar/folder)
    private static final Map<String, Entry> INDEX = new ConcurrentHashMap<>();
    // Cache key -> bytes (LZ4 neu co, fallback raw bytes)
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();
    // Futures dang in-flight theo resource-id
    private static final java.util.concurrent.ConcurrentHashMap<String, java.util.concurrent.CompletableFuture<byte[]>> INFLIGHT = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Holds one open `JarFile` per path, shared by the scan, the direct candidate lookup and entry
     * reads; the files stay open until `closeAllJars`.
     */
    private static final java.util.concurrent.ConcurrentHashMap<java.nio.file.Path, java.util.jar.JarFile> JAR_POOL = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Counts prefetch tasks that have been submitted but not yet completed; it is compared against
     * the configured pending limit.
     */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * Counts index entries added by the scan or by the persistent load, but not those from the
     * direct candidate lookup; it is used only in the log line.
     */
    private static final AtomicLong INDEXED = new AtomicLong();
    /**
     * Counts cached entries; once it reaches the configured maximum number of files, `readEntry`
     * reads nothing more.
     */
    private static final AtomicLong FILES = new AtomicLong();
    /**
     * Sum of the stored sizes, compressed where that helped, checked against the configured byte
     * budget before each insert.
     */
    private static final AtomicLong BYTES = new AtomicLong();
    /**
     * `indexStarted` stops `startAsync` from running twice; `indexDone` is set even when indexing
     * fails, which ends the direct jar lookup in prefetch.
     */
    private static volatile boolean indexStarted, indexDone;
    /**
     * Typed as `Object` because the LZ4 classes are reached only by reflection; both stay null
     * when the probe fails.
     */
    private static volatile Object lz4Compressor, lz4Decompressor;
    /**
     * `lz4Checked` limits the probe to one attempt per run, whatever its outcome.
     */
    private static volatile boolean lz4Available, lz4Checked;

    /**
     * Saved index file, resolved inside the config directory.
     */
    private static final String INDEX_FILE_NAME = "structure_index_3.0.bin"; //Persistent index
    /**
     * Written as the first int; any other value makes the load return false and triggers a full
     * rescan.
     */
    private static final int INDEX_MAGIC = 0x4E4C5349; // "NLSI"
    /**
     * Written as the second int; a mismatch makes the load return false, so a full scan rebuilds
     * the file.
     */
    private static final int INDEX_VERSION = 1; //Tang khi format doi

    // Daemon thread, priority = NORM_PRIORITY + delta (gioi han 1..10)
    private static Thread thread(Runnable r,String n,int delta){Thread t = new Thread(r,n);t.setDaemon(true);t.setPriority(Math.max(1,Math.min(10,Thread.NORM_PRIORITY+delta)));return t;}
    
    /**
     * Holds only static members and is never instantiated.
     */
    private StructureTemplateCache(){}

    /**
     * Start indexing in background.
     * Tao ForkJoinPool work-stealing xong bat dau INDEXER thread.
     */
    public static void startAsync() {
        // Does nothing when the cache is disabled or indexing was already started.
        if (!Config.structureTemplateCache || indexStarted) return;
        indexStarted = true;
        // Khoi tao ForkJoinPool work-stealing, asyncMode FIFO
        int threads=Config.workStealingThreads;
        // A non-positive configured count means half the cores, with a minimum of 2; for example,
        // 12 cores give 6 threads and 2 cores give 2.
        if(threads<=0)threads=Math.max(2,Runtime.getRuntime().availableProcessors()/2);
        int finalThreads=threads;
        // Workers are daemon threads with priority 2 (normal 5 minus 3) and are named by pool
        // index; the null handler leaves uncaught task exceptions to the default handler.
        PREFETCH = new java.util.concurrent.ForkJoinPool(threads, pool->{
            var t=java.util.concurrent.ForkJoinPool.defaultForkJoinWorkerThreadFactory.newThread(pool);
            t.setDaemon(true);t.setPriority(Thread.NORM_PRIORITY-3);t.setName("Nicelight-Prefetch-"+t.getPoolIndex());return t;},
            null,true); // asyncMode=true (FIFO, latency thap hon)
        RuntimeLog.info("ForkJoinPool created threads="+finalThreads+" asyncMode=true");
        // LZ4 is probed before the indexer starts, so entries read eagerly during a full scan are
        // already compressed.
        initLz4();
        INDEXER.submit(() -> {
            long start = System.currentTimeMillis();
            try {
                boolean loaded = false;
                if(Config.enablePersistentIndex) {
                    // Returns true only when the magic number, the version and every jar
                    // fingerprint match; otherwise INDEX is left untouched.
                    loaded = loadPersistentIndex();
                }
                if(!loaded) {
                    // A new index file is saved only after a fresh scan, never after a successful
                    // load.
                    buildIndex();
                    if (Config.enablePersistentIndex) {
                        savePersistentIndex();
                    }
                }
            } catch (Throwable t) {
                // Any error is only logged, so a failed scan leaves a partial index rather than
                // breaking the caller.
                RuntimeLog.error("Structure template index failed", t);
            } finally {
                // Set in `finally`, so prefetch stops probing jars directly once the indexer ends,
                // even if it failed.
                indexDone = true;
                RuntimeLog.info("Structure template index ready: indexed=" + INDEXED.get() + " cached=" + FILES.get() + " bytes=" + BYTES.get() + " tookMs=" + (System.currentTimeMillis() - start) + " lz4=" + lz4Available);
            }
        });
    }

    /**
     * Request a resource to be prefetched now if it is known to be a structure template.
     * Dung ForkJoinPool PREFETCH pool (fallback common pool neu chua init),
     * counter pending bang AtomicInteger, cache future de tranh duplicate.
     */
    public static void prefetchResource(Object resourceLocation) {
        if (!Config.structureTemplateCache || resourceLocation == null) return;
        // `String.valueOf` accepts any object whose text names the id; the normalizer strips
        // wrapper forms and adds a namespace.
        String id = normalizeResourceId(String.valueOf(resourceLocation));
        if (id == null) return;
        Entry e = INDEX.get(id);
        // A template already cached counts as a hit and schedules no work.
        if (e != null && CACHE.containsKey(e.cacheKey())) { PerformanceMetrics.templateHits.increment(); return; } // cache hit
        // Once the limit (at least 1) is reached, the request is dropped rather than queued.
        if (PENDING.get() >= Math.max(1, Config.structureTemplatePrefetchPendingLimit)) return;
        // Dung future cache de tranh duplicate tasks
        var existing = INFLIGHT.get(id);
        // An unfinished future for the same id means a read is already running.
        if (existing != null && !existing.isDone()) return; // dang prefetch
        // Incremented before submission; the matching decrement happens in `whenComplete`.
        PENDING.incrementAndGet();
        PerformanceMetrics.prefetchTriggered.increment();
        var future = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            try {
                Entry hit = INDEX.get(id);
                // While the indexer is still running, an unknown id is looked up directly in the
                // jars so that early requests can still be served.
                if (hit == null && !indexDone) {
                    buildDirectCandidates(id);
                    hit = INDEX.get(id);
                }
                // An id that is still unknown produces a null result, counted below as a miss.
                if (hit == null) return null;
                return readEntry(id, hit);
            } catch (Throwable t) {
                if (Config.debug) RuntimeLog.error("Structure template prefetch failed id=" + id, t);
                return null;
            }
        }, PREFETCH != null ? PREFETCH : java.util.concurrent.ForkJoinPool.commonPool());
        INFLIGHT.put(id, future);
        // Releases the pending slot and the in-flight entry whether the read succeeded, returned
        // null or threw.
        future.whenComplete((result, ex) -> {
            PENDING.decrementAndGet();
            INFLIGHT.remove(id);
            if (result != null) PerformanceMetrics.prefetchUseful.increment();
            else PerformanceMetrics.templateMisses.increment();
        });
    }

    /**
     * Returns cached bytes (decompressed neu can), or null if not cached.
     */
    public static byte[] getCachedBytes(String resourceId) {
        // Never triggers a read; it returns null unless the id is both indexed and already cached.
        if (resourceId == null) return null;
        String id = normalizeResourceId(resourceId);
        if (id == null) return null;
        Entry e = INDEX.get(id);
        if (e == null) return null;
        // The index maps the id to a cache key, so ids that resolve to the same entry share one
        // stored array.
        byte[] compressed = CACHE.get(e.cacheKey());
        if (compressed == null) return null;
        PerformanceMetrics.templateHits.increment();
        // The stored form may carry the 4-byte LZ4 header, which is removed here.
        return decompressIfNeeded(compressed);
    }


    /**
     * The jars under `mods` are scanned first, then the datapack folders; the first entry found
     * for an id wins, because both indexers skip ids already present.
     */
    private static void buildIndex() throws IOException {
        Path mods = Paths.get("mods");
        if (Files.isDirectory(mods)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(mods, "*.jar")) {
                // The full-scan flag makes the indexers read templates immediately, up to the file
                // cap; with duplicates across jars, the winner depends on directory stream order.
                for (Path jar : ds) indexJar(jar, Config.structureTemplateFullScan);
            }
        }
        Path saves = Paths.get("saves");
        if (Files.isDirectory(saves)) {
            try (DirectoryStream<Path> worlds = Files.newDirectoryStream(saves)) {
                for (Path world : worlds) {
                    Path dp = world.resolve("datapacks");
                    // Depth 8 below `datapacks` reaches `pack/data/ns/structures/a.nbt` at depth
                    // 5; zipped packs are seen only as files and fail the `.nbt` test.
                    if (Files.isDirectory(dp)) indexFolder(dp, Config.structureTemplateFullScan, 8);
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Adds one entry per structure `.nbt` inside the jar, recording the entry's declared size;
     * errors end the scan of this jar silently.
     */
    private static void indexJar(Path jarPath, boolean readNow) {
        try {
        java.util.jar.JarFile jf=getPooledJar(jarPath);
        var en=jf.entries();
        while (en.hasMoreElements()) {
            JarEntry je=en.nextElement();
            String name=je.getName();
            if (!je.isDirectory() && isStructureNbt(name)) {
                String id=resourceIdFromPath(name);
                if (id != null && !INDEX.containsKey(id)) {
                    Entry e=new Entry(jarPath,name,true,je.getSize());
                    INDEX.put(id,e);
                    INDEXED.incrementAndGet();
                    // The cap is checked here and again inside `readEntry`.
                    if (readNow && FILES.get() < Config.structureTemplateCacheMaxFiles) readEntry(id,e);
                }
            }
        }
        } catch (Throwable ignored) {}
    }

    /**
     * Folder entries have a null entry name and a size of -1; the cache key then uses the full
     * path.
     */
    private static void indexFolder(Path root, boolean readNow, int maxDepth) {
        try (var stream=Files.walk(root,maxDepth)) {
            stream.filter(f->Files.isRegularFile(f)).forEach(p->{
                // Backslashes are converted so that Windows paths match the `/`-based patterns.
                String s = p.toString().replace('\\', '/');
                if (!isStructureNbt(s)) return;
                String id=resourceIdFromPath(s);
                if (id!=null && !INDEX.containsKey(id)){
                    Entry entry=new Entry(p,null,false,-1); INDEX.put(id,entry);
                    INDEXED.incrementAndGet();
                    if (readNow && FILES.get() < Config.structureTemplateCacheMaxFiles) readEntry(id,entry); } });
        } catch (Throwable ignored) {}
    }

    /**
     * For `ns:a/b`, tries `data/ns/structures/a/b.nbt` and then `data/ns/structure/a/b.nbt` in
     * each jar, stopping at the first jar that has either.
     */
    private static void buildDirectCandidates(String id) {
        String[] parts=id.split(":",2);
        // Guards against ids without a colon.
        if (parts.length!=2) return;
        String namespace=parts[0];
        String path=parts[1];
        String[] candidates = {"data/"+namespace+"/structures/"+path+".nbt","data/"+namespace+"/structure/"+path+".nbt"};
        Path mods = Paths.get("mods");
        if (!Files.isDirectory(mods)) return;
        try (DirectoryStream<Path> ds=Files.newDirectoryStream(mods, "*.jar")) {
            for (Path jar : ds) {
                try {
                java.util.jar.JarFile jf=getPooledJar(jar);
                for (String c:candidates) {
                    JarEntry je=jf.getJarEntry(c);
                    // `putIfAbsent` keeps any entry the indexer added in the meantime.
                    if (je!=null) { INDEX.putIfAbsent(id,new Entry(jar,c,true,je.getSize())); return; } }
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns the bytes just read, or on a cache hit the stored form as it is; returns null when
     * nothing could be read or the entry exceeds the read cap.
     */
    private static byte[] readEntry(String id, Entry e) {
        String key=e.cacheKey();
        if (CACHE.containsKey(key)) return CACHE.get(key);
        // At the file cap, nothing is read at all.
        if (FILES.get() >= Config.structureTemplateCacheMaxFiles) return null;
        try {
            // IO time counter
            long ioStart=System.nanoTime();
            byte[] data;
            // The read cap is the configured value, but never less than 65,536 bytes.
            int max=Math.max(64*1024,Config.structureTemplateMaxReadBytes);
            if (e.jar) {
                java.util.jar.JarFile jf=getPooledJar(e.file);
                JarEntry je=jf.getJarEntry(e.entryName);
                if (je==null) return null;
                // An unknown jar entry size (-1) is replaced by one byte over the read cap. The cap
                // is at least 65,536 bytes, and entries larger than it are not read or cached.
                int size=(int)Math.min(je.getSize()<0?max+1L:je.getSize(),max+1L);
                try (InputStream in=jf.getInputStream(je)) { data=readDirect(in,size); }
            } else {
                // A file larger than the cap yields `max + 1` bytes and is rejected below; an
                // empty file gives a size of 0 and takes the streaming path in `readDirect`.
                int size=(int)Math.min(Files.size(e.file),max+1L);
                try (var in=Files.newInputStream(e.file)) { data=readDirect(in,size); }
            }
            // Reaching `max + 1` bytes marks the entry as oversized; it is not returned or cached.
            if (data.length>max) return null;
            // Only reads that passed the cap are counted in the I/O metrics.
            PerformanceMetrics.ioTimeNanos.add(System.nanoTime()-ioStart);
            PerformanceMetrics.templateBytesRaw.add(data.length);
            // LZ4 nen truoc khi cache
            byte[] toCache=compressIfEnabled(data);
            if(toCache!=data) PerformanceMetrics.templateBytesCompressed.add(toCache.length);
            // Over the byte budget, the raw bytes are still returned to the caller but are not
            // cached.
            if (BYTES.get() + toCache.length > Config.structureTemplateCacheMaxBytes) return data;
            // When another thread cached the key first, the counters stay unchanged and this
            // caller still gets its bytes.
            if (CACHE.putIfAbsent(key, toCache) != null) return data;
            FILES.incrementAndGet();
            BYTES.addAndGet(toCache.length);
            if (Config.debug) RuntimeLog.debug("Structure template cached id=" + id + " raw=" + data.length + " stored=" + toCache.length);
            return data;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A positive size reads into an array of exactly that length, looping because `read` may
     * return fewer bytes; a size of 0 or less streams in 8 KiB chunks up to the read cap.
     */
    private static byte[] readDirect(InputStream in, int expectedSize) throws IOException {
        if (expectedSize > 0) {
            byte[] data=new byte[expectedSize];
            int offset = 0;
            while (offset < expectedSize) {
                int r=in.read(data,offset,expectedSize-offset);
                if (r<0) break;
                offset+=r;
            }
            // An early end of stream shrinks the array to the bytes actually read.
            if (offset<expectedSize) return java.util.Arrays.copyOf(data,offset);
            return data;
        }
        int max = Math.max(64 * 1024, Config.structureTemplateMaxReadBytes);
        var out = new ByteArrayOutputStream(Math.min(max, 8192));
        byte[] buf = new byte[8192];
        int total = 0;
        while (total < max) {
            int r=in.read(buf,0,Math.min(buf.length,max-total));
            if (r<0) break;
            out.write(buf,0,r); total+=r;
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------
    // JarFile Pool --- tranh re-open cung 1 jar lap lai
    // ------------------------------------------------------------
    private static java.util.jar.JarFile getPooledJar(java.nio.file.Path path) throws java.io.IOException {
        java.util.jar.JarFile existing=JAR_POOL.get(path);
        // A pooled jar is returned as it is and counted as a pool hit.
        if(existing!=null){PerformanceMetrics.jarPoolHits.increment();return existing;}
        PerformanceMetrics.jarPoolMisses.increment();
        // Open new jar, register vao pool
        java.util.jar.JarFile jf=new java.util.jar.JarFile(path.toFile(),false);
        java.util.jar.JarFile prev=JAR_POOL.putIfAbsent(path,jf);
        // When two threads open the same jar, the one that loses `putIfAbsent` closes its copy and
        // returns the pooled one, so each path keeps a single `JarFile`.
        if(prev!=null){/* race: thread khac da mo */ jf.close(); return prev;}
        return jf;
    }

    /** Dong tat ca jar trong pool de giai phong file handle */
    public static void closeAllJars(){
        // Close errors are ignored, and the pool is cleared afterwards, so a later `getPooledJar`
        // opens the jar again.
        int size=JAR_POOL.size();
        for(var e:JAR_POOL.entrySet()){try{e.getValue().close();}catch(Throwable ignored){}}
        JAR_POOL.clear();
        RuntimeLog.debug("JarFile pool closed, size was "+size);
    }

    // ------------------------------------------------------------
    // LZ4 Compression --- optional dep, fallback raw bytes
    // ------------------------------------------------------------
    private static void initLz4(){
        // The flag is set before the probe, so a failed probe is not retried.
        if(lz4Checked)return;lz4Checked=true;
        if(!Config.enableLz4Compression){RuntimeLog.info("LZ4 compression disabled by config");return;}
        try{
            // Reflection keeps LZ4 optional; a missing class or any other failure leaves
            // `lz4Available` false.
            Class<?>factoryClass=Class.forName("net.jpountz.lz4.LZ4Factory");
            Object factory=factoryClass.getMethod("fastestInstance").invoke(null);
            lz4Compressor=factoryClass.getMethod("fastCompressor").invoke(factory);
            lz4Decompressor=factoryClass.getMethod("fastDecompressor").invoke(factory);
            lz4Available=true;
            RuntimeLog.info("LZ4 compression available and enabled");
        }catch(Throwable t){
            lz4Available=false;
            RuntimeLog.warn("LZ4 not available, using uncompressed cache: "+t.getMessage());
        }
    }

    private static byte[] compressIfEnabled(byte[] raw){
        // Inputs under 256 bytes, or any input while LZ4 is unavailable, are stored raw.
        if(!lz4Available||lz4Compressor==null||raw.length<256)return raw;
        try{
            int maxLen=(int)lz4Compressor.getClass().getMethod("maxCompressedLength",int.class).invoke(lz4Compressor,raw.length);
            byte[]buf=new byte[4+maxLen];// 4-byte header luu original size
            // The original length is stored big-endian in the first 4 bytes; for example, 70,000
            // (0x00011170) becomes 00 01 11 70.
            buf[0]=(byte)(raw.length>>>24);buf[1]=(byte)(raw.length>>>16);buf[2]=(byte)(raw.length>>>8);buf[3]=(byte)raw.length;
            int compLen=(int)lz4Compressor.getClass().getMethod("compress",byte[].class,int.class,int.class,byte[].class,int.class,int.class)
                .invoke(lz4Compressor,raw,0,raw.length,buf,4,maxLen);
            // Raw bytes are kept when the header plus the compressed data would not be smaller
            // than the input.
            if(compLen+4>=raw.length)return raw; // compress khong hieu qua, dung raw
            // Trims the buffer, sized for the worst case, down to the header plus the bytes
            // actually used.
            return java.util.Arrays.copyOf(buf,4+compLen);
        }catch(Throwable t){
            if(Config.debug)RuntimeLog.debug("LZ4 compress failed, using raw: "+t.getMessage());
            return raw;
        }
    }

    private static byte[] decompressIfNeeded(byte[] data){
        // Arrays shorter than 5 bytes cannot hold a header plus data, so they are returned
        // unchanged.
        if(!lz4Available||lz4Decompressor==null||data.length<5)return data;
        try{
            // 4-byte header = original size, neu khong hop le thi la raw uncompressed
            int origSize=((data[0]&0xFF)<<24)|((data[1]&0xFF)<<16)|((data[2]&0xFF)<<8)|(data[3]&0xFF);
            // A length outside 1 byte to 16 MiB marks the array as raw, so it is returned as it
            // is.
            if(origSize<=0||origSize>16*1024*1024)return data; // sanity check
            byte[]result=new byte[origSize];
            // This decompressor call takes the original length and fills `result` from offset 4 of
            // the input.
            lz4Decompressor.getClass().getMethod("decompress",byte[].class,int.class,byte[].class,int.class,int.class)
                .invoke(lz4Decompressor,data,4,result,0,origSize);
            return result;
        }catch(Throwable t){
            // Any failure returns the input unchanged, treating it as raw.
            return data; // fallback raw
        }
    }

    // ------------------------------------------------------------
    // Persistent Index
    // Format: [MAGIC][VERSION][ENTRY_COUNT][entries[id,file,entry,isJar,rawSize]*][JAR_COUNT][jars[jarPath,size,mtime]*]
    // ------------------------------------------------------------
    private static void savePersistentIndex(){
        // Writes every index entry, then a fingerprint for each distinct jar those entries
        // reference; folder entries get no fingerprint.
        try{
            Path indexFile=Config.configDir().resolve(INDEX_FILE_NAME);
            Files.createDirectories(indexFile.getParent());
            try(java.io.DataOutputStream dos=new java.io.DataOutputStream(
                    new java.io.BufferedOutputStream(Files.newOutputStream(indexFile)))){
                dos.writeInt(INDEX_MAGIC);dos.writeInt(INDEX_VERSION);dos.writeInt(INDEX.size());
                for(var e:INDEX.entrySet()){
                    writeString(dos,e.getKey()); // id
                    writeString(dos,e.getValue().file.toString()); // file path
                    // Folder entries have no entry name, so an empty string is written, which the
                    // load maps back to null.
                    writeString(dos,e.getValue().entryName!=null?e.getValue().entryName:""); // entry name
                    dos.writeBoolean(e.getValue().jar); // isJar
                    dos.writeLong(e.getValue().rawSize); // rawSize
                }
                // Jar metadata cho validation (dung de detect stale)
                Set<Path> jarPaths=new java.util.HashSet<>();
                for(Entry e:INDEX.values()){if(e.jar)jarPaths.add(e.file);}
                // Jar fingerprints de validate lan sau
                dos.writeInt(jarPaths.size());
                for(Path p:jarPaths){
                    writeString(dos,p.toString());
                    dos.writeLong(Files.size(p));
                    dos.writeLong(Files.getLastModifiedTime(p).toMillis());
                }
            }
            RuntimeLog.info("Persistent index saved: "+INDEX.size()+" entries -> "+indexFile);
        }catch(Throwable t){if(Config.debug)RuntimeLog.error("Failed to save persistent index",t);}
    }

    /**
     * All entries are read before validation because the jar fingerprints follow them in the file;
     * INDEX is filled only after every jar matches.
     */
    private static boolean loadPersistentIndex(){
        try{
            long loadStart=System.currentTimeMillis();
            Path indexFile=Config.configDir().resolve(INDEX_FILE_NAME);
            if(!Files.exists(indexFile))return false;
            try(java.io.DataInputStream dis=new java.io.DataInputStream(
                    new java.io.BufferedInputStream(Files.newInputStream(indexFile)))){
                int magic=dis.readInt();if(magic!=INDEX_MAGIC)return false;
                int version=dis.readInt();if(version!=INDEX_VERSION)return false;// Version mismatch = rebuild
                int entryCount=dis.readInt();
                // Doc entries truoc khi validate jars
                List<String[]>entries=new ArrayList<>(entryCount);
                for(int i=0;i<entryCount;i++){
                    String id=readString(dis);String filePath=readString(dis);
                    String entryName=readString(dis);boolean isJar=dis.readBoolean();long rawSize=dis.readLong();
                    entries.add(new String[]{id,filePath,entryName,String.valueOf(isJar),String.valueOf(rawSize)});
                }
                // Validate jar fingerprints --- neu jar thay doi/xoa ==> rebuild index
                int jarCount=dis.readInt();
                for(int i=0;i<jarCount;i++){
                    String jarPath=readString(dis);long expectedSize=dis.readLong();long expectedMtime=dis.readLong();
                    Path p=Paths.get(jarPath);
                    // One missing jar, or one whose size or modification time differs, rejects the
                    // whole file and forces a rescan.
                    if(!Files.exists(p)||Files.size(p)!=expectedSize||
                       Files.getLastModifiedTime(p).toMillis()!=expectedMtime)return false;
                }
                // Jars validate xong, rebuild INDEX tu entries
                for(String[]e:entries){
                    String id=e[0];Path filePath=Paths.get(e[1]);String entryName=e[2].isEmpty()?null:e[2];
                    boolean isJar=Boolean.parseBoolean(e[3]);long rawSize=Long.parseLong(e[4]);
                    // `put` overwrites any entry the direct lookup may already have added for the
                    // same id.
                    INDEX.put(id,new Entry(filePath,entryName,isJar,rawSize));
                    INDEXED.incrementAndGet();
                }
                // Record load time in metrics
                long elapsed=System.currentTimeMillis()-loadStart;
                PerformanceMetrics.indexLoadTimeMs.add(elapsed);
                PerformanceMetrics.indexEntriesLoaded.add(entries.size());
                RuntimeLog.info("Persistent index loaded: "+entries.size()+" entries in "+elapsed+"ms (vs ~500ms cold scan)");
                return true;
            }
        }catch(Throwable t){
            if(Config.debug)RuntimeLog.debug("Persistent index load failed (will rebuild): "+t.getMessage());
            return false;
        }
    }

    /**
     * The length is written as a 16-bit prefix, so a string must stay under 65,536 UTF-8 bytes to
     * be read back by `readUnsignedShort`.
     */
    private static void writeString(java.io.DataOutputStream dos,String s)throws java.io.IOException{
        byte[]b=s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        dos.writeShort(b.length);dos.write(b);
    }
    private static String readString(java.io.DataInputStream dis)throws java.io.IOException{
        int len=dis.readUnsignedShort();byte[]b=new byte[len];dis.readFully(b);
        return new String(b,java.nio.charset.StandardCharsets.UTF_8);
    }

    private static boolean isStructureNbt(String name) {
        // Matching ignores case and slash direction; for example, `data/ns/Structures/x.NBT`
        // matches.
        String n = name.toLowerCase(Locale.ROOT).replace('\\', '/');
        return n.endsWith(".nbt") && (n.contains("/structures/") || n.contains("/structure/"));
    }

    /**
     * Group 1 captures the `data/` that precedes a namespace directory followed by `structure/` or
     * `structures/`.
     */
    private static final java.util.regex.Pattern DATA_DIR=java.util.regex.Pattern.compile("(?:^|/)(data/)[^/]+/structures?/");

    private static String resourceIdFromPath(String path){
        String n=path.replace('\\','/');
        // The namespace follows the first "data/" directory that holds a structure folder. For
        // example, ".../data/foo/structures/bar/baz.nbt" gives "foo:bar/baz".
        java.util.regex.Matcher m=DATA_DIR.matcher(n);
        int di=m.find()?m.start(1):-1;
        if (di<0) return null;
        // Adding 5 skips `data/`; the namespace runs up to the next slash.
        int slash=n.indexOf('/',di+5); if(slash<0) return null;
        String namespace=n.substring(di+5,slash);
        String p=n.substring(slash+1);
        // After the namespace, the path must start with a structure folder, which is removed; any
        // other folder gives null.
        if(p.startsWith("structures/")) p=p.substring("structures/".length());
        else if(p.startsWith("structure/")) p=p.substring("structure/".length());
        else return null;
        if(!p.endsWith(".nbt")) return null;
        // Drops the 4-character `.nbt` suffix to form `namespace:path`.
        return namespace+":"+p.substring(0,p.length()-4);
    }

    /**
     * For example, ` Optional[ns:a b] ` becomes `ns:a_b`, and `village/x`, which has no colon,
     * gets the default namespace prefix.
     */
    private static String normalizeResourceId(String s){
        if (s==null) return null;
        s=s.trim();
        if(s.startsWith("ResourceLocation[")){int i=s.indexOf('['),j=s.lastIndexOf(']');if(i>=0&&j>i)s=s.substring(i+1,j);}
        if(s.startsWith("Optional[")){int i=s.indexOf('['),j=s.lastIndexOf(']');if(i>=0&&j>i)s=s.substring(i+1,j);}
        s=s.replace(' ','_');
        return s.contains(":") ? s : "minecraft:"+s;
    }

    /**
     * Points to one template, as a jar plus its entry name, or as a file with a null entry name;
     * the size is the declared jar entry size, or -1 for files.
     */
    static final class Entry {
        final Path file; final String entryName; final boolean jar; final long rawSize;
        Entry(Path file,String entryName,boolean jar,long rawSize){this.file=file;this.entryName=entryName;this.jar=jar;this.rawSize=rawSize;}
        /**
         * Jar keys use only the jar's file name, for example `a.jar!data/ns/structures/x.nbt`,
         * while folder keys use the full path with forward slashes.
         */
        String cacheKey(){return jar ? file.getFileName()+"!"+entryName : file.toString().replace('\\','/');}
    }
}
