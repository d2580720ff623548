/*
 * Links this mod's combat actions to Epic Fight when that mod is loaded, and falls back to plain
 * effects when it is not. init records whether Epic Fight is loaded and registers
 * EpicFightEventHandler on the mod bus. Each public trigger returns early for a null entity or
 * when m_9236_().f_46443_ is set. When the flag is true, a trigger first asks the nested
 * EpicFightBridgeImpl to play an animation. The guard, dodge and innate-skill triggers then add
 * their own sounds, particles, motion or damage, chosen by skillId, while guard break only reaches
 * Epic Fight. init must run first, because until it does the flag is false and no Epic Fight code
 * is reached.
 */
package com.daldania.nicelight.epiccombatants.epicfight;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EpicFightBridge {
    private static final Logger LOGGER = LogManager.getLogger(EpicFightBridge.class);
    /**
     * Stays false until init runs and is read by every trigger and by isEpicFightActive. Apart
     * from the entity checks, it is the only condition in front of each call into
     * EpicFightBridgeImpl.
     */
    private static boolean isEpicFightLoaded = false;

    /**
     * Reads ModList once per call. Calling init again re-reads the loaded state and registers the
     * handler classes on the given bus again.
     */
    public static void init(IEventBus modBus) {
        isEpicFightLoaded = ModList.get().isLoaded("epicfight");
        if (isEpicFightLoaded) {
            LOGGER.info("[NicelightEpicCombatants] Epic Fight detected. Binding combat engine & animation hooks.");
            modBus.register(EpicFightEventHandler.class);

            // ClientHandler's renderer hook is registered only on the client dist, so a server
            // gets just the outer handler.
            if (FMLEnvironment.dist == Dist.CLIENT) {
                modBus.register(EpicFightEventHandler.ClientHandler.class);
            }
        } else {
            LOGGER.info("[NicelightEpicCombatants] Epic Fight not detected. Running vanilla fallback combat.");
        }
    }

    /**
     * Returns the flag set by init, which is false if init has not run.
     */
    public static boolean isEpicFightActive() {
        return isEpicFightLoaded;
    }

    /**
     * Trigger guard or parry animation/effect on the entity upon successful block/parry.
     */
    public static void triggerGuardAnimation(LivingEntity entity, String skillId, LivingEntity attacker) {
        // A null entity or a true m_9236_().f_46443_ stops both the Epic Fight call and the
        // effects below, so they share one precondition.
        if (entity == null || entity.m_9236_().f_46443_) return;

        // The Epic Fight animation is attempted first. EpicFightBridgeImpl catches every
        // Throwable, so the sounds and particles below still play if the animation fails.
        if (isEpicFightLoaded) {
            EpicFightBridgeImpl.playGuardAnimation(entity, skillId, attacker);
        }

        // Parrying plays two sounds and 12 particles. impact_guard plays two sounds, 8 of one
        // particle and 1 of another. Any other skillId, null included, plays one sound and 6
        // particles, all placed 1.2 above m_20186_().
        if ("parrying".equals(skillId)) {
            entity.m_5496_(SoundEvents.f_12346_, 1.2f, 1.4f);
            entity.m_5496_(SoundEvents.f_11668_, 0.8f, 2.0f);
            // Particles are sent only when the level is a ServerLevel, while the sounds play in
            // either case. The same rule holds for every effect in this class.
            if (entity.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + 1.2, entity.m_20189_(), 12, 0.3, 0.3, 0.3, 0.15);
            }
        } else if ("impact_guard".equals(skillId)) {
            entity.m_5496_(SoundEvents.f_12346_, 1.2f, 0.8f);
            entity.m_5496_(SoundEvents.f_11669_, 0.7f, 1.6f);
            if (entity.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + 1.2, entity.m_20189_(), 8, 0.3, 0.3, 0.3, 0.1);
                sl.m_8767_(ParticleTypes.f_123747_, entity.m_20185_(), entity.m_20186_() + 1.2, entity.m_20189_(), 1, 0, 0, 0, 0);
            }
        } else {
            entity.m_5496_(SoundEvents.f_12346_, 1.0f, 1.0f);
            if (entity.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123797_, entity.m_20185_(), entity.m_20186_() + 1.2, entity.m_20189_(), 6, 0.3, 0.3, 0.3, 0.1);
            }
        }
    }

    /**
     * Trigger roll or step dodge animation, dash movement and particle trails.
     */
    public static void triggerDodge(LivingEntity entity, String skillId, LivingEntity attacker) {
        if (entity == null || entity.m_9236_().f_46443_) return;

        Vec3 dodgeDir;
        if (attacker != null) {
            // Calculate dodge vector directly AWAY from the attacker
            dodgeDir = entity.m_20182_().m_82546_(attacker.m_20182_());
        } else {
            // Fallback backward from facing angle
            dodgeDir = entity.m_20252_(1.0F).m_82548_();
        }
        // When dodgeDir.m_82556_() is below 0.001, a fixed (0, 0, -1) vector replaces it before
        // m_82541_, so the dash still gets a defined heading.
        if (dodgeDir.m_82556_() < 0.001) {
            dodgeDir = new Vec3(0.0, 0.0, -1.0);
        }
        dodgeDir = dodgeDir.m_82541_();

        // As with guards, the animation call comes before the motion and effects, and a failure
        // inside it cannot stop them.
        if (isEpicFightLoaded) {
            EpicFightBridgeImpl.playDodgeAnimation(entity, skillId, attacker);
        }

        // Only the x and z components of dodgeDir are scaled, and the vertical value is fixed per
        // skill: demolition_leap uses 0.52 with 0.42, roll uses 0.65 with 0.1, and anything else
        // uses 0.38 with 0.05. For a dodgeDir of (0.6, 0, 0.8), a roll passes (0.39, 0.1, 0.52) to
        // m_20334_.
        if ("demolition_leap".equals(skillId)) {
            entity.m_20334_(dodgeDir.f_82479_ * 0.52, 0.42, dodgeDir.f_82481_ * 0.52);
            entity.f_19812_ = true;
            entity.m_5496_(SoundEvents.f_11932_, 1.0f, 1.5f);
            if (entity.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.2, entity.m_20189_(), 10, 0.3, 0.1, 0.3, 0.05);
                sl.m_8767_(ParticleTypes.f_123759_, entity.m_20185_(), entity.m_20186_() + 0.5, entity.m_20189_(), 6, 0.2, 0.2, 0.2, 0.05);
            }
        } else if ("roll".equals(skillId)) {
            entity.m_20334_(dodgeDir.f_82479_ * 0.65, 0.1, dodgeDir.f_82481_ * 0.65);
            entity.f_19812_ = true;
            entity.m_5496_(SoundEvents.f_12317_, 1.0f, 1.2f);
            if (entity.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123759_, entity.m_20185_(), entity.m_20186_() + 0.3, entity.m_20189_(), 8, 0.3, 0.1, 0.3, 0.04);
            }
        } else {
            // Sidestep dash
            entity.m_20334_(dodgeDir.f_82479_ * 0.38, 0.05, dodgeDir.f_82481_ * 0.38);
            entity.f_19812_ = true;
            entity.m_5496_(SoundEvents.f_12317_, 1.0f, 1.6f);
            if (entity.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123759_, entity.m_20185_(), entity.m_20186_() + 0.3, entity.m_20189_(), 4, 0.2, 0.1, 0.2, 0.03);
            }
        }
    }

    /**
     * Plays a plain step dodge; the direction argument is ignored.
     */
    public static void triggerDodgeAnimation(LivingEntity entity, int direction) {
        // "step" matches neither named branch, so both triggerDodge and playDodgeAnimation take
        // their sidestep path. The null attacker makes the direction come from m_20252_.
        triggerDodge(entity, "step", null);
    }

    /**
     * Trigger Battojutsu, Steel Whirlwind, Dancing Edge or Wrathful Lighting.
     */
    public static void triggerWeaponInnateSkill(LivingEntity entity, String skillId, LivingEntity target) {
        // Besides the entity checks shared with the other triggers, this needs a non-null target
        // whose m_6084_() is true. An unknown skillId still reaches EpicFightBridgeImpl but
        // matches no branch below, so it deals no damage.
        if (entity == null || target == null || !target.m_6084_() || entity.m_9236_().f_46443_) return;

        // Attack damage from the entity's attributes, default to 12.0 if not positive
        double baseDmg = entity.m_21133_(Attributes.f_22281_);
        // With the 12.0 fallback, the multipliers below give 21.6 for battojutsu, 18 per entity
        // for steel_whirlwind, 10.2 twice for dancing_edge and 24 for wrathful_lighting.
        if (baseDmg <= 0.0) baseDmg = 12.0;

        if (isEpicFightLoaded) {
            EpicFightBridgeImpl.playWeaponInnateSkill(entity, skillId, target);
        }

        if ("battojutsu".equals(skillId)) {
            // Lunge towards the target to simulate a fast-draw stroke
            Vec3 rush = target.m_20182_().m_82546_(entity.m_20182_()).m_82541_().m_82490_(0.75);
            // The dodges pass fixed components to m_20334_. Here, instead, the rush plus 0.12
            // vertically is added to entity.m_20184_(), and the sum goes to m_20256_.
            entity.m_20256_(entity.m_20184_().m_82520_(rush.f_82479_, 0.12, rush.f_82481_));
            entity.f_19812_ = true;

            // Burst damage (1.8x standard)
            float damage = (float) (baseDmg * 1.8);
            target.m_6469_(entity.m_269291_().m_269333_(entity), damage);

            entity.m_5496_(SoundEvents.f_12317_, 1.2f, 1.8f);
            entity.m_5496_(SoundEvents.f_11677_, 0.8f, 1.6f);
            if (entity.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 12, 0.4, 0.4, 0.4, 0.15);
            }
        } else if ("steel_whirlwind".equals(skillId)) {
            // Spinning sweep hitting living entities within 4 blocks of the bounding box (1.5x damage)
            float damage = (float) (baseDmg * 1.5);
            // The filter drops the caster and any entity whose m_6084_() is false. When the caster
            // is an EpicNpcEntity, it also keeps only the entities that canAttackTarget accepts,
            // while other casters hit everything in range.
            List<LivingEntity> nearby = entity.m_9236_().m_6443_(LivingEntity.class,
                    entity.m_20191_().m_82400_(4.0),
                    e -> e.m_6084_() && e != entity && (!(entity instanceof EpicNpcEntity npc) || npc.canAttackTarget(e)));

            for (LivingEntity e : nearby) {
                e.m_6469_(entity.m_269291_().m_269333_(entity), damage);
                // Each hit entity is pushed 0.4 along the caster-to-entity direction, plus 0.1
                // vertically, through m_5997_.
                Vec3 push = e.m_20182_().m_82546_(entity.m_20182_()).m_82541_().m_82490_(0.4);
                e.m_5997_(push.f_82479_, 0.1, push.f_82481_);
            }
            entity.m_5496_(SoundEvents.f_12317_, 1.3f, 0.8f);
            entity.m_5496_(SoundEvents.f_12314_, 1.0f, 1.2f);
            if (entity.m_9236_() instanceof ServerLevel sl) {
                // Ring of 8 particles around the entity
                for (int i = 0; i < 8; i++) {
                    // Each step of i adds PI/4, which is 45 degrees, so i from 0 to 7 covers a
                    // full circle. At i = 2 the angle is PI/2, which gives an x offset of 0 and a
                    // z offset of 1.8.
                    double angle = (i * Math.PI) / 4.0;
                    double px = entity.m_20185_() + Math.cos(angle) * 1.8;
                    double pz = entity.m_20189_() + Math.sin(angle) * 1.8;
                    sl.m_8767_(ParticleTypes.f_123766_, px, entity.m_20186_() + 0.9, pz, 1, 0.0, 0.0, 0.0, 0.0);
                }
            }
        } else if ("dancing_edge".equals(skillId)) {
            // Two quick hits at 0.85x damage each
            float damage = (float) (baseDmg * 0.85);
            target.m_6469_(entity.m_269291_().m_269333_(entity), damage);
            // The reset has to sit between the two m_6469_ calls. Only the second call follows it,
            // and the first uses whatever f_19802_ the target already had.
            target.f_19802_ = 0; // bypass invulnerability frames for combos
            target.m_6469_(entity.m_269291_().m_269333_(entity), damage);

            entity.m_5496_(SoundEvents.f_12317_, 1.1f, 1.4f);
            entity.m_5496_(SoundEvents.f_12317_, 1.1f, 1.7f);
            if (entity.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 0.8, target.m_20189_(), 2, 0.2, 0.2, 0.2, 0.0);
                sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 8, 0.3, 0.3, 0.3, 0.1);
            }
        } else if ("wrathful_lighting".equals(skillId)) {
            // Single heavy strike (2.0x attack)
            float damage = (float) (baseDmg * 2.0);
            target.m_6469_(entity.m_269291_().m_269333_(entity), damage);
            // This sound is placed at the target's position, while the other sound plays on the
            // caster.
            entity.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_12090_, SoundSource.PLAYERS, 0.7f, 1.8f);
            entity.m_5496_(SoundEvents.f_11668_, 1.0f, 1.2f);
            if (entity.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123747_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                sl.m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 20, 0.5, 0.6, 0.5, 0.15);
            }
        }
    }

    /**
     * Trigger Epic Fight knockdown/guard broken stun state for the entity.
     */
    public static void triggerGuardBreakAnimation(LivingEntity entity) {
        // This trigger has no fallback effects, so it does nothing when Epic Fight is absent.
        if (!isEpicFightLoaded || entity == null || entity.m_9236_().f_46443_) return;
        EpicFightBridgeImpl.applyGuardBreak(entity);
    }

    // =========================================================================
    // Inner bridge class handling direct Epic Fight dependencies.
    // If Epic Fight classes are missing, these methods will not be called.
    // =========================================================================
    private static class EpicFightBridgeImpl {

        /**
         * Fetches the entity's LivingEntityPatch and does nothing when the patch or its animator
         * is null. All four methods here catch Throwable and log only at debug level, so a missing
         * or failing Epic Fight call never reaches the caller.
         */
        static void playGuardAnimation(LivingEntity entity, String skillId, LivingEntity attacker) {
            try {
                yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> patch =
                        (yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?>)
                        (Object) yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(entity,
                        yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
                if (patch != null && patch.getAnimator() != null) {
                    if ("parrying".equals(skillId)) {
                        // Determine weapon profile for running exact hit animations
                        net.minecraft.world.item.ItemStack weapon = entity.m_21205_();
                        // weaponName is the ForgeRegistries.ITEMS key of the item from
                        // entity.m_21205_(), taken through m_135815_ and lowercased with
                        // Locale.ROOT. A null key gives an empty string, so every contains test
                        // fails and the sword animation plays.
                        String weaponName = ForgeRegistries.ITEMS.getKey(weapon.m_41720_()) != null
                                ? ForgeRegistries.ITEMS.getKey(weapon.m_41720_()).m_135815_().toLowerCase(Locale.ROOT) : "";
                        
                        // A parry picks the longsword active-hit animation for names containing
                        // longsword, greatsword or zweihander, so a name like iron_greatsword gets
                        // it. Every other name gets the sword version.
                        if (weaponName.contains("longsword") || weaponName.contains("greatsword") || weaponName.contains("zweihander")) {
                            patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.LONGSWORD_GUARD_ACTIVE_HIT1, 0.05F);
                        } else {
                            patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.SWORD_GUARD_ACTIVE_HIT1, 0.05F);
                        }
                        
                        // Apply a SHORT stun to the attacker
                        if (attacker != null) {
                            // Only a parry stuns the attacker, with a SHORT stun of 1.0 through
                            // the attacker's own patch. impact_guard and plain guards leave the
                            // attacker alone, and an attacker without a patch is skipped.
                            yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> attackerPatch =
                                    (yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?>)
                                    (Object) yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(attacker,
                                    yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
                            if (attackerPatch != null) {
                                attackerPatch.applyStun(yesman.epicfight.world.damagesource.StunType.SHORT, 1.0f);
                            }
                        }
                    } else if ("impact_guard".equals(skillId)) {
                        patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.GREATSWORD_GUARD_HIT, 0.05F);
                    } else {
                        // Standard guard hit. Adjust animation based on weapon profile.
                        net.minecraft.world.item.ItemStack weapon = entity.m_21205_();
                        String weaponName = ForgeRegistries.ITEMS.getKey(weapon.m_41720_()) != null
                                ? ForgeRegistries.ITEMS.getKey(weapon.m_41720_()).m_135815_().toLowerCase(Locale.ROOT) : "";
                        
                        // Order matters here. Katana names are tested before longsword, and
                        // colossal counts only in this branch, not in the parry branch. For
                        // example, diamond_katana plays UCHIGATANA_GUARD_HIT and
                        // stone_colossal_blade plays GREATSWORD_GUARD_HIT.
                        if (weaponName.contains("uchigatana") || weaponName.contains("katana")) {
                            patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.UCHIGATANA_GUARD_HIT, 0.05F);
                        } else if (weaponName.contains("longsword")) {
                            patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.LONGSWORD_GUARD_HIT, 0.05F);
                        } else if (weaponName.contains("greatsword") || weaponName.contains("zweihander") || weaponName.contains("colossal")) {
                            patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.GREATSWORD_GUARD_HIT, 0.05F);
                        } else {
                            patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.SWORD_GUARD_HIT, 0.05F);
                        }
                    }
                }
            } catch (Throwable t) {
                LOGGER.debug("[NicelightEpicCombatants] Failed to play guard animation: {}", t.getMessage());
            }
        }

        /**
         * The animation choice mirrors triggerDodge's branches: demolition_leap, roll, and a
         * backward step for every other id.
         */
        static void playDodgeAnimation(LivingEntity entity, String skillId, LivingEntity attacker) {
            try {
                yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> patch =
                        (yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?>)
                        (Object) yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(entity,
                        yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
                if (patch != null && patch.getAnimator() != null) {
                    if ("demolition_leap".equals(skillId)) {
                        patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.BIPED_DEMOLITION_LEAP, 0.05F);
                    } else if ("roll".equals(skillId)) {
                        patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.BIPED_ROLL_BACKWARD, 0.05F);
                    } else {
                        patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.BIPED_STEP_BACKWARD, 0.05F);
                    }
                }
            } catch (Throwable t) {
                LOGGER.debug("[NicelightEpicCombatants] Failed to play dodge animation: {}", t.getMessage());
            }
        }

        /**
         * These calls pass 0.1 as the second argument to playAnimationSynchronized, where the
         * guard and dodge animations pass 0.05. A skillId that matches no branch plays nothing.
         */
        static void playWeaponInnateSkill(LivingEntity entity, String skillId, LivingEntity target) {
            try {
                yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> patch =
                        (yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?>)
                        (Object) yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(entity,
                        yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
                if (patch != null && patch.getAnimator() != null) {
                    if ("battojutsu".equals(skillId)) {
                        patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.BATTOJUTSU, 0.1F);
                    } else if ("steel_whirlwind".equals(skillId)) {
                        patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.STEEL_WHIRLWIND, 0.1F);
                    } else if ("dancing_edge".equals(skillId)) {
                        patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.DANCING_EDGE, 0.1F);
                    } else if ("wrathful_lighting".equals(skillId)) {
                        patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.WRATHFUL_LIGHTING, 0.1F);
                    }
                }
            } catch (Throwable t) {
                LOGGER.debug("[NicelightEpicCombatants] Failed to play innate skill animation: {}", t.getMessage());
            }
        }

        static void applyGuardBreak(LivingEntity entity) {
            try {
                yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?> patch =
                        (yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch<?>)
                        (Object) yesman.epicfight.world.capabilities.EpicFightCapabilities.getEntityPatch(entity,
                        yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch.class);
                // Only the patch itself must be non-null here. The animator is not checked before
                // the 3.5 KNOCKDOWN stun is applied and BIPED_KNOCKDOWN is played.
                if (patch != null) {
                    // Force KNOCKDOWN state when guard is broken
                    patch.applyStun(yesman.epicfight.world.damagesource.StunType.KNOCKDOWN, 3.5f);
                    patch.playAnimationSynchronized(yesman.epicfight.gameasset.Animations.BIPED_KNOCKDOWN, 0.05F);
                }
            } catch (Throwable t) {
                LOGGER.debug("[NicelightEpicCombatants] Failed to apply guard break stun: {}", t.getMessage());
            }
        }
    }
}
