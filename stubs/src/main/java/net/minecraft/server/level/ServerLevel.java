// Stand-in for Minecraft's ServerLevel (host): a server-side level of one server; ticks its entities.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager(this);
    private final DimensionDataStorage dataStorage;
    private final LongSet forcedChunks = new LongOpenHashSet();
    private BlockPos sharedSpawn = new BlockPos(0, 64, 0);
    private float sharedSpawnAngle;
    /** This level as 002 sees it (Fabric intermediary names; in the game the same object). */
    public final net.minecraft.class_3218 standinIntermediary = new net.minecraft.class_3218();

    /** Stand-in constructor: the level joins its server's levels. Its saved data lives in the world folder's data/
     *  (the overworld) or dimensions/<namespace>/<path>/data/ (the others). */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        net.minecraft.resources.ResourceLocation id = dimension.m_135782_();
        this.dataStorage = new DimensionDataStorage(dimension == Level.f_46428_ ? server.m_129843_(LevelResource.f_78180_)
                : server.m_129843_(LevelResource.f_78182_).resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_()).resolve("data"));
        server.standinAddLevel(this);
    }

    /** tick: LevelTickEvent START, time, each entity (players are ticked by the server), END. */
    public void m_8793_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, haveTime));
        gameTime++;
        dayTime++;
        for (Entity e : standinEntities()) {
            if (e instanceof ServerPlayer || e.m_213877_()) continue;
            e.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, haveTime));
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerLevel m_6018_() { return this; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public StructureManager m_215010_() { return structureManager; }
    public RegistryAccess m_9598_() { return server.m_206579_(); }
    public DimensionDataStorage m_8895_() { return dataStorage; }

    // --- players and entities
    /** addNewPlayer / addDuringTeleport: the player becomes one of this level's entities. */
    public void m_8834_(ServerPlayer player) { m_7967_(player); }
    public void standinAddPlayer(ServerPlayer player) { m_8834_(player); }
    /** The player leaves this level's entities without being removed (dimension change, logout). */
    public void standinRemovePlayer(ServerPlayer player) { entities.remove(player); }
    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : standinEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
    public Entity m_8791_(UUID id) {
        for (Entity e : standinEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }
    public Iterable<Entity> m_8583_() { return standinEntities(); }

    /** sendParticles: nothing is drawn; answers how many players would have been sent it. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return m_6907_().size();
    }

    // --- chunks, spawn, structures
    public boolean m_8602_(int x, int z, boolean forced) {
        long k = ChunkPos.m_45589_(x, z);
        return forced ? forcedChunks.add(k) : forcedChunks.remove(k);
    }
    public LongSet m_8902_() { return forcedChunks; }
    public void m_8733_(BlockPos pos, float angle) { sharedSpawn = pos; sharedSpawnAngle = angle; }
    public BlockPos m_220360_() { return sharedSpawn; }
    public float m_220361_() { return sharedSpawnAngle; }
    /** findNearestMapStructure by structure tag, over the starts put into this level. */
    public BlockPos m_215011_(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) {
        BlockPos best = null;
        long bestD = Long.MAX_VALUE;
        int fx = from.m_123341_() >> 4, fz = from.m_123343_() >> 4;
        for (StructureStart s : structureManager.standinStarts()) {
            if (!s.m_73603_() || !inTag(tag, s.m_226861_())) continue;
            ChunkPos c = s.m_163625_();
            long dx = c.f_45578_ - fx, dz = c.f_45579_ - fz;
            if (Math.max(Math.abs(dx), Math.abs(dz)) > radius) continue;
            if (dx * dx + dz * dz < bestD) { bestD = dx * dx + dz * dz; best = new BlockPos(c.m_45604_(), 0, c.m_45605_()); }
        }
        return best;
    }
    private boolean inTag(TagKey<Structure> tag, Structure s) {
        return tag.standinContains(s) || tag.standinContains(m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_256944_).m_7981_(s));
    }
}
