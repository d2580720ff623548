/*
 * Runs one step of a boss's melee combo per call, with the set of moves chosen by boss.bossId.
 * Each per-boss method first picks one of eight moves by advancing a counter stored under
 * "EpicComboSeq" in the boss's persistent data and copying it into ai.multiHitCounter. It then may
 * call one of the AI's lunge methods, plays an Epic Fight animation through boss.executeAnim, sets
 * boss.actionTimer and advances ai.comboStep. The executor has no fields, so all state lives in
 * the ai object and the boss entity. A combo starts with comboStep at 1, and later calls move
 * comboStep up until an else branch sets it back to 0.
 */
package com.daldania.nicelight;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.gameasset.Animations;

/**
 * Has no fields: each call reads and writes only the ai, boss and target objects it is given, so
 * one instance can drive any number of bosses.
 */
public class BossNormalSkillExecutor {

    /**
     * Routes by boss.bossId to one of twenty private tables of moves. The target and distSq
     * arguments are passed through unchanged; target is used only in the moves that hit it, apply
     * an effect to it or place the boss near it. The caller must set ai.comboStep to 1 (and, for a
     * fresh pick, ai.multiHitCounter to 0) before the first call of a combo.
     */
    public void executeCombo(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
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
            // Any id outside 1..20, including 0 or a negative id, plays boss 1's table. It still
            // advances the same EpicComboSeq counter, so that boss moves through the eight moves
            // just as boss 1 would.
            default: executeBoss1(ai, boss, target, distSq); break; // Fallback
        }
    }

    // ================= BOSS 1 FULL COMBO =================
    private void executeBoss1(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // A new move is picked only on the first step of a combo and only while multiHitCounter is
        // still 0. If the caller leaves a nonzero counter, that value selects the case directly
        // and the stored sequence does not advance.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            // Adds one to the value stored in the entity's persistent data. Keeping it on the
            // entity, not in this executor, lets the rotation carry on from one combo to the next.
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            // Wraps after the eighth move. A stored 8 gives 9, which becomes 1, so successive
            // combos play moves 1, 2, ..., 8, 1, and so on. A stored 0 gives move 1.
            if (nextSeq > 8) nextSeq = 1;
            // The successor is written back before the move plays, so the next combo's pick starts
            // from it even if this combo is cut short.
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            // From here on, multiHitCounter serves as the move index for the switch, and later
            // steps of the same combo keep landing in the same case.
            ai.multiHitCounter = nextSeq;
        }

        // Every case has the same shape. On comboStep 1 it acts and raises comboStep to 2. On any
        // other step it sets comboStep to 0, which ends the combo. A one-step move therefore spans
        // two calls: the attack, then the reset. A multiHitCounter outside 1..8 matches no case,
        // and the call leaves comboStep and actionTimer as they were.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    // Boss 1 opens its rotation with the predictive lunge at 1.2, the largest
                    // lunge argument in this table. The other moves mostly use the smart variant
                    // at 0.5 to 1.5.
                    ai.performPredictiveLunge(1.2D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO1, 0.0F));
                    // Boss 1's actionTimer values run from 14 to 18, so this table gives the
                    // shortest gaps among the uchigatana bosses.
                    boss.actionTimer = 17; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(1.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO2, 0.0F));
                    boss.actionTimer = 14; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    // Moves 3, 4 and 8 share the small 0.5 lunge argument, so the larger 1.5 of
                    // move 2 is the exception here.
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 17; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO2, 0.0F));
                    boss.actionTimer = 15; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    // Move 5 is the only single move in boss 1's table with no lunge call before
                    // its animation. It relies on the 18 timer, the longest of its one-step moves.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.6D);
                    // Moves 6 and 7 play the two EVISCERATE halves in order. Each is its own
                    // rotation slot, so the second half is used one combo after the first, not
                    // within the same combo.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0.0F));
                    boss.actionTimer = 16; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0.0F));
                    boss.actionTimer = 16; ai.comboStep++;
                } else ai.comboStep = 0; break;
            // Move 8 is the two-step finisher. comboStep 1 plays the sheathing attack, comboStep 2
            // follows with UCHIGATANA_AUTO2, and the third call (comboStep 3) falls to the reset.
            // So this move spans three calls.
            case 8:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_SHEATHING_AUTO, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO2, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 2 FULL COMBO =================
    private void executeBoss2(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // The pick is shared with every other table. Because the key "EpicComboSeq" is the same
        // for all ids, the position is kept per entity, not per bossId.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 2's greatsword table uses timers of 27 to 35, about twice boss 1's, with lunge
        // arguments kept between 0.4 and 0.8.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO1, 0.0F));
                    boss.actionTimer = 27; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    boss.actionTimer = 27; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    // Move 3 is this table's only predictive lunge. Every other move that lunges
                    // uses the smart variant.
                    ai.performPredictiveLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 27; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    // m_20334_ receives (0, 1.2, 0) after the lunge and before the animation
                    // starts. Move 5 repeats the pattern with 1.5, the highest middle value in
                    // this table.
                    boss.m_20334_(0, 1.2, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 27; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.m_20334_(0, 1.5, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_GUARD_BREAK, 0.0F));
                    // Adds damage on top of the animation, equal to 5% of target.m_21233_(), with
                    // the source taken from boss.m_269291_().m_269425_(). For example, a value of
                    // 20 gives 1.0. The call is made as soon as this step runs, whatever the
                    // animation later does.
                    target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.05F);
                    // Move 5 raises the timer to 30, above the 27 of moves 1 to 4, to go with its
                    // extra hit.
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    // Move 7 plays GREATSWORD_GUARD_BREAK again without a lunge or extra damage,
                    // so it differs from move 5 only in timing (32 against 30).
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_GUARD_BREAK, 0.0F));
                    boss.actionTimer = 32; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    // The two steps of the finisher both lunge at 0.4.
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 32; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    // At 35, the second step has the longest timer in boss 2's table. After it,
                    // comboStep is 3, and the next call resets.
                    boss.actionTimer = 35; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 3 FULL COMBO =================
    private void executeBoss3(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same eight-slot rotation. A boss 3 entity that has just played its finisher (stored 8)
        // starts its next combo on move 1.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 3's timers run from 40 to 50, the slowest uchigatana pacing in this executor.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO1, 0.0F));
                    boss.actionTimer = 42; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO2, 0.0F));
                    boss.actionTimer = 42; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO3, 0.0F));
                    boss.actionTimer = 45; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Move 4 is the only predictive lunge in this table, at 0.8. BLADE_RUSH_COMBO1
                    // and COMBO2 sit in slots 4 and 6, so they never play back to back.
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BLADE_RUSH_COMBO1, 0.0F));
                    boss.actionTimer = 48; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    // As in other tables, m_20334_ with a middle value of 1.0 follows the lunge
                    // and comes before THE_GUILLOTINE starts.
                    boss.m_20334_(0, 1.0, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 48; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BLADE_RUSH_COMBO2, 0.0F));
                    // Same 5% hit as the other bosses. With m_21233_ returning 40 it deals 2.0.
                    target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.05F);
                    // Right after that hit, boss.m_5634_ receives the constant 5.0F. The value
                    // does not depend on how much damage the line before it dealt.
                    boss.m_5634_(5.0F);
                    boss.actionTimer = 48; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    // Move 7 has no lunge, and its 50 timer is the longest in boss 3's table.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BIPED_PHANTOM_ASCENT_FORWARD, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    // The finisher opens with UCHIGATANA_DASH at 40, the shortest timer here, then
                    // follows with AUTO2 at 45.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_DASH, 0.0F));
                    boss.actionTimer = 40; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO2, 0.0F));
                    boss.actionTimer = 45; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 4 FULL COMBO =================
    private void executeBoss4(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same pick as every table. The persistent value decides whether this boss 4 combo starts
        // at move 1 or somewhere in the middle of the eight.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 4's timers run from 42 to 50, and moves 5, 7 and 8 step through BLADE_RUSH_COMBO1,
        // 2 and 3 across separate combos.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO1, 0.0F));
                    boss.actionTimer = 42; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO2, 0.0F));
                    boss.actionTimer = 42; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    // Move 3 uses a predictive lunge at 0.8. Moves 1 and 2 use the smart variant
                    // at 0.5.
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO3, 0.0F));
                    boss.actionTimer = 45; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    // m_20334_ receives (0, 1.0, 0) after the lunge and before TSUNAMI_REINFORCED.
                    boss.m_20334_(0, 1.0, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TSUNAMI_REINFORCED, 0.0F));
                    boss.actionTimer = 46; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    // Builds the point called behind from target.m_20182_() and target.m_20154_(),
                    // using the factor -2.0 through m_82549_ and m_82490_.
                    Vec3 behind = target.m_20182_().m_82549_(target.m_20154_().m_82490_(-2.0D));
                    // m_6034_ takes behind's f_82479_ and f_82481_ but the target's own m_20186_,
                    // so the middle coordinate comes from the target rather than from behind.
                    boss.m_6034_(behind.f_82479_, target.m_20186_(), behind.f_82481_);
                    // m_7618_ is given the EYES anchor and target.m_20182_(). Both placement calls
                    // run before performSmartLunge, so the lunge starts with the boss already at
                    // behind.
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BLADE_RUSH_COMBO1, 0.0F));
                    boss.actionTimer = 48; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    // Move 7 plays BLADE_RUSH_COMBO2 with no lunge, unlike the other two parts of
                    // that combo.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BLADE_RUSH_COMBO2, 0.0F));
                    boss.actionTimer = 48; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    // The finisher starts with the third BLADE_RUSH part behind a predictive 0.8
                    // lunge.
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BLADE_RUSH_COMBO3, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.5D);
                    // The second step returns to UCHIGATANA_AUTO1 with timer 42. After it,
                    // comboStep is 3, so the following call only resets.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO1, 0.0F));
                    boss.actionTimer = 42; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 5 FULL COMBO =================
    private void executeBoss5(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation. A stored value of 3 makes this combo play move 4, the self-buffed dash.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 5's timers run from 20 to 40, faster than bosses 3 and 4, which use similar
        // animations.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO1, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO2, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO3, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Gives the boss itself effect f_19609_ for 40 with amplifier 1. The two false
                    // arguments to MobEffectInstance make it non-ambient and not visible. It is
                    // applied before the lunge and dash begin.
                    boss.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 40, 1, false, false));
                    // The predictive 0.8 lunge is the only predictive one in boss 5's table.
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_DASH, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    // Moves 5 and 6 split EVISCERATE across two combos, with lunge arguments 0.4
                    // and then 0.8.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    // Move 7 plays DANCING_EDGE with no lunge and the longest timer here, 40.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 40; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    // The finisher's first step has the shortest timer in the table, 20. The
                    // second step, AUTO3, gets 30.
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO1, 0.0F));
                    boss.actionTimer = 20; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO3, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 6 FULL COMBO =================
    private void executeBoss6(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation logic. The longsword moves below are chosen purely by the stored index,
        // not by distance.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 6 uses timers of 25 to 40, and its lunge arguments range from 0.5 to 1.0.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.7D);
                    // Moves 1 to 3 play the LIECHTENAUER auto chain one part per combo, with lunge
                    // arguments 0.7, 0.7 and 0.8.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.LONGSWORD_LIECHTENAUER_AUTO1, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.7D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.LONGSWORD_LIECHTENAUER_AUTO2, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.LONGSWORD_LIECHTENAUER_AUTO3, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Move 4 uses a predictive lunge at 1.0 for the first EVISCERATE half. Move 5
                    // plays the second half with no lunge.
                    ai.performPredictiveLunge(1.0D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0.0F));
                    // Move 5's 40 is the longest timer in this table.
                    boss.actionTimer = 40; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.7D);
                    // Moves 6 and 7 use guard-hit animations as attacks, each behind a 0.7 smart
                    // lunge, with timers 25 and then 30.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.LONGSWORD_GUARD_HIT, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.7D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.LONGSWORD_GUARD_ACTIVE_HIT1, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    // The finisher opens with a predictive 1.0 lunge into
                    // LONGSWORD_GUARD_ACTIVE_HIT2 (timer 35).
                    ai.performPredictiveLunge(1.0D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.LONGSWORD_GUARD_ACTIVE_HIT2, 0.0F));
                    boss.actionTimer = 35; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.5D);
                    // The second step switches to SWORD_AUTO1 at 30. After it, comboStep is 3, and
                    // the next call hits the reset.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SWORD_AUTO1, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 7 FULL COMBO =================
    private void executeBoss7(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same pick. Note that multiHitCounter is not cleared here, so it is up to the caller
        // whether the next combo picks again.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 7's timers run from 20 to 30, with lunge arguments from 0.6 to 0.8.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO1, 0.0F));
                    boss.actionTimer = 22; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    boss.actionTimer = 23; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Puts effect f_19610_ on the target, not the boss, for 40 with amplifier 0,
                    // using the three-argument constructor. It happens before the lunge and
                    // DANCING_EDGE.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 40, 0));
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.7D);
                    // Move 5 calls m_20334_ with (0, 1.2, 0) between the lunge and the first
                    // GRASPING_SPIRAL half. Move 6 plays the second half with no such call.
                    boss.m_20334_(0, 1.2, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_FIRST, 0.0F));
                    boss.actionTimer = 28; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.7D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_SECOND, 0.0F));
                    boss.actionTimer = 24; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    // Move 7 is boss 7's only move with no lunge.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 28; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.6D);
                    // The finisher plays GREATSWORD_AUTO2 twice, with the same 0.6 lunge argument
                    // and timers 20 and then 22.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    boss.actionTimer = 20; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    boss.actionTimer = 22; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 8 FULL COMBO =================
    private void executeBoss8(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation, and the same persistent key as every other table.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 8's spear table uses timers of 18 to 35, with most lunges at 0.8 and a predictive
        // 1.2 in move 4.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    // Moves 1 and 2 play the EVERLASTING_ALLEGIANCE call and catch in separate
                    // combos, with timers 18 and 21.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVERLASTING_ALLEGIANCE_CALL, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVERLASTING_ALLEGIANCE_CATCH, 0.0F));
                    boss.actionTimer = 21; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BIPED_MOB_SPEAR_TWOHAND2, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Move 4 starts GRASPING_SPIRAL with a predictive 1.2 lunge. Move 5 finishes
                    // it with no lunge.
                    ai.performPredictiveLunge(1.2D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_FIRST, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_SECOND, 0.0F));
                    // The cast to ServerLevel is reached only when f_46443_ on the boss's
                    // m_9236_() is false, so m_8767_ is called only on that side. The call gets
                    // particle f_123809_ at the boss's m_20185_, m_20186_ + 1.0 and m_20189_, with
                    // the count argument 20, the three 0.5 arguments and 0.1.
                    if (!boss.m_9236_().f_46443_) ((ServerLevel)boss.m_9236_()).m_8767_(net.minecraft.core.particles.ParticleTypes.f_123809_, boss.m_20185_(), boss.m_20186_() + 1.0D, boss.m_20189_(), 20, 0.5D, 0.5D, 0.5D, 0.1D);
                    // Move 5's 35 is the longest timer in boss 8's table.
                    boss.actionTimer = 35; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.HEARTPIERCER, 0.0F));
                    boss.actionTimer = 20; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.9D);
                    // Move 7 calls m_20334_ with (0, 1.0, 0) after the 0.9 lunge.
                    boss.m_20334_(0, 1.0, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SPEAR_TWOHAND_AUTO1, 0.0F));
                    // Gives the target f_19597_ for 40 at amplifier 2. This call comes after the
                    // animation call, unlike boss 7 and boss 14, which apply their target effects
                    // before lunging.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                    boss.actionTimer = 24; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SPEAR_TWOHAND_AUTO2, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.8D);
                    // The finisher ends on TACHI_AUTO1 at timer 20, after SPEAR_TWOHAND_AUTO2 at
                    // 25.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO1, 0.0F));
                    boss.actionTimer = 20; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 9 FULL COMBO =================
    private void executeBoss9(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same pick logic. Boss 9's table below has only one-step moves, so each combo spans two
        // calls.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 9's timers run from 22 to 55, and the late moves are far slower than the TACHI
        // autos at 25.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    // Move 1 is one of only two predictive lunges in this table, at 0.5.
                    ai.performPredictiveLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO1, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO2, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO3, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Move 4 uses the largest lunge here, 1.0, then m_20334_ with (0, 1.2, 0)
                    // before the first EVISCERATE half.
                    ai.performSmartLunge(1.0D);
                    boss.m_20334_(0, 1.2, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0.0F));
                    boss.actionTimer = 22; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    // Move 5 finishes EVISCERATE with no lunge and timer 40.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0.0F));
                    boss.actionTimer = 40; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    // Move 6's THE_GUILLOTINE gets 48, almost twice the TACHI autos.
                    boss.actionTimer = 48; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    // Move 7 calls m_20334_ with (0, 1.0, 0) after the lunge and before TSUNAMI.
                    boss.m_20334_(0, 1.0, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TSUNAMI, 0.0F));
                    boss.actionTimer = 32; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                // Move 8 is a single step, so the second call resets comboStep to 0 just as for
                // moves 1 to 7. Its 55 timer is the longest in this table.
                if (ai.comboStep == 1) {
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 55; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 10 FULL COMBO =================
    private void executeBoss10(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation. As in every table, one call with comboStep 1 both picks and performs the
        // move.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 10's tachi table is slow, with timers of 42 to 55.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO1, 0.0F));
                    boss.actionTimer = 42; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO2, 0.0F));
                    boss.actionTimer = 44; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO3, 0.0F));
                    boss.actionTimer = 46; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Puts f_19615_ on the target for 100 with amplifier 0, the longest effect
                    // duration in this executor. It happens before the lunge and SHARP_STAB.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 0));
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SHARP_STAB, 0.0F));
                    boss.actionTimer = 48; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    // Move 5 uses the largest lunge here, 1.0, into GREATSWORD_DASH.
                    ai.performSmartLunge(1.0D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_DASH, 0.0F));
                    // The same 5% extra hit as bosses 2, 3, 12 and 18. For example, m_21233_ of 30
                    // gives 1.5. Move 5's 55 is the longest timer in this table.
                    target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.05F);
                    boss.actionTimer = 55; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    // Moves 6 and 7 both use predictive 0.8 lunges, with 50 each.
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO2, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TSUNAMI, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    // The finisher replays TACHI_AUTO1 and then TACHI_AUTO2 at 45 each, with lunge
                    // arguments 0.5 and 0.6.
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO1, 0.0F));
                    boss.actionTimer = 45; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO2, 0.0F));
                    boss.actionTimer = 45; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 11 FULL COMBO =================
    private void executeBoss11(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation on the shared EpicComboSeq key.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 11 passes 2.8 to nearly every lunge, well above the 0.4 to 1.5 used by most other
        // tables. Only the finisher's second step drops to 0.7.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(2.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO2, 0.0F));
                    boss.actionTimer = 42; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(2.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO3, 0.0F));
                    boss.actionTimer = 38; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(2.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO2, 0.0F));
                    boss.actionTimer = 42; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // target.m_20254_ receives 3 before the lunge. It is the only use of m_20254_
                    // in this executor.
                    target.m_20254_(3);
                    ai.performSmartLunge(2.8D);
                    // m_20334_ receives (0, 0.8, 0) after the lunge, a smaller middle value than
                    // the 1.0 to 1.5 of other tables.
                    boss.m_20334_(0, 0.8, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.UCHIGATANA_AUTO3, 0.0F));
                    boss.actionTimer = 45; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    // Move 5 plays TSUNAMI with no lunge, with timer 50.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TSUNAMI, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(2.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 38; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    // Move 7 is the only predictive lunge here, and it also uses 2.8.
                    ai.performPredictiveLunge(2.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_FIRST, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(2.8D);
                    // The finisher plays the second GRASPING_SPIRAL half at 35, then DAGGER_AUTO2
                    // at 40. Move 7 played the first half one combo earlier.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_SECOND, 0.0F));
                    boss.actionTimer = 35; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.7D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DAGGER_AUTO2, 0.0F));
                    boss.actionTimer = 40; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 12 FULL COMBO =================
    private void executeBoss12(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation. Move 1 here summons instead of lunging.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    // The spawn block runs only when f_46443_ on the boss's m_9236_() is false.
                    // The cast to ServerLevel below sits inside that check.
                    if (!boss.m_9236_().f_46443_) {
                        // Creates a Zombie from EntityType.f_20501_ via m_20615_ on the boss's
                        // level. A null result skips placement and adding, and the animation and
                        // timer below still run.
                        net.minecraft.world.entity.monster.Zombie zombie = net.minecraft.world.entity.EntityType.f_20501_.m_20615_(boss.m_9236_());
                        if (zombie != null) {
                            // m_6027_ places the zombie at the boss's m_20185_, m_20186_ and
                            // m_20189_ before m_7967_ adds it to the level. Each time move 1 comes
                            // up in the rotation, one more zombie is created.
                            zombie.m_6027_(boss.m_20185_(), boss.m_20186_(), boss.m_20189_());
                            ((ServerLevel)boss.m_9236_()).m_7967_(zombie);
                        }
                    }
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DAGGER_AUTO2, 0.0F));
                    // Move 1 has no lunge. Its 50 is the longest timer in boss 12's table.
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    // Like boss 11, this table passes 2.8 to every lunge.
                    ai.performSmartLunge(2.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DAGGER_AUTO2, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(2.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TSUNAMI, 0.0F));
                    // The same 5% extra hit as the other tables, applied in the step that starts
                    // TSUNAMI.
                    target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.05F);
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(2.8D);
                    // Moves 4, 5 and 6 all play DANCING_EDGE at 30. Only move 6 uses the
                    // predictive lunge, so moves 4 and 5 are identical.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(2.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(2.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(2.8D);
                    // m_20334_ receives (0, 0.8, 0) after the lunge and before the first
                    // EVISCERATE half.
                    boss.m_20334_(0, 0.8, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0.0F));
                    boss.actionTimer = 45; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    // Move 8 here is a single step that finishes EVISCERATE at 45, so the next
                    // call resets comboStep.
                    ai.performSmartLunge(2.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0.0F));
                    boss.actionTimer = 45; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 13 FULL COMBO =================
    private void executeBoss13(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation. Every move in boss 13's table is a single step.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 13 mixes fast spear moves (18 to 25) with two long ones: 50 for THE_GUILLOTINE and
        // 60 for DANCING_EDGE.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SPEAR_ONEHAND_AUTO, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SPEAR_TWOHAND_AUTO1, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(1.2D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SPEAR_ONEHAND_AUTO, 0.0F));
                    boss.actionTimer = 19; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Moves 4 and 5 both use predictive lunges at 1.2, the largest argument here.
                    ai.performPredictiveLunge(1.2D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(1.2D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    // 60 is the longest timer in boss 13's table.
                    boss.actionTimer = 60; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.9D);
                    // Move 6 calls m_20334_ with (0, 1.0, 0) after the lunge, then starts the
                    // BIPED_MOB_SPEAR_TWOHAND chain. Moves 7 and 8 continue it in later combos.
                    boss.m_20334_(0, 1.0, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BIPED_MOB_SPEAR_TWOHAND1, 0.0F));
                    boss.actionTimer = 24; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    // Move 7 is the only move here with no lunge.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BIPED_MOB_SPEAR_TWOHAND2, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BIPED_MOB_SPEAR_TWOHAND3, 0.0F));
                    boss.actionTimer = 22; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 14 FULL COMBO =================
    private void executeBoss14(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation, and the same reliance on the caller to clear multiHitCounter between
        // combos.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 14's timers run from 40 to 52.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.7D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO1, 0.0F));
                    boss.actionTimer = 42; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.7D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO2, 0.0F));
                    boss.actionTimer = 44; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    // Moves 3 and 4 split GRASPING_SPIRAL across combos, both behind predictive
                    // 0.8 lunges.
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_FIRST, 0.0F));
                    boss.actionTimer = 46; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Gives the target f_19597_ for 40 at amplifier 2 before the lunge. This is
                    // the same effect and strength as boss 8's move 7, which applies it after the
                    // animation call.
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 2));
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_SECOND, 0.0F));
                    boss.actionTimer = 48; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.7D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(0.8D);
                    // Move 6 starts EVISCERATE with a predictive lunge, and move 7 finishes it
                    // with no lunge at 52, this table's longest timer.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0.0F));
                    boss.actionTimer = 52; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.7D);
                    // The finisher plays TACHI_AUTO1 at 40 and then TACHI_AUTO2 at 42, with lunge
                    // arguments 0.7 and 0.6.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO1, 0.0F));
                    boss.actionTimer = 40; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO2, 0.0F));
                    boss.actionTimer = 42; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 15 FULL COMBO =================
    private void executeBoss15(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation. Boss 15's moves have the tightest timers in this executor.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 15's timers range from 12 to 21, with lunges at 0.6 to 1.2.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(1.0D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BIPED_MOB_SWORD_DUAL3, 0.0F));
                    boss.actionTimer = 16; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    // Gives the boss itself f_19596_ for 60 at amplifier 2, not ambient and not
                    // visible, before its predictive 1.2 lunge.
                    boss.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 2, false, false));
                    ai.performPredictiveLunge(1.2D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 20; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    // Moves 3, 4 and 5 all play DANCING_EDGE with a 0.8 smart lunge. They differ
                    // only in their timers, 14, 19 and 21.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 14; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 19; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 21; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    // Move 6 plays TSUNAMI_REINFORCED at 15. Move 8 opens with the same animation
                    // at 12.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TSUNAMI_REINFORCED, 0.0F));
                    boss.actionTimer = 15; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    // Move 7 calls m_20334_ with (0, 1.0, 0) after the lunge and before a fourth
                    // DANCING_EDGE.
                    boss.m_20334_(0, 1.0, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(1.0D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TSUNAMI_REINFORCED, 0.0F));
                    // The finisher's first step has timer 12, tied for the shortest in this
                    // executor with boss 19's opening moves. Its second step, SWORD_DUAL_AUTO3,
                    // gets 14.
                    boss.actionTimer = 12; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SWORD_DUAL_AUTO3, 0.0F));
                    boss.actionTimer = 14; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 16 FULL COMBO =================
    private void executeBoss16(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation. Boss 16's table has only one-step moves.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 16's timers run from 18 to 26, with lunges at 0.4 or 0.5.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    // Move 1 opens with THE_GUILLOTINE and no lunge. Move 6 plays the same
                    // animation behind a 0.4 lunge.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 20; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO1, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    boss.actionTimer = 26; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    // Moves 4 and 5 split GRASPING_SPIRAL, with the second half behind a
                    // predictive lunge.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_FIRST, 0.0F));
                    boss.actionTimer = 22; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_SECOND, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    // Move 7 calls m_20334_ with (0, 1.2, 0) after the lunge and before
                    // METEOR_SLAM, the only use of that animation in this executor.
                    boss.m_20334_(0, 1.2, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.METEOR_SLAM, 0.0F));
                    boss.actionTimer = 21; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    // Move 8 is a single predictive-lunge GREATSWORD_AUTO1 at 25, so boss 16 has
                    // no two-step finisher.
                    ai.performPredictiveLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO1, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 17 FULL COMBO =================
    private void executeBoss17(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation. Boss 17's moves are all single steps too.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 17 alternates BLADE_RUSH parts and THE_GUILLOTINE, with timers of 15 to 22.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    // Move 1 has no lunge. Moves 3, 5 and 8 carry on the BLADE_RUSH chain in later
                    // combos.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BLADE_RUSH_COMBO1, 0.0F));
                    boss.actionTimer = 15; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 15; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BLADE_RUSH_COMBO2, 0.0F));
                    boss.actionTimer = 17; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Moves 4 and 7 use predictive lunges at 1.2. The other lunging moves use
                    // smart lunges at 0.8 or 0.9.
                    ai.performPredictiveLunge(1.2D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 17; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.9D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BLADE_RUSH_COMBO3, 0.0F));
                    boss.actionTimer = 18; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.9D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 20; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(1.2D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 22; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.9D);
                    // Move 8 repeats move 5's BLADE_RUSH_COMBO3 with the same 0.9 lunge but a 22
                    // timer, against 18.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.BLADE_RUSH_COMBO3, 0.0F));
                    boss.actionTimer = 22; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 18 FULL COMBO =================
    private void executeBoss18(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation on the shared key.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 18's timers run from 14 to 50, a wide spread for one table.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO1, 0.0F));
                    boss.actionTimer = 22; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    // m_20334_ receives (0, 1.5, 0) after the 0.8 lunge, the highest middle value
                    // in this table.
                    boss.m_20334_(0, 1.5, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    // The same 5% extra hit, applied in the same step as GREATSWORD_AUTO2. For
                    // example, m_21233_ of 100 gives 5.0.
                    target.m_6469_(boss.m_269291_().m_269425_(), target.m_21233_() * 0.05F);
                    boss.actionTimer = 32; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    // Move 3 plays DANCING_EDGE with no lunge. Move 6 plays it again behind a 0.4
                    // lunge, with the longest timer here, 50.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Moves 4 and 5 split GRASPING_SPIRAL, both behind predictive 0.6 lunges at
                    // 25.
                    ai.performPredictiveLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_FIRST, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GRASPING_SPIRAL_SECOND, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 50; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    // Move 7 calls m_20334_ with (0, 1.2, 0) after the lunge and before
                    // THE_GUILLOTINE.
                    boss.m_20334_(0, 1.2, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.THE_GUILLOTINE, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.4D);
                    // The finisher plays GREATSWORD_AUTO2 twice at 0.4: first with 14, the
                    // shortest timer here, then with 26.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    boss.actionTimer = 14; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.4D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    boss.actionTimer = 26; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 19 FULL COMBO =================
    private void executeBoss19(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation. The fast opening moves below make boss 19's early combos the quickest
        // here.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Moves 1 to 4 alternate GREATSWORD_AUTO1 and AUTO2 at timer 12. Later moves climb to 25,
        // 30 and 35.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO1, 0.0F));
                    boss.actionTimer = 12; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    boss.actionTimer = 12; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO1, 0.0F));
                    boss.actionTimer = 12; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    // Move 4 is the first predictive lunge here. Move 6 is the other one.
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.GREATSWORD_AUTO2, 0.0F));
                    boss.actionTimer = 12; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TSUNAMI, 0.0F));
                    boss.actionTimer = 25; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    // Move 7 starts EVISCERATE with no lunge. Move 8's first step finishes it.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0.0F));
                    boss.actionTimer = 35; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    // The finisher's first step completes EVISCERATE at 35. Its second step
                    // switches to TACHI_AUTO2 at 30, and the call after that resets.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0.0F));
                    boss.actionTimer = 35; ai.comboStep++;
                } else if (ai.comboStep == 2) {
                    ai.performSmartLunge(0.6D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TACHI_AUTO2, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }

    // ================= BOSS 20 =================
    private void executeBoss20(GigaIntelligentBossAI ai, BossEntity boss, LivingEntity target, double distSq) {
        // Same rotation. Like bosses 9, 12, 13, 16 and 17, boss 20 has only one-step moves.
        if (ai.comboStep == 1 && ai.multiHitCounter == 0) {
            int nextSeq = boss.getPersistentData().m_128451_("EpicComboSeq") + 1;
            if (nextSeq > 8) nextSeq = 1;
            boss.getPersistentData().m_128405_("EpicComboSeq", nextSeq);
            ai.multiHitCounter = nextSeq;
        }

        // Boss 20's timers rise from 30 to 45, peaking at move 5.
        switch(ai.multiHitCounter) {
            case 1:
                if (ai.comboStep == 1) {
                    // Move 1 opens with a predictive 0.8 lunge into SPEAR_ONEHAND_AUTO. Move 2
                    // follows with SPEAR_TWOHAND_AUTO1 in the next combo.
                    ai.performPredictiveLunge(0.8D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SPEAR_ONEHAND_AUTO, 0.0F));
                    boss.actionTimer = 30; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 2:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SPEAR_TWOHAND_AUTO1, 0.0F));
                    boss.actionTimer = 34; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 3:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    // Moves 3 and 4 split EVISCERATE. Move 4 adds m_20334_ with (0, 1.0, 0)
                    // between the lunge and the second half.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_FIRST, 0.0F));
                    boss.actionTimer = 35; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 4:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.6D);
                    boss.m_20334_(0, 1.0, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.EVISCERATE_SECOND, 0.0F));
                    boss.actionTimer = 37; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 5:
                if (ai.comboStep == 1) {
                    // Move 5 plays DANCING_EDGE with no lunge and the longest timer here, 45.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 45; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 6:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.8D);
                    // Move 6 calls m_20334_ with (0, 1.2, 0) after a 0.8 lunge and before TSUNAMI.
                    // Move 8 replays TSUNAMI behind a predictive lunge instead.
                    boss.m_20334_(0, 1.2, 0);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TSUNAMI, 0.0F));
                    boss.actionTimer = 38; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 7:
                if (ai.comboStep == 1) {
                    ai.performSmartLunge(0.5D);
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.DANCING_EDGE, 0.0F));
                    boss.actionTimer = 40; ai.comboStep++;
                } else ai.comboStep = 0; break;
            case 8:
                if (ai.comboStep == 1) {
                    ai.performPredictiveLunge(0.8D);
                    // The last move is a single step at 41. The next call sets comboStep to 0, and
                    // the following combo wraps the stored sequence back to move 1.
                    boss.executeAnim(m -> m.playAnimationSynchronized(Animations.TSUNAMI, 0.0F));
                    boss.actionTimer = 41; ai.comboStep++;
                } else ai.comboStep = 0; break;
        }
    }
}
