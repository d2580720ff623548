/*
 * Orbits the current target without attacking, claiming MOVE and LOOK so it cannot run alongside
 * other goals that claim them. It only runs while the target is 2 to 10 blocks away. Each tick it
 * faces the target, flips strafe direction on a random style-based timer and moves forward or back
 * to stay between 0.9× and 1.5× the style range. Unlike the attack goal, it has no guard or leash
 * checks, only the Epic Fight and canAttackTarget gates.
 */
package com.daldania.nicelight.epiccombatants.entity.ai;

import com.daldania.nicelight.epiccombatants.entity.CombatStyle;
import com.daldania.nicelight.epiccombatants.entity.EpicCombatMobEntity;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.epicfight.EpicFightBridge;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Strafing AI that orbits the target while keeping the combat style's
 * preferred attack range.
 */
public class EpicCombatantStrafingGoal extends Goal {

    private final PathfinderMob mob;
    private int strafeDirection = 1;
    private int strafeChangeTimer = 0;

    public EpicCombatantStrafingGoal(PathfinderMob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private CombatStyle getCombatStyle() {
        if (this.mob instanceof EpicNpcEntity npc) {
            return npc.getCombatStyle();
        }
        if (this.mob instanceof EpicCombatMobEntity combatMob) {
            return combatMob.getCombatStyle();
        }
        return CombatStyle.SWORD;
    }

    @Override
    public boolean m_8036_() {
        if (EpicFightBridge.isEpicFightActive())
            return false;

        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_())
            return false;

        if (mob instanceof EpicNpcEntity npc) {
            if (!npc.canAttackTarget(target)) {
                return false;
            }
        }

        // Wider min distance so they don't spam jitter inches away from the target.
        // Only strafe between 2 and 10 blocks away (distSq bounds of 4.0 to 100.0)
        double distSq = mob.m_20280_(target);
        // Squared bounds 4 to 100 mean 2 to 10 blocks. Outside that band the goal neither starts
        // nor continues.
        return distSq >= 4.0D && distSq <= 100.0D;
    }

    @Override
    public boolean m_8045_() {
        if (EpicFightBridge.isEpicFightActive())
            return false;
        // m_8045_ re-runs the full start check, so leaving the distance band ends the goal on that
        // tick.
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        this.strafeDirection = mob.m_217043_().m_188499_() ? 1 : -1;
        // The first flip comes 20 to 44 ticks after start.
        this.strafeChangeTimer = 20 + mob.m_217043_().m_188503_(25);
    }

    @Override
    public void m_8041_() {
        // Zeroes both movement inputs so the mob does not keep sliding sideways after the goal
        // ends.
        mob.m_21566_().m_24988_(0.0F, 0.0F);
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null)
            return;

        mob.m_21563_().m_24960_(target, 35.0F, 35.0F);

        CombatStyle style = getCombatStyle();
        double distSq = mob.m_20280_(target);
        double dist = Math.sqrt(distSq);

        if (--strafeChangeTimer <= 0) {
            this.strafeDirection = mob.m_217043_().m_188499_() ? 1 : -1;

            int baseTimer = switch (style) {
                case DAGGER, UCHIGATANA -> 16;
                case SWORD, LONGSWORD -> 24;
                case SPEAR, GREATSWORD -> 32;
            };
            this.strafeChangeTimer = baseTimer + mob.m_217043_().m_188503_(25);
        }

        // Maintain the preferred attack range without collapsing into melee
        // so they don't jitter or clump.
        double minRange = style.getAttackRange() * 0.9D;
        // Unlike performStrafeSpacing, this band compares the actual distance against 0.9× and
        // 1.5× of the range.
        double maxRange = style.getAttackRange() * 1.5D;
        float forward = 0.0F;

        if (dist > maxRange) {
            forward = 0.5F;
        } else if (dist < minRange) {
            forward = -0.6F;
        } else {
            forward = 0.05F; // Slow micro-orbit
        }

        float baseSpeed = switch (style) {
            case DAGGER -> 0.85F;
            case UCHIGATANA -> 0.80F;
            case SWORD, LONGSWORD -> 0.70F;
            case SPEAR -> 0.65F;
            case GREATSWORD -> 0.55F;
        };

        // The shield boost matches the attack goal: ×1.35 capped at 1.0.
        if (target.m_21254_()) {
            baseSpeed = Math.min(1.0F, baseSpeed * 1.35F);
        }

        mob.m_21566_().m_24988_(forward, baseSpeed * strafeDirection);
    }
}
