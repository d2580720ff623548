/*
 * Runs the combat loop of a boss entity as an Epic Fight-aware goal that moves and looks on every
 * tick. Each tick m_8037_ pins a spawn point, runs hit reactions, resets the boss when it strays
 * or its target dies, then either chases, circles while waiting out actionTimer, or hands the
 * combo off to BossNormalSkillExecutor or BossUltimateSkillExecutor. Those executors receive this
 * goal, so comboStep, comboType, multiHitCounter and the two cooldowns are public shared state.
 * The boss's own actionTimer paces every phase, and persistent data keeps spawn, last health and
 * one-time ultimate flags across goal resets.
 */
package com.daldania.nicelight;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public class GigaIntelligentBossAI extends Goal {
    private final BossEntity boss;
    private LivingEntity target;
    /**
     * Remembered even after the live target clears, so the death check in m_8037_ can still see
     * that target die and trigger a reset.
     */
    private LivingEntity lastTarget; // Lưu mục tiêu cũ
    /**
     * Zero means no combo is running; any positive value routes m_8037_ into the in-combo branch
     * instead of chasing.
     */
    public int comboStep = 0;
    public int comboType = 0; // 1: Trong dàn gốc, 2: Tung chiêu mới, 3: Tuyệt kỹ
    public int multiHitCounter = 0;
    /**
     * Both cooldowns count down once per tick, but only on ticks that reach a non-null target.
     */
    public int heavySkillCooldown = 0;
    public int ultimateCooldown = 0;
    /**
     * Re-rolled every 21 ticks by executeTacticalStrafing so circling switches sides at random.
     */
    private boolean strafeLeft = false;
    private int strafeTimer = 0;
    private boolean executionMode = false;
    /**
     * Latch that lets the anti-heal interrupt fire once per healing episode; it clears on the
     * first tick the target is not healing within range.
     */
    private boolean antiHealTriggered = false;

    public GigaIntelligentBossAI(BossEntity boss) {
        this.boss = boss;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // The goal only runs after hasTalked is set and while m_5448_ returns an entity.
        return boss.hasTalked && boss.m_5448_() != null;
    }

    @Override
    public void m_8041_() {
        // Also called by resetBoss and by both hit reactions, so a reaction always drops any combo
        // in progress.
        comboStep = 0;
        comboType = 0;
        executionMode = false;
        antiHealTriggered = false;
        boss.isReflecting = false;
    }

    @Override
    public void m_8037_() {
        boss.m_147271_();
        // Spawn is written once, as whole-number coordinates, the first time no SpawnX entry
        // exists; later ticks read it back as doubles.
        if (!boss.getPersistentData().m_128441_("SpawnX")) {
            boss.getPersistentData().m_128405_("SpawnX", boss.m_146903_());
            boss.getPersistentData().m_128405_("SpawnY", boss.m_146904_());
            boss.getPersistentData().m_128405_("SpawnZ", boss.m_146907_());
        }

        // A reaction or a stagger consumes the whole tick, so nothing below runs while one is
        // playing.
        if (handleReactions()) {
            return;
        }

        double spawnX = boss.getPersistentData().m_128451_("SpawnX");
        double spawnY = boss.getPersistentData().m_128451_("SpawnY");
        double spawnZ = boss.getPersistentData().m_128451_("SpawnZ");

        LivingEntity currentTarget = boss.m_5448_();
        if (currentTarget != null) {
            lastTarget = currentTarget;
        }

        // Kiểm tra nếu mục tiêu đã chết
        if (lastTarget != null && !lastTarget.m_6084_()) {
            resetBoss(spawnX, spawnY, spawnZ);
            return;
        }

        double dx = boss.m_20185_() - spawnX;
        double dz = boss.m_20189_() - spawnZ;
        // 1600 is 40 squared, so the boss resets when it is more than 40 blocks from spawn
        // horizontally (Y is ignored) or more than 40 blocks from its target.
        boolean isBossTooFarFromSpawn = (dx * dx + dz * dz) > 1600.0;

        boolean isPlayerTooFar = currentTarget != null && boss.m_20280_(currentTarget) > 1600.0;

        if (isBossTooFarFromSpawn || isPlayerTooFar) {
            resetBoss(spawnX, spawnY, spawnZ);
            return;
        }

        target = currentTarget;
        if (target == null)
            return;

        if (heavySkillCooldown > 0)
            heavySkillCooldown--;
        if (ultimateCooldown > 0)
            ultimateCooldown--;

        double distSq = boss.m_20280_(target);
        boss.m_21563_().m_24960_(target, 100.0F, 100.0F);
        boss.f_20883_ = boss.f_20885_;

        // Anti-Heal: Cực kỳ nhạy
        boolean isHealing = false;
        if (target.m_6117_()) {
            ItemStack useItem = target.m_21211_();
            // Any item that passes m_41614_ or any potion counts as healing.
            if (useItem.m_41614_() || useItem.m_41720_() instanceof PotionItem) {
                isHealing = true;
            }
        }

        if (isHealing && distSq < 900.0) { // 30 blocks
            if (!antiHealTriggered) {
                antiHealTriggered = true;
                // Zeroing the timer and setting comboStep 1, comboType 2 sends this same tick into
                // the in-combo branch with no wait, so the normal executor punishes the heal at
                // once.
                boss.actionTimer = 0; // Hủy mọi hành động hiện tại
                comboStep = 1;
                comboType = 2;
                boss.m_21573_().m_26573_(); // Dừng di chuyển ngay lập tức

                // Effects are spawned only when the level is not client-side, which is what makes
                // the ServerLevel cast hold.
                if (!boss.m_9236_().f_46443_) {
                    ((ServerLevel) boss.m_9236_()).m_8767_(ParticleTypes.f_123792_,
                            boss.m_20185_(), boss.m_20186_() + 2, boss.m_20189_(), 15, 0.5, 0.5, 0.5, 0.0);
                    boss.m_5496_(SoundEvents.f_11894_, 2.0F, 1.0F);
                }
            }
        } else {
            antiHealTriggered = false;
        }

        if (comboStep == 0) {
            double meleeRangeSq = getMeleeRangeSq();
            if (distSq > meleeRangeSq) {
                // Chase speed doubles to 3.5 only if the target passes m_20142_ and is more than 4
                // blocks away (16 squared).
                double chaseSpeed = 1.75;
                boolean isRunning = false;
                if (target.m_20142_() && distSq > 16.0) {
                    chaseSpeed = 3.5;
                    isRunning = true;
                    if (!boss.m_9236_().m_5776_() && boss.f_19797_ % 3 == 0) {
                        ((ServerLevel) boss.m_9236_()).m_8767_(net.minecraft.core.particles.ParticleTypes.f_123755_,
                                boss.m_20185_(), boss.m_20186_() + 0.2, boss.m_20189_(), 1, 0.2, 0.1, 0.2, 0.05);
                    }
                }
                boss.m_21573_().m_5624_(target, chaseSpeed);
                boss.m_6858_(isRunning);
                // The sheathed flag is set beyond 16 blocks (256 squared) and cleared closer in.
                boss.getPersistentData().m_128379_("IsSheathed", distSq > 256.0);

                // A vertical boost of 0.55 while on ground and f_19862_ is set lets the chaser
                // climb what blocks it.
                if (boss.f_19862_ && boss.m_20096_())
                    boss.m_20334_(boss.m_20184_().f_82479_, 0.55, boss.m_20184_().f_82481_);

                // The lunge roll only happens when actionTimer is at or below zero; with the
                // 5-tick reload below that is one tick in six, each with a 1 in 40 chance, and
                // only beyond 12 blocks.
                if (distSq > 144.0 && boss.actionTimer <= 0) {
                    if (boss.m_217043_().m_188503_(40) == 0) {
                        performPredictiveLunge(3.0);
                        boss.executeAnim(m -> m.playAnimationSynchronized(Animations.SWORD_DASH, 0.0F));
                        boss.actionTimer = 15;
                    }
                }
                // Trace from 0: set to 5, then 4, 3, 2, 1, 0 on the next five ticks, so the check
                // comes back on the sixth tick.
                if (boss.actionTimer <= 0)
                    boss.actionTimer = 5;
                else
                    boss.actionTimer--;
                return;
            }
            // Inside melee range; while actionTimer is positive the boss circles, and once it
            // reaches zero control falls through to pick a new attack.
            boss.m_21573_().m_26573_();
            if (boss.actionTimer > 0) {
                boss.actionTimer--;
                executeTacticalStrafing(distSq);
                boss.m_6858_(false);
                boss.getPersistentData().m_128379_("IsSheathed", distSq > 256.0);

                // Epic Fight Player Support: Chủ động phản đòn khi Guard
                if (isTargetGuarding()) {
                    // Against a guarding target there is a 1 in 40 chance per tick to dash toward
                    // a point 3 blocks behind it at speed 1.5 and attack straight away.
                    if (boss.m_217043_().m_188503_(40) == 0) {
                        // Backstab/Dash around to hit them while guarding
                        Vec3 behind = target.m_20182_()
                                .m_82549_(target.m_20154_().m_82490_(-3.0));
                        boss.m_20256_(behind.m_82546_(boss.m_20182_()).m_82541_().m_82490_(1.5));
                        boss.actionTimer = 0;
                    } else {
                        // Undoes the decrement above, so the boss keeps circling for as long as
                        // the target keeps guarding.
                        boss.actionTimer++;
                    }
                } else {
                    // AI Style Logic
                    if (target.f_20911_ && distSq > 6.0) {
                        // Bù đắp cho né chậm: AI sẽ crowding liên tục
                        if (boss.m_217043_().m_188503_(3) == 0)
                            boss.actionTimer = 0;
                    } else if (target.m_20142_()) {
                        // A target that passes m_20142_ in range cuts the wait with a 1 in 5
                        // chance per tick, against 1 in 3 when f_20911_ is set beyond about 2.45
                        // blocks.
                        if (boss.m_217043_().m_188503_(5) == 0)
                            boss.actionTimer = 0;
                    }
                }
                return;
            }
        } else {
            // TRONG CHUỖI ĐÒN: KẸP SÁT ĐỂ ĐÁNH TRÚNG
            if (boss.actionTimer > 0) {
                boss.actionTimer--;
                // Between 2.5 and 10 blocks the boss is pulled horizontally at 0.35 toward the
                // target while keeping its vertical speed, so swings still connect.
                if (distSq > 6.25 && distSq < 100.0) { // Dính cứng khi đang đánh (Auto-Follow-Up)
                    Vec3 pull = target.m_20182_().m_82546_(boss.m_20182_()).m_82541_().m_82490_(0.35);
                    boss.m_20334_(pull.f_82479_, boss.m_20184_().f_82480_, pull.f_82481_);
                }
                return;
            }
            // A fresh executor is created per call and gets this goal, the target and the squared
            // distance measured at the start of the tick.
            if (comboStep > 0) {
                if (comboType == 3) {
                    BossUltimateSkillExecutor ultimateExecutor = new BossUltimateSkillExecutor();
                    ultimateExecutor.executeUltimate(this, boss, target, distSq);
                } else {
                    BossNormalSkillExecutor normalExecutor = new BossNormalSkillExecutor();
                    normalExecutor.executeCombo(this, boss, target, distSq);
                }
                return;
            }
        }
        analyzeAndSelectNextAttack();
    }

    private void resetBoss(double x, double y, double z) {
        // Health goes back to the value of m_21233_ before the boss is moved to the stored spawn
        // point.
        boss.m_5634_(boss.m_21233_());
        boss.m_21153_(boss.m_21233_());
        boss.m_21219_();
        boss.m_6710_(null);
        boss.m_21573_().m_26573_();
        boss.m_6034_(x, y, z);
        // Clearing lastTarget stops the dead-target check from firing again on the next tick.
        lastTarget = null;
        this.m_8041_(); // Reset state của AI
    }

    private boolean handleReactions() {
        float currentHealth = boss.m_21223_();
        float maxHealth = boss.m_21233_();
        if (currentHealth <= 0 || boss.m_21224_()) {
            boss.m_21573_().m_26573_();
            boss.executeAnim(m -> { try { m.getAnimator().playAnimation(Animations.BIPED_DEATH, 0.0F); } catch (Exception e) {} });
            return true;
        }

        float prevHealth = boss.getPersistentData().m_128457_("PrevBossHealth");
        // A stored value of zero, as on the first tick, is treated as full health so the first hit
        // is measured correctly.
        if (prevHealth == 0)
            prevHealth = maxHealth;

        if (boss.f_20916_ > 0) {
            float damageTaken = prevHealth - currentHealth;
            // A single drop of at least 15% of max health knocks down for 40 ticks; for example,
            // with max 200 a fall from 200 to 165 is 35, above the 30 limit.
            if (damageTaken >= maxHealth * 0.15f) {
                boss.m_21573_().m_26573_();
                boss.executeAnim(m -> { try { m.getAnimator().playAnimation(Animations.BIPED_KNOCKDOWN, 0.0f); } catch(Exception e){} });
                this.m_8041_();
                boss.actionTimer = 40;
                boss.getPersistentData().m_128350_("PrevBossHealth", currentHealth);
                return true;
            } else if (!boss.isReflecting && damageTaken > 0) {
                boss.m_21573_().m_26573_();
                boss.executeAnim(m -> { try { m.getAnimator().playAnimation(Animations.BIPED_COMMON_NEUTRALIZED, 0.0f); } catch(Exception e){} });
                this.m_8041_();
                boss.actionTimer = 15;
                boss.getPersistentData().m_128350_("PrevBossHealth", currentHealth);
                return true;
            }
        }
        // Health is stored every tick so the next damage check compares against this tick only.
        boss.getPersistentData().m_128350_("PrevBossHealth", currentHealth);
        // While f_20916_ stays positive and no combo runs, the stagger timer ticks down here and
        // the rest of the AI is skipped.
        if (comboStep == 0 && boss.actionTimer > 0 && boss.f_20916_ > 0) {
            boss.actionTimer--;
            return true;
        }
        return false;
    }

    private double getMeleeRangeSq() {
        // Returned values are squared reach: 16 is 4 blocks, 25 is 5 blocks and the default 9 is 3
        // blocks.
        switch (boss.combatStyle) {
            case 2:
            case 9:
                return 16.0;
            case 3:
            case 20:
                return 25.0;
            default:
                return 9.0;
        }
    }
    private boolean isTargetGuarding() {
        if (target != null && target.m_21254_()) return true;
        
        // Epic Fight: detect the target's guard state via reflection
        boolean[] isEpicGuarding = {false};
        try {
            if (target != null) {
                target.getCapability(EpicFightCapabilities.CAPABILITY_ENTITY).ifPresent(cap -> {
                    try {
                        Class<?> cl = cap.getClass();
                        // Method 1: getEntityState().guard()
                        try {
                            // First check calls guard() on the entity state and, if that call
                            // fails, looks for guard or block in the state's text.
                            java.lang.reflect.Method m1 = cl.getMethod("getEntityState");
                            Object state = m1.invoke(cap);
                            if (state != null) {
                                try {
                                    java.lang.reflect.Method m2 = state.getClass().getMethod("guard");
                                    Boolean res = (Boolean) m2.invoke(state);
                                    if (res != null && res) { isEpicGuarding[0] = true; return; }
                                } catch (Exception e) {
                                    if (state.toString().toLowerCase().contains("guard") || state.toString().toLowerCase().contains("block")) { isEpicGuarding[0] = true; return; }
                                }
                            }
                        } catch (Exception err) {}
                        
                        // Method 2: Animator's current animation
                        try {
                            // Second check finds a getPlayerFor method on the animator, calls it
                            // with null or no argument, and looks for guard in the playing
                            // animation's name.
                            java.lang.reflect.Method getAnimator = cl.getMethod("getAnimator");
                            Object animator = getAnimator.invoke(cap);
                            if (animator != null) {
                                for (java.lang.reflect.Method m : animator.getClass().getMethods()) {
                                    if (m.getName().equals("getPlayerFor")) {
                                        Object animPlayer = m.getParameterCount() == 1 ? m.invoke(animator, (Object) null)
                                                : m.invoke(animator);
                                        if (animPlayer != null) {
                                            java.lang.reflect.Method m3 = animPlayer.getClass().getMethod("getAnimation");
                                            Object anim = m3.invoke(animPlayer);
                                            if (anim != null && anim.toString().toLowerCase().contains("guard")) {
                                                isEpicGuarding[0] = true; return;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception err) {}
                    } catch (Exception e) {}
                });
            }
        } catch (Exception e) {}
        // Every exception is swallowed, so any failed lookup counts as not guarding.
        return isEpicGuarding[0];
    }

    private double getSmartJumpY() {
        double currentY = boss.m_20184_().f_82480_;
        // While airborne the current vertical speed is kept so a jump is not restarted mid-air.
        if (!boss.m_20096_()) return currentY;
        if (boss.f_19862_) return 0.55;
        if (target != null) {
            Vec3 dir = target.m_20182_().m_82546_(boss.m_20182_()).m_82541_();
            // Looks about 1.5 blocks toward the target; for direction (0.8, 0, 0.6) both offsets
            // round to 1, giving the diagonal neighbour.
            BlockPos frontPos = boss.m_20183_().m_7918_((int) Math.round(dir.f_82479_ * 1.5), 0, (int) Math.round(dir.f_82481_ * 1.5));
            BlockState frontBlock = boss.m_9236_().m_8055_(frontPos);
            BlockState upperBlock = boss.m_9236_().m_8055_(frontPos.m_6630_(2));
            // Jumps with 0.55 when the front block fails m_60795_, its fluid passes m_76178_, and
            // the block two above it passes m_60795_.
            if (!frontBlock.m_60795_() && frontBlock.m_60819_().m_76178_() && upperBlock.m_60795_()) return 0.55;
        }
        return currentY;
    }

    private void executeTacticalStrafing(double distSq) {
        strafeTimer++;
        if (strafeTimer > 20) {
            strafeTimer = 0;
            strafeLeft = boss.m_217043_().m_188499_();
        }
        double jumpY = getSmartJumpY();
        // Styles 3, 9 and 20 back away at 0.4 when the target is closer than 3 blocks instead of
        // circling.
        if ((boss.combatStyle == 3 || boss.combatStyle == 20 || boss.combatStyle == 9) && distSq < 9.0) {
            Vec3 back = boss.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(0.4);
            boss.m_20334_(back.f_82479_, jumpY, back.f_82481_);
        } else {
            float dir = strafeLeft ? 0.35f : -0.35f;
            Vec3 toP = target.m_20182_().m_82546_(boss.m_20182_()).m_82541_();
            // (-z, x) is the target direction turned 90 degrees, so the boss moves sideways at
            // 0.35 and keeps its distance.
            boss.m_20256_(new Vec3(-toP.f_82481_ * dir, jumpY, toP.f_82479_ * dir));
        }
    }

    private void analyzeAndSelectNextAttack() {
        boss.isReflecting = false;
        // roll is 0 to 99; below 90 with heavySkillCooldown at zero picks comboType 2, so at most
        // a 90% chance.
        int roll = boss.m_217043_().m_188503_(100);
        float hpRatio = boss.m_21223_() / boss.m_21233_();
        CompoundTag data = boss.getPersistentData();
        boolean performUltimate = false;

        // Thresholds are checked in order, so a boss dropping from 60% to 25% runs the 50%
        // ultimate first and the 30% one on a later selection; the flags live in persistent data,
        // so resets never clear them.
        if (hpRatio <= 0.5f && !data.m_128471_("UsedUlti50")) {
            if (!data.m_128471_("Kneeling50")) {
                boss.executeAnim(m -> { try { m.getAnimator().playAnimation(Animations.BIPED_KNEEL, 0.0f); } catch(Exception e){} });
                // The first pass only kneels for 40 ticks and returns; the ultimate fires on a
                // later pass once actionTimer has run out.
                boss.actionTimer = 40; data.m_128379_("Kneeling50", true); return;
            }
            if (boss.actionTimer > 0) return;
            data.m_128379_("UsedUlti50", true); performUltimate = true;
        } else if (hpRatio <= 0.3f && !data.m_128471_("UsedUlti30")) {
            if (!data.m_128471_("Kneeling30")) {
                boss.executeAnim(m -> { try { m.getAnimator().playAnimation(Animations.BIPED_KNEEL, 0.0f); } catch(Exception e){} });
                boss.actionTimer = 40; data.m_128379_("Kneeling30", true); return;
            }
            if (boss.actionTimer > 0) return;
            data.m_128379_("UsedUlti30", true); performUltimate = true;
        } else if (hpRatio <= 0.1f && !data.m_128471_("UsedUlti10")) {
            if (!data.m_128471_("Kneeling10")) {
                boss.executeAnim(m -> { try { m.getAnimator().playAnimation(Animations.BIPED_KNEEL, 0.0f); } catch(Exception e){} });
                boss.actionTimer = 40; data.m_128379_("Kneeling10", true); return;
            }
            if (boss.actionTimer > 0) return;
            data.m_128379_("UsedUlti10", true); performUltimate = true;
        } else {
            if (roll < 90 && heavySkillCooldown <= 0) {
                comboType = 2;
            } else {
                comboType = 1; // Giữ nguyên dàn đòn gốc
            }
        }

        // Navigation stops and the chosen executor starts on this same tick, with comboStep 1 as
        // its first step.
        comboStep = 1; multiHitCounter = 0; boss.m_21573_().m_26573_();
        double currentDistSq = (target != null) ? boss.m_20280_(target) : 0;
        if (performUltimate) {
            comboType = 3; BossUltimateSkillExecutor ultimateExecutor = new BossUltimateSkillExecutor(); ultimateExecutor.executeUltimate(this, boss, target, currentDistSq);
        } else {
            BossNormalSkillExecutor normalExecutor = new BossNormalSkillExecutor(); normalExecutor.executeCombo(this, boss, target, currentDistSq);
        }
    }

    public void performPredictiveLunge(double speed) {
        if (target != null) {
            Vec3 targetVel = target.m_20184_();
            // Aims 5 ticks ahead on the horizontal plane; a target moving 0.2 along X is aimed 1
            // block beyond where it stands.
            Vec3 futurePos = target.m_20182_().m_82520_(targetVel.f_82479_ * 5.0, 0, targetVel.f_82481_ * 5.0);
            Vec3 dir = futurePos.m_82546_(boss.m_20182_()).m_82541_();
            double jumpY = getSmartJumpY(); // Hỗ trợ nhảy lò cò!
            boss.m_20334_(dir.f_82479_ * speed, jumpY, dir.f_82481_ * speed);
            // The normalised direction also carries the height gap, so horizontal speed is below
            // speed when the target is higher or lower.
            float yRot = (float) (Math.atan2(dir.f_82481_, dir.f_82479_) * (180.0 / Math.PI)) - 90.0f;
            // Yaw from atan2 minus 90 degrees faces the lunge; direction (0, 0, 1) gives 90 - 90 =
            // 0, and body and head are set to match.
            boss.m_146922_(yRot); boss.f_20883_ = yRot; boss.f_20885_ = yRot;
        }
    }

    public void performSmartLunge(double speed) {
        if (target != null) {
            // Same lunge and facing as performPredictiveLunge, but aimed at where the target
            // stands now.
            Vec3 dir = target.m_20182_().m_82546_(boss.m_20182_()).m_82541_();
            double jumpY = getSmartJumpY(); // Hỗ trợ nhảy lò cò!
            boss.m_20334_(dir.f_82479_ * speed, jumpY, dir.f_82481_ * speed);
            float yRot = (float) (Math.atan2(dir.f_82481_, dir.f_82479_) * (180.0 / Math.PI)) - 90.0f;
            boss.m_146922_(yRot); boss.f_20883_ = yRot; boss.f_20885_ = yRot;
        }
    }
}
