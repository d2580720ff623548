/*
 * Drives melee combat for this mod's mobs and NPCs as a per-tick state machine: idle (approach or
 * strafe), windup, swing and recovery, with each phase's length taken from the entity's
 * CombatStyle. m_8036_ and m_8045_ apply the same gates: Epic Fight integration, guard break,
 * guide progress, target validity and a leash to the guiding or owning player. When the leash
 * breaks, they also clear the target. m_8056_ and m_8041_ reset the phase and path bookkeeping.
 * m_8037_ advances the machine, while attackCooldown keeps counting across engagements because
 * neither reset touches it.
 */
package com.daldania.nicelight.epiccombatants.entity.ai;

import com.daldania.nicelight.epiccombatants.entity.CombatStyle;
import com.daldania.nicelight.epiccombatants.entity.EpicCombatMobEntity;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.epicfight.EpicFightBridge;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Universal animation-based melee AI for all EpicCombatants entities.
 */
public class EpicCombatantAttackGoal extends MeleeAttackGoal {
    private final PathfinderMob combatMob;
    private final double customSpeedModifier;

    /**
     * Set from style.getBaseCooldownTicks() only when recovery ends, so it gates the next windup
     * rather than the current one. It starts at 0, so the first attack is not delayed.
     */
    private int attackCooldown; // universal cooldown before next attack
    private int attackPhaseTicks; // counts ticks in windup / swing / recovery
    /**
     * Tick 1 makes hasHitTargetThisSwing false, and the swing phase sets it true after a hit,
     * which limits each swing to at most one hit.
     */
    private int currentAttackState; // 0=idle, 1=windup, 2=swing, 3=recovery
    private boolean hasHitTargetThisSwing;

    // Strafing state
    private int strafeDirection = 1;
    /**
     * Starting at 0 means the first performStrafeSpacing call pre-decrements to -1 and picks a
     * random direction at once.
     */
    private int strafeChangeTimer = 0;
    private int ticksUntilNextPathRecalculation = 0;
    private double pathedTargetX = 0.0D;
    /**
     * All three at exactly zero mark "no path issued yet" (see firstPath). A real destination at
     * the origin is treated the same way.
     */
    private double pathedTargetY = 0.0D;
    private double pathedTargetZ = 0.0D;

    public EpicCombatantAttackGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier, true);
        this.combatMob = mob;
        this.customSpeedModifier = speedModifier;
    }

    @Override
    public boolean m_8036_() {
        // Both gates return false while the Epic Fight bridge reports active, so this goal never
        // runs in that mode.
        if (EpicFightBridge.isEpicFightActive())
            return false;

        // Broken guards cannot start combat.
        if (combatMob instanceof EpicCombatMobEntity mobEntity && mobEntity.isGuardBroken()) {
            return false;
        }

        // An NPC may not fight while its guard is broken, or while it is guiding and has neither
        // arrived at the site nor entered its waiting state.
        if (combatMob instanceof EpicNpcEntity npcEntity
                && (npcEntity.isGuardBroken()
                        || (npcEntity.isGuiding()
                                && (!npcEntity.hasGuideArrivedAtSite() && !npcEntity.isGuideWaiting())))) {
            return false;
        }

        LivingEntity target = this.combatMob.m_5448_();
        if (target != null && target.m_6084_()) {
            if (combatMob instanceof EpicNpcEntity npc) {
                if (!npc.canAttackTarget(target)) {
                    return false;
                }

                // The companion is the guide player while guiding, otherwise the owner if hired,
                // otherwise null. The leash checks below only apply to a companion that passes
                // both m_6084_ and not m_5833_.
                net.minecraft.world.entity.player.Player companion = npc.isGuiding() ? npc.getGuidePlayer()
                        : (npc.isHired() ? npc.getOwner() : null);
                if (companion != null && companion.m_6084_() && !companion.m_5833_()) {
                    // Emergency escorting tightens the leash using squared distances: the target
                    // must be within 4 blocks of the companion and the NPC within 5. Otherwise the
                    // target is dropped through m_6710_(null) so the NPC returns to the companion.
                    if (npc.isEmergencyEscorting()
                            && (target.m_20280_(companion) > 16.0D || npc.m_20280_(companion) > 25.0D)) {
                        npc.m_6710_(null);
                        return false;
                    }
                    // General leash of 12 blocks (144 squared) for both the NPC and its target,
                    // measured from the companion.
                    if (npc.m_20280_(companion) > 144.0D || target.m_20280_(companion) > 144.0D) {
                        npc.m_6710_(null);
                        return false;
                    }
                }

            }
            // Only after all custom gates pass does the superclass decide.
            return super.m_8036_();
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        // Repeats every gate of m_8036_, so a running fight stops on the first tick any of them
        // fails.
        if (EpicFightBridge.isEpicFightActive())
            return false;

        if (combatMob instanceof EpicCombatMobEntity mobEntity && mobEntity.isGuardBroken()) {
            return false;
        }

        if (combatMob instanceof EpicNpcEntity npcEntity
                && (npcEntity.isGuardBroken()
                        || (npcEntity.isGuiding()
                                && (!npcEntity.hasGuideArrivedAtSite() && !npcEntity.isGuideWaiting())))) {
            return false;
        }

        LivingEntity target = this.combatMob.m_5448_();
        if (target != null && target.m_6084_()) {
            if (combatMob instanceof EpicNpcEntity npc) {
                if (!npc.canAttackTarget(target)) {
                    return false;
                }

                net.minecraft.world.entity.player.Player companion = npc.isGuiding() ? npc.getGuidePlayer()
                        : (npc.isHired() ? npc.getOwner() : null);
                if (companion != null && companion.m_6084_() && !companion.m_5833_()) {
                    if (npc.isEmergencyEscorting()
                            && (target.m_20280_(companion) > 16.0D || npc.m_20280_(companion) > 25.0D)) {
                        npc.m_6710_(null);
                        return false;
                    }
                    if (npc.m_20280_(companion) > 144.0D || target.m_20280_(companion) > 144.0D) {
                        npc.m_6710_(null);
                        return false;
                    }
                }

            }
            return super.m_8045_();
        }
        return false;
    }

    @Override
    public void m_8056_() {
        super.m_8056_();
        // Phase and path state are reset but attackCooldown is not, so a cooldown left from a
        // previous engagement still delays the first windup.
        this.attackPhaseTicks = 0;
        this.currentAttackState = 0;
        this.hasHitTargetThisSwing = false;
        // Paired with m_21561_(false) in m_8041_.
        this.combatMob.m_21561_(true);
        this.ticksUntilNextPathRecalculation = 0;
        this.pathedTargetX = 0.0D;
        this.pathedTargetY = 0.0D;
        this.pathedTargetZ = 0.0D;
    }

    @Override
    public void m_8041_() {
        super.m_8041_();
        this.combatMob.m_21561_(false);
        this.currentAttackState = 0;
        this.attackPhaseTicks = 0;
        // Stops the current path so the mob does not keep walking toward a destination it no
        // longer needs.
        this.combatMob.m_21573_().m_26573_();
        this.ticksUntilNextPathRecalculation = 0;
        this.pathedTargetX = 0.0D;
        this.pathedTargetY = 0.0D;
        this.pathedTargetZ = 0.0D;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = this.combatMob.m_5448_();
        if (target == null)
            return;
        if (combatMob instanceof EpicNpcEntity npc) {
            net.minecraft.world.entity.player.Player companion = npc.isGuiding() ? npc.getGuidePlayer()
                    : (npc.isHired() ? npc.getOwner() : null);
            if (companion != null && companion.m_6084_() && !companion.m_5833_()) {
                // The 12-block leash is re-checked every tick, and navigation is also stopped. The
                // tighter emergency-escort leash is only enforced by the two gate methods.
                if (npc.m_20280_(companion) > 144.0D || target.m_20280_(companion) > 144.0D) {
                    npc.m_6710_(null);
                    npc.m_21573_().m_26573_();
                    return;
                }
            }

        }
        this.combatMob.m_21563_().m_24960_(target, 35.0F, 35.0F);
        CombatStyle style = getCombatStyle();

        double distSq = this.combatMob.m_20280_(target);
        double range = style.getAttackRange();
        // Reach is the style range plus half of each entity's width. For example, a range of 2.0
        // with two 0.6-wide entities gives 2.0 + 0.3 + 0.3 = 2.6, and a squared radius of 6.76.
        double attackRadius = range + this.combatMob.m_20205_() * 0.5D + target.m_20205_() * 0.5D;
        double attackRadiusSq = attackRadius * attackRadius;

        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }

        // Clamped at zero so the re-path countdown cannot run negative while idle or during a
        // swing.
        this.ticksUntilNextPathRecalculation = Math.max(this.ticksUntilNextPathRecalculation - 1, 0);

        if (this.currentAttackState == 0) {
            // Target is within attack distance
            if (distSq <= attackRadiusSq) {
                if (this.attackCooldown <= 0) {
                    // Start windup
                    this.currentAttackState = 1;
                    // The windup starts from a full startup count and stands the mob still. A
                    // DAGGER (2 ticks) reaches the swing on the second tick after this one.
                    this.attackPhaseTicks = getStartupTicks(style);
                    this.hasHitTargetThisSwing = false;
                    this.combatMob.m_21573_().m_26573_(); // stop moving
                } else {
                    // In range but waiting for cooldown -> strafe nicely to space
                    performStrafeSpacing(target, distSq, range, style);
                }
            } else if (distSq <= attackRadiusSq * 2.25D && this.attackCooldown > 0) {
                // Within 1.5× the reach (2.25 squared) while still cooling down, the mob strafes
                // at a distance instead of walking into range.
                performStrafeSpacing(target, distSq, range, style);
            } else {
                // Pathfinding / approach
                double approachX = target.m_20185_();
                double approachY = target.m_20186_();
                double approachZ = target.m_20189_();

                // If close-ish, offset the destination so the mob starts circling the target
                // This spreads several mobs around the target during approach
                if (distSq <= 256.0D && distSq > attackRadiusSq) {
                    // Only reached outside the attack radius and within 16 blocks (256 squared).
                    // mobId % 5 - 2 yields a value from -2 to 2, so each mob keeps a fixed flank
                    // of -PI/2 to +PI/2 in PI/4 steps. For example, id 13 gives 3 - 2 = +PI/4.
                    int mobId = Math.abs(this.combatMob.m_19879_());
                    // Generate a "preferred flanking angle" based on its unique ID
                    // 5 discrete angles from -PI/2 to +PI/2 in PI/4 steps
                    double angleOffsetRad = ((mobId % 5) - 2.0D) * (Math.PI / 4.0D);

                    // The angle to this mob relative to the target
                    Vec3 targetToMob = this.combatMob.m_20182_().m_82546_(target.m_20182_());
                    // atan2 of the z and x offsets gives the mob's current bearing around the
                    // target. Only 0.35 of the flank offset is added, so the bearing shifts by at
                    // most about 0.55 rad per re-path.
                    double currentAngle = Math.atan2(targetToMob.f_82481_, targetToMob.f_82479_);

                    // Blend current angle with preferred flanking angle
                    double desiredAngle = currentAngle + angleOffsetRad * 0.35D;
                    // The ring radius stays just outside reach, at 85% of the current distance,
                    // capped at 6. For example, with a reach of 2.6: at 10 blocks min(8.5, 6) = 6,
                    // and at 4 blocks max(2.73, 3.4) = 3.4.
                    double desiredDist = Math.max(Math.sqrt(attackRadiusSq) * 1.05D,
                            Math.min(Math.sqrt(distSq) * 0.85D, 6.0D));

                    // Only X and Z are offset, and Y stays at the target's height.
                    approachX = target.m_20185_() + Math.cos(desiredAngle) * desiredDist;
                    approachZ = target.m_20189_() + Math.sin(desiredAngle) * desiredDist;
                }

                // Path/destination stability: re-path when needed to hit the destination
                boolean targetMoved = (approachX - this.pathedTargetX) * (approachX - this.pathedTargetX) +
                        (approachY - this.pathedTargetY) * (approachY - this.pathedTargetY) +
                        (approachZ - this.pathedTargetZ) * (approachZ - this.pathedTargetZ) >= 1.0D;
                boolean navDone = this.combatMob.m_21573_().m_26571_();
                boolean firstPath = (this.pathedTargetX == 0.0D && this.pathedTargetY == 0.0D
                        && this.pathedTargetZ == 0.0D);

                // A new path is issued only once the countdown expires, and then only if
                // navigation reports done, nothing has been pathed yet, the destination shifted by
                // at least 1 block, or a 5% random roll succeeds.
                if (this.ticksUntilNextPathRecalculation <= 0) {
                    if (navDone || firstPath || targetMoved || this.combatMob.m_217043_().m_188501_() < 0.05F) {
                        this.pathedTargetX = approachX;
                        this.pathedTargetY = approachY;
                        this.pathedTargetZ = approachZ;

                        // Update less frequently to reduce pathfinding micro-adjustments.
                        this.ticksUntilNextPathRecalculation = 4 + this.combatMob.m_217043_().m_188503_(7);
                        if (distSq > 1024.0D) {
                            this.ticksUntilNextPathRecalculation += 10;
                        } else if (distSq > 256.0D) {
                            this.ticksUntilNextPathRecalculation += 5;
                        }

                        boolean pathed = this.combatMob.m_21573_().m_26519_(approachX, approachY, approachZ,
                                this.customSpeedModifier);

                        if (!pathed) {
                            this.ticksUntilNextPathRecalculation += 15;
                        }

                        this.ticksUntilNextPathRecalculation = this.m_183277_(this.ticksUntilNextPathRecalculation);
                    }
                }
            }
        } else if (currentAttackState == 1) {
            // Windup phase
            this.combatMob.m_21573_().m_26573_(); // keep feet planted
            // Navigation is stopped again every windup tick, and the wider 45-degree look limits
            // keep the mob turned toward a moving target.
            this.combatMob.m_21563_().m_24960_(target, 45.0F, 45.0F); // lock rotation

            this.attackPhaseTicks--;
            if (this.attackPhaseTicks <= 0) {
                // Transition to swing
                this.currentAttackState = 2;
                this.attackPhaseTicks = getActiveTicks(style);
                // Called with the main hand exactly once, at the transition into the swing phase.
                this.combatMob.m_6674_(InteractionHand.MAIN_HAND);
            }
        } else if (currentAttackState == 2) {
            // Active swing phase
            this.attackPhaseTicks--;

            // The hit check allows 1.3× the squared reach, about 1.14× the distance, so a target
            // that stepped back during windup can still be struck.
            if (!hasHitTargetThisSwing && distSq <= attackRadiusSq * 1.3D) {
                // Computes a basic dot-product facing check (cone of attack)
                Vec3 lookVec = this.combatMob.m_20252_(1.0F).m_82541_();
                Vec3 targetVec = target.m_20182_().m_82546_(this.combatMob.m_20182_()).m_82541_();
                double dot = lookVec.m_82526_(targetVec);

                // Both vectors are unit length, so a dot above 0.1 means the target lies within
                // roughly 84 degrees of the look direction. If the target never enters this cone
                // during the active ticks, the swing deals nothing.
                if (dot > 0.1D) { // target is reasonably in front
                    this.combatMob.m_7327_(target); // Deal the damage instantly
                    hasHitTargetThisSwing = true;
                }
            }

            if (this.attackPhaseTicks <= 0) {
                this.currentAttackState = 3;
                this.attackPhaseTicks = getRecoveryTicks(style);
            }
        } else if (currentAttackState == 3) {
            // Recovery phase
            this.attackPhaseTicks--;
            // A full SWORD cycle is 4 windup, 3 active and 4 recovery ticks, followed by the
            // style's base cooldown.
            if (this.attackPhaseTicks <= 0) {
                this.currentAttackState = 0;
                this.attackCooldown = style.getBaseCooldownTicks(); // start the reset CD
            }
        }
    }

    /**
     * Sets movement inputs directly instead of pathing. The forward band uses the raw style range,
     * not the width-padded attack radius: the mob backs off below 0.7× squared (about 0.84× the
     * distance) and advances above 1.3× squared (about 1.14×).
     */
    private void performStrafeSpacing(LivingEntity target, double distSq, double optimalRange, CombatStyle style) {
        if (--this.strafeChangeTimer <= 0) {
            this.strafeDirection = this.combatMob.m_217043_().m_188499_() ? 1 : -1;
            // Direction flips at random every 15 to 34, 22 to 41 or 30 to 49 ticks depending on
            // style, because nextInt(20) adds 0 to 19.
            int baseTimer = switch (style) {
                case DAGGER, UCHIGATANA -> 15;
                case SWORD, LONGSWORD -> 22;
                case SPEAR, GREATSWORD -> 30;
            };
            this.strafeChangeTimer = baseTimer + this.combatMob.m_217043_().m_188503_(20);
        }

        double optimalSq = optimalRange * optimalRange;
        float forward = 0.0F;

        boolean targetShielding = target.m_21254_();

        if (distSq < optimalSq * 0.7D) {
            forward = -0.65F;
        } else if (distSq > optimalSq * 1.3D) {
            forward = 0.45F;
        } else {
            forward = 0.05F;
        }

        float strafeSpeed = switch (style) {
            case DAGGER -> 0.85F;
            case UCHIGATANA -> 0.80F;
            case SWORD, LONGSWORD -> 0.70F;
            case SPEAR -> 0.65F;
            case GREATSWORD -> 0.55F;
        };

        // Ramp up strafe speed dynamically if the target has his shield up, to simulate
        // bypassing it
        if (targetShielding) {
            // The shield boost is capped at 1.0. For example, SWORD gives 0.70 × 1.35 = 0.945,
            // while DAGGER gives 0.85 × 1.35 = 1.1475, which is capped to 1.0.
            strafeSpeed = Math.min(1.0F, strafeSpeed * 1.35F);
        }

        this.combatMob.m_21566_().m_24988_(forward, strafeSpeed * this.strafeDirection);
    }

    // ───────────── Style helpers ─────────────

    private CombatStyle getCombatStyle() {
        // NPC style wins, then combat-mob style, and any other PathfinderMob fights as SWORD.
        if (this.combatMob instanceof EpicNpcEntity npc) {
            return npc.getCombatStyle();
        }
        if (this.combatMob instanceof EpicCombatMobEntity mob) {
            return mob.getCombatStyle();
        }
        return CombatStyle.SWORD;
    }

    /**
     * These switch expressions have no default, so adding a CombatStyle constant will not compile
     * until every table here and in the strafe helpers covers it.
     */
    private int getStartupTicks(CombatStyle style) {
        return switch (style) {
            case DAGGER -> 2;
            case UCHIGATANA -> 3;
            case SWORD, LONGSWORD -> 4;
            case SPEAR -> 5;
            case GREATSWORD -> 6;
        };
    }

    private int getActiveTicks(CombatStyle style) {
        return switch (style) {
            case DAGGER, UCHIGATANA -> 2;
            case SWORD, LONGSWORD, SPEAR -> 3;
            case GREATSWORD -> 4;
        };
    }

    private int getRecoveryTicks(CombatStyle style) {
        return switch (style) {
            case DAGGER -> 2;
            case UCHIGATANA -> 3;
            case SWORD, LONGSWORD -> 4;
            case SPEAR -> 5;
            case GREATSWORD -> 6;
        };
    }
}
