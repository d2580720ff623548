/*
 * Runs bosses' scripted ultimate combos one step per call. executeUltimate picks a combo method by
 * boss.bossId. That method switches on ai.comboStep and makes the step's calls on the boss, the
 * target and the level, starting an animation through boss.executeAnim. It then stores a new
 * boss.actionTimer and, in most steps, the next comboStep. The state it works on lives on the
 * GigaIntelligentBossAI (comboStep, multiHitCounter, ultimateCooldown, comboType), on BossEntity
 * (bossId, isReflecting, actionTimer) and in one static map. Every combo for ids 1 to 17 runs from
 * comboStep 1 over repeated calls and ends by setting ultimateCooldown to 400 and comboStep back
 * to 0; ids 18 to 20 borrow one of those combos by swapping bossId around each call. Particle
 * calls and block changes only happen when the level's f_46443_ is false, the only case in which
 * the level is cast to ServerLevel.
 */
package com.daldania.nicelight;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import java.util.Map;
import java.util.WeakHashMap;

import yesman.epicfight.gameasset.Animations;

/**
 * Holds no instance fields, so one executor can serve any number of bosses. All per-fight progress
 * is read from and written back to the AI and boss passed in, apart from the static chaosRolledIds
 * map, which every instance shares.
 */
public class BossUltimateSkillExecutor {

    /**
     * Maps a boss running ids 18 to 20 to the combo id it rolled at its step 1. WeakHashMap holds
     * its keys weakly, so an entry can disappear once nothing else references that boss. This
     * class only ever puts entries, replacing the old one on each new roll, and never removes
     * them.
     */
    private static final Map<BossEntity, Integer> chaosRolledIds = new WeakHashMap<>();

    /**
     * Runs one combo step for boss.bossId. target and distSq are passed on unchanged, and only
     * bosses 3 and 7 read distSq. executeChaosUltimate re-enters this method with bossId
     * temporarily swapped and distSq set to 0.
     */
    public void executeUltimate(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        switch (boss.bossId) {
            case 1: executeBoss1(ai, boss, target, distSq); break;
            case 2: executeBoss2(ai, boss, target, distSq); break;
            case 3: executeBoss3(ai, boss, target, distSq); break;
            case 4: executeBoss4(ai, boss, target, distSq); break;
            case 5: executeBoss5(ai, boss, target, distSq); break;
            case 6: executeBoss6(ai, boss, target, distSq); break;
            case 7: executeBoss7(ai, boss, target, distSq); break;
            case 8: executeBoss8(ai, boss, target, distSq); break;
            case 9: executeBoss9(ai, boss, target, distSq); break;
            case 10: executeBoss10(ai, boss, target, distSq); break;
            case 11: executeBoss11(ai, boss, target, distSq); break;
            case 12: executeBoss12(ai, boss, target, distSq); break;
            case 13: executeBoss13(ai, boss, target, distSq); break;
            case 14: executeBoss14(ai, boss, target, distSq); break;
            case 15: executeBoss15(ai, boss, target, distSq); break;
            case 16: executeBoss16(ai, boss, target, distSq); break;
            case 17: executeBoss17(ai, boss, target, distSq); break;
            case 18: executeBoss18(ai, boss, target, distSq); break;
            case 19: executeBoss19(ai, boss, target, distSq); break;
            case 20: executeBoss20(ai, boss, target, distSq); break;
            // Any id without a case, such as 0 or 21, runs boss 1's combo, which is also where a
            // missing chaos roll can end up.
            default: executeBoss1(ai, boss, target, distSq);
        }
    }

    /**
     * Boss 1 runs eight calls: a setup step, six dash steps (2 to 7) that each make one m_6469_
     * call on the target, and a finishing step that sets the cooldown.
     */
    private void executeBoss1(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // This check sits before the switch, so isReflecting is set true on every step from 1 on,
        // including step 8, which clears it again in the same call. With comboStep 0, nothing here
        // matches and the call has no effect.
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_();
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_UCHIGATANA_SHEATHING, 0F));
                boss.m_5496_(SoundEvents.f_12497_, 2.0f, 2.0f);
                if (target instanceof Player p) {
                    // Both effects last 150 and carry very high amplifiers (255 and 250), with
                    // both flags false. They are added only when the target is a Player; other
                    // targets still go on to step 2.
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 150, 255, false, false));
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 150, 250, false, false));
                }
                // Every step writes its own actionTimer, so no value carries over from one step to
                // the next.
                boss.actionTimer = 15; ai.comboStep++; break;
            case 2: case 3: case 4: case 5: case 6: case 7:
                // A fresh angle is drawn for each dash as m_188500_() times 2π, so consecutive
                // dashes have unrelated headings.
                double angle = boss.m_217043_().m_188500_() * Math.PI * 2; double dashDist = 6.0;
                Vec3 tPos = target.m_20182_();
                // startPos and endPos are offsets from the target on opposite sides, because
                // endPos uses angle + π. For angle 0, the offsets passed to m_82520_ are (6.0, 0,
                // 0) and (-6.0, 0, about 0).
                Vec3 startPos = tPos.m_82520_(Math.cos(angle) * dashDist, 0, Math.sin(angle) * dashDist);
                Vec3 endPos = tPos.m_82520_(Math.cos(angle + Math.PI) * dashDist, 0, Math.sin(angle + Math.PI) * dashDist);
                // m_6034_ takes startPos's first and third components but the target's m_20186_()
                // as the middle one, so the boss is never set to a height different from the
                // target's. m_7618_ is then given the target's position.
                boss.m_6034_(startPos.f_82479_, target.m_20186_(), startPos.f_82481_);
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.TSUNAMI, 0F));
                // m_6469_ gets a fixed fraction of the target's own m_21233_(): 0.10f here, so a
                // value of 40 gives 4. Six dash steps make six such calls.
                ai.performSmartLunge(4.0); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.10f);
                boss.m_5496_(SoundEvents.f_12317_, 2.0f, 1.5f);
                // The ServerLevel cast below is only reached when f_46443_ is false.
                if (!boss.m_9236_().f_46443_) {
                    ServerLevel sl = (ServerLevel) boss.m_9236_();
                    // Eleven trail points run from startPos to endPos, with i / 10.0 stepping from
                    // 0.0 to 1.0 inclusive and all points 1.0 above the target's m_20186_(). With
                    // the angle-0 offsets above, they move 1.2 apart along the first coordinate.
                    for(int i=0; i<=10; i++) {
                        double lx = startPos.f_82479_ + (endPos.f_82479_ - startPos.f_82479_) * (i / 10.0);
                        double ly = target.m_20186_() + 1.0;
                        double lz = startPos.f_82481_ + (endPos.f_82481_ - startPos.f_82481_) * (i / 10.0);
                        sl.m_8767_(ParticleTypes.f_123766_, lx, ly, lz, 1, 0, 0, 0, 0);
                        sl.m_8767_(ParticleTypes.f_123759_, lx, ly, lz, 3, 0.2, 0.2, 0.2, 0.05); sl.m_8767_(ParticleTypes.f_123796_, lx, ly, lz, 1, 0.1, 0.1, 0.1, 0.1);
                    }
                }
                boss.actionTimer = 15; ai.comboStep++; break;
            case 8:
                // back is target.m_20182_() with m_82546_ of m_20154_().m_82490_(2.0). Only its
                // first and third components reach m_6034_.
                Vec3 back = target.m_20182_().m_82546_(target.m_20154_().m_82490_(2.0));
                boss.m_6034_(back.f_82479_, target.m_20186_(), back.f_82481_);
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_UCHIGATANA_SHEATHING, 0F));
                if (target instanceof Player p) {
                    triggerAdvancedScreenShatter(boss, p);
                    p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 1, false, false));
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 1, false, false));
                }
                // This is the reset that most combos end with: isReflecting false,
                // ultimateCooldown 400, a closing actionTimer and comboStep 0. After it, the
                // switch no longer matches until comboStep is set to 1 again.
                boss.m_5496_(SoundEvents.f_12090_, 2.0f, 1.2f); boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 40; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 2 runs a setup step with particles around the target, six steps (2 to 7) that each make
     * an m_6469_ call, and a finish that uses triggerEarthSlamParticles.
     */
    private void executeBoss2(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.GREATSWORD_GUARD, 0F));
                boss.m_5496_(SoundEvents.f_12563_, 1.5f, 0.5f);
                // The 340-long effect is added once, at setup; the later steps do not add it
                // again.
                if (target instanceof Player p) p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 340, 1, false, false));
                if (!boss.m_9236_().f_46443_) {
                    ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_()+1, target.m_20189_(), 400, 4.0, 2.0, 4.0, 0.01); ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123777_, target.m_20185_(), target.m_20186_()+1, target.m_20189_(), 300, 4.0, 2.0, 4.0, 0.02);
                }
                boss.actionTimer = 20; ai.comboStep++; break;
            case 2: case 3: case 4: case 5: case 6: case 7:
                // Each call draws a new angle and a distance of 2.0 plus m_188500_() times 1.5. A
                // draw of 0.5 gives 2.75.
                double angle = boss.m_217043_().m_188500_() * Math.PI * 2; double dist = 2.0 + boss.m_217043_().m_188500_() * 1.5;
                boss.m_6034_(target.m_20185_() + Math.cos(angle) * dist, target.m_20186_(), target.m_20189_() + Math.sin(angle) * dist);
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_()); boss.m_5496_(SoundEvents.f_11852_, 2.0f, 1.0f);
                if (!boss.m_9236_().f_46443_) {
                    // These particles sit at the boss's position after m_6034_, while the two
                    // other calls below are centred on the target.
                    ServerLevel sl = (ServerLevel) boss.m_9236_(); sl.m_8767_(ParticleTypes.f_123760_, boss.m_20185_(), boss.m_20186_()+1, boss.m_20189_(), 100, 0.5, 1, 0.5, 0.1);
                    sl.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_()+1, target.m_20189_(), 100, 3, 1.5, 3, 0.01); sl.m_8767_(ParticleTypes.f_123777_, target.m_20185_(), target.m_20186_()+1, target.m_20189_(), 80, 3, 1.5, 3, 0.01);
                }
                // Unlike boss 1, there is no performSmartLunge before the hit. Each of the six
                // steps passes 0.11f of m_21233_() to m_6469_.
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.11f);
                boss.actionTimer = 22; ai.comboStep++; break;
            case 8:
                Vec3 back = target.m_20182_().m_82546_(target.m_20154_().m_82490_(3.0));
                boss.m_6034_(back.f_82479_, target.m_20186_(), back.f_82481_);
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                // triggerEarthSlamParticles plays f_11913_ itself, so together with the sound
                // calls on the next line, f_11913_ is requested twice in this step.
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.GREATSWORD_GUARD_BREAK, 0F)); triggerEarthSlamParticles(boss, target);
                boss.m_5496_(SoundEvents.f_11913_, 1.5f, 1.0f); boss.m_5496_(SoundEvents.f_11894_, 1.0f, 0.8f);
                boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 40; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 3 runs a setup step, then step 2, which repeats until distSq is 64.0 or less. A lunge
     * follows, then four m_6469_ steps with a repositioning step between the second and third, and
     * a final step with particles around a Player.
     */
    private void executeBoss3(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_UCHIGATANA_SHEATHING, 0F));
                boss.m_5496_(SoundEvents.f_11851_, 1.5f, 0.5f); boss.actionTimer = 20; ai.comboStep++; break;
            case 2:
                // When the close-enough test passes, m_26573_ is called, comboStep moves to 3 and
                // the timer is 5. Under executeChaosUltimate distSq is 0, so this branch is taken
                // at once.
                if (distSq <= 64.0) { boss.m_21573_().m_26573_(); ai.comboStep++; boss.actionTimer = 5; break; }
                // Otherwise comboStep stays at 2, so this step repeats with m_5624_(target, 1.2)
                // on every call. The walk animation restarts only when boss.f_19797_ is a multiple
                // of 15.
                boss.m_21573_().m_5624_(target, 1.2); if (boss.f_19797_ % 15 == 0) boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_WALK_UCHIGATANA_SHEATHING, 0F)); boss.actionTimer = 5; break;
            case 3:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_()); ai.performSmartLunge(2.0); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_STEP_FORWARD, 0F));
                boss.m_5496_(SoundEvents.f_12317_, 1.5f, 1.5f); boss.actionTimer = 10; ai.comboStep++; break;
            // Steps 4, 5, 7 and 8 share this body, and step 6 sits between them. The order is
            // therefore hit, hit, reposition, hit, hit, with four m_6469_ calls at 0.15f each.
            case 4: case 5: case 7: case 8:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                // Only step 7, the first hit after the reposition, adds performSmartLunge(1.5).
                if (ai.comboStep == 7) ai.performSmartLunge(1.5); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.DANCING_EDGE, 0F));
                target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.15f); boss.m_5496_(SoundEvents.f_12313_, 1.5f, 0.8f);
                if (!boss.m_9236_().f_46443_) ((ServerLevel)boss.m_9236_()).m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 80, 0.4, 0.6, 0.4, 0.2);
                boss.actionTimer = 16; ai.comboStep++; break;
            case 6:
                // back uses 1.5 along the target's m_20154_(), shorter than boss 1's 2.0, just
                // before the last two hits.
                Vec3 back = target.m_20182_().m_82546_(target.m_20154_().m_82490_(1.5));
                boss.m_6034_(back.f_82479_, target.m_20186_(), back.f_82481_);
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_STEP_BACKWARD, 0F));
                boss.m_5496_(SoundEvents.f_11893_, 1.0f, 1.5f); boss.actionTimer = 12; ai.comboStep++; break;
            case 9:
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_UCHIGATANA_SCRAP, 0F)); boss.m_5496_(SoundEvents.f_11669_, 1.0f, 1.5f);
                // This branch needs both a Player target and a false f_46443_. For other targets,
                // step 9 still plays its animation and sound and ends the combo.
                if (target instanceof Player p && !boss.m_9236_().f_46443_) {
                    ServerLevel sl = (ServerLevel)boss.m_9236_(); for(int i=0; i<150; i++) {
                        // Each of the 150 dust points is offset from the player's m_20188_() point
                        // by (m_188500_() - 0.5) * 3.0 on each axis; a draw of 0.9 gives 1.2.
                        double vx = (boss.m_217043_().m_188500_()-0.5)*3.0, vy = (boss.m_217043_().m_188500_()-0.5)*3.0, vz = (boss.m_217043_().m_188500_()-0.5)*3.0;
                        sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.2f), p.m_20185_()+vx, p.m_20188_()+vy, p.m_20189_()+vz, 1, 0, 0, 0, 0);
                    }
                }
                // The closing actionTimer is 45, rather than the 40 that most combos use.
                boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 45; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 4 runs nine calls. Three steps (1 to 3) place the boss on a circle of 4.0 around the
     * target. Then come a reposition, a step that calls m_20334_ on the target, a hit at 0.20f, a
     * hit at 0.40f with effects, a step that calls m_20334_ on the target with kickDir, and a
     * closing step.
     */
    private void executeBoss4(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Limited to steps 1 to 8, so step 9 clears isReflecting without setting it first.
        if (ai.comboStep >= 1 && ai.comboStep <= 8) { boss.isReflecting = true; }
        // This particle call is outside the switch and has no step test. It runs on every call,
        // including comboStep 0 or any step with no case.
        if (!boss.m_9236_().f_46443_) ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123745_, boss.m_20185_(), boss.m_20186_()+1.2, boss.m_20189_(), 10, 0.5, 0.8, 0.5, 0.02);
        switch(ai.comboStep) {
            case 1: case 2: case 3:
                // The angle in degrees is (f_19797_ * 25) % 360 plus 120 times comboStep. For
                // f_19797_ 10 and step 1, that is 250 + 120 = 370, the same heading as 10.
                // f_19797_ is read again at each step.
                double dashAngle = Math.toRadians((boss.f_19797_ * 25) % 360 + ai.comboStep * 120); double dashDist = 4.0;
                boss.m_6034_(target.m_20185_() + Math.cos(dashAngle) * dashDist, target.m_20186_(), target.m_20189_() + Math.sin(dashAngle) * dashDist);
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_STEP_FORWARD, 0F)); boss.m_5496_(SoundEvents.f_11852_, 1.0f, 1.5f); boss.actionTimer = 8; ai.comboStep++; break;
            // Step 4 takes back at 2.0 along the target's m_20154_(), as boss 1 does.
            case 4: Vec3 back = target.m_20182_().m_82546_(target.m_20154_().m_82490_(2.0)); boss.m_6034_(back.f_82479_, target.m_20186_(), back.f_82481_); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_()); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.ENDERMAN_TP_KICK2, 0F)); boss.m_5496_(SoundEvents.f_11852_, 2.0f, 0.8f); boss.actionTimer = 12; ai.comboStep++; break;
            // The Player gets f_19620_ for 200 here, and step 8 removes it with m_21195_ long
            // before that runs out.
            case 5: boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_PHANTOM_ASCENT_FORWARD, 0F)); target.m_20334_(0, 1.2, 0); if (target instanceof Player p) p.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 200, 0, false, false)); boss.m_5496_(SoundEvents.f_12317_, 1.5f, 0.8f); boss.actionTimer = 16; ai.comboStep++; break;
            // m_6034_ gets a height 1.0 above the target's. The 100 dust points spread by
            // (m_188500_() - 0.5) * 2.5 on each axis around the player's m_20188_() point.
            case 6: boss.m_6034_(target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_()); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_()); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.FIST_AIR_SLASH, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.20f); boss.m_5496_(SoundEvents.f_12313_, 2.0f, 1.0f); if (!boss.m_9236_().f_46443_) { ServerLevel sl = (ServerLevel)boss.m_9236_(); sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 100, 0.6, 0.6, 0.6, 0.3); if (target instanceof Player p) { for(int i=0; i<100; i++) { double vx = (boss.m_217043_().m_188500_()-0.5)*2.5, vy = (boss.m_217043_().m_188500_()-0.5)*2.5, vz = (boss.m_217043_().m_188500_()-0.5)*2.5; sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f), p.m_20185_()+vx, p.m_20188_()+vy, p.m_20189_()+vz, 1, 0, 0, 0, 0); } } } boss.actionTimer = 18; ai.comboStep++; break;
            // 0.40f is the largest fraction in this combo, following 0.20f in step 6.
            case 7: boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_()); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.DANCING_EDGE, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.40f); if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 2, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 1, false, false)); } boss.m_5496_(SoundEvents.f_12317_, 2.0f, 1.2f); boss.actionTimer = 22; ai.comboStep++; break;
            case 8: boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_()); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.ENDERMAN_KNEE, 0F)); if (target instanceof Player p) { p.m_21195_(MobEffects.f_19620_); p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 255, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, false)); } Vec3 kickDir = target.m_20182_().m_82546_(boss.m_20182_()).m_82541_().m_82490_(3.0); target.m_20334_(kickDir.f_82479_, 0.5, kickDir.f_82481_); boss.m_5496_(SoundEvents.f_11913_, 1.5f, 1.5f); boss.actionTimer = 20; ai.comboStep++; break;
            // The final step calls m_20334_(0, -1.0, 0) on the boss itself, then resets.
            case 9: boss.m_20334_(0, -1.0, 0); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_UCHIGATANA_SHEATHING, 0F)); boss.m_5496_(SoundEvents.f_12497_, 1.5f, 1.2f); boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 40; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 5 runs four calls: a reposition behind the target's m_20154_(), a lunge without a hit,
     * one heavy m_6469_ at 0.60f, and a finish. It never reads or writes isReflecting.
     */
    private void executeBoss5(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // f_19609_ is re-added to the boss for 100 on each of steps 1 to 3. Step 4 removes it, so
        // the effect's end follows the combo, not its duration.
        if (ai.comboStep >= 1 && ai.comboStep <= 3) boss.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 100, 1, false, false));
        switch(ai.comboStep) {
            case 1:
                Vec3 back = target.m_20182_().m_82546_(target.m_20154_().m_82490_(1.5));
                boss.m_6034_(back.f_82479_, target.m_20186_(), back.f_82481_); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.ENDERMAN_TP_KICK1, 0F)); boss.m_5496_(SoundEvents.f_11852_, 2.0f, 1.0f); boss.actionTimer = 15; ai.comboStep++; break;
            // Step 2 lunges and animates but makes no m_6469_ call. Step 3 makes the only one in
            // this combo.
            case 2: boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_()); ai.performSmartLunge(1.5); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0F)); boss.m_5496_(SoundEvents.f_12317_, 1.5f, 1.0f); boss.actionTimer = 18; ai.comboStep++; break;
            case 3:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_()); ai.performSmartLunge(1.0);
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.60f); boss.m_5496_(SoundEvents.f_12313_, 2.0f, 0.8f);
                // A Player gets five effects in this one step, with durations from 60 to 120.
                if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 255, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 1, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 120, 1, false, false)); }
                if (!boss.m_9236_().f_46443_) { ServerLevel sl = (ServerLevel)boss.m_9236_(); sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 150, 0.5, 0.5, 0.5, 0.2); if (target instanceof Player p1) { for(int i=0; i<150; i++) { double vx = (boss.m_217043_().m_188500_()-0.5)*3.0, vy = (boss.m_217043_().m_188500_()-0.5)*3.0, vz = (boss.m_217043_().m_188500_()-0.5)*3.0; sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f), p1.m_20185_()+vx, p1.m_20188_()+vy, p1.m_20189_()+vz, 1, 0, 0, 0, 0); } } }
                boss.actionTimer = 30; ai.comboStep++; break;
            // The final step starts no animation and uses a closing timer of 35.
            case 4: boss.m_21195_(MobEffects.f_19609_); boss.m_5496_(SoundEvents.f_11852_, 1.0f, 0.8f); if (!boss.m_9236_().f_46443_) ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123759_, boss.m_20185_(), boss.m_20186_()+1.0, boss.m_20189_(), 30, 0.5, 1.0, 0.5, 0.05); ai.ultimateCooldown = 400; boss.actionTimer = 35; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 6 runs a setup step that adds effects to a Player, five dash steps whose headings
     * follow a fixed star order, and a finish that may call triggerAdvancedScreenShatter.
     */
    private void executeBoss6(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Limited to steps 1 to 7, the steps this method has cases for.
        if (ai.comboStep >= 1 && ai.comboStep <= 7) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.LONGSWORD_GUARD, 0F));
                boss.m_5496_(SoundEvents.f_12563_, 1.5f, 1.5f); if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 255, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 100, 250, false, false)); }
                boss.actionTimer = 20; ai.comboStep++; break;
            case 2: case 3: case 4: case 5: case 6:
                // starIndex runs from 0 to 4 for steps 2 to 6. Each table entry is 144 degrees
                // past the previous one, modulo 360 (0, 144, 288, 432 → 72, 576 → 216), so
                // successive dashes skip around the circle like the points of a star. f_19797_ %
                // 360 rotates the whole pattern.
                int starIndex = ai.comboStep - 2; double[] angles = {0, 144, 288, 72, 216}; double angleRad = Math.toRadians(angles[starIndex] + (boss.f_19797_ % 360)); double radius = 6.0;
                Vec3 tPos = target.m_20182_(); Vec3 startPos = tPos.m_82520_(Math.cos(angleRad) * radius, 0, Math.sin(angleRad) * radius); Vec3 endPos = tPos.m_82520_(Math.cos(angleRad + Math.PI) * radius, 0, Math.sin(angleRad + Math.PI) * radius);
                boss.m_6034_(startPos.f_82479_, target.m_20186_(), startPos.f_82481_); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                // Each dash calls performSmartLunge(4.0) and passes 0.12f of m_21233_() to
                // m_6469_, five times in all.
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.SWORD_DASH, 0F)); ai.performSmartLunge(4.0); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.12f); boss.m_5496_(SoundEvents.f_12317_, 2.0f, 1.2f);
                if (!boss.m_9236_().f_46443_) {
                    // This draws the same eleven-point trail as boss 1, across radius 6.0, and
                    // adds f_123790_ at each point.
                    ServerLevel sl = (ServerLevel)boss.m_9236_(); for(int i=0; i<=10; i++) { double lx = startPos.f_82479_ + (endPos.f_82479_ - startPos.f_82479_) * (i / 10.0), ly = target.m_20186_() + 1.0, lz = startPos.f_82481_ + (endPos.f_82481_ - startPos.f_82481_) * (i / 10.0);
                        sl.m_8767_(ParticleTypes.f_123766_, lx, ly, lz, 1, 0, 0, 0, 0); sl.m_8767_(ParticleTypes.f_123796_, lx, ly, lz, 2, 0.2, 0.2, 0.2, 0.05); sl.m_8767_(ParticleTypes.f_123790_, lx, ly, lz, 5, 0.3, 0.3, 0.3, 0.01); }
                }
                boss.actionTimer = 12; ai.comboStep++; break;
            case 7:
                // back is taken at 2.5 along the target's m_20154_(). A Player target also gets
                // triggerAdvancedScreenShatter, which brings its own effects and sounds.
                Vec3 back = target.m_20182_().m_82546_(target.m_20154_().m_82490_(2.5));
                boss.m_6034_(back.f_82479_, target.m_20186_(), back.f_82481_); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0F)); boss.m_5496_(SoundEvents.f_11913_, 1.5f, 1.0f); if (target instanceof Player p) triggerAdvancedScreenShatter(boss, p);
                boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 40; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 7 runs a setup, an approach step that repeats and acts on everything nearby, a lunge,
     * and a two-call finish: step 4 calls m_6034_ and starts the animation, and step 5 makes the
     * m_6469_ call.
     */
    private void executeBoss7(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_GREATSWORD, 0F));
                // f_11689_ is read through get(), unlike the other SoundEvents entries used here;
                // boss 16 does the same with an explicit cast.
                boss.m_5496_(SoundEvents.f_11689_.get(), 2.0f, 0.5f); boss.m_5496_(SoundEvents.f_11936_, 2.0f, 1.0f);
                if (!boss.m_9236_().f_46443_) { ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123777_, boss.m_20185_(), boss.m_20186_()+1, boss.m_20189_(), 200, 3.0, 1.5, 3.0, 0.02); ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123796_, boss.m_20185_(), boss.m_20186_()+1, boss.m_20189_(), 100, 3.0, 1.5, 3.0, 0.01); }
                boss.actionTimer = 20; ai.comboStep++; break;
            case 2:
                // This exit matches boss 3's. Under executeChaosUltimate distSq is 0, so the
                // approach and its area work below are skipped entirely.
                if (distSq <= 64.0) { boss.m_21573_().m_26573_(); ai.comboStep++; boss.actionTimer = 5; break; }
                boss.m_21573_().m_5624_(target, 1.4); if (boss.f_19797_ % 18 == 0) boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_WALK_GREATSWORD, 0F));
                if (!boss.m_9236_().f_46443_) { ServerLevel sl = (ServerLevel) boss.m_9236_(); sl.m_8767_(ParticleTypes.f_123744_, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), 15, 0.5, 0.1, 0.5, 0.05); sl.m_8767_(ParticleTypes.f_123756_, boss.m_20185_(), boss.m_20186_(), boss.m_20189_(), 5, 0.5, 0.1, 0.5, 0.01);
                    // The loop covers every LivingEntity that m_45976_ returns for the boss's
                    // m_20191_() grown by m_82400_(4.0). It skips the boss itself and any entity
                    // failing m_6084_(); the target gets no special handling.
                    for (LivingEntity e : sl.m_45976_(LivingEntity.class, boss.m_20191_().m_82400_(4.0))) {
                        // m_20254_(30) runs on every approach call. The m_6469_ at 0.1f of that
                        // entity's m_21233_(), the particle call and the sound run only when
                        // f_19797_ is a multiple of 15.
                        if (e != boss && e.m_6084_()) { e.m_20254_(30); if (boss.f_19797_ % 15 == 0) { e.m_6469_(boss.m_269291_().m_269425_(), e.m_21233_() * 0.1f); sl.m_8767_(ParticleTypes.f_123766_, e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 1, 0, 0, 0, 0); boss.m_5496_(SoundEvents.f_12317_, 1.5f, 0.8f); } }
                    }
                    // On calls where m_188503_(4) returns 0, one position is chosen from
                    // m_20183_() with m_188503_(9) - 4, m_188503_(3) - 1 and m_188503_(9) - 4 as
                    // offsets. Blocks.f_50083_ is set there only if that state passes m_60795_()
                    // and the state below passes m_60804_().
                    if (boss.m_217043_().m_188503_(4) == 0) { BlockPos pos = boss.m_20183_().m_7918_(boss.m_217043_().m_188503_(9)-4, boss.m_217043_().m_188503_(3)-1, boss.m_217043_().m_188503_(9)-4); if (sl.m_8055_(pos).m_60795_() && sl.m_8055_(pos.m_7495_()).m_60804_(sl, pos.m_7495_())) { sl.m_46597_(pos, Blocks.f_50083_.m_49966_()); } }
                }
                // comboStep is not changed, so step 2 repeats with a timer of 5 until the distSq
                // test above passes.
                boss.actionTimer = 5; break;
            case 3:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_()); ai.performSmartLunge(2.5); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_STEP_FORWARD, 0F));
                boss.m_5496_(SoundEvents.f_12317_, 1.5f, 1.5f); boss.actionTimer = 10; ai.comboStep++; break;
            case 4:
                // Step 4 only calls m_6034_ at the target and starts the animation. The m_6469_ at
                // 0.35f and m_20254_(10) wait for step 5, after an actionTimer of 22.
                boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_()); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0F)); boss.actionTimer = 22; ai.comboStep++; break;
            case 5:
                target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.35f); target.m_20254_(10);
                boss.m_5496_(SoundEvents.f_11913_, 2.0f, 0.8f);
                if (!boss.m_9236_().f_46443_) {
                    ServerLevel sl = (ServerLevel) boss.m_9236_();
                    sl.m_8767_(ParticleTypes.f_123756_, target.m_20185_(), target.m_20186_()+0.5, target.m_20189_(), 150, 2.0, 1.0, 2.0, 0.1);
                    sl.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20186_()+0.5, target.m_20189_(), 200, 3.0, 1.5, 3.0, 0.2);
                    sl.m_8767_(ParticleTypes.f_123777_, target.m_20185_(), target.m_20186_(), target.m_20189_(), 100, 2.0, 2.0, 2.0, 0.1);
                    triggerEarthSlamParticles(boss, target);
                }
                boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 40; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 8 runs four steps at the corners of a square of radius 8.0 around the target, a
     * reposition at 2.0 along the target's m_20154_(), two m_6469_ steps, a step 6.0 away from the
     * target, and a final step with particles but no m_6469_.
     */
    private void executeBoss8(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        // This runs before the switch on every step from 1 on, including the final one.
        if (ai.comboStep >= 1 && !boss.m_9236_().f_46443_) { ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123746_, boss.m_20185_(), boss.m_20186_()+1.2, boss.m_20189_(), 15, 0.5, 1.0, 0.5, 0.02);
        ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123745_, boss.m_20185_(), boss.m_20186_()+1.2, boss.m_20189_(), 5, 0.5, 1.0, 0.5, 0.01); }
        switch(ai.comboStep) {
            case 1: case 2: case 3: case 4:
                // The corners sit at 45, 135, 225 and 315 degrees for steps 1 to 4, all shifted by
                // f_19797_ % 90. For f_19797_ 30 at step 1, the angle is 75 degrees, giving
                // offsets of about 2.07 and 7.73 in the first and third components.
                double[] squareAngles = {45, 135, 225, 315}; double angleRad = Math.toRadians(squareAngles[ai.comboStep - 1] + (boss.f_19797_ % 90)); double radius = 8.0;
                Vec3 tPos = target.m_20182_(); Vec3 dashPos = tPos.m_82520_(Math.cos(angleRad) * radius, 0, Math.sin(angleRad) * radius);
                boss.m_6034_(dashPos.f_82479_, target.m_20186_(), dashPos.f_82481_); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_STEP_FORWARD, 0F)); boss.m_5496_(SoundEvents.f_11852_, 1.5f, 1.5f); ai.performSmartLunge(3.0); boss.actionTimer = 10; ai.comboStep++; break;
            case 5:
                Vec3 back = target.m_20182_().m_82546_(target.m_20154_().m_82490_(2.0)); boss.m_6034_(back.f_82479_, target.m_20186_(), back.f_82481_); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.ENDERMAN_TP_KICK1, 0F)); boss.m_5496_(SoundEvents.f_11852_, 2.0f, 1.0f); boss.actionTimer = 15; ai.comboStep++; break;
            // Step 6 hits without a reposition or lunge, and step 7 lunges 1.5 first: 0.15f then
            // 0.20f of m_21233_().
            case 6: boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.15f); boss.m_5496_(SoundEvents.f_12317_, 1.5f, 1.0f); boss.actionTimer = 16; ai.comboStep++; break;
            case 7: ai.performSmartLunge(1.5); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0F)); boss.m_5496_(SoundEvents.f_12313_, 2.0f, 0.8f); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.20f); if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 120, 2, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 2, false, false)); } if (!boss.m_9236_().f_46443_) { ServerLevel sl = (ServerLevel)boss.m_9236_(); sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 100, 0.5, 0.5, 0.5, 0.2); } boss.actionTimer = 22; ai.comboStep++; break;
            case 8:
                // awayDir is the boss's position minus the target's, passed through m_82541_.
                // awayPos is the target's position plus awayDir scaled by 6.0, so it lies on the
                // side of the target where the boss already was.
                Vec3 awayDir = boss.m_20182_().m_82546_(target.m_20182_()).m_82541_(); Vec3 awayPos = target.m_20182_().m_82549_(awayDir.m_82490_(6.0));
                boss.m_6034_(awayPos.f_82479_, target.m_20186_(), awayPos.f_82481_); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_STEP_BACKWARD, 0F)); boss.m_5496_(SoundEvents.f_11893_, 1.5f, 1.5f); boss.actionTimer = 15; ai.comboStep++; break;
            // The closing step calls no m_6469_. It only plays the animation and sound and makes
            // three f_123766_ particle calls at the target.
            case 9: boss.executeAnim(a -> a.playAnimationSynchronized(Animations.UCHIGATANA_SHEATH_AIR_SLASH, 0F)); boss.m_5496_(SoundEvents.f_12497_, 2.0f, 1.5f);
                if (!boss.m_9236_().f_46443_) { ServerLevel sl = (ServerLevel)boss.m_9236_(); sl.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 3, 1.0, 1.0, 1.0, 0); }
                boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 40; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 9 runs a lunge, a step that calls m_20334_(0, 1.2, 0) on the target, three m_6469_
     * steps 1.0 above it, and a final heavier m_6469_ step with long effects on a Player.
     */
    private void executeBoss9(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        // For a Player target, five dust points are added on every call from step 1 on, each
        // offset by (m_188500_() - 0.5) * 2.0 on each axis from m_20188_().
        if (ai.comboStep >= 1 && !boss.m_9236_().f_46443_ && target instanceof Player p) { ServerLevel sl = (ServerLevel)boss.m_9236_(); for(int i=0; i<5; i++) {
                double vx = (boss.m_217043_().m_188500_()-0.5)*2.0, vy = (boss.m_217043_().m_188500_()-0.5)*2.0, vz = (boss.m_217043_().m_188500_()-0.5)*2.0;
                sl.m_8767_(new DustParticleOptions(new Vector3f(0.8f, 0.0f, 0.0f), 1.5f), p.m_20185_()+vx, p.m_20188_()+vy, p.m_20189_()+vz, 1, 0, 0, 0, 0); } }
        switch(ai.comboStep) {
            case 1: boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_()); ai.performSmartLunge(3.0); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_STEP_FORWARD, 0F));
                boss.m_5496_(SoundEvents.f_11852_, 1.5f, 1.0f); boss.actionTimer = 10; ai.comboStep++; break;
            case 2: boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_()); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                // f_19620_ is added for 120 and removed at step 6 with m_21195_, tying its end to
                // the combo.
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_PHANTOM_ASCENT_FORWARD, 0F)); target.m_20334_(0, 1.2, 0); if (target instanceof Player p1) p1.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 120, 0, false, false));
                boss.m_5496_(SoundEvents.f_12317_, 1.5f, 0.8f); boss.actionTimer = 16; ai.comboStep++; break;
            // Steps 3 to 5 each pass m_6034_ a point 1.0 above the target and use 0.10f; step 6
            // raises that to 0.30f.
            case 3: boss.m_6034_(target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_()); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.UCHIGATANA_AIR_SLASH, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.10f); boss.m_5496_(SoundEvents.f_12313_, 1.5f, 1.0f); boss.actionTimer = 16; ai.comboStep++; break;
            case 4: boss.m_6034_(target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_()); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.UCHIGATANA_SHEATH_AIR_SLASH, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.10f); boss.m_5496_(SoundEvents.f_12313_, 1.5f, 1.2f); boss.actionTimer = 16; ai.comboStep++; break;
            case 5: boss.m_6034_(target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_()); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.10f); boss.m_5496_(SoundEvents.f_12317_, 1.5f, 0.8f); boss.actionTimer = 18; ai.comboStep++; break;
            case 6: boss.m_6034_(target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_()); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.30f); boss.m_5496_(SoundEvents.f_11913_, 2.0f, 1.0f);
                // Effect durations here run up to 600, well past the combo's own closing timer of
                // 40.
                if (target instanceof Player p1) { p1.m_21195_(MobEffects.f_19620_); p1.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 300, 2, false, false)); p1.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 600, 2, false, false)); p1.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 255, false, false)); }
                if (!boss.m_9236_().f_46443_) { ServerLevel sl = (ServerLevel)boss.m_9236_(); sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 250, 0.8, 0.8, 0.8, 0.3); }
                boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 40; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 10 runs a setup step, ten dash steps (2 to 11) from four fixed headings, and a finish
     * with four effects on a Player.
     */
    private void executeBoss10(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_TACHI, 0F));
                boss.m_5496_(SoundEvents.f_11850_, 2.0f, 1.0f); boss.actionTimer = 15; ai.comboStep++; break;
            case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: case 10: case 11:
                // dashIdx runs from 0 to 9, and (dashIdx % 4) * 90 cycles through 0, 90, 180 and
                // 270, so dashes 0, 4 and 8 share a heading. At dashIdx 1, the offsets are about
                // (0, 0, 7.0) for startPos and (0, 0, -7.0) for endPos.
                int dashIdx = ai.comboStep - 2; double angleRad = Math.toRadians((dashIdx % 4) * 90); double radius = 7.0;
                Vec3 tPos = target.m_20182_(); Vec3 startPos = tPos.m_82520_(Math.cos(angleRad) * radius, 0, Math.sin(angleRad) * radius); Vec3 endPos = tPos.m_82520_(Math.cos(angleRad + Math.PI) * radius, 0, Math.sin(angleRad + Math.PI) * radius);
                // Unlike bosses 1 and 6, m_6034_ gets a height 1.0 above the target's m_20186_().
                // Even dashIdx values play the forward animation and odd ones the backward one.
                boss.m_6034_(startPos.f_82479_, target.m_20186_() + 1.0, startPos.f_82481_); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                if (dashIdx % 2 == 0) boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_PHANTOM_ASCENT_FORWARD, 0F)); else boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_PHANTOM_ASCENT_BACKWARD, 0F));
                // Each dash passes 0.065f of m_21233_(), ten times; with a value of 100, that is
                // 6.5 per dash.
                ai.performSmartLunge(5.0); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.065f); boss.m_5496_(SoundEvents.f_12317_, 2.0f, 2.0f);
                if (!boss.m_9236_().f_46443_) { ServerLevel sl = (ServerLevel)boss.m_9236_(); for(int i=0; i<=10; i++) { double lx = startPos.f_82479_ + (endPos.f_82479_ - startPos.f_82479_) * (i / 10.0), ly = target.m_20186_() + 1.0, lz = startPos.f_82481_ + (endPos.f_82481_ - startPos.f_82481_) * (i / 10.0);
                        sl.m_8767_(ParticleTypes.f_123766_, lx, ly, lz, 1, 0, 0, 0, 0); sl.m_8767_(ParticleTypes.f_123765_, lx, ly, lz, 3, 0.2, 0.2, 0.2, 0.05); sl.m_8767_(ParticleTypes.f_123796_, lx, ly, lz, 2, 0.1, 0.1, 0.1, 0.05); sl.m_8767_(ParticleTypes.f_123771_, lx, ly, lz, 2, 0.2, 0.2, 0.2, 0.05); } }
                boss.actionTimer = 8; ai.comboStep++; break;
            case 12:
                boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_()); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                // triggerEarthSlamParticles is called without an f_46443_ test here because the
                // helper makes its own.
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.UCHIGATANA_SHEATHING_AUTO, 0F)); boss.m_5496_(SoundEvents.f_11913_, 3.0f, 0.8f); triggerEarthSlamParticles(boss, target);
                if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 255, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 100, 250, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 700, 1, false, false)); }
                boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 45; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 11 runs a setup step, a throw step that adds f_19609_ to the boss, a lunge, three
     * m_6469_ steps at the target's position, a step 6.0 away, and a finish that removes f_19609_
     * and adds effects to a Player.
     */
    private void executeBoss11(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_UCHIGATANA_SHEATHING, 0F));
                boss.m_5496_(SoundEvents.f_12497_, 2.0f, 2.0f); boss.actionTimer = 15; ai.comboStep++; break;
            case 2:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_JAVELIN_THROW, 0F)); boss.m_5496_(SoundEvents.f_12520_, 2.0f, 1.5f);
                // f_19609_ is added for 120 but is removed at step 8, whatever time is left.
                boss.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 120, 1, false, false)); boss.actionTimer = 15; ai.comboStep++; break;
            case 3:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_()); ai.performSmartLunge(3.0);
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.DAGGER_DASH, 0F)); boss.m_5496_(SoundEvents.f_11852_, 1.0f, 2.0f); boss.actionTimer = 10; ai.comboStep++; break;
            case 4: boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_()); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.15f);
                if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 2, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1, false, false)); } boss.m_5496_(SoundEvents.f_12317_, 1.5f, 1.0f); boss.actionTimer = 16; ai.comboStep++; break;
            case 5: boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_()); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.15f);
                if (target instanceof Player p) p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 100, 0, false, false)); boss.m_5496_(SoundEvents.f_12313_, 1.5f, 1.0f); boss.actionTimer = 16; ai.comboStep++; break;
            case 6: boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.DANCING_EDGE, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.30f); boss.m_5496_(SoundEvents.f_12317_, 2.0f, 1.2f); if (!boss.m_9236_().f_46443_) ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 3, 1.0, 1.0, 1.0, 0); boss.actionTimer = 22; ai.comboStep++; break;
            case 7:
                // This retreat matches boss 8's: 6.0 from the target, on the side the boss already
                // stands on.
                Vec3 awayDir = boss.m_20182_().m_82546_(target.m_20182_()).m_82541_(); Vec3 awayPos = target.m_20182_().m_82549_(awayDir.m_82490_(6.0));
                boss.m_6034_(awayPos.f_82479_, target.m_20186_(), awayPos.f_82481_); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.DAGGER_DASH, 0F)); boss.m_5496_(SoundEvents.f_11852_, 1.0f, 1.5f); boss.actionTimer = 10; ai.comboStep++; break;
            case 8:
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_UCHIGATANA_SHEATHING, 0F)); boss.m_21195_(MobEffects.f_19609_);
                if (!boss.m_9236_().f_46443_) { ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123759_, boss.m_20185_(), boss.m_20186_()+1.0, boss.m_20189_(), 20, 0.5, 1.0, 0.5, 0.05); } if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 255, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 250, false, false)); } boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 30; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 12 runs a setup step, a step that adds f_19609_ and resets multiHitCounter, twenty
     * rounds of a dash (step 3) and a light m_6469_ (step 4), and a finish.
     */
    private void executeBoss12(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVERLASTING_ALLEGIANCE_CALL, 0F));
                boss.m_5496_(SoundEvents.f_12516_, 2.0f, 1.0f); boss.actionTimer = 15; ai.comboStep++; break;
            case 2:
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVERLASTING_ALLEGIANCE_CATCH, 0F));
                // The 600 duration never runs out within the combo: step 3 adds f_19609_ for 40
                // each round, and step 4 removes it.
                boss.m_5496_(SoundEvents.f_12019_, 2.0f, 1.5f); boss.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 600, 1, false, false));
                // Step 4 counts rounds in multiHitCounter, so it must be 0 before step 3.
                // Resetting it at step 2 also covers executeChaosUltimate, whose borrowed combos
                // begin at step 2.
                ai.multiHitCounter = 0; boss.actionTimer = 15; ai.comboStep++; break;
            case 3:
                boss.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 1, false, false));
                // startPos is read before m_6034_, so the trail joins the boss's previous spot to
                // its new one.
                Vec3 startPos = boss.m_20182_(); double angle = boss.m_217043_().m_188500_() * Math.PI * 2; double dashDist = 5.0;
                // endPos is offset from the target by (cos·5.0, 0, sin·5.0) with a fresh random
                // angle, and performSmartLunge(5.0) follows from there.
                Vec3 endPos = target.m_20182_().m_82520_(Math.cos(angle) * dashDist, 0, Math.sin(angle) * dashDist);
                boss.m_6034_(endPos.f_82479_, target.m_20186_(), endPos.f_82481_); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.DAGGER_DASH, 0F)); ai.performSmartLunge(5.0); boss.m_5496_(SoundEvents.f_11852_, 1.0f, 2.0f);
                if (!boss.m_9236_().f_46443_) {
                    ServerLevel sl = (ServerLevel) boss.m_9236_();
                    for(int i=0; i<=10; i++) {
                        double lx = startPos.f_82479_ + (endPos.f_82479_ - startPos.f_82479_) * (i / 10.0), ly = target.m_20186_() + 1.0, lz = startPos.f_82481_ + (endPos.f_82481_ - startPos.f_82481_) * (i / 10.0);
                        sl.m_8767_(ParticleTypes.f_123745_, lx, ly, lz, 2, 0.1, 0.1, 0.1, 0.02); sl.m_8767_(ParticleTypes.f_123766_, lx, ly, lz, 1, 0, 0, 0, 0); }
                }
                boss.actionTimer = 6; ai.comboStep++; break;
            case 4:
                boss.m_21195_(MobEffects.f_19609_);
                boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0F));
                // 0.03f of m_21233_() per round; twenty rounds pass 0.6 of it in all, for example
                // 120 for a value of 200.
                target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.03f);
                boss.m_5496_(SoundEvents.f_12313_, 1.5f, 1.0f);
                if (target instanceof Player p) {
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 255, false, false));
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 30, 250, false, false));
                }
                if (!boss.m_9236_().f_46443_) {
                    triggerEarthSlamParticles(boss, target);
                }
                // multiHitCounter counts completed rounds. After round 1 it is 1, and comboStep
                // goes back to 3; after round 20 it is 20, the test fails, and step 5 follows.
                boss.actionTimer = 10; ai.multiHitCounter++; if (ai.multiHitCounter < 20) { ai.comboStep = 3; } else { ai.comboStep++; } break;
            case 5: boss.m_21195_(MobEffects.f_19609_);
                boss.m_5496_(SoundEvents.f_11913_, 2.0f, 1.0f);
                boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 30; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 13 runs an aim step, a throw step that calls m_6469_ and draws a trail from boss to
     * target, a second m_6469_ step with a trail ending at the boss, and a catch step that repeats
     * the sequence once.
     */
    private void executeBoss13(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_JAVELIN_AIM, 0F));
                boss.m_5496_(SoundEvents.f_12497_, 2.0f, 1.5f); boss.actionTimer = 15; ai.comboStep++; break;
            case 2:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_JAVELIN_THROW, 0F)); boss.m_5496_(SoundEvents.f_12520_, 2.0f, 1.0f);
                target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.15f); target.m_20254_(5);
                if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 255, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 100, 250, false, false)); } boss.m_5496_(SoundEvents.f_12313_, 1.5f, 1.0f);
                if (!boss.m_9236_().f_46443_) {
                    // The trail has 21 points (i / 20.0 from 0 to 1), running from 1.5 above the
                    // boss to 1.0 above the target. All three components are interpolated, unlike
                    // the flat dash trails.
                    ServerLevel sl = (ServerLevel) boss.m_9236_(); Vec3 start = boss.m_20182_().m_82520_(0, 1.5, 0); Vec3 end = target.m_20182_().m_82520_(0, 1.0, 0);
                    for(int i=0; i<=20; i++) {
                        double lx = start.f_82479_ + (end.f_82479_ - start.f_82479_) * (i / 20.0), ly = start.f_82480_ + (end.f_82480_ - start.f_82480_) * (i / 20.0), lz = start.f_82481_ + (end.f_82481_ - start.f_82481_) * (i / 20.0);
                        sl.m_8767_(ParticleTypes.f_123796_, lx, ly, lz, 2, 0.1, 0.1, 0.1, 0.05); sl.m_8767_(ParticleTypes.f_123766_, lx, ly, lz, 1, 0, 0, 0, 0); }
                    if (target instanceof Player p1) { for(int i=0; i<80; i++) { double vx = (boss.m_217043_().m_188500_()-0.5)*2.0, vy = (boss.m_217043_().m_188500_()-0.5)*2.0, vz = (boss.m_217043_().m_188500_()-0.5)*2.0; sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f), p1.m_20185_()+vx, p1.m_20188_()+vy, p1.m_20189_()+vz, 1, 0, 0, 0, 0); } }
                    sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 50, 0.5, 0.5, 0.5, 0.2);
                }
                boss.actionTimer = 18; ai.comboStep++; break;
            case 3:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVERLASTING_ALLEGIANCE_CALL, 0F)); boss.m_5496_(SoundEvents.f_12516_, 2.0f, 1.0f);
                target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.15f); boss.m_5496_(SoundEvents.f_12313_, 1.5f, 1.2f);
                if (!boss.m_9236_().f_46443_) {
                    // This trail starts 4.0 along the target's m_20154_() from the target, raised
                    // 1.0, and ends 1.5 above the boss.
                    ServerLevel sl = (ServerLevel) boss.m_9236_(); Vec3 start = target.m_20182_().m_82549_(target.m_20154_().m_82490_(4.0)).m_82520_(0, 1.0, 0); Vec3 end = boss.m_20182_().m_82520_(0, 1.5, 0);
                    for(int i=0; i<=20; i++) {
                        double lx = start.f_82479_ + (end.f_82479_ - start.f_82479_) * (i / 20.0), ly = start.f_82480_ + (end.f_82480_ - start.f_82480_) * (i / 20.0), lz = start.f_82481_ + (end.f_82481_ - start.f_82481_) * (i / 20.0);
                        sl.m_8767_(ParticleTypes.f_123796_, lx, ly, lz, 2, 0.1, 0.1, 0.1, 0.05); sl.m_8767_(ParticleTypes.f_123766_, lx, ly, lz, 1, 0, 0, 0, 0); }
                    if (target instanceof Player p) { for(int i=0; i<80; i++) { double vx = (boss.m_217043_().m_188500_()-0.5)*2.0, vy = (boss.m_217043_().m_188500_()-0.5)*2.0, vz = (boss.m_217043_().m_188500_()-0.5)*2.0; sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f), p.m_20185_()+vx, p.m_20188_()+vy, p.m_20189_()+vz, 1, 0, 0, 0, 0); } }
                    sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 50, 0.5, 0.5, 0.5, 0.2);
                }
                boss.actionTimer = 16; ai.comboStep++; break;
            case 4: boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVERLASTING_ALLEGIANCE_CATCH, 0F)); boss.m_5496_(SoundEvents.f_12019_, 2.0f, 0.5f);
                // multiHitCounter 0 marks the first pass: it becomes 1 and comboStep returns to 1
                // for a second pass, and any other value ends the combo. This method never sets it
                // to 0, so the second pass depends on that value being 0 when the combo starts.
                if (ai.multiHitCounter == 0) { ai.multiHitCounter = 1; ai.comboStep = 1; boss.actionTimer = 15; } else { boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 30; ai.comboStep = 0; } break;
        }
    }

    /**
     * Boss 14 runs a setup step that resets multiHitCounter, three rounds of two lunging m_6469_
     * steps (2 and 3), and a step that only resets.
     */
    private void executeBoss14(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_LONGSWORD, 0F));
                // The counting in step 3 relies on this reset to 0.
                boss.m_5496_(SoundEvents.f_11851_, 1.5f, 0.5f); ai.multiHitCounter = 0; boss.actionTimer = 20; ai.comboStep++; break;
            case 2:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_()); ai.performSmartLunge(3.0);
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.GRASPING_SPIRAL_FIRST, 0F)); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.10f);
                boss.m_5496_(SoundEvents.f_12317_, 1.5f, 1.0f);
                if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 255, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 100, 250, false, false)); }
                if (!boss.m_9236_().f_46443_) {
                    ServerLevel sl = (ServerLevel) boss.m_9236_(); Vec3 start = boss.m_20182_(); Vec3 end = target.m_20182_();
                    for(int i=0; i<=10; i++) {
                        double lx = start.f_82479_ + (end.f_82479_ - start.f_82479_) * (i / 10.0), ly = target.m_20186_() + 1.0, lz = start.f_82481_ + (end.f_82481_ - start.f_82481_) * (i / 10.0);
                        sl.m_8767_(ParticleTypes.f_123796_, lx, ly, lz, 2, 0.1, 0.1, 0.1, 0.05); sl.m_8767_(ParticleTypes.f_123766_, lx, ly, lz, 1, 0, 0, 0, 0); }
                    if (target instanceof Player p1) { for(int i=0; i<60; i++) { double vx = (boss.m_217043_().m_188500_()-0.5)*2.0, vy = (boss.m_217043_().m_188500_()-0.5)*2.0, vz = (boss.m_217043_().m_188500_()-0.5)*2.0; sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f), p1.m_20185_()+vx, p1.m_20188_()+vy, p1.m_20189_()+vz, 1, 0, 0, 0, 0); } }
                }
                boss.actionTimer = 12; ai.comboStep++; break;
            case 3:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                ai.performSmartLunge(3.5); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.GRASPING_SPIRAL_SECOND, 0F));
                target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.10f); boss.m_5496_(SoundEvents.f_12313_, 2.0f, 0.8f);
                if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 255, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 100, 250, false, false)); }
                if (!boss.m_9236_().f_46443_) {
                    // This trail has 16 points and runs from the boss to a point 2.0 beyond the
                    // target along the target's m_20154_().
                    ServerLevel sl = (ServerLevel) boss.m_9236_(); Vec3 start = boss.m_20182_(); Vec3 end = target.m_20182_().m_82549_(target.m_20154_().m_82490_(2.0));
                    for(int i=0; i<=15; i++) {
                        double lx = start.f_82479_ + (end.f_82479_ - start.f_82479_) * (i / 15.0), ly = target.m_20186_() + 1.0, lz = start.f_82481_ + (end.f_82481_ - start.f_82481_) * (i / 15.0);
                        sl.m_8767_(ParticleTypes.f_123796_, lx, ly, lz, 3, 0.2, 0.2, 0.2, 0.05); sl.m_8767_(ParticleTypes.f_123766_, lx, ly, lz, 1, 0, 0, 0, 0); }
                    if (target instanceof Player p1) { for(int i=0; i<80; i++) { double vx = (boss.m_217043_().m_188500_()-0.5)*2.0, vy = (boss.m_217043_().m_188500_()-0.5)*2.0, vz = (boss.m_217043_().m_188500_()-0.5)*2.0; sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f), p1.m_20185_()+vx, p1.m_20188_()+vy, p1.m_20189_()+vz, 1, 0, 0, 0, 0); } }
                    sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 80, 0.5, 0.5, 0.5, 0.2);
                }
                // Finished rounds 1 and 2 send comboStep back to 2, and round 3 moves on to 4.
                // Each m_6469_ step therefore runs three times, six calls at 0.10f.
                ai.multiHitCounter++; boss.actionTimer = 12; if (ai.multiHitCounter < 3) ai.comboStep = 2; else ai.comboStep++; break;
            case 4: boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 30; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 15 runs a setup step that resets multiHitCounter, ten rounds of a dash (step 2) and a
     * m_6469_ step (step 3), and a finish.
     */
    private void executeBoss15(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_DUAL_WEAPON, 0F));
                boss.m_5496_(SoundEvents.f_11851_, 1.5f, 0.5f); ai.multiHitCounter = 0; boss.actionTimer = 20; ai.comboStep++; break;
            case 2:
                // f_19609_ is added for 40 at each dash and removed at the step that follows.
                boss.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 1, false, false));
                // startPos is read before performSmartLunge, and endPos is the target's position,
                // so the trail joins the boss's pre-lunge spot to the target.
                Vec3 startPos = boss.m_20182_(); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                ai.performSmartLunge(5.0); boss.m_5496_(SoundEvents.f_11852_, 1.5f, 1.5f);
                if (!boss.m_9236_().f_46443_) {
                    ServerLevel sl = (ServerLevel) boss.m_9236_(); Vec3 endPos = target.m_20182_();
                    for(int i=0; i<=10; i++) {
                        double lx = startPos.f_82479_ + (endPos.f_82479_ - startPos.f_82479_) * (i / 10.0), ly = target.m_20186_() + 1.0, lz = startPos.f_82481_ + (endPos.f_82481_ - startPos.f_82481_) * (i / 10.0);
                        sl.m_8767_(ParticleTypes.f_123796_, lx, ly, lz, 2, 0.1, 0.1, 0.1, 0.05); sl.m_8767_(ParticleTypes.f_123766_, lx, ly, lz, 1, 0, 0, 0, 0); }
                }
                boss.actionTimer = 6; ai.comboStep++; break;
            case 3:
                boss.m_21195_(MobEffects.f_19609_);
                boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.DANCING_EDGE, 0F));
                // 0.065f per round over ten rounds, 0.65 of m_21233_() in total.
                target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.065f);
                boss.m_5496_(SoundEvents.f_12313_, 1.5f, 1.0f);
                if (target instanceof Player p) {
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 255, false, false));
                    p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 250, false, false));
                }
                if (!boss.m_9236_().f_46443_) {
                    ServerLevel sl = (ServerLevel) boss.m_9236_();
                    sl.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 30, 0.8, 0.8, 0.8, 0.1);
                    sl.m_8767_(ParticleTypes.f_123756_, target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 5, 0.5, 0.5, 0.5, 0.1);
                    sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 50, 0.5, 0.5, 0.5, 0.2);
                    if (target instanceof Player p1) {
                        for(int i=0; i<80; i++) {
                            double vx = (boss.m_217043_().m_188500_()-0.5)*2.5, vy = (boss.m_217043_().m_188500_()-0.5)*2.5, vz = (boss.m_217043_().m_188500_()-0.5)*2.5;
                            sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f), p1.m_20185_()+vx, p1.m_20188_()+vy, p1.m_20189_()+vz, 1, 0, 0, 0, 0);
                        }
                    }
                }
                // The counting matches boss 14's but runs to 10: rounds 1 to 9 send comboStep back
                // to 2, and round 10 moves on to 4.
                boss.actionTimer = 12; ai.multiHitCounter++; if (ai.multiHitCounter < 10) ai.comboStep = 2; else ai.comboStep++; break;
            case 4:
                boss.m_21195_(MobEffects.f_19609_);
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_HOLD_DUAL_WEAPON, 0F));
                boss.m_5496_(SoundEvents.f_12497_, 2.0f, 1.2f);
                if (!boss.m_9236_().f_46443_) { ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123744_, boss.m_20185_(), boss.m_20186_()+1.0, boss.m_20189_(), 100, 1.0, 1.0, 1.0, 0.15); } boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 40; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 16 runs a first step that calls m_5624_(target, 1.0) rather than m_26573_, a lunge with
     * m_6469_ at 0.27f, two m_6469_ steps at 0.20f each from the target's position, and a step
     * that only resets.
     */
    private void executeBoss16(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.m_21573_().m_5624_(target, 1.0); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_WALK_GREATSWORD, 0F));
                boss.m_5496_((SoundEvent)SoundEvents.f_11689_.get(), 2.0f, 1.0f); boss.actionTimer = 25; ai.comboStep++; break;
            case 2:
                // startPos is taken before the lunge for the trail, as in boss 15.
                Vec3 startPos = boss.m_20182_(); boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                ai.performSmartLunge(5.0); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0F));
                target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.27f); boss.m_5496_(SoundEvents.f_12090_, 2.0f, 1.0f);
                if (!boss.m_9236_().f_46443_) {
                    ServerLevel sl = (ServerLevel) boss.m_9236_(); Vec3 endPos = target.m_20182_();
                    for(int i=0; i<=15; i++) {
                        double lx = startPos.f_82479_ + (endPos.f_82479_ - startPos.f_82479_) * (i / 15.0), ly = target.m_20186_() + 1.0, lz = startPos.f_82481_ + (endPos.f_82481_ - startPos.f_82481_) * (i / 15.0);
                        sl.m_8767_(ParticleTypes.f_123796_, lx, ly, lz, 3, 0.2, 0.2, 0.2, 0.05); sl.m_8767_(ParticleTypes.f_123766_, lx, ly, lz, 1, 0, 0, 0, 0);
                        sl.m_8767_(ParticleTypes.f_175830_, lx, ly, lz, 5, 0.5, 0.5, 0.5, 0.1); }
                }
                boss.actionTimer = 22; ai.comboStep++; break;
            case 3:
                boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.GRASPING_SPIRAL_FIRST, 0F));
                target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.20f); boss.m_5496_(SoundEvents.f_12317_, 2.0f, 0.8f);
                if (!boss.m_9236_().f_46443_) { ServerLevel sl = (ServerLevel) boss.m_9236_(); sl.m_8767_(ParticleTypes.f_175830_, boss.m_20185_(), boss.m_20186_()+1.5, boss.m_20189_(), 30, 1.0, 1.0, 1.0, 0.1); }
                boss.actionTimer = 16; ai.comboStep++; break;
            case 4:
                boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.GRASPING_SPIRAL_SECOND, 0F));
                target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.20f); boss.m_5496_(SoundEvents.f_11913_, 2.0f, 1.0f); boss.m_5496_(SoundEvents.f_12089_, 2.0f, 1.0f);
                if (target instanceof Player p) p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 300, 2, false, false));
                if (!boss.m_9236_().f_46443_) {
                    ServerLevel sl = (ServerLevel) boss.m_9236_();
                    sl.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 50, 1.5, 1.5, 1.5, 0.2);
                    sl.m_8767_(ParticleTypes.f_123747_, target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 2, 0.5, 0.5, 0.5, 0);
                    // gs is the state below the target's m_20183_(). The two extra particle calls
                    // need gs to fail m_60795_() and its m_60819_() to pass m_76178_().
                    BlockState gs = sl.m_8055_(target.m_20183_().m_7495_()); if (!gs.m_60795_() && gs.m_60819_().m_76178_()) {
                        sl.m_8767_(ParticleTypes.f_123812_, target.m_20185_(), target.m_20186_()+0.5, target.m_20189_(), 1, 0, 0, 0, 0);
                        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, gs), target.m_20185_(), target.m_20186_()+0.2, target.m_20189_(), 300, 2.0, 0.5, 2.0, 0.2);
                    }
                }
                boss.actionTimer = 25; ai.comboStep++; break;
            // Step 5 exists only to end the combo after step 4's timer of 25.
            case 5: boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 40; ai.comboStep = 0; break;
        }
    }

    /**
     * Boss 17 runs a setup step that adds f_19609_ for 600, then three m_6469_ steps at 0.17f,
     * 0.20f and 0.30f (0.67 of m_21233_() in all), and a finish that removes f_19609_.
     */
    private void executeBoss17(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        if (ai.comboStep >= 1) { boss.isReflecting = true; }
        switch(ai.comboStep) {
            case 1:
                boss.m_21573_().m_26573_(); boss.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 600, 1, false, false));
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.BIPED_SNEAK, 0F));
                boss.m_5496_(SoundEvents.f_11851_, 2.0f, 0.5f); boss.actionTimer = 20; ai.comboStep++; break;
            case 2:
                // back is taken at 1.5 along the target's m_20154_(), the same distance as boss
                // 5's step 1.
                Vec3 back = target.m_20182_().m_82546_(target.m_20154_().m_82490_(1.5));
                boss.m_6034_(back.f_82479_, target.m_20186_(), back.f_82481_);
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                ai.performSmartLunge(1.5); boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0F));
                boss.m_5496_(SoundEvents.f_12317_, 1.5f, 1.0f); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.17f); boss.actionTimer = 18; ai.comboStep++; break;
            case 3:
                boss.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0F));
                boss.m_5496_(SoundEvents.f_12313_, 2.0f, 0.8f); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.20f);
                if (target instanceof Player p) { p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 255, false, false)); p.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 100, 250, false, false)); }
                if (!boss.m_9236_().f_46443_) { ServerLevel sl = (ServerLevel) boss.m_9236_(); sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50330_.m_49966_()), target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 300, 0.6, 0.6, 0.6, 0.3);
                    // This is the largest dust loop in the file: 200 points, each offset by
                    // (m_188500_() - 0.5) * 3.5 on each axis.
                    if (target instanceof Player p1) { for(int i=0; i<200; i++) { double vx = (boss.m_217043_().m_188500_()-0.5)*3.5, vy = (boss.m_217043_().m_188500_()-0.5)*3.5, vz = (boss.m_217043_().m_188500_()-0.5)*3.5; sl.m_8767_(new DustParticleOptions(new Vector3f(1.0f, 0.0f, 0.0f), 1.5f), p1.m_20185_()+vx, p1.m_20188_()+vy, p1.m_20189_()+vz, 1, 0, 0, 0, 0); } } }
                boss.actionTimer = 22; ai.comboStep++; break;
            case 4:
                boss.m_6034_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                boss.executeAnim(a -> a.playAnimationSynchronized(Animations.DANCING_EDGE, 0F)); boss.m_5496_(SoundEvents.f_11913_, 2.0f, 1.2f); target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.30f);
                if (!boss.m_9236_().f_46443_) { ((ServerLevel)boss.m_9236_()).m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_()+1.0, target.m_20189_(), 5, 1.5, 1.0, 1.5, 0); }
                boss.actionTimer = 25; ai.comboStep++; break;
            case 5: boss.m_21195_(MobEffects.f_19609_); boss.isReflecting = false; ai.ultimateCooldown = 400; boss.actionTimer = 40; ai.comboStep = 0; break;
        }
    }

    /**
     * Bosses 18, 19 and 20 behave identically and ignore distSq; executeChaosUltimate passes 0 in
     * its place.
     */
    private void executeBoss18(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        executeChaosUltimate(ai, boss, target);
    }

    private void executeBoss19(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        executeChaosUltimate(ai, boss, target);
    }

    private void executeBoss20(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        executeChaosUltimate(ai, boss, target);
    }

    /**
     * Runs one step of a borrowed combo. Step 1 only rolls and stores an id. Every later call runs
     * the rolled boss's method at the current comboStep, so the borrowed combo begins at its own
     * step 2 and its setup step never runs on the first pass.
     */
    private void executeChaosUltimate(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target) {
        // A borrowed combo that loops back to its own step 1 (boss 13) finds multiHitCounter set
        // and goes on without a new roll.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            boss.m_5496_(SoundEvents.f_12563_, 2.0f, 0.5f);
            // The rolled id is kept in chaosRolledIds for this boss between calls and read again on
            // every later call, so it must stay the same for the whole combo. The roll stops at 17 so the
            // chaos bosses 18 to 20 can never be picked, since they would dispatch straight back
            // into this method.
            chaosRolledIds.put(boss, boss.m_217043_().m_188503_(17) + 1); // 1 to 17
            boss.actionTimer = 20; 
            ai.comboStep++;
            return;
        }

        // bossId is swapped for the length of one executeUltimate call, which reads it to dispatch
        // to the rolled combo.
        int tempId = boss.bossId;
        // If no roll is stored for this boss, multiHitCounter is used as the id. A value with no
        // case, such as 0, falls to the default branch and runs boss 1.
        boss.bossId = chaosRolledIds.getOrDefault(boss, ai.multiHitCounter);
        // comboType is set to 3 on every borrowed step, before the dispatch.
        ai.comboType = 3;
        // distSq is passed as 0, which makes the approach steps of bosses 3 and 7 finish at once.
        executeUltimate(ai, boss, target, 0);
        // Restoring bossId makes the next call dispatch to 18, 19 or 20 again and come back here.
        boss.bossId = tempId;
    }

    /**
     * Returns at once when f_46443_ is true. Otherwise it makes a block-particle call with the
     * state below the target, unless that state passes m_60795_(), then four f_123813_ particles
     * and one sound. Several combos use it as their last beat.
     */
    private void triggerEarthSlamParticles(BossEntity boss, LivingEntity target) {
        if (boss.m_9236_().f_46443_) return;
        ServerLevel sl = (ServerLevel) boss.m_9236_();
        BlockState gs = sl.m_8055_(target.m_20183_().m_7495_());
        if (!gs.m_60795_()) {
            sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, gs), target.m_20185_(), target.m_20186_()+0.2, target.m_20189_(), 200, 1.5, 0.5, 1.5, 0.2);
        }
        sl.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_(), target.m_20189_(), 4, 0.5, 0.5, 0.5, 0.1);
        boss.m_5496_(SoundEvents.f_11913_, 1.5f, 0.8f);
    }

    private void emitLightBeamParticles(BossEntity boss, LivingEntity target, Vec3 oldPos) {
        if (boss.m_9236_().f_46443_) return;
        ServerLevel sl = (ServerLevel) boss.m_9236_(); Vec3 curPos = boss.m_20182_();
        double dx = curPos.f_82479_ - oldPos.f_82479_, dy = curPos.f_82480_ - oldPos.f_82480_, dz = curPos.f_82481_ - oldPos.f_82481_;
        for(int i=0; i<=20; i++) {
            sl.m_8767_(ParticleTypes.f_123797_, oldPos.f_82479_ + (dx * i / 20.0), oldPos.f_82480_ + (dy * i / 20.0) + 1.0, oldPos.f_82481_ + (dz * i / 20.0), 1, 0, 0, 0, 0);
        }
        sl.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 1, 1, 1, 1, 0);
    }

    /**
     * Returns first when f_46443_ is true, so none of this runs then, not even the three effects.
     * Otherwise a Player gets effects lasting 15, 80 and 30, a burst of glass-block particles and
     * 150 more particles at eye height, three sounds, and then p.f_19864_ is set.
     */
    private void triggerAdvancedScreenShatter(BossEntity boss, Player p) {
        if (boss.m_9236_().f_46443_) return; ServerLevel sl = (ServerLevel) boss.m_9236_();
        p.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 15, 0, false, false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 1, false, false));
        p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 30, 0, false, false));
        // eyeY is m_20188_(), so the burst centres on that height rather than on m_20186_().
        double eyeY = p.m_20188_(); BlockState glass = Blocks.f_50058_.m_49966_();
        sl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, glass), p.m_20185_(), eyeY, p.m_20189_(), 300, 0.5, 0.5, 0.5, 0.5);
        sl.m_8767_(ParticleTypes.f_235902_, p.m_20185_(), eyeY, p.m_20189_(), 3, 0.0, 0.0, 0.0, 0.0);
        // These calls pass count 0 with the random values in the offset slots and 1.0 as the last
        // argument, unlike the count-1, zero-offset dust calls elsewhere. Each value is
        // (m_188500_() - 0.5) * 6.0, so a draw of 0.75 gives 1.5.
        for(int i=0; i<150; i++) {
            double vx = (boss.m_217043_().m_188500_()-0.5)*6.0, vy = (boss.m_217043_().m_188500_()-0.5)*6.0, vz = (boss.m_217043_().m_188500_()-0.5)*6.0;
            sl.m_8767_(ParticleTypes.f_123808_, p.m_20185_(), eyeY, p.m_20189_(), 0, vx, vy, vz, 1.0);
        }
        boss.m_5496_(SoundEvents.f_11983_, 5.0f, 0.8f); boss.m_5496_(SoundEvents.f_11983_, 5.0f, 1.2f); boss.m_5496_(SoundEvents.f_11913_, 4.0f, 0.5f);
        p.f_19864_ = true;
    }

    /**
     * Public and static, it accepts any LivingEntity, not only a BossEntity, and returns at once
     * when f_46443_ is true. It plays four sounds and makes seven particle calls centred 1.5 above
     * the entity.
     */
    public static void triggerDeathRainbowEffect(LivingEntity boss) {
        if (boss.m_9236_().f_46443_) return;
        ServerLevel sl = (ServerLevel) boss.m_9236_();
        boss.m_5496_(SoundEvents.f_144243_, 4.0f, 0.8f);
        boss.m_5496_(SoundEvents.f_11738_, 3.0f, 1.2f);
        boss.m_5496_(SoundEvents.f_12052_, 3.0f, 0.5f);
        boss.m_5496_(SoundEvents.f_12513_, 2.0f, 0.6f);
        double cx = boss.m_20185_(); double cy = boss.m_20186_() + 1.5; double cz = boss.m_20189_();
        // All six large bursts below use these spreads; the first f_123747_ call keeps its own
        // 0.2.
        double spreadX = 1.5; double spreadY = 3.0; double spreadZ = 1.5;
        sl.m_8767_(ParticleTypes.f_123747_, cx, cy, cz, 2, 0.2, 0.2, 0.2, 0);
        sl.m_8767_(ParticleTypes.f_123810_, cx, cy, cz, 80, spreadX, spreadY, spreadZ, 0.01);
        sl.m_8767_(ParticleTypes.f_123746_, cx, cy, cz, 60, spreadX, spreadY, spreadZ, 0.03);
        sl.m_8767_(ParticleTypes.f_123745_, cx, cy, cz, 60, spreadX, spreadY, spreadZ, 0.02);
        sl.m_8767_(ParticleTypes.f_123767_, cx, cy, cz, 80, spreadX, spreadY, spreadZ, 0.04);
        sl.m_8767_(ParticleTypes.f_123771_, cx, cy, cz, 60, spreadX, spreadY, spreadZ, 0.01);
        sl.m_8767_(ParticleTypes.f_123744_, cx, cy, cz, 60, spreadX, spreadY, spreadZ, 0.02);
    }
}
