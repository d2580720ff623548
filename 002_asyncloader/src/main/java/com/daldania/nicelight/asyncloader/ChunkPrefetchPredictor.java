package com.daldania.nicelight.asyncloader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_243;
import net.minecraft.class_3204;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.server.MinecraftServer;

/**
 * Heart of the Smart Prefetch Cache logic.
 * It calculates forward-moving player vectors and schedules high-priority
 * chunk loading requests ahead of time.
 */
public final class ChunkPrefetchPredictor {
    private ChunkPrefetchPredictor() {
    }

    private static int tickCounter = 0;
    private static boolean boostedLogged = false;

    /**
     * Detect if C2ME is loaded.
     * When it is, the predictor only runs if enablePrefetchWithC2ME is set.
     */
    public static final boolean HAS_C2ME = FabricLoader.getInstance().isModLoaded("c2me");

    /**
     * Prefetch ticket type with no expiry, ordered by packed chunk position.
     */
    public static final class_3230<class_1923> PREFETCH_TICKET =
        class_3230.method_20628("nicelight_prefetch", Comparator.comparingLong(class_1923::method_8324), 0);

    private static final class PlayerAnchorState {
        final Set<class_1923> activeTickets = new HashSet<>();
        // World whose ticket manager holds activeTickets.
        class_3218 world;

        /**
         * The MIN_VALUE and NaN values mark a state that has no baseline yet; lastPosX being NaN
         * is what the update path tests.
         */
        int lastChunkX = Integer.MIN_VALUE;
        int lastChunkZ = Integer.MIN_VALUE;

        double lastPosX = Double.NaN;
        double lastPosZ = Double.NaN;
        int lastPosTick = 0;
        float lastYaw = Float.NaN;
        /**
         * lastChunkX/Z, lastYaw and lastTick change only when the target set is rebuilt, so the
         * hysteresis check measures against the last rebuild, not the last update.
         */
        int lastTick = 0;

        // Mode tracking
        int idleTicks = 0;           // Tracks how many ticks the player has been completely still
        String mode = "";
        int joinTick = -1;
        boolean firstPrefetchLogged = false;
    }

    private static final Map<UUID, PlayerAnchorState> anchors = new ConcurrentHashMap<>();

    /**
     * Precompute relative ring offsets (dx, dz, distance_squared) sorted by radial distance.
     */
    private static int[][] precomputeRadialOffsets(int maxRadius) {
        List<int[]> offsets = new ArrayList<>();
        // Keeps every offset within the radius, not just the rim, and leaves out (0,0). For radius
        // 3 that is 28 offsets at squared distances 1, 2, 4, 5, 8, 9 (4, 4, 4, 8, 4, 4 each).
        int maxDistSqInt = maxRadius * maxRadius;
        for (int dx = -maxRadius; dx <= maxRadius; dx++) {
            for (int dz = -maxRadius; dz <= maxRadius; dz++) {
                if (dx == 0 && dz == 0) continue;
                int distSq = dx * dx + dz * dz;
                if (distSq <= maxDistSqInt) {
                    offsets.add(new int[]{dx, dz, distSq});
                }
            }
        }
        // buildExpandingCircle stops at the first offset beyond its radius, so this ascending
        // order is required. List.sort is stable, so ties keep grid order.
        offsets.sort(Comparator.comparingInt(a -> a[2]));
        return offsets.toArray(new int[0][]);
    }

    private static final int[][] RADIAL_OFFSETS = precomputeRadialOffsets(3);

    /**
     * Server tick hook. Runs every server tick (20Hz).
     */
    public static void onServerTick(MinecraftServer server) {
        tickCounter++;
        // Register server reference for Adaptive Throttle
        AdaptiveThrottle.setServer(server);

        // Check for hot-reload config changes and reapply priority boosts every 5 seconds
        if (tickCounter % 100 == 0) {
            Config.checkHotReload();
            boostWorkerAndLightingThreads();
        }

        // Log performance metrics heartbeat every 1 second
        if (tickCounter % 20 == 0) {
            PerformanceMetrics.logIfDue();
        }

        if ((HAS_C2ME && !Config.enablePrefetchWithC2ME)
                || (!Config.enableVelocityPrefetch && !Config.enablePrefetchPredictor)) {
            if (!anchors.isEmpty()) {
                reset();
            }
            return;
        }

        // Throttle update frequency to once per 2 ticks (10Hz)
        if (tickCounter % 2 != 0) {
            return;
        }

        List<class_3222> players = server.method_3760().method_14571();
        Set<UUID> online = new HashSet<>();
        if (players != null) {
            for (class_3222 p : players) {
                if (p != null) online.add(p.method_5667());
            }
        }
        anchors.entrySet().removeIf(entry -> {
            if (online.contains(entry.getKey())) return false;
            releaseAllTickets(entry.getValue().world, entry.getValue());
            return true;
        });
        if (players == null || players.isEmpty()) {
            return;
        }

        for (class_3222 player : players) {
            if (player == null) continue;
            updatePlayerPrefetch(player, server);
        }
    }

    private static void updatePlayerPrefetch(class_3222 player, MinecraftServer server) {
        if (!(player.method_37908() instanceof class_3218 serverWorld)) return;

        PlayerAnchorState state = anchors.computeIfAbsent(player.method_5667(), uuid -> {
            PlayerAnchorState s = new PlayerAnchorState();
            s.joinTick = tickCounter;
            return s;
        });

        if (state.world != serverWorld) {
            if (state.world != null) {
                releaseAllTickets(state.world, state);
            }
            state.world = serverWorld;
        }

        // Anti-spam stabilization cooldown after joining (10 seconds / 200 ticks)
        if (state.joinTick > 0 && (tickCounter - state.joinTick) < 200) {
            return;
        }

        // 1. Vehicle & Position handling
        class_1297 movingEntity = player;
        // When riding, position and velocity come from the vehicle, while yaw and look still come
        // from the player.
        if (player.method_5765()) {
            class_1297 vehicle = player.method_5854();
            if (vehicle != null) {
                movingEntity = vehicle;
            }
        }

        double px = movingEntity.method_23317();
        double pz = movingEntity.method_23321();
        float yaw = player.method_36454();

        // 2. Accurate Velocity extraction
        class_243 velocity = movingEntity.method_18798();
        double vx = velocity.field_1352;
        double vz = velocity.field_1350;
        double horizontalSpeed = Math.sqrt(vx * vx + vz * vz);

        // floor before the arithmetic shift keeps negative coordinates correct: x = -0.5 gives -1
        // >> 4 = -1, where a plain cast would give chunk 0.
        int currentChunkX = (int) Math.floor(px) >> 4;
        int currentChunkZ = (int) Math.floor(pz) >> 4;

        // Initialize state on first tick
        if (Double.isNaN(state.lastPosX)) {
            state.lastPosX = px;
            state.lastPosZ = pz;
            state.lastPosTick = tickCounter;
            state.lastChunkX = currentChunkX;
            state.lastChunkZ = currentChunkZ;
            state.lastYaw = yaw;
            // The first update only records a baseline; speed needs two samples.
            return;
        }

        // Calculate actual horizontal movement distance per tick
        int deltaTicks = tickCounter - state.lastPosTick;
        // Guards the division below against a zero or backward tick gap.
        if (deltaTicks <= 0) return;

        double dx = px - state.lastPosX;
        double dz = pz - state.lastPosZ;
        // With updates every 2 ticks, moving 1.0 block between updates gives 0.5 per tick, which
        // already reaches the dashing tier.
        double actualSpeedPerTick = Math.sqrt(dx * dx + dz * dz) / deltaTicks;
        horizontalSpeed = Math.max(horizontalSpeed, actualSpeedPerTick); // prioritize the higher reported value

        // Immediately update state records so they advance accurately regardless of whether a mode boundary skip occurs
        state.lastPosX = px;
        state.lastPosZ = pz;
        state.lastPosTick = tickCounter;

        boolean isUsingItem = player.method_6115();
        boolean isFlyingState = (player.method_31549() != null && player.method_31549().field_7479);
        boolean isMounted = player.method_5765() && !isUsingItem && !isFlyingState;

        // 3. Movement Profiling Thresholds
        boolean isDashingOrRushing = horizontalSpeed >= 0.50 || isUsingItem || isFlyingState;
        boolean isFastCollision = horizontalSpeed >= 0.35 && !movingEntity.method_24828();
        boolean isFastMoving = isDashingOrRushing || isFastCollision;
        boolean isWalkingTier = !isFastMoving && horizontalSpeed >= 0.06;
        boolean isTrulyStill = horizontalSpeed < 0.06;

        if (isFastMoving && !Config.enableFlightPrefetch) {
            // Fast movement with flight prefetch off drops every held ticket instead of leaving
            // the old ones in place.
            releaseAllTickets(serverWorld, state);
            return;
        }

        int minDist;
        int maxDist;
        int maxTickets;
        String modeKey;
        float angleThreshold;
        int timeIntervalThreshold;

        // Mode Selection Cascade: Fast/Flight -> Sprint -> Walk -> Idle Radial -> Gaze
        if (isFastMoving && Config.enableFlightPrefetch) {
            state.idleTicks = 0; // reset idle counter
            if (horizontalSpeed >= 0.70 || isUsingItem) {
                minDist = 2;
                maxDist = Math.max(8, Config.prefetchMaxFlightDistance);
                // Clamped to [8, 18]: a configured 4 becomes 8, and 30 becomes 18.
                maxTickets = Math.min(18, Math.max(8, Config.prefetchMaxActiveTickets));
                // Distances and the radius are part of the mode key, so a change in them, such as
                // idle growing from R=1 to R=2, counts as a mode switch and forces a rebuild.
                modeKey = "RAY_TURBO [FLY] (" + minDist + ".." + maxDist + ")";
                angleThreshold = 12.0F;
                timeIntervalThreshold = 6;
            } else {
                minDist = 2;
                maxDist = Math.max(6, Config.prefetchMaxFlightDistance);
                maxTickets = Math.min(12, Math.max(6, Config.prefetchMaxActiveTickets));
                modeKey = "RAY_FAST [FLY] (" + minDist + ".." + maxDist + ")";
                angleThreshold = 15.0F;
                timeIntervalThreshold = 8;
            }
        } else if (horizontalSpeed >= 0.18) {
            state.idleTicks = 0; // reset idle counter
            minDist = 2;
            maxDist = Math.max(5, Config.prefetchSprintDistance);
            maxTickets = Math.min(8, Math.max(4, Config.prefetchMaxActiveTickets));
            modeKey = isMounted ? "RAY_MOUNT (" + minDist + ".." + maxDist + ")" : "RAY_SPRINT (" + minDist + ".." + maxDist + ")";
            angleThreshold = 18.0F;
            timeIntervalThreshold = 10;
        } else if (isWalkingTier && Config.enablePrefetchWalking) {
            state.idleTicks = 0; // reset idle counter
            minDist = 1;
            maxDist = Math.min(Config.prefetchWalkDistance, 4);
            maxTickets = 4;
            modeKey = "RAY_WALK (" + minDist + ".." + maxDist + ")";
            angleThreshold = 20.0F;
            timeIntervalThreshold = 12;
        } else if (isTrulyStill && Config.enableIdleRadialPrefetch) {
            // IDLE RADIAL PREFETCH Tracking ticks
            // Our update loop goes at 2-tick intervals, so each update represents 2 server ticks
            state.idleTicks += 2;
            
            // Radius is clamped to 1..3. It grows at 30 and at 80 idle ticks, which is 15 and 40
            // updates.
            int maxRadialRadius = Math.max(1, Math.min(Config.idleRadialMaxRadius, 3));
            int targetRadius = 1;
            
            if (state.idleTicks >= 80) { // Idle for ~4 seconds (expanding gradually)
                targetRadius = Math.min(maxRadialRadius, 3);
            } else if (state.idleTicks >= 30) { // Idle for ~1.5 seconds
                targetRadius = Math.min(maxRadialRadius, 2);
            }
            
            minDist = targetRadius;
            maxDist = targetRadius;
            maxTickets = Math.min(Config.idleRadialMaxTickets, 32);
            modeKey = "RADIAL_IDLE (R=" + targetRadius + ")";
            // yawDiff is folded to at most 180, so turning never triggers an idle rebuild; only a
            // chunk change, a mode change or the 20-tick interval does.
            angleThreshold = 360.0F;
            timeIntervalThreshold = 20;
        } else {
            state.idleTicks = 0; // reset idle counter
            minDist = 1;
            maxDist = Math.min(Config.prefetchWalkDistance, 3);
            maxTickets = 2;
            modeKey = "RAY_GAZE (" + minDist + ".." + maxDist + ")";
            angleThreshold = 25.0F;
            timeIntervalThreshold = 14;
        }

        // 4. Directional Vector Calculation
        class_243 look = player.method_5720();
        double lookX = look != null ? look.field_1352 : 0.0;
        double lookZ = look != null ? look.field_1350 : 0.0;
        double lookMag = Math.sqrt(lookX * lookX + lookZ * lookZ);

        double unitX;
        double unitZ;

        if (lookMag > 0.0001) {
            // Priority 1: Use the horizontal look vector
            unitX = lookX / lookMag;
            unitZ = lookZ / lookMag;
        } else {
            // Fallback: Use native Yaw angle
            double yawRad = Math.toRadians(-yaw - 90.0F);
            unitX = Math.cos(yawRad);
            unitZ = Math.sin(yawRad);
        }

        // If the player is moving, override with the velocity direction
        if (horizontalSpeed > 0.08) {
            double vMag = Math.sqrt(vx * vx + vz * vz);
            // horizontalSpeed may come from the position change alone, so the raw velocity is
            // checked again before dividing by it.
            if (vMag > 0.08) {
                unitX = vx / vMag;
                unitZ = vz / vMag;
            }
        }

        // 5. Hysteresis & Update Thresholds (Anti-Jitter Mechanics!)
        boolean needsUpdate = false;

        if (state.activeTickets.isEmpty()) {
            needsUpdate = true;
        } else if (!modeKey.equals(state.mode)) {
            // Mode switched, update!
            needsUpdate = true;
        } else {
            // Calculate changes relative to our last cached state
            int chunkDx = Math.abs(currentChunkX - state.lastChunkX);
            int chunkDz = Math.abs(currentChunkZ - state.lastChunkZ);
            int timeSinceUpdate = tickCounter - state.lastTick;

            float yawDiff = Math.abs(yaw - state.lastYaw);
            // Wraps across the ±180 seam: yaw 350 against 10 gives 340, folded to 20.
            if (yawDiff > 180.0F) yawDiff = 360.0F - yawDiff;

            // Update ONLY if the chunk crossed a boundary, or enough time has ticked, or player rotated significantly!
            if (chunkDx >= 1 || chunkDz >= 1 || yawDiff >= angleThreshold || timeSinceUpdate >= timeIntervalThreshold) {
                needsUpdate = true;
            }
        }

        if (!needsUpdate) {
            return;
        }

        // 6. Build target prefetch list
        Set<class_1923> targetTickets;
        if (isTrulyStill && Config.enableIdleRadialPrefetch) {
            // Idle: radial ring around the player
            targetTickets = buildExpandingCircle(currentChunkX, currentChunkZ, maxDist, maxTickets);
        } else {
            // Standard Velocity-Ray predictor
            targetTickets = buildForwardRay(px, pz, unitX, unitZ, minDist, maxDist, maxTickets);
        }

        // 7. Apply and synchronize tickets
        class_3204 ticketManager = serverWorld.method_14178().field_17254.method_17263();

        // A. Clean up tickets that we no longer need
        state.activeTickets.removeIf(ticket -> {
            if (!targetTickets.contains(ticket)) {
                try {
                    // Released with the same ticket type, level 33 and argument that method_17290
                    // receives below.
                    ticketManager.method_20444(PREFETCH_TICKET, ticket, 33, ticket);
                } catch (Throwable ignored) {
                    // Safe fallback
                }
                return true;
            }
            return false;
        });

        // Enforce Adaptive Throttle Cap
        int effectiveMaxTickets = com.daldania.nicelight.asyncloader.AdaptiveThrottle.computeEffectiveCap(maxTickets);

        // B. Enforce effective ticket limit dynamically if configuration or throttle dropped limits
        if (state.activeTickets.size() > effectiveMaxTickets) {
            Iterator<class_1923> it = state.activeTickets.iterator();
            while (it.hasNext() && state.activeTickets.size() > effectiveMaxTickets) {
                class_1923 ticket = it.next();
                try {
                    ticketManager.method_20444(PREFETCH_TICKET, ticket, 33, ticket);
                } catch (Throwable ignored) {
                }
                it.remove();
            }
        }

        // C. Add new tickets up to (effective) maxTickets limit
        for (class_1923 ticket : targetTickets) {
            if (state.activeTickets.size() >= effectiveMaxTickets) break;
            if (!state.activeTickets.contains(ticket)) {
                try {
                    ticketManager.method_17290(PREFETCH_TICKET, ticket, 33, ticket);
                    state.activeTickets.add(ticket);
                    PerformanceMetrics.prefetchedChunks.increment();
                    PerformanceMetrics.chunkTicketsDispatched.increment();

                    if (!state.firstPrefetchLogged) {
                        state.firstPrefetchLogged = true;
                        RuntimeLog.milestone("[Nicelight-Predictor] Active: player " + player.method_5477().getString()
                            + " (" + modeKey + ") -> prefetching " + targetTickets.size() + " chunks ahead");
                    }
                } catch (Throwable ignored) {
                    // Safe fallback
                }
            }
        }

        // Update state
        state.lastChunkX = currentChunkX;
        state.lastChunkZ = currentChunkZ;
        state.lastYaw = yaw;
        state.lastTick = tickCounter;
        state.mode = modeKey;
    }

    /**
     * Builds a spread-out corridor of chunks ahead of the player in the forward-ray direction.
     */
    private static Set<class_1923> buildForwardRay(double px, double pz, double unitX, double unitZ,
                                                   int minDist, int maxDist, int maxTickets) {
        Set<class_1923> corridor = new LinkedHashSet<>();
        // A step of less than one chunk keeps samples from jumping over a chunk on an axis-aligned
        // ray. Example: 2..5 samples d = 2, 2.75, 3.5, 4.25, 5.0. Duplicate chunks collapse in the
        // set, so it may hold fewer positions than samples.
        double step = 0.75; // step of 0.75 chunk along the ray
        // The extra 0.1 keeps rounding in the repeated addition from dropping the final sample at
        // maxDist.
        for (double d = minDist; d <= maxDist + 0.1; d += step) {
            double tx = px + unitX * d * 16.0;
            double tz = pz + unitZ * d * 16.0;
            int cx = (int) Math.floor(tx / 16.0);
            int cz = (int) Math.floor(tz / 16.0);
            class_1923 pos = new class_1923(cx, cz);
            corridor.add(pos);
            if (corridor.size() >= maxTickets) break; // enforce fast exit
        }
        return corridor;
    }

    /**
     * Builds a radial ring of chunks spreading in a circle around the player, nearest first.
     */
    private static Set<class_1923> buildExpandingCircle(int centerCX, int centerCZ, int radius, int maxTickets) {
        Set<class_1923> pool = new LinkedHashSet<>();
        
        // Radius 1 covers the 4 edge neighbours, radius 2 covers 12 chunks, and radius 3 covers
        // 28.
        int maxDistSqInt = radius * radius;
        for (int[] offset : RADIAL_OFFSETS) {
            if (offset[2] > maxDistSqInt) {
                break;
            }
            pool.add(new class_1923(centerCX + offset[0], centerCZ + offset[1]));
            if (pool.size() >= maxTickets) {
                break;
            }
        }
        return pool;
    }

    private static void releaseAllTickets(class_3218 world, PlayerAnchorState state) {
        if (state == null || state.activeTickets.isEmpty()) return;
        try {
            class_3204 ticketManager = world.method_14178().field_17254.method_17263();
            for (class_1923 ticket : state.activeTickets) {
                ticketManager.method_20444(PREFETCH_TICKET, ticket, 33, ticket);
            }
        } catch (Throwable ignored) {
        }
        // Cleared even when a release threw partway through the loop.
        state.activeTickets.clear();
    }

    /**
     * Clears all tracked player state and resets the throttle.
     */
    public static void reset() {
        for (PlayerAnchorState state : anchors.values()) {
            releaseAllTickets(state.world, state);
        }
        anchors.clear();
        AdaptiveThrottle.reset();
        FastStructureGrouping.clear();
        tickCounter = 0;
    }

    /**
     * Raises the priority of worker threads and lighting threads.
     */
    public static void boostWorkerAndLightingThreads() {
        if (!Config.enableWorkerPriorityTuner) {
            return;
        }
        try {
            ThreadGroup rootGroup = Thread.currentThread().getThreadGroup();
            // Climbs to the root group so the recursive enumerate sees every thread.
            while (rootGroup.getParent() != null) {
                rootGroup = rootGroup.getParent();
            }

            int count = rootGroup.activeCount();
            // activeCount is only an estimate and threads may start in between; enumerate drops
            // any threads that don't fit, and the 64 spare slots reduce that.
            Thread[] threads = new Thread[count + 64];
            int filled = rootGroup.enumerate(threads, true);

            int boostedCount = 0;
            // Clamped to [5, 9]: a configured 10 becomes 9, and 1 becomes 5. Priorities are only
            // ever raised here.
            int targetPriority = Math.max(Thread.MIN_PRIORITY + 4, Math.min(Thread.MAX_PRIORITY - 1, Config.workerThreadPriority));

            for (int i = 0; i < filled; i++) {
                Thread t = threads[i];
                if (t == null) continue;
                String name = t.getName();
                if (name == null) continue;

                boolean isWorker = name.startsWith("Worker-Main-") ||
                                   name.endsWith(" - Light") ||
                                   name.contains("LightEngine") ||
                                   name.contains("Light-Worker") ||
                                   "Server thread".equals(name);

                if (isWorker && t.getPriority() < targetPriority) {
                    t.setPriority(targetPriority);
                    boostedCount++;
                }
            }

            // boostedLogged is never reset, not even by reset(), so the message appears at most
            // once per JVM. Because this runs every 100 ticks, threads started later are still
            // boosted.
            if (boostedCount > 0 && !boostedLogged) {
                boostedLogged = true;
                RuntimeLog.milestone("[Nicelight-ThreadTuner] Thread priority booster active: boosted " + boostedCount
                    + " worker & lighting threads to Priority " + targetPriority);
            }
        } catch (Throwable ignored) {
            // Safe no-op
        }
    }
}
