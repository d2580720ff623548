/*
 * Chooses a target for an NPC defending its protected player: the guide player while guiding,
 * after arrival at the site, otherwise the owner. m_8036_ tries three sources in order: the
 * player's last attacker, then the player's own last target, then, when the player is at or below
 * 35% health or m_6117_ holds, the nearest qualifying mob nearby. m_8056_ sets that target and
 * records the player's hurt timestamp. In crisis it also turns the mob onto the NPC and taunts at
 * most once per 200 game ticks. m_8045_ keeps the target only while player, NPC and target stay
 * within 12 blocks.
 */
package com.daldania.nicelight.epiccombatants.entity.ai;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

public class EpicNpcProtectOwnerTargetGoal extends TargetGoal {
    private final EpicNpcEntity npc;
    private LivingEntity attacker;
    /**
     * Player's m_21213_ value from the last start. A hurt or attack timestamp equal to it is
     * ignored, so one event does not retrigger. The attack branch compares m_21215_ against this
     * same hurt-derived value.
     */
    private int timestamp;

    /** World time of last NPC taunt when owner is in critical HP. 200 ticks = 10 seconds. */
    private long lastTauntTime = 0;

    public EpicNpcProtectOwnerTargetGoal(EpicNpcEntity npc) {
        super(npc, false);
        this.npc = npc;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (npc.isDeparting() || npc.isTalking()) return false;
        if (npc.isGuiding() && !npc.hasGuideArrivedAtSite()) return false;
        if (!npc.isGuiding() && !npc.isHired()) return false;
        // Require loyalty for passive protection — low friendship = treat owner as neutral, don't intervene
        if (npc.isHired() && npc.getFriendship() < 40.0f) return false;

        Player protectedPlayer = npc.isGuiding() ? npc.getGuidePlayer() : npc.getOwner();
        if (protectedPlayer == null || !protectedPlayer.m_6084_() || protectedPlayer.m_5833_()) return false;

        this.attacker = protectedPlayer.m_21188_();
        int hurtTimestamp = protectedPlayer.m_21213_();
        if (hurtTimestamp != this.timestamp && this.attacker != null && this.attacker.m_6084_() && this.m_26150_(this.attacker, TargetingConditions.f_26872_)) {
            // Both the attacker-to-player and NPC-to-player distances must be within 12 blocks
            // (squared 144).
            if (protectedPlayer.m_20280_(this.attacker) <= 12 * 12 && npc.m_20280_(protectedPlayer) <= 12 * 12 && npc.canAttackTarget(this.attacker)) {
                return true;
            }
        }

        LivingEntity playerTarget = protectedPlayer.m_21214_();
        int attackTimestamp = protectedPlayer.m_21215_();
        // Same 12-block rules for the player's own target, so the NPC joins fights the player
        // started.
        if (playerTarget != null && attackTimestamp != this.timestamp && playerTarget.m_6084_() && this.m_26150_(playerTarget, TargetingConditions.f_26872_)) {
            if (protectedPlayer.m_20280_(playerTarget) <= 12 * 12 && npc.m_20280_(protectedPlayer) <= 12 * 12 && npc.canAttackTarget(playerTarget)) {
                this.attacker = playerTarget;
                return true;
            }
        }

        // Critical state: owner at <=35% HP, or busy using an item → scan for nearby threats (12 blocks in crisis, 10 otherwise)
        boolean isCrisis = protectedPlayer.m_21223_() <= protectedPlayer.m_21233_() * 0.35f;
        boolean isVulnerable = protectedPlayer.m_6117_();
        if (isCrisis || isVulnerable) {
            // Mobs not already targeting the player must also lie within scanRadius² × 0.5: 72
            // (about 8.5 blocks) in crisis, 50 (about 7.1) otherwise.
            double scanRadius = isCrisis ? 12.0 : 10.0;
            List<Mob> nearbyEnemies = protectedPlayer.m_9236_().m_6443_(
                    Mob.class,
                    protectedPlayer.m_20191_().m_82400_(scanRadius),
                    mob -> mob.m_6084_() && mob != npc && npc.canAttackTarget(mob)
                            && (mob.m_5448_() == protectedPlayer || mob.m_20280_(protectedPlayer) <= scanRadius * scanRadius * 0.5)
            );

            if (!nearbyEnemies.isEmpty()) {
                // Sorted by squared distance to the player. Only the closest is tested, and if it
                // fails m_26150_ no other candidate is tried.
                nearbyEnemies.sort((e1, e2) -> Double.compare(e1.m_20280_(protectedPlayer), e2.m_20280_(protectedPlayer)));
                Mob targetToIntercept = nearbyEnemies.get(0);
                if (this.m_26150_(targetToIntercept, TargetingConditions.f_26872_)) {
                    this.attacker = targetToIntercept;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean m_8045_() {
        // Rechecks the start gates after the base check. The friendship threshold is not
        // rechecked, so a target already chosen survives a loyalty drop.
        if (!super.m_8045_() || npc.isDeparting() || npc.isTalking()) return false;
        if (npc.isGuiding() && !npc.hasGuideArrivedAtSite()) return false;
        if (!npc.isGuiding() && !npc.isHired()) return false;
        Player protectedPlayer = npc.isGuiding() ? npc.getGuidePlayer() : npc.getOwner();
        if (protectedPlayer == null || !protectedPlayer.m_6084_() || protectedPlayer.m_5833_()) return false;
        
        LivingEntity target = this.f_26135_.m_5448_();
        if (target != null && target.m_6084_()) {
            // Drops the target once it or the NPC is more than 12 blocks from the player, keeping
            // the NPC near the one it protects.
            if (protectedPlayer.m_20280_(target) > 12 * 12) return false;
            if (npc.m_20280_(protectedPlayer) > 12 * 12) return false;
            return true;
        }
        return false;
    }

    @Override
    public void m_8056_() {
        this.f_26135_.m_6710_(this.attacker);
        // Unlike m_8036_, a non-guiding, non-hired NPC gets null here and skips the timestamp and
        // taunt.
        Player protectedPlayer = npc.isGuiding() ? npc.getGuidePlayer() : (npc.isHired() ? npc.getOwner() : null);
        if (protectedPlayer != null) {
            // Records the hurt timestamp even when the target came from the attack branch.
            this.timestamp = protectedPlayer.m_21213_();

            // Taunt logic: owner is in critical state + NPC is actively intercepting the enemy
            if (protectedPlayer.m_21223_() <= protectedPlayer.m_21233_() * 0.35f
                    && this.attacker instanceof Mob enemyMob) {
                // Draw enemy aggro toward NPC so it takes priority over the owner
                enemyMob.m_6710_(npc);

                // Emit taunt only once per 10 seconds to avoid spam
                long gameTime = protectedPlayer.m_9236_().m_46467_();
                // lastTauntTime starts at 0, so the first crisis taunt fires as soon as game time
                // is at least 200.
                if (gameTime - lastTauntTime >= 200L) {
                    lastTauntTime = gameTime;

                    // Show the taunt line to the protected player via EpicNpcGuideGoal.showGuideDialogue
                    if (protectedPlayer instanceof ServerPlayer sp) {
                        EpicNpcGuideGoal.showGuideDialogue(sp,
                                Component.m_237110_("message.nicelight_epic_combatants.protect_owner_taunt",
                                        npc.getNpcPersonalName()),
                                SoundEvents.f_12346_);
                    }

                    // Battle cry
                    npc.m_5496_(SoundEvents.f_12346_, 1.4f, 0.9f);
                    // Attack sweep as the charging motion
                    npc.m_5496_(SoundEvents.f_11668_, 0.6f, 1.8f);

                    // Lightweight particle burst on the NPC
                    if (npc.m_9236_() instanceof ServerLevel sl) {
                        sl.m_8767_(ParticleTypes.f_123808_,
                                npc.m_20185_(), npc.m_20186_() + 1.2, npc.m_20189_(),
                                15, 0.4, 0.5, 0.4, 0.1);
                    }
                }
            }
        }
        // The base start runs last, after the target is set.
        super.m_8056_();
    }
}
