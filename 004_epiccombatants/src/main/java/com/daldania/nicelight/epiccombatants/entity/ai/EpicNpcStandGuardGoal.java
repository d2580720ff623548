/*
 * Holds a hired NPC on guard at its stored patrol position, the same position the patrol goal
 * uses, and stores its current block there if none is set. Each tick, a live target more than 8
 * blocks from the post is dropped and the NPC heads back at 1.15× speed. Without a target the post
 * is checked every 20 ticks: the NPC walks back when off it and halts when on it.
 */
package com.daldania.nicelight.epiccombatants.entity.ai;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class EpicNpcStandGuardGoal extends Goal {
    private final EpicNpcEntity npc;
    private final double speedModifier;
    private int checkDelay = 0;

    public EpicNpcStandGuardGoal(EpicNpcEntity npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return npc.isHired() && npc.isStandingGuard() && !npc.isPatrolling() && !npc.isFollowing() && !npc.isDeparting() && !npc.isTalking() &&
               (npc.m_5448_() == null || !npc.m_5448_().m_6084_());
    }

    @Override
    public boolean m_8045_() {
        return npc.isHired() && npc.isStandingGuard() && !npc.isPatrolling() && !npc.isFollowing() && !npc.isDeparting() && !npc.isTalking() &&
               (npc.m_5448_() == null || !npc.m_5448_().m_6084_());
    }

    @Override
    public void m_8056_() {
        // Zero makes the first tick check the post at once.
        this.checkDelay = 0;
    }

    @Override
    public void m_8037_() {
        BlockPos guardPos = npc.getPatrolPos();
        if (guardPos == null) {
            guardPos = npc.m_20183_();
            npc.setPatrolPos(guardPos);
        }
        
        LivingEntity target = npc.m_5448_();
        if (target != null && target.m_6084_()) {
            // Squared distance above 64 means more than 8 blocks from the post. A closer target is
            // left to combat, and this tick does nothing more.
            if (target.m_20183_().m_123331_(guardPos) > 8 * 8) {
                npc.m_6710_(null);
                npc.m_21573_().m_26519_(guardPos.m_123341_() + 0.5, guardPos.m_123342_(), guardPos.m_123343_() + 0.5, speedModifier * 1.15);
            }
            return;
        }
        
        if (--checkDelay <= 0) {
            checkDelay = 20;
            double distSq = npc.m_20183_().m_123331_(guardPos);
            // Block positions give whole-number squared distances, so one block off along one axis
            // (1) still counts as on post, while a diagonal step (2) sends the NPC back.
            if (distSq > 1.5) {
                npc.m_21573_().m_26519_(guardPos.m_123341_() + 0.5, guardPos.m_123342_(), guardPos.m_123343_() + 0.5, speedModifier);
            } else {
                npc.m_21573_().m_26573_();
            }
        }
    }
}
