/*
 * Moves a hired, following NPC toward a formation slot behind its owner. It teleports the NPC when
 * it is far away or stuck, lets a submerged NPC keep swimming toward a dry owner even at close
 * range, and scales speed with distance. m_8036_ and m_8045_ gate the goal on hire and follow
 * state and on owner distance. m_8037_ runs each tick in order: rescue or teleport, pick a slot
 * from the squad list, choose a nav target, possibly halt, compute speed, then repath under a
 * throttle. The stuck counter, path countdown and last-target fields persist across ticks and are
 * cleared in m_8056_.
 */
package com.daldania.nicelight.epiccombatants.entity.ai;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.quest.NpcHireManager;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EpicNpcFollowOwnerGoal extends Goal {
    private final EpicNpcEntity npc;
    private Player owner;
    private final double speedModifier;
    /**
     * Compared squared against m_20280_. While emergency escorting, m_8036_ starts once the NPC is
     * beyond this radius instead of startDistance; m_8045_ and the halt test in m_8037_ also use
     * it as the arrival radius.
     */
    private final float stopDistance;
    private final float startDistance;
    /**
     * Countdown between repaths, lowered by one per m_8037_ call and floored at zero, then
     * reloaded through m_183277_ from 6 plus a random extra.
     */
    private int timeToRecalcPath;

    public EpicNpcFollowOwnerGoal(EpicNpcEntity npc, double speedModifier, float startDistance, float stopDistance) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        // Claims MOVE and LOOK, so this goal cannot run alongside another goal holding either
        // flag.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // The same state checks open m_8045_, so a change in any of them ends the goal on the next
        // check.
        if (!npc.isHired() || npc.isDeparting() || !npc.isFollowing() || npc.isTalking()) return false;
        Player pOwner = npc.getOwner();
        if (pOwner == null || pOwner.m_5833_() || pOwner.m_21224_()) return false;
        if (npc.isEmergencyEscorting()) {
            // Emergency escorting skips the startDistance rule and the water override; e.g. a
            // stopDistance of 2 starts following once the squared distance reaches 4.
            if (npc.m_20280_(pOwner) < stopDistance * stopDistance) return false;
        } else {
            if (npc.m_20280_(pOwner) < startDistance * startDistance) {
                // Override: NPC submerged and floating long enough while the owner is on land
                // → follow even at close range
                boolean npcSubmergedOwnerOnLand = npc.m_20069_() && !npc.m_20096_()
                        && npc.m_204036_(FluidTags.f_13131_) >= 0.4
                        && npc.getWaterSubmergedTicks() >= 30
                        && !pOwner.m_20069_();
                // Inside startDistance the goal starts only under the submerged-while-owner-dry
                // condition above.
                if (!npcSubmergedOwnerOnLand) return false;
            }
        }
        // Caches the owner for teleportToOwner; m_8037_ refreshes it every tick anyway.
        this.owner = pOwner;
        return true;
    }

    // Navigation target stability tuning
    private double lastTargetX = 0.0;
    /**
     * Together with lastTargetX this holds the last nav target sent. An all-zero triple, set in
     * m_8056_, marks that no target has been sent yet.
     */
    private double lastTargetY = 0.0;
    private double lastTargetZ = 0.0;

    @Override
    public boolean m_8045_() {
        if (!npc.isHired() || npc.isDeparting() || !npc.isFollowing() || npc.isTalking()) return false;
        Player pOwner = npc.getOwner();
        if (pOwner == null || pOwner.m_5833_() || pOwner.m_21224_()) return false;
        
        // Keep following if the NPC is submerged in water and the owner is on land
        boolean npcSubmergedOwnerOnLand = npc.m_20069_() && !npc.m_20096_()
                && npc.m_204036_(FluidTags.f_13131_) >= 0.4
                && npc.getWaterSubmergedTicks() >= 30
                && !pOwner.m_20069_();
        // This override is checked before any distance test, so it keeps the goal running at any
        // range.
        if (npcSubmergedOwnerOnLand) return true;

        double distSq = npc.m_20280_(pOwner);
        // Stop when arrived AND (owner is stationary OR path is complete)
        if (distSq <= stopDistance * stopDistance) {
            // Squared motion under 0.0025 means under 0.05 per tick, which counts as standing
            // still.
            boolean ownerStationary = pOwner.m_20184_().m_165925_() < 0.0025;
            // Inside stopDistance the goal ends only if the owner is still or the path is done; a
            // moving owner keeps the NPC walking.
            if (ownerStationary || npc.m_21573_().m_26571_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void m_8056_() {
        // Zeroed countdown and target let the first tick send a path at once through the firstTime
        // check.
        this.timeToRecalcPath = 0;
        this.stuckTicks = 0;
        this.lastTargetX = 0.0;
        this.lastTargetY = 0.0;
        this.lastTargetZ = 0.0;
    }

    @Override
    public void m_8041_() {
        this.owner = null;
        // Halts the current path so the NPC doesn't keep walking to the last target after the goal
        // ends.
        this.npc.m_21573_().m_26573_();
        this.timeToRecalcPath = 0;
        this.stuckTicks = 0;
    }

    /**
     * Counts ticks with under about 0.07 blocks (squared 0.005) of horizontal travel from
     * lastX/lastZ. That anchor moves only when that distance is exceeded, so slow creeping still
     * adds up as stuck.
     */
    private int stuckTicks = 0;
    private double lastX = 0.0;
    private double lastZ = 0.0;

    @Override
    public void m_8037_() {
        Player pOwner = npc.getOwner();
        // Without an owner the tick does nothing; m_8045_ then ends the goal.
        if (pOwner == null) return;
        this.owner = pOwner;

        // In lava or below the world: try an emergency rescue first
        if (npc.m_20077_() || npc.m_20186_() < npc.m_9236_().m_141937_() - 5) {
            // If the rescue fails, normal following continues below.
            if (npc.emergencyRescueToOwner()) {
                stuckTicks = 0;
                return;
            }
        }

        double distSq = npc.m_20280_(this.owner);
        double movedSq = (npc.m_20185_() - lastX) * (npc.m_20185_() - lastX) + (npc.m_20189_() - lastZ) * (npc.m_20189_() - lastZ);
        if (movedSq < 0.005) {
            stuckTicks++;
        } else {
            stuckTicks = 0;
            lastX = npc.m_20185_();
            lastZ = npc.m_20189_();
        }

        // Teleports beyond 64 blocks, or beyond 24 blocks after 160 stuck ticks (8 seconds at 20
        // ticks per second). The counter resets even if no spot was found, so beyond 64 blocks the
        // next tick tries again.
        if (distSq > 64 * 64 || (distSq > 24 * 24 && stuckTicks >= 160)) {
            teleportToOwner();
            stuckTicks = 0;
            return;
        }

        // Owner's horizontal heading and side vector for the formation offsets
        Vec3 ownerLook = owner.m_20154_();
        Vec3 horizLook = new Vec3(ownerLook.f_82479_, 0.0, ownerLook.f_82481_).m_82541_();
        // A near-vertical look flattens to almost zero, so the heading is rebuilt from yaw as
        // (-sin, 0, cos).
        if (horizLook.m_82556_() < 0.01) {
            float yawRad = (float)Math.toRadians(owner.m_146908_());
            horizLook = new Vec3(-Math.sin(yawRad), 0.0, Math.cos(yawRad));
        }
        // Rotates the heading 90° in the XZ plane, (x, z) to (-z, x); a negative sideDist places
        // the NPC on the opposite side.
        Vec3 sideVector = new Vec3(-horizLook.f_82481_, 0.0, horizLook.f_82479_);

        // Dynamic formation offset: stagger escorts without a fixed lane.
        List<EpicNpcEntity> squad = NpcHireManager.getNearbyHiredNpcs(owner, 32.0);
        // The slot is this NPC's index in the nearby-hired list, matched by m_20148_. If it is not
        // in the list it stays 0 and shares the first slot.
        int slotIndex = 0;
        for (int i = 0; i < squad.size(); i++) {
            if (squad.get(i).m_20148_().equals(npc.m_20148_())) {
                slotIndex = i;
                break;
            }
        }
        double behindDist;
        double sideDist;
        // Slots 0–4 form a fixed wedge. From slot 5 on, each slot sits 0.8 farther back and sides
        // alternate by parity: slot 5 is 3.8 back at +2.0, slot 6 is 4.6 back at -2.0.
        switch (slotIndex) {
            case 0 -> {
                behindDist = 2.2;
                sideDist = -1.6;
            }
            case 1 -> {
                behindDist = 2.2;
                sideDist = 1.6;
            }
            case 2 -> {
                behindDist = 3.2;
                sideDist = 0.0;
            }
            case 3 -> {
                behindDist = 2.8;
                sideDist = -2.6;
            }
            case 4 -> {
                behindDist = 2.8;
                sideDist = 2.6;
            }
            default -> {
                behindDist = 3.8 + (slotIndex - 5) * 0.8;
                sideDist = slotIndex % 2 == 0 ? -2.0 : 2.0;
            }
        }

        // Owner position, minus behindDist along the heading, plus sideDist along the side vector.
        // E.g. facing +Z in slot 0, the spot is 2.2 blocks back on Z and 1.6 along the negative
        // side vector.
        Vec3 idealEscortPos = owner.m_20182_()
                .m_82546_(horizLook.m_82490_(behindDist))
                .m_82549_(sideVector.m_82490_(sideDist));

        // If the escort spot is blocked, path to the owner's position instead.
        BlockPos escortBlockPos = BlockPos.m_274446_(idealEscortPos);
        Vec3 targetNavPos;
        if (EpicNpcGuideGoal.isValidStandSpot(npc.m_9236_(), escortBlockPos)) {
            targetNavPos = idealEscortPos;
        } else {
            targetNavPos = owner.m_20182_();
        }

        // When close and in front of the owner, strafe sideways to reduce clipping/jitter.
        Vec3 toNpc = npc.m_20182_().m_82546_(owner.m_20182_());
        double distToOwnerSq = toNpc.m_165925_();
        // Within sqrt(8), about 2.83 blocks. A dot above 0.65 puts the NPC within about 49° of the
        // owner's heading, so in front of them, and it strafes toward its slot's side.
        if (distToOwnerSq < 8.0) {
            Vec3 dirToNpc = toNpc.m_82541_();
            double dot = horizLook.m_82526_(dirToNpc);
            if (dot > 0.65) {
                float strafeSide = sideDist < 0.0 ? -0.65F : 0.65F;
                npc.m_21566_().m_24988_(0.0F, strafeSide);
            }
        }

        // Break stuck loop when already inside safe arrival radius and owner is stationary.
        boolean npcSubmergedOwnerOnLand = npc.m_20069_() && !npc.m_20096_()
                && npc.m_204036_(FluidTags.f_13131_) >= 0.4
                && npc.getWaterSubmergedTicks() >= 30
                && !owner.m_20069_();
        boolean ownerIsStationary = owner.m_20184_().m_165925_() < 0.0025;
        // Same arrival test as m_8045_, but here the NPC only halts and faces the owner; ending
        // the goal is left to m_8045_.
        if (!npcSubmergedOwnerOnLand && distSq <= stopDistance * stopDistance
                && (ownerIsStationary || npc.m_21573_().m_26571_())) {
            // Halts only if a path is still active.
            if (!npc.m_21573_().m_26571_()) npc.m_21573_().m_26573_();
            npc.m_21563_().m_24960_(owner, 30.0f, 30.0f);
            return;
        }

        // Compute a graduated speed factor for approach/slowdown
        double currentSpeed;
        // Speed tiers by distance: beyond 15 blocks 1.5×, beyond 12 1.35×, beyond 8 1.2×, beyond
        // 3.5 1.0×.
        if (distSq > 15 * 15) {
            currentSpeed = speedModifier * 1.5;
        } else if (distSq > 12 * 12) {
            currentSpeed = speedModifier * 1.35;
        } else if (distSq > 8 * 8) {
            currentSpeed = speedModifier * 1.2;
        } else if (distSq > 3.5 * 3.5) {
            currentSpeed = speedModifier * 1.0;
        } else {
            // Avoid hard braking spikes; keep creep speed above zero.
            double brakeFactor = Math.max(0.2, (Math.sqrt(distSq) - 2.2) / 1.3);
            currentSpeed = speedModifier * (0.35 + 0.4 * brakeFactor);
        }
        // If owner is on land while NPC is submerged, enforce minimum coastal speed.
        if (npcSubmergedOwnerOnLand) {
            currentSpeed = Math.max(currentSpeed, speedModifier * 1.25);
        }
        // Applied after the water minimum, so e.g. 1.25× becomes 1.5×.
        if (npc.isEmergencyEscorting()) {
            currentSpeed *= 1.2;
        }

        npc.m_21563_().m_24960_(owner, 30.0f, 30.0f);

        // Recalculate path only when destination moved enough to reduce repath churn.
        timeToRecalcPath = Math.max(this.timeToRecalcPath - 1, 0);
        boolean targetMoved = targetNavPos.m_82531_(lastTargetX, lastTargetY, lastTargetZ) >= 1.2;
        boolean navDone = npc.m_21573_().m_26571_();
        boolean firstTime = lastTargetX == 0.0 && lastTargetY == 0.0 && lastTargetZ == 0.0;
        // Repaths only when the countdown is zero and the path is done, nothing has been sent yet,
        // the target moved, or a random draw falls under 0.05. That last case refreshes paths now
        // and then even when the target is still.
        if (timeToRecalcPath <= 0 && (navDone || firstTime || targetMoved || npc.m_217043_().m_188501_() < 0.05F)) {
            // Stores the target before navigating, so targetMoved measures against the last path
            // requested.
            lastTargetX = targetNavPos.f_82479_;
            lastTargetY = targetNavPos.f_82480_;
            lastTargetZ = targetNavPos.f_82481_;
            this.timeToRecalcPath = this.m_183277_(6 + npc.m_217043_().m_188503_(5));
            npc.m_21573_().m_26519_(targetNavPos.f_82479_, targetNavPos.f_82480_, targetNavPos.f_82481_, currentSpeed);
        }

        // Ledge assist: if owner is below a ledge the NPC should step down without jumping.
        npc.assistLedgeStepDown(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());

        // Ledge/stair assist: gentle upward auto-step so NPC can climb ledges or stairs like a player.
        // Skipped in water unless the NPC has been submerged long enough.
        if (!npc.m_20069_() || npc.getWaterSubmergedTicks() >= 30) {
            npc.assistLedgeStepUp(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
        }
    }

    private void teleportToOwner() {
        // A successful emergency rescue replaces the random-spot search.
        if (npc.emergencyRescueToOwner()) return;
        // Runs only when the level's f_46443_ flag is unset.
        if (this.owner == null || npc.m_9236_().f_46443_) return;
        Level level = npc.m_9236_();
        BlockPos ownerPos = this.owner.m_20183_();

        // Try up to 15 random positions around the owner
        for (int i = 0; i < 15; i++) {
            // Random offsets around the owner's block. If all 15 candidates fail, the NPC stays
            // where it is.
            int dx = npc.m_217043_().m_188503_(7) - 3;
            int dz = npc.m_217043_().m_188503_(7) - 3;
            int dy = npc.m_217043_().m_188503_(3) - 1;
            BlockPos targetPos = ownerPos.m_7918_(dx, dy, dz);

            if (EpicNpcGuideGoal.isValidStandSpot(level, targetPos)) {
                // Centers on the block (+0.5 on X and Z), then clears velocity and path so
                // momentum and the old route don't carry over.
                npc.m_6021_(targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5);
                // Reset navigation and movement
                npc.m_20256_(Vec3.f_82478_);
                npc.m_21573_().m_26573_();
                npc.m_20095_();
                npc.m_5496_(SoundEvents.f_11852_, 1.0f, 1.2f);
                return;
            }
        }
    }
}
