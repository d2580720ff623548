package com.daldania.nicelight.epiccombatants.entity.ai;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.registry.ModSounds;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Makes hired NPC companions flee from enemies when their friendship level
 * is low (< 40) and their owner is badly hurt. Only active for HIRED NPCs.
 *
 * <p>
 * Basically, if your NPC doesn't like you enough, they'll run away instead
 * of fighting alongside you.
 * </p>
 */
public class EpicNpcFleeGoal extends Goal {

    private final EpicNpcEntity npc;
    private final double speedModifier;

    private double posX, posY, posZ;

    private int panicSoundCooldown = 0;

    public EpicNpcFleeGoal(EpicNpcEntity npc, double speedModifier) {
        this.npc = npc;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Only hired NPCs that are not departing or talking may flee.
        if (!npc.isHired() || npc.isDeparting() || npc.isTalking()) {
            return false;
        }

        if (npc.getFriendship() >= 40.0f) {
            return false;
        }

        Player owner = npc.getOwner();
        if (owner == null || !owner.m_6084_() || owner.m_5833_()) {
            return false;
        }

        // Only flee once the owner is below 35% health
        if (owner.m_21223_() / owner.m_21233_() >= 0.35f) {
            return false;
        }

        // Flees from the live target if there is one, otherwise from the owner's position.
        Vec3 threatPos = owner.m_20182_();
        LivingEntity target = npc.m_5448_();
        if (target != null && target.m_6084_()) {
            threatPos = target.m_20182_();
        }

        // The destination is picked once here. When none is found, the goal does not start.
        Vec3 fleePos = DefaultRandomPos.m_148407_(npc, 16, 7, threatPos);
        if (fleePos == null) {
            return false;
        }

        this.posX = fleePos.f_82479_;
        this.posY = fleePos.f_82480_;
        this.posZ = fleePos.f_82481_;
        return true;
    }

    @Override
    public boolean m_8045_() {
        // Owner health is not rechecked, so a flight that has started runs until navigation
        // finishes.
        return !npc.m_21573_().m_26571_() && npc.isHired() && npc.getFriendship() < 40.0f;
    }

    @Override
    public void m_8056_() {
        npc.m_21573_().m_26519_(posX, posY, posZ, speedModifier);
        // The target is cleared so the NPC stops fighting while it runs.
        npc.m_6710_(null);

        // The cooldown only counts down in this goal's tick, so the 60-tick gap is measured in
        // ticks spent fleeing.
        if (panicSoundCooldown <= 0) {
            npc.m_5496_(ModSounds.NPC_RETREAT.get(), 1.0f, 1.2f);
            panicSoundCooldown = 60;
        }

        // Particles emitted on retreat to show the fleeing state
        if (npc.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123769_, npc.m_20185_(), npc.m_20186_() + 1.2, npc.m_20189_(), 8, 0.3, 0.4, 0.3,
                    0.1);
        }
    }

    @Override
    public void m_8037_() {
        if (panicSoundCooldown > 0) {
            panicSoundCooldown--;
        }
    }
}
