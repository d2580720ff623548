package com.daldania.nicelight.epiccombatants.entity;

import com.daldania.nicelight.epiccombatants.config.EntityConfig;
import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicCombatantAttackGoal;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicNpcFleeGoal;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicNpcFollowOwnerGoal;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicNpcGuideGoal;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicNpcPatrolGoal;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicNpcProtectOwnerTargetGoal;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicNpcStandGuardGoal;
import com.daldania.nicelight.epiccombatants.epicfight.EpicFightBridge;
import com.daldania.nicelight.epiccombatants.quest.NpcHireManager;
import com.daldania.nicelight.epiccombatants.quest.NpcQuestManager;
import com.daldania.nicelight.epiccombatants.quest.QuestEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for all humanoid Epic Knights entities.
 * Features built-in AI, combat state sync, and quest progression.
 */
public class EpicNpcEntity extends PathfinderMob {

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    static {
        // Loads CompanionStance when this class initialises. Any Throwable is swallowed, so a
        // failure here never stops this class loading.
        try {
            Class.forName("com.daldania.nicelight.epiccombatants.entity.CompanionStance");
        } catch (Throwable ignored) {
        }
    }

    // ===== SYNC DATA PARAMETERS =====
    private static final EntityDataAccessor<String> DATA_STYLE = SynchedEntityData.m_135353_(EpicNpcEntity.class,
            EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_AGGRESSION = SynchedEntityData.m_135353_(EpicNpcEntity.class,
            EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_COMBO_TIER = SynchedEntityData.m_135353_(EpicNpcEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_QUEST_ACCEPTED = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> DATA_QUEST_PLAYER_UUID = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_OWNER_UUID = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Boolean> DATA_IS_HIRED = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Long> DATA_HIRE_EXPIRE_TIME = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Long> DATA_GRACE_EXPIRE_TIME = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Boolean> DATA_IS_DEPARTING = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_PATROLLING = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_COMPANION_STANCE = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_IS_GUIDING = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_IS_GUIDE_WAITING = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<String> DATA_GUIDE_PLAYER_UUID = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> DATA_QUEST_VARIANT = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> DATA_NPC_PERSONAL_NAME = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> DATA_FRIENDSHIP = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_GROWTH_DAYS = SynchedEntityData
            .m_135353_(EpicNpcEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The default position marks an unset anchor. Getters return it as is or substitute the
     * current position.
     */
    private BlockPos patrolPos = BlockPos.f_121853_;
    private BlockPos guideTargetPos = BlockPos.f_121853_;
    private BlockPos guideWaitCenterPos = BlockPos.f_121853_;

    private float foodFriendshipGained = 0.0F;
    /**
     * 0 means no growth wait is in progress.
     */
    private long lastGrowthTime = 0L;
    private final String[] skills = new String[] { "", "", "", "" };
    /**
     * Set through lockSkill or from NBT, and saved alongside the skill ids.
     */
    private final boolean[] skillsLocked = new boolean[] { false, false, false, false };

    // Timer cho các kỹ năng
    private int dodgeCooldown = 0;
    private int innateSkillCooldown = 0;
    private int consecutiveHitCount = 0;
    private long lastHitGameTime = 0L;

    // Trạng thái bị phá thế (Guard Break / Poise Break Stun)
    private int guardBreakStunTicks = 0;
    private int departingTicks = 0;
    /**
     * Shared by the shore escape, step-up and corner jumps.
     */
    private int cornerJumpCooldown = 0;

    private int waterSubmergedTicks = 0;

    public int getWaterSubmergedTicks() {
        return waterSubmergedTicks;
    }

    // Holding off Dialogue Timers
    private float combatDamageAccumulated = 0.0F;
    private int holdOffDialogueCooldown = 0;
    private long lastCombatDamageTime = 0L;

    // Chiến thuật Rút Lui / Tử Chiến (Tactical Retreat & Last Stand) variables
    private int lastStandImmortalTicks = 0;
    private int emergencyEscortTicks = 0;
    /**
     * Shared by all NPCs and keyed by owner UUID, so one owner's whole squad has a single
     * cooldown.
     */
    private static final java.util.Map<UUID, Long> LAST_STAND_SQUAD_COOLDOWN = new java.util.concurrent.ConcurrentHashMap<>();
    private EpicNpcGuideGoal guideGoal;

    public boolean isLastStanding() {
        return this.lastStandImmortalTicks > 0;
    }

    public boolean isEmergencyEscorting() {
        return this.emergencyEscortTicks > 0;
    }

    public void setLastStanding(int ticks) {
        this.lastStandImmortalTicks = ticks;
    }

    public void setEmergencyEscorting(int ticks) {
        this.emergencyEscortTicks = ticks;
    }

    public static void triggerTacticalRetreatOrLastStand(EpicNpcEntity triggerNpc, Player owner,
            boolean triggeredByPlayerLowHealth) {
        // Server only. Nothing happens when the owner is missing or dead.
        if (owner == null || owner.m_9236_().f_46443_ || !owner.m_6084_()) {
            return;
        }

        UUID ownerId = owner.m_20148_();
        long currentTime = owner.m_9236_().m_46467_();

        Long lastTrigger = LAST_STAND_SQUAD_COOLDOWN.get(ownerId);
        // One trigger per owner per 600 ticks, shared by all NPCs through the static map. If
        // triggered at 1000, the next can come at 1600.
        if (lastTrigger != null && (currentTime - lastTrigger < 600L)) {
            return; // Đã kích hoạt rút lui gần đây, tránh spam cho 1 team
        }

        java.util.List<EpicNpcEntity> squad = NpcHireManager.getNearbyHiredNpcs(owner, 32.0);
        if (squad.isEmpty()) {
            return;
        }

        // The cooldown is stamped only when a squad exists within 32 blocks.
        LAST_STAND_SQUAD_COOLDOWN.put(ownerId, currentTime);
        String playerName = owner.m_5446_().getString();

        // With fewer than 3 hired NPCs nearby, all retreat for 200 ticks. With 3 or more, one
        // holds for 60 ticks and the rest retreat.
        if (squad.size() < 3) {
            // Đội hình ít hơn 3 NPC: cả đội rút lui ngay lập tức
            EpicNpcEntity speaker = (triggerNpc != null && triggerNpc.m_6084_()) ? triggerNpc : squad.get(0);
            // The speaker is the triggering NPC if alive, otherwise the first squad member.
            Component retreatMsg = Component.m_237110_("message.nicelight_epic_combatants.hired_low_health_retreat",
                    speaker.m_5446_().getString());
            EpicNpcGuideGoal.showGuideDialogue(owner, retreatMsg, com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_RETREAT.get());

            for (EpicNpcEntity npc : squad) {
                npc.m_6710_(null); // Ngừng chiến đấu ngay lập tức
                npc.setEmergencyEscorting(200); // Bắt buộc hộ tống chạy trốn về phía chủ nhân
                if (npc.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123777_, npc.m_20185_(),
                            npc.m_20186_() + 1.0, npc.m_20189_(), 8, 0.3, 0.4, 0.3, 0.05);
                }
            }
        } else {
            // Đội hình 3 NPC trở lên (cộng player = 4+): Cử 1 người Last Stand, còn lại rút
            // lui
            EpicNpcEntity lastStandNpc = triggerNpc;
            // Without a live triggering NPC, the first squad member holding a target stands;
            // failing that, the first member.
            if (lastStandNpc == null || !lastStandNpc.m_6084_()) {
                lastStandNpc = squad.get(0);
                for (EpicNpcEntity n : squad) {
                    if (n.m_5448_() != null) {
                        lastStandNpc = n;
                        break;
                    }
                }
            }

            EpicNpcEntity immortalNpc = lastStandNpc;
            immortalNpc.setLastStanding(60); // Bất tử trong 3 giây (60 ticks)

            Component lastStandMsg = Component.m_237110_("message.nicelight_epic_combatants.hired_last_stand",
                    immortalNpc.m_5446_().getString(), playerName);
            EpicNpcGuideGoal.showGuideDialogue(owner, lastStandMsg, com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_LAST_STAND.get());

            if (immortalNpc.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123767_, immortalNpc.m_20185_(),
                        immortalNpc.m_20186_() + 1.2, immortalNpc.m_20189_(), 35, 0.5, 0.8, 0.5, 0.2);
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123744_, immortalNpc.m_20185_(),
                        immortalNpc.m_20186_() + 1.0, immortalNpc.m_20189_(), 30, 0.4, 0.6, 0.4, 0.1);
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_, immortalNpc.m_20185_(),
                        immortalNpc.m_20186_() + 1.2, immortalNpc.m_20189_(), 20, 0.4, 0.6, 0.4, 0.1);
            }

            immortalNpc.m_5496_(SoundEvents.f_12363_, 1.2F, 1.0F);

            // Thu hút quái vật xung quanh về phía NPC Tử Chiến (Last Standing)
            java.util.List<Mob> nearbyMonsters = immortalNpc.m_9236_().m_6443_(Mob.class,
                    immortalNpc.m_20191_().m_82400_(16.0),
                    m -> m != null && m.m_6084_() && !(m instanceof EpicNpcEntity) && m.m_20280_(immortalNpc) <= 256.0);
            // Every non-EpicNpcEntity mob within 16 blocks (256 is 16 squared) is pointed at the
            // standing NPC.
            for (Mob mob : nearbyMonsters) {
                mob.m_6710_(immortalNpc);
            }

            // Bắt cả đội còn lại rút lui vào sau lưng chủ nhân
            boolean shouted = false;
            for (EpicNpcEntity escortNpc : squad) {
                if (escortNpc != lastStandNpc) {
                    escortNpc.m_6710_(null);
                    escortNpc.setEmergencyEscorting(200);

                    // Only the first escort shouts, so the owner gets a single escort message.
                    if (!shouted) {
                        Component escortMsg = Component.m_237110_("message.nicelight_epic_combatants.hired_squad_escort",
                                escortNpc.m_5446_().getString(), playerName);
                        EpicNpcGuideGoal.showGuideDialogue(owner, escortMsg, com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_ESCORT.get());
                        shouted = true;
                    }
                    if (escortNpc.m_9236_() instanceof ServerLevel sl) {
                        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123748_, escortNpc.m_20185_(),
                                escortNpc.m_20186_() + 1.2, escortNpc.m_20189_(), 8, 0.3, 0.4, 0.3, 0.05);
                    }
                }
            }
        }
    }

    public EpicNpcEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        // Same 1.25 as m_274421_ and the step-up threshold in assistLedgeStepUp. Change all three
        // together.
        this.m_274367_(1.25f);
        if (this.m_21573_() instanceof GroundPathNavigation groundNav) {
            groundNav.m_7008_(true);
            groundNav.m_26477_(true);
        }

        // Cấu hình Pathfinding Costs cho tính cách linh hoạt của NPC (Path Cost Tuning)
        // Ưu tiên bơi lội cao cấp nếu ở dưới nước (chi phí thấp)
        this.m_21441_(BlockPathTypes.WATER, 3.0F);
        // Ưu tiên bơi cạn nếu ở mép nước
        this.m_21441_(BlockPathTypes.WATER_BORDER, 1.0F);
        // Tránh xa và ghê sợ Lửa/Lava (Set cost âm để ngăn AI tự động lao vào)
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE, -1.0F);
        // A negative cost closes that block type to pathing; positive values only make it
        // costlier. Water at 3 costs more than the water border at 1.
        this.m_21441_(BlockPathTypes.DANGER_FIRE, 16.0F);
        this.m_21441_(BlockPathTypes.LAVA, -1.0F);
        // Tránh xa Gai nhọn/Cactus (Không được đi vào ô chứa xương rồng/bụi gai)
        this.m_21441_(BlockPathTypes.DAMAGE_OTHER, -1.0F);
        this.m_21441_(BlockPathTypes.DANGER_OTHER, 8.0F);
        this.m_21441_(BlockPathTypes.DAMAGE_CAUTIOUS, 16.0F);
        // Tránh xa Tuyết Rơi (Cost âm để NPC không lao vào)
        this.m_21441_(BlockPathTypes.POWDER_SNOW, -1.0F);
        this.m_21441_(BlockPathTypes.DANGER_POWDER_SNOW, 16.0F);
        // Ghê sợ mật ong dính chân và các ô lá cây rậm rạp (Chặn NPC cố đứng trên ngọn cây cao dính lá)
        this.m_21441_(BlockPathTypes.STICKY_HONEY, 16.0F);
        this.m_21441_(BlockPathTypes.LEAVES, -1.0F);

        // Apply golden nametag showing the personal name
        if (this.m_7770_() == null || this.m_7770_().getString().contains("(Epic Knight)")) {
            this.m_6593_(Component.m_237113_("§6").m_7220_(this.getShortName()));
            this.m_20340_(true);
        }

        // Default weapon fallback when spawned without one
        if (this.m_21205_().m_41619_()) {
            // On the server, the m_8061_ override also recomputes attributes for this weapon.
            this.m_8061_(EquipmentSlot.MAINHAND, this.getCombatStyle().createDefaultWeapon());
        }
    }



    public String getNpcPersonalName() {
        String name = this.f_19804_.m_135370_(DATA_NPC_PERSONAL_NAME);
        // Names are assigned lazily on first read. A name set to "" is replaced by a pool pick on
        // the next read.
        if (name == null || name.isEmpty()) {
            name = assignRandomName();
        }
        return name;
    }

    public void setNpcPersonalName(String name) {
        if (name == null) {
            name = "";
        }
        this.f_19804_.m_135381_(DATA_NPC_PERSONAL_NAME, name);
        this.m_6593_(Component.m_237113_("§6" + name));
        this.m_20340_(true);
    }

    private String assignRandomName() {
        com.daldania.nicelight.epiccombatants.config.ModConfig.GlobalConfig global = com.daldania.nicelight.epiccombatants.config.ModConfig.getInstance().global;
        java.util.List<String> pool;

        if (this instanceof com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant) {
            pool = global.bazaar_merchant_names;
        } else if (this instanceof com.daldania.nicelight.epiccombatants.entity.npc.NpcKatanaMaster) {
            pool = global.katana_master_names;
        } else if (this instanceof com.daldania.nicelight.epiccombatants.entity.npc.NpcCrusaderPaladin) {
            pool = global.crusader_paladin_names;
        } else if (this instanceof com.daldania.nicelight.epiccombatants.entity.npc.NpcRoyalBerserker) {
            pool = global.royal_berserker_names;
        } else if (this instanceof com.daldania.nicelight.epiccombatants.entity.npc.NpcShadowAssassin) {
            pool = global.shadow_assassin_names;
        } else if (this instanceof com.daldania.nicelight.epiccombatants.entity.npc.NpcImperialLancer) {
            pool = global.imperial_lancer_names;
        } else {
            pool = global.default_npc_names;
        }

        // An empty or missing pool gives "Knight" and stores nothing, so the lookup repeats on
        // every read.
        if (pool == null || pool.isEmpty()) {
            return "Knight";
        }

        // The pick comes from the UUID, so the same UUID and pool always give the same name on
        // either side. Only the server writes it into synced data. A seed of 12 with 5 names picks
        // index 2.
        int seed = Math.abs((int) (this.m_20148_().getMostSignificantBits() ^ this.m_20148_().getLeastSignificantBits()));
        String picked = pool.get(seed % pool.size());

        if (!this.m_9236_().f_46443_) {
            this.f_19804_.m_135381_(DATA_NPC_PERSONAL_NAME, picked);
            this.m_6593_(Component.m_237113_("§6" + picked));
            this.m_20340_(true);
        }
        return picked;
    }

    public Component getShortName() {
        return Component.m_237113_(this.getNpcPersonalName());
    }

    public Component getFullTitle() {
        return Component.m_237113_("[").m_7220_(Component.m_237115_(this.m_6095_().m_20675_()))
                .m_130946_("] " + this.getNpcPersonalName());
    }

    public static AttributeSupplier.Builder createAttributes(String entityId) {
        EntityConfig cfg = ModConfig.getInstance().getEntityConfig(entityId);
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, cfg.stats.max_health)
                .m_22268_(Attributes.f_22279_, cfg.stats.movement_speed)
                .m_22268_(Attributes.f_22281_, cfg.stats.attack_damage)
                .m_22268_(Attributes.f_22284_, cfg.stats.armor)
                .m_22268_(Attributes.f_22285_, cfg.stats.armor_toughness)
                .m_22268_(Attributes.f_22277_, cfg.stats.follow_range)
                .m_22268_(Attributes.f_22278_, cfg.stats.knockback_resistance);
    }

    // Default attributes from the generic epic_npc config
    public static AttributeSupplier.Builder createAttributes() {
        return createAttributes("epic_npc");
    }

    public String getConfigEntityId() {
        ResourceLocation rl = EntityType.m_20613_(this.m_6095_());
        if (rl != null && !rl.m_135815_().equals("empty")) {
            return rl.m_135815_();
        }
        rl = ForgeRegistries.ENTITY_TYPES.getKey(this.m_6095_());
        return rl != null ? rl.m_135815_() : "epic_npc";
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STYLE, CombatStyle.SWORD.getId());
        this.f_19804_.m_135372_(DATA_AGGRESSION, AggressionMode.DEFENSIVE.getId());
        this.f_19804_.m_135372_(DATA_COMBO_TIER, 1);
        this.f_19804_.m_135372_(DATA_QUEST_ACCEPTED, false);
        this.f_19804_.m_135372_(DATA_QUEST_PLAYER_UUID, "");
        this.f_19804_.m_135372_(DATA_QUEST_VARIANT, 0);
        this.f_19804_.m_135372_(DATA_NPC_PERSONAL_NAME, "");

        this.f_19804_.m_135372_(DATA_OWNER_UUID, "");
        this.f_19804_.m_135372_(DATA_IS_HIRED, false);
        this.f_19804_.m_135372_(DATA_HIRE_EXPIRE_TIME, 0L);        this.f_19804_.m_135372_(DATA_GRACE_EXPIRE_TIME, 0L);
        this.f_19804_.m_135372_(DATA_IS_DEPARTING, false);
        this.f_19804_.m_135372_(DATA_IS_PATROLLING, false);
        this.f_19804_.m_135372_(DATA_COMPANION_STANCE, 0);
        this.f_19804_.m_135372_(DATA_IS_GUIDING, false);
        this.f_19804_.m_135372_(DATA_IS_GUIDE_WAITING, false);
        this.f_19804_.m_135372_(DATA_GUIDE_PLAYER_UUID, "");
        this.f_19804_.m_135372_(DATA_FRIENDSHIP, 50.0F);
        this.f_19804_.m_135372_(DATA_GROWTH_DAYS, 0);    }

    @Override
    protected void m_8099_() {
        // Living behaviors
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Lower numbers run first: fleeing outranks attacking, which outranks guiding.
        this.f_21345_.m_25352_(1, new EpicNpcFleeGoal(this, 1.35));
        this.f_21345_.m_25352_(2, new EpicCombatantAttackGoal(this, 1.35));
        this.guideGoal = new EpicNpcGuideGoal(this, 1.0);
        this.f_21345_.m_25352_(3, guideGoal);
        this.f_21345_.m_25352_(4, new EpicNpcFollowOwnerGoal(this, 1.0, 4.8f, 2.2f));
        this.f_21345_.m_25352_(5, new EpicNpcPatrolGoal(this, 0.85, 10.0f));
        this.f_21345_.m_25352_(5, new EpicNpcStandGuardGoal(this, 1.0));

        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal((PathfinderMob) this, 0.8) {
            public boolean m_8036_() {
                // Random strolling is off while standing guard or guiding.
                return !EpicNpcEntity.this.isStandingGuard() && !EpicNpcEntity.this.isGuiding() && super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal((Mob) this, Player.class, 8.0f) {
            public boolean m_8036_() {
                // Looks at players only while navigation is done, both when starting and when
                // continuing.
                return EpicNpcEntity.this.m_21573_().m_26571_() && super.m_8036_();
            }

            public boolean m_8045_() {
                return EpicNpcEntity.this.m_21573_().m_26571_() && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Target selector custom
        this.f_21346_.m_25352_(0, new EpicNpcProtectOwnerTargetGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal((PathfinderMob) this, (Class<?>[]) new Class[0]) {
            @Override
            public boolean m_8036_() {
                // No retaliation while guiding en route, and never against allied players.
                if (EpicNpcEntity.this.isGuiding() && !EpicNpcEntity.this.hasGuideArrivedAtSite()
                        && !EpicNpcEntity.this.isGuideWaiting()) {
                    return false;
                }
                LivingEntity lastHurt = EpicNpcEntity.this.m_21188_();
                if (lastHurt instanceof Player p && EpicNpcEntity.this.isAlliedWith(p)) {
                    return false;
                }
                return super.m_8036_();
            }
        });
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>((Mob) this, Mob.class, true, entity -> {
            // Same en-route rule as m_6710_; everything else is left to canAttackTarget.
            return entity != null && (!this.isGuiding() || this.hasGuideArrivedAtSite() || this.isGuideWaiting())
                    && this.canAttackTarget(entity);
        }));
    }

    // ===== COMBAT STYLE =====
    public CombatStyle getCombatStyle() {
        return CombatStyle.fromName(this.f_19804_.m_135370_(DATA_STYLE));
    }

    public void setCombatStyle(CombatStyle style) {
        if (style == null) {
            style = CombatStyle.SWORD;
        }
        this.f_19804_.m_135381_(DATA_STYLE, style.getId());
        this.m_8061_(EquipmentSlot.MAINHAND, style.createDefaultWeapon());
    }

    // ===== AGGRESSION MODE =====
    public AggressionMode getAggressionMode() {
        return AggressionMode.fromName(this.f_19804_.m_135370_(DATA_AGGRESSION));
    }

    public void setAggressionMode(AggressionMode mode) {
        if (mode == null) {
            mode = AggressionMode.DEFENSIVE;
        }
        this.f_19804_.m_135381_(DATA_AGGRESSION, mode.getId());
    }

    // ===== COMBO TIER =====
    public int getComboTier() {
        return this.f_19804_.m_135370_(DATA_COMBO_TIER);
    }

    public void setComboTier(int tier) {
        // Clamped to 1..5: 7 stores 5, and 0 stores 1.
        this.f_19804_.m_135381_(DATA_COMBO_TIER, Math.max(1, Math.min(tier, 5)));
    }

    // ===== QUEST ACCEPTED =====
    public boolean isQuestAccepted() {
        return this.f_19804_.m_135370_(DATA_QUEST_ACCEPTED);
    }

    public void setQuestAccepted(boolean accepted) {
        this.f_19804_.m_135381_(DATA_QUEST_ACCEPTED, accepted);
        // Clearing acceptance also clears the quest player.
        if (!accepted) {
            this.setQuestPlayerUUID("");
        }
        // Keep the NPC persistent
        this.m_21530_();
    }

    // ===== QUEST PLAYER UUID =====
    public String getQuestPlayerUUID() {
        return this.f_19804_.m_135370_(DATA_QUEST_PLAYER_UUID);
    }

    public void setQuestPlayerUUID(String uuidStr) {
        this.f_19804_.m_135381_(DATA_QUEST_PLAYER_UUID, uuidStr != null ? uuidStr : "");
    }

    public boolean isAlliedWith(@Nullable Player player) {
        if (player == null) {
            return false;
        }
        if (this.isHiredBy(player) || (this.isHired() && this.getOwner() == player)) {
            return true;
        }
        if (this.isGuidingPlayer(player) || (this.isGuiding() && this.getGuidePlayer() == player)) {
            return true;
        }
        if (this.isQuestAccepted()) {
            String qUuid = this.getQuestPlayerUUID();
            if (qUuid == null || qUuid.isEmpty()) {
                return true; // Không gắn với người chơi cụ thể: coi mọi người chơi là đồng minh
            }
            return player.m_20149_().equals(qUuid);
        }
        return false;
    }

    public boolean isAllQuestsCompleted() {
        List<QuestEntry> quests = NpcQuestManager.getQuestsForNpc(this);
        // Tier 1 means stage 0, so all quests are done when tier - 1 reaches the quest count.
        // Three quests need tier 4. With no quests this is always true.
        return this.getComboTier() - 1 >= quests.size();
    }

    public int getQuestVariant() {
        int v = this.f_19804_.m_135370_(DATA_QUEST_VARIANT);
        if (v <= 0) {
            java.util.UUID u = this.m_20148_();
            // Falls back to a value from 1 to 1000 derived from the UUID. The client computes the
            // same number but only the server stores it.
            v = Math.abs((int) (u.getMostSignificantBits() ^ u.getLeastSignificantBits())) % 1000 + 1;
            if (!this.m_9236_().f_46443_) {
                this.f_19804_.m_135381_(DATA_QUEST_VARIANT, v);
            }
        }
        return v;
    }

    public void setQuestVariant(int variant) {
        // Stored as at least 1, because 0 or less is read as unset by getQuestVariant.
        this.f_19804_.m_135381_(DATA_QUEST_VARIANT, Math.max(1, variant));
    }

    /**
     * Plain fields, not synced to clients; they persist only through NBT.
     */
    private int pendingRewardStage = -1;
    private String pendingRewardPlayerUUID = "";

    public boolean hasPendingReward() {
        // A pending reward needs stage 0 or more and a non-empty player; -1 marks none.
        return this.pendingRewardStage >= 0 && !this.pendingRewardPlayerUUID.isEmpty();
    }

    public int getPendingRewardStage() {
        return this.pendingRewardStage;
    }

    public String getPendingRewardPlayerUUID() {
        return this.pendingRewardPlayerUUID;
    }

    public void setPendingReward(String playerUUID, int stage) {
        this.pendingRewardPlayerUUID = playerUUID != null ? playerUUID : "";
        this.pendingRewardStage = stage;
        this.m_21530_(); // Keep the NPC persistent while a reward is pending
    }

    public void clearPendingReward() {
        this.pendingRewardPlayerUUID = "";
        this.pendingRewardStage = -1;
    }

    @Override
    public boolean m_8023_() {
        return true;
    }

    @Override
    public void m_6043_() {
        // Departing NPCs skip this reset.
        if (this.isDeparting())
            return;
        this.f_20891_ = 0;
    }

    // ===== HIRE / OWNERSHIP SYSTEM =====
    public boolean isHired() {
        return this.f_19804_.m_135370_(DATA_IS_HIRED);
    }

    public boolean isHiredBy(Player player) {
        if (!isHired() || player == null)
            return false;
        String uuidStr = this.f_19804_.m_135370_(DATA_OWNER_UUID);
        return player.m_20149_().equals(uuidStr);
    }

    @Nullable
    public UUID getOwnerUUID() {
        String uuidStr = this.f_19804_.m_135370_(DATA_OWNER_UUID);
        if (uuidStr == null || uuidStr.isEmpty())
            return null;
        // Malformed stored strings give null rather than an exception.
        try {
            return UUID.fromString(uuidStr);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public Player getOwner() {
        UUID uuid = getOwnerUUID();
        if (uuid != null && m_9236_() instanceof ServerLevel sl) {
            return sl.m_7654_().m_6846_().m_11259_(uuid);
        }
        return null;
    }

    public void setHiredBy(Player player, int days) {
        if (player == null)
            return;
        // Taken before the owner is overwritten below. It decides between the +5 renewal bonus and
        // the reset to 50.
        boolean isRenewal = isHiredBy(player);

        // Cast to long before multiplying, so large day counts can't overflow int. 30 days is
        // 720000 ticks.
        long addTicks = (long) days * 24000L; // 24000 ticks = 1 ngày Minecraft

        long current = this.m_9236_().m_46467_();
        long newExpire;

        // A renewal by the same owner while the contract is still running extends the old expiry;
        // otherwise days count from now. Expiry 50000 at time 40000 plus 2 days gives 98000. A
        // lapsed or new hire at 40000 gives 88000.
        if (isHiredBy(player) && this.f_19804_.m_135370_(DATA_HIRE_EXPIRE_TIME) > current) {
            newExpire = this.f_19804_.m_135370_(DATA_HIRE_EXPIRE_TIME) + addTicks;
        } else {
            newExpire = current + addTicks;
        }

        this.f_19804_.m_135381_(DATA_OWNER_UUID, player.m_20149_());
        this.f_19804_.m_135381_(DATA_IS_HIRED, true);
        this.f_19804_.m_135381_(DATA_HIRE_EXPIRE_TIME, newExpire);
        this.f_19804_.m_135381_(DATA_GRACE_EXPIRE_TIME, 0L); // Clear grace period upon re-hiring
        this.f_19804_.m_135381_(DATA_IS_DEPARTING, false);
        this.f_19804_.m_135381_(DATA_IS_PATROLLING, false);
        // The patrol anchor moves to where the hire happens.
        this.patrolPos = this.m_20183_();
        this.setAggressionMode(AggressionMode.ALLY);
        this.m_21530_(); // Keep the NPC persistent

        NpcHireManager.registerHiredNpc(player.m_20148_(), this.m_20148_());

        // Thiết lập mức thân thiện linh hoạt
        if (isRenewal) {
            this.addFriendship(5.0F); // Gia hạn thêm 5 điểm thân thiện
        } else if (this.getFriendship() <= 0.0F) {
            this.setFriendship(50.0F); // Đặt lại hảo cảm về mức 50% nếu đã cạn
        }

        // Cập nhật chỉ số dựa trên số ngày trưởng thành hiện tại
        updateAttributesFromGrowth();
    }

    // ===== FRIENDSHIP SYSTEM =====
    public float getFriendship() {
        return this.f_19804_.m_135370_(DATA_FRIENDSHIP);
    }

    public void setFriendship(float val) {
        // Clamped to 0..100.
        float clamped = Math.max(0.0F, Math.min(100.0F, val));
        this.f_19804_.m_135381_(DATA_FRIENDSHIP, clamped);
    }

    public void addFriendship(float delta) {
        this.setFriendship(this.getFriendship() + delta);
    }

    public float getFoodFriendshipGained() {
        return this.foodFriendshipGained;
    }

    public void addFoodFriendship(float delta) {
        float current = this.getFoodFriendshipGained();
        // Food can add at most 15 friendship in total, and the total is saved. At 14.5 gained, an
        // item worth 1.0 adds only 0.5. After that, food still heals but adds no friendship.
        if (current >= 15.0F)
            return;
        float toAdd = Math.min(delta, 15.0F - current);
        this.foodFriendshipGained = current + toAdd;
        this.addFriendship(toAdd);
    }

    // ===== GROWTH AND SKILLS =====
    public int getGrowthDays() {
        return this.f_19804_.m_135370_(DATA_GROWTH_DAYS);
    }

    public void setGrowthDays(int days) {
        // Clamped to 0..50, the same cap updateAttributesFromGrowth applies.
        this.f_19804_.m_135381_(DATA_GROWTH_DAYS, Math.max(0, Math.min(50, days)));
    }

    public String getSkill(int slot) {
        if (slot < 0 || slot >= 4)
            return "";
        return this.skills[slot] != null ? this.skills[slot] : "";
    }

    public boolean isSkillLocked(int slot) {
        if (slot < 0 || slot >= 4)
            return false;
        return this.skillsLocked[slot];
    }

    // Ngưỡng mở khóa thân thiện vĩnh viễn của từng ô kỹ năng
    public static float getRequiredFriendshipForSlot(int slot) {
        // Slot 3 and any unknown slot need 100.
        switch (slot) {
            case 0: return 65.0F; // Ô 1 (Kỹ năng Phòng thủ)
            case 1: return 75.0F; // Ô 2 (Kỹ năng Né tránh)
            case 2: return 95.0F; // Ô 3 (Tuyệt kỹ vũ khí)
            case 3: return 100.0F; // Ô 4 (Thụ động Passive duy nhất)
            default: return 100.0F;
        }
    }

    public boolean isSkillSlotUnlocked(int slot) {
        if (slot < 0 || slot >= 4) return false;
        return this.getFriendship() >= getRequiredFriendshipForSlot(slot);
    }

    public boolean lockSkill(int slot, String skillId) {
        return lockSkill(slot, skillId, false);
    }

    public boolean lockSkill(int slot, String skillId, boolean bypassFriendship) {
        // Checked in order: already locked, then friendship unless bypassed, then slot range. A
        // locked slot can never be replaced through this method.
        if (this.isSkillLocked(slot))
            return false; // Chống ghi đè vĩnh viễn tuyệt đối
        if (!bypassFriendship && !this.isSkillSlotUnlocked(slot)) return false; // Kiểm tra khóa thân thiện
        if (slot < 0 || slot >= 4)
            return false;
        
        this.skills[slot] = skillId != null ? skillId : "";
        this.skillsLocked[slot] = true;
        // Only slot 3 acts here; the other slots' effects are read where they are used.
        this.applySkillBonus(slot, skillId);
        
        if (!this.m_9236_().f_46443_) {
            this.m_5496_(SoundEvents.f_11671_, 1.0F, 1.2F);
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123808_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 20, 0.4, 0.5, 0.4, 0.1);
            }
        }
        return true;
    }

    // Áp dụng hiệu ứng bí kíp thụ động ở slot 3 (cập nhật chỉ số, hồi máu cho Hypervitality)
    public void applySkillBonus(int slot, String skillId) {
        if (slot == 3) {
            updateAttributesFromGrowth();
            if ("hypervitality".equals(skillId)) {
                // Heals 20 on top of the max-health increase from updateAttributesFromGrowth.
                this.m_5634_(20.0F); // Hồi ngay 20 HP khi kích hoạt thành công
            }
        }
    }

    // ===== GLOBAL WEAPON DAMAGE COMPENSATION SCALE =====
    public double getTargetBaseDamage() {
        String entityId = getConfigEntityId();
        
        // Early Game (Mới thuê - Cấp 0)
        if ("npc_shadow_assassin".equals(entityId)) return 7.0;
        // Fixed starting damage for known entity ids. Other ids use config attack_damage, or 10
        // when no config comes back. Keep these paired with the values in getTargetMaxDamage.
        if ("npc_katana_master".equals(entityId)) return 10.0;
        if ("npc_crusader_paladin".equals(entityId)) return 12.0;
        if ("npc_imperial_lancer".equals(entityId)) return 14.0;
        if ("npc_royal_berserker".equals(entityId)) return 16.0;
        if ("npc_bazaar_merchant".equals(entityId)) return 8.0;
        
        EntityConfig cfg = ModConfig.getInstance().getEntityConfig(entityId);
        return cfg != null ? cfg.stats.attack_damage : 10.0;
    }

    public double getTargetMaxDamage() {
        String entityId = getConfigEntityId();

        // Late Game (Bậc Thầy - Cấp 50)
        if ("npc_shadow_assassin".equals(entityId)) return 16.0;
        if ("npc_katana_master".equals(entityId)) return 20.0;
        if ("npc_crusader_paladin".equals(entityId)) return 23.0;
        if ("npc_imperial_lancer".equals(entityId)) return 25.0;
        if ("npc_royal_berserker".equals(entityId)) return 28.0;
        if ("npc_bazaar_merchant".equals(entityId)) return 16.0;

        return 22.0; // Default max
    }

    // Tính mức tăng trưởng sát thương trung bình mỗi ngày (trong khoảng 50 ngày nâng cấp)
    public float getDailyDamageBonus() {
        double start = getTargetBaseDamage();
        double max = getTargetMaxDamage();
        // Per-day damage step. For the shadow assassin, (16 - 7) / 50 = 0.18 per day. An id not in
        // either table goes from its config attack_damage up to 22.
        return (float) ((max - start) / 50.0);
    }

    public double getMainHandDamageModifier() {
        ItemStack mainHand = this.m_21205_();
        if (mainHand.m_41619_()) {
            return 0.0;
        }
        double modDmg = 0.0;
        // Only ADDITION modifiers are summed. Other operations on the weapon are not subtracted by
        // updateAttributesFromGrowth.
        Collection<AttributeModifier> modifiers = mainHand.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_);
        if (modifiers != null) {
            for (AttributeModifier mod : modifiers) {
                if (mod.m_22217_() == AttributeModifier.Operation.ADDITION) {
                    modDmg += mod.m_22218_();
                }
            }
        }
        return modDmg;
    }

    public void updateAttributesFromGrowth() {
        int days = Math.min(50, Math.max(0, getGrowthDays()));
        
        boolean hasPassive = this.isSkillLocked(3);
        String passiveId = this.getSkill(3);

        // 1. Điều chỉnh Máu (Max Health)
        AttributeInstance healthAttr = this.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) {
            double baseHp = 70.0;
            if (hasPassive && "hypervitality".equals(passiveId)) {
                baseHp += 20.0; // Cộng 20 HP theo tác dụng của bí kíp Hypervitality
            }
            
            // Health is 70 plus 8.6 per growth day, capped at 500. With hypervitality the base is
            // 90 and the cap is 520. Day 10 gives 156; day 50 gives exactly 500, or 520 with the
            // skill.
            double bonusHp = days * 8.6; // Mỗi ngày + 8.6 HP
            double maxAllowedHp = 500.0 + (hasPassive && "hypervitality".equals(passiveId) ? 20.0 : 0.0);
            healthAttr.m_22100_(Math.min(maxAllowedHp, baseHp + bonusHp));
            // Lowering max health never leaves current health above it.
            if (this.m_21223_() > (float) healthAttr.m_22115_()) {
                this.m_21153_((float) healthAttr.m_22115_());
            }
        }

        // 2. Điều chỉnh Sát Thương Nền (Base Damage)
        AttributeInstance dmgAttr = this.m_21051_(Attributes.f_22281_);
        if (dmgAttr != null) {
            double startDmg = getTargetBaseDamage();
            double maxDmg = getTargetMaxDamage();
            // Total damage rises linearly from the type's start value to its max over 50 days. A
            // katana master on day 25 gets 10 + 25 * 0.2 = 15. Holding a +7 weapon, its base
            // becomes 8.
            double dailyBonus = (maxDmg - startDmg) / 50.0;
            
            // Tổng sát thương mong muốn của NPC (Sát thương gốc + Vũ khí)
            double targetTotalDmg = startDmg + (days * dailyBonus);

            // Cộng tác dụng thụ động của bí kíp Swordmaster
            // Lưu ý: Berserker được tính chủ động mỗi đòn đánh
            if (hasPassive && "swordmaster".equals(passiveId)) {
                targetTotalDmg += 4.0;
            }

            // Trừ đi sát thương của vũ khí đang cầm để ra sát thương nền (Base value) cho Attribute Instance
            double weaponMod = this.getMainHandDamageModifier();
            // The weapon's additive damage is subtracted so that base plus weapon lands on the
            // target. Base never drops below 1.0, so a weapon stronger than the target pushes the
            // total above it.
            double baseValue = Math.max(1.0, targetTotalDmg - weaponMod);
            dmgAttr.m_22100_(baseValue);
        }

        // 3. Điều chỉnh Sức Mạnh (Knockback Resistance) - Giới hạn an toàn <= 1.0
        AttributeInstance kbAttr = this.m_21051_(Attributes.f_22278_);
        if (kbAttr != null) {
            double baseKb = 0.2;
            if (hasPassive && "endurance".equals(passiveId)) {
                baseKb += 0.3; // Cộng 0.3 kháng đẩy lùi (tổng cộng 0.5)
            }
            // Endurance raises knockback resistance from 0.2 to 0.5. The 1.0 cap is never reached
            // by these values.
            kbAttr.m_22100_(Math.min(1.0, baseKb));
        }

        // 4. Điều chỉnh Giáp Bổ Sung (Extra Armor) cho bí kíp Endurance
        AttributeInstance armorAttr = this.m_21051_(Attributes.f_22284_);
        if (armorAttr != null) {
            // Armor is set to 18, or 20 with endurance. This overwrites the config armor from
            // createAttributes each time it runs.
            double baseArmor = 18.0;
            if (hasPassive && "endurance".equals(passiveId)) {
                baseArmor += 2.0; // Tăng cường thêm 2 điểm giáp bổ sung
            }
            armorAttr.m_22100_(baseArmor);
        }
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        super.m_8061_(slot, stack);
        // Base damage subtracts the weapon's additive damage, so every server-side main-hand
        // change recomputes attributes.
        if (slot == EquipmentSlot.MAINHAND && this.m_9236_() != null && !this.m_9236_().f_46443_) {
            this.updateAttributesFromGrowth();
        }
    }

    @Override
    public void m_5993_(Entity pKilled, int pScoreValue, DamageSource pSource) {
        super.m_5993_(pKilled, pScoreValue, pSource);
        if (this.isHired()) {
            this.addFriendship(0.1F); // Mỗi lần tiêu diệt khi đang được thuê, cộng 0.1 thân thiện
        }
    }

    public void clearHired() {
        // The owner is read before it is cleared; otherwise the registry entry couldn't be found.
        UUID oldOwner = getOwnerUUID();
        if (oldOwner != null) {
            NpcHireManager.unregisterHiredNpc(oldOwner, this.m_20148_());
        }
        this.f_19804_.m_135381_(DATA_OWNER_UUID, "");
        this.f_19804_.m_135381_(DATA_IS_HIRED, false);
        this.f_19804_.m_135381_(DATA_HIRE_EXPIRE_TIME, 0L);
        this.f_19804_.m_135381_(DATA_GRACE_EXPIRE_TIME, 0L);
        this.f_19804_.m_135381_(DATA_IS_DEPARTING, false);
        this.f_19804_.m_135381_(DATA_IS_PATROLLING, false);
        this.patrolPos = BlockPos.f_121853_;
        this.setAggressionMode(AggressionMode.DEFENSIVE);
    }

    public long getHireExpireGameTime() {
        return this.f_19804_.m_135370_(DATA_HIRE_EXPIRE_TIME);
    }

    public long getHireRemainingTicks() {
        long expire = getHireExpireGameTime();
        long current = this.m_9236_().m_46467_();
        // Never negative; 0 once expired.
        return Math.max(0L, expire - current);
    }

    public boolean isInGracePeriod() {
        // 0 means no grace period. Any positive end time counts, even one already passed.
        return this.f_19804_.m_135370_(DATA_GRACE_EXPIRE_TIME) > 0L;
    }

    public boolean isDeparting() {
        return this.f_19804_.m_135370_(DATA_IS_DEPARTING);
    }

    public void setDeparting(boolean departing) {
        this.f_19804_.m_135381_(DATA_IS_DEPARTING, departing);
    }

    // ===== GUIDE SYSTEM =====
    public boolean isGuiding() {
        return this.f_19804_.m_135370_(DATA_IS_GUIDING);
    }

    public boolean hasGuideArrivedAtSite() {
        return this.isGuiding() && this.guideGoal != null && this.guideGoal.hasArrivedAtCurrentSite();
    }

    public boolean isGuideWaiting() {
        return this.f_19804_.m_135370_(DATA_IS_GUIDE_WAITING);
    }

    public void setGuideWaiting(boolean waiting) {
        this.f_19804_.m_135381_(DATA_IS_GUIDE_WAITING, waiting);
        if (waiting) {
            // The wait centre anchors the 13-block fighting limit.
            this.guideWaitCenterPos = this.m_20183_();
            this.m_21573_().m_26573_(); // Lập tức hủy lộ trình hiện tại
        } else {
            this.guideWaitCenterPos = BlockPos.f_121853_;
        }
    }

    public BlockPos getGuideWaitCenterPos() {
        return guideWaitCenterPos != null ? guideWaitCenterPos : BlockPos.f_121853_;
    }

    public BlockPos getGuideTargetPos() {
        return guideTargetPos != null ? guideTargetPos : BlockPos.f_121853_;
    }

    @Nullable
    public Player getGuidePlayer() {
        String uuidStr = this.f_19804_.m_135370_(DATA_GUIDE_PLAYER_UUID);
        // Missing, empty or malformed ids give null, and clients always get null.
        if (uuidStr == null || uuidStr.isEmpty() || !(this.m_9236_() instanceof ServerLevel sl))
            return null;
        try {
            return sl.m_7654_().m_6846_().m_11259_(UUID.fromString(uuidStr));
        } catch (Exception e) {
            return null;
        }
    }

    // ===== SMOOTH FACE TALKING SYSTEM =====
    private java.util.UUID talkingPlayerUUID = null;
    private long talkingStartGameTime = 0L;

    public boolean isTalking() {
        return this.talkingPlayerUUID != null;
    }

    public void startTalking(Player player) {
        if (player == null) return;
        this.talkingPlayerUUID = player.m_20148_();
        this.talkingStartGameTime = this.m_9236_().m_46467_();
        // Navigation stops at once.
        this.m_21573_().m_26573_();
        
        // Xoay mặt cơ thể ngay
        this.m_21563_().m_24960_(player, 60.0F, 60.0F);
        double dx = player.m_20185_() - this.m_20185_();
        double dz = player.m_20189_() - this.m_20189_();
        // A player due +Z gives atan2(1, 0) = 90°, minus 90 = 0. Body, head and yaw are all set,
        // so the turn is immediate.
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        this.m_146922_(yaw);
        this.m_5616_(yaw);
        this.m_5618_(yaw);
    }

    public void stopTalking() {
        this.talkingPlayerUUID = null;
        this.talkingStartGameTime = 0L;
    }

    @Nullable
    public Player getTalkingPlayer() {
        if (this.talkingPlayerUUID != null && this.m_9236_() instanceof ServerLevel sl) {
            return sl.m_7654_().m_6846_().m_11259_(this.talkingPlayerUUID);
        }
        return null;
    }

    public void setGuideTargetPos(BlockPos targetPos) {
        this.guideTargetPos = targetPos != null ? targetPos : BlockPos.f_121853_;
    }

    public int getQuestItemCount(Player player) {
        if (player == null)
            return 0;
        List<QuestEntry> quests = NpcQuestManager.getQuestsForNpc(this);
        int stage = getComboTier() - 1;
        if (stage < 0 || stage >= quests.size())
            return 0;
        QuestEntry quest = quests.get(stage);
        return NpcQuestManager.countItem(player, quest.requiredItem);
    }

    public int getQuestRequiredCount() {
        List<QuestEntry> quests = NpcQuestManager.getQuestsForNpc(this);
        int stage = getComboTier() - 1;
        if (stage < 0 || stage >= quests.size())
            return 1;
        return quests.get(stage).requiredCount;
    }

    public boolean hasRequiredQuestItems(Player player) {
        if (player == null)
            return false;
        return getQuestItemCount(player) >= getQuestRequiredCount();
    }

    public void startGuiding(Player player, BlockPos targetPos) {
        this.m_21530_();
        this.f_19804_.m_135381_(DATA_IS_GUIDING, true);
        // A null player stores "", so isGuidingPlayer never matches.
        this.f_19804_.m_135381_(DATA_GUIDE_PLAYER_UUID, player != null ? player.m_20149_() : "");
        this.guideTargetPos = targetPos != null ? targetPos : BlockPos.f_121853_;
        if (this.guideGoal != null) {
            this.guideGoal.setArrivedAtCurrentSite(false);
        }
        this.m_21573_().m_26573_(); // Lập tức hủy mọi quỹ đạo di chuyển cũ trước khi khởi tạo lộ trình mới
        this.m_5496_(com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_GREETING.get(), 1.0f, 1.0f); // Phát âm thanh chào
    }

    public void stopGuiding() {
        this.f_19804_.m_135381_(DATA_IS_GUIDING, false);
        this.f_19804_.m_135381_(DATA_IS_GUIDE_WAITING, false);
        this.guideWaitCenterPos = BlockPos.f_121853_;
        this.f_19804_.m_135381_(DATA_GUIDE_PLAYER_UUID, "");
        this.guideTargetPos = BlockPos.f_121853_;
        if (this.guideGoal != null) {
            this.guideGoal.setArrivedAtCurrentSite(false);
        }
        this.m_21573_().m_26573_(); // Hủy lập tức tuyến đường di chuyển cũ
    }

    public void finishGuiding(Player player) {
        this.stopGuiding();
        this.m_5496_(com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_VOICE_GUIDE_ARRIVED.get(), 1.0f, 1.0f);
        if (player != null) {
            EpicNpcGuideGoal.showGuideDialogue(
                    player,
                    Component.m_237110_("message.nicelight_epic_combatants.guide_arrived", this.m_5446_().getString()),
                    com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_VOICE_GUIDE_ARRIVED.get());
        }
    }

    public void finishGuidingWithSuccess(Player player) {
        this.stopGuiding();
        
        // Agree response sound for global quest collection
        this.m_5496_(com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_AGREE.get(), 1.0f, 1.0f);

        if (player != null) {
            Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_items_complete", this.m_5446_().getString());
            EpicNpcGuideGoal.showGuideDialogue(player, msg, com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_AGREE.get());
        }
    }

    public boolean isGuidingPlayer(Player player) {
        if (!this.isGuiding() || player == null)
            return false;
        String uuidStr = this.f_19804_.m_135370_(DATA_GUIDE_PLAYER_UUID);
        return player.m_20149_().equals(uuidStr);
    }

    public EpicNpcGuideGoal getGuideGoal() {
        return this.guideGoal;
    }

    public void onPlayerChestInteraction(Player player, BlockPos chestPos) {
        if (this.guideGoal != null && this.isGuiding() && this.isGuidingPlayer(player)) {
            this.guideGoal.onChestInteracted(chestPos);
        }
    }

    public void onPlayerItemPickup(Player player, ItemStack stack) {
        if (this.guideGoal != null && this.isGuiding() && this.isGuidingPlayer(player)) {
            this.guideGoal.onItemPickedUp(stack);
        }
    }

    // ===== COMPANION STANCE SYSTEM =====
    public CompanionStance getCompanionStance() {
        try {
            // Falls back to FOLLOW if the stored id can't be read.
            return CompanionStance.fromOrdinal(this.f_19804_.m_135370_(DATA_COMPANION_STANCE));
        } catch (Throwable t) {
            return CompanionStance.FOLLOW;
        }
    }

    public void setCompanionStance(CompanionStance stance) {
        if (stance == null) {
            stance = CompanionStance.FOLLOW;
        }
        this.f_19804_.m_135381_(DATA_COMPANION_STANCE, stance.getId());
        // The patrol flag is kept in step with the stance.
        this.f_19804_.m_135381_(DATA_IS_PATROLLING, stance == CompanionStance.PATROL);
        
        // PATROL and STAND_GUARD anchor at the current position.
        if (stance == CompanionStance.PATROL || stance == CompanionStance.STAND_GUARD) {
            this.setPatrolPos(this.m_20183_());
        }
        this.m_21573_().m_26573_(); // Hủy đường đi hiện tại lập tức để tuân lệnh mới
    }

    public boolean isFollowing() {
        // The raw ids 0, 1 and 2 must match CompanionStance.getId for FOLLOW, PATROL and
        // STAND_GUARD.
        return this.f_19804_.m_135370_(DATA_COMPANION_STANCE) == 0;
    }

    public boolean isPatrolling() {
        return this.f_19804_.m_135370_(DATA_COMPANION_STANCE) == 1;
    }

    public boolean isStandingGuard() {
        return this.f_19804_.m_135370_(DATA_COMPANION_STANCE) == 2;
    }

    public void setPatrolling(boolean patrolling) {
        this.setCompanionStance(patrolling ? CompanionStance.PATROL : CompanionStance.FOLLOW);
    }

    public BlockPos getPatrolPos() {
        // The default stored value counts as unset and is replaced by the current position.
        return patrolPos != null && !patrolPos.equals(BlockPos.f_121853_) ? patrolPos : this.m_20183_();
    }

    public void setPatrolPos(BlockPos pos) {
        this.patrolPos = pos != null ? pos : BlockPos.f_121853_;
    }

    /**
     * Toggles patrol state and returns the new state.
     */
    public boolean togglePatrol() {
        // Turning patrol off always goes to FOLLOW, even from STAND_GUARD.
        boolean nextState = !isPatrolling();
        setPatrolling(nextState);
        return nextState;
    }

    /**
     * Every target assignment passes through here. Guiding en route, allied players and anything
     * canAttackTarget rejects all become null.
     */
    @Override
    public void m_6710_(@Nullable LivingEntity target) {
        // Đang đi dẫn đường mà chưa đến nơi không được tấn công
        if (this.isGuiding() && !this.hasGuideArrivedAtSite() && !this.isGuideWaiting()) {
            super.m_6710_(null);
            return;
        }
        // Người chơi đồng minh không bao giờ bị đặt làm mục tiêu
        if (target instanceof Player p && this.isAlliedWith(p)) {
            super.m_6710_(null);
            return;
        }
        // Đối tượng không hợp lệ không bị đặt làm mục tiêu
        if (target != null && !this.canAttackTarget(target)) {
            super.m_6710_(null);
            return;
        }
        super.m_6710_(target);
    }

    /**
     * Allied players are never recorded.
     */
    @Override
    public void m_6703_(@Nullable LivingEntity entity) {
        // Người chơi đồng minh không được ghi nhận là kẻ tấn công
        if (entity instanceof Player p && this.isAlliedWith(p)) {
            return;
        }
        super.m_6703_(entity);
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    /**
     * Applies the same allied, guiding and canAttackTarget rules, then the inherited check.
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        if (target instanceof Player p && this.isAlliedWith(p)) {
            return false;
        }
        if (this.isGuiding() && !this.hasGuideArrivedAtSite() && !this.isGuideWaiting())
            return false;
                 if (!this.canAttackTarget(target))
            return false;
        return super.m_6779_(target);
    }

    public boolean canAttackTarget(LivingEntity target) {
        // Rules run in order and the first match decides: exclusions first, then mode and range
        // limits, then per-type rules.
        if (target == null || target == this || !target.m_6084_()) {
            return false;
        }

        // Người chơi có quan hệ liên minh không bao giờ bị tấn công
        if (target instanceof Player p && this.isAlliedWith(p)) {
            return false;
        }

        // Khi đang dẫn đường mà chưa dẫn đến nơi thì không tấn công ai hết
        if (this.isGuiding() && !this.hasGuideArrivedAtSite() && !this.isGuideWaiting()) {
            return false;
        }

        AggressionMode mode = this.getAggressionMode();
        // QUEST_LOCKED behaves exactly like PASSIVE here.
        if (mode == AggressionMode.PASSIVE || mode == AggressionMode.QUEST_LOCKED) { // QUEST_LOCKED xử lý như passive
            return false;
        }

        // Đang rời đi sau khi hết hợp đồng
        if (this.isDeparting()) {
            return false;
        }

        // Bazaar Merchant (NPC Buôn bán) chỉ phản kháng khi bị tấn công trực diện
        String entityId = this.getConfigEntityId();
        if ("npc_bazaar_merchant".equals(entityId)) {
            // The merchant only hits back at its last attacker, before any range limit applies.
            return target == this.m_21188_();
        }

        // Giới hạn 13 blocks (169 bình phương) quanh vị trí đợi, 8 blocks (64 bình phương) quanh vị trí canh gác
        if (this.isGuideWaiting()) {
            BlockPos waitPos = this.getGuideWaitCenterPos();
            if (waitPos == null || waitPos.equals(BlockPos.f_121853_)) {
                waitPos = this.m_20183_();
            }
            // While waiting, the target must be within 13 blocks (169 squared) of the middle of
            // the wait centre block. The centre falls back to the current position when unset.
            if (target.m_20275_(waitPos.m_123341_() + 0.5, waitPos.m_123342_(), waitPos.m_123343_() + 0.5) > 169.0) {
                return false;
            }
        }
        if (this.isStandingGuard()) {
            BlockPos guardPos = this.getPatrolPos();
            // In guard stance, the target's block must be within 8 blocks (64 squared) of the
            // anchor.
            if (guardPos != null && target.m_20183_().m_123331_(guardPos) > 64.0) {
                return false;
            }
        }

        Player owner = this.getOwner();
        Player guidePlayer = this.getGuidePlayer();

        // Không tấn công người chơi liên minh
        if (target instanceof Player p1 && this.isAlliedWith(p1))
            return false;

        // Cấm tấn công chủ nhân hoặc người chơi mà mình đang dẫn đường
        if ((owner != null && target == owner) || (guidePlayer != null && target == guidePlayer)) {
            return false;
        }

        // Chỉ đánh trả NPC đồng loại đã tấn công mình
        if (target instanceof EpicNpcEntity) {
            // Other EpicNpcEntity instances are targets only if they hurt this one.
            return target == this.m_21188_();
        }

        // Không tấn công dân làng, thương nhân (AbstractVillager), vật nuôi (Animal)
        if (target instanceof AbstractVillager || target instanceof Animal) {
            // Villagers and animals are never targets, even after hitting this NPC.
            return false;
        }

        // Xử lý riêng các thực thể là Player theo luật PVP
        if (target instanceof Player targetPlayer) {
            // Players are targeted only when they pass every check below and last hurt this NPC or
            // its owner.
            if (targetPlayer.m_7500_() || targetPlayer.m_5833_()) return false;
            if (this.isAlliedWith(targetPlayer)) return false;

            if (this.m_9236_() instanceof ServerLevel sl) {
                if (!sl.m_7654_().m_129799_())
                    return false;
            }

            if (owner != null && owner.m_7307_(targetPlayer))
                return false;

            // Chỉ tấn công người chơi đã đánh NPC này hoặc đã đánh chủ nhân
            return target == this.m_21188_() || (owner != null && target == owner.m_21188_());
        }

        // Người sắt và người tuyết (IronGolem / SnowGolem) chỉ bị đánh trả
        if (target instanceof IronGolem || target instanceof SnowGolem) {
            // Golems are targets only after hitting this NPC.
            return target == this.m_21188_();
        }

        // Thù địch hoàn toàn với Monster, Enemy, boss, và các quái vật mod
        boolean isMonster = target instanceof Enemy
                || target instanceof Monster
                || target.m_6095_().m_20674_() == MobCategory.MONSTER
                || target instanceof EpicCombatMobEntity
                || target instanceof WitherBoss
                || target instanceof EnderDragon
                || target.m_6095_().m_20675_().toLowerCase(Locale.ROOT).contains("boss");

        // Anything counted as a monster is always a target, including any type whose description
        // id contains "boss".
        if (isMonster) {
            return true;
        }

        // Mob đang nhắm vào NPC, chủ nhân hoặc người được dẫn đường
        if (target instanceof Mob mob) {
            LivingEntity mobTarget = mob.m_5448_();
            if (mobTarget != null && (mobTarget == this || (owner != null && mobTarget == owner)
                    || (guidePlayer != null && mobTarget == guidePlayer))) {
                // Mobs targeting this NPC, the owner or the guide player are targets.
                return true;
            }
        }

        // Đánh trả kẻ đã tấn công mình, chủ nhân hoặc người được dẫn đường, hoặc mục tiêu họ vừa đánh
        if (target == this.m_21188_()) {
            if (target instanceof Player p2 && this.isAlliedWith(p2))
                return false;
            return true;
        }
        // So is whatever last hurt, or was last hit by, the owner or guide player.
        if (owner != null && (target == owner.m_21188_() || target == owner.m_21214_()))
            return true;
        if (guidePlayer != null && (target == guidePlayer.m_21188_() || target == guidePlayer.m_21214_()))
            return true;

        // Các trường hợp còn lại để trung lập hòa bình
        return false;
    }

    public void sendCenterNotice(Player player, Component text, int durationTicks) {
        if (player instanceof ServerPlayer sp) {
            com.daldania.nicelight.epiccombatants.network.ModMessages.sendToPlayer(
                    new com.daldania.nicelight.epiccombatants.network.NpcSpeechPacket(text, durationTicks, true),
                    sp);
        }
    }

    // ===== INTERACTION (Right Click to open Menu or assign quests) =====
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The client returns SUCCESS without acting; all interaction runs on the server.
        if (player.m_9236_().f_46443_)
            return InteractionResult.SUCCESS;

        ItemStack held = player.m_21120_(hand);

        // Đặt tên NPC bằng giấy đặt tên (Name Tag)
        if (held.m_150930_(Items.f_42656_) && held.m_41788_()) {
            // A named name tag renames the NPC. It is consumed unless f_35937_ is set.
            this.setNpcPersonalName(held.m_41786_().getString());
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            player.m_5496_(SoundEvents.f_11671_, 1.0f, 1.2f);
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }

        // Hành vi khi nhấn Shift + Chuột phải (Sneak Interaction)
        if (player.m_6047_()) {
            // Tạm dừng / Tiếp tục dẫn đường nếu đang guide
            if (this.isGuiding() && this.isGuidingPlayer(player)) {
                // Sneaking while guiding toggles waiting and returns before weapon or stance
                // handling.
                boolean nowWaiting = !this.isGuideWaiting();
                this.setGuideWaiting(nowWaiting);
                this.m_21573_().m_26573_();
                
                if (nowWaiting) {
                    this.m_5496_(com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_GREETING.get(), 1.0F, 1.0F); // Âm thanh phản hồi tạm dừng
                    Component waitText = Component.m_237115_("message.nicelight_epic_combatants.guide_wait_here");
                    this.sendCenterNotice(player, waitText, 80);
                } else {
                    this.m_5496_(com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_AGREE.get(), 1.0F, 1.0F); // Âm thanh tiếp tục nhận lệnh
                    Component resumeText = Component.m_237115_("message.nicelight_epic_combatants.guide_resume");
                    this.sendCenterNotice(player, resumeText, 60);
                    if (this.guideGoal != null) {
                        this.guideGoal.navigateToTarget();
                    }
                }
                return InteractionResult.SUCCESS;
            }
            
            // Giao vũ khí cho NPC (Kiếm hoặc đinh ba)
            if (!held.m_41619_() && (held.m_41720_() instanceof SwordItem || held.m_41720_() instanceof TridentItem)) {
                // A copy is equipped; the player's stack is left in place.
                if (held.m_41720_() instanceof TridentItem) {
                    this.setCombatStyle(CombatStyle.SPEAR);
                }
                this.m_8061_(EquipmentSlot.MAINHAND, held.m_41777_());
                this.m_5496_(SoundEvents.f_11677_, 1.0f, 1.0f);
                player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.npc_equip_weapon", this.getCombatStyle().getId()), true);
                return InteractionResult.SUCCESS;
            }

            // Shift + RightClick: Chuyển đổi trạng thái đi theo / Tuần / Canh
            if (this.isHiredBy(player)) {
                CompanionStance[] stances = CompanionStance.values();
                // Cycles to the next stance, wrapping from the last back to the first.
                int nextIdx = (this.getCompanionStance().ordinal() + 1) % stances.length;
                CompanionStance nextStance = stances[nextIdx];
                
                this.setCompanionStance(nextStance);
                
                if (nextStance == CompanionStance.FOLLOW) {
                    this.m_5496_(SoundEvents.f_11871_, 1.0F, 1.2F);
                } else if (nextStance == CompanionStance.PATROL) {
                    this.m_5496_(SoundEvents.f_12346_, 1.0F, 1.0F);
                } else {
                    this.m_5496_(SoundEvents.f_11677_, 1.0F, 1.0F);
                }
                
                player.m_5661_(Component.m_237110_(nextStance.getMessageKey(), this.m_5446_().getString()), true);
                return InteractionResult.SUCCESS;
            }

            // Shift + RightClick khi chưa được thuê vẫn chuyển dạng
            // chiến đấu (Aggression)
            AggressionMode[] modes = AggressionMode.values();
            // Any player who isn't the owner cycles the aggression mode the same way.
            int nextIdx = (this.getAggressionMode().ordinal() + 1) % modes.length;
            this.setAggressionMode(modes[nextIdx]);
            player
                    .m_5661_(Component.m_237110_("message.nicelight_epic_combatants.npc_switch_mode",
                            modes[nextIdx].getId()), true);
            this.m_5496_((SoundEvent) SoundEvents.f_12490_.get(), 1.0f, 1.0f);
            return InteractionResult.SUCCESS;
        }

        // Cho NPC ăn thực phẩm
        if (this.isHiredBy(player) && !held.m_41619_()) {
            // Feeding only works for the owner. An unrecognised item falls through to guide and
            // quest handling.
            float friendshipGain = 0.0F;
            float healAmount = 0.0F;
            boolean isFoodItem = false;

            // Three food tiers give friendship and healing of 1.0 and 50, 0.5 and 20, or 0.1 and
            // 6.
            if (held.m_150930_(Items.f_42437_)) {
                friendshipGain = 1.0F;
                healAmount = 50.0F;
                isFoodItem = true;
            } else if (held.m_150930_(Items.f_42436_)) {
                friendshipGain = 0.5F;
                healAmount = 20.0F;
                isFoodItem = true;
            } else if (held.m_150930_(Items.f_42406_) ||
                       held.m_150930_(Items.f_42580_) ||
                       held.m_150930_(Items.f_42486_) ||
                       held.m_150930_(Items.f_42659_) ||
                       held.m_150930_(Items.f_42582_) ||
                       held.m_150930_(Items.f_42698_) ||
                       held.m_150930_(Items.f_42530_) ||
                       held.m_150930_(Items.f_42531_)) { // Thức ăn thường (+6 HP, +0.1 thân thiện)
                friendshipGain = 0.1F;
                healAmount = 6.0F;
                isFoodItem = true;
            }

            if (isFoodItem) {
                if (!player.m_150110_().f_35937_) {
                    held.m_41774_(1);
                }
                this.m_5634_(healAmount); // Hồi phục tinh lực
                // The gain goes through the 15-point food cap.
                this.addFoodFriendship(friendshipGain); // Cộng thân thiện theo bậc
                
                this.m_5496_(SoundEvents.f_11912_, 1.0F, 1.0F);
                if (this.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123750_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 6, 0.4, 0.4, 0.4, 0.1);
                }
                
                player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.npc_fed", this.m_5446_().getString(),
                        String.format(java.util.Locale.ROOT, "%.1f", this.getFriendship())), true);
                return InteractionResult.m_19078_(player.m_9236_().f_46443_);
            }
        }

        // Đang trong quá trình dẫn đường
        if (this.isGuiding() && this.isGuidingPlayer(player)) {
            // Trả vật phẩm nhiệm vụ khi đang dẫn đường
            if (this.hasRequiredQuestItems(player)) {
                // Turning in quest items while guiding ends the guide before the quest is handled.
                this.finishGuidingWithSuccess(player);
                NpcQuestManager.handleQuestInteraction(this, player);
                return InteractionResult.SUCCESS;
            }
            // Đang trạng thái đứng đợi người chơi
            if (this.isGuideWaiting()) {
                this.m_5496_(com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_GREETING.get(), 1.0F, 1.0F); // Thoại thông báo đang đứng đợi
                Component waitText = Component.m_237115_("message.nicelight_epic_combatants.guide_wait_here");
                this.sendCenterNotice(player, waitText, 80);
                return InteractionResult.SUCCESS;
            }
            // Dẫn sang điểm đích kế tiếp khi đã đến điểm đích trước đó hoặc người chơi đã đuổi tới bên cạnh
            if (this.guideGoal != null && (this.guideGoal.hasArrivedAtCurrentSite() || this.guideGoal.isPlayerAtCurrentSite(player))) {
                // Moves to the next site when the NPC has arrived or the player has reached the
                // current site.
                this.guideGoal.proceedToNextSite(player);
                return InteractionResult.SUCCESS;
            }
            // Nếu đang đi theo phía sau, thử tiếp tục dẫn đường
            if (this.guideGoal != null && this.guideGoal.isFollowingBehind()) {
                this.guideGoal.tryResumeGuiding(player);
                return InteractionResult.SUCCESS;
            }
            // Chặn không cho mở Menu khi đang bận dẫn đường
            Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_on_the_way",
                    this.m_5446_().getString());
            EpicNpcGuideGoal.showGuideDialogue(player, msg, com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_VOICE_GUIDE_ON_WAY.get());
            this.m_5496_(com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_VOICE_GUIDE_ON_WAY.get(), 1.0f, 1.0f);
            return InteractionResult.SUCCESS;
        }

        // Mở tương tác nhiệm vụ cho toàn bộ Knight (bao gồm hired và chưa hired)
        try {
            // Any failure in quest handling is logged, and the click still returns SUCCESS.
            NpcQuestManager.handleQuestInteraction(this, player);
        } catch (Throwable t) {
            com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.error(
                    "[NicelightEpicCombatants] Error interacting with NPC {}: ", this.m_7755_().getString(), t);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        if (!this.m_9236_().f_46443_) {
            // Giảm bộ đếm hồi chiêu nhảy hỗ trợ
            if (this.cornerJumpCooldown > 0) {
                this.cornerJumpCooldown--;
            }
            
            // Đếm thời gian ngâm mình trong nước
            boolean isConsideredSwimming = this.m_20069_() && (!this.m_20096_() || this.m_204036_(net.minecraft.tags.FluidTags.f_13131_) >= 0.4);
            // In water, this counts as swimming unless the NPC is on the ground with a water
            // reading under 0.4. Any other tick resets the counter to 0.
            if (isConsideredSwimming) {
                this.waterSubmergedTicks++;
            } else {
                this.waterSubmergedTicks = 0;
            }
            
            // Nếu ngâm mình quá 1.5 giây (30 ticks), thử nhảy lên bờ
            if (this.waterSubmergedTicks >= 30 && !this.m_20096_()) {
                // After 30 swimming ticks off the ground, a shore jump is tried every tick; its
                // own 20-tick cooldown limits how often it fires.
                this.handleWaterShoreEscape();
            }

            // Quyết định bật chạy nhanh (Sprint) cho NPC

            boolean shouldSprint;
            if (this.isGuiding()) {
                shouldSprint = this.guideGoal != null && this.guideGoal.isAcceleratingOvertake();
            } else {
                double hSpeedSq = this.m_20184_().m_165925_();
                // Outside guiding, sprinting follows speed: squared horizontal speed above 0.035,
                // about 0.19 blocks per tick.
                shouldSprint = hSpeedSq > 0.035;
            }
            if (shouldSprint && !this.m_20142_()) {
                this.m_6858_(true);
            } else if (!shouldSprint && this.m_20142_()) {
                this.m_6858_(false);
            }

            // Every 40 ticks a 100-tick effect with the configured amplifier is reapplied, so it
            // never runs out between refreshes.
            if (this.f_19797_ % 40 == 0) {
                int regenLevel = com.daldania.nicelight.epiccombatants.config.ModConfig.getInstance().global.npc_regen_level;
                this.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, regenLevel, false, false, true));
            }
            
            // Đảm bảo có mặt trong registry của NpcHireManager
            if (this.f_19797_ % 60 == 0) {
                // While hired, the NPC re-registers every 60 ticks, on top of registering at hire
                // and at load.
                if (this.isHired()) {
                    UUID owner = this.getOwnerUUID();
                    if (owner != null) {
                        NpcHireManager.registerHiredNpc(owner, this.m_20148_());
                    }
                }
            }
            
            // Ngăn chặn kẹt trong block hoặc rơi xuống vực
            if (this.f_19797_ <= 20 || this.f_19789_ > 6.0f || this.m_20186_() < this.m_9236_().m_141937_() + 10 || this.m_5830_()) {
                // Runs for the first 20 ticks, after more than 6 blocks of fall, within 10 blocks
                // of the world bottom, or when m_5830_ is true. ensureSafeGroundPosition only
                // moves the NPC when suffocating or in falling danger.
                this.ensureSafeGroundPosition();
            }

            // Xoay mặt trực diện khi đang nói chuyện với người chơi
            if (this.isTalking()) {
                Player tp = this.getTalkingPlayer();
                // Talking ends when the player is gone or dead, more than 8 blocks away (64
                // squared), or 1200 ticks after it began.
                if (tp != null && tp.m_6084_() && this.m_20280_(tp) <= 64.0 && this.m_9236_().m_46467_() - this.talkingStartGameTime <= 1200L) {
                    this.m_21573_().m_26573_(); // Đứng yên một chỗ
                    this.m_21563_().m_24960_(tp, 30.0F, 30.0F);
                } else {
                    this.stopTalking();
                }
            }

            // Cập nhật Trạng thái Thuê Mướn & thời gian ân hạn
            if (this.isHired() && !this.isDeparting()) {
                long currentTime = this.m_9236_().m_46467_();
                long expireTime = this.getHireExpireGameTime();
                long graceExpire = this.f_19804_.m_135370_(DATA_GRACE_EXPIRE_TIME);

                // Expiry happens in two steps. At expiry, a 6000-tick grace period starts and the
                // owner is warned. Once game time reaches the grace end, the NPC departs. An
                // expiry at 100000 means departure at 106000.
                if (currentTime >= expireTime) {
                    if (graceExpire <= 0L) {
                        // Hết hạn hợp đồng: bắt đầu thời gian ân hạn (Grace Period) 5 phút (6000 ticks)
                        this.f_19804_.m_135381_(DATA_GRACE_EXPIRE_TIME, currentTime + 6000L);
                        Player pOwner = this.getOwner();
                        if (pOwner != null) {
                            EpicNpcGuideGoal.showGuideDialogue(pOwner,
                                    Component.m_237110_("message.nicelight_epic_combatants.hire_expired_warning", this.m_5446_().getString()),
                                    net.minecraft.sounds.SoundEvents.f_11668_);
                        }
                    } else if (currentTime >= graceExpire) {
                        // Hết thời gian ân hạn: rời đi, khôi phục tự do (Bật IsDeparting)
                        Player pOwner = this.getOwner();
                        if (pOwner != null) {
                            EpicNpcGuideGoal.showGuideDialogue(pOwner,
                                    Component.m_237110_("message.nicelight_epic_combatants.hire_departed", this.m_5446_().getString()),
                                    com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_REFUSE.get());
                        }
                        
                        // With the hire flag off, this block stops running and the departing
                        // branch below takes over from the next tick.
                        this.f_19804_.m_135381_(DATA_IS_DEPARTING, true);
                        this.f_19804_.m_135381_(DATA_IS_HIRED, false);
                        this.f_19804_.m_135381_(DATA_OWNER_UUID, "");
                        this.setAggressionMode(AggressionMode.PASSIVE);
                    }
                }

                // Tự động tăng cường Chỉ số & điểm Thân thiện liên tục
                float currentFriendship = this.getFriendship();
                
                // Đếm ngày trưởng thành khi thân thiện đạt 100%
                if (currentFriendship >= 100.0F && this.getGrowthDays() < 50) {
                    // Growth needs friendship held at 100. The first qualifying tick only stamps
                    // the time; each later 24000 ticks adds a day and restamps. A stamp at 10000
                    // gives the next day at 34000. Dropping below 100 clears the stamp and the
                    // wait starts over.
                    long lastGrowth = this.lastGrowthTime;
                    if (lastGrowth == 0L) {
                        this.lastGrowthTime = currentTime;
                    } else if (currentTime - lastGrowth >= 24000L) {
                        this.setGrowthDays(this.getGrowthDays() + 1);
                        this.lastGrowthTime = currentTime;
                        this.updateAttributesFromGrowth();
                        this.m_5634_(8.6F); // Hồi 8.6 máu khi đạt 1 mốc ngày
                        
                        this.m_5496_(SoundEvents.f_12275_, 1.0F, 1.5F);
                        if (this.m_9236_() instanceof ServerLevel sl) {
                            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123767_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 25, 0.5, 0.6, 0.5, 0.1);
                        }
                    }
                } else if (currentFriendship < 100.0F && this.lastGrowthTime != 0L) {
                    this.lastGrowthTime = 0L; // Gián đoạn khi rớt thân thiện xuống dưới 100%
                }

                // Giảm thân thiện chậm rãi khi đang trong thời gian ân hạn (Grace Period)
                if (this.isInGracePeriod() && this.f_19797_ % 6000 == 0) { // Cứ 5 phút (6000 ticks) giảm 1 điểm
                    // Counted with f_19797_ rather than game time, unlike the grace check above.
                    // It takes one point each time that counter hits a multiple of 6000 during
                    // grace.
                    this.addFriendship(-1.0F);
                }

                // Hồi lại Sinh lực tự nhiên khi thân thiện rất mạnh (>= 80%)
                if (currentFriendship >= 80.0F && this.m_21223_() < this.m_21233_()) {
                    if (!this.m_21023_(MobEffects.f_19605_)) {
                        this.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, false, true)); // Hồi phục cấp 2
                    }
                }

                // Cứu hộ khẩn cấp (Emergency Rescue/Anti-Suicide)
                if (this.m_20077_() || this.m_20186_() < this.m_9236_().m_141937_() - 5) { // Rơi quá 5 blocks dưới đáy thế giới
                    // Only reached while hired: when m_20077_ is true or more than 5 blocks below
                    // the world bottom.
                    this.emergencyRescueToOwner();
                }
            }

            // Tự động biến mất khi đang rời đi
            if (this.isDeparting()) {
                this.departingTicks++;
                if (this.departingTicks % 20 == 0) {
                    // Mỗi giây chạy tới một điểm ngẫu nhiên trong phạm vi 25 block
                    double rx = this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 50.0;
                    // Every 20 ticks, a new point up to 25 blocks away on each axis is picked, at
                    // speed 1.2.
                    double rz = this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 50.0;
                    this.m_21573_().m_26519_(rx, this.m_20186_(), rz, 1.2);
                }
                // Sau 10 giây (200 ticks) thì biến tan trong khói
                if (this.departingTicks >= 200) {
                    if (this.m_9236_() instanceof ServerLevel sl) {
                        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 20, 0.4, 0.6, 0.4, 0.05);
                        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 15, 0.3, 0.4, 0.3, 0.05);
                    }
                    // Removed after 200 departing ticks. departingTicks is not saved, so a reload
                    // restarts the count.
                    this.m_146870_();
                }
            }

            // Target scanning (runs every 10 ticks for efficiency)
            if (this.f_19797_ % 10 == 0) {
                // Không giữ mục tiêu khi đang dẫn đường
                if (this.isGuiding() && !this.hasGuideArrivedAtSite() && !this.isGuideWaiting()) {
                    // The scan runs every 10 ticks. Guiding en route drops any target. While
                    // waiting, the NPC fights within 13 blocks of the wait centre. Otherwise,
                    // hired or arrived NPCs assist their companion.
                    this.m_6710_(null);
                } else if (this.isGuideWaiting()) {
                    // Đang đứng đợi người chơi: Vẫn cho phép bắt Monster xung quanh (trong bán kính 13 blocks) để chiến đấu
                    BlockPos center = this.getGuideWaitCenterPos();
                    if (center == null || center.equals(BlockPos.f_121853_)) {
                        center = this.m_20183_();
                    }
                    
                    // Bỏ mục tiêu ở xa hơn 13 blocks so với vị trí đợi
                    if (this.m_5448_() != null && (this.m_5448_().m_20275_(center.m_123341_() + 0.5, center.m_123342_(), center.m_123343_() + 0.5) > 169.0)) {
                        // 169 is 13 squared, measured from the middle of the wait centre block.
                        // This matches the limit in canAttackTarget.
                        this.m_6710_(null);
                    }

                    if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
                        AABB guardBox = new AABB(center).m_82400_(13.0);
                        List<Mob> monsters = this.m_9236_().m_6443_(Mob.class, guardBox, m -> m.m_6084_() && this.canAttackTarget(m) && this.m_142582_(m));
                        if (!monsters.isEmpty()) {
                            // The nearest visible candidate by squared distance wins.
                            monsters.sort(Comparator.comparingDouble(m -> m.m_20280_(this)));
                            this.m_6710_(monsters.get(0));
                        }
                    }
                } else if ((this.isHired() || this.hasGuideArrivedAtSite()) && !this.isGuideWaiting()) {
                    // Hợp tác chiến đấu: Tấn công mục tiêu của chủ nhân hoặc kẻ đang tấn công chủ nhân
                    Player companion = this.isGuiding() ? this.getGuidePlayer() : this.getOwner();
                    // The companion is the guide player while guiding, otherwise the owner.
                    if (companion != null && companion.m_6084_() && !companion.m_5833_()) {
                        // Bỏ mục tiêu khi đi quá xa (12 blocks) ở chế độ FOLLOW
                        if (this.m_5448_() != null && this.isFollowing() && (this.m_20280_(companion) > 144.0 || this.m_5448_().m_20280_(companion) > 144.0)) {
                            // In FOLLOW stance, the target is dropped when the NPC or its target
                            // is more than 12 blocks (144 squared) from the companion.
                            this.m_6710_(null);
                            this.m_21573_().m_26573_(); // Hủy chuyển động đuổi theo
                        }

                        LivingEntity attacker = companion.m_21188_();
                        // Falls back to whoever last hurt this NPC when the companion has no live
                        // attacker.
                        if (attacker == null || !attacker.m_6084_()) {
                            attacker = this.m_21188_();
                        }

                        if (attacker != null && attacker.m_6084_() && attacker != this && this.m_6779_(attacker) && this.m_142582_(attacker) && companion.m_20280_(attacker) <= 144.0) {
                            // Hỗ trợ tấn công mục tiêu đang đánh chủ nhân hoặc mục tiêu vừa mới đánh chúng ta
                            this.m_6710_(attacker);
                        } else {
                            // Hỗ trợ chủ nhân đánh mục tiêu người chơi vừa tấn công
                            LivingEntity playerTarget = companion.m_21214_();
                            if (playerTarget != null && playerTarget.m_6084_() && playerTarget != this && this.m_6779_(playerTarget) && this.m_142582_(playerTarget) && companion.m_20280_(playerTarget) <= 144.0) {
                                // The companion's own target is taken only when this NPC has no
                                // live target. An attacker found above replaces any current
                                // target.
                                if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
                                    this.m_6710_(playerTarget);
                                }
                            } else if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
                            // Phòng hộ: Bảo vệ Chủ nhân khi họ đang bị quái vây đánh (quét quái xung quanh 12.0 block)
                            double scanRadius = 12.0;
                            AABB scanArea = companion.m_20191_().m_82400_(scanRadius);
                            List<Mob> nearbyThreats = this.m_9236_().m_6443_(Mob.class, scanArea, mob -> {
                                if (mob.m_6084_() && mob != this && this.m_6779_(mob) && this.m_142582_(mob)) {
                                    // Check if it is a high-priority threat (targeting player/NPC, nearby, or very high HP >= 100)
                                    if (mob.m_5448_() == companion || mob.m_5448_() == this || mob.m_20280_(companion) <= 64.0 || mob.m_21233_() >= 100.0F) {
                                        return true;
                                    }
                                }
                                return false;
                            });

                            if (!nearbyThreats.isEmpty()) {
                                // Picks the first threat that targets the companion or this NPC,
                                // or has max health of 100 or more; otherwise the first in list
                                // order.
                                Mob chosenThreat = nearbyThreats.get(0);
                                // Favor high threat monsters
                                for (Mob m : nearbyThreats) {
                                    if (m.m_5448_() == companion || m.m_5448_() == this || m.m_21233_() >= 100.0F) {
                                        chosenThreat = m;
                                        break;
                                    }
                                }
                                this.m_6710_(chosenThreat);
                            }
                        }

                        }
                    }
                }
            }

            // Kích hoạt tuyệt kỹ vũ khí ở ô kỹ năng số 3
            if (this.isSkillLocked(2) && this.innateSkillCooldown <= 0 && !this.isDeparting() && !this.isTalking()) {
                LivingEntity combatTarget = this.m_5448_();
                if (combatTarget != null && combatTarget.m_6084_() && this.m_6779_(combatTarget) && this.m_142582_(combatTarget)) {
                    // The skill range is 1.5 to 6 blocks, which is 2.25 to 36 squared. It needs
                    // slot 2 locked and a non-empty skill id.
                    double distSq = this.m_20280_(combatTarget);
                    // Tầm kích hoạt an toàn của tuyệt kỹ (từ 1.5 đến 6.0 blocks)
                    if (distSq >= 2.25 && distSq <= 36.0) {
                        String innateSkill = this.getSkill(2);
                        if (!innateSkill.isEmpty()) {
                            EpicFightBridge.triggerWeaponInnateSkill(this, innateSkill, combatTarget);
                            // Fixed 160-tick cooldown.
                            this.innateSkillCooldown = 160; // Thời gian hồi chiêu cố định 8 giây để tránh spam
                            this.m_6674_(InteractionHand.MAIN_HAND); // Vung tay khởi động tuyệt kỹ
                        }
                    }
                }
            }
        }

        // Cooldowns and stun count down on both sides, outside the server-only block.
        if (this.dodgeCooldown > 0) {
            this.dodgeCooldown--;
        }
        if (this.innateSkillCooldown > 0) {
            this.innateSkillCooldown--;
        }
        
        // Cập nhật trạng thái bị Phá Thế (Poise Break / Guard Break)
        if (this.guardBreakStunTicks > 0) {
            this.guardBreakStunTicks--;
            // Ngăn AI di chuyển hoặc né đòn khi đang bị phá thế (stun)
            this.m_21573_().m_26573_();
            this.m_21566_().m_24988_(0.0F, 0.0F);
            // While stunned, horizontal movement is zeroed and upward velocity is dropped.
            // Downward velocity is kept, so the NPC still falls.
            this.m_20334_(0.0, this.m_20184_().f_82480_ > 0.0 ? 0.0 : this.m_20184_().f_82480_, 0.0);
        }

        if (this.holdOffDialogueCooldown > 0) {
            this.holdOffDialogueCooldown--;
        }

        // Chế độ Tử Chiến: hiệu ứng và thu hút quái vật xung quanh
        if (this.lastStandImmortalTicks > 0) {
            this.lastStandImmortalTicks--;
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 4, 0.3, 0.5, 0.3, 0.05);
                if (this.f_19797_ % 4 == 0) {
                    sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123745_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 2, 0.2, 0.3, 0.2, 0.02);
                }
            }

            if (this.f_19797_ % 10 == 0) {
                // Every 10 ticks during last stand, every non-EpicNpcEntity mob within 16 blocks
                // is pointed at this NPC, hostile or not.
                List<Mob> nearbyMonsters = this.m_9236_().m_6443_(Mob.class,
                        this.m_20191_().m_82400_(16.0),
                        m -> m != null && m.m_6084_() && !(m instanceof EpicNpcEntity));
                for (Mob mob : nearbyMonsters) {
                    mob.m_6710_(this);
                }
            }
        }

        // Hộ tống khẩn cấp về phía Chủ nhân
        if (this.emergencyEscortTicks > 0) {
            this.emergencyEscortTicks--;
        }

        // Reset damage holdoff accumulator
        if (this.m_5448_() == null || !this.m_5448_().m_6084_()) {
            // The accumulator resets after 160 ticks with no damage and no live target. This is on
            // top of the 200-tick gap check in m_6469_.
            if (this.m_9236_().m_46467_() - this.lastCombatDamageTime > 160L) {
                this.combatDamageAccumulated = 0.0F;
            }
        }
    }

    public void ensureSafeGroundPosition() {
        if (this.m_9236_().f_46443_) return;
        Level lvl = this.m_9236_();
        int curX = this.m_146903_();
        int curZ = this.m_146907_();
        int curY = this.m_146904_();

        boolean suffocating = this.m_5830_();
        // Falling danger means off the ground with more than 8 blocks fallen, or within 10 blocks
        // of the world bottom.
        boolean fallingDanger = !this.m_20096_() && (this.f_19789_ > 8.0F || this.m_20186_() < lvl.m_141937_() + 10);
        
        if (!suffocating && !fallingDanger) {
            return;
        }

        // Scan from 10 blocks above down to 25 blocks below for the first safe spot
        int maxY = Math.min(curY + 10, lvl.m_151558_() - 2);
        // Scans from 10 above to 25 below, kept 2 under the top and 1 above the bottom. At y 64
        // that is 74 down to 39.
        int minY = Math.max(lvl.m_141937_() + 1, curY - 25);

        Double safeY = null;
        // Scanning runs down from the current position first, then upward from just above it, so
        // a falling NPC lands on the nearest spot at or below it. A suffocating NPC is scanned
        // from the top, so the highest spot wins.
        int start = suffocating ? maxY : Math.min(curY, maxY);
        for (int i = 0; i <= maxY - minY; i++) {
            int y = start - i >= minY ? start - i : minY + i;
            BlockPos feetPos = new BlockPos(curX, y, curZ);
            BlockPos floorPos = feetPos.m_7495_();

            BlockState floorState = lvl.m_8055_(floorPos);
            BlockState feetState = lvl.m_8055_(feetPos);
            BlockState headState = lvl.m_8055_(feetPos.m_7494_());

            // A spot needs a non-air, fluid-free floor that is solid or m_280296_, plus non-solid
            // feet and head with no fluid at the feet. The first match in scan order wins.
            if (!floorState.m_60795_() && (floorState.m_280555_() || floorState.m_280296_()) && floorState.m_60819_().m_76178_() &&
                !feetState.m_280555_() && !headState.m_280555_() &&
                feetState.m_60819_().m_76178_()) {
                safeY = (double) y;
                break;
            }
        }

        if (safeY != null) {
            this.m_6021_(curX + 0.5, safeY, curZ + 0.5);
            this.m_20256_(Vec3.f_82478_);
            this.m_6853_(true);
            this.f_19789_ = 0.0F;
            return;
        }

        // Last Resort: Teleport to surface if falling risk exists
        if (fallingDanger) {
            // The heightmap fallback applies only to falling. A suffocating NPC with no spot found
            // stays where it is.
            int surfaceY = lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, curX, curZ);
            if (surfaceY > lvl.m_141937_()) {
                this.m_6021_(curX + 0.5, surfaceY, curZ + 0.5);
                this.m_20256_(Vec3.f_82478_);
                this.m_6853_(true);
                this.f_19789_ = 0.0F;
            }
        }
    }

    public boolean emergencyRescueToOwner() {
        if (this.m_9236_().f_46443_ || !this.isHired() || this.isDeparting()) return false;
        Player owner = this.getOwner();
        if (owner == null || !owner.m_6084_() || owner.m_5833_()) return false;
        
        Level lvl = this.m_9236_();
        BlockPos ownerPos = owner.m_20183_();
        // Tries up to 16 random spots within 3 blocks horizontally and 1 vertically of the owner.
        // Returns false if none passes isValidStandSpot.
        for (int i = 0; i < 16; i++) {
            int dx = this.f_19796_.m_188503_(7) - 3; // [-3, 3] range
            int dz = this.f_19796_.m_188503_(7) - 3;
            int dy = this.f_19796_.m_188503_(3) - 1; // [-1, 1] vertical range
            BlockPos targetPos = ownerPos.m_7918_(dx, dy, dz);
            if (EpicNpcGuideGoal.isValidStandSpot(lvl, targetPos)) {
                // Particle effects at old position (only if above the world bottom)
                if (lvl instanceof ServerLevel sl) {
                    // Particles at the old position appear only when it is at or above the world
                    // bottom.
                    if (this.m_20186_() >= lvl.m_141937_()) {
                        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 20, 0.3, 0.5, 0.3, 0.1);
                    }
                }
                this.m_6021_(targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5);
                this.m_20256_(Vec3.f_82478_);
                this.m_21573_().m_26573_();
                this.m_20095_();
                this.f_19789_ = 0.0f;
                this.m_5496_(SoundEvents.f_11852_, 1.0F, 1.2F);
                if (lvl instanceof ServerLevel sl) {
                    sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123760_, targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 1.0, targetPos.m_123343_() + 0.5, 25, 0.4, 0.6, 0.4, 0.1);
                    sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123748_, targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 1.0, targetPos.m_123343_() + 0.5, 10, 0.3, 0.4, 0.3, 0.05);
                }
                if (owner instanceof ServerPlayer sp) {
                    sp.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.npc_emergency_rescued",
                            this.getNpcPersonalName()), true);
                }
                
                return true;
            }
        }
        return false;
    }

    public float m_274421_() {
        return 1.25f; // Chiều cao bước tự nhiên khi đi bộ
    }

    public void assistLedgeStepDown(double targetX, double targetY, double targetZ) {
        if (this.m_9236_().f_46443_) return;
        if (!this.m_20096_()) return;
        if (this.m_21573_().m_26572_() || this.m_21566_().m_24995_()) {
            double dx = targetX - this.m_20185_();
            double dy = targetY - this.m_20186_();
            double dz = targetZ - this.m_20189_();
            // Acts only when the target is more than 0.5 below and over about 0.39 blocks away
            // horizontally (0.15 squared).
            double horizDistSq = dx * dx + dz * dz;
            // Nếu mục tiêu nằm thấp hơn
            if (dy < -0.5 && horizDistSq > 0.15) {
                // Kiểm tra xem chúng ta đã bị chặn lại ở rìa mép hay chưa
                if (this.m_20184_().m_165925_() < 0.008) {
                    // Reached only when nearly stopped, with squared horizontal speed under 0.008.
                    double horizDist = Math.sqrt(horizDistSq);
                    double dirX = dx / horizDist;
                    double dirZ = dz / horizDist;
                    // Điểm kiểm tra sát mặt trước
                    int checkX = (int) Math.floor(this.m_20185_() + dirX * 0.8);
                    int checkZ = (int) Math.floor(this.m_20189_() + dirZ * 0.8);
                    int curY = this.m_146904_();
                    Level lvl = this.m_9236_();
                    BlockPos frontFeetPos = new BlockPos(checkX, curY, checkZ);
                    BlockState frontFeet = lvl.m_8055_(frontFeetPos);
                    BlockState frontHead = lvl.m_8055_(frontFeetPos.m_7494_());
                    // Nếu phía trước chân rỗng và sát mép vực
                    if (!frontFeet.m_280555_() && !frontHead.m_280555_()) {
                        // Quét tìm độ sâu dốc đứng phía trước (drop)
                        for (int drop = 1; drop <= 3; drop++) {
                            // Looks 1 to 3 blocks down ahead for ground or water. The first hit
                            // gives a single 0.12 push and the search stops.
                            BlockPos groundCandidate = frontFeetPos.m_6625_(drop);
                            BlockState floor = lvl.m_8055_(groundCandidate);
                            // Nếu tìm thấy mặt đất hoặc mặt nước
                            if (floor.m_280296_() || floor.m_280555_() || floor.m_60819_().m_205070_(FluidTags.f_13131_)) {
                                // Đẩy NPC nhẹ qua mép để trọng lực kéo xuống
                                this.m_20256_(this.m_20184_().m_82520_(dirX * 0.12, 0.0, dirZ * 0.12));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    public void handleWaterShoreEscape() {
        if (!this.m_20069_() || this.m_20096_() || this.waterSubmergedTicks < 30) return;
        if (this.cornerJumpCooldown > 0) return; // Đang trong khoảng nghỉ hồi

        // Lấy hướng di chuyển hiện tại của NPC
        Vec3 moveVec = this.m_20184_();
        double dirX = moveVec.f_82479_;
        double dirZ = moveVec.f_82481_;

        // Ưu tiên dò tìm hướng tiêu điểm từ đường đi Pathfinding
        if (this.m_21573_().m_26570_() != null && !this.m_21573_().m_26571_()) {
            // Direction priority: next path node, then the move target, then the owner or guide
            // player if not in water, then the body's facing.
            net.minecraft.world.level.pathfinder.Node nextNode = this.m_21573_().m_26570_().m_77401_();
            if (nextNode != null) {
                double nDx = nextNode.f_77271_ + 0.5 - this.m_20185_();
                double nDz = nextNode.f_77273_ + 0.5 - this.m_20189_();
                double nDist = Math.sqrt(nDx * nDx + nDz * nDz);
                if (nDist > 0.1) {
                    dirX = nDx / nDist;
                    dirZ = nDz / nDist;
                }
            }
        } else if (this.m_21566_().m_24995_()) {
            // Nếu không có đường đi, lấy hướng điểm đích từ MoveControl
            double wDx = this.m_21566_().m_25000_() - this.m_20185_();
            double wDz = this.m_21566_().m_25002_() - this.m_20189_();
            double wDist = Math.sqrt(wDx * wDx + wDz * wDz);
            if (wDist > 0.1) {
                dirX = wDx / wDist;
                dirZ = wDz / wDist;
            }
        } else if (this.isHired() || this.isGuiding()) {
            // Nếu không có đích đến, hướng thẳng về phía Chủ nhân / người được dẫn đường
            Player targetPlayer = this.isHired() ? this.getOwner() : this.getGuidePlayer();
            if (targetPlayer != null && !targetPlayer.m_20069_()) {
                double oDx = targetPlayer.m_20185_() - this.m_20185_();
                double oDz = targetPlayer.m_20189_() - this.m_20189_();
                double oDist = Math.sqrt(oDx * oDx + oDz * oDz);
                if (oDist > 0.1) {
                    dirX = oDx / oDist;
                    dirZ = oDz / oDist;
                }
            }
        }

        // Chuẩn hóa hướng dò trên mặt phẳng X và Z
        double horizLen = Math.sqrt(dirX * dirX + dirZ * dirZ);
        if (horizLen < 0.05) {
            // Nếu cũng không có hướng nào thì lấy hướng phía trước của thực thể hiện tại
            float yRotRad = this.m_146908_() * 0.017453292F;
            // Yaw to vector: yaw 0 gives (0, 1), facing +Z; yaw 90 gives (-1, 0).
            dirX = -Math.sin(yRotRad);
            dirZ = Math.cos(yRotRad);
            horizLen = 1.0;
        } else {
            dirX /= horizLen;
            dirZ /= horizLen;
        }

        Level lvl = this.m_9236_();
        // Quét dò ở các khoảng cách 0.85, 0.6, 1.05 block, kèm theo các góc quét chéo
        double[] probeDists = { 0.85, 0.6, 1.05 };
        double[] angles = { 0.0, 0.45, -0.45 }; // Quét thẳng, chếch sang trái và chếch sang phải

        for (double pDist : probeDists) {
            for (double ang : angles) {
                // Rotates the direction by ±0.45 rad, about 26°.
                double testDirX = dirX * Math.cos(ang) - dirZ * Math.sin(ang);
                double testDirZ = dirX * Math.sin(ang) + dirZ * Math.cos(ang);

                double probeX = this.m_20185_() + testDirX * pDist;
                double probeZ = this.m_20189_() + testDirZ * pDist;
                BlockPos probePos = BlockPos.m_274561_(probeX, this.m_20186_(), probeZ);

                // Quét ngang mặt và cao hơn 1 block
                for (int dyOffset = 0; dyOffset <= 1; dyOffset++) {
                    BlockPos ledgeFootPos = probePos.m_6630_(dyOffset);

                    // Kiểm tra: Khối đặt chân (ở bờ) phải là khối đặc, không chứa nước
                    BlockState footState = lvl.m_8055_(ledgeFootPos);
                    // Kiểm tra chỗ đứng thân thể (không xuyên khối đặc)
                    BlockState headState = lvl.m_8055_(ledgeFootPos.m_7494_());
                    BlockState aboveHeadState = lvl.m_8055_(ledgeFootPos.m_6630_(2)); // Phải trống cao hơn đầu 1 block

                    // The foot block must be solid and dry, with two dry, non-solid blocks above
                    // it.
                    boolean solidFoot = footState.m_280555_() && footState.m_60819_().m_76178_();
                    boolean dryHead = !headState.m_280555_() && headState.m_60819_().m_76178_();
                    boolean dryAboveHead = !aboveHeadState.m_280555_() && aboveHeadState.m_60819_().m_76178_();

                    if (solidFoot && dryHead && dryAboveHead) {
                        // Đảm bảo không nhảy lao vào ô chứa lửa hay khối nguy hiểm
                        if (!EpicNpcGuideGoal.isHazardState(footState) && !EpicNpcGuideGoal.isHazardState(headState)) {
                            // Bật nhảy lên bờ
                            this.m_20334_(
                                this.m_20184_().f_82479_ * 0.3 + testDirX * 0.32,
                                0.54,
                                this.m_20184_().f_82481_ * 0.3 + testDirZ * 0.32
                            );
                            // The jump keeps 30% of the horizontal speed, adds 0.32 toward the
                            // shore and sets vertical speed to 0.54. A 20-tick cooldown then
                            // blocks repeats.
                            this.cornerJumpCooldown = 20; // Nghỉ hồi 1 giây

                            return;
                        }
                    }
                }
            }
        }
    }

    public void assistLedgeStepUp(double targetX, double targetY, double targetZ) {
        if (this.m_9236_().f_46443_) return;
        if (this.cornerJumpCooldown > 0) return;

        // Water mode needs 30 submerged ticks and no ground contact, the same test as
        // handleWaterShoreEscape.
        boolean inWater = this.m_20069_() && !this.m_20096_() && this.waterSubmergedTicks >= 30;
        if (!this.m_20096_() && !inWater) {
            return;
        }

        double dx = targetX - this.m_20185_();
        double dy = targetY - this.m_20186_();
        double dz = targetZ - this.m_20189_();
        double horizDistSq = dx * dx + dz * dz;

        // Chỉ hỗ trợ khi mục tiêu cao hơn mức bước tối đa (StepHeight 1.25f) hoặc đang bơi dưới nước
        if (!inWater && dy <= 1.25) {
            // On land this helps only when the target is more than 1.25 higher, the step height.
            // Smaller rises are handled by normal stepping.
            return;
        }

        // Kích hoạt nhảy hỗ trợ khi NPC bị kẹt không tiến lên được,
        // hoặc khi đang bơi dưới nước để lao vọt lên bờ
        double requiredDy = inWater ? 0.35 : 1.35;
        // On land the jump also needs dy of at least 1.35 and squared horizontal speed under
        // 0.0002. In water, dy of 0.35 is enough.
        boolean isStuckOrWater = inWater || this.m_20184_().m_165925_() < 0.0002;
        if (dy >= requiredDy && horizDistSq > 0.1 && isStuckOrWater) {
            // Tách vector hướng nhảy hỗ trợ
            double horizDist = Math.sqrt(horizDistSq);
            double dirX = dx / horizDist;
            double dirZ = dz / horizDist;

            // Kiểm tra điểm phía trước mặt
            int checkX = (int) Math.floor(this.m_20185_() + dirX * 0.8);
            int checkZ = (int) Math.floor(this.m_20189_() + dirZ * 0.8);
            int curY = this.m_146904_();
            Level lvl = this.m_9236_();
            BlockPos frontFeetPos = new BlockPos(checkX, curY, checkZ);
            BlockState frontFeet = lvl.m_8055_(frontFeetPos);
            BlockState frontHead = lvl.m_8055_(frontFeetPos.m_7494_());
            BlockState frontHead2 = lvl.m_8055_(frontFeetPos.m_6630_(2));
            BlockState frontHead3 = lvl.m_8055_(frontFeetPos.m_6630_(3));

            // Điều kiện bước lên bờ trên cạn:
            // 1. Khối trước chân là khối đặc
            // 2. Hai khối phía trên (curY + 1, curY + 2) trống
            // [Khi bước lên từ mặt nước]:
            // 1. Khối trước chân hoặc đầu (curY, curY+1) là khối đặc
            // 2. curY+2 và curY+3 phải trống và khô
            boolean stepOnLand = !inWater && frontFeet.m_280555_() && !frontHead.m_280555_() && !frontHead2.m_280555_();
            // From water, the block ahead at feet or head level must be solid, with two dry,
            // non-solid blocks above.
            boolean stepFromWater = inWater && (frontFeet.m_280555_() || frontHead.m_280555_())
                    && !frontHead2.m_280555_() && frontHead2.m_60819_().m_76178_()
                    && !frontHead3.m_280555_() && frontHead3.m_60819_().m_76178_();

            if (stepOnLand || stepFromWater) {
                // Tránh nhảy vào khối nguy hiểm
                if (!EpicNpcGuideGoal.isHazardState(frontFeet) && !EpicNpcGuideGoal.isHazardState(frontHead)) {
                if (inWater) {
                    // Đẩy nhảy mạnh từ dưới nước như handleWaterShoreEscape (0.32 + 0.54)
                    this.m_20334_(
                        this.m_20184_().f_82479_ * 0.3 + dirX * 0.32,
                        0.54,
                        this.m_20184_().f_82481_ * 0.3 + dirZ * 0.32
                    );
                } else {
                    this.m_21569_().m_24901_(); // Kích hoạt nhảy
                    // Lực đẩy hỗ trợ thêm
                    this.m_20256_(this.m_20184_().m_82520_(dirX * 0.15, 0.2, dirZ * 0.15));
                }
                this.cornerJumpCooldown = 20; // Cooldown nhảy cực ngắn (1s)
                return;
                }
            } else if (frontHead.m_280555_() || frontHead2.m_280555_()) {
                // When no step fits but a block at head level is in the way, it tries a corner
                // jump instead.
                this.assistCornerLedgeJump(targetX, targetY, targetZ);
            }
        }
    }

    public boolean assistCornerLedgeJump(double targetX, double targetY, double targetZ) {
        if (this.m_9236_().f_46443_) return false;
        if (this.cornerJumpCooldown > 0) return false;

        boolean inWater = this.m_20069_() && !this.m_20096_() && this.waterSubmergedTicks >= 30;
        if (!this.m_20096_() && !inWater) {
            return false;
        }

        double dx = targetX - this.m_20185_();
        double dy = targetY - this.m_20186_();
        double dz = targetZ - this.m_20189_();
        double horizDistSq = dx * dx + dz * dz;

        // Targets within 0.5 blocks horizontally never trigger a jump.
        if (horizDistSq < 0.25) return false;

        double horizDist = Math.sqrt(horizDistSq);
        double dirX = dx / horizDist;
        double dirZ = dz / horizDist;

        Level lvl = this.m_9236_();
        int curY = this.m_146904_();

        // Kiểm tra trạng thái phía trước mặt và đầu
        int frontCheckX = (int) Math.floor(this.m_20185_() + dirX * 0.85);
        int frontCheckZ = (int) Math.floor(this.m_20189_() + dirZ * 0.85);
        BlockPos frontPos = new BlockPos(frontCheckX, curY, frontCheckZ);
        BlockState frontFeet = lvl.m_8055_(frontPos);
        BlockState frontHead = lvl.m_8055_(frontPos.m_7494_());
        BlockState frontHead2 = lvl.m_8055_(frontPos.m_6630_(2));

        BlockState overhead = lvl.m_8055_(this.m_20183_().m_6630_(2));

        boolean frontBlocked = frontFeet.m_280555_();
        boolean headBlocked = frontHead.m_280555_() || frontHead2.m_280555_() || overhead.m_280555_();
        // Also triggers when stuck, meaning squared horizontal speed under 0.003.
        boolean horizontalStuck = this.m_20184_().m_165925_() < 0.003;

        // Chỉ kích hoạt nhảy nếu phía trước bị cản, kẹt lại giữa đường, hoặc đang ở trong nước
        if (!headBlocked && !frontBlocked && !horizontalStuck && !inWater) {
            return false;
        }

        double baseAngle = Math.atan2(dirZ, dirX);
        // 8 hướng lệch 45, 60, 90 và 120 độ về hai phía
        double[] angleOffsets = { 
            0.7854, -0.7854, 
            1.0472, -1.0472, 
            1.5708, -1.5708,
            2.0944, -2.0944
        };

        BlockPos bestCornerFloor = null;
        double bestScore = -999999.0;

        // Every offset is scored and the best wins. The comparison is strict, so on equal scores
        // the earlier offset in the array is kept.
        for (double offset : angleOffsets) {
            double candAngle = baseAngle + offset;
            double cDirX = Math.cos(candAngle);
            double cDirZ = Math.sin(candAngle);

            // Candidates sit 1.15 blocks out along each offset direction.
            int candX = (int) Math.floor(this.m_20185_() + cDirX * 1.15);
            int candZ = (int) Math.floor(this.m_20189_() + cDirZ * 1.15);

            // Quét từ curY+2 xuống curY-1 để tìm mặt sàn
            for (int yCheck = curY + 2; yCheck >= curY - 1; yCheck--) {
                BlockPos floorCheck = new BlockPos(candX, yCheck, candZ);
                BlockState floorState = lvl.m_8055_(floorCheck);

                // Phải là khối đặc, không chứa chất lỏng và không nguy hiểm
                if ((floorState.m_280555_() || floorState.m_280296_()) && !floorState.m_60795_() && floorState.m_60819_().m_76178_() && !EpicNpcGuideGoal.isHazardState(floorState)) {
                    // Khoảng trống phía trên 2 ô phải hoàn toàn trống
                    BlockState floorAbove1 = lvl.m_8055_(floorCheck.m_6630_(1));
                    BlockState floorAbove2 = lvl.m_8055_(floorCheck.m_6630_(2));
                    if (!floorAbove1.m_280555_() && !floorAbove2.m_280555_()) {
                        // Chỉ chấp nhận chênh lệch độ cao từ -1 đến +1
                        int dFloorY = floorCheck.m_123342_() - curY;
                        // The floor must be within one block of the current y.
                        if (dFloorY >= -1 && dFloorY <= 1) {
                            // Điểm cao nhất cho vị trí gần mục tiêu nhất
                            double candDistSq = (candX + 0.5 - targetX) * (candX + 0.5 - targetX) +
                                                (candZ + 0.5 - targetZ) * (candZ + 0.5 - targetZ);
                            // Score is 200, minus 1.5 per squared block between the candidate's
                            // centre and the target, minus 15 per radian of turn. A candidate 2
                            // blocks away at a 45° offset scores 200 - 6 - 11.8 = 182.2. It gains
                            // 50 more when the target is over 0.3 higher and the floor is a block
                            // up.
                            double score = 200.0 - candDistSq * 1.5;

                            // Cộng điểm nếu mục tiêu cao hơn và sàn ứng viên cũng cao hơn
                            if (dy > 0.3 && dFloorY >= 1) {
                                score += 50.0;
                            }

                            // Ưu tiên góc lệch nhỏ
                            score -= Math.abs(offset) * 15.0;

                            if (score > bestScore) {
                                bestScore = score;
                                bestCornerFloor = floorCheck;
                            }
                        }
                    }
                }
            }
        }

        // Only a positive score leads to a jump. At a 45° offset, the candidate's centre must be
        // within about 11.2 blocks of the target (1.5 * d² < 188.2). Wider offsets allow less.
        if (bestCornerFloor != null && bestScore > 0.0) {
            double jumpTargetX = bestCornerFloor.m_123341_() + 0.5;
            double jumpTargetY = bestCornerFloor.m_123342_() + 1.0;
            double jumpTargetZ = bestCornerFloor.m_123343_() + 0.5;

            double toCornerX = jumpTargetX - this.m_20185_();
            double toCornerZ = jumpTargetZ - this.m_20189_();
            double toCornerDist = Math.sqrt(toCornerX * toCornerX + toCornerZ * toCornerZ);

            if (toCornerDist > 0.1) {
                double normX = toCornerX / toCornerDist;
                double normZ = toCornerZ / toCornerDist;

                this.m_21563_().m_24950_(jumpTargetX, jumpTargetY + 0.5, jumpTargetZ, 60.0F, 60.0F);

                float targetYaw = (float) (Mth.m_14136_(normZ, normX) * (180.0 / Math.PI)) - 90.0F;
                this.m_146922_(targetYaw);
                this.f_20885_ = targetYaw;

                boolean curOverheadBlocked = overhead.m_280555_();
                int dFloorY = bestCornerFloor.m_123342_() - curY;
                // Lực đẩy nhảy
                double verticalBoost;
                double horizBoost;
                // Under a blocked ceiling there is no jump call: the boost is 0.20 up a step or
                // 0.05 on the flat, plus 0.28 horizontal. Under an open ceiling it jumps with 0.38
                // or 0.24, plus 0.22. In water, 0.52 and 0.32 replace both.
                if (curOverheadBlocked) {
                    // Trần phía trên bị chặn
                    verticalBoost = dFloorY >= 1 ? 0.20 : 0.05;
                    horizBoost = 0.28;
                } else {
                    // Trần trống
                    this.m_21569_().m_24901_(); // Kích hoạt nhảy
                    verticalBoost = dFloorY >= 1 ? 0.38 : 0.24;
                    horizBoost = 0.22;
                }
                // Nâng lực đẩy nếu đang ở trong nước (chân không chạm đất)
                if (inWater) {
                    verticalBoost = 0.52;
                    horizBoost = 0.32;
                }
                // Đặt vận tốc nhảy, giữ một phần quán tính hiện tại
                this.m_20334_(
                    this.m_20184_().f_82479_ * 0.2 + normX * horizBoost,
                    verticalBoost,
                    this.m_20184_().f_82481_ * 0.2 + normZ * horizBoost
                );

                // A 40-tick cooldown, twice that of the step-up and shore jumps.
                this.cornerJumpCooldown = 40; // Cooldown 2s
                // Re-paths to the target only when navigation is done or idle, so a live path
                // isn't replaced.
                if (this.m_21573_().m_26571_() || !this.m_21573_().m_26572_()) {
                    this.m_21573_().m_26519_(targetX, targetY, targetZ, 1.0);
                }

                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) {
        // Falls of 8.5 or less return false without reaching super. ensureSafeGroundPosition
        // treats more than 8 as falling danger.
        if (fallDistance <= 8.5f) {
            return false;
        }
        return super.m_142535_(fallDistance, multiplier, source);
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        // Uses the same water test as the swimming counter. Movement uses 0.12 input and keeps 90%
        // of velocity each tick.
        if (this.m_21515_() && this.m_20069_() && (!this.m_20096_() || this.m_204036_(net.minecraft.tags.FluidTags.f_13131_) >= 0.4)) {
            this.m_19920_(0.12f, travelVector);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.9));

            // Nổi lên nhẹ khi đang có lộ trình di chuyển
            if (this.m_21573_().m_26572_()) {
                // Adds 0.03 of lift per tick only while navigation has a path.
                this.m_20256_(this.m_20184_().m_82520_(0.0, 0.03, 0.0));
            }

            this.m_267651_(true);
        } else {
            super.m_7023_(travelVector);
        }
    }

    // ===== MELEE ATTACK =====
    @Override
    public boolean m_7327_(Entity target) {
        if (target instanceof Player player && this.isAlliedWith(player)) {
            return false;
        }
        if (this.isGuiding() && !this.hasGuideArrivedAtSite() && !this.isGuideWaiting())
            return false;
        // Read from the attribute that updateAttributesFromGrowth sets, whose base is chosen so
        // that base plus the weapon's additive damage meets the growth target.
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        float knockback = (float) this.m_21133_(Attributes.f_22282_);

        if (target instanceof LivingEntity livingTarget) {
            damage += EnchantmentHelper.m_44833_(this.m_21205_(), livingTarget.m_6336_());
            knockback += (float) EnchantmentHelper.m_44894_(this);

            // Bí kíp Berserker: Tăng lũy tiến sát thương theo lượng máu đã mất
            if (this.isSkillLocked(3) && "berserker".equals(this.getSkill(3))) {
                float maxHp = this.m_21233_();
                float currentHp = this.m_21223_();
                if (currentHp < maxHp * 0.5f) { // Chỉ bộc phát nộ khi máu dưới 50%
                    // This only applies below half health, where the missing ratio runs from just
                    // over 0.5 up to 1. The multiplier therefore runs from about 1.25 to 1.5. At
                    // 30 of 100 health, damage is multiplied by 1.35.
                    float missingRatio = 1.0f - (currentHp / maxHp);
                    float bonusMultiplier = 1.0f + missingRatio * 0.50f; // Tăng tối đa +50% sát thương
                    damage *= bonusMultiplier;
                    
                    if (this.m_9236_() instanceof ServerLevel sl) {
                        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 6, 0.2, 0.3, 0.2, 0.05);
                        sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123792_, this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(), 2, 0.2, 0.2, 0.2, 0.02);
                    }
                }
            }
        }

        DamageSource dmgSource = this.m_269291_().m_269333_(this);
        boolean success = target.m_6469_(dmgSource, damage);

        if (success) {
            if (knockback > 0.0F) {
                if (target instanceof LivingEntity livingTarget) {
                    // Knockback on the target is halved. After a landed hit, this NPC's own
                    // horizontal velocity is cut to 60%.
                    livingTarget.m_147240_(knockback * 0.5F,
                            Mth.m_14031_(this.m_146908_() * ((float) Math.PI / 180F)),
                            -Mth.m_14089_(this.m_146908_() * ((float) Math.PI / 180F)));
                    this.m_20256_(this.m_20184_().m_82542_(0.6, 1.0D, 0.6));
                }
            }
            this.m_19970_(this, target);
            this.m_21335_(target);
        }

        return success;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Miễn sát thương từ người chơi đồng minh (Chủ nhân, người được dẫn đường, người nhận nhiệm vụ)
        Entity trueAttacker = source.m_7639_() != null ? source.m_7639_() : source.m_7640_();
        // The causing entity is used when present, otherwise the direct entity. Damage traced to
        // an allied player is ignored entirely.
        if (trueAttacker instanceof Player player && this.isAlliedWith(player)) {
            return false;
        }

        // Bất tử nếu đang ở trạng thái Tử Chiến
        if (this.isLastStanding()) {
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 4, 0.2, 0.3, 0.2, 0.1);
            }
            // Last-stand immunity is checked before the client branch and everything below it.
            // Blocked hits neither count toward guard break nor add to the hold-off sum.
            return false;
        }

        // On the client the combat rules below are skipped and only the inherited handling runs.
        if (this.m_9236_().f_46443_) {
            return super.m_6469_(source, amount);
        }

        ModConfig.GlobalConfig global = ModConfig.getInstance().global;

        // Nếu đang bị phá thế (Stun), NPC nhận thêm sát thương
        if (this.guardBreakStunTicks > 0) {
            // While stunned, damage is multiplied and passed straight to super. No hit counting,
            // guard reduction, dodge roll or low-health retreat check runs on these hits.
            amount *= (float) global.guard_break_bonus_damage_multiplier;
            return super.m_6469_(source, amount);
        }

        // Đếm đòn liên tiếp để phá thế (Guard Break Poise system)
        if (trueAttacker instanceof LivingEntity attacker) {
            long currentTime = this.m_9236_().m_46467_();
            // The hit window never drops below 160 ticks, whatever the config says. A threshold of
            // 0 or less falls back to 6. The window is measured from the previous hit, not the
            // first, so hits 150 ticks apart keep the chain alive until the threshold is reached.
            long window = Math.max(160L, global.consecutive_hit_window_ticks);
            int threshold = global.consecutive_hits_for_guard_break > 0 ? global.consecutive_hits_for_guard_break : 6;

            if (currentTime - this.lastHitGameTime <= window) {
                this.consecutiveHitCount++;
            } else {
                this.consecutiveHitCount = 1;
            }
            this.lastHitGameTime = currentTime;

            // Khi số đòn liên tiếp đạt ngưỡng: Phá thế (poise break)
            if (this.consecutiveHitCount >= threshold) {
                // Reaching the threshold resets the count, and the triggering hit goes to super at
                // its full amount. It skips guard, dodge, hold-off and the low-health retreat
                // check. Only later hits get the stun multiplier.
                this.consecutiveHitCount = 0; // Reset đếm liên tiếp lập tức để tránh choáng liên tục
                this.triggerGuardBreak();
                return super.m_6469_(source, amount);
            }

            Player companion = this.isGuiding() ? this.getGuidePlayer() : (this.isHired() ? this.getOwner() : null);
            if (companion != null && companion.m_6084_()) {
                // Damage accumulates only while a guide player or owner is alive. A gap of more
                // than 200 ticks between hits starts the sum again from zero.
                if (currentTime - this.lastCombatDamageTime > 200L) {
                    this.combatDamageAccumulated = 0.0F;
                }
                this.lastCombatDamageTime = currentTime;
                this.combatDamageAccumulated += amount;

                // Kiểm tra điều kiện kích hoạt hội thoại yêu cầu cầm cự (Hold Off)
                if (this.m_21223_() < this.m_21233_() * 0.3F && this.combatDamageAccumulated >= 20.0F) {
                    // Hold-off dialogue needs health under 30%, at least 20 accumulated damage, a
                    // live target and no cooldown. It then waits 600 ticks and clears the sum.
                    if (this.holdOffDialogueCooldown <= 0 && this.m_5448_() != null && this.m_5448_().m_6084_()) {
                        this.holdOffDialogueCooldown = 600; // Nghỉ 30s (600 ticks) trước khi nói lại
                        this.combatDamageAccumulated = 0.0F;

                        Component msg = Component.m_237110_("message.nicelight_epic_combatants.guide_hold_off", this.m_5446_().getString());
                        EpicNpcGuideGoal.showGuideDialogue(companion, msg, net.minecraft.sounds.SoundEvents.f_12008_);

                        if (this.m_9236_() instanceof ServerLevel sl) {
                            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123798_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 10, 0.3, 0.4, 0.3, 0.1);
                            sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123792_, this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(), 4, 0.2, 0.3, 0.2, 0.05);
                        }
                    }
                }
            }
        }

        // Nếu Chủ nhân đánh NPC trực tiếp, hạ thấp hảo cảm
        if (this.isHired() && source.m_7639_() != null) {
            if (source.m_7639_() == this.getOwner()) {
                this.addFriendship(-2.0F);
                if (this.m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123792_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 4, 0.3, 0.3, 0.3, 0.05);
                }
            }
        }

        // Đỡ đòn chủ động (Guard System)
        if (this.getFriendship() >= 70.0F || "guard".equals(this.getSkill(0)) || "impact_guard".equals(this.getSkill(0)) || "parrying".equals(this.getSkill(0))) {
            // Guard needs friendship of 70 or more, or one of the three slot-0 skill ids. The
            // attacker must be in front: a positive dot product means within 90° of the view
            // direction. With 10 incoming damage, the default 80% cut leaves 2.0, and impact_guard
            // leaves 1.0.
            if (source.m_7639_() instanceof LivingEntity attacker) {
                // Bỏ qua các loại sát thương thuộc tag không đỡ được
                if (!source.m_269533_(DamageTypeTags.f_268490_)) {
                    // Kiểm tra xem NPC có đang quay mặt về phía kẻ tấn công không (phòng thủ trực diện)
                    Vec3 viewVec = this.m_20252_(1.0F);
                    Vec3 toAttacker = attacker.m_20182_().m_82546_(this.m_20182_()).m_82541_();
                    
                    if (viewVec.m_82526_(toAttacker) > 0.0) {
                        // Giảm sát thương (mặc định 80%, riêng bí kíp Impact Guard 90%)
                        float reduction = "impact_guard".equals(this.getSkill(0)) ? 0.9F : 0.8F;
                        amount *= (1.0F - reduction);
                        
                        // Kích hoạt hiệu ứng đỡ đòn
                        EpicFightBridge.triggerGuardAnimation(this, this.getSkill(0), attacker);
                        
                        // Hiệu ứng Parrying: Đẩy văng kẻ tấn công ra
                        if ("parrying".equals(this.getSkill(0))) {
                            attacker.m_147240_(0.5, this.m_20185_() - attacker.m_20185_(), this.m_20189_() - attacker.m_20189_());
                        }
                    }
                }
            }
        }

        // Né đòn tránh đòn (Dodge System)
        if (this.dodgeCooldown <= 0) {
            // Dodge runs after guard, so a guarded hit can still be dodged outright. A dodge
            // returns false and no damage is taken.
            if (source.m_7639_() instanceof LivingEntity attacker) {
                CombatStyle style = this.getCombatStyle();
                float chance = style.getDodgeChance();

                // Nâng cao khả năng né đòn nếu sở hữu kỹ năng Né (Ô số 2)
                if (this.isSkillLocked(1)) {
                    String dodgeSkill = this.getSkill(1);
                    if ("demolition_leap".equals(dodgeSkill)) {
                        chance += 0.15F; // Tăng 15%
                    } else if ("roll".equals(dodgeSkill)) {
                        chance += 0.10F; // Tăng 10%
                    } else if ("step".equals(dodgeSkill)) {
                        chance += 0.05F; // Tăng 5%
                    }
                }

                // The chance is the style's base plus a bonus when slot 1 is locked. For example,
                // a 0.20 base with roll gives 0.30.
                if (this.f_19796_.m_188501_() < chance) {
                    int cd = style.getDodgeCooldownTicks();
                    if (this.isSkillLocked(1) && "step".equals(this.getSkill(1))) {
                        // Step cuts the cooldown to 70% but never below 8 ticks. 40 becomes 28; 10
                        // becomes 8, not 7.
                        cd = Math.max(8, (int) (cd * 0.7F)); // Step giảm 30% thời gian hồi chiêu
                    }
                    this.dodgeCooldown = cd;
                    
                    // Kích hoạt hiệu ứng né đòn
                    EpicFightBridge.triggerDodge(this, this.getSkill(1), attacker);
                    return false; // Né thành công, không nhận sát thương
                }
            }
        }

        boolean result = super.m_6469_(source, amount);

        // Tính toán rút lui chiến thuật và kích hoạt Tử Chiến khi máu xuống dưới 30%
        if (result && !this.m_9236_().f_46443_ && this.m_6084_()) {
            // Checked after the damage lands and only if the NPC survived. The squad method's
            // per-owner cooldown stops repeated hits below 30% from re-triggering each time.
            if (this.m_21223_() < this.m_21233_() * 0.3F) {
                if (this.isHired()) {
                    Player pOwner = this.getOwner();
                    if (pOwner != null && pOwner.m_6084_()) {
                        triggerTacticalRetreatOrLastStand(this, pOwner, false);
                    }
                }
                if (this.isGuiding() && this.guideGoal != null) {
                    Player guidePlayer = this.getGuidePlayer();
                    if (guidePlayer != null && guidePlayer.m_6084_()) {
                        this.guideGoal.triggerLowHealthRetreat(guidePlayer);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public void m_6667_(DamageSource source) {
        if (!this.m_9236_().f_46443_) {
            // The dialogue goes to the guide player, else the owner, else the nearest player
            // within 32 blocks.
            Player companion = this.getGuidePlayer();
            if (companion == null) {
                companion = this.getOwner();
            }
            if (companion == null) {
                companion = this.m_9236_().m_45930_(this, 32.0);
            }

            if (companion != null) {
                Component msg = Component.m_237110_("message.nicelight_epic_combatants.npc_death_dialogue", this.m_5446_().getString());
                EpicNpcGuideGoal.showGuideDialogue(companion, msg, com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_DEATH.get());
            }
            // Hire and guide links are cleared before super.
            this.clearHired();
            this.stopGuiding();
        }
        super.m_6667_(source);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (!this.m_9236_().f_46443_) {
            // Dọn dẹp liên kết thuê và dẫn đường khi Entity bị hủy khỏi server
            if (reason.m_146965_()) {
                this.clearHired();
                this.stopGuiding();
            }
        }
        super.m_142687_(reason);
    }

    public void triggerGuardBreak() {
        EntityConfig cfg = ModConfig.getInstance().getEntityConfig(this.getConfigEntityId());
        // At least 70 ticks whatever the config, and dodges are blocked for the whole stun.
        int stunTicks = Math.max(70, cfg.combat.guard_break_stun_ticks);
        this.guardBreakStunTicks = stunTicks;
        this.dodgeCooldown = stunTicks; // Khóa đòn né tránh trong suốt thời gian choáng
        
        // Hủy navigation lập tức
        this.m_21573_().m_26573_();
        
        // Reset thời gian bất khả xâm phạm để đòn kế tiếp trúng ngay
        this.f_19802_ = 0;

        // Bật lùi về phía sau (Knockback Recoil x 0.45)
        net.minecraft.world.phys.Vec3 look = this.m_20154_();
        this.m_20334_(
            -look.f_82479_ * 0.45,
            0.25,
            -look.f_82481_ * 0.45
        );
        this.f_19812_ = true; // Đồng bộ vận tốc mới

        // Âm thanh phá thế
        this.m_5496_(SoundEvents.f_12347_, 1.8f, 0.7f);
        this.m_5496_(SoundEvents.f_12018_, 1.4f, 0.8f);
        this.m_5496_(SoundEvents.f_11668_, 0.8f, 1.6f);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Hiệu ứng hạt phá thế
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 25, 0.4, 0.4, 0.4, 0.15);
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123747_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 15, 0.3, 0.3, 0.3, 0.05);
        }

        // Kích hoạt Animation phá thế qua Epic Fight
        EpicFightBridge.triggerGuardBreakAnimation(this);
    }

    public boolean isGuardBroken() {
        return this.guardBreakStunTicks > 0;
    }

    public int getGuardBreakStunTicks() {
        return this.guardBreakStunTicks;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        this.m_21530_(); // Keep the NPC persistent
        // A random variant from 1 to 1000, only when nothing is stored yet. getQuestVariant may
        // already have stored a UUID-derived one.
        if (this.f_19804_.m_135370_(DATA_QUEST_VARIANT) == 0) {
            this.setQuestVariant(1 + level.m_213780_().m_188503_(1000));
        }

        // Ensure entity spawns with the combat style's default weapon if
        // none is set
        if (this.m_21205_().m_41619_()) {
            this.m_8061_(EquipmentSlot.MAINHAND, this.getCombatStyle().createDefaultWeapon());
        }

        // Equip armor for the NPC's class
        KnightArmorManager.equipNpcByClass(this);

        // Disable vanilla equipment drop chances
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Equipment drop chances are zeroed; m_7472_ handles drops instead.
            this.m_21409_(slot, 0.0F);
        }

        // Luôn hiển thị nhãn tên
        this.m_20340_(true);
        return result;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        if (hitByPlayer) {
            // Only drop equipment when killed by a player
            EntityConfig cfg = ModConfig.getInstance().getEntityConfig(getConfigEntityId());
            // Config chance plus 0.001 per looting level: 0.05 with looting 3 gives 0.053. One
            // random non-empty slot's item is copied and dropped.
            float dropChance = (float) cfg.combat.drop_chance + (looting * 0.001F);

            if (this.f_19796_.m_188501_() < dropChance) {
                List<ItemStack> items = new ArrayList<>();
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    ItemStack stack = this.m_6844_(slot);
                    if (!stack.m_41619_()) {
                        items.add(stack);
                    }
                }

                if (!items.isEmpty()) {
                    ItemStack chosen = items.get(this.f_19796_.m_188503_(items.size())).m_41777_();
                    this.m_19983_(chosen);
                }
            }
        }
    }

    @Override
    public int m_213860_() {
        // XP reward scales with combo tier
        EntityConfig cfg = ModConfig.getInstance().getEntityConfig(getConfigEntityId());
        // An exp_reward of 50 at tier 3 gives 155.
        return cfg.combat.exp_reward + (getComboTier() * 35);
    }

    public boolean m_6124_() {
        return true;
    }

    public boolean m_6149_() {
        return this.m_9236_().m_46469_().m_46207_(GameRules.f_46135_);
    }

    // ===== UPDATED SERIALIZATION PERSISTENCE =====

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("CombatStyle", this.getCombatStyle().getId());
        tag.m_128359_("AggressionMode", this.getAggressionMode().getId());
        tag.m_128405_("ComboTier", this.getComboTier());
        tag.m_128379_("QuestAccepted", this.isQuestAccepted());
        tag.m_128359_("QuestPlayerUUID", this.getQuestPlayerUUID());
        // Saving can itself assign and store a quest variant, because the getter derives one when
        // unset.
        tag.m_128405_("QuestVariant", this.getQuestVariant());
        tag.m_128405_("PendingRewardStage", this.pendingRewardStage);
        tag.m_128359_("PendingRewardPlayerUUID", this.pendingRewardPlayerUUID);

        // Save hire fields
        tag.m_128359_("OwnerUUID", this.f_19804_.m_135370_(DATA_OWNER_UUID));
        tag.m_128379_("IsHired", this.isHired());
        tag.m_128356_("HireExpireTime", this.getHireExpireGameTime());
        tag.m_128356_("GraceExpireTime", this.f_19804_.m_135370_(DATA_GRACE_EXPIRE_TIME));
        tag.m_128379_("IsDeparting", this.isDeparting());
        tag.m_128379_("IsPatrolling", this.isPatrolling());
        tag.m_128405_("CompanionStance", this.getCompanionStance().getId());
        // getPatrolPos returns the current position when no anchor is set. An unset anchor is
        // therefore saved as the save-time position and becomes a real anchor after reload.
        BlockPos patrolPos = this.getPatrolPos();
        tag.m_128405_("PatrolX", patrolPos.m_123341_());
        tag.m_128405_("PatrolY", patrolPos.m_123342_());
        tag.m_128405_("PatrolZ", patrolPos.m_123343_());

        // Save guide fields
        tag.m_128379_("IsGuiding", this.isGuiding());
        tag.m_128379_("IsGuideWaiting", this.isGuideWaiting());
        // Arrival is read from the goal, not from synced data.
        tag.m_128379_("ArrivedAtCurrentSite", this.hasGuideArrivedAtSite());
        tag.m_128359_("GuidePlayerUUID", this.f_19804_.m_135370_(DATA_GUIDE_PLAYER_UUID));
        BlockPos guidePos = this.getGuideTargetPos();
        tag.m_128405_("GuideX", guidePos.m_123341_());
        tag.m_128405_("GuideY", guidePos.m_123342_());
        tag.m_128405_("GuideZ", guidePos.m_123343_());

        // Saving may assign a pool name if none was set yet.
        tag.m_128359_("NpcPersonalName", this.getNpcPersonalName());
        tag.m_128350_("Friendship", this.getFriendship());
        tag.m_128350_("FoodFriendshipGained", this.getFoodFriendshipGained());
        tag.m_128405_("GrowthDays", this.getGrowthDays());
        tag.m_128356_("LastGrowthTime", this.lastGrowthTime);
        tag.m_128359_("SkillSlot0", this.getSkill(0));
        tag.m_128359_("SkillSlot1", this.getSkill(1));
        tag.m_128359_("SkillSlot2", this.getSkill(2));
        tag.m_128359_("SkillSlot3", this.getSkill(3));
        tag.m_128379_("SkillLocked0", this.isSkillLocked(0));
        tag.m_128379_("SkillLocked1", this.isSkillLocked(1));
        tag.m_128379_("SkillLocked2", this.isSkillLocked(2));
        tag.m_128379_("SkillLocked3", this.isSkillLocked(3));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        // 1. Keep the NPC persistent
        this.m_21530_();
        
        // 2. Strip armor when no armor mod is loaded, otherwise equip class armor if the chest slot is empty
        if (!KnightArmorManager.hasAnyArmorModLoaded()) {
            // Without an armor mod, all four armor slots are cleared on every load. With one,
            // class armor is added only when the chest slot is empty.
            this.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            this.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
            this.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
            this.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        } else if (this.m_6844_(EquipmentSlot.CHEST).m_41619_()) {
            KnightArmorManager.equipNpcByClass(this);
        }

        if (tag.m_128441_("NpcPersonalName")) {
            // Also rewrites the visible name with the gold prefix.
            this.setNpcPersonalName(tag.m_128461_("NpcPersonalName"));
        }

        // Apply golden custom name on chunk load (legacy save override)
        if (this.m_7770_() != null && this.m_7770_().getString().contains("(Epic Knight)")) {
            this.m_6593_(Component.m_237113_("§6").m_7220_(this.getShortName()));
        }

        if (tag.m_128441_("CombatStyle")) {
            CombatStyle loadedStyle = CombatStyle.fromName(tag.m_128461_("CombatStyle"));
            this.f_19804_.m_135381_(DATA_STYLE, (loadedStyle != null ? loadedStyle : CombatStyle.SWORD).getId());
        }
        if (tag.m_128441_("AggressionMode")) {
            this.setAggressionMode(AggressionMode.fromName(tag.m_128461_("AggressionMode")));
        }
        if (tag.m_128441_("ComboTier")) {
            this.setComboTier(tag.m_128451_("ComboTier"));
        }
        if (tag.m_128441_("QuestAccepted")) {
            // setQuestAccepted(false) clears the quest player, so the player id must be restored
            // after this line.
            this.setQuestAccepted(tag.m_128471_("QuestAccepted"));
        }
        if (tag.m_128441_("QuestPlayerUUID")) {
            this.setQuestPlayerUUID(tag.m_128461_("QuestPlayerUUID"));
        }
        if (tag.m_128441_("QuestVariant")) {
            this.setQuestVariant(tag.m_128451_("QuestVariant"));
        }
        if (tag.m_128441_("PendingRewardStage")) {
            this.pendingRewardStage = tag.m_128451_("PendingRewardStage");
        }
        if (tag.m_128441_("PendingRewardPlayerUUID")) {
            this.pendingRewardPlayerUUID = tag.m_128461_("PendingRewardPlayerUUID");
        }

        // Restore hire fields
        if (tag.m_128441_("OwnerUUID")) {
            this.f_19804_.m_135381_(DATA_OWNER_UUID, tag.m_128461_("OwnerUUID"));
        }
        if (tag.m_128441_("IsHired")) {
            this.f_19804_.m_135381_(DATA_IS_HIRED, tag.m_128471_("IsHired"));
        }
        if (tag.m_128441_("HireExpireTime")) {
            this.f_19804_.m_135381_(DATA_HIRE_EXPIRE_TIME, tag.m_128454_("HireExpireTime"));
        }
        if (tag.m_128441_("GraceExpireTime")) {
            this.f_19804_.m_135381_(DATA_GRACE_EXPIRE_TIME, tag.m_128454_("GraceExpireTime"));
        }
        if (tag.m_128441_("IsDeparting")) {
            this.f_19804_.m_135381_(DATA_IS_DEPARTING, tag.m_128471_("IsDeparting"));
        }
        if (tag.m_128441_("CompanionStance")) {
            // CompanionStance wins, and IsPatrolling is read only when that tag is absent. Patrol
            // and guard stances move the anchor to the load position, which is why the saved
            // anchor is restored afterwards.
            this.setCompanionStance(CompanionStance.fromOrdinal(tag.m_128451_("CompanionStance")));
        } else if (tag.m_128441_("IsPatrolling")) {
            this.setPatrolling(tag.m_128471_("IsPatrolling"));
        }
        if (tag.m_128441_("PatrolX") && tag.m_128441_("PatrolY") && tag.m_128441_("PatrolZ")) {
            // Must come after the stance restore above, which may overwrite the anchor.
            this.setPatrolPos(new BlockPos(tag.m_128451_("PatrolX"), tag.m_128451_("PatrolY"), tag.m_128451_("PatrolZ")));
        }

        // Restore guide fields
        if (tag.m_128441_("IsGuiding")) {
            this.f_19804_.m_135381_(DATA_IS_GUIDING, tag.m_128471_("IsGuiding"));
        }
        if (tag.m_128441_("IsGuideWaiting")) {
            this.f_19804_.m_135381_(DATA_IS_GUIDE_WAITING, tag.m_128471_("IsGuideWaiting"));
        }
        if (tag.m_128441_("ArrivedAtCurrentSite") && this.guideGoal != null) {
            // Skipped when guideGoal is null, leaving the NPC counted as not arrived.
            this.guideGoal.setArrivedAtCurrentSite(tag.m_128471_("ArrivedAtCurrentSite"));
        }
        if (tag.m_128441_("GuidePlayerUUID")) {
            this.f_19804_.m_135381_(DATA_GUIDE_PLAYER_UUID, tag.m_128461_("GuidePlayerUUID"));
        }
        if (tag.m_128441_("GuideX") && tag.m_128441_("GuideY") && tag.m_128441_("GuideZ")) {
            this.guideTargetPos = new BlockPos(tag.m_128451_("GuideX"), tag.m_128451_("GuideY"), tag.m_128451_("GuideZ"));
        }

        if (tag.m_128441_("Friendship")) {
            this.setFriendship(tag.m_128457_("Friendship"));
        }
        if (tag.m_128441_("FoodFriendshipGained")) {
            this.foodFriendshipGained = tag.m_128457_("FoodFriendshipGained");
        }
        if (tag.m_128441_("GrowthDays")) {
            this.setGrowthDays(tag.m_128451_("GrowthDays"));
        }
        if (tag.m_128441_("LastGrowthTime")) {
            this.lastGrowthTime = tag.m_128454_("LastGrowthTime");
        }
        if (tag.m_128441_("SkillSlot0")) this.skills[0] = tag.m_128461_("SkillSlot0");
        if (tag.m_128441_("SkillSlot1")) this.skills[1] = tag.m_128461_("SkillSlot1");
        if (tag.m_128441_("SkillSlot2")) this.skills[2] = tag.m_128461_("SkillSlot2");
        if (tag.m_128441_("SkillSlot3")) this.skills[3] = tag.m_128461_("SkillSlot3");
        
        if (tag.m_128441_("SkillLocked0")) this.skillsLocked[0] = tag.m_128471_("SkillLocked0");
        if (tag.m_128441_("SkillLocked1")) this.skillsLocked[1] = tag.m_128471_("SkillLocked1");
        if (tag.m_128441_("SkillLocked2")) this.skillsLocked[2] = tag.m_128471_("SkillLocked2");
        if (tag.m_128441_("SkillLocked3")) this.skillsLocked[3] = tag.m_128471_("SkillLocked3");
        // Recomputed only after growth days and skills are in place, since health, damage, armor
        // and knockback all depend on them.
        this.updateAttributesFromGrowth();

        // Đăng ký lại vào registry sau khi load xong NBT
        if (this.isHired()) {
            // Re-registers with the hire manager so owner-based lookups find this NPC after
            // loading.
            UUID owner = this.getOwnerUUID();
            if (owner != null) {
                NpcHireManager.registerHiredNpc(owner, this.m_20148_());
            }
        }
    }

    @Override
    public Component m_5446_() {
        // Always built from the personal name with the gold prefix, so it never returns null.
        return Component.m_237113_("§6" + this.getNpcPersonalName());
    }

    @Override
    public Component m_7770_() {
        return Component.m_237113_("§6" + this.getNpcPersonalName());
    }
}
