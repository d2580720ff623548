package com.daldania.nicelight.epiccombatants.entity;

import com.daldania.nicelight.epiccombatants.config.EntityConfig;
import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicCombatantAttackGoal;
import com.daldania.nicelight.epiccombatants.epicfight.EpicFightBridge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Epic Combatants hostile mob entity.
 *
 * - Combat is driven by EpicCombatantAttackGoal.
 * - Dodges and guard-break animations go through EpicFightBridge.
 * - Repeated hits within a time window break the mob's guard and stun it.
 */
public class EpicCombatMobEntity extends Monster {

    // SynchedEntityData
    private static final EntityDataAccessor<String> DATA_STYLE =
            SynchedEntityData.m_135353_(EpicCombatMobEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Writes go through setComboTier, which keeps the value within 1..5.
     */
    private static final EntityDataAccessor<Integer> DATA_COMBO_TIER =
            SynchedEntityData.m_135353_(EpicCombatMobEntity.class, EntityDataSerializers.f_135028_);

    // Runtime state
    private int dodgeCooldown = 0;

    //  Guard Break state
    private int consecutiveHitCount = 0;    // consecutive hits; reset when the hit window passes
    /**
     * Starts at 0. The first hit still yields a count of 1 either way, because the counter also
     * starts at 0.
     */
    private long lastHitGameTime     = 0;    // timestamp of last hit received
    /**
     * None of these three counters is written by the save method below, so a reloaded mob starts
     * with no stun, no hit streak and no dodge cooldown.
     */
    private int guardBreakStunTicks = 0;    // remaining stun duration

    // =========================================================================
    //  Movement setup
    // =========================================================================

    public EpicCombatMobEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.m_274367_(1.25f);

        if (((Object)this.m_21573_()) instanceof GroundPathNavigation groundNav) {
            groundNav.m_7008_(true);
        }

        // Negative weights rule out fire, lava, powder snow, leaves and other damaging nodes.
        // Positive weights make water and danger nodes costlier than plain ground.
        this.m_21441_(BlockPathTypes.WATER,         3.0f);
        this.m_21441_(BlockPathTypes.WATER_BORDER,  1.0f);
        this.m_21441_(BlockPathTypes.DAMAGE_FIRE,   -1.0f);
        this.m_21441_(BlockPathTypes.DANGER_FIRE,   16.0f);
        this.m_21441_(BlockPathTypes.LAVA,          -1.0f);
        this.m_21441_(BlockPathTypes.DAMAGE_OTHER,  -1.0f);
        this.m_21441_(BlockPathTypes.DANGER_OTHER,  8.0f);
        this.m_21441_(BlockPathTypes.DAMAGE_CAUTIOUS, 16.0f);
        this.m_21441_(BlockPathTypes.POWDER_SNOW,   -1.0f);
        this.m_21441_(BlockPathTypes.DANGER_POWDER_SNOW, 16.0f);
        this.m_21441_(BlockPathTypes.STICKY_HONEY, 16.0f);
        this.m_21441_(BlockPathTypes.LEAVES,        -1.0f);

        // Runs only when no custom name exists. It prefixes the type's translated name with a
        // formatting code and makes the name visible.
        if (this.m_7770_() == null) {
            this.m_6593_(Component.m_237113_("\u00a7c")
                .m_7220_(Component.m_237115_(entityType.m_20675_())));
            this.m_20340_(true);
        }
        
        // The style read here is the LONGSWORD default from the data definition, so a new mob gets
        // that style's weapon unless setCombatStyle or a load replaces it.
        if (this.m_21205_().m_41619_()) {
            this.m_8061_(EquipmentSlot.MAINHAND, getCombatStyle().createDefaultWeapon());
        }
    }

    @Override
    public float m_274421_() {
        // Kept equal to the value set in the constructor.
        return 1.25f;
    }

    // =========================================================================
    //  Attributes
    // =========================================================================

    public static AttributeSupplier.Builder createAttributes(String entityId) {
        // Each config stat maps to one attribute. The values are read when the builder is made.
        EntityConfig cfg = ModConfig.getInstance().getEntityConfig(entityId);
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, cfg.stats.max_health)
                .m_22268_(Attributes.f_22279_, cfg.stats.movement_speed)
                .m_22268_(Attributes.f_22281_, cfg.stats.attack_damage)
                .m_22268_(Attributes.f_22284_, cfg.stats.armor)
                .m_22268_(Attributes.f_22285_, cfg.stats.armor_toughness)
                .m_22268_(Attributes.f_22277_, cfg.stats.follow_range)
                .m_22268_(Attributes.f_22278_, cfg.stats.knockback_resistance);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Uses the same id as the final fallback in getConfigEntityId.
        return createAttributes("epic_combat_mob");
    }

    public String getConfigEntityId() {
        ResourceLocation rl = EntityType.m_20613_(this.m_6095_());
        // A path of "empty" is treated as missing. Only the path is returned and the namespace is
        // dropped.
        if (rl != null && !rl.m_135815_().equals("empty")) return rl.m_135815_();
        rl = ForgeRegistries.ENTITY_TYPES.getKey(this.m_6095_());
        return (rl != null) ? rl.m_135815_() : "epic_combat_mob";
    }

    // =========================================================================
    //  SynchedEntityData
    // =========================================================================

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // The default here is LONGSWORD, but CombatStyle.fromName falls back to SWORD, so an
        // unknown stored id reads back as SWORD.
        this.f_19804_.m_135372_(DATA_STYLE, CombatStyle.LONGSWORD.getId());
        this.f_19804_.m_135372_(DATA_COMBO_TIER, 1);
    }

    // =========================================================================
    //  AI Goals
    // =========================================================================

    @Override
    protected void m_8099_() {
        // Priority 0: Swimming — keep mob floating
        this.f_21345_.m_25352_(0, new FloatGoal(this));

        // Priority 2: Combat — chase and hit the target
        this.f_21345_.m_25352_(2, new EpicCombatantAttackGoal(this, 1.35D));

        // Priority 6: Idle wandering, avoiding water
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));

        // Priority 7: Look at nearby players, only while idle with no target
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 8.0F) {
            @Override
            public boolean m_8036_() { return EpicCombatMobEntity.this.m_5448_() == null && EpicCombatMobEntity.this.m_21573_().m_26571_() && super.m_8036_(); }
            @Override
            public boolean m_8045_() { return EpicCombatMobEntity.this.m_5448_() == null && EpicCombatMobEntity.this.m_21573_().m_26571_() && super.m_8045_(); }
        });

        // Priority 8: Random look direction
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        // ---- target selectors ----
        // HurtByTarget: Retaliates when hurt
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Attack players proactively
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Attack NPCs on sight
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, EpicNpcEntity.class, true));
    }

    // =========================================================================
    //  Combat style accessors
    // =========================================================================

    public CombatStyle getCombatStyle() {
        return CombatStyle.fromName(this.f_19804_.m_135370_(DATA_STYLE));
    }

    public void setCombatStyle(CombatStyle style) {
        if (style == null) style = CombatStyle.LONGSWORD;
        this.f_19804_.m_135381_(DATA_STYLE, style.getId());
        this.m_8061_(EquipmentSlot.MAINHAND, style.createDefaultWeapon());
    }

    public int getComboTier() {
        return this.f_19804_.m_135370_(DATA_COMBO_TIER);
    }

    public void setComboTier(int tier) {
        // The tier is clamped to 1..5, e.g. 0 becomes 1 and 9 becomes 5.
        this.f_19804_.m_135381_(DATA_COMBO_TIER, Math.max(1, Math.min(tier, 5)));
    }

    // =========================================================================
    //  Tick
    // =========================================================================

    @Override
    public void m_8107_() {
        super.m_8107_();

        // Server-side only: run the safe-ground check for the first 20 ticks,
        // or while falling far, near the world bottom, or suffocating.
        if (!this.m_9236_().f_46443_ && (this.f_19797_ <= 20 || this.f_19789_ > 6.0F || this.m_20186_() < this.m_9236_().m_141937_() + 10 || this.m_5830_())) {
            ensureSafeGroundPosition();
        }

        // Dodge cooldown
        if (dodgeCooldown > 0) {
            // Guard break sets this to the stun length, so dodging resumes on the tick the stun
            // ends.
            dodgeCooldown--;
        }

        // Guard Break stun countdown: freeze movement
        if (guardBreakStunTicks > 0) {
            guardBreakStunTicks--;
            this.m_21573_().m_26573_(); // freeze navigation
            this.m_21566_().m_24988_(0, 0); // stop strafing
            this.m_20334_(0.0, this.m_20184_().f_82480_ > 0 ? 0.0 : this.m_20184_().f_82480_, 0.0); // keep only downward velocity
        }
    }

    /**
     * Safe ground position corrector for EpicCombatMobEntity.
     * Scans the column from 15 blocks above to 25 blocks below for a solid floor
     * with free, fluid-free space for feet and head. If the mob is suffocating, falling
     * dangerously or more than 1.8 blocks away from that spot, it is moved there.
     * If no spot is found while falling, it is moved to the surface.
     */
    public void ensureSafeGroundPosition() {
        if (this.m_9236_().f_46443_) return; // Never modify position on client side

        Level lvl = this.m_9236_();
        int curX = this.m_146903_();
        int curZ = this.m_146907_();
        int curY = this.m_146904_();

        boolean suffocating = this.m_5830_();
        // Falling danger needs the mob off the ground. Note the threshold here is 5, while the
        // tick check uses 6.
        boolean fallingDanger = !this.m_20096_() && (this.f_19789_ > 5.0F || this.m_20186_() < lvl.m_141937_() + 10);

        Double safeY = null;
        if (this.f_19797_ <= 5 || suffocating || fallingDanger) {
            // Limits keep the head block below the build top and the floor block above the world
            // bottom. For example, curY 64 scans y 39 to 79.
            int maxY = Math.min(curY + 15, lvl.m_151558_() - 2);
            int minY = Math.max(lvl.m_141937_() + 1, curY - 25);

            // Scanning runs down from the current position first, then upward from just above
            // it, so the nearest spot at or below the mob wins over any spot above it. A
            // suffocating mob is scanned from the top, so the highest spot wins.
            int start = suffocating ? maxY : Math.min(curY, maxY);
            for (int i = 0; i <= maxY - minY; i++) {
                int y = start - i >= minY ? start - i : minY + i;
                BlockPos feetPos = new BlockPos(curX, y, curZ);
                BlockPos floorPos = feetPos.m_7495_();
                
                BlockState floorState = lvl.m_8055_(floorPos);
                BlockState feetState = lvl.m_8055_(feetPos);
                BlockState headState = lvl.m_8055_(feetPos.m_7494_());

                // 1. Is there a non-air, solid floor block without fluid?
                // 2. Are the feet and head blocks free of solid collisions?
                // 3. Is the feet block free of fluid?
                boolean isSolidFloor = !floorState.m_60795_() && 
                                       (floorState.m_280555_() || floorState.m_280296_()) &&
                                       floorState.m_60819_().m_76178_();

                boolean isPassable = !feetState.m_280555_() && 
                                     !headState.m_280555_() && 
                                     feetState.m_60819_().m_76178_();

                if (isSolidFloor && isPassable) {
                    safeY = (double) y;
                    break;
                }
            }
            if (safeY != null) {
                // If suffocating, falling dangerously, or too far from the safe spot, correct position
                if (suffocating || fallingDanger || Math.abs(this.m_20186_() - safeY) > 1.8) {
                    // The +0.5 offsets centre the mob on the block.
                    this.m_6021_(curX + 0.5, safeY, curZ + 0.5);
                    this.m_20256_(Vec3.f_82478_); // Reset momentum
                    this.m_6853_(true); // Mark as on ground
                    this.f_19789_ = 0.0F; // Reset fall distance to 0 after correction
                }
                // Returns even when no move was needed, so the surface fallback runs only when no
                // spot was found.
                return;
            }
            
            // No valid floor found in the scanned range while falling:
            // warp to the top surface as a safety net.
            if (fallingDanger) {
                int surfaceY = lvl.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, curX, curZ);
                // Skips the move when the heightmap reports nothing above the world bottom.
                if (surfaceY > lvl.m_141937_()) {
                    this.m_6021_(curX + 0.5, surfaceY, curZ + 0.5);
                    this.m_20256_(Vec3.f_82478_);
                    this.m_6853_(true);
                    this.f_19789_ = 0.0F;
                }
            }
        }
    }

    // =========================================================================
    //  Damage override — dodge or guard break
    // =========================================================================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!this.m_9236_().f_46443_) {
            ModConfig.GlobalConfig global = ModConfig.getInstance().global;

            //  Guard broken -> take bonus damage
            if (guardBreakStunTicks > 0) {
                // While stunned, every hit is multiplied and neither hit counting nor dodging
                // runs. With a multiplier of 1.5, an 8-damage hit deals 12.
                return super.m_6469_(source, amount * (float) global.guard_break_bonus_damage_multiplier);
            }
            
            //  Consecutive-hit Guard Break detection 
            Entity trueAttacker = source.m_7639_() != null ? source.m_7639_() : source.m_7640_();
            if (trueAttacker instanceof LivingEntity attacker) {
                long currentTime = this.m_9236_().m_46467_();
                // Config values below 160 ticks are raised to 160. A threshold of zero or less
                // becomes 6.
                long window = Math.max(160L, global.consecutive_hit_window_ticks);
                int threshold = global.consecutive_hits_for_guard_break > 0
                    ? global.consecutive_hits_for_guard_break : 6;

                // The window is measured from the previous hit, not the first one, so hits spaced
                // at most 160 ticks apart keep stacking.
                if (currentTime - lastHitGameTime <= window) {
                    consecutiveHitCount++;
                } else {
                    consecutiveHitCount = 1; // start a new hit window
                }
                lastHitGameTime = currentTime;

                // The count resets to 0 here, so a new streak is needed before the next break.
                // With threshold 6, the sixth hit triggers it.
                if (consecutiveHitCount >= threshold) {
                    consecutiveHitCount = 0;
                    triggerGuardBreak();
                    // Still take the damage on the guard-break hit
                    return super.m_6469_(source, amount);
                }
            }

            //  Normal dodge roll 
            if (dodgeCooldown <= 0 && trueAttacker instanceof LivingEntity attacker) {
                // Counting happens before this roll, so a dodged hit still advances the
                // guard-break streak.
                CombatStyle style = getCombatStyle();
                float chance = style.getDodgeChance();
                // Reduce dodge chance during consecutive combos
                if (consecutiveHitCount >= 3) chance *= 0.5f;

                if (this.f_19796_.m_188501_() < chance) {
                    dodgeCooldown = style.getDodgeCooldownTicks();
                    EpicFightBridge.triggerDodge(this, "step", attacker);
                    // A dodged hit deals no damage at all.
                    return false;
                }
            }
        }
        return super.m_6469_(source, amount);
    }

    // =========================================================================
    //  Guard Break trigger
    // =========================================================================

    /**
     * Activates Guard Break stun state on this entity.
     * Called when consecutive hits reach the configured threshold.
     * <ul>
     *   <li>Sets guardBreakStunTicks, the tick loop enforces the rest.</li>
     *   <li>Knocks the entity backward to signal its stance is broken.</li>
     *   <li>Plays sounds and bursts of particles.</li>
     *   <li>Triggers the guard-break animation via EpicFightBridge.</li>
     * </ul>
     */
    public void triggerGuardBreak() {
        EntityConfig cfg = ModConfig.getInstance().getEntityConfig(getConfigEntityId());
        // Stun for the configured duration, minimum 70 ticks
        int stunTicks = Math.max(70, cfg.combat.guard_break_stun_ticks);
        // Config values below 70 are raised to 70.
        this.guardBreakStunTicks = stunTicks;
        // Also prevent the mob from dodging during the stun
        this.dodgeCooldown = stunTicks;

        // Stop any in-flight navigation/movement of the entity immediately
        this.m_21573_().m_26573_();

        // Clear invulnerability frames so follow-up hits land
        this.f_19802_ = 0;

        // Slight physical knock-back to telegraph the break
        Vec3 look = this.m_20154_();
        this.m_20334_(-look.f_82479_ * 0.45, 0.25, -look.f_82481_ * 0.45);
        this.f_19812_ = true;       // hurtMarked = true, syncs velocity to client

        // Audio cue
        this.m_5496_(SoundEvents.f_12347_, 1.8f, 0.7f);
        this.m_5496_(SoundEvents.f_12018_, 1.4f, 0.8f);
        this.m_5496_(SoundEvents.f_11668_,  0.8f, 1.6f);

        // Particle bursts on the mob
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123797_,
                    this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                    25, 0.4, 0.4, 0.4, 0.15);

            serverLevel.m_8767_(ParticleTypes.f_123747_,
                    this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                    1, 0.0, 0.0, 0.0, 0.0);

            // Secondary burst for more impact
            serverLevel.m_8767_(ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                    15, 0.3, 0.3, 0.3, 0.05);
        }

        // Play the guard-break animation
        EpicFightBridge.triggerGuardBreakAnimation(this);
    }

    /** Returns {@code true} while the entity is stunned from Guard Break. */
    public boolean isGuardBroken() {
        return guardBreakStunTicks > 0;
    }

    /** Returns remaining ticks of Guard Break stun, or {@code 0} if not stunned. */
    public int getGuardBreakStunTicks() {
        return guardBreakStunTicks;
    }

    // =========================================================================
    //  Spawn, Drop, XP
    // =========================================================================

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level,
            DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData spawnData,
            @Nullable CompoundTag dataTag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        
        // Ensure weapon exists
        if (this.m_21205_().m_41619_()) {
            this.m_8061_(EquipmentSlot.MAINHAND, getCombatStyle().createDefaultWeapon());
        }

        // Knight gear — delegate to KnightArmorManager
        KnightArmorManager.equipMobWithEpicKnights(this, level.m_213780_());

        // Equipment never drops through vanilla drop chances; drops are handled in m_7472_
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.m_21409_(slot, 0.0f);
        }

        // Keep the name tag visible
        this.m_20340_(true);

        return result;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        if (!hitByPlayer) return;

        EntityConfig cfg = ModConfig.getInstance().getEntityConfig(getConfigEntityId());
        // Each looting level adds 0.1%. A drop_chance of 0.05 with looting 3 gives 0.053.
        float dropChance = (float) cfg.combat.drop_chance + looting * 0.001f;

        if (this.f_19796_.m_188501_() < dropChance) {
            List<ItemStack> items = new ArrayList<>();
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = this.m_6844_(slot);
                if (!stack.m_41619_()) items.add(stack);
            }
            if (!items.isEmpty()) {
                // At most one item drops, chosen uniformly from the non-empty slots.
                ItemStack chosen = items.get(this.f_19796_.m_188503_(items.size())).m_41777_();
                this.m_19983_(chosen);
            }
        }
    }

    @Override
    public int m_213860_() {
        EntityConfig cfg = ModConfig.getInstance().getEntityConfig(getConfigEntityId());
        // Each tier adds 25. A base of 50 at tier 3 gives 125.
        return cfg.combat.exp_reward + getComboTier() * 25;
    }

    @Override
    public boolean m_6124_() { return true; }

    @Override
    public boolean m_6149_() {
        return this.m_9236_().m_46469_().m_46207_(GameRules.f_46135_);
    }

    // =========================================================================
    //  Serialization
    // =========================================================================

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("CombatStyle", getCombatStyle().getId());
        tag.m_128405_("ComboTier",   getComboTier());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("CombatStyle")) {
            // Only the style is set here, so the main-hand item restored by the super load stays.
            this.f_19804_.m_135381_(DATA_STYLE, CombatStyle.fromName(tag.m_128461_("CombatStyle")).getId());
        }
        if (tag.m_128441_("ComboTier")) {
            // Stored tiers pass through the clamp, so out-of-range values load as 1 or 5.
            setComboTier(tag.m_128451_("ComboTier"));
        }
    }
}
