// Stand-in for Minecraft's LivingEntity (host): only the members this project calls.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.*;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private float health;
    private float absorption;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    protected Player f_20888_;
    protected int f_20889_;
    protected boolean f_20890_;
    protected float f_20898_;
    protected int f_20949_ = 0;
    protected int f_20891_;
    public int f_20916_, f_20917_, f_20919_;
    public float f_20883_, f_20885_;
    public boolean f_20911_;
    public int f_20913_;
    public InteractionHand f_20912_;
    protected boolean f_20899_;
    public float f_20900_, f_20901_, f_20902_;
    private ItemStack useItem = ItemStack.f_41583_;
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = net.minecraftforge.event.entity.EntityAttributeCreationEvent.ATTRIBUTES.get(type);
        if (supplier == null && type == EntityType.f_20532_) supplier = Player.m_36340_().m_22265_();
        this.attributes = new AttributeMap(supplier);
        this.health = m_21233_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override protected void m_8097_() { }

    // attributes
    public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); }
    public double m_21133_(Attribute a) { return attributes.m_22181_(a); }

    // health
    public float m_21223_() { return health; }
    public void m_21153_(float h) { health = Math.max(0.0F, Math.min(h, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    /**
     * Unlike Forge, no LivingHealEvent is posted, so listeners cannot change or cancel healing.
     */
    public void m_5634_(float amount) { if (health > 0.0F) m_21153_(health + amount); }
    public boolean m_21224_() { return health <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    public float m_6103_() { return absorption; }
    public void m_7911_(float v) { absorption = Math.max(0.0F, v); }

    // equipment
    public abstract Iterable<ItemStack> m_6168_();
    public abstract ItemStack m_6844_(EquipmentSlot slot);
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public ItemStack m_21211_() { return useItem; }
    public void m_6672_(InteractionHand hand) { useItem = m_21120_(hand); }
    public void m_5810_() { useItem = ItemStack.f_41583_; }
    /** isBlocking: while raising a shield (using a ShieldItem). */
    public boolean m_21254_() { return useItem.m_41720_() instanceof net.minecraft.world.item.ShieldItem; }
    public void m_21011_(InteractionHand hand, boolean send) { f_20911_ = true; f_20913_ = 0; f_20912_ = hand; }
    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

    // effects
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21023_(MobEffect e) { return activeEffects.containsKey(e); }
    public MobEffectInstance m_21124_(MobEffect e) { return activeEffects.get(e); }
    public boolean m_7292_(MobEffectInstance inst) { return m_147207_(inst, null); }
    public boolean m_147207_(MobEffectInstance inst, Entity source) {
        if (!m_7301_(inst)) return false;
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        if (old == null) { activeEffects.put(inst.m_19544_(), new MobEffectInstance(inst)); return true; }
        return old.m_19558_(inst);
    }
    /**
     * Always true here; Minecraft refuses some effects, such as poison and regeneration on undead
     * mobs.
     */
    public boolean m_7301_(MobEffectInstance inst) { return true; }
    public boolean m_21195_(MobEffect e) { return activeEffects.remove(e) != null; }
    public boolean m_21219_() { boolean any = !activeEffects.isEmpty(); activeEffects.clear(); return any; }
    protected void m_21217_() {
        activeEffects.values().removeIf(e -> !e.m_19552_(this, () -> { }));
    }

    // combat
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void m_6703_(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = f_19797_; }
    public void m_6598_(Player p) { f_20888_ = p; f_20889_ = f_19797_; }
    public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }
    public void m_21335_(Entity e) { if (e instanceof LivingEntity le) { lastHurtMob = le; lastHurtMobTimestamp = f_19797_; } }
    public LivingEntity m_21232_() { return f_20888_ != null ? f_20888_ : lastHurtByMob; }
    public boolean m_6779_(LivingEntity target) { return !(target instanceof Player p && p.m_150110_().f_35934_) && target.m_6084_(); }
    public boolean m_142066_() { return m_6084_(); }
    /**
     * Only compares levels; Minecraft traces a ray through the blocks between the two entities.
     */
    public boolean m_142582_(Entity other) { return other.m_9236_() == m_9236_(); }
    public boolean m_7327_(Entity target) { m_21335_(target); return false; }
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        f_19812_ = true;
        Vec3 v = m_20184_();
        double len = Math.sqrt(x * x + z * z);
        // Here a near-zero direction ends the method with velocity untouched. Minecraft still
        // halves the horizontal speed and lifts a grounded entity, and Forge first posts
        // LivingKnockBackEvent.
        if (len < 1.0E-4) return;
        Vec3 push = new Vec3(x / len * strength, 0, z / len * strength);
        m_20334_(v.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - push.f_82481_);
    }

    /** hurt: LivingAttackEvent, invulnerability frames, actuallyHurt, die at zero health. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (f_19802_ > 10.0F) {
            if (amount <= f_20898_) return false;
            m_6475_(source, amount - f_20898_);
            f_20898_ = amount;
        } else {
            f_20898_ = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = f_20917_ = 10;
        }
        // Minecraft's hurt also blocks damage with a raised shield and knocks the entity back from
        // the attacker; neither happens here.
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity le) m_6703_(le);
        if (attacker instanceof Player p) m_6598_(p);
        if (attacker instanceof LivingEntity le) le.m_21335_(this);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** actuallyHurt: LivingHurtEvent, absorption, LivingDamageEvent, health. */
    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        // Armor and resistance do not reduce the amount here; Minecraft applies both after
        // LivingHurtEvent and before absorption.
        float afterAbsorption = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorption));
        LivingDamageEvent dmg = new LivingDamageEvent(this, source, afterAbsorption);
        if (MinecraftForge.EVENT_BUS.post(dmg)) return;
        if (dmg.getAmount() != 0.0F) m_21153_(m_21223_() - dmg.getAmount());
    }

    /** die: LivingDeathEvent (canceled → stays alive), kill credit, drops. */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        Entity killer = m_21232_() != null ? m_21232_() : source.m_7639_();
        // Minecraft awards the kill score only to the kill credit, without falling back to the
        // damage source's entity.
        if (f_20949_ >= 0 && killer != null && killer != this) killer.m_5993_(this, f_20949_, source);
        f_20890_ = true;
        if (m_9236_() instanceof ServerLevel) m_6668_(source);
        m_20124_(Pose.DYING);
    }

    protected void m_6668_(DamageSource source) {
        boolean recentlyHit = f_20888_ != null && f_19797_ - f_20889_ < 100;
        captureDrops(new ArrayList<>());
        // Looting is always 0 and no loot table is rolled here; Minecraft takes looting from the
        // killer and drops the loot table too.
        m_7472_(source, 0, recentlyHit);
        m_5907_();
        Collection<ItemEntity> drops = captureDrops(null);
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit)))
            drops.forEach(m_9236_()::m_7967_);
        if (recentlyHit) m_21226_();
    }
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) { }
    protected void m_5907_() { }
    protected void m_21226_() {
        if (m_9236_() instanceof ServerLevel sl && m_6149_()) {
            // Forge routes this amount through LivingExperienceDropEvent; here it goes straight
            // into the orb.
            int xp = m_213860_();
            if (xp > 0) ExperienceOrb.m_147082_(sl, m_20182_(), xp);
        }
    }
    public boolean m_6149_() { return true; }
    public int m_213860_() { return 0; }

    // tick: LivingTickEvent, baseTick, effects, equipment changes, aiStep
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        if (!m_9236_().f_46443_) { m_6043_(); if (m_213877_()) return; }
        super.m_8119_();
        if (!m_9236_().f_46443_) { m_21217_(); detectEquipmentUpdates(); }
        if (f_20916_ > 0) f_20916_--;
        if (f_20911_ && ++f_20913_ >= 6) { f_20911_ = false; f_20913_ = 0; }
        if (m_21224_()) { m_6153_(); return; }
        m_8107_();
    }
    /** A changed slot: the old item's attribute modifiers go, the new item's come. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            // Forge posts LivingEquipmentChangeEvent for each changed slot; this stub posts
            // nothing.
            if (ItemStack.m_150942_(last, now)) continue;
            last.m_41638_(slot).forEach((a, m) -> m_21051_(a).m_22120_(m.m_22209_()));
            now.m_41638_(slot).forEach((a, m) -> { m_21051_(a).m_22120_(m.m_22209_()); m_21051_(a).m_22125_(m); });
            lastEquipment.put(slot, now.m_41777_());
        }
    }
    protected void m_6153_() { if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED); }
    public void m_8107_() {
        if (!m_9236_().f_46443_) m_6140_();
        m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
    }
    protected void m_6140_() { }
    public void m_7023_(Vec3 travel) {
        // The travel vector is ignored and vertical speed is dropped each tick; Minecraft turns
        // the input into movement and applies gravity and friction.
        Vec3 v = m_20184_();
        if (v.m_82556_() > 1.0E-7) m_6478_(MoverType.SELF, v);
        m_20256_(new Vec3(v.f_82479_ * 0.6, m_20068_() ? 0 : 0, v.f_82481_ * 0.6));
    }
    public boolean m_21515_() { return !m_9236_().f_46443_; }
    public boolean m_21255_() { return false; }
    public void m_267651_(boolean flying) { }
    public MobType m_6336_() { return MobType.f_21640_; }
    protected float m_6121_() { return 1.0F; }
    public float m_6100_() { return (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + 1.0F; }
    public void m_6862_(boolean jumping) { f_20899_ = jumping; }
    public float m_6080_() { return f_20885_; }
    public void m_5616_(float v) { f_20885_ = v; }
    public void m_5618_(float v) { f_20883_ = v; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_(); }
    public void m_7910_(float speed) { f_20902_ = speed; }

    // NBT
    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128350_("AbsorptionAmount", absorption);
        tag.m_128365_("Attributes", attributes.m_22180_());
        if (!activeEffects.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (MobEffectInstance e : activeEffects.values()) list.add(e.m_19555_(new CompoundTag()));
            tag.m_128365_("ActiveEffects", list);
        }
    }
    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Attributes")) attributes.m_22168_(tag.m_128437_("Attributes", 10));
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        activeEffects.clear();
        if (tag.m_128441_("ActiveEffects")) {
            net.minecraft.nbt.ListTag list = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance e = MobEffectInstance.m_19560_(list.m_128728_(i));
                if (e != null) activeEffects.put(e.m_19544_(), e);
            }
        }
    }
}
