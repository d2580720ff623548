/*
 * Remembers, per server, the positions players were led to, and answers whether a position lies
 * near one already recorded. Each lookup and recordVisitedStructure, once past its null checks,
 * compares the level's server with currentServer and calls load when they differ, so the static
 * cache only ever holds one server's data. recordVisitedStructure either refreshes a nearby entry
 * or appends a new one, and saves after either change. Every method touching the cache is static
 * synchronized, so they share one lock with load and save.
 */
package com.daldania.nicelight.epiccombatants.quest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.daldania.nicelight.epiccombatants.NicelightEpicCombatants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Keeps, per world, the structure positions players were led to. The in-memory cache mirrors
 * visited_structures.json, and every change rewrites the whole file; an unreadable file is first kept as
 * visited_structures.json.bak.
 */
public class VisitedStructureStorage {
    /**
     * Pretty-printed, and HTML escaping is off, so characters such as < or & in names are written
     * as they are.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * One record per remembered position. Its field names are the JSON keys that save writes and
     * load reads, and the fields stay mutable so recordVisitedStructure can refresh visited_time
     * in place.
     */
    public static class VisitedEntry {
        public String dimension;
        public String structure_id;
        public int x;
        public int y;
        public int z;
        public String visited_time;
        public String player_name;
        public String player_uuid;

        public VisitedEntry(String dimension, String structure_id, int x, int y, int z, String visited_time, String player_name, String player_uuid) {
            this.dimension = dimension;
            this.structure_id = structure_id;
            this.x = x;
            this.y = y;
            this.z = z;
            this.visited_time = visited_time;
            this.player_name = player_name;
            this.player_uuid = player_uuid;
        }

        /**
         * Builds a new BlockPos on each call; getVisitedPositions relies on BlockPos equality to
         * merge entries that share coordinates.
         */
        public BlockPos getPos() {
            return new BlockPos(x, y, z);
        }
    }

    /**
     * Belongs to currentServer only and is guarded by the class lock, since every reader and
     * writer is static synchronized.
     */
    private static final List<VisitedEntry> VISITED_CACHE = new ArrayList<>();
    private static MinecraftServer currentServer = null;
    /**
     * Set only when a load failed and the backup copy also failed; it blocks every save until the
     * next load resets it.
     */
    private static boolean loadFailed = false;

    /**
     * A null server gives null, which load and save both treat as nothing to do.
     */
    public static Path getStorageFilePath(MinecraftServer server) {
        if (server == null) return null;
        Path rootWorldPath = server.m_129843_(LevelResource.f_78182_);
        Path modDirectory = rootWorldPath.resolve("epic_combatants");
        return modDirectory.resolve("visited_structures.json");
    }

    public static synchronized void load(MinecraftServer server) {
        // currentServer is set and the cache cleared before any early return, so a null server or
        // a missing file still leaves an empty cache for that server.
        currentServer = server;
        VISITED_CACHE.clear();
        loadFailed = false;
        Path filePath = getStorageFilePath(server);
        if (filePath == null) return;
        if (Files.exists(filePath)) {
            try {
                String content = Files.readString(filePath);
                JsonObject root = JsonParser.parseString(content).getAsJsonObject();
                if (root.has("visited_structures")) {
                    JsonArray array = root.getAsJsonArray("visited_structures");
                    for (JsonElement el : array) {
                        if (el.isJsonObject()) {
                            JsonObject obj = el.getAsJsonObject();
                            // Missing keys fall back to defaults. A key holding the wrong JSON
                            // type throws into the catch below, and entries added before it stay
                            // in the cache.
                            String dim = obj.has("dimension") ? obj.get("dimension").getAsString() : "minecraft:overworld";
                            String structId = obj.has("structure_id") ? obj.get("structure_id").getAsString() : "unknown";
                            int x = obj.has("x") ? obj.get("x").getAsInt() : 0;
                            int y = obj.has("y") ? obj.get("y").getAsInt() : 64;
                            int z = obj.has("z") ? obj.get("z").getAsInt() : 0;
                            String time = obj.has("visited_time") ? obj.get("visited_time").getAsString() : "";
                            String pName = obj.has("player_name") ? obj.get("player_name").getAsString() : "";
                            String pUuid = obj.has("player_uuid") ? obj.get("player_uuid").getAsString() : "";
                            // Entries whose id starts with quest_start are dropped here, and since
                            // save writes only the cache, the next save removes them from the file
                            // too.
                            if (structId.equals("quest_start_origin") || structId.startsWith("quest_start")) {
                                continue;
                            }
                            VISITED_CACHE.add(new VisitedEntry(dim, structId, x, y, z, time, pName, pUuid));
                        }
                    }
                }
                NicelightEpicCombatants.LOGGER.info("[EpicCombatants] Loaded {} visited structures from {}", VISITED_CACHE.size(), filePath);
            } catch (Exception e) {
                NicelightEpicCombatants.LOGGER.error("[EpicCombatants] Failed to load visited_structures.json", e);
                // The unreadable file is kept beside the new one; if even that copy fails, saving
                // stays off for this session.
                try {
                    // If this copy succeeds, loadFailed stays false, so the next save overwrites
                    // the original with whatever the cache holds; the .bak keeps the old content.
                    Files.copy(filePath, filePath.resolveSibling("visited_structures.json.bak"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception copyError) {
                    loadFailed = true;
                }
            }
        }
    }

    public static synchronized void save(MinecraftServer server) {
        // A null server falls back to the one last loaded; with neither, nothing is written.
        if (server == null) server = currentServer;
        if (server == null) return;
        // After a failed load whose file could not be kept aside, the file on disk is left untouched.
        if (loadFailed) return;
        Path filePath = getStorageFilePath(server);
        if (filePath == null) return;
        try {
            Path parentDir = filePath.getParent();
            if (!Files.exists(parentDir)) {
                Files.createDirectories(parentDir);
            }
            JsonObject root = new JsonObject();
            root.addProperty("version", 1);
            root.addProperty("description", "Danh sách tọa độ các công trình NPC đã dẫn người chơi khám phá");
            root.addProperty("last_saved", LocalDateTime.now().format(TIME_FORMATTER));
            JsonArray array = new JsonArray();
            for (VisitedEntry entry : VISITED_CACHE) {
                JsonObject obj = new JsonObject();
                obj.addProperty("dimension", entry.dimension);
                obj.addProperty("structure_id", entry.structure_id);
                obj.addProperty("x", entry.x);
                obj.addProperty("y", entry.y);
                obj.addProperty("z", entry.z);
                obj.addProperty("visited_time", entry.visited_time);
                obj.addProperty("player_name", entry.player_name);
                obj.addProperty("player_uuid", entry.player_uuid);
                array.add(obj);
            }
            root.add("visited_structures", array);
            // The whole file is rewritten from the cache on each call. Only IOException is caught,
            // so other runtime errors reach the caller.
            Files.writeString(filePath, GSON.toJson(root));
        } catch (IOException e) {
            NicelightEpicCombatants.LOGGER.error("[EpicCombatants] Failed to save visited_structures.json", e);
        }
    }

    public static synchronized void recordVisitedStructure(ServerLevel level, BlockPos pos, String structureId, Player player) {
        // Null inputs and the BlockPos.f_121853_ position are ignored, so nothing is stored for
        // them.
        if (level == null || pos == null || pos.equals(BlockPos.f_121853_)) {
            return;
        }
        MinecraftServer server = level.m_7654_();
        // This is a reference comparison: a different server instance reloads the cache from that
        // server's file before anything is recorded.
        if (currentServer != server) {
            load(server);
        }

        String dim = level.m_46472_().m_135782_().toString();
        // A null structure id is stored as quest_structure; a null player gives the name Unknown
        // and an empty uuid.
        String structName = structureId != null ? structureId : "quest_structure";
        String time = LocalDateTime.now().format(TIME_FORMATTER);
        String pName = player != null ? player.m_7755_().getString() : "Unknown";
        String pUuid = player != null ? player.m_20149_() : "";

        // Deduplicates by horizontal distance within the same dimension and ignores y. For
        // example, an entry at x=100,z=100 and a new pos at 140,140 give 1600+1600=3200 <= 4096,
        // so only visited_time is refreshed and the id, player and y are kept. Long arithmetic
        // keeps the squares from overflowing int.
        for (VisitedEntry entry : VISITED_CACHE) {
            if (entry.dimension.equals(dim)) {
                long dx = (long)entry.x - pos.m_123341_();
                long dz = (long)entry.z - pos.m_123343_();
                if (dx * dx + dz * dz <= 4096) { // within 64 blocks horizontally
                    entry.visited_time = time;
                    save(server);
                    return;
                }
            }
        }

        // No entry lies within range, so a new one is appended and saved before logging.
        VisitedEntry newEntry = new VisitedEntry(dim, structName, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), time, pName, pUuid);
        VISITED_CACHE.add(newEntry);
        save(server);
        NicelightEpicCombatants.LOGGER.info("[EpicCombatants] Recorded visited structure '{}' at [X={}, Y={}, Z={}] in dimension {}", 
            structName, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), dim);
    }

    /**
     * Uses the same horizontal-only test as recordVisitedStructure, but with the caller's radius.
     * For example, radius 10 gives radiusSq 100, so an entry 6 and 8 blocks off (36+64=100) counts
     * as visited. Radius 0 matches only identical x and z.
     */
    public static synchronized boolean isStructureVisited(ServerLevel level, BlockPos pos, double radius) {
        if (level == null || pos == null || pos.equals(BlockPos.f_121853_)) {
            return false;
        }
        MinecraftServer server = level.m_7654_();
        if (currentServer != server) {
            load(server);
        }
        String dim = level.m_46472_().m_135782_().toString();
        double radiusSq = radius * radius;
        for (VisitedEntry entry : VISITED_CACHE) {
            if (entry.dimension.equals(dim)) {
                long dx = (long)entry.x - pos.m_123341_();
                long dz = (long)entry.z - pos.m_123343_();
                if (dx * dx + dz * dz <= radiusSq) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a new set the caller may change. Equal coordinates collapse into one element, and a
     * null level yields an empty set without loading.
     */
    public static synchronized Set<BlockPos> getVisitedPositions(ServerLevel level) {
        Set<BlockPos> set = new HashSet<>();
        if (level == null) {
            return set;
        }
        MinecraftServer server = level.m_7654_();
        if (currentServer != server) {
            load(server);
        }
        String dim = level.m_46472_().m_135782_().toString();
        for (VisitedEntry entry : VISITED_CACHE) {
            if (entry.dimension.equals(dim)) {
                set.add(entry.getPos());
            }
        }
        return set;
    }
}
