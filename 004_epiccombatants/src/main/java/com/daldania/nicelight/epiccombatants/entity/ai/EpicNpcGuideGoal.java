/*
 * Drives an NPC that leads its guide player to quest structure sites, explores each site alongside
 * the player, and moves on to further sites until the player holds the required quest items. The
 * update method m_8037_ picks one mode on each call: waiting at a wait centre, fallback following
 * behind the player, leading toward the guide target through navigateToTarget, or site exploration
 * after triggerArrival. navigateToTarget tries a direct path near the target, then a tactical
 * drop, then the staged searches of findBestStageCorridorWaypoint (advancing corridor, ravine rim,
 * forest weave, cliff escape), then water crossing, and counts failures until
 * triggerFallbackFollow takes over. Static terrain probes (stand spots, hazards, cliffs, chasms,
 * water and structure bounds) feed these searches and are public. Most state lives in counters and
 * flags that triggerArrival, triggerFallbackFollow, tryResumeGuiding and proceedToNextSite reset
 * in their own sets when they switch mode.
 */
package com.daldania.nicelight.epiccombatants.entity.ai;

import com.daldania.nicelight.epiccombatants.NicelightEpicCombatants;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.event.ModSafetyPatchEvents;
import com.daldania.nicelight.epiccombatants.network.ModMessages;
import com.daldania.nicelight.epiccombatants.network.NpcSpeechPacket;
import com.daldania.nicelight.epiccombatants.quest.NpcQuestManager;
import com.daldania.nicelight.epiccombatants.quest.QuestEntry;
import com.daldania.nicelight.epiccombatants.quest.VisitedStructureStorage;
import com.daldania.nicelight.epiccombatants.registry.ModSounds;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One instance belongs to one NPC and keeps all of its guiding state in fields. The public
 * callbacks onChestInteracted and onItemPickedUp, and methods such as tryResumeGuiding,
 * setFollowingBehind and proceedToNextSite, change that same state between update calls, so any
 * new field must be reset in the same places as its neighbours.
 */
public class EpicNpcGuideGoal extends Goal {
    private final EpicNpcEntity npc;
    private final double speedModifier;
    /**
     * Countdown before the leading mode replans: navigateToTarget sets it to 40 after picking a
     * stage waypoint, 30 after a tactical drop and 20 after a failed search. In fallback
     * following, each call decrements it and refreshes the follow path once it reaches 0, then
     * sets it back to 10.
     */
    private int recalcPathDelay;
    /**
     * Counts update calls spent parked while waiting for the player; at 300 the NPC teleports
     * beside the player. Every leading call that does not wait resets it to 0.
     */
    private int waitTicks;
    /**
     * Counts update calls in exploration mode since triggerArrival set it to 0; the chest and item
     * callbacks copy its current value into lastChestInteractTick and lastItemPickupTick.
     */
    private int exploreWaitTicks;
    private int startItemsAtSite = 0;
    /**
     * True from triggerArrival until proceedToNextSite. While it is set, navigateToTarget returns
     * at once and triggerFallbackFollow refuses to switch modes; it survives m_8056_ and m_8041_.
     */
    private boolean arrivedAtCurrentSite = false;
    /**
     * While positive, triggerArrival does nothing and isPlayerAtStructure reports false.
     * triggerArrival sets it to 200, and each teleport near the player sets it to 120, so a
     * teleport cannot count as an immediate arrival.
     */
    private int arrivalCooldownTicks = 0;
    /**
     * Exclusion set handed to the quest structure searches so that a site is not chosen twice. It
     * gains every newly chosen target, plus the player and NPC positions when leaving a site, and
     * is cleared only in m_8056_.
     */
    private final Set<BlockPos> visitedSites = new HashSet<>();
    private int siteIndex = 0;
    /**
     * Set when the player falls more than 25 blocks behind while leading, cleared once the player
     * is within 14. The 11-block gap keeps the NPC from toggling between stopping and moving at a
     * single distance.
     */
    private boolean isWaitingForPlayer = false;
    /**
     * Fallback mode: the NPC follows the player instead of pathing to the target. navigateToTarget
     * returns at once while it is set, and m_8037_ handles it in its own branch.
     */
    private boolean isFollowingBehind = false;
    /**
     * Counts navigateToTarget calls in a row whose searches found nothing. Every third failure
     * flips the bypass side and the sixth triggers fallback following. At 2 or more, the flank
     * stage adds its extreme angles, and cliff escape is tried only while it stays below 6.
     */
    private int pathFailCount = 0;
    /**
     * Player position recorded when fallback following starts or an async search misses. The next
     * async search runs only after the player has moved at least 16 blocks (256 squared) from it.
     */
    private BlockPos lastFallbackPos = null;
    /**
     * Countdown run in follow mode that delays the async site search and the cliff recheck. It is
     * set to 1000 on fallback, 200 after a failed cliff recheck, 80 after an async miss and 60
     * when no next site exists.
     */
    private int fallbackCooldownTicks = 0;
    /**
     * NPC position where fallback following began. The periodic recheck for a leading route waits
     * until the NPC is at least 6 blocks (36 squared) away from it, so it does not retry at the
     * same blocked spot.
     */
    private BlockPos lastStuckCliffPos = null;
    /**
     * Chest positions expected at the current site. The "all chests cleared" message needs this
     * set to be non-empty and fully contained in openedChestPositions.
     */
    private final Set<BlockPos> detectedSiteChests = new HashSet<>();
    /**
     * Distinct chest positions opened at the current site. Because Set.add returns false for a
     * repeat, chestsOpenedAtSite increases only once per position.
     */
    private final Set<BlockPos> openedChestPositions = new HashSet<>();
    private int valuableBlocksFound = 0;
    private boolean shouldImmediatelyMoveToNextSite = false;
    private int chestsOpenedAtSite = 0;
    private int itemsPickedUpAtSite = 0;
    private int lastChestInteractTick = 0;
    private int lastItemPickupTick = 0;
    /**
     * Horizontal position sampled by the stuck check every 15 counter steps; each sample is
     * compared with the previous one and then replaces it.
     */
    private double lastStuckX = 0;
    private double lastStuckZ = 0;
    /**
     * Adds 15 for each stuck sample where the NPC moved less than 0.3 blocks (0.09 squared). At 30
     * and 45 it forces a bypass replan, and at 60 it triggers fallback following. Any sample
     * showing movement resets it.
     */
    private int stuckTicks = 0;
    /**
     * Position recorded at the start of a 60-call progress window. At the end of the window, the
     * NPC must be at least 1.2 blocks closer to the target or 2.5 blocks away from this anchor, or
     * it falls back to following.
     */
    private BlockPos progressAnchorPos = null;
    private int progressCheckTicks = 0;
    /**
     * Counts consecutive calls with the player far above or below, or detected underground. At 80
     * the NPC either falls back to following or teleports next to the player.
     */
    private int undergroundFollowTicks = 0;
    /**
     * While positive, underground detection is skipped and PLAYER_UNDERGROUND fallbacks are
     * rejected. tryResumeGuiding sets it to 200 so that a resumed lead is not at once undone.
     */
    private int undergroundDebounceTicks = 0;
    /**
     * Set to 160 by proceedToNextSite. While positive, isPlayerAtStructure reports false, so the
     * site just left cannot count as a new arrival.
     */
    private int departingSiteCooldownTicks = 0;
    /**
     * Preferred detour side: +1 for positive angle offsets, -1 for negative, 0 for none. Scoring
     * gives a bonus to candidates on this side, and each detour stage stores the side it chose.
     */
    private int bypassDirection = 0;
    private BlockPos currentBypassWaypoint = null;
    /**
     * The waypoint most recently chosen by a navigation stage. The leading mode uses it for ledge
     * assists and swim pushes, and replans once within 4.5 blocks of it.
     */
    private BlockPos currentStageWaypoint = null;
    
    /**
     * Logs through the mod logger with a fixed "[NPC-NAV]" prefix; the format string uses the
     * logger's {} placeholders.
     */
    private void navLog(String format, Object... args) {
        NicelightEpicCombatants.LOGGER.info("[NPC-NAV] " + format, args);
    }
    private double patrolAngle = 0;
    /**
     * Counter for choosing a new wander or patrol point, both in the waiting mode and in
     * exploration; a new point is chosen after 80 calls, or after 40 when idle.
     */
    private int patrolWaypointTimeout = 0;
    private int attackCooldown = 0;
    /**
     * Set to 600 by triggerLowHealthRetreat and counted down by m_8037_; the exploration
     * low-health check retreats only when it is at zero.
     */
    private int lowHealthRetreatCooldownTicks = 0;
    /**
     * Patrol point chosen around the player during exploration; null means none, which shortens
     * the wait for the next pick to 40 calls.
     */
    private BlockPos currentPatrolWaypoint = null;
    private int combatStuckTicks = 0;
    /**
     * Set before an async structure search and cleared in its callback, so that at most one search
     * from this goal is pending at a time.
     */
    private boolean isSearchingAsync = false;
    /**
     * Overtake state kept between calls so getAdaptiveGuideSpeed can apply hysteresis.
     */
    private boolean isAcceleratingOvertake = false;

    /**
     * speedModifier is the base that getAdaptiveGuideSpeed and the follow-mode speeds multiply.
     * The goal is given the MOVE and LOOK flags.
     */
    public EpicNpcGuideGoal(EpicNpcEntity npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * Returns the leading speed. The player's offset from the NPC is projected onto the unit
     * vector toward the target: with the target due +x and the player 15 blocks ahead in x, the
     * projection is 15, above 12, so overtaking starts at 1.15 times. Otherwise the speed drops
     * with the distance to the player: 20 blocks gives 400 squared, between 324 and 625, so 0.70
     * times.
     */
    public double getAdaptiveGuideSpeed() {
        Player player = npc.getGuidePlayer();
        if (player == null) {
            isAcceleratingOvertake = false;
            return speedModifier * 1.0;
        }
        double distSq = npc.m_20280_(player);
        BlockPos targetPos = npc.getGuideTargetPos();
        double forwardProjection = 0.0;
        // The target f_121853_ is the "no target" value; proceedToNextSite stores it when no site
        // is found, so it gives no direction here.
        if (targetPos != null && !targetPos.equals(BlockPos.f_121853_)) {
            double toTargetX = targetPos.m_123341_() + 0.5 - npc.m_20185_();
            double toTargetZ = targetPos.m_123343_() + 0.5 - npc.m_20189_();
            double tDist = Math.sqrt(toTargetX * toTargetX + toTargetZ * toTargetZ);
            // Skips the projection when the NPC stands within 0.1 blocks of the target column,
            // which would otherwise divide by almost zero.
            if (tDist > 0.1) {
                double dirX = toTargetX / tDist;
                double dirZ = toTargetZ / tDist;
                double pDx = player.m_20185_() - npc.m_20185_();
                double pDz = player.m_20189_() - npc.m_20189_();
                forwardProjection = pDx * dirX + pDz * dirZ;
            }
        }
        
        // Overtake hysteresis (entry > 12, exit < -7) to avoid unsmooth acceleration toggling
        if (!isAcceleratingOvertake) {
            // Entry needs the player more than 12 blocks ahead along the route, and exit needs
            // them more than 7 behind. Between those bounds, the previous state holds.
            if (forwardProjection > 12.0) {
                isAcceleratingOvertake = true;
            }
        } else {
            if (forwardProjection < -7.0) {
                isAcceleratingOvertake = false;
            }
        }

        if (isAcceleratingOvertake) {
            // Accelerate significantly to overtake or stay ahead
            return speedModifier * 1.15;
        }

        // Distance bands, checked nearest first: within 12 blocks full speed, within 18 at 0.85,
        // within 25 at 0.70, and beyond that 0.60, so the NPC slows as the player lags.
        if (distSq <= 12.0 * 12.0) {
            return speedModifier * 1.0;
        } else if (distSq <= 18.0 * 18.0) {
            return speedModifier * 0.85;
        } else if (distSq <= 25.0 * 25.0) {
            return speedModifier * 0.70;
        } else {
            return speedModifier * 0.60;
        }
    }

    public boolean isAcceleratingOvertake() {
        return isAcceleratingOvertake;
    }

    public boolean isFollowingBehind() {
        return isFollowingBehind;
    }

    /**
     * External switch into or out of following mode. Entering records the player position and the
     * same 1000 cooldown as triggerFallbackFollow, but without its dialogue or navigation reset.
     * Leaving clears both values so a site search can run at once.
     */
    public void setFollowingBehind(boolean followingBehind) {
        this.isFollowingBehind = followingBehind;
        if (followingBehind) {
            Player p = npc.getGuidePlayer();
            if (p != null) {
                this.lastFallbackPos = p.m_20183_();
            }
            this.fallbackCooldownTicks = 1000;
        } else {
            this.lastFallbackPos = null;
            this.fallbackCooldownTicks = 0;
        }
    }

    public static boolean isPlayerUnderground(ServerLevel level, Player player) {
        return isPlayerUnderground(level, player, null);
    }

    /**
     * Every early exit returns false; only the final test can return true. Order: within 60 blocks
     * of the target, inside a known or visited structure, on or in building blocks, on one of the
     * listed ground blocks or tags, then no qualifying ceiling block 2 to 20 above. A player who
     * passes all of these is underground when at least 20 below the heightmap surface and the
     * m_45527_ test fails.
     */
    public static boolean isPlayerUnderground(ServerLevel level, Player player, BlockPos guideTargetPos) {
        if (player == null || level == null) return false;
        BlockPos pPos = player.m_20183_();
        if (guideTargetPos != null && !guideTargetPos.equals(BlockPos.f_121853_)) {
            double dx = pPos.m_123341_() - guideTargetPos.m_123341_();
            double dz = pPos.m_123343_() - guideTargetPos.m_123343_();
            if (dx * dx + dz * dz <= 60.0 * 60.0) {
                return false;
            }
        }
        // Structure checks come before the block tests so that cellars and crypts at quest sites
        // never count as underground.
        if (isPartOfStructure(level, pPos, guideTargetPos) || isInsideStructureBounds(level, pPos, guideTargetPos)) {
            return false;
        }
        // Standing on or in building blocks is never underground
        BlockState belowState = level.m_8055_(pPos.m_7495_());
        if (isBuildingBlock(belowState) || isBuildingBlock(level.m_8055_(pPos))) {
            return false;
        }
        // Standing on one of these ground blocks or tags rules out being underground
        if (belowState.m_60713_(Blocks.f_50440_) || belowState.m_204336_(BlockTags.f_144274_) 
                || belowState.m_204336_(BlockTags.f_13029_)
                || belowState.m_60713_(Blocks.f_49994_) 
                || belowState.m_60713_(Blocks.f_50129_) || belowState.m_60713_(Blocks.f_152544_) 
                || belowState.m_60713_(Blocks.f_220864_) || belowState.m_60713_(Blocks.f_50125_) 
                || belowState.m_60713_(Blocks.f_50127_) || belowState.m_204336_(BlockTags.f_13047_) 
                || belowState.m_204336_(BlockTags.f_13106_) || belowState.m_204336_(BlockTags.f_13090_)) {
            return false;
        }
        // Require a rock ceiling within 20 blocks above the player
        boolean hasRockCeiling = false;
        // The scan starts 2 above the player's block, skipping the head cell, and stops at the
        // first matching block; without one the player counts as out in the open.
        for (int dy = 2; dy <= 20; dy++) {
            BlockPos testPos = pPos.m_6630_(dy);
            BlockState aboveState = level.m_8055_(testPos);
            if (aboveState.m_204336_(BlockTags.f_13061_) || aboveState.m_60713_(Blocks.f_50069_) || aboveState.m_60713_(Blocks.f_152550_)) {
                hasRockCeiling = true;
                break;
            }
        }
        if (!hasRockCeiling) return false;
        
        int playerY = player.m_146904_();
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, player.m_146903_(), player.m_146907_());
        // Example: the player at y 40 under a surface at y 65 gives a depth of 25, which passes
        // the 20 minimum; at y 50 the depth is 15, which fails.
        return (surfaceY - playerY) >= 20 && !level.m_45527_(pPos);
    }

    /**
     * Only a ServerPlayer gets anything: a speech packet with the message, then the sound played
     * for that player when it is not null. Any other Player is ignored, so callers can pass the
     * guide player unchecked.
     */
    public static void showGuideDialogue(Player player, Component message, SoundEvent sound) {
        if (player instanceof ServerPlayer) {
            ServerPlayer serverPlayer = (ServerPlayer) player;
            ModMessages.sendToPlayer(new NpcSpeechPacket(message, 140, true), serverPlayer);
            if (sound != null) {
                serverPlayer.m_6330_(sound, SoundSource.PLAYERS, 1.0f, 1.0f);
            }
        }
    }

    /**
     * Arrival runs first because triggerArrival clears openedChestPositions and the site counters.
     * Running it after the add would erase this chest from the new site's tally.
     */
    public void onChestInteracted(BlockPos pos) {
        Player player = npc.getGuidePlayer();
        if (player == null) return;
        
        if (!arrivedAtCurrentSite && isPlayerAtCurrentSite(player)) {
            triggerArrival(player, npc.getGuideTargetPos());
        }

        if (pos != null && openedChestPositions.add(pos.m_7949_())) {
            chestsOpenedAtSite++;
            
            // Check if we just cleared all detected chests
            if (!detectedSiteChests.isEmpty() && openedChestPositions.containsAll(detectedSiteChests)) {
                // If items are not yet found/gathered, show clean confirmation
                if (!npc.hasRequiredQuestItems(player)) {
                    // The cleared message is shown only while quest items are still missing; once
                    // hasRequiredQuestItems passes, m_8037_ ends guiding instead.
                    Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_site_chests_cleared", new Object[]{npc.m_5446_().getString()});
                    EpicNpcGuideGoal.showGuideDialogue(player, msg, ModSounds.NPC_AGREE.get());
                }
            }
        }
        
        // Records when the last chest interaction happened, measured in exploration calls since
        // arrival.
        lastChestInteractTick = exploreWaitTicks;
    }

    /**
     * Empty or null stacks are ignored. The quest stage is the NPC's combo tier minus one; a tier
     * outside the quest list yields no dialogue, though the pickup still counts.
     */
    public void onItemPickedUp(ItemStack stack) {
        Player player = npc.getGuidePlayer();
        if (player == null) return;
        if (stack == null || stack.m_41619_()) return;
        
        itemsPickedUpAtSite += stack.m_41613_();
        lastItemPickupTick = exploreWaitTicks;

        // Play discovery dialogue for the current quest item
        List<QuestEntry> quests = NpcQuestManager.getQuestsForNpc(npc);
        // Example: combo tier 2 selects quests.get(1). Tier 0 gives stage -1 and is skipped by the
        // range check below.
        int stage = npc.getComboTier() - 1;
        if (stage >= 0 && stage < quests.size()) {
            QuestEntry quest = quests.get(stage);
            if (stack.m_150930_(quest.requiredItem)) {
                int currentCount = npc.getQuestItemCount(player);
                int required = quest.requiredCount;
                // getQuestItemCount is read after the pickup, so reaching the required count here
                // announces completion, and anything less reports progress as current out of
                // required.
                if (currentCount >= required) {
                    // Completion milestone
                    Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_items_complete", new Object[]{npc.m_5446_().getString()});
                    EpicNpcGuideGoal.showGuideDialogue(player, msg, ModSounds.NPC_AGREE.get());
                } else {
                    // Partial discovery milestone
                    Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_found_item", 
                        new Object[]{npc.m_5446_().getString(), stack.m_41786_().getString(), currentCount, required});
                    EpicNpcGuideGoal.showGuideDialogue(player, msg, SoundEvents.f_11871_);
                }
            }
        }
    }

    /**
     * Enters exploration mode once per site. The 200 cooldown and the flag stop repeated calls
     * from the many arrival checks in m_8037_, navigateToTarget and tryResumeGuiding. It resets
     * all per-site counters and stops navigation. It records the target as a visited structure
     * under "quest_site_" plus the tier, so later isPartOfStructure checks treat the area as a
     * structure.
     */
    private void triggerArrival(Player player, BlockPos targetPos) {
        if (arrivedAtCurrentSite || arrivalCooldownTicks > 0) return;
        arrivedAtCurrentSite = true;
        isFollowingBehind = false;
        arrivalCooldownTicks = 200;
        exploreWaitTicks = 0;
        startItemsAtSite = npc.getQuestItemCount(player);
        
        chestsOpenedAtSite = 0;
        itemsPickedUpAtSite = 0;
        openedChestPositions.clear();
        detectedSiteChests.clear();
        valuableBlocksFound = 0;
        shouldImmediatelyMoveToNextSite = false;
        lastChestInteractTick = 0;
        lastItemPickupTick = 0;
        
        // Navigation stops so the NPC no longer heads to the target; exploration movement takes
        // over on the next update call.
        npc.m_21573_().m_26573_();
        if (npc.m_9236_() instanceof ServerLevel serverLevel) {
            if (targetPos != null && !targetPos.equals(BlockPos.f_121853_)) {
                VisitedStructureStorage.recordVisitedStructure(serverLevel, targetPos, "quest_site_" + npc.getComboTier(), player);
            }
            String arrivalKey = "message.nicelight_epic_combatants.guide_site_arrived";
            Component msg = Component.m_237110_(arrivalKey, new Object[]{npc.m_5446_().getString()});
            EpicNpcGuideGoal.showGuideDialogue(player, msg, ModSounds.NPC_VOICE_GUIDE_ARRIVED.get());
            // The particles are sent only when the guide is a ServerPlayer, the same condition
            // showGuideDialogue applies.
            if (player instanceof ServerPlayer) {
                ServerPlayer sp = (ServerPlayer) player;
                serverLevel.m_8767_(ParticleTypes.f_123748_, npc.m_20185_(), npc.m_20186_() + 1.2, npc.m_20189_(), 15, 0.5, 0.5, 0.5, 0.1);
            }
        }
    }

    /**
     * Start condition: guiding and not hired, patrolling, departing or talking. Each of these
     * flags comes from the NPC, so another goal or the entity can stop this one by setting them.
     */
    @Override
    public boolean m_8036_() {
        return npc.isGuiding() && !npc.isHired() && !npc.isPatrolling() && !npc.isDeparting() && !npc.isTalking();
    }

    /**
     * Continue condition: the start condition plus a guide player. A null player also makes
     * m_8037_ stop navigation and return.
     */
    @Override
    public boolean m_8045_() {
        return m_8036_() && npc.getGuidePlayer() != null;
    }

    /**
     * Resets navigation, stuck and per-site state and clears visitedSites, but keeps
     * arrivedAtCurrentSite, isFollowingBehind and the cooldowns. A restart at a site therefore
     * resumes exploring instead of navigating, and a restart in follow mode stays in it, because
     * navigateToTarget returns for both.
     */
    @Override
    public void m_8056_() {
        this.recalcPathDelay = 0;
        this.waitTicks = 0;
        this.exploreWaitTicks = 0;
        this.startItemsAtSite = 0;
        this.patrolAngle = npc.m_217043_().m_188500_() * Math.PI * 2.0;
        this.patrolWaypointTimeout = 0;
        this.attackCooldown = 0;
        this.currentPatrolWaypoint = null;
        this.siteIndex = 0;
        this.stuckTicks = 0;
        this.undergroundFollowTicks = 0;
        
        this.chestsOpenedAtSite = 0;
        this.itemsPickedUpAtSite = 0;
        this.openedChestPositions.clear();
        this.detectedSiteChests.clear();
        this.valuableBlocksFound = 0;
        this.shouldImmediatelyMoveToNextSite = false;
        this.lastChestInteractTick = 0;
        this.lastItemPickupTick = 0;
        this.lastStuckX = npc.m_20185_();
        this.lastStuckZ = npc.m_20189_();
        this.departingSiteCooldownTicks = 0;
        this.lastStuckCliffPos = null;
        this.visitedSites.clear();
        
        if (!arrivedAtCurrentSite) {
            navigateToTarget();
        }
    }

    /**
     * Stops navigation and clears patrol and chest tracking. Arrival, following and bypass state
     * persist across a stop and restart.
     */
    @Override
    public void m_8041_() {
        npc.m_21573_().m_26573_();
        this.patrolWaypointTimeout = 0;
        this.attackCooldown = 0;
        this.currentPatrolWaypoint = null;
        this.openedChestPositions.clear();
        this.detectedSiteChests.clear();
        this.valuableBlocksFound = 0;
        this.shouldImmediatelyMoveToNextSite = false;
        this.lastStuckCliffPos = null;
    }

    /**
     * Vertical offsets form the outer loop, so the player's own level is tried at all 13
     * horizontal offsets before 1 below, 1 above, and so on up to 3. That is 91 candidates. When
     * none passes isValidStandSpot, the player's own position is returned, so the result is null
     * only for a null player.
     */
    public static BlockPos findSafePositionNearPlayer(Level level, Player player) {
        if (player == null) return null;
        BlockPos pPos = player.m_20183_();
        // Check a ring of offsets around the player to find a solid standing block
        int[][] horizontalOffsets = {
            {0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1},
            {1, 1}, {-1, -1}, {1, -1}, {-1, 1},
            {2, 0}, {-2, 0}, {0, 2}, {0, -2}
        };
        int[] verticalOffsets = {0, -1, 1, -2, 2, -3, 3};

        for (int dy : verticalOffsets) {
            for (int[] h : horizontalOffsets) {
                BlockPos cand = pPos.m_7918_(h[0], dy, h[1]);
                if (isValidStandSpot(level, cand)) {
                    return cand;
                }
            }
        }
        return pPos; // Fallback to player pos
    }

    /**
     * Returns true if the block state is a hazard to stand in or on; campfires count only while lit.
     */
    public static boolean isHazardState(BlockState state) {
        // Air is never a hazard. The campfire test first checks that the state has the property,
        // so a state without it returns false rather than failing.
        if (state == null || state.m_60795_()) return false;
        if (state.m_60713_(Blocks.f_50083_) ||
            state.m_60713_(Blocks.f_50084_) ||
            state.m_60713_(Blocks.f_49991_) ||
            state.m_60713_(Blocks.f_50450_) ||
            state.m_60713_(Blocks.f_50128_) ||
            state.m_60713_(Blocks.f_50685_) ||
            state.m_60713_(Blocks.f_50070_) ||
            state.m_60713_(Blocks.f_152588_)) {
            return true;
        }
        if (state.m_60713_(Blocks.f_50683_) || state.m_60713_(Blocks.f_50684_)) {
            return state.m_61138_(CampfireBlock.f_51227_) && (Boolean) state.m_61143_(CampfireBlock.f_51227_);
        }
        return false;
    }

    /**
     * Checks if a candidate foot position is a valid, safe walkable spot.
     * Foot block and head block must be passable and free of foliage; the head must hold no fluid.
     * Ground block must be solid, not air and not foliage.
     * Avoids hazard blocks in any of the three cells.
     */
    public static boolean isValidStandSpot(BlockGetter level, BlockPos feetPos) {
        // Checks run from rejections to the acceptance rules. The water case returns before the
        // final fluid test, so a feet cell in water passes when the ground below is solid or
        // water; ground and feet must otherwise hold no fluid. Example: feet in water over a water
        // block returns true; feet in air over water returns false.
        if (level == null || feetPos == null) return false;
        BlockPos groundPos = feetPos.m_7495_();
        BlockState ground = level.m_8055_(groundPos);
        BlockState feet = level.m_8055_(feetPos);
        BlockState head = level.m_8055_(feetPos.m_7494_());

        // Reject hazards
        if (isHazardState(ground) || isHazardState(feet) || isHazardState(head)) {
            return false;
        }
        // Reject lava in any cell
        if (ground.m_60819_().m_205070_(FluidTags.f_13132_) ||
            feet.m_60819_().m_205070_(FluidTags.f_13132_) ||
            head.m_60819_().m_205070_(FluidTags.f_13132_)) {
            return false;
        }
        // Reject standing in foliage or solid collision blocks
        if (head.m_280555_() || head.m_204336_(BlockTags.f_13035_) || 
            head.m_204336_(BlockTags.f_13106_) || !head.m_60819_().m_76178_()) {
            return false;
        }
        if (feet.m_280555_() || feet.m_204336_(BlockTags.f_13035_) || 
            feet.m_204336_(BlockTags.f_13106_)) {
            return false;
        }
        // Reject standing on air or foliage
        if (ground.m_60795_() || ground.m_204336_(BlockTags.f_13035_)) {
            return false;
        }
        // If submerged in water, allow it if there's solid ground or more water below
        if (feet.m_60819_().m_205070_(FluidTags.f_13131_)) {
            return ground.m_280555_() || ground.m_280296_() || ground.m_60819_().m_205070_(FluidTags.f_13131_);
        }
        // Ground must be solid
        if (!(ground.m_280555_() || ground.m_280296_())) {
            return false;
        }
        if (!ground.m_60819_().m_76178_() || !feet.m_60819_().m_76178_()) {
            return false;
        }
        return true;
    }

    /**
     * Same rules as the position overload, applied to states the caller has already read; any null
     * state is rejected.
     */
    public static boolean isValidStandSpot(BlockState ground, BlockState feet, BlockState head) {
        if (ground == null || feet == null || head == null) return false;
        if (isHazardState(ground) || isHazardState(feet) || isHazardState(head)) return false;
        if (ground.m_60819_().m_205070_(FluidTags.f_13132_) || 
            feet.m_60819_().m_205070_(FluidTags.f_13132_) || 
            head.m_60819_().m_205070_(FluidTags.f_13132_)) return false;
        if (head.m_280555_() || head.m_204336_(BlockTags.f_13035_) || 
            head.m_204336_(BlockTags.f_13106_) || !head.m_60819_().m_76178_()) return false;
        if (feet.m_280555_() || feet.m_204336_(BlockTags.f_13035_) || 
            feet.m_204336_(BlockTags.f_13106_)) return false;
        if (ground.m_60795_() || ground.m_204336_(BlockTags.f_13035_)) return false;
        
        if (feet.m_60819_().m_205070_(FluidTags.f_13131_)) {
            return ground.m_280555_() || ground.m_280296_() || ground.m_60819_().m_205070_(FluidTags.f_13131_);
        }
        
        if (!(ground.m_280555_() || ground.m_280296_())) return false;
        if (!ground.m_60819_().m_76178_() || !feet.m_60819_().m_76178_()) return false;
        return true;
    }

    /**
     * Finds a valid stand spot in column (x, z): the surface if it lies within maxDy of refY,
     * otherwise scanning outward from refY, upward first when targetY is above refY.
     */
    public static BlockPos findWalkableFloorNear(ServerLevel level, int x, int z, int refY, int maxDy, int targetY) {
        // The heightmap surface is used first when it lies within maxDy of refY. Otherwise columns
        // are tested outward from refY. Example: refY 64, maxDy 3 and targetY 70 test 64, 65, 63,
        // 66, 62, 67, 61 and return the first valid spot. When targetY is not above refY, each
        // distance tests the lower offset before the upper one. Returns null if nothing in the
        // window qualifies.
        if (level == null) return null;
        
        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        if (Math.abs(surfaceY - refY) <= maxDy) {
            BlockPos surfaceFeet = new BlockPos(x, surfaceY, z);
            if (isValidStandSpot(level, surfaceFeet)) {
                return surfaceFeet;
            }
        }
        
        // Prioritize climbing up when targetY is above refY, descending down otherwise
        boolean prioritizeUp = targetY > refY;
        for (int dy = 0; dy <= maxDy; dy++) {
            int[] testYs;
            if (dy == 0) {
                testYs = new int[]{refY};
            } else {
                testYs = prioritizeUp ? new int[]{refY + dy, refY - dy} : new int[]{refY, refY - dy, refY + dy};
            }
            for (int y : testYs) {
                BlockPos feet = new BlockPos(x, y, z);
                if (isValidStandSpot(level, feet)) {
                    return feet;
                }
            }
        }
        return null;
    }

    /**
     * Passing refY as targetY selects the downward-first order.
     */
    public static BlockPos findWalkableFloorNear(ServerLevel level, int x, int z, int refY, int maxDy) {
        return findWalkableFloorNear(level, x, z, refY, maxDy, refY);
    }

    /**
     * Default window of 16 blocks above and below, down-first order.
     */
    public static BlockPos findWalkableFloorNear(ServerLevel level, int x, int z, int refY) {
        return findWalkableFloorNear(level, x, z, refY, 16); // default search window of 16
    }

    // Bypass hysteresis tracking to prevent choppy left-right navigation
    private int bypassLockTicks = 0;

    /**
     * Air is never foliage. The cliff and drop probes use this to exclude trees from wall
     * detection, so forests do not count as cliffs.
     */
    public static boolean isTreeOrFoliage(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        return state.m_204336_(BlockTags.f_13106_) || state.m_204336_(BlockTags.f_13035_) ||
               state.m_60734_() instanceof LeavesBlock ||
               state.m_204336_(BlockTags.f_13098_) || state.m_204336_(BlockTags.f_13055_);
    }

    /**
     * Matches the mod's architecture blocks and a fixed list of tags and blocks. The probes treat
     * any match as part of a building, which exempts it from cliff, chasm and underground rules.
     */
    public static boolean isBuildingBlock(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        return ModSafetyPatchEvents.isCitadelArchitectureBlock(state) ||
            state.m_204336_(BlockTags.f_13091_) || 
            state.m_204336_(BlockTags.f_13032_) ||
            state.m_204336_(BlockTags.f_13039_) ||
            state.m_204336_(BlockTags.f_13055_) ||
            state.m_204336_(BlockTags.f_13103_) ||
            state.m_204336_(BlockTags.f_13036_) ||
            state.m_204336_(BlockTags.f_13097_) ||
            state.m_204336_(BlockTags.f_13031_) ||
            state.m_204336_(BlockTags.f_13096_) ||
            state.m_204336_(BlockTags.f_13030_) ||
            state.m_204336_(BlockTags.f_13090_) ||
            state.m_204336_(BlockTags.f_13089_) ||
            state.m_204336_(BlockTags.f_215838_) ||
            state.m_204336_(BlockTags.f_13038_) ||
            state.m_204336_(BlockTags.f_198156_) ||
            state.m_60713_(Blocks.f_50087_) ||
            state.m_60713_(Blocks.f_50325_) ||
            state.m_60713_(Blocks.f_50618_) ||
            state.m_60713_(Blocks.f_50085_) ||
            state.m_60713_(Blocks.f_50183_) ||
            state.m_60713_(Blocks.f_50184_) ||
            state.m_60713_(Blocks.f_50681_) ||
            state.m_60713_(Blocks.f_50682_);
    }

    /**
     * Samples every second column in x and z and the layers from 2 below to 4 above pos, clamped
     * to the level's build range. Example: radius 8 gives 9 by 9 columns of 7 layers, up to 567
     * blocks, and it returns as soon as minCount matches are found. A radius of zero or less
     * returns false.
     */
    public static boolean hasSurfaceBuildingBlocksNearby(Level level, BlockPos pos, int radius, int minCount) {
        if (level == null || pos == null || radius <= 0) return false;
        int minX = pos.m_123341_() - radius;
        int maxX = pos.m_123341_() + radius;
        int minY = Math.max(level.m_141937_() + 1, pos.m_123342_() - 2);
        int maxY = Math.min(level.m_151558_() - 1, pos.m_123342_() + 4);
        int minZ = pos.m_123343_() - radius;
        int maxZ = pos.m_123343_() + radius;

        int found = 0;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x += 2) {
            for (int z = minZ; z <= maxZ; z += 2) {
                for (int y = minY; y <= maxY; y++) {
                    mutable.m_122178_(x, y, z);
                    BlockState st = level.m_8055_(mutable);
                    if (isBuildingBlock(st)) {
                        found++;
                        if (found >= minCount) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shorthand with a threshold of 4 building blocks.
     */
    public static boolean hasBuildingBlocksNearby(Level level, BlockPos pos, int radius) {
        return hasSurfaceBuildingBlocksNearby(level, pos, radius, 4);
    }

    /**
     * Looks at the structure starts in the target's chunk, chunk coordinates being block
     * coordinates shifted right by 4. A start counts if the target lies within its box grown by 6,
     * pos within the box grown by 2, pos between 2 below and 4 above the box's vertical range, and
     * building blocks lie near either position. Any Throwable from the chunk or structure calls is
     * swallowed and gives false.
     */
    public static boolean isInsideStructureBounds(ServerLevel level, BlockPos pos, BlockPos targetPos) {
        if (level == null || pos == null || targetPos == null || targetPos.equals(BlockPos.f_121853_)) return false;
        try {
            // A null chunk skips the first pass; the neighbour pass below still runs.
            ChunkAccess targetChunk = level.m_7726_().m_7131_(targetPos.m_123341_() >> 4, targetPos.m_123343_() >> 4);
            if (targetChunk != null) {
                for (StructureStart start : targetChunk.m_6633_().values()) {
                    if (start != null && start.m_73603_()) {
                        BoundingBox bb = start.m_73601_();
                        // Both positions inside the inflated box, pos within its height range, and building blocks nearby.
                        if (bb.m_191961_(6).m_71051_(targetPos) && 
                            bb.m_191961_(2).m_71051_(pos) && 
                            pos.m_123342_() >= bb.m_162396_() - 2 && pos.m_123342_() <= bb.m_162400_() + 4) {
                            if (hasSurfaceBuildingBlocksNearby(level, pos, 8, 4) || 
                                hasSurfaceBuildingBlocksNearby(level, targetPos, 8, 4)) {
                                return true;
                            }
                        }
                    }
                }
            }
            
            // Also check the structures of the position's own chunk when it neighbours the target chunk
            int posChunkX = pos.m_123341_() >> 4;
            // Positions at most one chunk away in each axis are checked against their own chunk's
            // starts, covering a structure that begins next to the target chunk; the target chunk
            // is not scanned twice.
            int posChunkZ = pos.m_123343_() >> 4;
            int targetChunkX = targetPos.m_123341_() >> 4;
            int targetChunkZ = targetPos.m_123343_() >> 4;
            if (Math.abs(posChunkX - targetChunkX) <= 1 && Math.abs(posChunkZ - targetChunkZ) <= 1) {
                ChunkAccess posChunk = level.m_7726_().m_7131_(posChunkX, posChunkZ);
                if (posChunk != null && posChunk != targetChunk) {
                    for (StructureStart start : posChunk.m_6633_().values()) {
                        if (start != null && start.m_73603_()) {
                            BoundingBox bb = start.m_73601_();
                            // Both positions inside the inflated box, pos within its height range, and building blocks nearby.
                            if (bb.m_191961_(6).m_71051_(targetPos) && 
                                bb.m_191961_(2).m_71051_(pos) && 
                                pos.m_123342_() >= bb.m_162396_() - 2 && pos.m_123342_() <= bb.m_162400_() + 4) {
                                if (hasSurfaceBuildingBlocksNearby(level, pos, 8, 4) || 
                                    hasSurfaceBuildingBlocksNearby(level, targetPos, 8, 4)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Three tests, cheapest first: within 48 blocks horizontally of the current target, within 48
     * of any stored visited structure, and inside structure bounds. Because of the first test,
     * every cliff and drop probe treats the whole 48-block radius around the target as passable
     * structure.
     */
    public static boolean isPartOfStructure(ServerLevel level, BlockPos pos, BlockPos guideTargetPos) {
        if (level == null || pos == null) return false;
        // 1. Is it part of the current quest site (within 48 blocks)?
        if (guideTargetPos != null && !guideTargetPos.equals(BlockPos.f_121853_)) {
            double dx = pos.m_123341_() - guideTargetPos.m_123341_();
            double dz = pos.m_123343_() - guideTargetPos.m_123343_();
            if (dx * dx + dz * dz <= 48.0 * 48.0) {
                return true;
            }
        }
        // 2. Does it overlap an already visited structure site (within 48 blocks)?
        if (VisitedStructureStorage.isStructureVisited(level, pos, 48.0)) {
            return true;
        }
        // 3. Is it inside any actual Minecraft structure bounding box?
        return isInsideStructureBounds(level, pos, guideTargetPos);
    }

    /**
     * Scans the forward vector path to detect impassable sheer walls/cliffs (rising >= 3 blocks).
     * Returns false immediately if structure/quest site is in the path.
     */
    public static boolean isImpassableCliffAhead(ServerLevel level, double startX, double startY, double startZ, double dirX, double dirZ) {
        // Overload without a target, so the structure exemption never applies.
        return isImpassableCliffAhead(level, startX, startY, startZ, dirX, dirZ, null);
    }

    /**
     * Probes 1, 2 and 3 blocks along the direction from the start height. A step inside a
     * structure returns false at once. At step 1, three stacked blocks above floor level that all
     * pass m_280555_, with none of them foliage, form a wall. At every step a floor rising at
     * least step times 2 plus 2 (4, 6 or 8) marks a cliff. Example: a floor found 6 above at step
     * 2 is reported.
     */
    public static boolean isImpassableCliffAhead(ServerLevel level, double startX, double startY, double startZ, double dirX, double dirZ, BlockPos guideTargetPos) {
        int curY = (int) Math.floor(startY);
        for (int step = 1; step <= 3; step++) {
            int cx = (int) Math.floor(startX + dirX * step);
            int cz = (int) Math.floor(startZ + dirZ * step);
            
            BlockPos stepPos = new BlockPos(cx, curY, cz);
            if (guideTargetPos != null && isPartOfStructure(level, stepPos, guideTargetPos)) {
                // Step inside structure target site; allow entry.
                return false;
            }
            
            // Immediate sheer wall scan (3 solid blocks directly ahead at step 1)
            if (step == 1) {
                // The three cells are the blocks 1, 2 and 3 above the start height in the first
                // column ahead; a building block among them ends the scan with false.
                BlockPos b1 = new BlockPos(cx, curY + 1, cz);
                BlockPos b2 = new BlockPos(cx, curY + 2, cz);
                BlockPos b3 = new BlockPos(cx, curY + 3, cz);
                BlockState s1 = level.m_8055_(b1);
                BlockState s2 = level.m_8055_(b2);
                BlockState s3 = level.m_8055_(b3);
                
                // Allow building/structure blocks (walls of surface houses)
                if (isBuildingBlock(s1) || isBuildingBlock(s2) || isBuildingBlock(s3)) {
                    return false;
                }
                
                // Fewer than three solid blocks, or any foliage among them, are treated as
                // climbable or passable and leave the floor checks below to decide.
                if (s1.m_280555_() && s2.m_280555_() && s3.m_280555_()) {
                    if (!isTreeOrFoliage(s1) && !isTreeOrFoliage(s2) && !isTreeOrFoliage(s3)) {
                        com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Impassable sheer cliff wall (>=3 blocks) detected at step 1: [{}, {}, {}]", cx, curY, cz);
                        return true;
                    }
                }
            }
            
            // Searches only 8 blocks up or down with the down-first order, so a higher floor can
            // be missed; a column with no floor found is not a cliff here.
            BlockPos floor = findWalkableFloorNear(level, cx, cz, curY, 8);
            if (floor != null) {
                int rise = floor.m_123342_() - curY;
                
                if (isBuildingBlock(level.m_8055_(floor.m_7495_())) || isBuildingBlock(level.m_8055_(floor))) {
                    // It's building floor or part of structure. Allow giant steep steps.
                    continue;
                }
                
                // If rise >= step * 2 + 2, this represents a vertical wall cliff block in the path itself
                if (rise >= (step * 2 + 2)) {
                    // Foliage at or under the high floor is ignored, so tree canopies found by the
                    // floor search are not mistaken for cliff tops.
                    BlockState floorGround = level.m_8055_(floor.m_7495_());
                    if (!isTreeOrFoliage(floorGround) && !isTreeOrFoliage(level.m_8055_(floor))) {
                        com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Impassable sheer cliff slope detected at step {}: floorY={}, curY={}, rise={}", step, floor.m_123342_(), curY, rise);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans the forward vector path to detect chasms or steep drops.
     * Drops of up to 8 blocks are allowed under open sky or at buildings/structures.
     */
    public static boolean isDropOrChasmAhead(ServerLevel level, double startX, double startY, double startZ, double dirX, double dirZ) {
        // Overload without a target, so only open sky and building blocks exempt a drop.
        return isDropOrChasmAhead(level, startX, startY, startZ, dirX, dirZ, null);
    }

    /**
     * Walks 3 steps, measuring each floor against the previous floor (stepDrop) and the start
     * (totalDrop). A step with no floor within 8 blocks is a chasm. Water at or under a floor ends
     * the scan with false. A drop of 0 to 8 under open sky or at a structure is accepted and
     * becomes the new reference. Otherwise a step drop of 3 or more, or a total drop of at least
     * step times 2 plus 1 (3, 5 or 7), is a chasm.
     */
    public static boolean isDropOrChasmAhead(ServerLevel level, double startX, double startY, double startZ, double dirX, double dirZ, BlockPos guideTargetPos) {
        int curY = (int) Math.floor(startY);
        int prevY = curY;
        for (int step = 1; step <= 3; step++) {
            int cx = (int) Math.floor(startX + dirX * step);
            int cz = (int) Math.floor(startZ + dirZ * step);
            
            BlockPos floor = findWalkableFloorNear(level, cx, cz, prevY, 8);
            if (floor == null) {
                com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Chasm detected: floor is null within 8 blocks at step {} [{}, {}]", step, cx, cz);
                return true;
            }
            
            // If floor is inside water, NOT a chasm! Support water crossing!
            if (level.m_8055_(floor).m_60819_().m_205070_(FluidTags.f_13131_) ||
                level.m_8055_(floor.m_7495_()).m_60819_().m_205070_(FluidTags.f_13131_)) {
                return false;
            }
            
            int stepDrop = prevY - floor.m_123342_();
            int totalDrop = curY - floor.m_123342_();
            
            // Allow dropping if outside under open sky OR within/next to structures (drop limit of 8 blocks)
            if (totalDrop >= 0 && totalDrop <= 8) {
                // Outdoor means the m_45527_ test passes at the floor or the cell above. Example:
                // from y 70 a covered floor at 66 gives stepDrop 4 and is a chasm, while the same
                // drop under open sky is accepted.
                boolean isOutdoor = level.m_45527_(floor.m_7494_()) || level.m_45527_(floor);
                boolean isStructure = (guideTargetPos != null && isPartOfStructure(level, floor, guideTargetPos)) || 
                                      isBuildingBlock(level.m_8055_(floor.m_7495_())) || 
                                      isBuildingBlock(level.m_8055_(floor));
                
                if (isOutdoor || isStructure) {
                    prevY = floor.m_123342_(); // next step is measured relative to this floor
                    continue;
                }
            }
            
            // Reached by rises (negative drops), by drops over 8, and by drops of 0 to 8 that are
            // neither outdoor nor at a structure.
            if (stepDrop >= 3 || totalDrop >= (step * 2 + 1)) {
                com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Chasm drop detected at step {}: stepDrop={}, totalDrop={}, floorY={}, curY={}", step, stepDrop, totalDrop, floor.m_123342_(), curY);
                return true;
            }
            prevY = floor.m_123342_(); // next step is measured relative to this floor
        }
        return false;
    }

    /**
     * Checks if there is a water block within a specified number of steps in the forward direction.
     * Useful for overland NPC guides to switch to buoyant swimming mechanics when crossing lakes.
     */
    public static boolean isWaterAhead(ServerLevel level, double startX, double startY, double startZ, double dirX, double dirZ, int maxSteps) {
        // Checks 6 cells per step, from 4 below to 1 above the start height, and returns at the
        // first water fluid; maxSteps of zero or less returns false.
        int curY = (int) Math.floor(startY);
        for (int step = 1; step <= maxSteps; step++) {
            int cx = (int) Math.floor(startX + dirX * step);
            int cz = (int) Math.floor(startZ + dirZ * step);
            // Check block at current elevation and below water surface level
            for (int dy = -4; dy <= 1; dy++) {
                BlockPos testPos = new BlockPos(cx, curY + dy, cz);
                if (level.m_8055_(testPos).m_60819_().m_205070_(FluidTags.f_13131_)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isHazardAhead(ServerLevel level, double startX, double startY, double startZ, double dirX, double dirZ) {
        return isHazardAhead(level, startX, startY, startZ, dirX, dirZ, null);
    }

    /**
     * The cliff probe runs first and short-circuits; both use the same optional target exemption.
     */
    public static boolean isHazardAhead(ServerLevel level, double startX, double startY, double startZ, double dirX, double dirZ, BlockPos guideTargetPos) {
        if (isImpassableCliffAhead(level, startX, startY, startZ, dirX, dirZ, guideTargetPos)) return true;
        return isDropOrChasmAhead(level, startX, startY, startZ, dirX, dirZ, guideTargetPos);
    }

    /**
     * Checks if an impassable sheer cliff wall exists within maxBlocks along the given direction.
     */
    public static boolean isImpassableCliffWithinDistance(ServerLevel level, BlockPos npcPos, double dirX, double dirZ, int maxBlocks, BlockPos guideTargetPos) {
        // Repeats the step-1 wall test of isImpassableCliffAhead at each distance up to maxBlocks,
        // measured from the block centre. A column with building blocks or within a structure is
        // skipped and the scan continues, whereas isImpassableCliffAhead stops with false at such
        // a column.
        if (level == null || npcPos == null) return false;
        int curY = npcPos.m_123342_();
        for (int dist = 1; dist <= maxBlocks; dist++) {
            int cx = (int) Math.floor(npcPos.m_123341_() + 0.5 + dirX * dist);
            int cz = (int) Math.floor(npcPos.m_123343_() + 0.5 + dirZ * dist);
            
            BlockPos b1 = new BlockPos(cx, curY + 1, cz);
            BlockPos b2 = new BlockPos(cx, curY + 2, cz);
            BlockPos b3 = new BlockPos(cx, curY + 3, cz);
            
            BlockState s1 = level.m_8055_(b1);
            BlockState s2 = level.m_8055_(b2);
            BlockState s3 = level.m_8055_(b3);
            
            // Allow structures (blocks inside target site/buildings)
            if (isBuildingBlock(s1) || isBuildingBlock(s2) || isBuildingBlock(s3)) continue;
            if (guideTargetPos != null && isPartOfStructure(level, b1, guideTargetPos)) continue;
            
            if (s1.m_280555_() && s2.m_280555_() && s3.m_280555_()) {
                if (!isTreeOrFoliage(s1) && !isTreeOrFoliage(s2) && !isTreeOrFoliage(s3)) {
                    return true; // Sheer cliff wall found within range
                }
            }
        }
        return false;
    }

    /**
     * Checks for hazards (sheer cliffs or chasms) within a specified range.
     */
    public static boolean isHazardWithinDistance(ServerLevel level, BlockPos npcPos, double dirX, double dirZ, int maxBlocks, BlockPos guideTargetPos) {
        // The cliff part honours maxBlocks, but the chasm part always probes just 3 steps.
        if (level == null || npcPos == null) return false;
        if (isImpassableCliffWithinDistance(level, npcPos, dirX, dirZ, maxBlocks, guideTargetPos)) return true;
        
        // Also scan for sharp chasms/pits
        return isDropOrChasmAhead(level, npcPos.m_123341_() + 0.5, npcPos.m_123342_(), npcPos.m_123343_() + 0.5, dirX, dirZ, guideTargetPos);
    }

    /**
     * Checks if a tactical drop jump of 3 to 8 blocks should be taken.
     */
    public BlockPos checkTacticalDropJump(ServerLevel sl, double dirX, double dirZ, int curY, BlockPos targetPos, double horizontalDist) {
        // Looks up to 3 steps ahead for a heightmap surface 3 to 8 blocks below the NPC's block
        // height that is a valid stand spot, outdoors or at a structure. The landing must be
        // horizontally closer to the target than horizontalDist, unless it is a structure.
        // Example: from y 72 a surface at 66 drops 6 and qualifies. The first qualifying step
        // wins.
        if (sl == null || targetPos == null || targetPos.equals(BlockPos.f_121853_)) return null;
        
        for (int step = 1; step <= 3; step++) {
            int candX = (int) Math.floor(npc.m_20185_() + dirX * step);
            int candZ = (int) Math.floor(npc.m_20189_() + dirZ * step);
            
            int surfaceY = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candX, candZ);
            int drop = curY - surfaceY;
            
            // Drops under 3 are left to normal pathing and drops over 8 are refused; the same
            // limit of 8 appears in isDropOrChasmAhead and isSteppedPathWalkable.
            if (drop >= 3 && drop <= 8) {
                BlockPos landSpot = new BlockPos(candX, surfaceY, candZ);
                if (isValidStandSpot(sl, landSpot)) {
                    boolean isOutdoor = sl.m_45527_(landSpot.m_7494_()) || sl.m_45527_(landSpot);
                    boolean isStructure = isPartOfStructure(sl, landSpot, targetPos) || 
                                          isBuildingBlock(sl.m_8055_(landSpot.m_7495_())) || 
                                          isBuildingBlock(sl.m_8055_(landSpot));
                    if (isOutdoor || isStructure) {
                        // Ensure landing spot gets us closer to the quest target
                        double cdx = targetPos.m_123341_() + 0.5 - (candX + 0.5);
                        double cdz = targetPos.m_123343_() + 0.5 - (candZ + 0.5);
                        double landDist = Math.sqrt(cdx * cdx + cdz * cdz);
                        if (landDist < horizontalDist || isStructure) {
                            return landSpot;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Validates if a dynamically calculated Path is physically walkable or requires jumping (stepped-walkability).
     * Returns false if the Path drops more than 8 blocks between nodes or demands vertical climbs
     * exceeding 2 blocks with horizontal separation <= 1 block.
     */
    public static boolean isSteppedPathWalkable(Path p, int currentY) {
        // Fewer than two nodes returns false, so callers accept single-node paths through their
        // own m_77403_ check instead. The first node may lie at most 8 below currentY.
        if (p == null) return false;
        int count = p.m_77398_();
        if (count < 2) return false;

        // Check start spot relative to currentY
        if (currentY - p.m_77375_(0).f_77272_ > 8) return false;

        // Each pair of consecutive nodes may drop at most 8. A rise of 3 or more is allowed only
        // across at least 2 blocks of horizontal Manhattan distance. Example: y 64 to 67 between
        // adjacent nodes is rejected, but over a diagonal step (Manhattan distance 2) it passes.
        for (int i = 0; i < count - 1; i++) {
            Node from = p.m_77375_(i);
            Node to = p.m_77375_(i + 1);
            int rise = to.f_77272_ - from.f_77272_;
            int drop = from.f_77272_ - to.f_77272_;
            if (drop > 8) {
                return false;
            }
            int hDistManhattan = Math.abs(to.f_77271_ - from.f_77271_) + Math.abs(to.f_77273_ - from.f_77273_);
            if (rise >= 3 && hDistManhattan <= 1) {
                return false; // impassable sheer jump vertical slope
            }
        }
        return true;
    }

    /**
     * Probes sideways and backward candidates around the NPC to find a walkable escape spot
     * when it is wedged against a wall.
     */
    public BlockPos escapeCliffFace(ServerLevel sl, double dirX, double dirZ, int curY) {
        // Angle of the travel direction in the x-z plane; the escape candidates are measured from
        // it.
        double baseAngle = Math.atan2(dirZ, dirX);
        // Keeps the current bypass side, or picks one at random when none is set.
        int preferredSide = bypassDirection != 0 ? bypassDirection : (npc.m_217043_().m_188499_() ? 1 : -1);

        double[] escapeAngleOffsets;
        // Offsets of 1.5708, 1.9199, 2.3562 and 2.7925 radians are 90, 110, 135 and 160 degrees:
        // sideways first, then increasingly backward, preferred side first.
        if (preferredSide > 0) {
            // Positive side first
            escapeAngleOffsets = new double[] {
                1.5708, 1.9199, 2.3562, -1.5708, -1.9199, -2.3562, 2.7925, -2.7925
            };
        } else {
            // Negative side first
            escapeAngleOffsets = new double[] {
                -1.5708, -1.9199, -2.3562, 1.5708, 1.9199, 2.3562, -2.7925, 2.7925
            };
        }
        // Distances are tried in the order 6, 4, 8, 3; the loop stops after the first distance
        // that yields any valid escape.
        double[] escapeDists = {6.0, 4.0, 8.0, 3.0};
        BlockPos bestEscapePos = null;
        Path bestEscapePath = null;
        double bestEscapeScore = -999999.0;
        int chosenSide = 0;

        for (double dist : escapeDists) {
            // Example for distance 6: floor search window max(6, 8) = 8, climb limit max(1, 3) =
            // 3, drop limit max(4, 8) = 8.
            int maxDySearch = Math.max(6, (int) Math.ceil(dist * 1.2));
            for (double angleOffset : escapeAngleOffsets) {
                double angle = baseAngle + angleOffset;
                int candX = (int) Math.floor(npc.m_20185_() + Math.cos(angle) * dist);
                int candZ = (int) Math.floor(npc.m_20189_() + Math.sin(angle) * dist);
                
                BlockPos floor = findWalkableFloorNear(sl, candX, candZ, curY, maxDySearch);
                if (floor != null) {
                    int dy = floor.m_123342_() - curY;
                    int maxAllowedClimb = Math.max(1, (int) Math.ceil(dist * 0.5));
                    int maxAllowedDrop = Math.max(4, (int) Math.ceil(dist * 1.2));
                    if (dy <= maxAllowedClimb && dy >= -maxAllowedDrop) {
                        // The target position is passed with 1 as the second argument. The path is
                        // kept if it passes m_77403_ or has at least two nodes, and only if
                        // isSteppedPathWalkable accepts it.
                        Path p = npc.m_21573_().m_7864_(floor, 1);
                        if (p != null && (p.m_77403_() || p.m_77398_() >= 2)) {
                            // Reject path if its stepped-walkability would actually force a jump climb
                            if (isSteppedPathWalkable(p, curY)) {
                                // Flatter and farther spots score higher, with 50 extra on the
                                // preferred side. Example: distance 6, dy -2 on the preferred side
                                // gives 100 - 30 + 30 + 50 = 150.
                                double score = 100.0 - Math.abs(dy) * 15.0 + dist * 5.0;
                                int side = angleOffset > 0 ? 1 : -1;
                                if (side == preferredSide) score += 50.0;
                                
                                if (score > bestEscapeScore) {
                                    bestEscapeScore = score;
                                    bestEscapePos = floor;
                                    bestEscapePath = p;
                                    chosenSide = side;
                                }
                            }
                        }
                    }
                }
            }
            if (bestEscapePath != null) break; // Stop probing other distances once an escape is found
        }

        if (bestEscapePos != null && bestEscapePath != null) {
            // The waypoint is the floor itself when the path passes m_77403_, otherwise the path's
            // m_77395_ node. The 40-call lock then holds this side in the following searches.
            currentStageWaypoint = bestEscapePath.m_77403_() ? bestEscapePos : new BlockPos(bestEscapePath.m_77395_().f_77271_, bestEscapePath.m_77395_().f_77272_, bestEscapePath.m_77395_().f_77273_);
            bypassDirection = chosenSide;
            bypassLockTicks = 40;
            npc.m_21573_().m_26536_(bestEscapePath, getAdaptiveGuideSpeed());
            npc.m_21563_().m_24950_(currentStageWaypoint.m_123341_() + 0.5, currentStageWaypoint.m_123342_() + 1.2, currentStageWaypoint.m_123343_() + 0.5, 30f, 30f);
            return currentStageWaypoint;
        }
        return null;
    }

    /**
     * Stage 1: Check direct forward progress safely with hysteresis and allowing water,
     * then forward deflection (stage 2) and flanking contour (stage 3).
     */
    public BlockPos findAdvancingCorridorWaypoint(ServerLevel sl, double dirX, double dirZ, double baseAngle, int curY, double horizontalDist) {
        // The stage distance is capped at 16. The lock is decremented here, once per call, which
        // is why bypasses wear off only while this stage runs.
        double stageDist = Math.min(16.0, horizontalDist);
        if (bypassLockTicks > 0) bypassLockTicks--;
        int preferredSide = bypassDirection;
        // Target height when a target is set, else the NPC's own height, so climbing is false
        // without a target.
        int targetY = (npc.getGuideTargetPos() != null && !npc.getGuideTargetPos().equals(BlockPos.f_121853_)) ? npc.getGuideTargetPos().m_123342_() : curY;
        
        BlockPos targetPos = npc.getGuideTargetPos();
        
        // Both probes run from the exact NPC position. Either one blocks the straight-line stage
        // for this call.
        boolean cliffDirectlyAhead = isImpassableCliffAhead(sl, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), dirX, dirZ, targetPos);
        boolean chasmDirectlyAhead = isDropOrChasmAhead(sl, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), dirX, dirZ, targetPos);
        boolean hazardDirectlyAhead = cliffDirectlyAhead || chasmDirectlyAhead;
        
        boolean climbing = targetY > curY;

        // Stage 1, straight ahead: tried only with no hazard directly ahead and no active bypass
        // lock.
        if (!hazardDirectlyAhead && bypassLockTicks <= 0) {
            double[] straightDists;
            // When climbing, near distances come first so the NPC steps up gradually. Otherwise
            // far ones come first. Example: with horizontalDist 30 the stage distance is 16,
            // giving 4, 6, 8, 12, 16 when climbing and 16, 12, 8, 4 when not; with horizontalDist
            // 10 they are 5, 10 and 10, 6.
            if (climbing) {
                straightDists = stageDist >= 12.0 
                    ? new double[] {4.0, 6.0, 8.0, 12.0, stageDist} 
                    : new double[] {Math.max(3.5, stageDist * 0.5), stageDist};
            } else {
                straightDists = stageDist >= 12.0 
                    ? new double[] {stageDist, 12.0, 8.0, 4.0} 
                    : new double[] {stageDist, Math.max(3.5, stageDist * 0.6)};
            }
            for (double dist : straightDists) {
                // Example for distance 16: search window 24, climb limit 20 (16 times 1.25), drop
                // limit 23 (ceiling of 22.4).
                int maxDySearch = Math.max(8, (int) Math.ceil(dist * 1.5));
                int candX = (int) Math.floor(npc.m_20185_() + dirX * dist);
                int candZ = (int) Math.floor(npc.m_20189_() + dirZ * dist);
                BlockPos floor = findWalkableFloorNear(sl, candX, candZ, curY, maxDySearch, targetY);
                if (floor != null) {
                    int dy = floor.m_123342_() - curY;
                    int maxAllowedClimb = Math.max(3, (int) Math.ceil(dist * 1.25));
                    int maxAllowedDrop = Math.max(4, (int) Math.ceil(dist * 1.4));
                    if (dy <= maxAllowedClimb && dy >= -maxAllowedDrop) {
                        // A land path here must pass m_77403_; the later stages also accept paths
                        // with two or more nodes.
                        Path p = npc.m_21573_().m_7864_(floor, 1);
                        boolean isWaterSpot = sl.m_8055_(floor).m_60819_().m_205070_(FluidTags.f_13131_);
                        boolean validLandPath = (p != null && p.m_77403_() && isSteppedPathWalkable(p, curY));
                        boolean validWaterPath = false;
                        // Water spots need no path. A block raycast from the NPC's eyes to the
                        // spot centre, ignoring fluids, must miss or hit the spot itself.
                        if (isWaterSpot) {
                            Vec3 eye = npc.m_146892_();
                            Vec3 targetVec = new Vec3(floor.m_123341_() + 0.5, floor.m_123342_() + 0.5, floor.m_123343_() + 0.5);
                            BlockHitResult hit = sl.m_45547_(new ClipContext(eye, targetVec, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc));
                            validWaterPath = (hit.m_6662_() == HitResult.Type.MISS) || hit.m_82425_().equals(floor);
                        }
                        if (validLandPath || validWaterPath) {
                            com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Straight-Line Priority picked waypoint at [{}, {}, {}], dist={}m, dy={}", floor.m_123341_(), floor.m_123342_(), floor.m_123343_(), (int)dist, dy);
                            // A straight pick clears the bypass side and lock, so later searches
                            // start from neutral.
                            bypassDirection = 0; // Reset alternative paths
                            bypassLockTicks = 0;
                            if (validLandPath && p != null) {
                                currentStageWaypoint = p.m_77403_() ? floor : new BlockPos(p.m_77395_().f_77271_, p.m_77395_().f_77272_, p.m_77395_().f_77273_);
                                npc.m_21573_().m_26536_(p, getAdaptiveGuideSpeed());
                            } else {
                                currentStageWaypoint = floor;
                                npc.m_21573_().m_26519_(floor.m_123341_() + 0.5, floor.m_123342_(), floor.m_123343_() + 0.5, getAdaptiveGuideSpeed());
                            }
                            npc.m_21563_().m_24950_(currentStageWaypoint.m_123341_() + 0.5, currentStageWaypoint.m_123342_() + 1.2, currentStageWaypoint.m_123343_() + 0.5, 30f, 30f);
                            pathFailCount = 0;
                            return currentStageWaypoint;
                        }
                    }
                }
            }
        }

        // If straight line is blocked or bypass move is locked, perform a forward deflection sweep to step climb normal mountain sides
        double[] probeDists;
        // Stage 2, forward deflection: the same near-first or far-first ordering, with probe
        // points turned 15, 30 and 45 degrees to each side.
        if (climbing) {
            probeDists = stageDist >= 12.0 
                ? new double[] {3.5, 6.0, 10.0, stageDist} 
                : new double[] {Math.max(3.5, stageDist * 0.5), stageDist};
        } else {
            probeDists = stageDist >= 12.0 
                ? new double[] {stageDist, 10.0, 6.0, 3.5} 
                : new double[] {stageDist, Math.max(3.5, stageDist * 0.5)};
        }

        // Preferred side first; with no side set, the positive side goes first.
        double[] deflectionAngles;
        if (preferredSide > 0) {
            deflectionAngles = new double[] {0.2618, -0.2618, 0.5236, -0.5236, 0.7854, -0.7854}; // ±15, ±30, ±45 deg
        } else if (preferredSide < 0) {
            deflectionAngles = new double[] {-0.2618, 0.2618, -0.5236, 0.5236, -0.7854, 0.7854};
        } else {
            deflectionAngles = new double[] {0.2618, -0.2618, 0.5236, -0.5236, 0.7854, -0.7854};
        }

        BlockPos bestForwardPos = null;
        Path bestForwardPath = null;
        double bestForwardScore = -999999.0;
        int chosenForwardSide = 0;

        for (double dist : probeDists) {
            int maxDySearch = Math.max(8, (int) Math.ceil(dist * 1.5));
            for (double angleOffset : deflectionAngles) {
                double angle = baseAngle + angleOffset;
                int candX = (int) Math.floor(npc.m_20185_() + Math.cos(angle) * dist);
                int candZ = (int) Math.floor(npc.m_20189_() + Math.sin(angle) * dist);
                
                BlockPos floor = findWalkableFloorNear(sl, candX, candZ, curY, maxDySearch, targetY);
                if (floor != null) {
                    int dy = floor.m_123342_() - curY;
                    int maxAllowedClimb = Math.max(3, (int) Math.ceil(dist * 1.25));
                    int maxAllowedDrop = Math.max(4, (int) Math.ceil(dist * 1.4));
                    if (dy <= maxAllowedClimb && dy >= -maxAllowedDrop) {
                        Path p = npc.m_21573_().m_7864_(floor, 1);
                        boolean isWaterSpot = sl.m_8055_(floor).m_60819_().m_205070_(FluidTags.f_13131_);
                        boolean validLandPath = (p != null && (p.m_77403_() || p.m_77398_() >= 2) && isSteppedPathWalkable(p, curY));
                        boolean validWaterPath = false;
                        if (isWaterSpot) {
                            Vec3 eye = npc.m_146892_();
                            Vec3 targetVec = new Vec3(floor.m_123341_() + 0.5, floor.m_123342_() + 0.5, floor.m_123343_() + 0.5);
                            BlockHitResult hit = sl.m_45547_(new ClipContext(eye, targetVec, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc));
                            validWaterPath = (hit.m_6662_() == HitResult.Type.MISS) || hit.m_82425_().equals(floor);
                        }
                        if (validLandPath || validWaterPath) {
                            // Candidates closest to the forward direction score highest. Example
                            // when climbing: 15 degrees gives about 290, distance 10 adds 80, dy 3
                            // on land adds 185 plus 120, and 8 blocks of progress add 80, for
                            // about 755. That is above 450, so the search stops after this
                            // distance.
                            double angleScore = Math.cos(angleOffset) * 300.0;
                            double distScore = dist * 8.0;
                            double yScore;
                            double steppedClimbBonus = 0.0;
                            
                            // Climbing rewards any rise and gives 50 for level or falling spots.
                            // Otherwise a level spot gives 120, a drop 90 and a rise 30.
                            if (targetY > curY) {
                                yScore = (dy > 0) ? (140.0 + dy * 15.0) : 50.0;
                                steppedClimbBonus = (dy > 0 && validLandPath) ? 120.0 : 0.0;
                            } else {
                                yScore = (dy == 0) ? 120.0 : ((dy < 0) ? 90.0 : 30.0);
                            }
                            // Progress is 10 points per block the candidate is horizontally closer
                            // to the target than the NPC; moving away goes negative.
                            double progressScore = 0.0;
                            if (targetPos != null) {
                                double cdx = targetPos.m_123341_() + 0.5 - (floor.m_123341_() + 0.5);
                                double cdz = targetPos.m_123343_() + 0.5 - (floor.m_123343_() + 0.5);
                                double candHorizontalDist = Math.sqrt(cdx * cdx + cdz * cdz);
                                progressScore = (horizontalDist - candHorizontalDist) * 10.0;
                            }
                            
                            int side = angleOffset > 0 ? 1 : -1;
                            // The side bonus needs a live lock, and the lock was already
                            // decremented at entry, so a lock of 1 no longer counts.
                            double sideBonus = (side == preferredSide && bypassLockTicks > 0) ? 30.0 : 0.0;
                            
                            double score = angleScore + distScore + yScore + steppedClimbBonus + progressScore + sideBonus;
                            if (isWaterSpot) score -= 35.0; // Penalize against water at Stage 2
                            if (score > bestForwardScore) {
                                bestForwardScore = score;
                                bestForwardPos = floor;
                                bestForwardPath = p;
                                chosenForwardSide = side;
                            }
                        }
                    }
                }
            }
            // The distance loop stops early only for a score above 450. Otherwise every distance
            // is probed and the best overall wins, provided it is above 0.
            if (bestForwardPos != null && bestForwardScore > 450.0) break; // Stop if we found an excellent forward slope
        }

        // A chosen deflection sets the bypass side to the candidate's side and locks it for 35
        // calls.
        if (bestForwardPos != null && bestForwardScore > 0.0) {
            com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Stage 2 (Forward Deflect / Step Climb) picked waypoint at [{}, {}, {}], dy={}, score={}", bestForwardPos.m_123341_(), bestForwardPos.m_123342_(), bestForwardPos.m_123343_(), (bestForwardPos.m_123342_() - curY), (int)bestForwardScore);
            if (bestForwardPath != null) {
                currentStageWaypoint = bestForwardPath.m_77403_() ? bestForwardPos : new BlockPos(bestForwardPath.m_77395_().f_77271_, bestForwardPath.m_77395_().f_77272_, bestForwardPath.m_77395_().f_77273_);
                npc.m_21573_().m_26536_(bestForwardPath, getAdaptiveGuideSpeed());
            } else {
                currentStageWaypoint = bestForwardPos;
                npc.m_21573_().m_26519_(bestForwardPos.m_123341_() + 0.5, bestForwardPos.m_123342_(), bestForwardPos.m_123343_() + 0.5, getAdaptiveGuideSpeed());
            }
            bypassDirection = chosenForwardSide;
            bypassLockTicks = 35;
            npc.m_21563_().m_24950_(currentStageWaypoint.m_123341_() + 0.5, currentStageWaypoint.m_123342_() + 1.2, currentStageWaypoint.m_123343_() + 0.5, 30f, 30f);
            pathFailCount = 0;
            return currentStageWaypoint;
        }
        
        // Stage 3: Forward / Lateral Flank Contour around the mountain or obstacle
        double[] flankingAngles;
        // Stage 3, flanking: offsets of 60, 75 and 90 degrees, preferred side first, or
        // alternating sides when none is set.
        if (preferredSide > 0) {
            flankingAngles = new double[] {
                1.0472, 1.309, 1.5708,
                -1.0472, -1.309, -1.5708
            };
        } else if (preferredSide < 0) {
            flankingAngles = new double[] {
                -1.0472, -1.309, -1.5708,
                1.0472, 1.309, 1.5708
            };
        } else {
            flankingAngles = new double[] {
                1.0472, -1.0472,
                1.309, -1.309,
                1.5708, -1.5708
            };
        }

        // After 20 stuck ticks or 2 failures, 105 and 120 degree offsets are appended so the NPC
        // can back away along a wall. They are put positive side first unless the preferred side
        // is negative.
        if (stuckTicks >= 20 || pathFailCount >= 2) {
            double[] extremeAngles;
            if (preferredSide >= 0) {
                extremeAngles = new double[] {
                    1.8326, // 105 deg
                    -1.8326, // -105 deg
                    2.0944, // 120 deg
                    -2.0944 // -120 deg
                };
            } else {
                extremeAngles = new double[] {
                    -1.8326, // -105 deg
                    1.8326, // 105 deg
                    -2.0944, // -120 deg
                    2.0944 // 120 deg
                };
            }
            double[] combined = new double[flankingAngles.length + extremeAngles.length];
            System.arraycopy(flankingAngles, 0, combined, 0, flankingAngles.length);
            System.arraycopy(extremeAngles, 0, combined, flankingAngles.length, extremeAngles.length);
            flankingAngles = combined;
        }

        // Far points are probed first so the contour goes well around an obstacle.
        double[] flankDists = {14.0, 10.0, 7.0, 4.0};

        BlockPos bestFlankPos = null;
        Path bestFlankPath = null;
        double bestFlankScore = -999999.0;
        int chosenFlankSide = 0;

        // Example for distance 14: search window 21, climb limit 18, drop limit 20.
        for (double dist : flankDists) {
            int maxDySearch = Math.max(6, (int) Math.ceil(dist * 1.5));
            for (double angleOffset : flankingAngles) {
                double angle = baseAngle + angleOffset;
                int candX = (int) Math.floor(npc.m_20185_() + Math.cos(angle) * dist);
                int candZ = (int) Math.floor(npc.m_20189_() + Math.sin(angle) * dist);
                
                BlockPos floor = findWalkableFloorNear(sl, candX, candZ, curY, maxDySearch, targetY);
                if (floor == null) continue;
                
                int dy = floor.m_123342_() - curY;
                int maxAllowedClimb = Math.max(3, (int) Math.ceil(dist * 1.25));
                int maxAllowedDrop = Math.max(4, (int) Math.ceil(dist * 1.4));
                if (dy <= maxAllowedClimb && dy >= -maxAllowedDrop) { // Permissive drop limit to allow falling into sinkholes or basins!
                    Path p = npc.m_21573_().m_7864_(floor, 1);
                    // Unlike stage 2, flank candidates need a walkable path; water spots are never
                    // accepted without one.
                    if (p == null || (!p.m_77403_() && p.m_77398_() < 2) || !isSteppedPathWalkable(p, curY)) continue;
                    
                    // Score horizontal progress towards the quest destination
                    double yScore = targetY > curY ? (dy > 0 ? (100.0 + dy * 10.0) : 50.0) : (dy == 0 ? 70.0 : 40.0);
                    // The base of 150 plus 60, with yScore of at least 40 and a dist term of 5 per
                    // block, outweighs the negative progress of at most about 5 per block moved
                    // away. Example: distance 14, level, 10 blocks away gives 210 + 70 + 70 - 50 =
                    // 300.
                    double progressScore = 0.0;
                    if (targetPos != null) {
                        double cdx = targetPos.m_123341_() + 0.5 - (floor.m_123341_() + 0.5);
                        double cdz = targetPos.m_123343_() + 0.5 - (floor.m_123343_() + 0.5);
                        double candHorizontalDist = Math.sqrt(cdx * cdx + cdz * cdz);
                        double delta = horizontalDist - candHorizontalDist;
                        // Moving closer earns 8 per block and moving away costs 5 per block, so
                        // backing around an obstacle stays possible.
                        progressScore = (delta >= 0) ? (delta * 8.0) : (delta * 5.0); // Penalized if moving away, but still accessible!
                    }
                    
                    double contourBonus = 60.0;
                    // The 80-point side bonus applied below exceeds most other differences, so the
                    // flank stays on the current side unless that side has no candidate.
                    double score = 150.0 + contourBonus + yScore + (dist * 5.0) + progressScore;
                    
                    boolean isWaterSpot = sl.m_8055_(floor).m_60819_().m_205070_(FluidTags.f_13131_);
                    if (isWaterSpot) score -= 35.0;

                    // Favor side matching into steering inertia
                    int side = angleOffset > 0 ? 1 : -1;
                    if (preferredSide == side) score += 80.0; // Strong inertia bias to maintain the bypass side
                    
                    if (score > bestFlankScore) {
                        bestFlankScore = score;
                        bestFlankPos = floor;
                        bestFlankPath = p;
                        chosenFlankSide = side;
                    }
                }
            }
            // Any candidate scores above 200 unless water and heavy backtracking stack up, so the
            // search usually ends at the first distance that yields one.
            if (bestFlankPos != null && bestFlankScore > 200.0) break;
        }

        if (bestFlankPos != null && bestFlankPath != null) {
            com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Stage 3 (Flank Contour - Mountain Too High/Steep) picked waypoint at [{}, {}, {}], side={}, score={}", bestFlankPos.m_123341_(), bestFlankPos.m_123342_(), bestFlankPos.m_123343_(), chosenFlankSide, (int)bestFlankScore);
            currentStageWaypoint = bestFlankPath.m_77403_() ? bestFlankPos : new BlockPos(bestFlankPath.m_77395_().f_77271_, bestFlankPath.m_77395_().f_77272_, bestFlankPath.m_77395_().f_77273_);
            bypassDirection = chosenFlankSide;
            bypassLockTicks = 35;
            npc.m_21573_().m_26536_(bestFlankPath, getAdaptiveGuideSpeed());
            npc.m_21563_().m_24950_(currentStageWaypoint.m_123341_() + 0.5, currentStageWaypoint.m_123342_() + 1.2, currentStageWaypoint.m_123343_() + 0.5, 30f, 30f);
            pathFailCount = 0;
            return currentStageWaypoint;
        }
        
        return null;
    }

    /**
     * Forest Weave Fallback (skims logs and foliage carefully).
     * If the immediate corridor is blocked by trees, weave up to 10 blocks around trees.
     */
    public BlockPos findForestWeaveWaypoint(ServerLevel sl, double dirX, double dirZ, double baseAngle, int curY, double horizontalDist) {
        // Probe distances are capped at 10. Example: 10 gives 10, 6, 3.5; 5 gives 5 and 3.
        double maxDist = Math.min(10.0, horizontalDist);
        double[] weaveDists = maxDist >= 7.0 ? new double[] {maxDist, 6.0, 3.5} : new double[] {maxDist, Math.max(3.0, maxDist * 0.6)};
        // Offsets from 0 to 60 degrees in 15-degree steps, alternating sides, straight ahead
        // first.
        double[] weaveAngles = {0.0, 0.2618, -0.2618, 0.5236, -0.5236, 0.7854, -0.7854, 1.0472, -1.0472};

        BlockPos targetPos = npc.getGuideTargetPos();
        BlockPos bestFloor = null;
        Path bestPath = null;
        double bestScore = -999999.0;

        for (double dist : weaveDists) {
            int maxDySearch = Math.max(6, (int) Math.ceil(dist * 1.2));
            for (double angleOffset : weaveAngles) {
                double angle = baseAngle + angleOffset;
                int centerX = (int) Math.floor(npc.m_20185_() + Math.cos(angle) * dist);
                int centerZ = (int) Math.floor(npc.m_20189_() + Math.sin(angle) * dist);

                BlockPos floor = findWalkableFloorNear(sl, centerX, centerZ, curY, maxDySearch);
                // A probe point inside a trunk has no floor, so the 8 neighbouring columns are
                // tried in order and the first with a floor is used.
                if (floor == null) {
                    // Try 1-block neighbors to find a clear walkable pocket if the direct coordinate hits a tree trunk
                    int[][] offsets = {{1,0}, {-1,0}, {0,1}, {0,-1}, {1,1}, {-1,-1}, {1,-1}, {-1,1}};
                    for (int[] off : offsets) {
                        BlockPos jitterFloor = findWalkableFloorNear(sl, centerX + off[0], centerZ + off[1], curY, maxDySearch);
                        if (jitterFloor != null) {
                            floor = jitterFloor;
                            break;
                        }
                    }
                }

                if (floor != null) {
                    int dy = floor.m_123342_() - curY;
                    // The forest weave accepts only small height changes: up to 3 up or 4 down.
                    if (dy <= 3 && dy >= -4) {
                        Path p = npc.m_21573_().m_7864_(floor, 1);
                        if (p != null && (p.m_77403_() || p.m_77398_() >= 2) && isSteppedPathWalkable(p, curY)) {
                            // Example: straight ahead at distance 10 with 10 blocks of progress
                            // scores 120 + 80 + 100 = 300, above 250, so the search ends after
                            // that distance.
                            double angleScore = Math.cos(angleOffset) * 120.0;
                            double distScore = dist * 8.0;
                            double progressScore = 0.0;
                            if (targetPos != null) {
                                double cdx = targetPos.m_123341_() + 0.5 - (floor.m_123341_() + 0.5);
                                double cdz = targetPos.m_123343_() + 0.5 - (floor.m_123343_() + 0.5);
                                double candHorizontalDist = Math.sqrt(cdx * cdx + cdz * cdz);
                                progressScore = (horizontalDist - candHorizontalDist) * 10.0;
                            }

                            double score = angleScore + distScore + progressScore;
                            if (score > bestScore) {
                                bestScore = score;
                                bestFloor = floor;
                                bestPath = p;
                            }
                        }
                    }
                }
            }
            if (bestFloor != null && bestScore > 250.0) break;
        }

        if (bestFloor != null && bestPath != null) {
            com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Stage Forest Weave picked waypoint at [{}, {}, {}], dy={}, score={}", bestFloor.m_123341_(), bestFloor.m_123342_(), bestFloor.m_123343_(), (bestFloor.m_123342_() - curY), (int)bestScore);
            currentStageWaypoint = bestPath.m_77403_() ? bestFloor : new BlockPos(bestPath.m_77395_().f_77271_, bestPath.m_77395_().f_77272_, bestPath.m_77395_().f_77273_);
            // Weaving is not a detour side, so it clears the bypass side and lock.
            bypassDirection = 0;
            bypassLockTicks = 0;
            npc.m_21573_().m_26536_(bestPath, getAdaptiveGuideSpeed());
            npc.m_21563_().m_24950_(currentStageWaypoint.m_123341_() + 0.5, currentStageWaypoint.m_123342_() + 1.2, currentStageWaypoint.m_123343_() + 0.5, 30f, 30f);
            pathFailCount = 0;
            return currentStageWaypoint;
        }

        return null;
    }

    /**
     * Ravine Rim Detour.
     * Scans candidates along the rim of the ravine (4 to 14 blocks out to the left/right)
     * to find a safe ring crossing or bridging pocket.
     */
    public BlockPos findRavineDetourWaypoint(ServerLevel sl, double dirX, double dirZ, double baseAngle, int curY, double horizontalDist) {
        BlockPos targetPos = npc.getGuideTargetPos();
        // The ravine detour runs only when a chasm lies ahead or a bypass lock is still active.
        boolean chasmAhead = isDropOrChasmAhead(sl, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), dirX, dirZ, targetPos);
        if (!chasmAhead && bypassLockTicks <= 0) return null;

        // Keeps the current side or picks one at random, as escapeCliffFace does.
        int preferredSide = bypassDirection != 0 ? bypassDirection : (npc.m_217043_().m_188499_() ? 1 : -1);
        
        double[] rimAngleOffsets;
        if (preferredSide > 0) {
            rimAngleOffsets = new double[] {
                1.309, 
                1.5708, 
                1.0472, 
                1.8326, 
                2.0944, 
                2.3562, 
                -1.309, 
                -1.5708, 
                -1.0472,
                -1.8326,
                -2.0944,
                -2.3562
            };
        } else {
            rimAngleOffsets = new double[] {
                -1.309, 
                -1.5708, 
                -1.0472, 
                -1.8326, 
                -2.0944, 
                -2.3562, 
                1.309, 
                1.5708, 
                1.0472,
                1.8326,
                2.0944,
                2.3562
            };
        }

        // Rim offsets are 75, 90, 60, 105, 120 and 135 degrees per side. Points are probed from 14
        // blocks inward so that a wide crossing is found before a near one.
        double[] rimDists = {14.0, 10.0, 7.0, 4.0};
        BlockPos bestPos = null;
        Path bestPath = null;
        double bestScore = -999999.0;
        int chosenSide = preferredSide;

        for (double dist : rimDists) {
            for (double angleOffset : rimAngleOffsets) {
                double angle = baseAngle + angleOffset;
                int candX = (int) Math.floor(npc.m_20185_() + Math.cos(angle) * dist);
                int candZ = (int) Math.floor(npc.m_20189_() + Math.sin(angle) * dist);
                
                // Only a 3-block window with at most 2 blocks of height change is allowed, which
                // keeps the NPC on the rim and out of the ravine.
                BlockPos floor = findWalkableFloorNear(sl, candX, candZ, curY, 3);
                
                if (floor != null) {
                    int dy = floor.m_123342_() - curY;
                    if (Math.abs(dy) <= 2) {
                        Path p = npc.m_21573_().m_7864_(floor, 1);
                        // The path must pass m_77403_, and its m_77395_ node must sit within 1
                        // block of the floor's height, so a route dipping into the ravine to its
                        // end is refused.
                        if (p != null && p.m_77403_() && Math.abs(p.m_77395_().f_77272_ - floor.m_123342_()) <= 1 && isSteppedPathWalkable(p, curY)) {
                            int side = angleOffset > 0 ? 1 : -1;
                            double sideBonus = (side == preferredSide) ? 150.0 : 0.0;
                            
                            // Prioritize further distances safely
                            double distBonus = dist * 8.0;
                            
                            // A rim point from which the drop probe toward the target finds no
                            // chasm counts as past the chasm and earns 800.
                            boolean clearedChasm = false;
                            if (targetPos != null) {
                                double cdx = targetPos.m_123341_() + 0.5 - (floor.m_123341_() + 0.5);
                                double cdz = targetPos.m_123343_() + 0.5 - (floor.m_123343_() + 0.5);
                                double cDist = Math.sqrt(cdx * cdx + cdz * cdz);
                                if (cDist > 1.0) {
                                    clearedChasm = !isDropOrChasmAhead(sl, floor.m_123341_() + 0.5, floor.m_123342_(), floor.m_123343_() + 0.5, cdx / cDist, cdz / cDist, targetPos);
                                }
                            }
                            double breakthroughBonus = clearedChasm ? 800.0 : 0.0;
                            
                            double progressScore = 0.0;
                            if (targetPos != null) {
                                double cdx = targetPos.m_123341_() + 0.5 - (floor.m_123341_() + 0.5);
                                double cdz = targetPos.m_123343_() + 0.5 - (floor.m_123343_() + 0.5);
                                double candHorizontalDist = Math.sqrt(cdx * cdx + cdz * cdz);
                                progressScore = (horizontalDist - candHorizontalDist) * 5.0;
                            }
                            
                            // Example: preferred side, distance 14, past the chasm, 4 blocks of
                            // progress, dy 1: 400 + 150 + 112 + 800 + 20 - 10 = 1472. Without the
                            // 800 the total stays below 900, so the early stop below needs a point
                            // past the chasm.
                            double score = 400.0 + sideBonus + distBonus + breakthroughBonus + progressScore - (Math.abs(dy) * 10.0);

                            if (score > bestScore) {
                                bestScore = score;
                                bestPos = floor;
                                bestPath = p;
                                chosenSide = side;
                            }
                        }
                    }
                }
            }
            if (bestPos != null && bestScore > 900.0) break; // A spot past the chasm was found
        }

        if (bestPos != null && bestPath != null) {
            com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Ravine Rim Detour picked waypoint at [{}, {}, {}], side={}, score={}", bestPos.m_123341_(), bestPos.m_123342_(), bestPos.m_123343_(), chosenSide, (int)bestScore);
            currentStageWaypoint = bestPos;
            bypassDirection = chosenSide;
            // A 60-call lock, the longest of the stages, keeps the NPC on this rim long enough to
            // get around.
            bypassLockTicks = 60;
            npc.m_21573_().m_26536_(bestPath, getAdaptiveGuideSpeed());
            npc.m_21563_().m_24950_(bestPos.m_123341_() + 0.5, bestPos.m_123342_() + 1.2, bestPos.m_123343_() + 0.5, 30f, 30f);
            pathFailCount = 0;
            return bestPos;
        }

        return null;
    }

    /**
     * Master helper that orchestrates the staged navigation systems:
     * advancing corridor, ravine detour, forest weave, then cliff escape while fewer than 6 failures.
     */
    public BlockPos findBestStageCorridorWaypoint(ServerLevel sl, double dirX, double dirZ, double baseAngle, int curY, double horizontalDist) {
        // Stages run in a fixed order and the first non-null result wins; each of these methods
        // has already started navigation before returning. This method never raises pathFailCount;
        // navigateToTarget does that when all stages return null.
        BlockPos advancingPos = findAdvancingCorridorWaypoint(sl, dirX, dirZ, baseAngle, curY, horizontalDist);
        if (advancingPos != null) {
            pathFailCount = 0; // reset path fail counter on success
            return advancingPos;
        }

        BlockPos ravinePos = findRavineDetourWaypoint(sl, dirX, dirZ, baseAngle, curY, horizontalDist);
        if (ravinePos != null) {
            pathFailCount = 0;
            return ravinePos;
        }

        BlockPos forestPos = findForestWeaveWaypoint(sl, dirX, dirZ, baseAngle, curY, horizontalDist);
        if (forestPos != null) {
            pathFailCount = 0;
            return forestPos;
        }

        // Cliff escape probe while fewer than 6 failures
        if (pathFailCount < 6) {
            // The cliff escape is tried only for the first 6 failures in a row, so repeated
            // failures stop probing sideways before fallback following takes over.
            BlockPos escape = escapeCliffFace(sl, dirX, dirZ, curY);
            if (escape != null) {
                return escape;
            }
        }

        return null;
    }

    /**
     * Probes for safe water waypoints cruising forward along waterways.
     */
    public BlockPos findWaterCorridorWaypoint(ServerLevel sl, double dirX, double dirZ, double baseAngle, int curY, double horizontalDist) {
        // Example: horizontalDist 30 probes 16, 12, 8, 4; horizontalDist 8 probes 8 and 4.8.
        double stageDist = Math.min(16.0, horizontalDist);
        double[] probeDists = stageDist >= 12.0 
            ? new double[] {stageDist, 12.0, 8.0, 4.0} 
            : new double[] {stageDist, Math.max(4.0, stageDist * 0.6)};
        double[] forwardAngles = {0.0, 0.2618, -0.2618, 0.5236, -0.5236};

        // Eye position used for every raycast below; it stays fixed during the scan.
        Vec3 eyePos = npc.m_146892_();

        for (double dist : probeDists) {
            for (double angleOffset : forwardAngles) {
                double angle = baseAngle + angleOffset;
                int candX = (int) Math.floor(npc.m_20185_() + Math.cos(angle) * dist);
                int candZ = (int) Math.floor(npc.m_20189_() + Math.sin(angle) * dist);

                // Scan vertical Column to find water surfaces
                for (int dy = 0; dy <= 4; dy++) {
                    // For each probe column, heights are tested from the NPC's level outward to 4
                    // above and below, lower first.
                    int[] testYs = (dy == 0) ? new int[]{curY} : new int[]{curY - dy, curY + dy};
                    for (int y : testYs) {
                        BlockPos waterPos = new BlockPos(candX, y, candZ);
                        BlockState bs = sl.m_8055_(waterPos);
                        BlockState aboveBs = sl.m_8055_(waterPos.m_7494_());
                        
                        // A water block qualifies if the cell above is air or holds no fluid and
                        // the raycast reaches it. The first match is returned without scoring,
                        // and, unlike the other finders, without starting navigation.
                        if (bs.m_60819_().m_205070_(FluidTags.f_13131_)) {
                            // Make sure it has clear head-space above it
                            if (aboveBs.m_60795_() || aboveBs.m_60819_().m_76178_()) {
                                // Raycast LOS check
                                Vec3 targetVec = new Vec3(candX + 0.5, y + 0.5, candZ + 0.5);
                                BlockHitResult hit = sl.m_45547_(new ClipContext(eyePos, targetVec, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, npc));
                                if (hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(waterPos)) {
                                    return waterPos; // Found valid clear water waypoint cruising forward
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Swimming entry: picks a water waypoint ahead (or a point straight ahead) and directly commands movement towards it.
     */
    public boolean handleWaterNavigation(ServerLevel sl, double dirX, double dirZ, double baseAngle, int curY, double horizontalDist) {
        // Without a water waypoint, the target is a point up to 12 blocks straight ahead at the
        // current height, which is not checked for water or standing room.
        BlockPos waterPos = findWaterCorridorWaypoint(sl, dirX, dirZ, baseAngle, curY, horizontalDist);
        if (waterPos == null) {
            // Fallback directly forward up to 12 blocks
            double fallbackDist = Math.min(12.0, horizontalDist);
            waterPos = new BlockPos(
                (int) Math.floor(npc.m_20185_() + dirX * fallbackDist),
                curY,
                (int) Math.floor(npc.m_20189_() + dirZ * fallbackDist)
            );
        }
        
        // Write it into our Stage waypoint to drive movement in m_8037_()
        this.currentStageWaypoint = waterPos;
        // Movement is left to run for 40 calls, and the stuck sample restarts at the current
        // position so the swim does not count as stuck.
        this.recalcPathDelay = 40; // Repath after 40 ticks
        this.stuckTicks = 0;
        this.lastStuckX = npc.m_20185_();
        this.lastStuckZ = npc.m_20189_();
        
        navLog("handleWaterNavigation picked water waypoint [{}, {}, {}] for {}", waterPos.m_123341_(), waterPos.m_123342_(), waterPos.m_123343_(), npc.m_5446_().getString());
        
        // Immediately pass command down to Minecraft pathing engine
        npc.m_21573_().m_26519_(waterPos.m_123341_() + 0.5, waterPos.m_123342_(), waterPos.m_123343_() + 0.5, getAdaptiveGuideSpeed());
        // The move goes to both the navigator and the m_21566_ controller, so the NPC keeps
        // heading for the point even if the navigator finds no path through water.
        npc.m_21566_().m_6849_(waterPos.m_123341_() + 0.5, waterPos.m_123342_(), waterPos.m_123343_() + 0.5, getAdaptiveGuideSpeed());
        npc.m_21563_().m_24950_(waterPos.m_123341_() + 0.5, waterPos.m_123342_() + 0.8, waterPos.m_123343_() + 0.5, 30f, 30f);
        
        // Always returns true, even when only the unchecked straight-ahead point was used.
        return true;
    }

    /**
     * Plans one step toward the guide target. With no target the NPC falls back to following.
     * Within 64 blocks it first checks for arrival and then tries a direct path. Then come a
     * tactical drop, the staged corridor search and water crossing. Each failed call raises
     * pathFailCount; the third flips the bypass side, and the sixth hands over to fallback
     * following.
     */
    public void navigateToTarget() {
        if (isFollowingBehind) {
            return; // Do not command navigator pathfinding if we are in simple fallback following mode
        }
        if (arrivedAtCurrentSite) {
            return; // Do not compute or command pathfinding when parked near a structure target
        }
        // A missing target goes to fallback following; without a player the flag is set directly,
        // since triggerFallbackFollow needs one for its messages.
        BlockPos targetPos = npc.getGuideTargetPos();
        if (targetPos == null || targetPos.equals(BlockPos.f_121853_)) {
            Player player = npc.getGuidePlayer();
            if (player != null && !isFollowingBehind) {
                triggerFallbackFollow(player, "NO_TARGET_POS");
            } else {
                isFollowingBehind = true;
            }
            return;
        }

        Level level = npc.m_9236_();
        if (!(level instanceof ServerLevel)) return;
        ServerLevel serverLevel = (ServerLevel) level;

        BlockPos effectiveTarget = targetPos;
        double dx = effectiveTarget.m_123341_() + 0.5 - npc.m_20185_();
        double dz = effectiveTarget.m_123343_() + 0.5 - npc.m_20189_();
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);

        // Near the target, arrival is checked before any pathing, so a player already at the site
        // ends navigation here.
        if (horizontalDist <= 64.0) {
            Player player = npc.getGuidePlayer();
            if (player != null && !arrivedAtCurrentSite) {
                double hDistSq = horizontalDist * horizontalDist;
                if (isPlayerAtStructure(player, effectiveTarget, hDistSq)) {
                    isFollowingBehind = false;
                    triggerArrival(player, effectiveTarget);
                    return;
                }
            }
            // The direct path is first requested with 2 as the second argument and retried with 4.
            // It must pass m_77403_ or have at least two nodes, and must be walkable in steps.
            Path directToTarget = npc.m_21573_().m_7864_(effectiveTarget, 2);
            if (directToTarget == null || (!directToTarget.m_77403_() && directToTarget.m_77398_() < 2)) {
                directToTarget = npc.m_21573_().m_7864_(effectiveTarget, 4);
            }
            // A usable direct path overrides all staged searches and clears the failure count and
            // bypass side.
            if (directToTarget != null && (directToTarget.m_77403_() || directToTarget.m_77398_() >= 2) && isSteppedPathWalkable(directToTarget, npc.m_146904_())) {
                this.currentStageWaypoint = directToTarget.m_77403_() ? effectiveTarget : new BlockPos(directToTarget.m_77395_().f_77271_, directToTarget.m_77395_().f_77272_, directToTarget.m_77395_().f_77273_);
                npc.m_21573_().m_26536_(directToTarget, getAdaptiveGuideSpeed());
                npc.m_21563_().m_24950_(this.currentStageWaypoint.m_123341_() + 0.5, this.currentStageWaypoint.m_123342_() + 1.2, this.currentStageWaypoint.m_123343_() + 0.5, 30f, 30f);
                pathFailCount = 0; // Reset because we found a valid direct path!
                bypassDirection = 0; // Reset bypass corner turns
                this.recalcPathDelay = 40;
                this.stuckTicks = 0;
                this.lastStuckX = npc.m_20185_();
                this.lastStuckZ = npc.m_20189_();
                return;
            }
        }

        // Direction values are computed only past the direct-path branch. horizontalDist is not
        // checked for zero here, so a target in the NPC's own column gives non-finite directions.
        int currentY = npc.m_146904_();
        double dirX = dx / horizontalDist;
        double dirZ = dz / horizontalDist;
        double baseAngle = Math.atan2(dz, dx);

        // Check for valid tactical drop jump of >= 3 and <= 8 blocks
        BlockPos tacticalDrop = checkTacticalDropJump(serverLevel, dirX, dirZ, currentY, effectiveTarget, horizontalDist);
        // A tactical drop is tried before the staged searches, so a short ledge toward the target
        // is preferred over walking around it.
        if (tacticalDrop != null) {
            com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Tactical drop jump <= 8 blocks triggered from [{}, {}, {}] towards [{}, {}, {}]",
                (int)npc.m_20185_(), currentY, (int)npc.m_20189_(), tacticalDrop.m_123341_(), tacticalDrop.m_123342_(), tacticalDrop.m_123343_());
            currentStageWaypoint = tacticalDrop;
            
            // Assume physical momentum of drop
            npc.m_21573_().m_26519_(tacticalDrop.m_123341_() + 0.5, tacticalDrop.m_123342_(), tacticalDrop.m_123343_() + 0.5, getAdaptiveGuideSpeed());
            npc.m_21566_().m_6849_(tacticalDrop.m_123341_() + 0.5, tacticalDrop.m_123342_(), tacticalDrop.m_123343_() + 0.5, getAdaptiveGuideSpeed());
            npc.m_21563_().m_24950_(tacticalDrop.m_123341_() + 0.5, tacticalDrop.m_123342_() + 1.2, tacticalDrop.m_123343_() + 0.5, 30f, 30f);
            
            // Add a tiny nudge of horizontal momentum to help carry it down the drop
            npc.m_20256_(npc.m_20184_().m_82520_(dirX * 0.2, 0.05, dirZ * 0.2));
            // The NPC also gets a small push along the travel direction and slightly upward to
            // carry it over the edge. After this replanning waits 30 calls.
            this.recalcPathDelay = 30; // Cooldown before repath
            this.stuckTicks = 0;
            this.pathFailCount = 0;
            this.lastStuckX = npc.m_20185_();
            this.lastStuckZ = npc.m_20189_();
            return;
        }

        BlockPos stagePos = null;
        com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] {} [{}, {}, {}] nav to target [{}, {}, {}] (dist: {}m, failCount: {})", 
            npc.m_5446_().getString(), (int)npc.m_20185_(), (int)npc.m_20186_(), (int)npc.m_20189_(),
            effectiveTarget.m_123341_(), effectiveTarget.m_123342_(), effectiveTarget.m_123343_(),
            String.format("%.1f", horizontalDist), pathFailCount);

        // Success resets the stuck sample and gives the chosen stage 40 calls before replanning.
        stagePos = findBestStageCorridorWaypoint(serverLevel, dirX, dirZ, baseAngle, currentY, horizontalDist);

        if (stagePos != null) {
            this.recalcPathDelay = 40;
            this.stuckTicks = 0;
            this.lastStuckX = npc.m_20185_();
            this.lastStuckZ = npc.m_20189_();
        } else {
            // Cross water when touching it or when a water body is ahead
            boolean isNearWater = npc.m_20069_() || 
                                 serverLevel.m_8055_(npc.m_20183_()).m_60819_().m_205070_(FluidTags.f_13131_) ||
                                 isWaterAhead(serverLevel, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), dirX, dirZ, 3);
                                 
            // Water handling comes only after every land stage failed and does not count as a path
            // failure.
            if (isNearWater) {
                com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Water body encountered ahead at [{}, {}, {}]. Cruising across water!",
                    (int)npc.m_20185_(), (int)npc.m_20186_(), (int)npc.m_20189_());
                handleWaterNavigation(serverLevel, dirX, dirZ, baseAngle, currentY, horizontalDist);
                return;
            }

            // Before a failure is counted, arrival is checked again using the NPC's own target
            // distance.
            Player player = npc.getGuidePlayer();
            if (player != null && !arrivedAtCurrentSite && isPlayerAtStructure(player, effectiveTarget, horizontalDist * horizontalDist)) {
                isFollowingBehind = false;
                triggerArrival(player, effectiveTarget);
                return;
            }

            // Example: the third failure in a row flips the bypass side and locks it for 35 calls.
            // The sixth flips it again but then returns into fallback following.
            pathFailCount++;
            com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.info("[NPC-NAV] Pathfinding failed attempt {}/6 for {} at [{}, {}, {}]",
                pathFailCount, npc.m_5446_().getString(), (int)npc.m_20185_(), (int)npc.m_20186_(), (int)npc.m_20189_());

            if (pathFailCount % 3 == 0) {
                bypassDirection = bypassDirection != 0 ? -bypassDirection : (npc.m_217043_().m_188499_() ? 1 : -1);
                bypassLockTicks = 35;
            }

            // Without a player the failures keep counting and replanning continues every 20 calls.
            if (pathFailCount >= 6 && player != null) {
                triggerFallbackFollow(player, "PATH_FAIL_6");
                return;
            }

            // After a failure, replanning waits a shorter 20 calls.
            this.recalcPathDelay = 20;
        }

        // Keep swimming momentum while in water, and a small push when water is just ahead
        if (npc.m_20069_()) {
            // The push runs after every path outcome except the early returns: 0.15 per call while
            // in water, 0.1 when water is within 2 steps ahead.
            npc.m_20256_(npc.m_20184_().m_82520_(dirX * 0.15, 0.05, dirZ * 0.15));
        } else if (isWaterAhead(serverLevel, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), dirX, dirZ, 2)) {
            npc.m_20256_(npc.m_20184_().m_82520_(dirX * 0.1, 0.0, dirZ * 0.1));
        }
    }

    /**
     * Checks the starts in pos's chunk whose box, grown by 8, contains pos; a width of 32 or more
     * in x or z counts as large. Any Throwable gives false.
     */
    public static boolean isLargeStructure(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) return false;
        try {
            ChunkAccess chunk = level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            if (chunk != null) {
                for (StructureStart start : chunk.m_6633_().values()) {
                    if (start != null && start.m_73603_()) {
                        BoundingBox bb = start.m_73601_();
                        if (bb.m_71051_(pos) || bb.m_191961_(8).m_71051_(pos)) {
                            // Get box dimensions
                            int spanX = bb.m_71056_();
                            int spanZ = bb.m_71058_();
                            if (spanX >= 32 || spanZ >= 32) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Arrival test. Cooldowns block it. Being inside structure bounds (player or NPC) passes at
     * once, skipping all later rules. Otherwise: the player or the NPC within 8 blocks of the
     * target, both within 4.5 blocks of its height, the player within 12 blocks of the NPC, and
     * building blocks near the target, NPC or player.
     */
    private boolean isPlayerAtStructure(Player player, BlockPos targetPos, double npcDistToTargetSqXZ) {
        if (player == null || targetPos == null || targetPos.equals(BlockPos.f_121853_)) {
            return false;
        }
        
        // Do not allow arrival during arrival/departure cooldowns
        if (arrivalCooldownTicks > 0 || departingSiteCooldownTicks > 0) return false;

        // Structure bounds check for the player or the NPC
        Level level = npc.m_9236_();
        if (level instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) level;
            if (isInsideStructureBounds(serverLevel, player.m_20183_(), targetPos) ||
                isInsideStructureBounds(serverLevel, npc.m_20183_(), targetPos)) {
                return true;
            }
        }
        
        // Horizontal distance checks
        double pDx = targetPos.m_123341_() + 0.5 - player.m_20185_();
        // Example: the player 5 blocks away passes the 8-block test even when the NPC is 10 away,
        // since either one being close is enough.
        double pDz = targetPos.m_123343_() + 0.5 - player.m_20189_();
        double playerDistToTargetSqXZ = pDx * pDx + pDz * pDz;
        
        // Arrives only within 8 blocks of the target coordinate
        boolean closeToTarget = (playerDistToTargetSqXZ <= 8.0 * 8.0) || (npcDistToTargetSqXZ <= 8.0 * 8.0);
        if (!closeToTarget) {
            return false;
        }

        // Vertical checks: Ensure both standing at the same height level as the structure quest site.
        double deltaYPlayer = Math.abs(player.m_20186_() - targetPos.m_123342_());
        // The height test applies to both, so a player in a cellar more than 4.5 below the target
        // does not arrive.
        double deltaYNpc = Math.abs(npc.m_20186_() - targetPos.m_123342_());
        if (deltaYPlayer > 4.5 || deltaYNpc > 4.5) {
            return false;
        }

        // Player must be within 12 blocks of the NPC horizontally
        double npcPlayerDx = player.m_20185_() - npc.m_20185_();
        double npcPlayerDz = player.m_20189_() - npc.m_20189_();
        double distToPlayerSqXZ = npcPlayerDx * npcPlayerDx + npcPlayerDz * npcPlayerDz;
        // Keeps the NPC from declaring arrival while the player is still far behind.
        if (distToPlayerSqXZ > 12.0 * 12.0) {
            return false;
        }

        // Verify there are building blocks near the target, the NPC or the player
        Level lvl = npc.m_9236_();
        // The target is searched with radius 8, the NPC and player with radius 6, each needing 4
        // building blocks.
        return hasSurfaceBuildingBlocksNearby(lvl, targetPos, 8, 4) ||
               hasSurfaceBuildingBlocksNearby(lvl, npc.m_20183_(), 6, 4) ||
               hasSurfaceBuildingBlocksNearby(lvl, player.m_20183_(), 6, 4);
    }

    private boolean isNearStructurePerimeter(Player player, BlockPos targetPos, double horizontalDistSq) {
        if (player == null || targetPos == null || targetPos.equals(BlockPos.f_121853_)) {
            return false;
        }
        if (isPlayerAtStructure(player, targetPos, horizontalDistSq)) {
            return true;
        }
        Level level = npc.m_9236_();
        return horizontalDistSq <= 64.0 
                && Math.abs(npc.m_20186_() - targetPos.m_123342_()) <= 4.0
                && npc.m_20280_(player) <= 144.0
                && (hasBuildingBlocksNearby(level, targetPos, 8) || hasBuildingBlocksNearby(level, npc.m_20183_(), 6));
    }

    private boolean handleGuideCombat(Player player, double distToPlayerSq) {
        npc.m_6710_(null);
        combatStuckTicks = 0;
        return false;
    }

    /**
     * Each call first counts down the three cooldowns, ends guiding when the quest items are held,
     * and otherwise runs one of four branches: waiting at a wait centre, fallback following,
     * leading through navigateToTarget, or site exploration. Early returns skip the rest, so the
     * order of checks decides which mode wins.
     */
    @Override
    public void m_8037_() {
        Player player = npc.getGuidePlayer();
        if (player == null) {
            npc.m_21573_().m_26573_();
            return;
        }

        // The countdowns run before any branch, so they also expire during waiting and following.
        if (departingSiteCooldownTicks > 0) departingSiteCooldownTicks--;
        if (arrivalCooldownTicks > 0) arrivalCooldownTicks--;
        if (lowHealthRetreatCooldownTicks > 0) lowHealthRetreatCooldownTicks--;

        // The item check comes first, so gathering the last item ends guiding even mid-navigation.
        if (npc.hasRequiredQuestItems(player)) {
            npc.finishGuidingWithSuccess(player);
            return;
        }

        // Waiting mode: the NPC wanders around the wait centre (or its own position when none is
        // set) and does not lead.
        if (npc.isGuideWaiting()) {
            BlockPos waitCenter = npc.getGuideWaitCenterPos();
            if (waitCenter == null || waitCenter.equals(BlockPos.f_121853_)) {
                waitCenter = npc.m_20183_();
            }
            
            // A live combat target within 13 blocks of the centre returns early, leaving movement
            // to combat. A farther target is dropped.
            LivingEntity target = npc.m_5448_();
            if (target != null && target.m_6084_()) {
                double targetDistSq = target.m_20275_(waitCenter.m_123341_() + 0.5, waitCenter.m_123342_(), waitCenter.m_123343_() + 0.5);
                if (targetDistSq <= 13.0 * 13.0) {
                    return;
                }
                npc.m_6710_(null);
            }

            this.patrolWaypointTimeout++;
            // A new wander point is chosen every 80 calls, or after 40 when the navigator reports
            // m_26571_.
            if (patrolWaypointTimeout >= 80 || (npc.m_21573_().m_26571_() && patrolWaypointTimeout >= 40)) {
                patrolWaypointTimeout = 0;
                if (npc.m_9236_() instanceof ServerLevel) {
                    ServerLevel wanderLevel = (ServerLevel) npc.m_9236_();
                    double wanderAngle = npc.m_217043_().m_188500_() * Math.PI * 2.0;
                    // Example: a random distance of 7 to 13 blocks at a random angle, with the
                    // floor searched within 4 of the centre's height, walked at speed 0.75.
                    double wandDist = 7.0 + npc.m_217043_().m_188500_() * 6.0;
                    int targetX = (int) Math.floor(waitCenter.m_123341_() + Math.cos(wanderAngle) * wandDist);
                    int targetZ = (int) Math.floor(waitCenter.m_123343_() + Math.sin(wanderAngle) * wandDist);
                    
                    BlockPos candPos = findWalkableFloorNear(wanderLevel, targetX, targetZ, waitCenter.m_123342_(), 4);
                    if (candPos != null) {
                        Path path = npc.m_21573_().m_7864_(candPos, 1);
                        if (path != null) {
                            npc.m_21573_().m_26536_(path, 0.75);
                        }
                    }
                }
            }
            
            // When the navigator is idle, the NPC looks at the player if within 8 blocks (64
            // squared).
            if (npc.m_21573_().m_26571_()) {
                if (npc.m_20280_(player) <= 64.0) {
                    npc.m_21563_().m_24960_(player, 15f, 15f);
                }
            }
            return;
        }

        double distToPlayerSq = npc.m_20280_(player);
        double verticalOffset = player.m_20186_() - npc.m_20186_();
        BlockPos targetPos = npc.getGuideTargetPos();

        // Guiding outside exploration never fights: the combat target is cleared on every call.
        npc.m_6710_(null);
        combatStuckTicks = 0;

        // 2. Underground detection / following
        if (undergroundDebounceTicks > 0) {
            undergroundDebounceTicks--;
        }
        boolean isUnderground = false;
        // Underground detection needs an expired debounce, the player at least 12 blocks below,
        // and the player more than 45 blocks from the target; near the target, depth is treated as
        // part of the site.
        if (undergroundDebounceTicks <= 0 && verticalOffset <= -12.0 && npc.m_9236_() instanceof ServerLevel) {
            boolean nearTargetStructure = false;
            if (targetPos != null && !targetPos.equals(BlockPos.f_121853_)) {
                double pDx = targetPos.m_123341_() + 0.5 - player.m_20185_();
                double pDz = targetPos.m_123343_() + 0.5 - player.m_20189_();
                if (pDx * pDx + pDz * pDz <= 45.0 * 45.0) {
                    nearTargetStructure = true;
                }
            }
            if (!nearTargetStructure) {
                isUnderground = isPlayerUnderground((ServerLevel) npc.m_9236_(), player, targetPos);
            }
        }
        // It must hold for 80 consecutive calls before fallback following, so brief dips into
        // caves do not switch modes.
        if (isUnderground && !isFollowingBehind && player != null) {
            undergroundFollowTicks++;
            if (undergroundFollowTicks >= 80) {
                undergroundFollowTicks = 0;
                triggerFallbackFollow(player, "PLAYER_UNDERGROUND");
            }
        } else if (!isUnderground) {
            undergroundFollowTicks = 0;
        }

        // Follow mode is used for the flag, a missing target, or an underground player; the last
        // case follows without setting the flag.
        boolean followingBehind = isFollowingBehind || targetPos == null || targetPos.equals(BlockPos.f_121853_) || isUnderground;

        if (followingBehind) {
            if (fallbackCooldownTicks > 0) {
                fallbackCooldownTicks--;
            }

            // Even while following, reaching the site triggers arrival and leaves follow mode.
            if (targetPos != null && !targetPos.equals(BlockPos.f_121853_) && !arrivedAtCurrentSite) {
                double hdx = targetPos.m_123341_() + 0.5 - npc.m_20185_();
                double hdz = targetPos.m_123343_() + 0.5 - npc.m_20189_();
                double horizontalDistToTargetSq = hdx * hdx + hdz * hdz;
                if (isPlayerAtStructure(player, targetPos, horizontalDistToTargetSq)) {
                    isFollowingBehind = false;
                    triggerArrival(player, targetPos);
                    return;
                }
            }

            double distToPlayer = Math.sqrt(distToPlayerSq);
            // The follow path is refreshed every 10 calls: at 1.15 times speed beyond 6 blocks, at
            // 0.9 times beyond 3, and not at all within 3.
            if (--recalcPathDelay <= 0) {
                recalcPathDelay = 10;
                if (distToPlayer > 6.0) {
                    npc.m_21573_().m_5624_(player, speedModifier * 1.15);
                } else if (distToPlayer > 3.0) {
                    npc.m_21573_().m_5624_(player, speedModifier * 0.90);
                }
            }
            npc.m_21563_().m_24960_(player, 15f, 15f);

            // In water more than 2.5 blocks from the player, the NPC gets a horizontal push of
            // 0.08 per call and an upward speed of at least 0.08 if the player is higher, else
            // 0.03.
            if (npc.m_20069_() && distToPlayer > 2.5) {
                // Gently float/paddle towards player
                double pDx = player.m_20185_() - npc.m_20185_();
                double pDz = player.m_20189_() - npc.m_20189_();
                double pDist = Math.sqrt(pDx * pDx + pDz * pDz);
                if (pDist > 0.1) {
                    Vec3 curMotion = npc.m_20184_();
                    double swimY = player.m_20186_() > npc.m_20186_() ? 0.08 : 0.03;
                    npc.m_20334_(curMotion.f_82479_ + pDx / pDist * 0.08, Math.max(curMotion.f_82480_, swimY), curMotion.f_82481_ + pDz / pDist * 0.08);
                }
            }

            // The underground case is already counted by the detection above; this branch handles
            // height gaps of 16 or more while following.
            if (isUnderground && !isFollowingBehind) {
                // Counted by the underground detection above
            } else if (verticalOffset <= -16.0 && npc.m_9236_() instanceof ServerLevel) {
                // After 80 calls with the player 16 or more below, the NPC teleports to a stand
                // spot near the player; the 120 arrival cooldown stops the teleport from counting
                // as an arrival.
                undergroundFollowTicks++;
                if (undergroundFollowTicks >= 80) {
                    undergroundFollowTicks = 0;
                    ServerLevel lowerLevel = (ServerLevel) npc.m_9236_();
                    BlockPos safeFloor = findSafePositionNearPlayer(lowerLevel, player);
                    if (safeFloor != null) {
                        npc.m_6021_(safeFloor.m_123341_() + 0.5, safeFloor.m_123342_(), safeFloor.m_123343_() + 0.5);
                        npc.m_21573_().m_26573_();
                        arrivalCooldownTicks = 120;
                        lowerLevel.m_8767_(ParticleTypes.f_123777_, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), 10, 0.2, 0.4, 0.2, 0.05);
                        npc.m_5496_(SoundEvents.f_11757_, 1.0f, 1.2f);
                        return;
                    }
                }
            } else if (verticalOffset >= 16.0 && npc.m_9236_() instanceof ServerLevel) {
                undergroundFollowTicks++;
                if (undergroundFollowTicks >= 80) {
                    undergroundFollowTicks = 0;
                    ServerLevel upperLevel = (ServerLevel) npc.m_9236_();
                    BlockPos safeFloor = findSafePositionNearPlayer(upperLevel, player);
                    if (safeFloor != null) {
                        npc.m_6021_(safeFloor.m_123341_() + 0.5, safeFloor.m_123342_(), safeFloor.m_123343_() + 0.5);
                        npc.m_21573_().m_26573_();
                        arrivalCooldownTicks = 120;
                        upperLevel.m_8767_(ParticleTypes.f_123777_, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), 10, 0.2, 0.4, 0.2, 0.05);
                        npc.m_5496_(SoundEvents.f_11757_, 1.0f, 1.2f);
                        return;
                    }
                }
            } else {
                undergroundFollowTicks = 0;
            }

            // Beyond 64 blocks the NPC teleports near the player at once, without waiting 80
            // calls.
            if (distToPlayerSq > 64.0 * 64.0 && npc.m_9236_() instanceof ServerLevel) {
                BlockPos safe = findSafePositionNearPlayer((ServerLevel) npc.m_9236_(), player);
                if (safe != null) {
                    npc.m_6021_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
                    npc.m_21573_().m_26573_();
                    arrivalCooldownTicks = 120;
                    ((ServerLevel)npc.m_9236_()).m_8767_(ParticleTypes.f_123777_, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), 10, 0.3, 0.5, 0.3, 0.05);
                    npc.m_5496_(SoundEvents.f_11757_, 1.0f, 1.2f);
                }
            }

            boolean needsTarget = targetPos == null || targetPos.equals(BlockPos.f_121853_);
            // Without a target, the loaded-chunk search runs when f_19797_ is a multiple of 30 and
            // the player is not underground. A hit takes the site and returns to leading.
            if (needsTarget && npc.f_19797_ % 30 == 0 && !isUnderground && npc.m_9236_() instanceof ServerLevel) {
                ServerLevel searchLevel = (ServerLevel) npc.m_9236_();
                BlockPos fastPos = NpcQuestManager.findNearestQuestStructureInLoadedChunks(searchLevel, player.m_20183_(), npc.getComboTier() - 1, visitedSites);
                if (fastPos != null) {
                    this.isFollowingBehind = false;
                    this.lastFallbackPos = null;
                    this.fallbackCooldownTicks = 0;
                    this.visitedSites.add(fastPos);
                    npc.setGuideTargetPos(fastPos);
                    Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_started", new Object[]{npc.m_5446_().getString()});
                    EpicNpcGuideGoal.showGuideDialogue(player, msg, ModSounds.NPC_VOICE_GUIDE_START.get());
                    npc.m_5496_(SoundEvents.f_11677_, 1.0f, 1.0f);
                    navigateToTarget();
                    return;
                }
            }

            // The async search runs when f_19797_ is a multiple of 40, after the fallback
            // cooldown, with no search pending, and only once the player has moved 16 blocks from
            // lastFallbackPos, so a standing player does not repeat the same search.
            if (needsTarget && npc.f_19797_ % 40 == 0 && !isUnderground && fallbackCooldownTicks <= 0 && !isSearchingAsync && npc.m_9236_() instanceof ServerLevel) {
                ServerLevel asyncLevel = (ServerLevel) npc.m_9236_();
                boolean movedAway = lastFallbackPos == null || player.m_20275_(lastFallbackPos.m_123341_(), lastFallbackPos.m_123342_(), lastFallbackPos.m_123343_()) >= 256.0;
                if (movedAway) {
                    isSearchingAsync = true;
                    // The callback checks that the NPC is alive and still guiding before using the
                    // result. A miss sets a new anchor at the player and an 80 cooldown.
                    NpcQuestManager.findNearestQuestStructureAsync(asyncLevel, player.m_20183_(), npc.getComboTier() - 1, visitedSites, (newlyFound) -> {
                        isSearchingAsync = false;
                        if (newlyFound != null && npc.m_6084_() && npc.isGuiding()) {
                            this.isFollowingBehind = false;
                            this.lastFallbackPos = null;
                            this.fallbackCooldownTicks = 0;
                            this.visitedSites.add(newlyFound);
                            npc.setGuideTargetPos(newlyFound);
                            Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_started", new Object[]{npc.m_5446_().getString()});
                            EpicNpcGuideGoal.showGuideDialogue(player, msg, ModSounds.NPC_VOICE_GUIDE_START.get());
                            npc.m_5496_(SoundEvents.f_11677_, 1.0f, 1.0f);
                            navigateToTarget();
                        } else {
                            this.lastFallbackPos = player.m_20183_();
                            this.fallbackCooldownTicks = 80;
                        }
                    });
                }
            }
            // With a target known, every 20 values of f_19797_ this checks whether leading can
            // resume, once the NPC is 6 blocks from where fallback began and the cooldown has run
            // out.
            if (!needsTarget && !isUnderground && npc.f_19797_ % 20 == 0 && npc.m_9236_() instanceof ServerLevel) {
                ServerLevel cliffLevel = (ServerLevel) npc.m_9236_();
                double distToCliffSq = lastStuckCliffPos != null ? 
                    npc.m_20275_(lastStuckCliffPos.m_123341_() + 0.5, lastStuckCliffPos.m_123342_(), lastStuckCliffPos.m_123343_() + 0.5) : 9999.0;
                
                // When no cliff position is stored, 9999 stands in for its squared distance, so
                // the distance test passes.
                if (distToCliffSq >= 36.0 && fallbackCooldownTicks <= 0) {
                    double tDx = targetPos.m_123341_() + 0.5 - npc.m_20185_();
                    double tDz = targetPos.m_123343_() + 0.5 - npc.m_20189_();
                    double hDist = Math.sqrt(tDx * tDx + tDz * tDz);
                    if (hDist > 0.1) {
                        double dX = tDx / hDist;
                        double dZ = tDz / hDist;
                        double bAngle = Math.atan2(tDz, tDx);
                        int cY = npc.m_146904_();
                        
                        // Check if we can calculate any viable stage path towards the target
                        BlockPos testStage = findAdvancingCorridorWaypoint(cliffLevel, dX, dZ, bAngle, cY, hDist);
                        // These finders start navigation and set the bypass state as they search.
                        // A non-null result has already put the NPC on that path, even if the
                        // check below fails.
                        if (testStage == null) testStage = findForestWeaveWaypoint(cliffLevel, dX, dZ, bAngle, cY, hDist);
                        if (testStage == null && npc.m_20069_()) testStage = findWaterCorridorWaypoint(cliffLevel, dX, dZ, bAngle, cY, hDist);
                        
                        // Within 45 blocks, a direct walkable path to the target also counts as a
                        // way forward.
                        if (testStage == null && hDist <= 45.0) {
                            Path directToTarget = npc.m_21573_().m_7864_(targetPos, 2);
                            if (directToTarget == null || (!directToTarget.m_77403_() && directToTarget.m_77398_() < 2)) {
                                directToTarget = npc.m_21573_().m_7864_(targetPos, 4);
                            }
                            if (directToTarget != null && (directToTarget.m_77403_() || directToTarget.m_77398_() >= 2) && isSteppedPathWalkable(directToTarget, cY)) {
                                testStage = targetPos;
                            }
                        }
                        
                        boolean validPathFound = false;
                        if (testStage != null) {
                            // The candidate is confirmed with a fresh path that must pass m_77403_
                            // or have two nodes, and must be walkable in steps.
                            Path testPath = npc.m_21573_().m_7864_(testStage, 1);
                            if (testPath != null && (testPath.m_77403_() || testPath.m_77398_() >= 2) && isSteppedPathWalkable(testPath, cY)) {
                                validPathFound = true;
                            }
                        }
                        
                        // On success every navigation counter is cleared before navigateToTarget
                        // plans from scratch.
                        if (validPathFound) {
                            this.isFollowingBehind = false;
                            this.lastStuckCliffPos = null;
                            this.lastFallbackPos = null;
                            this.fallbackCooldownTicks = 0;
                            this.progressAnchorPos = null;
                            this.progressCheckTicks = 0;
                            this.stuckTicks = 0;
                            this.pathFailCount = 0;
                            this.bypassDirection = 0;
                            this.bypassLockTicks = 0;
                            
                            Component resumeMsg = Component.m_237110_("message.nicelight_epic_combatants.guide_resume_lead", new Object[]{npc.m_5446_().getString()});
                            EpicNpcGuideGoal.showGuideDialogue(player, resumeMsg, ModSounds.NPC_VOICE_GUIDE_RESUME.get());
                            npc.m_5496_(SoundEvents.f_11677_, 1.0f, 1.0f);
                            navigateToTarget();
                            return;
                        }
                        // Cliff present with no path at current location - postpone checks by 10 seconds
                        fallbackCooldownTicks = 200;
                    }
                }
            }
            // Follow mode always ends the call here; the leading and exploration code below is
            // never reached while following.
            return;
        }

        // Not in fallback follow mode: compute horizontal distance to the target
        double hdx = targetPos.m_123341_() + 0.5 - npc.m_20185_();
        // Past the follow branch, targetPos is known to be non-null and not the f_121853_ value.
        double hdz = targetPos.m_123343_() + 0.5 - npc.m_20189_();
        double horizontalDistToTargetSq = hdx * hdx + hdz * hdz;

        // Follow the active path's next node, with swimming assist
        Path activePath = npc.m_21573_().m_26570_();
        // While the navigator's path has nodes left, the NPC looks at the next node, keeps the
        // adaptive speed unless waiting, and gets a swim push or ledge step assists toward that
        // node.
        if (activePath != null && !activePath.m_77392_() && activePath.m_77399_() < activePath.m_77398_()) {
            Node nextNode = activePath.m_77375_(activePath.m_77399_());
            // Keep head/look directed at path nodes
            npc.m_21563_().m_24950_(nextNode.f_77271_ + 0.5, nextNode.f_77272_ + 1.2, nextNode.f_77273_ + 0.5, 15f, 15f);
            
            // Keep the navigation speed adaptive
            if (!isWaitingForPlayer) npc.m_21573_().m_26517_(getAdaptiveGuideSpeed());
            
            // Example: a node 4 blocks away gives a push of 0.06 along the unit direction; the
            // upward speed is at least 0.08 when the node is higher, else 0.03.
            if (npc.m_20069_()) {
                // Direct swim push towards the node while in water
                double toNodeX = nextNode.f_77271_ + 0.5 - npc.m_20185_();
                double toNodeZ = nextNode.f_77273_ + 0.5 - npc.m_20189_();
                double nDist = Math.sqrt(toNodeX * toNodeX + toNodeZ * toNodeZ);
                if (nDist > 0.2) {
                    double sDirX = toNodeX / nDist;
                    double sDirZ = toNodeZ / nDist;
                    Vec3 curMotion = npc.m_20184_();
                    double swimY = nextNode.f_77272_ > npc.m_20186_() ? 0.08 : 0.03;
                    npc.m_20334_(curMotion.f_82479_ + sDirX * 0.06, Math.max(curMotion.f_82480_, swimY), curMotion.f_82481_ + sDirZ * 0.06);
                }
            } else if (!isWaitingForPlayer) {
                // Continuous local ledge helper towards the next node
                npc.assistLedgeStepDown(nextNode.f_77271_ + 0.5, nextNode.f_77272_, nextNode.f_77273_ + 0.5);
                // Both ledge assists are called for the same node, down first then up; the entity
                // decides which one applies.
                npc.assistLedgeStepUp(nextNode.f_77271_ + 0.5, nextNode.f_77272_, nextNode.f_77273_ + 0.5);
            }
        } else if (npc.m_20069_() && currentStageWaypoint != null && !isWaitingForPlayer) {
            // Direct swim/wade fallback toward currentStageWaypoint while in water
            double toTargetX = currentStageWaypoint.m_123341_() + 0.5 - npc.m_20185_();
            // Without a path, in water, the push toward the stage waypoint is 0.065 times the
            // adaptive speed, applied only beyond 0.3 blocks.
            double toTargetZ = currentStageWaypoint.m_123343_() + 0.5 - npc.m_20189_();
            double wDist = Math.sqrt(toTargetX * toTargetX + toTargetZ * toTargetZ);
            npc.m_21563_().m_24950_(currentStageWaypoint.m_123341_() + 0.5, currentStageWaypoint.m_123342_() + 0.8, currentStageWaypoint.m_123343_() + 0.5, 20f, 20f);
            if (wDist > 0.3) {
                double sDirX = toTargetX / wDist;
                double sDirZ = toTargetZ / wDist;
                double speedMult = getAdaptiveGuideSpeed();
                Vec3 curMotion = npc.m_20184_();
                double swimY = currentStageWaypoint.m_123342_() >= npc.m_20186_() ? 0.08 : 0.03;
                double push = 0.065 * speedMult;
                npc.m_20334_(curMotion.f_82479_ + sDirX * push, Math.max(curMotion.f_82480_, swimY), curMotion.f_82481_ + sDirZ * push);
            }
        } else if (!npc.m_20069_() && currentStageWaypoint != null && !isWaitingForPlayer) {
            // Continuous ledge nudge to help height steps
            npc.assistLedgeStepDown(currentStageWaypoint.m_123341_() + 0.5, currentStageWaypoint.m_123342_(), currentStageWaypoint.m_123343_() + 0.5);
            npc.assistLedgeStepUp(currentStageWaypoint.m_123341_() + 0.5, currentStageWaypoint.m_123342_(), currentStageWaypoint.m_123343_() + 0.5);
        }

        // Teleport next to the player after they stay 16+ blocks above or below for 80 ticks
        if (verticalOffset <= -16.0 && npc.m_9236_() instanceof ServerLevel) {
            // Same 80-call teleport as in follow mode, but afterwards this replans with
            // navigateToTarget, since the NPC is still leading.
            undergroundFollowTicks++;
            if (undergroundFollowTicks >= 80) {
                undergroundFollowTicks = 0;
                ServerLevel lowerLevel = (ServerLevel) npc.m_9236_();
                BlockPos safeFloor = findSafePositionNearPlayer(lowerLevel, player);
                if (safeFloor != null) {
                    npc.m_6021_(safeFloor.m_123341_() + 0.5, safeFloor.m_123342_(), safeFloor.m_123343_() + 0.5);
                    npc.m_21573_().m_26573_();
                    arrivalCooldownTicks = 120;
                    lowerLevel.m_8767_(ParticleTypes.f_123777_, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), 10, 0.2, 0.4, 0.2, 0.05);
                    npc.m_5496_(SoundEvents.f_11757_, 1.0f, 1.2f);
                    navigateToTarget();
                    return;
                }
            }
        } else if (verticalOffset >= 16.0 && npc.m_9236_() instanceof ServerLevel) {
            undergroundFollowTicks++;
            if (undergroundFollowTicks >= 80) {
                undergroundFollowTicks = 0;
                ServerLevel upperLevel = (ServerLevel) npc.m_9236_();
                BlockPos safeFloor = findSafePositionNearPlayer(upperLevel, player);
                if (safeFloor != null) {
                    npc.m_6021_(safeFloor.m_123341_() + 0.5, safeFloor.m_123342_(), safeFloor.m_123343_() + 0.5);
                    npc.m_21573_().m_26573_();
                    arrivalCooldownTicks = 120;
                    upperLevel.m_8767_(ParticleTypes.f_123777_, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), 10, 0.2, 0.4, 0.2, 0.05);
                    npc.m_5496_(SoundEvents.f_11757_, 1.0f, 1.2f);
                    navigateToTarget();
                    return;
                }
            }
        } else {
            undergroundFollowTicks = 0;
        }

        // Catch-up teleport: a player in a vehicle more than 20 blocks away, either one in water
        // beyond 25, or anyone beyond 30 puts the NPC 8 blocks ahead of the player.
        boolean playerInBoat = player.m_20202_() != null;
        boolean waterLagging = (npc.m_20069_() || player.m_20069_()) && distToPlayerSq > 25.0 * 25.0;
        if ((playerInBoat && distToPlayerSq > 20.0 * 20.0) || waterLagging || distToPlayerSq > 30.0 * 30.0) {
            // The lead point is 8 blocks along the player's m_146908_ angle plus 90 degrees,
            // converted to radians by multiplying by pi over 180.
            double rad = (player.m_146908_() + 90.0f) * 0.017453292519943295;
            double leadX = player.m_20185_() + Math.cos(rad) * 8.0;
            double leadZ = player.m_20189_() + Math.sin(rad) * 8.0;
            int leadY = (int) player.m_20186_();
            
            if (npc.m_9236_() instanceof ServerLevel) {
                // The height comes from a stand spot in the lead column, searched 16 blocks around
                // the player's block height; without one, the player's own height is used.
                BlockPos waterFloor = findWalkableFloorNear((ServerLevel) npc.m_9236_(), (int) leadX, (int) leadZ, player.m_146904_());
                if (waterFloor != null) {
                    leadY = waterFloor.m_123342_();
                }
            }
            
            // The height is kept at least 10 above the level's m_141937_ value, so the NPC is not
            // placed below that bound.
            npc.m_6021_(leadX, Math.max(npc.m_9236_().m_141937_() + 10, leadY), leadZ);
            arrivalCooldownTicks = 120;
            if (npc.m_9236_() instanceof ServerLevel) {
                ServerLevel leadLevel = (ServerLevel) npc.m_9236_();
                leadLevel.m_8767_(ParticleTypes.f_123769_, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), 20, 0.5, 0.3, 0.5, 0.1);
                leadLevel.m_8767_(ParticleTypes.f_123772_, npc.m_20185_(), npc.m_20186_() + 0.8, npc.m_20189_(), 10, 0.4, 0.2, 0.4, 0.05);
            }
            navigateToTarget();
            return;
        }

        // Empty-site check: when the player and NPC are both within 16 blocks of the target and
        // there are fewer than 3 building blocks near the target (radius 12), the player (8) and
        // the NPC (8), the site is skipped as empty.
        if (!arrivedAtCurrentSite && targetPos != null && !targetPos.equals(BlockPos.f_121853_) && arrivalCooldownTicks <= 0 && departingSiteCooldownTicks <= 0) {
            double pTargetDx = targetPos.m_123341_() + 0.5 - player.m_20185_();
            double pTargetDz = targetPos.m_123343_() + 0.5 - player.m_20189_();
            double pTargetDistSq = pTargetDx * pTargetDx + pTargetDz * pTargetDz;
            
            // If both are within 16 blocks of the target site, check whether it is empty ground without buildings
            if (pTargetDistSq <= 16.0 * 16.0 && horizontalDistToTargetSq <= 16.0 * 16.0) {
                Level lvl = npc.m_9236_();
                if (!hasSurfaceBuildingBlocksNearby(lvl, targetPos, 12, 3) &&
                    !hasSurfaceBuildingBlocksNearby(lvl, player.m_20183_(), 8, 3) &&
                    !hasSurfaceBuildingBlocksNearby(lvl, npc.m_20183_(), 8, 3)) {
                    navLog("Target site [{}] is empty ground with 0 building blocks. Skipping phantom site.", targetPos.m_123344_());
                    
                    Component emptyMsg = Component.m_237110_("message.nicelight_epic_combatants.guide_nothing_found", new Object[]{npc.m_5446_().getString()});
                    EpicNpcGuideGoal.showGuideDialogue(player, emptyMsg, ModSounds.NPC_REFUSE.get());
                    
                    // proceedToNextSite sets the 160 departure cooldown, so this check does not
                    // fire again right after the site changes.
                    proceedToNextSite(player);
                    return;
                }
            }
        }

        // Arrival is tested once per call here; when true, the leading block below is skipped and
        // exploration begins.
        boolean playerArrived = !arrivedAtCurrentSite && isPlayerAtStructure(player, targetPos, horizontalDistToTargetSq);

        if (!playerArrived && !arrivedAtCurrentSite) {
            // Handle parking & waiting
            if (!isWaitingForPlayer) {
                // Parking starts beyond 25 blocks and ends within 14; ending it restarts
                // navigation straight away.
                if (distToPlayerSq > 25.0 * 25.0) {
                    isWaitingForPlayer = true;
                    npc.m_21573_().m_26573_();
                }
            } else {
                if (distToPlayerSq <= 14.0 * 14.0) {
                    isWaitingForPlayer = false;
                    waitTicks = 0;
                    stuckTicks = 0;
                    lastStuckX = npc.m_20185_();
                    lastStuckZ = npc.m_20189_();
                    navigateToTarget();
                }
            }

            // While parked, the NPC turns its body and head toward the player. atan2 times 180
            // over pi gives degrees, and 90 is subtracted to match the entity's rotation
            // convention.
            if (isWaitingForPlayer) {
                npc.m_21573_().m_26573_();
                npc.m_21563_().m_24960_(player, 60f, 60f);
                // Face player directly by syncing both body and head rotation
                double pDx = player.m_20185_() - npc.m_20185_();
                double pDz = player.m_20189_() - npc.m_20189_();
                float bodyRot = (float) (Math.atan2(pDz, pDx) * 57.29577951308232) - 90.0f;
                npc.m_146922_(bodyRot);
                npc.m_5616_(bodyRot);
                npc.m_5618_(bodyRot);
                // Safety teleport if too far or after a 15s wait
                waitTicks++;
                // After 300 calls of waiting, or once the player is beyond 64 blocks, the NPC
                // teleports beside the player and resumes navigation.
                if ((distToPlayerSq > 64.0 * 64.0 || waitTicks >= 300) && npc.m_9236_() instanceof ServerLevel) {
                    waitTicks = 0;
                    isWaitingForPlayer = false;
                    BlockPos safe = findSafePositionNearPlayer((ServerLevel) npc.m_9236_(), player);
                    if (safe != null) {
                        npc.m_6021_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
                        npc.m_21573_().m_26573_();
                        arrivalCooldownTicks = 120;
                        ((ServerLevel)npc.m_9236_()).m_8767_(ParticleTypes.f_123777_, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), 10, 0.3, 0.5, 0.3, 0.05);
                        npc.m_5496_(SoundEvents.f_11757_, 1.0f, 1.2f);
                        navigateToTarget();
                    }
                }
                return;
            }

            // Track stuck conditions every 15 ticks
            if (npc.m_20069_()) {
                // Water resets the stuck and progress tracking, since swimming speed does not
                // reflect progress on land.
                stuckTicks = 0;
                progressCheckTicks = 0;
                progressAnchorPos = null;
            } else {
                // Example: four samples, taken 15 counter steps apart, each showing under 0.3
                // blocks of movement bring stuckTicks to 60 and trigger fallback.
                if (npc.f_19797_ % 15 == 0) {
                    double movedDistSq = npc.m_20275_(lastStuckX, npc.m_20186_(), lastStuckZ);
                    lastStuckX = npc.m_20185_();
                    lastStuckZ = npc.m_20189_();
                    if (movedDistSq < 0.09) {
                        stuckTicks += 15;

                        // At 30 a bypass side is picked if none is set. At 45 the side is flipped.
                        // Both lock it for 35 calls and replan at once.
                        if (stuckTicks >= 30 && stuckTicks < 60 && npc.m_9236_() instanceof ServerLevel) {
                            if (bypassDirection == 0) {
                                bypassDirection = npc.m_217043_().m_188499_() ? 1 : -1;
                            } else if (stuckTicks >= 45) {
                                bypassDirection = -bypassDirection;
                            }
                            bypassLockTicks = 35;
                            recalcPathDelay = 0;
                            navigateToTarget();
                        }

                        // Before falling back, arrival is checked so that a player already at the
                        // site does not send the NPC into following.
                        if (stuckTicks >= 60) {
                            if (targetPos != null && !targetPos.equals(BlockPos.f_121853_) && !arrivedAtCurrentSite) {
                                double tDx = targetPos.m_123341_() + 0.5 - npc.m_20185_();
                                double tDz = targetPos.m_123343_() + 0.5 - npc.m_20189_();
                                double tDistSq = tDx * tDx + tDz * tDz;
                                if (isPlayerAtStructure(player, targetPos, tDistSq)) {
                                    isFollowingBehind = false;
                                    triggerArrival(player, targetPos);
                                    return;
                                }
                            }
                            triggerFallbackFollow(player, "STUCK_STANDSTILL_3S");
                            return;
                        }
                    } else {
                        stuckTicks = 0;
                    }
                }
            }

            // Progress check: fall back to following when neither moving nor getting closer for 60 ticks
            if (!isWaitingForPlayer && !isFollowingBehind) {
                // The progress window runs only while leading toward a real target and not yet
                // arrived.
                if (targetPos != null && !targetPos.equals(BlockPos.f_121853_) && !arrivedAtCurrentSite) {
                    double curDx = targetPos.m_123341_() + 0.5 - npc.m_20185_();
                    double curDz = targetPos.m_123343_() + 0.5 - npc.m_20189_();
                    double curHorizontalDist = Math.sqrt(curDx * curDx + curDz * curDz);

                    if (progressAnchorPos == null) {
                        progressAnchorPos = npc.m_20183_();
                        progressCheckTicks = 0;
                    } else {
                        progressCheckTicks++;
                        // After 60 calls, the window checks progress toward the target or movement
                        // from the anchor; either one restarts the window from the current
                        // position.
                        if (progressCheckTicks >= 60) { // 3 seconds
                            double anchorDx = targetPos.m_123341_() + 0.5 - (progressAnchorPos.m_123341_() + 0.5);
                            double anchorDz = targetPos.m_123343_() + 0.5 - (progressAnchorPos.m_123343_() + 0.5);
                            double anchorHorizontalDist = Math.sqrt(anchorDx * anchorDx + anchorDz * anchorDz);

                            // Example: an anchor 20 blocks from the target and now 18.5 is 1.5
                            // closer, which counts as progress.
                            boolean madeGoalProgress = (anchorHorizontalDist - curHorizontalDist) >= 1.2;
                            double movedFromAnchorSq = npc.m_20275_(progressAnchorPos.m_123341_() + 0.5, progressAnchorPos.m_123342_(), progressAnchorPos.m_123343_() + 0.5);
                            // Moving at least 2.5 blocks (6.25 squared) counts as activity even
                            // with no net progress, for example while detouring.
                            boolean isActivelyMoving = movedFromAnchorSq >= 6.25;

                            // Neither progress nor movement over 60 calls leads to arrival if
                            // possible, otherwise to fallback following.
                            if (!madeGoalProgress && !isActivelyMoving) {
                                if (player != null) {
                                    if (isPlayerAtStructure(player, targetPos, curHorizontalDist * curHorizontalDist)) {
                                        isFollowingBehind = false;
                                        triggerArrival(player, targetPos);
                                        return;
                                    }
                                    triggerFallbackFollow(player, "NO_GOAL_PROGRESS_3S");
                                }
                                return;
                            }

                            // Reset anchor for next check
                            progressAnchorPos = npc.m_20183_();
                            // The window restarts from the current block position.
                            progressCheckTicks = 0;
                        }
                    }
                } else {
                    progressCheckTicks = 0;
                    progressAnchorPos = null;
                }
            } else {
                progressCheckTicks = 0;
                progressAnchorPos = null;
            }

            // Reset wait timer while moving
            waitTicks = 0;

            // Re-calculate stages when near the current stage node (within 4.5 blocks horizontal)
            if (recalcPathDelay > 0) recalcPathDelay--;

            // The path counts as finished when it is null, reports m_77392_, or the navigator
            // reports m_26571_.
            Path curPath = npc.m_21573_().m_26570_();
            boolean pathDone = curPath == null || curPath.m_77392_() || npc.m_21573_().m_26571_();
            
            boolean nearStageWaypoint = false;
            if (currentStageWaypoint != null) {
                double sDx = currentStageWaypoint.m_123341_() + 0.5 - npc.m_20185_();
                double sDz = currentStageWaypoint.m_123343_() + 0.5 - npc.m_20189_();
                if (sDx * sDx + sDz * sDz <= 4.5 * 4.5) {
                    nearStageWaypoint = true;
                }
            }

            // Replanning happens near the stage waypoint, when the path is finished and at most 10
            // calls of delay remain, or when the delay has run out.
            boolean shouldRecalc = nearStageWaypoint || (pathDone && recalcPathDelay <= 10) || recalcPathDelay <= 0;

            if (shouldRecalc) {
                navigateToTarget();
            }

            return;
        }

        // --- Site Exploration Mode ---
        if (!arrivedAtCurrentSite) {
            // Exploration can also start when isPlayerAtStructure passed at 2247 but
            // triggerArrival was not yet called; the call is ignored during its own cooldown.
            triggerArrival(player, targetPos);
        }

        // Counts exploration calls; the chest and item callbacks record this value.
        exploreWaitTicks++;
        
        // 1. Low HP check (HP < 30%)
        if (npc.m_21223_() < npc.m_21233_() * 0.3f) {
            // Below 30 percent health the NPC retreats, at most once per 600-call cooldown.
            if (lowHealthRetreatCooldownTicks <= 0) {
                triggerLowHealthRetreat(player);
                return;
            }
        }

        // 2. Drop the combat target and stop this tick when it or the NPC is more than 12 blocks from the player
        LivingEntity combatTarget = npc.m_5448_();
        // A combat target is kept only while both it and the NPC are within 12 blocks of the
        // player; otherwise the target is cleared and the call ends.
        if (combatTarget != null && combatTarget.m_6084_()) {
            combatStuckTicks = 0;
            currentPatrolWaypoint = null;
            patrolWaypointTimeout = 0;

            if (player.m_20280_(combatTarget) > 12.0 * 12.0 || npc.m_20280_(player) > 12.0 * 12.0) {
                npc.m_6710_(null);
                return;
            }
        }

        // Distance used by the follow bands below.
        double distToPlayer = Math.sqrt(distToPlayerSq);

        // Beyond 64 blocks the NPC teleports to the player. Unlike the other teleports, this one
        // leaves the arrival cooldown unchanged, since the NPC has already arrived.
        if (distToPlayerSq > 64.0 * 64.0 && npc.m_9236_() instanceof ServerLevel) {
            BlockPos safe = findSafePositionNearPlayer((ServerLevel) npc.m_9236_(), player);
            if (safe != null) {
                npc.m_6021_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);
                npc.m_21573_().m_26573_();
                ((ServerLevel)npc.m_9236_()).m_8767_(ParticleTypes.f_123777_, npc.m_20185_(), npc.m_20186_() + 0.5, npc.m_20189_(), 8, 0.2, 0.3, 0.2, 0.04);
                currentPatrolWaypoint = null;
            }
        } else if (distToPlayer > 6.0) {
            // These follow speeds are absolute values, not multiples of speedModifier: 1.55 beyond
            // 16 blocks, 1.15 beyond 6.
            double followSpeed = distToPlayer > 16.0 ? 1.55 : 1.15;
            npc.m_21573_().m_5624_(player, followSpeed);
            npc.m_21563_().m_24960_(player, 25f, 25f);
            currentPatrolWaypoint = null;
            patrolWaypointTimeout = 0;
        } else {
            patrolWaypointTimeout++;
            // Within 6 blocks the NPC patrols around the player. A new point is chosen every 80
            // calls, or after 40 when no point is set.
            if (patrolWaypointTimeout >= 80 || (currentPatrolWaypoint == null && patrolWaypointTimeout >= 40)) {
                patrolWaypointTimeout = 0;
                if (npc.m_9236_() instanceof ServerLevel) {
                    ServerLevel wanderLevel = (ServerLevel) npc.m_9236_();
                    double wanderAngle = npc.m_217043_().m_188500_() * Math.PI * 2.0;
                    // Example: a point 5 to 10 blocks from the player at a random angle, within 3
                    // blocks of the player's height, not a hazard, and reachable by a path that
                    // passes m_77403_; walked at 0.85.
                    double wandDist = 5.0 + npc.m_217043_().m_188500_() * 5.0;
                    double candX = player.m_20185_() + Math.cos(wanderAngle) * wandDist;
                    double candZ = player.m_20189_() + Math.sin(wanderAngle) * wandDist;
                    BlockPos candPos = findWalkableFloorNear(wanderLevel, (int) candX, (int) candZ, player.m_146904_());
                    if (candPos != null && Math.abs(candPos.m_123342_() - player.m_146904_()) <= 3) {
                        BlockPos candGround = candPos.m_7495_();
                        if (!isHazardState(wanderLevel.m_8055_(candPos)) && !isHazardState(wanderLevel.m_8055_(candGround))) {
                            Path path = npc.m_21573_().m_7864_(candPos, 1);
                            if (path != null && path.m_77403_()) {
                                currentPatrolWaypoint = candPos;
                                npc.m_21573_().m_26536_(path, 0.85);
                            }
                        }
                    }
                }
            }

            if (npc.m_21573_().m_26571_()) {
                // Idle looking: alternate between looking at player and looking in forward direction
                if (npc.f_19797_ % 40 < 20) {
                    // Over a 40-step cycle of f_19797_, the first 20 steps look at the player, and
                    // the rest look at a point 5 blocks along the player's m_20154_ vector at the
                    // player's m_20188_ height.
                    npc.m_21563_().m_24960_(player, 15f, 15f);
                } else {
                    double pLookX = player.m_20185_() + player.m_20154_().f_82479_ * 5.0;
                    double pLookZ = player.m_20189_() + player.m_20154_().f_82481_ * 5.0;
                    npc.m_21563_().m_24950_(pLookX, player.m_20188_(), pLookZ, 15f, 15f);
                }
            } else if (currentPatrolWaypoint != null) {
                npc.m_21563_().m_24950_(currentPatrolWaypoint.m_123341_() + 0.5, currentPatrolWaypoint.m_123342_() + 1.2, currentPatrolWaypoint.m_123343_() + 0.5, 20f, 20f);
            }
        }
    }

    public boolean hasArrivedAtCurrentSite() {
        return arrivedAtCurrentSite;
    }

    /**
     * Lets callers outside this goal set or clear exploration mode without the resets
     * triggerArrival performs.
     */
    public void setArrivedAtCurrentSite(boolean arrived) {
        this.arrivedAtCurrentSite = arrived;
    }

    /**
     * Uses the NPC's horizontal distance to the target. A null target feeds 0 into the arithmetic,
     * but isPlayerAtStructure returns false for it anyway.
     */
    public boolean isPlayerAtCurrentSite(Player player) {
        if (player == null) return false;
        BlockPos targetPos = npc.getGuideTargetPos();
        double hdx = (targetPos != null ? targetPos.m_123341_() + 0.5 : 0.0) - npc.m_20185_();
        double hdz = (targetPos != null ? targetPos.m_123343_() + 0.5 : 0.0) - npc.m_20189_();
        double horizontalDistToTargetSq = hdx * hdx + hdz * hdz;
        return isPlayerAtStructure(player, targetPos, horizontalDistToTargetSq);
    }

    /**
     * Retreat: sets the 600 cooldown, clears the combat and m_6703_ targets, spawns particles,
     * plays a sound, applies the effect for 200 calls at amplifier 1, and then leaves the site as
     * a retreat.
     */
    public void triggerLowHealthRetreat(Player player) {
        if (player == null) return;
        if (lowHealthRetreatCooldownTicks > 0) return;
        
        lowHealthRetreatCooldownTicks = 600; // 30 second cooldown

        // Abandon combat actions
        npc.m_6710_(null);
        npc.m_6703_(null);

        // Retreat particles
        if (npc.m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) npc.m_9236_();
            serverLevel.m_8767_(ParticleTypes.f_123777_, npc.m_20185_(), npc.m_20186_() + 0.8, npc.m_20189_(), 15, 0.3, 0.5, 0.3, 0.08);
            serverLevel.m_8767_(ParticleTypes.f_123766_, npc.m_20185_(), npc.m_20186_() + 1.0, npc.m_20189_(), 3, 0.2, 0.2, 0.2, 0.05);
        }
        
        // Play retreat sound
        npc.m_5496_(SoundEvents.f_12314_, 1.0f, 1.2f);
        
        // Grant Speed II status effect to escape
        npc.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 1, false, false, true));
        
        // The retreat flag changes only the dialogue; proceedToNextSite still searches for and
        // heads to the next site.
        proceedToNextSite(player, true);
    }

    /**
     * Convenience form that logs the reason "UNSPECIFIED".
     */
    public void triggerFallbackFollow(Player player) {
        triggerFallbackFollow(player, "UNSPECIFIED");
    }

    public void triggerFallbackFollow(Player player, String reason) {
        // A null player is replaced by the guide player, which may itself be null. The messages
        // and facing below are then skipped.
        if (player == null) player = npc.getGuidePlayer();
        // Refused while already following or at a site.
        if (isFollowingBehind) return; // Already following
        if (arrivedAtCurrentSite) return; // Do not force fallback follow when parked near target structure

        // Do not switch while swimming off the ground
        if (npc.m_20069_() && !npc.m_20096_()) {
            // Also refused while swimming off the ground. Callers such as the stuck check simply
            // try again on a later call.
            return;
        }

        // Only process Player Underground fallback follows if the player is at least 12 blocks below the NPC
        if (reason.equals("PLAYER_UNDERGROUND")) {
            // Underground fallbacks are rechecked here: the player must be at least 12 below and
            // the debounce set by tryResumeGuiding must have run out.
            double vOffset = (player != null) ? (player.m_20186_() - npc.m_20186_()) : 0.0;
            if (vOffset > -12.0 || undergroundDebounceTicks > 0) {
                navLog("Rejected fallback follow: PLAYER_UNDERGROUND ignored because verticalOffset={} > -12 or debounce={}", vOffset, undergroundDebounceTicks);
                return;
            }
        }

        // A player already at the site turns the fallback into arrival.
        BlockPos targetPos = npc.getGuideTargetPos();
        if (targetPos != null && !targetPos.equals(BlockPos.f_121853_) && player != null) {
            double dx = targetPos.m_123341_() + 0.5 - npc.m_20185_();
            double dz = targetPos.m_123343_() + 0.5 - npc.m_20189_();
            double horizontalDistToTargetSq = dx * dx + dz * dz;
            if (isPlayerAtStructure(player, targetPos, horizontalDistToTargetSq)) {
                isFollowingBehind = false;
                triggerArrival(player, targetPos);
                return;
            }
        }

        navLog("TRIGGER FALLBACK FOLLOW for {} at [{}, {}, {}]. Reason: {}", npc.m_5446_().getString(), (int)npc.m_20185_(), (int)npc.m_20186_(), (int)npc.m_20189_(), reason);
        // Entering follow mode clears all navigation counters and the stage waypoint, records the
        // NPC's position for the cliff recheck and the player's for the async search, and stops
        // the navigator.
        isFollowingBehind = true;
        fallbackCooldownTicks = 1000; // Give player plenty of time to make distance (50 seconds)
        lastStuckCliffPos = npc.m_20183_(); // Remember where the cliff was
        pathFailCount = 0;
        stuckTicks = 0;
        bypassDirection = 0;
        bypassLockTicks = 0;
        currentStageWaypoint = null;
        progressAnchorPos = null;
        progressCheckTicks = 0;
        if (player != null) {
            lastFallbackPos = player.m_20183_();
        }
        npc.m_21573_().m_26573_(); // Stop pathing
        
        if (player != null) {
            npc.m_21563_().m_24960_(player, 60f, 60f);
            double pDx = player.m_20185_() - npc.m_20185_();
            double pDz = player.m_20189_() - npc.m_20189_();
            // The NPC turns to face the player only when the player is more than 0.1 blocks away
            // horizontally, which avoids an undefined angle.
            if (pDx * pDx + pDz * pDz > 0.01) {
                float bodyRot = (float) (Math.atan2(pDz, pDx) * 57.29577951308232) - 90.0f;
                npc.m_146922_(bodyRot);
                npc.m_5616_(bodyRot);
                npc.m_5618_(bodyRot);
            }
            Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_fallback_follow", new Object[]{npc.m_5446_().getString()});
            EpicNpcGuideGoal.showGuideDialogue(player, msg, ModSounds.NPC_VOICE_GUIDE_FALLBACK.get());
        }
        npc.m_5496_(SoundEvents.f_11677_, 1.0f, 1.0f);
    }

    /**
     * Returns true when leading resumed, arrival was triggered, or the next site was requested
     * because there was no target; false means it stays in follow mode with a fallback message. A
     * successful resume sets the underground debounce to 200 so that detection does not at once
     * switch back to following.
     */
    public boolean tryResumeGuiding(Player player) {
        if (player == null) return false;
        BlockPos targetPos = npc.getGuideTargetPos();
        // Without a target, proceedToNextSite searches for one and the result counts as success.
        if (targetPos == null || targetPos.equals(BlockPos.f_121853_)) {
            proceedToNextSite(player);
            return true;
        }

        Level level = npc.m_9236_();
        if (!(level instanceof ServerLevel)) return false;
        ServerLevel serverLevel = (ServerLevel) level;

        double dx = targetPos.m_123341_() + 0.5 - npc.m_20185_();
        double dz = targetPos.m_123343_() + 0.5 - npc.m_20189_();
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        // Standing in the target's column counts as failure, which also avoids dividing by zero
        // below.
        if (horizontalDist < 0.1) return false;
        
        double dirX = dx / horizontalDist;
        double dirZ = dz / horizontalDist;
        double baseAngle = Math.atan2(dz, dx);
        int curY = npc.m_146904_();

        navLog("tryResumeGuiding called by {} for {} at [{}, {}, {}], dist: {}m", player.m_5446_().getString(), npc.m_5446_().getString(), (int)npc.m_20185_(), (int)npc.m_20186_(), (int)npc.m_20189_(), String.format("%.1f", horizontalDist));

        if (!arrivedAtCurrentSite && isPlayerAtStructure(player, targetPos, horizontalDist * horizontalDist)) {
            isFollowingBehind = false;
            triggerArrival(player, targetPos);
            return true;
        }

        // The same order as findBestStageCorridorWaypoint, but without the cliff escape, and with
        // water probed when in or near water. Each finder that succeeds has already started
        // navigation.
        BlockPos testStage = findAdvancingCorridorWaypoint(serverLevel, dirX, dirZ, baseAngle, curY, horizontalDist);
        if (testStage == null) testStage = findRavineDetourWaypoint(serverLevel, dirX, dirZ, baseAngle, curY, horizontalDist);
        if (testStage == null) testStage = findForestWeaveWaypoint(serverLevel, dirX, dirZ, baseAngle, curY, horizontalDist);
        if (testStage == null && (npc.m_20069_() || isWaterAhead(serverLevel, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), dirX, dirZ, 3))) {
            testStage = findWaterCorridorWaypoint(serverLevel, dirX, dirZ, baseAngle, curY, horizontalDist);
        }

        // Within 64 blocks, a direct walkable path to the target counts as a stage. If there is
        // none, arrival is checked.
        if (testStage == null && horizontalDist <= 64.0) {
            Path directToTarget = npc.m_21573_().m_7864_(targetPos, 2);
            if (directToTarget == null || (!directToTarget.m_77403_() && directToTarget.m_77398_() < 2)) {
                directToTarget = npc.m_21573_().m_7864_(targetPos, 4);
            }
            if (directToTarget != null && (directToTarget.m_77403_() || directToTarget.m_77398_() >= 2) && isSteppedPathWalkable(directToTarget, curY)) {
                testStage = targetPos;
            } else if (!arrivedAtCurrentSite && isPlayerAtStructure(player, targetPos, horizontalDist * horizontalDist)) {
                isFollowingBehind = false;
                triggerArrival(player, targetPos);
                return true;
            }
        }

        if (testStage != null) {
            navLog("tryResumeGuiding SUCCEEDED for {}! Found stage at [{}]", npc.m_5446_().getString(), testStage.m_123344_());
            isFollowingBehind = false;
            lastStuckCliffPos = null;
            fallbackCooldownTicks = 0;
            progressAnchorPos = null;
            progressCheckTicks = 0;
            stuckTicks = 0;
            pathFailCount = 0;
            bypassDirection = 0;
            bypassLockTicks = 0;
            // The 200-call debounce keeps underground detection from sending the NPC straight back
            // to following.
            undergroundDebounceTicks = 200;
            undergroundFollowTicks = 0;

            Component resumeMsg = Component.m_237110_("message.nicelight_epic_combatants.guide_resume_lead", new Object[]{npc.m_5446_().getString()});
            EpicNpcGuideGoal.showGuideDialogue(player, resumeMsg, ModSounds.NPC_VOICE_GUIDE_RESUME.get());
            npc.m_5496_(SoundEvents.f_11677_, 1.0f, 1.0f);

            navigateToTarget();
            return true;
        } else {
            if (!arrivedAtCurrentSite && isPlayerAtStructure(player, targetPos, horizontalDist * horizontalDist)) {
                isFollowingBehind = false;
                triggerArrival(player, targetPos);
                return true;
            }
            // Within 45 blocks leading resumes even without a found route, relying on
            // navigateToTarget's direct path and the staged searches.
            if (horizontalDist <= 45.0) {
                if (!arrivedAtCurrentSite && isPlayerAtStructure(player, targetPos, horizontalDist * horizontalDist)) {
                    isFollowingBehind = false;
                    triggerArrival(player, targetPos);
                    return true;
                }
                navLog("tryResumeGuiding within 45m of structure: forcing resume leading.");
                isFollowingBehind = false;
                lastStuckCliffPos = null;
                fallbackCooldownTicks = 0;
                progressAnchorPos = null;
                progressCheckTicks = 0;
                stuckTicks = 0;
                pathFailCount = 0;
                bypassDirection = 0;
                bypassLockTicks = 0;
                undergroundDebounceTicks = 200;
                undergroundFollowTicks = 0;

                Component resumeMsg = Component.m_237110_("message.nicelight_epic_combatants.guide_resume_lead", new Object[]{npc.m_5446_().getString()});
                EpicNpcGuideGoal.showGuideDialogue(player, resumeMsg, ModSounds.NPC_VOICE_GUIDE_RESUME.get());
                npc.m_5496_(SoundEvents.f_11677_, 1.0f, 1.0f);

                navigateToTarget();
                return true;
            }

            // On failure nothing is reset, so the follow state and its cooldowns continue.
            navLog("tryResumeGuiding FAILED for {} (no valid path found yet).", npc.m_5446_().getString());
            Component followMsg = Component.m_237110_("message.nicelight_epic_combatants.guide_fallback_follow", new Object[]{npc.m_5446_().getString()});
            EpicNpcGuideGoal.showGuideDialogue(player, followMsg, ModSounds.NPC_VOICE_GUIDE_FALLBACK.get());
            npc.m_5496_(ModSounds.NPC_VOICE_GUIDE_FALLBACK.get(), 1.0f, 1.0f);
            return false;
        }
    }

    public void proceedToNextSite(Player player) {
        proceedToNextSite(player, false);
    }

    /**
     * Leaves the current site. It resets site and navigation state, starts the 160 departure
     * cooldown, and records the target and the player's position as explored. It then searches
     * loaded chunks and, failing that, a deep search for the next site of this tier. If one is
     * found it reports progress and navigates; otherwise it sets the f_121853_ target and follows
     * the player, and m_8037_ keeps searching from there.
     */
    public void proceedToNextSite(Player player, boolean isRetreat) {
        if (player == null) return;

        this.arrivedAtCurrentSite = false;
        this.isWaitingForPlayer = false;
        this.shouldImmediatelyMoveToNextSite = false;
        this.exploreWaitTicks = 0;
        this.patrolWaypointTimeout = 0;
        this.attackCooldown = 0;
        this.currentPatrolWaypoint = null;
        this.currentStageWaypoint = null;
        this.siteIndex++;
        // The departure cooldown blocks any arrival for 160 calls so that the site just left
        // cannot be re-entered by the arrival checks.
        this.departingSiteCooldownTicks = 160; // 8 seconds grace cooldown

        npc.m_6710_(null); // Disengage from any combat threats
        
        this.openedChestPositions.clear();
        this.detectedSiteChests.clear();
        this.valuableBlocksFound = 0;
        this.chestsOpenedAtSite = 0;
        this.itemsPickedUpAtSite = 0;
        this.stuckTicks = 0;
        this.pathFailCount = 0;
        this.progressAnchorPos = null;
        this.progressCheckTicks = 0;
        this.recalcPathDelay = 0;

        // Measure items gathered so far for summary message!
        int currentCount = npc.getQuestItemCount(player);
        // The item count is read before the search so the dialogue reports the total gathered so
        // far.
        int requiredCount = npc.getQuestRequiredCount();

        if (npc.m_9236_() instanceof ServerLevel) {
            ServerLevel serverLevel = (ServerLevel) npc.m_9236_();
            
            if (npc.getGuideTargetPos() != null && !npc.getGuideTargetPos().equals(BlockPos.f_121853_)) {
                this.visitedSites.add(npc.getGuideTargetPos());
                VisitedStructureStorage.recordVisitedStructure(serverLevel, npc.getGuideTargetPos(), "explored_site_" + npc.getComboTier(), player);
            }
            // Adding both the player's and the NPC's positions keeps the searches from returning a
            // site at the spot just explored, even when it lies off the target coordinate.
            this.visitedSites.add(player.m_20183_());
            this.visitedSites.add(npc.m_20183_());
            VisitedStructureStorage.recordVisitedStructure(serverLevel, player.m_20183_(), "explored_site_" + npc.getComboTier(), player);

            // The loaded-chunk search is tried first; the deep search runs only when it finds
            // nothing.
            BlockPos nextPos = NpcQuestManager.findNearestQuestStructureInLoadedChunks(serverLevel, player.m_20183_(), npc.getComboTier() - 1, visitedSites);
            if (nextPos == null) {
                nextPos = NpcQuestManager.findNearestQuestStructureDeep(serverLevel, player.m_20183_(), npc.getComboTier() - 1, visitedSites);
            }
            if (nextPos != null) {
                isFollowingBehind = false;
                lastStuckCliffPos = null;
                lastFallbackPos = null;
                fallbackCooldownTicks = 0;
                visitedSites.add(nextPos);
                npc.setGuideTargetPos(nextPos);
                // Cancel current pathing before heading to the next site
                npc.m_21573_().m_26573_();
                
                // Report actual collected items count!
                if (isRetreat) {
                    // The retreat message takes priority over the progress report, which appears
                    // only when at least one item has been gathered.
                    Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_retreat_danger", new Object[]{npc.m_5446_().getString()});
                    EpicNpcGuideGoal.showGuideDialogue(player, msg, SoundEvents.f_11977_);
                } else if (currentCount > 0) {
                    Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_partial_found", new Object[]{npc.m_5446_().getString(), currentCount, requiredCount});
                    EpicNpcGuideGoal.showGuideDialogue(player, msg, SoundEvents.f_11871_);
                } else {
                    Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_next_site", new Object[]{npc.m_5446_().getString()});
                    EpicNpcGuideGoal.showGuideDialogue(player, msg, ModSounds.NPC_AGREE.get());
                }
                npc.m_5496_(SoundEvents.f_11677_, 1.0f, 1.0f);
                navigateToTarget();
            } else {
                this.isFollowingBehind = true;
                this.lastFallbackPos = player.m_20183_();
                this.fallbackCooldownTicks = 60;
                // Storing the f_121853_ target sends m_8037_ into its follow branch, where the 30-
                // and 40-step searches look for a new site; the 60 cooldown delays the async
                // search.
                npc.setGuideTargetPos(BlockPos.f_121853_);
                npc.m_21573_().m_26573_();
                
                Component msg = isRetreat ? 
                    Component.m_237110_("message.nicelight_epic_combatants.guide_retreat_danger", new Object[]{npc.m_5446_().getString()}) : 
                    Component.m_237110_("message.nicelight_epic_combatants.guide_fallback_follow", new Object[]{npc.m_5446_().getString()});
                EpicNpcGuideGoal.showGuideDialogue(player, msg, isRetreat ? ModSounds.NPC_RETREAT.get() : ModSounds.NPC_VOICE_GUIDE_FALLBACK.get());
                npc.m_5496_(SoundEvents.f_11677_, 1.0f, 1.0f);
            }
        }
    }
}
