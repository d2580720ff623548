/*
 * Runs the special behaviour of one BossEntity on each call, branching on boss.bossId and counting
 * calls in the shared boss.specialSkillTimer field. A call first applies the passive or timed
 * buffs for ids 2 and 15. Once boss.hasTalked is set and boss.m_5448_() returns a target, it
 * advances the timer and starts a randomly chosen attack when the timer reaches that id's trigger
 * value. Attacks are started by running an "epicfight animator play @s" command with the boss as
 * the command source, sometimes with particles, a teleport or wither skulls. The trigger values
 * count calls to tickSkills, not time, and id 1 keeps an extra flag in the boss's persistent data
 * between calls.
 */
package com.daldania.nicelight;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * Holds no state of its own: everything it reads or changes lives on the BossEntity passed in, so
 * the single static method serves every boss.
 */
public class BossSkillManager {
    /**
     * A call can stop early in three ways: when the m_6084_ check fails, when there is no combat
     * to run, or when the timer is held on a trigger value during an animation. Every branch reads
     * and writes the same boss.specialSkillTimer field, so on some calls id 15 increments it in
     * two places.
     */
    public static void tickSkills(BossEntity boss) {
        // While m_6084_() returns false nothing below runs, not even the passive effects, and the
        // timer keeps its value.
        if (!boss.m_6084_()) return;

        int bossId = boss.bossId;

        // =========================================================================
        // BOSS ID 2: PASSIVE EFFECTS EVERY 20 TICKS
        // =========================================================================
        if (bossId == 2) {
            // The effects last 100 ticks and are reapplied whenever f_19797_ is a multiple of 20,
            // so if f_19797_ rises by one per call, each reapplication lands 80 ticks before the
            // previous effect would end. The last two constructor flags turn off ambient mode and
            // the effect particles.
            if (boss.f_19797_ % 20 == 0) {
                boss.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 100, 0, false, false));
                boss.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 100, 2, false, false));
                // This extra effect lasts only 40 ticks and is added only while m_20069_() is
                // true, so after that check turns false the last copy runs out within 40 ticks.
                if (boss.m_20069_()) {
                    boss.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 40, 2, false, false));
                }
            }
        }

        // =========================================================================
        // BOSS ID 15: RANDOM BUFF EVERY 300 TICKS
        // =========================================================================
        if (boss.hasTalked && bossId == 15) {
            // This block and the id 15 combat branch below both increment the same timer, so on
            // calls with a target it rises by two. For example, from 298 this block makes 299 and
            // the combat branch makes 300, which fires its skill. The next call makes 301, this
            // block resets it to 0, and the combat branch then makes it 1. Without a target, only
            // this block counts.
            boss.specialSkillTimer++;
            if (boss.specialSkillTimer >= 300) { 
                boss.specialSkillTimer = 0;
                // A roll of 0 or 1 gives a 100-tick effect at amplifier 1, and any other roll
                // value gives the third effect at amplifier 0.
                int buffRoll = boss.m_217043_().m_188503_(3);
                if (buffRoll == 0) boss.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
                else if (buffRoll == 1) boss.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1));
                else boss.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 0));
                
                // The pattern match both checks and binds serverLevel, so the particles are sent
                // only when the boss's level is a ServerLevel.
                if (boss.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123748_, boss.m_20185_(), boss.m_20186_() + 2.0, boss.m_20189_(), 20, 0.5, 0.5, 0.5, 0.1);
                }

                // The command runs only when a target exists. The boss's eye anchor is first aimed
                // at the target's position, so the move starts facing it.
                if (boss.m_5448_() != null) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, boss.m_5448_().m_20182_());
                    String cmd = "epicfight animator play @s efn:biped/nf_shortsword/nf_shortsword_skill";
                    // The command source is boss.m_20203_(), and the @s selector in the string
                    // resolves against that source, so the animation plays on the boss.
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                }
            }
        }

        // =========================================================================
        // COMBAT SKILLS
        // =========================================================================
        LivingEntity target = boss.m_5448_();
        // Combat skills need both the talk flag and a target. While either is missing the timer
        // stops for every id except 15, whose buff block above keeps counting.
        if (boss.hasTalked && target != null) {
            
            // The Epic Fight patch is looked up on each call. If the boss has none, the hold below
            // is skipped and the timer advances as usual.
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(boss, LivingEntityPatch.class);
            // When inaction() is true and the timer sits on 200, 300 or 400, the whole method
            // returns before the increment, so the timer stays frozen until the animation ends.
            // The == triggers then see 301 or 401 next and do not fire twice. Follow-up values
            // such as 420, 440, 315 and 330 are never held.
            if (patch != null && patch.getEntityState().inaction()) {
                // Hold the timer on a skill tick while the boss is busy in an animation
                if (boss.specialSkillTimer == 200 || boss.specialSkillTimer == 300 || boss.specialSkillTimer == 400) {
                    return;
                }
            }

            // ID 1: 3-HIT JUDGEMENT CUT OR AERIAL RAVE
            if (bossId == 1) {
                // Cycle for id 1: the trigger is at 400 and the reset happens when the timer
                // reaches 601, so a full round with no holds is 601 calls.
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 400) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    int skillRoll = boss.m_217043_().m_188503_(2);
                    if (skillRoll == 0) {
                        // A roll of 0 only sets the flag. The first cut itself is fired by the
                        // flag check below in this same call, because the timer still reads 400.
                        // Any other roll clears the flag and plays the aerial rave once.
                        boss.getPersistentData().m_128379_("DoJudgementCut3", true);
                    } else {
                        boss.getPersistentData().m_128379_("DoJudgementCut3", false);
                        String anim = "efn:biped/yamato/dmcyamato_aerialrave_3";
                        String cmd = "epicfight animator play @s " + anim;
                        boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                    }
                }
                
                // The flag is stored on the boss's persistent data under the key DoJudgementCut3,
                // so it carries from call to call. While it is set, the cut command and one
                // particle at the target repeat at 400, 420 and 440, giving three hits 20 calls
                // apart.
                if (boss.getPersistentData().m_128471_("DoJudgementCut3")) {
                    if (boss.specialSkillTimer == 400 || boss.specialSkillTimer == 420 || boss.specialSkillTimer == 440) {
                        boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                        String cmd = "epicfight animator play @s efn:biped/yamato/dmcyamato_judgementcut_just";
                        boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                        if (boss.m_9236_() instanceof ServerLevel serverLevel) {
                            // A single particle with zero spread and zero speed is placed one unit
                            // up from the target's position on the second coordinate.
                            serverLevel.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                        }
                    }
                }

                // The flag is cleared together with the reset, so a new round never starts with
                // cuts left over. 601 is the first value that passes this check.
                if (boss.specialSkillTimer > 600) {
                    boss.specialSkillTimer = 0;
                    boss.getPersistentData().m_128379_("DoJudgementCut3", false);
                }
            }
            // ID 10: BLOODLUST & AIR SLASH
            else if (bossId == 10) {
                // Same pattern as most ids below: the skill fires on the call that brings the
                // timer to exactly 300, and the call that brings it to 501 resets it to 0. A round
                // is therefore 501 calls plus any calls held at 300. The else-if keeps the reset
                // check off the trigger call.
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    int skillRoll = boss.m_217043_().m_188503_(2);
                    String anim = (skillRoll == 0) ? "efn:biped/nf_tachi/nf_tachi_bloodlust" : "efn:biped/nf_tachi/nf_tachi_airslash";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0; 
                }
            }
            // ID 2 & ID 3: ZANDATSU / DASH_Y_SP / Y_CHARGE_THROUGH
            else if (bossId == 2 || bossId == 3) {
                // Id 2 also received its passive effects earlier in this call. Those run on
                // f_19797_ and are independent of this timer.
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    int skillRoll = boss.m_217043_().m_188503_(3);
                    String anim = "";
                    // Ids 2 and 3 share this branch and differ only in the weapon folder name. For
                    // example, id 3 with roll 1 builds
                    // efn:biped/hf_murasama/skill/hf_murasama_dash_y_sp.
                    String wType = (bossId == 2) ? "hf_blade" : "hf_murasama";
                    if (skillRoll == 0) {
                        anim = "efn:biped/" + wType + "/skill/" + wType + "_zandatsu";
                    } else if (skillRoll == 1) {
                        anim = "efn:biped/" + wType + "/skill/" + wType + "_dash_y_sp";
                    } else {
                        anim = "efn:biped/" + wType + "/skill/" + wType + "_y_charge_through";
                    }
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0; 
                }
            }
            // ID 4: DEMOLITION LEAP / GUILLOTINE AXE
            else if (bossId == 4) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    int skillRoll = boss.m_217043_().m_188503_(2);
                    // This id draws both animations from the epicfight namespace rather than efn.
                    String anim = (skillRoll == 0) ? "epicfight:biped/skill/demolition_leap" : "epicfight:biped/skill/guillotine_axe";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0; 
                }
            }
            // ID 5: KUSABIMARU & FUSHIGIRI
            else if (bossId == 5) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    // In the four-way roll the first three values pick kusabimaru moves, and every
                    // other value falls through to fushigiri_1.
                    int skillRoll = boss.m_217043_().m_188503_(4);
                    String anim = "";
                    if (skillRoll == 0) anim = "efn:biped/sekiro/kusabimaru/dragon_flash";
                    else if (skillRoll == 1) anim = "efn:biped/sekiro/kusabimaru/shadow_rush";
                    else if (skillRoll == 2) anim = "efn:biped/sekiro/kusabimaru/sakura_dance";
                    else anim = "efn:biped/sekiro/fushigiri/fushigiri_1";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 6: GESSHOKU / JUDGEMENT CUT END / BATTOJUTSU
            else if (bossId == 6) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    // The three choices come from three namespaces (wom, efn and epicfight). The
                    // string is appended to the command unchanged.
                    int skillRoll = boss.m_217043_().m_188503_(3);
                    String anim = "";
                    if (skillRoll == 0) anim = "wom:biped/skill/katana_gesshoku";
                    else if (skillRoll == 1) anim = "efn:biped/yamato_judgementcut_end";
                    else anim = "epicfight:biped/skill/battojutsu";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 7: DUAL SKILL / STORM ATK / DODGE STORM
            else if (bossId == 7) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    // Three-way roll over the nf_dual folder: 0 and 1 pick the skill and storm
                    // attack, and any other value picks dodge storm.
                    int skillRoll = boss.m_217043_().m_188503_(3);
                    String anim = "";
                    if (skillRoll == 0) anim = "efn:biped/nf_dual/nf_dual_skill";
                    else if (skillRoll == 1) anim = "efn:biped/nf_dual/nf_dual_stormatk";
                    else anim = "efn:biped/nf_dual/nf_dual_dodgestorm";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 8: HARVEST / SCARLET END
            else if (bossId == 8) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    // Two-way roll: 0 picks harvest and every other value picks scarlet end.
                    int skillRoll = boss.m_217043_().m_188503_(2);
                    String anim = (skillRoll == 0) ? "efn:biped/scythe/skill/scythe_harvest" : "efn:biped/scythe/skill/scythe_scarlet_end";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 9: EXECUTE / STOMP
            else if (bossId == 9) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    // Two-way roll: 0 picks execute and every other value picks stomp.
                    int skillRoll = boss.m_217043_().m_188503_(2);
                    String anim = (skillRoll == 0) ? "efn:biped/nf_skill/biped_execute" : "efn:biped/nf_skill/biped_stomp";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 15: SHORTSWORD SKILL / AIR SLASH
            else if (bossId == 15) {
                // This reads the same field that the id 15 buff block increments and resets at
                // 300. This trigger therefore fires only on calls where the two increments leave
                // the value at exactly 300 here, as in the trace at the buff block.
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    int skillRoll = boss.m_217043_().m_188503_(2);
                    String anim = (skillRoll == 0) ? "efn:biped/nf_shortsword/nf_shortsword_skill" : "efn:biped/nf_shortsword/nf_shortsword_airslash";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 12: CHARGE SKILL / DASH
            else if (bossId == 12) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    int skillRoll = boss.m_217043_().m_188503_(2);
                    // Ids 12 and 16 both use the ng_greatsword folder but pick from different
                    // pairs of animations.
                    String anim = (skillRoll == 0) ? "efn:biped/ng_greatsword/ng_great_chargeskill" : "efn:biped/ng_greatsword/ng_great_dash";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 16: CHARGE1MAX / SKILL CLASH
            else if (bossId == 16) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    int skillRoll = boss.m_217043_().m_188503_(2);
                    String anim = (skillRoll == 0) ? "efn:biped/ng_greatsword/ng_great_charge1max" : "efn:biped/ng_greatsword/ng_great_skill_clash";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 13: WOM AGONY SKILLS
            else if (bossId == 13) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    // Three-way roll over the wom agony skills, with the last listed taken for any
                    // value other than 0 or 1.
                    int skillRoll = boss.m_217043_().m_188503_(3);
                    String anim = "";
                    if (skillRoll == 0) anim = "wom:biped/skill/agony_rising_eagle";
                    else if (skillRoll == 1) anim = "wom:biped/skill/agony_sky_dive";
                    else anim = "wom:biped/skill/agony_buster_release";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 14: TELEPORT BEHIND TARGET / SWORD SKILLS
            else if (bossId == 14) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    // boss14Vulnerable is set to true on every trigger, whether or not the
                    // teleport happens, and nothing in this method sets it back.
                    boss.boss14Vulnerable = true;
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    // Only a roll equal to 0 in this four-way roll attempts the move. The sword
                    // skill below plays either way.
                    if (boss.m_217043_().m_188503_(4) == 0) {
                        // The destination takes the target's first and third coordinates and
                        // subtracts twice the matching components of target.m_20154_(), keeping
                        // the target's second coordinate. For example, a target at (10, 64, 10)
                        // with components 1 and 0 gives (8, 64, 10).
                        double dx = target.m_20185_() - target.m_20154_().f_82479_ * 2.0D;
                        double dy = target.m_20186_();
                        double dz = target.m_20189_() - target.m_20154_().f_82481_ * 2.0D;
                        BlockPos targetPos = BlockPos.m_274561_(dx, dy, dz);
                        // Both the block at the computed position and the one at
                        // targetPos.m_7494_() must return false from m_280555_(). If either
                        // returns true, the boss stays where it is and no particles are sent, but
                        // the skill still plays.
                        if (!boss.m_9236_().m_8055_(targetPos).m_280555_() && !boss.m_9236_().m_8055_(targetPos.m_7494_()).m_280555_()) {
                            boss.m_6021_(dx, dy, dz);
                            // The boss is aimed again after the move, because the earlier aim was
                            // taken from its old position.
                            boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());


                            if (boss.m_9236_() instanceof ServerLevel serverLevel) {
                                serverLevel.m_8767_(ParticleTypes.f_123760_, boss.m_20185_(), boss.m_20186_() + 1.0, boss.m_20189_(), 30, 0.5, 0.5, 0.5, 0.1);
                            }
                        }
                    }


                    // A fresh four-way roll, separate from the teleport roll, picks the skill.
                    // Every value other than 0, 1 and 2 gives the rapid slash.
                    int skillRoll = boss.m_217043_().m_188503_(4);
                    String anim = "";
                    if (skillRoll == 0) anim = "efn:biped/yamato_judgementcut_end";
                    else if (skillRoll == 1) anim = "efn:biped/nf_sword/nf_sword_skill1";
                    else if (skillRoll == 2) anim = "efn:biped/nf_sword/nf_sword_skill2";
                    else anim = "efn:biped/yamato/dmcyamato_rapidslash";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                    

                    // These particles are placed at the boss's current position, so they follow
                    // any teleport made above.
                    if (boss.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123747_, boss.m_20185_(), boss.m_20186_() + 1.0, boss.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                    }

                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 17: BLACKSTAR (GRAVITY)
            else if (bossId == 17) {
                boss.specialSkillTimer++;
                // Id 17 uses the 400/600 timing: it fires at 400, which the inaction hold also
                // covers, and resets when the timer reaches 601.
                if (boss.specialSkillTimer == 400) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    int skillRoll = boss.m_217043_().m_188503_(3);
                    String anim = "";
                    if (skillRoll == 0) anim = "wom:saulomonk/combat/saulomonk_blackstar_gravity";
                    else if (skillRoll == 1) anim = "wom:saulomonk/combat/saulomonk_blackstar_full_arc";
                    else anim = "wom:saulomonk/combat/saulomonk_blackstar_demi_arc";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 600) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 18: KATANA SKILLS
            else if (bossId == 18) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    // Three-way roll over the wom katana skills. Every value other than 0 and 1
                    // gives gesshoku.
                    int skillRoll = boss.m_217043_().m_188503_(3);
                    String anim = "";
                    if (skillRoll == 0) anim = "wom:biped/skill/katana_fatal_draw";
                    else if (skillRoll == 1) anim = "wom:biped/skill/katana_sakura_timed_slash";
                    else anim = "wom:biped/skill/katana_gesshoku";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 19: SOLAR BRASERO
            else if (bossId == 19) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    // Four-way roll: three solar_brasero variants for 0 to 2, and
                    // solar_buster_release for every other value.
                    int skillRoll = boss.m_217043_().m_188503_(4);
                    String anim = "";
                    if (skillRoll == 0) anim = "wom:biped/skill/solar_brasero_infierno";
                    else if (skillRoll == 1) anim = "wom:biped/skill/solar_brasero_obscuridad";
                    else if (skillRoll == 2) anim = "wom:biped/skill/solar_brasero_crematorio";
                    else anim = "wom:biped/skill/solar_buster_release";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 20: NF_MEEN SKILL
            else if (bossId == 20) {
                // Id 20 triggers at 300 but resets only past 600, so its round is 601 calls,
                // longer than the 501 of the ids that reset past 500.
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    int skillRoll = boss.m_217043_().m_188503_(3);
                    String anim = "";
                    if (skillRoll == 0) anim = "efn:biped/nf_meen/nf_meen_skill_max";
                    else if (skillRoll == 1) anim = "efn:biped/nf_meen/nf_meen_charge_all";
                    else anim = "efn:biped/nf_meen/nf_meen_charge3";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                } else if (boss.specialSkillTimer > 600) {
                    boss.specialSkillTimer = 0;
                }
            }
            // ID 21: SOLAR / AUSTERLITZ SKILLS + WITHER SKULLS
            else if (bossId == 21) {
                boss.specialSkillTimer++;
                if (boss.specialSkillTimer == 300) {
                    boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                    int skillRoll = boss.m_217043_().m_188503_(4);
                    String anim = "";
                    if (skillRoll == 0) anim = "wom:biped/skill/solar_brasero_obscuridad";
                    else if (skillRoll == 1) anim = "wom:biped/skill/napoleon_austerlitz_shoot";
                    else if (skillRoll == 2) anim = "wom:biped/skill/solar_buster_release";
                    else anim = "efn:biped/nf_tachi/nf_tachi_bloodlust";
                    String cmd = "epicfight animator play @s " + anim;
                    boss.m_9236_().m_7654_().m_129892_().m_230957_(boss.m_20203_(), cmd);
                    
                    // Fifty particles with 0.5 spread are placed 1.5 units up from the boss on the
                    // second coordinate, on the same call as the skill.
                    if (boss.m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123765_, boss.m_20185_(), boss.m_20186_() + 1.5, boss.m_20189_(), 50, 0.5, 0.5, 0.5, 0.1);
                    }
                } else if (boss.specialSkillTimer == 315 || boss.specialSkillTimer == 330) {
                    // These are follow-up shots on the calls that reach 315 and 330, each with its
                    // own two-way roll, so a round fires zero, one or two skulls. Because the
                    // timer is held at 300 while the boss is in action, the shots come 15 and 30
                    // advancing calls after that hold ends.
                    if (boss.m_217043_().m_188503_(2) == 0) {
                        // Fire a wither skull from above the boss towards the target's body
                        boss.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_20182_());
                        
                        // The skull is created with zero direction arguments. Its position and its
                        // three motion fields are set by hand right after.
                        WitherSkull skull = new WitherSkull(boss.m_9236_(), boss, 0.0D, 0.0D, 0.0D);
                        // The position must be set before dir is computed, because dir is measured
                        // from skull.m_20182_(). The skull starts 2 units above the boss on the
                        // second coordinate.
                        skull.m_6034_(boss.m_20185_(), boss.m_20186_() + 2.0D, boss.m_20189_());
                        // The aim point is the target's position raised by half of m_20206_(). The
                        // skull's position is subtracted from it and m_82541_() is applied to give
                        // dir.
                        Vec3 dir = target.m_20182_().m_82520_(0, target.m_20206_() / 2.0F, 0).m_82546_(skull.m_20182_()).m_82541_();
                        // Each component of dir is scaled by 0.1, so a dir of (0.6, 0, 0.8) stores
                        // 0.06, 0 and 0.08 in the three fields.
                        skull.f_36813_ = dir.f_82479_ * 0.1D;
                        skull.f_36814_ = dir.f_82480_ * 0.1D;
                        skull.f_36815_ = dir.f_82481_ * 0.1D;
                        // The skull goes to the level's m_7967_ only after its position and fields
                        // are set, so it enters with its final values.
                        boss.m_9236_().m_7967_(skull);
                        // The sound plays from the boss with volume and pitch 1, and only when a
                        // skull was actually fired on this call.
                        boss.m_5496_(SoundEvents.f_12558_, 1.0F, 1.0F);
                    }
                } else if (boss.specialSkillTimer > 500) {
                    boss.specialSkillTimer = 0;
                }
            }
        }
    }
}
