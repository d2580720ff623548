/*
 * Keeps, per player UUID, the set of NPC UUIDs that player has hired, and uses that registry or
 * area searches of hired EpicNpcEntity to drive per-player tick work and the /epichire commands.
 * Per-player state lives in static concurrent maps: silent-march membership, the last sampled
 * position, an accumulated movement score, a chant cooldown deadline and a pending chant
 * countdown. tickLegionMarch counts its own calls and samples every 20th value of f_19797_, so it
 * expects to be called once per player tick. The cost helpers turn a contract length in days into
 * bronze or silver. Each command handler resolves an entity id in the player's level, checks that
 * the NPC belongs to that player, changes its state and reports through a guide dialogue.
 */
package com.daldania.nicelight.epiccombatants.quest;

import com.daldania.nicelight.epiccombatants.entity.AggressionMode;
import com.daldania.nicelight.epiccombatants.entity.CompanionStance;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicNpcGuideGoal;
import com.daldania.nicelight.epiccombatants.event.ModSafetyPatchEvents;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;
import com.daldania.nicelight.epiccombatants.registry.ModSounds;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * NPC Hire Manager.
 *
 * Manages:
 *  - Hired NPC registry and duplicate prevention
 *  - Legion march chant and silent march mode
 *  - Teleporting following NPCs back to the player
 *  - Bronze Cost bulk discount
 */
public class NpcHireManager {

    /** Mapping of Player UUID -> Set of Hired NPC IDs */
    public static final Map<UUID, Set<UUID>> HIRED_NPC_MAP = new ConcurrentHashMap<>();

    /** Set of players who currently have Silent March enabled */
    public static final Set<UUID> SILENT_MARCH_PLAYERS = ConcurrentHashMap.newKeySet();

    /** Track player continuous movement ticks for Legion Chanting */
    public static final Map<UUID, Vec3> LAST_PLAYER_POS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Movement score used by the chant trigger. Each sampled second spent moving on foot adds 20,
     * and each sample without that movement subtracts 40, floored at zero.
     */
    public static final Map<UUID, Integer> PLAYER_MOVING_TICKS = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Game time before which no new march order may start. A missing entry reads as 0L, so a
     * player's first chant is never blocked by the cooldown.
     */
    public static final Map<UUID, Long> LEGION_MARCH_COOLDOWN = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Number of calls left before the chant sound plays. A missing entry means no chant is
     * pending.
     */
    public static final Map<UUID, Integer> LEGION_CHANT_DELAY = new java.util.concurrent.ConcurrentHashMap<>();

    /** Check if player is currently in silent march mode */
    public static boolean isSilentMarch(Player player) {
        if (player == null)
            return false;
        return SILENT_MARCH_PLAYERS.contains(player.m_20148_());
    }

    /** Toggle silent march mode for a player */
    public static void toggleSilentMarch(ServerPlayer player) {
        if (player == null)
            return;
        UUID uuid = player.m_20148_();
        // Membership in SILENT_MARCH_PLAYERS is the whole toggle state. The two branches differ
        // only in message key, sound and pitch, so the first call enables silent march and the
        // second disables it.
        if (SILENT_MARCH_PLAYERS.contains(uuid)) {
            SILENT_MARCH_PLAYERS.remove(uuid);
            player.m_5661_(Component.m_237115_("message.nicelight_epic_combatants.silent_march_disabled"),
                    true);
            player.m_6330_(SoundEvents.f_11677_, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            SILENT_MARCH_PLAYERS.add(uuid);
            player.m_5661_(Component.m_237115_("message.nicelight_epic_combatants.silent_march_enabled"),
                    true);
            player.m_6330_(SoundEvents.f_11678_, SoundSource.PLAYERS, 0.8F, 1.2F);
        }
    }

    /** Plays the Legion march chant when ten or more hired NPCs march with the player (3-minute cooldown) */
    public static void tickLegionMarch(ServerPlayer player) {
        if (player == null || player.m_9236_().f_46443_)
            return;
        UUID uuid = player.m_20148_();

        // Any of three conditions makes the march silent: the player's silent-march toggle,
        // m_6144_, or m_6047_. While silent, a pending chant is discarded rather than paused, so
        // it never plays late.
        boolean isSilent = isSilentMarch(player) || player.m_6144_() || player.m_6047_();
        if (isSilent) {
            LEGION_CHANT_DELAY.remove(uuid);
        }

        // 1. Delayed Chant Sound Scheduler (Play sound and sync particles)
        Integer chantDelay = LEGION_CHANT_DELAY.get(uuid);
        // Countdown trace: a value of n above 1 is stored back as n - 1, and at 1 the entry is
        // removed and the chant plays. Scheduling 14 in one call therefore plays the chant on the
        // 14th call after it.
        if (chantDelay != null) {
            if (chantDelay > 1) {
                LEGION_CHANT_DELAY.put(uuid, chantDelay - 1);
            } else {
                LEGION_CHANT_DELAY.remove(uuid);
                if (player.m_9236_() instanceof ServerLevel sl && !isSilent) {
                    sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.LEGION_MARCH_CHANT.get(),
                            SoundSource.NEUTRAL, 1.2F, 1.0F);
                    // Particles on all nearby hired NPCs when the chant plays
                    List<EpicNpcEntity> nearbyNpcs = getNearbyHiredNpcs(player, 24.0);
                    for (EpicNpcEntity npc : nearbyNpcs) {
                        // The particle search radius is 24, smaller than the 28 used to count
                        // marchers. NPCs counted at the edge of the area can therefore sound the
                        // chant without getting particles.
                        sl.m_8767_(ParticleTypes.f_123797_, npc.m_20185_(), npc.m_20186_() + 1.8, npc.m_20189_(), 6, 0.3, 0.3, 0.3, 0.05);
                    }
                }
            }
        }

        // 2. Movement tracking (every 1 second / 20 ticks)
        if (player.f_19797_ % 20 != 0)
            return;

        // Code from here runs only on calls where f_19797_ is a multiple of 20. Consecutive
        // positions are therefore one sample period apart.
        Vec3 currentPos = player.m_20182_();
        // put returns the previous sample. A player's first sample only seeds the map and returns,
        // because there is nothing yet to compare against.
        Vec3 lastPos = LAST_PLAYER_POS.put(uuid, currentPos);
        if (lastPos == null)
            return;

        double distSq = currentPos.m_82557_(lastPos);
        // The m_82557_ value between the two samples must reach 1.2, with m_20096_ true and both
        // m_20159_ and m_21255_ false. Otherwise the sample counts as not moving.
        boolean isMovingOnFoot = distSq >= 1.2 && player.m_20096_() && !player.m_20159_()
                && !player.m_21255_();

        if (isMovingOnFoot) {
            // Trace: two moving samples give 20 + 20 = 40, which meets the trigger. One still
            // sample then gives max(0, 40 - 40) = 0, so a single pause resets short marches. A
            // score of 100 drops only to 60.
            PLAYER_MOVING_TICKS.merge(uuid, 20, Integer::sum);
        } else {
            // Tracking continues while the player is silent. Because the early return for silence
            // comes after this update, a walk started in silent mode can trigger a chant as soon
            // as silence ends.
            PLAYER_MOVING_TICKS.put(uuid, Math.max(0, PLAYER_MOVING_TICKS.getOrDefault(uuid, 0) - 40));
        }

        // Must be walking and NOT silent to start the chant cycle
        if (isSilent)
            return;

        // 2 seconds of movement (40 ticks) to trigger chant
        int moveTicks = PLAYER_MOVING_TICKS.getOrDefault(uuid, 0);
        // Only the second consecutive moving sample reaches 40. The first moving sample after a
        // stop never starts the chant.
        if (moveTicks < 40)
            return;

        // Cooldown check
        long currentGameTime = player.m_9236_().m_46467_();
        long nextPlayTime = LEGION_MARCH_COOLDOWN.getOrDefault(uuid, 0L);
        if (currentGameTime < nextPlayTime)
            return;

        // Count marching following NPCs
        List<EpicNpcEntity> nearbyHired = getNearbyHiredNpcs(player, 28.0);
        // An NPC counts as marching when it is following, is not guiding, and either has no
        // m_5448_ target or its target reports m_6084_ false.
        List<EpicNpcEntity> marchingNpcs = nearbyHired.stream()
                .filter(npc -> !npc.isGuiding() && (npc.m_5448_() == null || !npc.m_5448_().m_6084_())
                        && npc.isFollowing())
                .toList();

        // With fewer than ten marchers, neither the cooldown nor the delay is written. The check
        // therefore repeats at the next sample instead of waiting three minutes.
        if (marchingNpcs.size() >= 10) {
            // Find nearest NPC to act as the commander chanting the lyrics
            EpicNpcEntity commander = marchingNpcs.stream()
                    .min(Comparator.comparingDouble(npc -> npc.m_20280_(player)))
                    .orElse(null);

            // The commander is the marcher with the lowest m_20280_ value toward the player. The
            // order sound plays at once from that NPC, and the chant follows from the player's
            // position after the countdown.
            if (commander != null && player.m_9236_() instanceof ServerLevel sl) {
                // Play command chant order immediately from the commander
                sl.m_6263_(null, commander.m_20185_(), commander.m_20186_(), commander.m_20189_(),
                        ModSounds.LEGION_MARCH_ORDER.get(), SoundSource.NEUTRAL, 1.1F, 1.0F);
                // Particles above the commander
                sl.m_8767_(ParticleTypes.f_123797_, commander.m_20185_(), commander.m_20186_() + 2.0,
                        commander.m_20189_(), 10, 0.3, 0.3, 0.3, 0.1);

                // Schedule chant sound after 14 ticks
                LEGION_CHANT_DELAY.put(uuid, 14);

                // Set cooldown to 3 minutes (3600 ticks)
                LEGION_MARCH_COOLDOWN.put(uuid, currentGameTime + 3600L);
            }
        }
    }

    /**
     * Null ids are ignored. Each player's set is created on first use as a concurrent set, and
     * registering the same NPC twice leaves a single entry.
     */
    public static void registerHiredNpc(UUID playerUUID, UUID npcUUID) {
        if (playerUUID == null || npcUUID == null)
            return;
        HIRED_NPC_MAP.computeIfAbsent(playerUUID, k -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(npcUUID);
    }

    /**
     * When a player's last NPC is removed, the player's key is removed as well. An empty set is
     * therefore never left behind.
     */
    public static void unregisterHiredNpc(UUID playerUUID, UUID npcUUID) {
        if (playerUUID == null || npcUUID == null)
            return;
        Set<UUID> set = HIRED_NPC_MAP.get(playerUUID);
        if (set != null) {
            set.remove(npcUUID);
            if (set.isEmpty()) {
                HIRED_NPC_MAP.remove(playerUUID);
            }
        }
    }

    /** Retrieve all active mercenaries hired by the player within radius */
    public static List<EpicNpcEntity> getNearbyHiredNpcs(Player player, double radius) {
        // Returns an empty list, and does no search, when the level's f_46443_ flag is set.
        if (player == null || player.m_9236_().f_46443_)
            return Collections.emptyList();
        // Searches the region m_20191_().m_82400_(radius) around the player. It keeps NPCs whose
        // m_6084_ is true and that report isHiredBy for this player.
        return player.m_9236_().m_6443_(
                EpicNpcEntity.class,
                player.m_20191_().m_82400_(radius),
                npc -> npc != null && npc.m_6084_() && npc.isHiredBy(player));
    }

    /** Brings following hired NPCs to the player when they are in another dimension or too far away */
    public static void tickPlayerTeleportSync(ServerPlayer player) {
        // Works only from the registry, so NPCs hired without being registered are never pulled
        // along.
        UUID playerUUID = player.m_20148_();
        Set<UUID> npcUUIDs = HIRED_NPC_MAP.get(playerUUID);
        if (npcUUIDs == null || npcUUIDs.isEmpty())
            return;

        // The loop runs over a snapshot copy of the set. Changes to the registry made while NPCs
        // are moved do not disturb the iteration.
        for (UUID npcUUID : new ArrayList<>(npcUUIDs)) {
            // Look up the NPC in every loaded dimension
            EpicNpcEntity targetNpc = null;
            // Every level the server has loaded is checked, and the first live match wins. An NPC
            // found in none of them is skipped for this call but stays registered.
            for (ServerLevel sl : player.f_8924_.m_129785_()) {
                Entity e = sl.m_8791_(npcUUID);
                if (e instanceof EpicNpcEntity npc && npc.m_6084_()) {
                    targetNpc = npc;
                    break;
                }
            }

            if (targetNpc == null || !targetNpc.isFollowing() || targetNpc.isDeparting())
                continue;

            boolean diffDimension = targetNpc.m_9236_() != player.m_9236_();
            boolean tooFar = targetNpc.m_20280_(player) > 4096.0;
            // Trace: an m_20280_ value above 4096 moves the NPC on its own. A vertical gap of 30
            // moves it only when m_20280_ also exceeds 900, so a gap of 30 with exactly 900 is
            // left alone.
            boolean heightFar = Math.abs(targetNpc.m_20186_() - player.m_20186_()) > 28.0
                    && targetNpc.m_20280_(player) > 900.0;
            if (!diffDimension && !tooFar && !heightFar)
                continue;

            EpicNpcEntity activeNpc = targetNpc;
            if (diffDimension) {
                // A cross-level move goes through m_5489_ into the player's ServerLevel. If that
                // returns an EpicNpcEntity, the returned entity is placed next to the player;
                // otherwise the original instance is.
                Entity changed = targetNpc.m_5489_(player.m_284548_());
                if (changed instanceof EpicNpcEntity converted) {
                    activeNpc = converted;
                }
            }
            if (activeNpc != null) {
                teleportNpcToPlayer(activeNpc, player);
            }
        }
    }

    /**
     * Teleports the NPC to a random safe spot around the player, falling back
     * to solid ground found between 3 blocks below and 4 blocks above the player.
     */
    public static void teleportNpcToPlayer(EpicNpcEntity npc, ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        BlockPos playerPos = player.m_20183_();

        // foundGround decides whether the fallback sweep runs. The scatter tries at most 12 random
        // offsets, each within 3 blocks horizontally and 1 vertically of the player's block.
        boolean foundGround = false;
        // Try to find a safe landing spot with random scatter (range 7x3x7)
        for (int i = 0; i < 12; i++) {
            int rx = level.f_46441_.m_188503_(7) - 3; // -3 to 3
            int rz = level.f_46441_.m_188503_(7) - 3; // -3 to 3
            int ry = level.f_46441_.m_188503_(3) - 1; // -1 to 1

            BlockPos spawnPos = playerPos.m_7918_(rx, ry, rz);
            BlockPos floorPos = spawnPos.m_7495_();

            BlockState floorState = level.m_8055_(floorPos);
            BlockState feetState = level.m_8055_(spawnPos);
            BlockState headState = level.m_8055_(spawnPos.m_7494_());

            // A spot is accepted only when all of these hold: the floor block passes m_280296_ and
            // fails m_60795_, the feet and head blocks both fail m_280555_, and the feet block's
            // fluid state passes m_76178_.
            if (floorState.m_280296_()
                    && !feetState.m_280555_()
                    && !headState.m_280555_()
                    && feetState.m_60819_().m_76178_()
                    && !floorState.m_60795_()) {
                // Found a safe landing spot
                level.m_8767_(ParticleTypes.f_123760_, npc.m_20185_(), npc.m_20186_() + 1.0, npc.m_20189_(), 20, 0.3, 0.5, 0.3,
                        0.1);
                // The departure particles above are emitted before m_6021_ moves the NPC, so they
                // mark where it left. The NPC is centred on the block with +0.5 on x and z.
                npc.m_6021_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
                npc.m_20256_(Vec3.f_82478_);
                npc.m_21573_().m_26573_();
                npc.m_5496_(SoundEvents.f_11852_, 1.0F, 1.2F);
                level.m_8767_(ParticleTypes.f_123748_, spawnPos.m_123341_() + 0.5, spawnPos.m_123342_() + 1.0,
                        spawnPos.m_123343_() + 0.5, 15, 0.3, 0.4, 0.3, 0.1);
                foundGround = true;
                break;
            }
        }

        // Fallback to ground sweeping logic if random scatter failed
        if (!foundGround) {
            // The fallback gets the player's x and z with a vertical window of 3 below to 4 above.
            // For a player at y 64, it searches 61 to 68. Unlike the scatter path, it draws no
            // arrival particles.
            BlockPos safePos = ModSafetyPatchEvents.findSolidGround(
                    level,
                    playerPos.m_123341_(),
                    playerPos.m_123343_(),
                    playerPos.m_123342_() - 3,
                    playerPos.m_123342_() + 4);

            level.m_8767_(ParticleTypes.f_123760_, npc.m_20185_(), npc.m_20186_() + 1.0, npc.m_20189_(), 20, 0.3, 0.5, 0.3,
                    0.1);
            npc.m_6021_(safePos.m_123341_() + 0.5, safePos.m_123342_(), safePos.m_123343_() + 0.5);
            npc.m_20256_(Vec3.f_82478_);
            npc.m_21573_().m_26573_();
            npc.m_5496_(SoundEvents.f_11852_, 1.0F, 1.2F);
        }
    }

    /** Calculate standard bronze cost based on duration */
    public static int getBronzeCost(int days) {
        // The table overrides the formula only at 30 days, where ceil(30 / 7.0 * 15) would give 65
        // instead of 60. Trace: 10 days gives ceil(21.43) = 22. Any contract of 7 days or less,
        // zero and negatives included, costs the minimum of 15.
        return switch (days) {
            case 7 -> 15;
            case 14 -> 30;
            case 21 -> 45;
            case 30 -> 60;
            default -> Math.max(15, (int) Math.ceil(days / 7.0 * 15));
        };
    }

    /** Calculate discounted bronze cost (50% off, ceil) */
    public static int getDiscountedBronzeCost(int days) {
        // The fixed entries are half of the standard prices rounded up: 7.5 becomes 8 and 22.5
        // becomes 23. Trace for other lengths: 10 days gives ceil(22 / 2.0) = 11.
        return switch (days) {
            case 7 -> 8;
            case 14 -> 15;
            case 21 -> 23;
            case 30 -> 30;
            default -> Math.max(1, (int) Math.ceil(getBronzeCost(days) / 2.0));
        };
    }

    /** Calculate silver cost based on duration */
    public static int getSilverCost(int days) {
        // 1 silver per 10 bronze, rounded up
        return (int) Math.ceil(getBronzeCost(days) / 10.0);
    }

    // --- COMMAND LOGIC ---

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Builds /epichire with six subcommands: hire, dismiss, cease, toggle_patrol, stance and
        // toggle_silent_march. Each executor returns 1 whether or not its handler acted, so a
        // rejected hire still reports success to the dispatcher.
        dispatcher.register(Commands.m_82127_("epichire")
                .then(Commands.m_82127_("hire")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("days", IntegerArgumentType.integer(1, 365))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            int entityId = IntegerArgumentType.getInteger(ctx, "id");
                                            int days = IntegerArgumentType.getInteger(ctx, "days");
                                            handleHireCommand(player, entityId, days);
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("dismiss")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int entityId = IntegerArgumentType.getInteger(ctx, "id");
                                    handleDismissCommand(player, entityId);
                                    return 1;
                                })))
                .then(Commands.m_82127_("cease")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    int entityId = IntegerArgumentType.getInteger(ctx, "id");
                                    handleCeaseCommand(player, entityId);
                                    return 1;
                                })))
                .then(Commands.m_82127_("toggle_patrol")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().m_81375_();
                                    // The id argument has no range, so ids of 0 or below reach
                                    // handleTogglePatrolCommand and select its area-wide branch.
                                    int entityId = IntegerArgumentType.getInteger(ctx, "id");
                                    handleTogglePatrolCommand(player, entityId);
                                    return 1;
                                })))
                .then(Commands.m_82127_("stance")
                        .then(Commands.m_82129_("id", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("mode", IntegerArgumentType.integer(0, 2))
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().m_81375_();
                                            int entityId = IntegerArgumentType.getInteger(ctx, "id");
                                            // The mode argument is limited to 0 to 2 before it
                                            // reaches CompanionStance.fromOrdinal.
                                            int mode = IntegerArgumentType.getInteger(ctx, "mode");
                                            handleStanceCommand(player, entityId, mode);
                                            return 1;
                                        }))))
                .then(Commands.m_82127_("toggle_silent_march")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            toggleSilentMarch(player);
                            return 1;
                        })));
    }

    public static void handleHireCommand(ServerPlayer player, int entityId, int days) {
        // The id is resolved only in the player's current level. The NPC must also have an
        // m_20280_ value to the player of at most 64.
        Entity target = player.m_9236_().m_6815_(entityId);
        if (!(target instanceof EpicNpcEntity npc) || npc.m_20280_(player) > 64.0)
            return;

        // Another player's running contract cannot be taken over; an NPC in its grace period can
        // be hired, as the dialogue offers.
        if (npc.isHired() && !npc.isHiredBy(player) && !npc.isInGracePeriod())
            return;

        // Close conversation bubble if it's open and showing
        npc.stopTalking();

        // Prevent hiring duplicates of the SAME NPC TYPE
        boolean alreadyHiredSameType = false;

        // Scans every entity in every loaded level. The NPC being hired is excluded, so paying
        // again for an NPC the player already holds is not refused. Only another NPC with the same
        // m_6095_ value and the same owner blocks the hire.
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity e : level.m_8583_()) {
                if (e != npc && e instanceof EpicNpcEntity otherNpc &&
                        otherNpc.isHiredBy(player) && otherNpc.m_6095_() == npc.m_6095_()) {
                    alreadyHiredSameType = true;
                    break;
                }
            }
            if (alreadyHiredSameType)
                break;
        }

        if (alreadyHiredSameType) {
            EpicNpcGuideGoal.showGuideDialogue(player,
                    Component.m_237110_("message.nicelight_epic_combatants.hire_already_has_type", npc.m_5446_().getString()),
                    ModSounds.NPC_REFUSE.get());
            return;
        }

        // Calculate Bronze Cost (discounted if all quests completed)
        int bronzeCost = npc.isAllQuestsCompleted() ? getDiscountedBronzeCost(days) : getBronzeCost(days);
        long playerWealth = CurrencyCoinItem.getTotalWealthInBronze(player);

        if (playerWealth < bronzeCost) {
            EpicNpcGuideGoal.showGuideDialogue(player,
                    Component.m_237110_("message.nicelight_epic_combatants.hire_not_enough_coins", bronzeCost, playerWealth),
                    ModSounds.NPC_REFUSE.get());
            return;
        }

        // Consume payment
        boolean success = CurrencyCoinItem.consumeWealth(player, bronzeCost);
        if (!success) {
            EpicNpcGuideGoal.showGuideDialogue(player,
                    Component.m_237110_("message.nicelight_epic_combatants.hire_not_enough_coins", bronzeCost, playerWealth),
                    ModSounds.NPC_REFUSE.get());
            return;
        }

        // Register hired state to entity
        npc.setHiredBy(player, days);
        npc.setAggressionMode(AggressionMode.ALLY);

        // Play trade success sound (Gold coin)
        CurrencyCoinItem.playTradeSuccessSound(player, CurrencyCoinItem.CoinType.GOLD);
        // NPC acceptance sound
        npc.m_5496_(ModSounds.NPC_AGREE.get(), 1.1F, 1.0F);

        // Show Title UI Popup on user's screen
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                Component.m_237115_("message.nicelight_epic_combatants.hire_title")));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                Component.m_237110_("message.nicelight_epic_combatants.hire_subtitle", npc.m_5446_().getString(), days)));

        // Show text bubble success dialogue
        EpicNpcGuideGoal.showGuideDialogue(player,
                Component.m_237110_("message.nicelight_epic_combatants.hire_success", npc.m_5446_().getString(), days),
                ModSounds.COIN_CLINK.get());
    }

    public static void handleDismissCommand(ServerPlayer player, int entityId) {
        Entity target = player.m_9236_().m_6815_(entityId);
        // Only the owning player can dismiss. Other ids are ignored without any message.
        if (!(target instanceof EpicNpcEntity npc) || !npc.isHiredBy(player))
            return;

        // Close conversation bubble if open
        npc.stopTalking();

        npc.clearHired();

        EpicNpcGuideGoal.showGuideDialogue(player,
                Component.m_237110_("message.nicelight_epic_combatants.hire_dismissed", npc.m_5446_().getString()),
                SoundEvents.f_12490_.get());
    }

    /** Order a hired NPC to stop attacking its target / cease fire */
    public static void handleCeaseCommand(ServerPlayer player, int entityId) {
        Entity target = player.m_9236_().m_6815_(entityId);
        if (!(target instanceof EpicNpcEntity npc) || !npc.isHiredBy(player))
            return;

        npc.stopTalking();
        // Passes null to m_6710_ and calls m_26573_ on the NPC's m_21573_. The hire and the stance
        // are left as they are.
        npc.m_6710_(null);
        npc.m_21573_().m_26573_();

        EpicNpcGuideGoal.showGuideDialogue(player,
                Component.m_237110_("message.nicelight_epic_combatants.hire_ceasefire", npc.m_5446_().getString()),
                SoundEvents.f_12490_.get());
    }

    /** Toggle Patrol for one hired NPC, or for all hired NPCs nearby when the id is not positive, and announce */
    public static void handleTogglePatrolCommand(ServerPlayer player, int entityId) {
        // A positive id toggles one NPC, whose togglePatrol returns the new state. Any other id
        // acts on every NPC the player has hired within 32.
        if (entityId > 0) {
            Entity target = player.m_9236_().m_6815_(entityId);
            if (!(target instanceof EpicNpcEntity npc) || !npc.isHiredBy(player))
                return;

            npc.stopTalking();
            boolean nowPatrolling = npc.togglePatrol();

            if (nowPatrolling) {
                EpicNpcGuideGoal.showGuideDialogue(player,
                        Component.m_237110_("message.nicelight_epic_combatants.patrol_on", npc.m_5446_().getString()),
                        SoundEvents.f_12346_);
            } else {
                EpicNpcGuideGoal.showGuideDialogue(player,
                        Component.m_237110_("message.nicelight_epic_combatants.patrol_off", npc.m_5446_().getString()),
                        SoundEvents.f_11871_);
            }
        } else {
            // Command all units in a 32-block radius to Toggle Patrol
            List<EpicNpcEntity> npcs = player.m_9236_().m_6443_(
                    EpicNpcEntity.class,
                    player.m_20191_().m_82400_(32.0),
                    n -> n.isHiredBy(player));

            if (npcs.isEmpty())
                return;

            // If any is already patrolling, turn patrol off for all
            boolean anyPatrolling = npcs.stream().anyMatch(EpicNpcEntity::isPatrolling);
            boolean targetState = !anyPatrolling;

            for (EpicNpcEntity npc : npcs) {
                npc.setPatrolling(targetState);
                // m_26573_ is called on each NPC's m_21573_ after the flag change.
                npc.m_21573_().m_26573_();
            }

            if (targetState) {
                EpicNpcGuideGoal.showGuideDialogue(player,
                        Component.m_237110_("message.nicelight_epic_combatants.patrol_all_on", npcs.size()),
                        SoundEvents.f_12346_);
            } else {
                EpicNpcGuideGoal.showGuideDialogue(player,
                        Component.m_237110_("message.nicelight_epic_combatants.patrol_all_off", npcs.size()),
                        SoundEvents.f_11871_);
            }
        }
    }

    /** Set the companion stance of a hired NPC */
    public static void handleStanceCommand(ServerPlayer player, int entityId, int mode) {
        Entity target = player.m_9236_().m_6815_(entityId);
        if (!(target instanceof EpicNpcEntity npc) || !npc.isHiredBy(player))
            return;

        npc.stopTalking();
        // The sound depends on the stance fromOrdinal returns: FOLLOW and PATROL have their own
        // sounds, and any other stance shares the third. The message key comes from the stance
        // itself.
        CompanionStance newStance = CompanionStance.fromOrdinal(mode);
        npc.setCompanionStance(newStance);

        if (newStance == CompanionStance.FOLLOW) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.2F);
        } else if (newStance == CompanionStance.PATROL) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12346_, SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11677_, SoundSource.PLAYERS, 1.0F, 1.0F);
        }

        EpicNpcGuideGoal.showGuideDialogue(player,
                Component.m_237110_(newStance.getMessageKey(), npc.m_5446_().getString()),
                SoundEvents.f_12490_.get());
    }
}
