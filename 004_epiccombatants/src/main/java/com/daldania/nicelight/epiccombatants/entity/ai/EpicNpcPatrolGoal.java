/*
 * Keeps a hired, patrolling NPC wandering around its stored patrol position whenever it has no
 * live target. Every 60 ticks plus a random extra, m_8037_ does one of two things. If the NPC is
 * outside patrolRadius it walks back to the center; otherwise it tries up to five random surface
 * points and takes the first with a valid stand spot and an accepted path. When no center is
 * stored, the NPC's current block is saved as the center, the same position the stand-guard goal
 * reads.
 */
package com.daldania.nicelight.epiccombatants.entity.ai;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;

public class EpicNpcPatrolGoal extends Goal {
    private final EpicNpcEntity npc;
    private final double speedModifier;
    private final float patrolRadius;
    private int patrolDelay = 0;

    public EpicNpcPatrolGoal(EpicNpcEntity npc, double speedModifier, float patrolRadius) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.patrolRadius = patrolRadius;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Standing guard, following, departing, talking or a live target all block patrol; m_8045_
        // applies the identical test.
        return npc.isHired() && npc.isPatrolling() && !npc.isStandingGuard() && !npc.isFollowing() && !npc.isDeparting() && !npc.isTalking() &&
               (npc.m_5448_() == null || !npc.m_5448_().m_6084_());
    }

    @Override
    public boolean m_8045_() {
        return npc.isHired() && npc.isPatrolling() && !npc.isStandingGuard() && !npc.isFollowing() && !npc.isDeparting() && !npc.isTalking() &&
               (npc.m_5448_() == null || !npc.m_5448_().m_6084_());
    }

    @Override
    public void m_8037_() {
        // patrolDelay starts at 0, so the first tick picks a destination at once. Nothing here
        // resets it, so a restarted goal continues the old countdown.
        if (--patrolDelay <= 0) {
            patrolDelay = 60 + npc.m_217043_().m_188503_(60);
            
            BlockPos center = npc.getPatrolPos();
            if (center == null) {
                center = npc.m_20183_();
                npc.setPatrolPos(center);
            }
            
            // Compared against patrolRadius squared; e.g. radius 10 sends the NPC back once it is
            // more than 10 blocks from the center, at 1.1× speed.
            if (npc.m_20183_().m_123331_(center) > patrolRadius * patrolRadius) {
                npc.m_21573_().m_26519_(center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5, speedModifier * 1.1);
            } else {
                if (npc.m_9236_() instanceof ServerLevel sl) {
                    for (int attempt = 0; attempt < 5; attempt++) {
                        // Offsets span ±patrolRadius on X and Z, a square, so corner picks can lie
                        // up to radius × √2 from the center.
                        double rx = center.m_123341_() + (npc.m_217043_().m_188500_() - 0.5) * (patrolRadius * 2.0F);
                        double rz = center.m_123343_() + (npc.m_217043_().m_188500_() - 0.5) * (patrolRadius * 2.0F);
                        int blockX = Mth.m_14107_(rx);
                        int blockZ = Mth.m_14107_(rz);
                        // The heightmap height places the candidate on the top surface of that
                        // column.
                        int ry = sl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ);
                        BlockPos candPos = new BlockPos(blockX, ry, blockZ);
                        if (EpicNpcGuideGoal.isValidStandSpot(sl, candPos)) {
                            Path patrolPath = npc.m_21573_().m_26524_(rx, ry, rz, 0);
                            // The path must pass m_77403_, fail m_77392_, and be accepted by
                            // navigation; otherwise the next attempt runs. If all five fail, the
                            // NPC idles until the delay runs out again.
                            if (patrolPath != null && patrolPath.m_77403_() && !patrolPath.m_77392_()
                                    && npc.m_21573_().m_26536_(patrolPath, speedModifier)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
