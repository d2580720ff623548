// Stand-in for Minecraft's Level (host): keeps entities, block states, block entities, game rules and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    private final GameRules gameRules = new GameRules();
    protected long gameTime, dayTime;
    private net.minecraft.world.Difficulty difficulty = net.minecraft.world.Difficulty.NORMAL;
    private int lowestSet = Integer.MAX_VALUE, highestSet = Integer.MIN_VALUE;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.biome = new net.minecraft.core.Holder.Reference<>(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256952_,
                new ResourceLocation(dimension == f_46429_ ? "nether_wastes" : dimension == f_46430_ ? "the_end" : "plains")), new net.minecraft.world.level.biome.Biome());
        this.f_46443_ = clientSide;
    }

    private static long key(BlockPos p) {
        return ((long) p.m_123341_() & 0x3FFFFFFL) << 38 | ((long) p.m_123343_() & 0x3FFFFFFL) << 12 | (p.m_123342_() & 0xFFFL);
    }

    // --- identity, time, rules
    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return m_46472_(); }
    @Override public boolean m_5776_() { return f_46443_; }
    public boolean isClientSide() { return m_5776_(); }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public void m_8615_(long time) { dayTime = time; }
    public GameRules m_46469_() { return gameRules; }
    @Override public net.minecraft.world.Difficulty m_46791_() { return difficulty; }
    public void standinSetDifficulty(net.minecraft.world.Difficulty d) { difficulty = d; }
    /**
     * Inhabited time and moon brightness are passed as 0 here, while vanilla reads them from the
     * chunk and the moon phase.
     */
    public net.minecraft.world.DifficultyInstance m_6436_(BlockPos pos) {
        return new net.minecraft.world.DifficultyInstance(m_46791_(), m_46468_(), 0L, 0f);
    }
    @Override public RandomSource m_213780_() { return f_46441_; }
    public RandomSource getRandom() { return m_213780_(); }
    /**
     * Null even for a server-side level here; vanilla's ServerLevel returns its server.
     */
    @Override public MinecraftServer m_7654_() { return null; }
    public MinecraftServer getServer() { return m_7654_(); }
    /** getSeaLevel */
    public int m_5736_() { return 63; }
    /**
     * Fixed for all dimensions here; vanilla reads them from the dimension type, so the Nether and
     * End span 0 to 256.
     */
    @Override public int m_141937_() { return -64; }
    @Override public int m_151558_() { return 320; }
    @Override public boolean m_46805_(BlockPos pos) { return true; }

    // --- blocks
    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(key(pos));
        return s == null ? Blocks.f_50016_.m_49966_() : s;
    }
    public BlockState getBlockState(BlockPos pos) { return m_8055_(pos); }
    /**
     * Flags are ignored, nothing updates neighbours or clients, and true is returned even where
     * vanilla returns false, as outside the build limits.
     */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        long k = key(pos);
        BlockState old = m_8055_(pos);
        if (state.m_60795_()) blocks.remove(k); else {
            blocks.put(k, state);
            lowestSet = Math.min(lowestSet, pos.m_123342_());
            highestSet = Math.max(highestSet, pos.m_123342_());
        }
        if (old.m_60734_() != state.m_60734_()) blockEntities.remove(k);
        return true;
    }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return m_46597_(pos, state); }
    /**
     * Always air here; vanilla leaves the position's fluid, so a waterlogged block becomes water.
     */
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }
    /**
     * This and the level-event method below do nothing here; vanilla notifies neighbours and sends
     * level events to players.
     */
    public void m_46672_(BlockPos pos, Block block) { }
    public void m_6798_(int type, BlockPos pos, int data) { }
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(key(pos)); }
    /** setBlockEntity: keeps it at its own position. */
    public void m_151523_(BlockEntity be) { blockEntities.put(key(be.m_58899_()), be); be.m_142339_(this); }

    @Override public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = Math.min(m_151558_() - 1, highestSet); y >= Math.max(m_141937_(), lowestSet); y--) {
            if (type.standinCounts(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        }
        return m_141937_();
    }
    /**
     * Uses the motion-blocking height; vanilla compares sky light with its maximum, so a spot
     * under glass counts as open there but not here.
     */
    @Override public boolean m_45527_(BlockPos pos) {
        return m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) <= pos.m_123342_();
    }

    /** clip: walks the segment in small steps and stops at the first block with a collision box. */
    @Override public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        // Sampling every 0.1 blocks can skip a corner that a true voxel walk hits, and the hit
        // location is the sample point, not the face.
        int steps = Math.max(1, (int) Math.ceil(d.m_82553_() / 0.1));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_82549_(d.m_82490_((double) i / steps));
            BlockPos bp = at(p);
            BlockState s = m_8055_(bp);
            if (ctx.standinHits(s)) return new BlockHitResult(p, facing(d), bp, false);
        }
        return BlockHitResult.m_82426_(to, facing(d), at(to));
    }
    private static BlockPos at(Vec3 p) { return new BlockPos((int) Math.floor(p.f_82479_), (int) Math.floor(p.f_82480_), (int) Math.floor(p.f_82481_)); }
    /** The face a ray moving along d enters through. */
    private static net.minecraft.core.Direction facing(Vec3 d) {
        double ax = Math.abs(d.f_82479_), ay = Math.abs(d.f_82480_), az = Math.abs(d.f_82481_);
        if (ay >= ax && ay >= az) return d.f_82480_ > 0 ? net.minecraft.core.Direction.DOWN : net.minecraft.core.Direction.UP;
        if (ax >= az) return d.f_82479_ > 0 ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST;
        return d.f_82481_ > 0 ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH;
    }

    // --- chunks and biomes
    public net.minecraft.world.level.chunk.ChunkAccess m_6522_(int x, int z, net.minecraft.world.level.chunk.ChunkStatus status, boolean load) {
        return new net.minecraft.world.level.chunk.ChunkAccess(this, new ChunkPos(x, z));
    }
    private net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome;
    /** getBiome: one biome everywhere (the dimension's: plains, nether_wastes or the_end, unless a test sets another). */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> m_204166_(BlockPos pos) { return biome; }
    public void standinSetBiome(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> b) { biome = b; }

    // --- entities
    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled join adds nothing. */
    public boolean m_7967_(Entity e) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        if (!entities.contains(e)) entities.add(e);
        return true;
    }
    public boolean addFreshEntity(Entity e) { return m_7967_(e); }
    /** Every entity still in the level (removed ones are dropped first). */
    public List<Entity> standinEntities() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }
    public Entity m_6815_(int id) {
        for (Entity e : standinEntities()) if (e.m_19879_() == id) return e;
        return null;
    }
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : standinEntities())
            if (type.isInstance(e) && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : standinEntities())
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }
    public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : standinEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    public Player m_45930_(Entity from, double maxDist) {
        return m_45924_(from.m_20185_(), from.m_20186_(), from.m_20189_(), maxDist, false);
    }
    /**
     * The boolean is ignored and spectators count here; vanilla always skips spectators, and skips
     * creative players too when it is true.
     */
    public Player m_45924_(double x, double y, double z, double maxDist, boolean creativeToo) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : m_6907_()) {
            double d = p.m_20275_(x, y, z);
            if ((maxDist < 0 || d < maxDist * maxDist) && d < bestD) { best = p; bestD = d; }
        }
        return best;
    }

    // --- effects without a visible result here
    public void m_6263_(Player except, double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) { }
    public void m_5594_(Player except, BlockPos pos, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) { }
}
