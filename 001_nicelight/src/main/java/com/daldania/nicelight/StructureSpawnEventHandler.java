/*
 * Spawns this mod's arena bosses when a server player stands inside one of its boss structures,
 * and handles what those bosses deal and leave behind. On one tick in 100 per player, onPlayerTick
 * reads the structure ids at the player's position and spawns the matching nicelight:boss_N once
 * per structure start. It records the spawn in a static set, in BossSpawnSavedData and in a tagged
 * armor stand, and clears other mods' blocks that overlap the arena. The position comes from
 * findBossArenaSpawnPos, which tries per-boss searches before marker blocks and centered
 * fallbacks. Death handlers spawn boss 20 after the ender dragon, restore a boss's saved monolith,
 * and place an end monolith for boss 20, while two lowest-priority hooks cap BossEntity damage to
 * configured values.
 */
package com.daldania.nicelight;

import com.daldania.nicelight.quest.PlayerQuestData;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestEventHandler;
import com.daldania.nicelight.quest.QuestManager;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All handlers are static and registered on the Forge event bus for the nicelight mod id; they
 * share only RECENTLY_SPAWNED and the persisted spawn records.
 */
@Mod.EventBusSubscriber(modid = "nicelight")
public class StructureSpawnEventHandler {
    /**
     * Keys of structure starts already handled, in the form "<level key>_<minX>_<minY>_<minZ>".
     * Keys are added and never removed in this class, and the set is static, so it serves every
     * level until the process ends.
     */
    private static final Set<String> RECENTLY_SPAWNED = new HashSet<>();

    /**
     * Picks x and z from playerPos plus an RNG draw bounded by 10 minus 5, then scans that single
     * column downward. It returns the first position whose lower neighbour passes the floor tests
     * and whose own three stacked positions pass the empty tests. If no y in 200..-64 qualifies,
     * it returns the m_7494_() neighbour of playerPos.
     */
    private static BlockPos getSafeSpawnPos(ServerLevel level, BlockPos playerPos) {
        int x = playerPos.m_123341_() + level.f_46441_.m_188503_(10) - 5;
        int z = playerPos.m_123343_() + level.f_46441_.m_188503_(10) - 5;
        // Because the scan goes down from 200, the highest qualifying spot in the column wins. Up
        // to 265 heights are checked.
        for (int y = 200; y >= -64; y--) {
            BlockPos checkPos = new BlockPos(x, y, z);
            BlockState floor = level.m_8055_(checkPos.m_7495_());
            if (!floor.m_60795_() && floor.m_60819_().m_76178_() &&
                level.m_8055_(checkPos).m_60795_() &&
                level.m_8055_(checkPos.m_7494_()).m_60795_() &&
                level.m_8055_(checkPos.m_6630_(2)).m_60795_()) {
                return checkPos;
            }
        }
        return playerPos.m_7494_();
    }

    /**
     * Any number from 1 to 20 is returned unchanged. Only other values, such as the 21..40 ids
     * that onPlayerTick also accepts, fall through to the piece search.
     */
    private static int detectOriginalBossNum(StructureStart start, int defaultBossNum) {
        // A valid number taken from the structure id wins.
        if (defaultBossNum >= 1 && defaultBossNum <= 20) {
            return defaultBossNum;
        }
        // Otherwise look for the boss number in the structure pieces.
        if (start == null) return defaultBossNum;
        // The first piece whose string form names a boss decides. With no match, the default comes
        // back, so an id of 25 stays 25.
        for (StructurePiece piece : start.m_73602_()) {
            String str = piece.toString();
            // Counting down matters because "nicelightboss_1" is a prefix of "nicelightboss_12". A
            // piece containing "nicelightboss_12" is matched at i=12 before i=1 is ever tried.
            for (int i = 20; i >= 1; i--) {
                if (str.contains("nicelightboss_" + i)) {
                    return i;
                }
            }
        }
        return defaultBossNum;
    }

    /**
     * Tries each strategy in a fixed order and returns at the first hit. Boss 6 and boss 9 get
     * clearance searches first. Bosses 2..19 except 18 then get a roofed-arena search. Next comes
     * a full scan of the box for marker blocks, then for bossNum 13 and up a 12-block centered
     * search, then the center column alone. The last resort is an unchecked point one above the
     * box's minimum y.
     */
    private static BossSpawnChoice findBossArenaSpawnPos(ServerLevel level, BoundingBox box, int bossNum) {
        // The center is the lower bound plus half of the span value, using integer division. For
        // example, a lower x of 100 and m_71056_() of 31 give centerX 115.
        int centerX = box.m_162395_() + box.m_71056_() / 2;
        int centerZ = box.m_162398_() + box.m_71058_() / 2;
        List<BlockPos> hardMarkers = new ArrayList<>();
        List<BlockPos> chiseledPedestals = new ArrayList<>();
        List<BlockPos> otherPedestals = new ArrayList<>();
        List<BlockPos> lodestones = new ArrayList<>();

        // If this search fails, boss 6 falls through to the roofed search, because 6 is inside
        // 2..19. The same holds for boss 9 below.
        if (bossNum == 6) {
            BlockPos boss6Spot = findCenteredBottomUpSpotWithClearance(level, box, centerX, centerZ, 12, 5);
            if (boss6Spot != null) return new BossSpawnChoice(boss6Spot, false);
        }

        if (bossNum == 9) {
            BlockPos boss9Spot = findBoss9SafeSpawnPos(level, box, centerX, centerZ);
            if (boss9Spot != null) return new BossSpawnChoice(boss9Spot, false);
        }

        // Only boss 15 needs 7 free positions above the floor; every other boss uses 3. The
        // headroom also feeds the two centered searches further down.
        boolean roofedArena = bossNum >= 2 && bossNum <= 19 && bossNum != 18;
        int headroom = (bossNum == 15) ? 7 : 3;
        if (roofedArena) {
            BlockPos interiorSpot = findCenteredRoofedArenaSpot(level, box, centerX, centerZ, 12, headroom);
            if (interiorSpot != null) return new BossSpawnChoice(interiorSpot, false);
        }

        // The top-down order for bosses 1, 9, 15 and 18 changes which of two equally distant
        // markers wins, since closestToCenter keeps the first minimum it meets. It also changes
        // which floor the column searches find first.
        boolean scanBottomUp = bossNum != 1 && bossNum != 9 && bossNum != 15 && bossNum != 18;

        // Every position in the box is read, so the cost grows with volume. A 48×30×48 box means
        // 69,120 block lookups.
        for (int x = box.m_162395_(); x <= box.m_162399_(); x++) {
            for (int y = scanBottomUp ? box.m_162396_() : box.m_162400_();
                 scanBottomUp ? y <= box.m_162400_() : y >= box.m_162396_();
                 y += scanBottomUp ? 1 : -1) {
                for (int z = box.m_162398_(); z <= box.m_162401_(); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    Block block = level.m_8055_(p).m_60734_();
                    if (block == Blocks.f_50677_ || block == Blocks.f_50268_) {
                        hardMarkers.add(p);
                    } else if (block == Blocks.f_50737_) {
                        chiseledPedestals.add(p);
                    } else if (block == Blocks.f_50734_
                            || block == Blocks.f_50735_
                            || block == Blocks.f_152559_
                            || block == Blocks.f_152589_
                            || block == Blocks.f_50736_) {
                        otherPedestals.add(p);
                    } else if (block == Blocks.f_50729_) {
                        lodestones.add(p);
                    }
                }
            }
        }
        // Hard marker blocks are replaced by the boss itself; pedestals are stood on.
        if (!hardMarkers.isEmpty()) return new BossSpawnChoice(closestToCenter(hardMarkers, centerX, centerZ), true);
        if (!chiseledPedestals.isEmpty()) return new BossSpawnChoice(closestToCenter(chiseledPedestals, centerX, centerZ).m_7494_(), false);
        if (!otherPedestals.isEmpty()) return new BossSpawnChoice(closestToCenter(otherPedestals, centerX, centerZ).m_7494_(), false);
        if (!lodestones.isEmpty()) return new BossSpawnChoice(closestToCenter(lodestones, centerX, centerZ).m_7494_(), false);

        // Unresolved numbers from 21 to 40 also satisfy this test, so they get the wider search.
        if (bossNum >= 13) {
            BlockPos centeredPlatform = findCenteredStandingSpot(level, box, centerX, centerZ, 12, scanBottomUp, headroom);
            if (centeredPlatform != null) return new BossSpawnChoice(centeredPlatform, false);
        }
        // A radius of 0 visits only the center column. If that column lies outside the box, the
        // search returns null.
        BlockPos fallback = findCenteredStandingSpot(level, box, centerX, centerZ, 0, scanBottomUp, headroom);
        if (fallback != null) return new BossSpawnChoice(fallback, false);
        // Reached only when every search fails. This point is not checked for floor or headroom.
        return new BossSpawnChoice(new BlockPos(centerX, box.m_162396_() + 1, centerZ), false);
    }

    /**
     * Boss 9 demands 12 clear positions above the floor, within 12 columns of the center.
     */
    private static BlockPos findBoss9SafeSpawnPos(ServerLevel level, BoundingBox box, int centerX, int centerZ) {
        return findCenteredBottomUpSpotWithClearance(level, box, centerX, centerZ, 12, 12);
    }

    /**
     * The list must be non-empty, because get(0) would throw otherwise; each caller checks isEmpty
     * first. The strict < keeps the earliest position among equal distances.
     */
    private static BlockPos closestToCenter(List<BlockPos> positions, int centerX, int centerZ) {
        BlockPos closest = positions.get(0);
        double best = distanceToCenterXZ(closest, centerX, centerZ);
        for (BlockPos pos : positions) {
            double dist = distanceToCenterXZ(pos, centerX, centerZ);
            if (dist < best) {
                best = dist;
                closest = pos;
            }
        }
        return closest;
    }

    /**
     * Measures from the block's center (+0.5) and leaves the distance squared, which keeps the
     * ordering without a square root. A block at x=10, z=10 with center 10,10 scores
     * 0.25+0.25=0.5.
     */
    private static double distanceToCenterXZ(BlockPos pos, int centerX, int centerZ) {
        double dx = pos.m_123341_() + 0.5D - centerX;
        double dz = pos.m_123343_() + 0.5D - centerZ;
        return dx * dx + dz * dz;
    }

    /**
     * Same as the full search with the default headroom of 3.
     */
    private static BlockPos findCenteredStandingSpot(ServerLevel level, BoundingBox box, int centerX, int centerZ, int radius, boolean scanBottomUp) {
        return findCenteredStandingSpot(level, box, centerX, centerZ, radius, scanBottomUp, 3);
    }

    /**
     * Searches rings outward from the center, so any column in a nearer ring beats every column
     * farther out, whatever its height. Within a ring, cells are visited by ascending dx, then dz.
     * Radius 12 covers a 25×25 area of 625 columns, minus those outside the box.
     */
    private static BlockPos findCenteredStandingSpot(ServerLevel level, BoundingBox box, int centerX, int centerZ, int radius, boolean scanBottomUp, int headroom) {
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only cells on the square ring at distance r. For r=2, the cell dx=1,
                    // dz=0 has max 1 and is skipped. Ring r loops over (2r+1)² cells but accepts
                    // 8r of them.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = centerX + dx;
                    int z = centerZ + dz;
                    if (x < box.m_162395_() || x > box.m_162399_() || z < box.m_162398_() || z > box.m_162401_()) continue;
                    BlockPos spot = scanBottomUp
                            ? findStandingSpotBottomUp(level, box, x, z, headroom)
                            : findStandingSpotTopDown(level, box, x, z, headroom);
                    if (spot != null) return spot;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the ring search above, height is the outer loop. The lowest qualifying floor anywhere
     * within the radius wins, even over the center column at a greater y. The returned position is
     * the floor's m_7494_() neighbour.
     */
    private static BlockPos findCenteredBottomUpSpotWithClearance(ServerLevel level, BoundingBox box, int centerX, int centerZ, int radius, int clearance) {
        for (int y = box.m_162396_(); y <= box.m_162400_(); y++) {
            for (int r = 0; r <= radius; r++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        int x = centerX + dx;
                        int z = centerZ + dz;
                        if (x < box.m_162395_() || x > box.m_162399_() || z < box.m_162398_() || z > box.m_162401_()) continue;
                        BlockPos floor = new BlockPos(x, y, z);
                        if (isGoodBossFloor(level, floor) && hasClearance(level, floor.m_7494_(), clearance)) {
                            return floor.m_7494_();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks clearance positions starting at standingPos itself (i=0), stepping with m_6630_(i).
     * Each must pass both the fluid test and the collision-shape test. A clearance of 0 always
     * returns true.
     */
    private static boolean hasClearance(ServerLevel level, BlockPos standingPos, int clearance) {
        for (int i = 0; i < clearance; i++) {
            BlockPos check = standingPos.m_6630_(i);
            BlockState state = level.m_8055_(check);
            if (!state.m_60819_().m_76178_() || !state.m_60812_(level, check).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the default headroom of 3.
     */
    private static BlockPos findCenteredRoofedArenaSpot(ServerLevel level, BoundingBox box, int centerX, int centerZ, int radius) {
        return findCenteredRoofedArenaSpot(level, box, centerX, centerZ, radius, 3);
    }

    /**
     * Uses the same ring order and box clipping as findCenteredStandingSpot, but accepts only
     * spots that have something overhead.
     */
    private static BlockPos findCenteredRoofedArenaSpot(ServerLevel level, BoundingBox box, int centerX, int centerZ, int radius, int headroom) {
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = centerX + dx;
                    int z = centerZ + dz;
                    if (x < box.m_162395_() || x > box.m_162399_() || z < box.m_162398_() || z > box.m_162401_()) continue;
                    BlockPos spot = findStandingSpotBelowRoof(level, box, x, z, headroom);
                    if (spot != null) return spot;
                }
            }
        }
        return null;
    }

    /**
     * Uses the default headroom of 3.
     */
    private static BlockPos findStandingSpotBelowRoof(ServerLevel level, BoundingBox box, int x, int z) {
        return findStandingSpotBelowRoof(level, box, x, z, 3);
    }

    /**
     * Walks floors down from one below the box top, so the highest floor that has a roof wins. A
     * floor with headroom but no roof within the box is skipped, and the scan moves lower.
     */
    private static BlockPos findStandingSpotBelowRoof(ServerLevel level, BoundingBox box, int x, int z, int headroom) {
        for (int floorY = box.m_162400_() - 1; floorY >= box.m_162396_(); floorY--) {
            BlockPos floor = new BlockPos(x, floorY, z);
            BlockPos standing = floor.m_7494_();
            if (!isGoodBossFloor(level, floor) || !hasBossHeadroom(level, standing, headroom)) continue;

            // Only accept the spot if a solid roof block exists above the headroom.
            for (int roofY = floorY + headroom + 1; roofY <= box.m_162400_(); roofY++) {
                BlockPos roof = new BlockPos(x, roofY, z);
                BlockState roofState = level.m_8055_(roof);
                if (!roofState.m_60812_(level, roof).m_83281_()) {
                    return standing;
                }
            }
        }
        return null;
    }

    /**
     * Uses the default headroom of 3.
     */
    private static BlockPos findStandingSpotTopDown(ServerLevel level, BoundingBox box, int x, int z) {
        return findStandingSpotTopDown(level, box, x, z, 3);
    }

    /**
     * Returns the highest floor in the column that passes both tests, or null.
     */
    private static BlockPos findStandingSpotTopDown(ServerLevel level, BoundingBox box, int x, int z, int headroom) {
        for (int y = box.m_162400_(); y >= box.m_162396_(); y--) {
            BlockPos floorPos = new BlockPos(x, y, z);
            if (isGoodBossFloor(level, floorPos) && hasBossHeadroom(level, floorPos.m_7494_(), headroom)) {
                return floorPos.m_7494_();
            }
        }
        return null;
    }

    /**
     * Uses the default headroom of 3.
     */
    private static BlockPos findStandingSpotBottomUp(ServerLevel level, BoundingBox box, int x, int z) {
        return findStandingSpotBottomUp(level, box, x, z, 3);
    }

    /**
     * Returns the lowest floor in the column that passes both tests, or null.
     */
    private static BlockPos findStandingSpotBottomUp(ServerLevel level, BoundingBox box, int x, int z, int headroom) {
        for (int y = box.m_162396_(); y <= box.m_162400_(); y++) {
            BlockPos floorPos = new BlockPos(x, y, z);
            if (isGoodBossFloor(level, floorPos) && hasBossHeadroom(level, floorPos.m_7494_(), headroom)) {
                return floorPos.m_7494_();
            }
        }
        return null;
    }

    /**
     * A floor must pass all three tests: the state is non-empty, its fluid is empty, and m_60783_
     * holds on its upward face.
     */
    private static boolean isGoodBossFloor(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && state.m_60819_().m_76178_() && state.m_60783_(level, pos, Direction.UP);
    }

    /**
     * Uses the default headroom of 3.
     */
    private static boolean hasBossHeadroom(ServerLevel level, BlockPos pos) {
        return hasBossHeadroom(level, pos, 3);
    }

    /**
     * Same test as hasClearance: headroom positions from pos upward must each have an empty fluid
     * and an empty collision shape.
     */
    private static boolean hasBossHeadroom(ServerLevel level, BlockPos pos, int headroom) {
        for (int i = 0; i < headroom; i++) {
            BlockPos check = pos.m_6630_(i);
            BlockState state = level.m_8055_(check);
            if (!state.m_60819_().m_76178_() || !state.m_60812_(level, check).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only once per tick, at the END phase, and only on the server side, where the level
        // can be cast to ServerLevel.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) return;
        // Limits the structure lookup to ticks where event.player.f_19797_ is a multiple of 100.
        if (event.player.f_19797_ % 100 != 0) return;
        Player player = event.player;
        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        BlockPos pos = player.m_20183_();
        Map<Structure, LongSet> structures = serverLevel.m_215010_().m_220522_(pos);
        for (Structure structure : structures.keySet()) {
            ResourceLocation structureId = serverLevel.m_9598_().m_175515_(Registries.f_256944_).m_7981_(structure);
            if (structureId == null) continue;
            String namespace = structureId.m_135827_();
            String path = structureId.m_135815_();
            // Only structures in the nicelight namespace with the nicelightboss_ prefix are
            // considered. An id such as "nicelightboss_x" throws NumberFormatException, which the
            // catch at the end swallows.
            if (namespace.equals("nicelight") && path.startsWith("nicelightboss_")) {
                try {
                    int bossNum = Integer.parseInt(path.replace("nicelightboss_", ""));
                    // Accepts 1..19 and 21..40. An id of 20 or 0 is skipped, because boss 20 is
                    // spawned only from the ender dragon's death.
                    if ((bossNum < 1 || bossNum > 19) && (bossNum < 21 || bossNum > 40)) continue;
                    // The entity id uses the number from the structure id as is, even when
                    // detectOriginalBossNum later resolves a different layout number.
                    String spawnBossId = "nicelight:boss_" + bossNum;
                    StructureStart start = serverLevel.m_215010_().m_220494_(pos, structure);
                    if (start == null || !start.m_73603_()) continue;
                    BoundingBox box = start.m_73601_();
                    // The key joins the level key's location string with the box's lower x, y and
                    // z, for example "<level>_96_-10_112". Two starts sharing those corners would
                    // share one key.
                    String structureKey = serverLevel.m_46472_().m_135782_().toString() + "_" + box.m_162395_() + "_" + box.m_162396_() + "_" + box.m_162398_();
                    BossSpawnSavedData savedData = BossSpawnSavedData.get(serverLevel);
                    // Either record alone prevents a second spawn for this structure start.
                    if (RECENTLY_SPAWNED.contains(structureKey) || savedData.hasSpawned(structureKey)) continue;
                    AABB aabb = AABB.m_82321_(box);
                    // A third record: an armor stand inside the box carrying the tag
                    // "spawned_nicelight:boss_N". Finding one re-fills the other two records and
                    // skips spawning.
                    List<Entity> permMarkers = serverLevel.m_6443_(Entity.class, aabb,
                            entity -> entity instanceof ArmorStand
                                    && entity.m_19880_().contains("spawned_" + spawnBossId));
                    if (!permMarkers.isEmpty()) {
                        RECENTLY_SPAWNED.add(structureKey);
                        savedData.markSpawned(structureKey);
                        continue;
                    }
                    // Mark the structure before spawning so it is only handled once.
                    RECENTLY_SPAWNED.add(structureKey);
                    savedData.markSpawned(structureKey);
                    // Clearing runs before the spawn search, so the floor and headroom tests see
                    // the overlap already emptied.
                    cleanOverlappingStructures(serverLevel, box);
                    EntityType<?> bossType = ForgeRegistries.ENTITY_TYPES.getValue(parseRL(spawnBossId));
                    if (bossType == null) continue;
                    Entity boss = bossType.m_20615_(serverLevel);
                    if (boss == null) continue;
                    int originalBossNum = detectOriginalBossNum(start, bossNum);
                    BossSpawnChoice spawnChoice = findBossArenaSpawnPos(serverLevel, box, originalBossNum);
                    BlockPos markerPos = spawnChoice.pos;
                    // A hard marker block is overwritten with the default state of
                    // Blocks.f_50016_, and the boss takes its place.
                    if (spawnChoice.removeMarker) {
                        serverLevel.m_46597_(markerPos, Blocks.f_50016_.m_49966_());
                    }
                    // Boss 1 alone is moved m_6630_(4) from the chosen position. The marker armor
                    // stand below uses the same shifted position.
                    BlockPos spawnPos = (originalBossNum == 1) ? markerPos.m_6630_(4) : markerPos;
                    // The +0.5 puts the entity in the middle of the block in x and z.
                    boss.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0f, 0f);
                    if (boss instanceof Mob mobBoss) {
                        // Finalizes the mob as a COMMAND spawn, with null spawn data and null tag.
                        mobBoss.m_6518_(serverLevel, serverLevel.m_6436_(spawnPos),
                                MobSpawnType.COMMAND, null, null);
                    }
                    serverLevel.m_7967_(boss);
                    serverLevel.m_5594_(null, spawnPos, SoundEvents.f_12563_, SoundSource.HOSTILE, 0.5f, 1.0f);
                    // This tagged stand is what the permMarkers check looks for on later ticks.
                    ArmorStand permMarker = EntityType.f_20529_.m_20615_(serverLevel);
                    if (permMarker != null) {
                        permMarker.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0f, 0f);
                        permMarker.m_20242_(true);
                        permMarker.m_6842_(true);
                        permMarker.m_20331_(true);
                        permMarker.m_20049_("spawned_" + spawnBossId);
                        serverLevel.m_7967_(permMarker);
                    }
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    /**
     * Runs at LOWEST priority, so the cap applies after any higher-priority listener has changed
     * the amount.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBossOutgoingDamage(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        event.setAmount(capBossOutgoingDamage(event.getSource(), event.getAmount()));
    }

    /**
     * Applies the same cap again at the later damage stage, so changes made after LivingHurtEvent
     * cannot push the amount past the configured value.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBossOutgoingFinalDamage(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        event.setAmount(capBossOutgoingDamage(event.getSource(), event.getAmount()));
    }

    /**
     * Damage only ever goes down. For bossId 5 with BOSS_DAMAGE[4]=12.0, 20 becomes 12 and 8 stays
     * 8. A negative configured value, an id outside 1..40, or an index past the config list leaves
     * the amount as it is.
     */
    private static float capBossOutgoingDamage(DamageSource source, float amount) {
        BossEntity boss = getDamageSourceBoss(source);
        if (boss == null || boss.bossId < 1 || boss.bossId > 40) return amount;
        int index = boss.bossId - 1;
        if (index < 0 || index >= NiceLightConfig.BOSS_DAMAGE.size()) return amount;
        float configuredDamage = NiceLightConfig.BOSS_DAMAGE.get(index).floatValue();
        return configuredDamage >= 0 && amount > configuredDamage ? configuredDamage : amount;
    }

    /**
     * Checks m_7639_(), then m_7640_(), then the m_19749_() of a projectile found in m_7640_().
     * The first BossEntity found is returned.
     */
    private static BossEntity getDamageSourceBoss(DamageSource source) {
        BossEntity boss = asBoss(source.m_7639_());
        if (boss != null) return boss;
        boss = asBoss(source.m_7640_());
        if (boss != null) return boss;
        if (source.m_7640_() instanceof Projectile projectile) {
            return asBoss(projectile.m_19749_());
        }
        return null;
    }

    private static BossEntity asBoss(Entity entity) {
        return entity instanceof BossEntity boss ? boss : null;
    }

    @SubscribeEvent
    public static void onMobTarget(LivingChangeTargetEvent event) {
        // Intentionally left empty: targets are not overridden here.
    }

    /**
     * Identifies bosses by registry id (nicelight namespace, path starting "boss_") rather than by
     * the BossEntity type. A living entity reported by the source's m_7639_() becomes the boss's
     * target.
     */
    @SubscribeEvent
    public static void onBossHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof Mob boss) {
            ResourceLocation bossId = ForgeRegistries.ENTITY_TYPES.getKey(boss.m_6095_());
            if (bossId != null && bossId.m_135827_().equals("nicelight") && bossId.m_135815_().startsWith("boss_")) {
                if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
                    boss.m_6710_(attacker);
                }
            }
        }
    }

    /**
     * Two independent parts. An ender dragon death may spawn boss 20, and a BossEntity death with
     * bossId at most 20 restores its monolith, with extra placement for boss 20.
     */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        Entity killedEntity = event.getEntity();
        ServerLevel serverLevel = (ServerLevel) killedEntity.m_9236_();
        if (killedEntity instanceof EnderDragon dragon) {
            // Looks through a box around the dragon, expanded by 200, for any entity registered as
            // nicelight:boss_20. A new one is spawned only if none is found.
            boolean bossExists = serverLevel.m_45976_(Entity.class, dragon.m_20191_().m_82400_(200.0)).stream().anyMatch(e -> {
                ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
                return id != null && id.toString().equals("nicelight:boss_20");
            });
            if (!bossExists) {
                EntityType<?> bossType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("nicelight", "boss_20"));
                if (bossType != null) {
                    // getSafeSpawnPos adds a random offset, so the exact spot differs between
                    // kills.
                    BlockPos safeSpawnPos = getSafeSpawnPos(serverLevel, dragon.m_20183_());
                    Entity boss = bossType.m_20615_(serverLevel);
                    if (boss != null) {
                        boss.m_7678_(safeSpawnPos.m_123341_() + 0.5, safeSpawnPos.m_123342_(), safeSpawnPos.m_123343_() + 0.5, 0, 0);
                        if (boss instanceof Mob mobBoss) {
                            mobBoss.m_6518_(serverLevel, serverLevel.m_6436_(safeSpawnPos), MobSpawnType.COMMAND, null, null);
                        }
                        // Sets the boss id, home position and hostility before the entity is added
                        // to the level.
                        if (boss instanceof BossEntity nicelightBoss) {
                            nicelightBoss.bossId = 20;
                            nicelightBoss.spawnPosition = Vec3.m_82539_(safeSpawnPos);
                            nicelightBoss.becomeHostile();
                        }
                        serverLevel.m_7967_(boss);
                        // Sends a fixed, hard-coded system message through the server's player
                        // list.
                        serverLevel.m_7654_().m_6846_().m_240416_(Component.m_237113_("§c[Hệ thống] Rồng Thiêng đã gục ngã... Một thực thể Hoàn Mỹ đã thức tỉnh tại The End!"), false);
                    }
                }
            }
        }
        if (killedEntity instanceof BossEntity boss && boss.bossId <= 20) {
            BlockPos pos = boss.m_20183_();
            CompoundTag data = boss.getPersistentData();
            // Both keys must be present. Removing MonolithPos afterwards is enough to stop the
            // restore from running twice.
            if (data.m_128441_("MonolithPos") && data.m_128441_("MonolithId")) {
                BlockPos monolithPos = BlockPos.m_122022_(data.m_128454_("MonolithPos"));
                // An id stored without a colon falls back to the minecraft namespace through
                // parseRL.
                ResourceLocation monolithRes = parseRL(data.m_128461_("MonolithId"));
                boolean isEntity = data.m_128471_("MonolithIsEntity");
                if (isEntity) {
                    EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(monolithRes);
                    if (type != null) {
                        Entity monolith = type.m_20615_(serverLevel);
                        if (monolith != null) {
                            monolith.m_7678_(monolithPos.m_123341_() + 0.5, monolithPos.m_123342_(), monolithPos.m_123343_() + 0.5, 0f, 0f);
                            serverLevel.m_7967_(monolith);
                        }
                    }
                } else {
                    Block block = ForgeRegistries.BLOCKS.getValue(monolithRes);
                    // An unknown id, or one that resolves to Blocks.f_50016_, places nothing.
                    if (block != null && block != Blocks.f_50016_) serverLevel.m_46597_(monolithPos, block.m_49966_());
                }
                serverLevel.m_8767_(ParticleTypes.f_123760_, monolithPos.m_123341_() + 0.5, monolithPos.m_123342_() + 0.5, monolithPos.m_123343_() + 0.5, 50, 0.5, 0.5, 0.5, 0.1);
                data.m_128473_("MonolithPos");
            }
            if (boss.bossId == 20) {
                BlockPos placePos = pos;
                boolean foundGround = false;
                // Scans the death column from 10 above down to -64. It stops at the first position
                // that passes m_60795_() while the position below fails it and has an empty fluid,
                // which is the same pair of tests getSafeSpawnPos uses.
                for (int y = pos.m_123342_() + 10; y >= -64; y--) {
                    BlockPos checkPos = new BlockPos(pos.m_123341_(), y, pos.m_123343_());
                    if (serverLevel.m_8055_(checkPos).m_60795_() && !serverLevel.m_8055_(checkPos.m_7495_()).m_60795_() && serverLevel.m_8055_(checkPos.m_7495_()).m_60819_().m_76178_()) {
                        placePos = checkPos;
                        foundGround = true;
                        break;
                    }
                }
                // With no ground found, placePos is still the death position, and Blocks.f_50080_
                // is set under it so the monolith has something to rest on.
                if (!foundGround) {
                    serverLevel.m_46597_(placePos.m_7495_(), Blocks.f_50080_.m_49966_());
                }
                ResourceLocation endMonolithRes = new ResourceLocation("ba_bt", "end_monolith");
                // Prefers an entity registered as ba_bt:end_monolith, then a block with that id.
                // If neither exists, it places Blocks.f_50090_.
                if (ForgeRegistries.ENTITY_TYPES.containsKey(endMonolithRes)) {
                    EntityType<?> monolithType = ForgeRegistries.ENTITY_TYPES.getValue(endMonolithRes);
                    if (monolithType != null) {
                        Entity monolith = monolithType.m_20615_(serverLevel);
                        if (monolith != null) {
                            monolith.m_7678_(placePos.m_123341_() + 0.5, placePos.m_123342_(), placePos.m_123343_() + 0.5, 0f, 0f);
                            serverLevel.m_7967_(monolith);
                        }
                    }
                } else {
                    Block monolithBlock = ForgeRegistries.BLOCKS.getValue(endMonolithRes);
                    if (monolithBlock != null && monolithBlock != Blocks.f_50016_) serverLevel.m_46597_(placePos, monolithBlock.m_49966_());
                    else serverLevel.m_46597_(placePos, Blocks.f_50090_.m_49966_());
                }
                serverLevel.m_8767_(ParticleTypes.f_123810_, placePos.m_123341_() + 0.5, placePos.m_123342_() + 1, placePos.m_123343_() + 0.5, 100, 0.5, 0.5, 0.5, 0.1);
            }
        }
    }

    /**
     * A player killer whose quest is waiting on this boss gets the item directly. Any other
     * outcome, including no player killer, drops one item in the world.
     */
    private static void dropQuestStoneForKillerOrWorld(ServerLevel level, BlockPos pos, String itemId, int bossId, LivingDeathEvent event) {
        ServerPlayer killer = getKillerPlayer(event);
        if (killer != null && giveQuestStoneIfRelevant(killer, itemId, bossId)) return;
        dropCustomItem(level, pos, itemId, 1);
    }

    /**
     * A direct ServerPlayer source counts, and so does a projectile whose owner is a ServerPlayer.
     * Any other source yields null.
     */
    private static ServerPlayer getKillerPlayer(LivingDeathEvent event) {
        Entity sourceEntity = event.getSource().m_7639_();
        if (sourceEntity instanceof ServerPlayer player) return player;
        if (sourceEntity instanceof Projectile projectile && projectile.m_19749_() instanceof ServerPlayer player) return player;
        return null;
    }

    /**
     * Checks quest slots 0..9 and stops at the first one that is unfinished and whose current step
     * is a boss quest for bossId. That slot gets one item, becomes the tracked NPC, and is synced.
     * The one-element array carries the result out of the lambda. With no capability, or an
     * unresolved item, it returns false.
     */
    private static boolean giveQuestStoneIfRelevant(ServerPlayer player, String itemId, int bossId) {
        final boolean[] matched = {false};
        player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(capability -> {
            PlayerQuestData data = (PlayerQuestData) capability;
            for (int npcIndex = 0; npcIndex < 10; npcIndex++) {
                int progress = data.getProgress(npcIndex);
                if (progress >= QuestManager.getQuestLimit(npcIndex)) continue;
                if (!QuestManager.isBossQuest(npcIndex, progress) || QuestManager.getTargetBoss(npcIndex, progress) != bossId) continue;
                Item item = ForgeRegistries.ITEMS.getValue(parseRL(itemId));
                if (item != null && item != Items.f_41852_) {
                    ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(item, 1));
                    data.setTrackedNpc(npcIndex);
                    QuestEventHandler.syncQuestData(player, data);
                    matched[0] = true;
                }
                // The break is reached even when the item id does not resolve, so at most one
                // quest slot is ever considered a match.
                break;
            }
        });
        return matched[0];
    }

    /**
     * Spawns the stack one block up from pos and centered in x and z. An unknown id, or one that
     * resolves to Items.f_41852_, spawns nothing.
     */
    private static void dropCustomItem(ServerLevel level, BlockPos pos, String itemId, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(parseRL(itemId));
        if (item != null && item != Items.f_41852_) {
            ItemEntity drop = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, new ItemStack(item, count));
            drop.m_149678_();
            drop.m_20331_(true);
            level.m_7967_(drop);
        }
    }

    /**
     * Splits at the first colon: "nicelight:boss_3" gives namespace nicelight and path boss_3,
     * while "boss_3" becomes minecraft:boss_3.
     */
    private static ResourceLocation parseRL(String combined) {
        int idx = combined.indexOf(':');
        if (idx >= 0) return new ResourceLocation(combined.substring(0, idx), combined.substring(idx + 1));
        return new ResourceLocation("minecraft", combined);
    }

    /**
     * Empties the whole drop list for five specific entity ids in the wom namespace. Every other
     * entity returns at the namespace check.
     */
    @SubscribeEvent
    public static void onWomBossDrops(LivingDropsEvent event) {
        ResourceLocation entityRes = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        if (entityRes == null || !"wom".equals(entityRes.m_135827_())) return;
        String path = entityRes.m_135815_();
        if (path.equals("saulomonk") || path.equals("lycanth") || path.equals("lupus_rex") || path.equals("evil_skeleton") || path.equals("hollow")) {
            event.getDrops().clear();
        }
    }

    /**
     * Converts block bounds to chunk indices with >>4, so blocks 100..140 span chunks 6..8. Chunks
     * that m_6522_ returns as null are skipped. Any exception is printed and swallowed, so cleanup
     * may stop partway while the spawn still goes ahead.
     */
    private static void cleanOverlappingStructures(ServerLevel level, BoundingBox ourBox) {
        try {
            Registry<Structure> structureRegistry = level.m_9598_().m_175515_(Registries.f_256944_);
            int minChunkX = ourBox.m_162395_() >> 4;
            int maxChunkX = ourBox.m_162399_() >> 4;
            int minChunkZ = ourBox.m_162398_() >> 4;
            int maxChunkZ = ourBox.m_162401_() >> 4;
            for (int cx = minChunkX; cx <= maxChunkX; cx++) {
                for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                    ChunkAccess chunk = level.m_6522_(cx, cz, ChunkStatus.f_62315_, false);
                    if (chunk == null) continue;
                    for (Map.Entry<Structure, StructureStart> entry : chunk.m_6633_().entrySet()) {
                        Structure structure = entry.getKey();
                        StructureStart start = entry.getValue();
                        if (start == null || !start.m_73603_()) continue;
                        ResourceLocation id = structureRegistry.m_7981_(structure);
                        if (id == null) continue;
                        String namespace = id.m_135827_();
                        // Structures from the nicelight namespace are never cleared, so two
                        // overlapping boss arenas keep their blocks.
                        if (namespace.equals("nicelight")) continue;
                        BoundingBox box = start.m_73601_();
                        // A start listed in several chunks of the range is processed once for each
                        // chunk it appears in.
                        if (!box.m_71049_(ourBox)) continue;
                        clearStructureBlocksInBox(level, start, ourBox);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only inside the intersection of the two boxes. Our x 100..140 and their x 130..170
     * give 130..140. With no overlap, a minimum exceeds its maximum and no block is visited.
     */
    private static void clearStructureBlocksInBox(ServerLevel level, StructureStart otherStart, BoundingBox ourBox) {
        try {
            BoundingBox otherBox = otherStart.m_73601_();
            int minX = Math.max(ourBox.m_162395_(), otherBox.m_162395_());
            int maxX = Math.min(ourBox.m_162399_(), otherBox.m_162399_());
            int minY = Math.max(ourBox.m_162396_(), otherBox.m_162396_());
            int maxY = Math.min(ourBox.m_162400_(), otherBox.m_162400_());
            int minZ = Math.max(ourBox.m_162398_(), otherBox.m_162398_());
            int maxZ = Math.min(ourBox.m_162401_(), otherBox.m_162401_());
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        BlockPos p = new BlockPos(x, y, z);
                        BlockState state = level.m_8055_(p);
                        Block block = state.m_60734_();
                        if (state.m_60795_()) continue;
                        // Air, vanilla blocks, unregistered blocks and allowed arena blocks are
                        // kept. Other mods' blocks in the overlap become air.
                        if (block == Blocks.f_50454_) continue;
                        // isAllowedArenaBlock is reached only for namespaces other than nicelight
                        // and minecraft, so here it decides through its waystones rule.
                        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(block);
                        if (blockId == null) continue;
                        String namespace = blockId.m_135827_();
                        if (namespace.equals("nicelight")) continue;
                        if (namespace.equals("minecraft")) continue;
                        if (isAllowedArenaBlock(blockId)) continue;
                        level.m_46597_(p, Blocks.f_50016_.m_49966_());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Allows every nicelight and waystones block. Minecraft blocks are matched by substring, so
     * "polished_blackstone_bricks" passes through "blackstone" and "mossy_stone_bricks" through
     * "stone_brick". The four air-like and void names must match exactly, and any other namespace
     * returns false.
     */
    private static boolean isAllowedArenaBlock(ResourceLocation blockId) {
        String namespace = blockId.m_135827_();
        String path = blockId.m_135815_();
        if (namespace.equals("nicelight")) return true;
        if (namespace.equals("waystones")) return true;
        if (namespace.equals("minecraft")) {
            return path.contains("blackstone")
                    || path.contains("deepslate")
                    || path.contains("obsidian")
                    || path.contains("quartz")
                    || path.contains("stone_brick")
                    || path.contains("emerald_block")
                    || path.contains("gold_block")
                    || path.contains("diamond_block")
                    || path.contains("netherite_block")
                    || path.contains("glowstone")
                    || path.contains("magma_block")
                    || path.contains("moss_block")
                    || path.contains("lodestone")
                    || path.contains("lightning_rod")
                    || path.equals("air")
                    || path.equals("cave_air")
                    || path.equals("void_air")
                    || path.equals("structure_void");
        }
        return false;
    }
}
