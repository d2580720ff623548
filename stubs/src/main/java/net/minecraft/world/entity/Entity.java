// Stand-in for Minecraft's Entity (host): only the members this project calls.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.event.entity.EntityMountEvent;

public abstract class Entity extends CapabilityProvider<Entity> {
    private static int nextId = 1;

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);
        private final boolean destroy;
        RemovalReason(boolean destroy) { this.destroy = destroy; }
        public boolean m_146965_() { return destroy; }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    private UUID uuid;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private boolean onGround;
    private RemovalReason removalReason;
    private final Set<String> tags = new LinkedHashSet<>();
    private Component customName;
    private boolean customNameVisible, invulnerable, noGravity, invisible, sprinting, shiftKeyDown;
    private int remainingFireTicks;
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Pose pose = Pose.STANDING;
    protected Collection<ItemEntity> captureDrops;
    private final Set<net.minecraft.server.level.ServerPlayer> seenBy = new LinkedHashSet<>();

    public final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    public float f_19789_;
    public int f_19802_;
    protected final SynchedEntityData f_19804_;
    public boolean f_19812_;
    public boolean f_19862_;
    public boolean f_19864_;
    public double f_19854_, f_19855_, f_19856_;
    public float f_19859_, f_19860_;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.uuid = new UUID(f_19796_.m_188505_(), f_19796_.m_188505_());
        this.f_19804_ = new SynchedEntityData(this);
        // Forge's Entity posts EntityEvent.EntityConstructing before it gathers capabilities, but
        // this stub posts no event here.
        this.m_8097_();
        this.gatherCapabilities();
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    public void m_284535_(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.m_7654_() : null; }
    /**
     * Every entity gets the one shared STANDIN set here, whereas the game hands out the level's
     * own damage sources.
     */
    public DamageSources m_269291_() { return DamageSources.STANDIN; }
    public RandomSource m_217043_() { return f_19796_; }

    // identity
    public int m_19879_() { return id; }
    /** Host hook: the entity id the game gives a client's entity (the server entity's id). */
    public void standinSetId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public String m_20149_() { return uuid.toString(); }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public String m_20078_() {
        net.minecraft.resources.ResourceLocation key = EntityType.m_20613_(type);
        return key == null ? null : key.toString();
    }

    // names
    public Component m_7755_() { return customName != null ? customName : m_5677_(); }
    protected Component m_5677_() { return type == null ? Component.m_237113_("entity") : type.m_20676_(); }
    public Component m_5446_() { return m_7755_(); }
    public boolean m_8077_() { return customName != null; }
    public Component m_7770_() { return customName; }
    public void m_6593_(Component name) { this.customName = name; }
    public void m_20340_(boolean v) { this.customNameVisible = v; }
    public boolean m_20151_() { return customNameVisible; }
    public String m_6302_() { return m_7755_().getString(); }
    public void m_213846_(Component message) { }
    public boolean m_20310_(int level) { return false; }

    // tags
    public Set<String> m_19880_() { return tags; }
    public boolean m_20049_(String tag) { return tags.add(tag); }
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // position and motion
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot);
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
    }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public boolean m_264318_(ServerLevel level, double x, double y, double z, Set<?> relative, float yRot, float xRot) {
        Entity e = level == this.level ? this : m_5489_(level);
        if (e == null) return false;
        e.m_7678_(x, y, z, yRot, xRot);
        return true;
    }
    /** changeDimension: a copy of this entity joins dest, this one leaves with CHANGED_DIMENSION. */
    public Entity m_5489_(ServerLevel dest) {
        if (!(level instanceof ServerLevel) || m_213877_()) return null;
        Entity copy = type.m_20615_(dest);
        if (copy == null) return null;
        CompoundTag tag = m_20240_(new CompoundTag());
        copy.m_20258_(tag);
        dest.m_7967_(copy);
        m_142687_(RemovalReason.CHANGED_DIMENSION);
        return copy;
    }
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_19920_(float amount, Vec3 input) {
        double len = input.m_82556_();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.m_82541_() : input).m_82490_(amount);
        double s = Math.sin(yRot * Math.PI / 180.0), c = Math.cos(yRot * Math.PI / 180.0);
        m_20256_(deltaMovement.m_82520_(v.f_82479_ * c - v.f_82481_ * s, v.f_82480_, v.f_82481_ * c + v.f_82479_ * s));
    }
    /** lookAt: turns to face the point from the feet or the eyes. */
    public void m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        double fromY = anchor == net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES ? m_20188_() : y;
        double dx = target.f_82479_ - x, dy = target.f_82480_ - fromY, dz = target.f_82481_ - z;
        m_146926_((float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI));
        // The yaw is not wrapped. A target with dx=-1 and dz just below zero gives atan2 near
        // -180, so about -270 here, where the game wraps it to about 90.
        m_146922_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        m_5616_(yRot);
    }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }
    public void m_5997_(double x, double y, double z) { deltaMovement = deltaMovement.m_82520_(x, y, z); f_19812_ = true; }
    public void m_6478_(MoverType type, Vec3 move) { m_6034_(x + move.f_82479_, y + move.f_82480_, z + move.f_82481_); }
    public float m_146908_() { return yRot; }
    public void m_146922_(float v) { yRot = v; }
    public float m_146909_() { return xRot; }
    public void m_146926_(float v) { xRot = v; }
    public float m_6080_() { return 0; }
    public void m_5616_(float v) { }
    public void m_5618_(float v) { }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    /**
     * The partial tick is ignored and the current rotation is used as it is, whereas the game
     * interpolates from the previous tick's rotation.
     */
    public Vec3 m_20252_(float partial) {
        float f = xRot * ((float) Math.PI / 180F), g = -yRot * ((float) Math.PI / 180F);
        double h = Math.cos(g), i = Math.sin(g), j = Math.cos(f), k = Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean v) { onGround = v; }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double m_20275_(double x, double y, double z) { double a = this.x - x, b = this.y - y, c = this.z - z; return a * a + b * b + c * c; }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    // size
    public EntityDimensions m_6972_(Pose pose) { return type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_(); }
    public float m_20205_() { return m_6972_(pose).f_20377_; }
    public float m_20206_() { return m_6972_(pose).f_20378_; }
    public float m_278726_() { return m_20206_() + 0.5F; }
    public float m_20192_() { return m_20206_() * 0.85F; }
    public AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }
    public void m_20124_(Pose p) { pose = p; }

    // state flags
    public boolean m_6084_() { return removalReason == null; }
    public boolean isAlive() { return m_6084_(); }
    public boolean m_213877_() { return removalReason != null; }
    /**
     * Riding always ends here, whatever the reason, whereas the game leaves the vehicle only for
     * reasons that destroy the entity.
     */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        new ArrayList<>(seenBy).forEach(this::m_6452_);
        seenBy.clear();
        m_20153_();
        m_8127_();
        invalidateCaps();
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_20153_() { new ArrayList<>(passengers).forEach(Entity::m_8127_); }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean v) { invulnerable = v; }
    /**
     * The source is ignored, so no damage type bypasses invulnerability here as it can in the
     * game.
     */
    public boolean m_6673_(DamageSource s) { return m_213877_() || invulnerable; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean v) { noGravity = v; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean v) { invisible = v; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean v) { sprinting = v; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean v) { shiftKeyDown = v; }
    public boolean m_6047_() { return shiftKeyDown; }
    /**
     * The water, lava and wall checks give fixed values here, whereas the game looks at the blocks
     * and fluids around the entity.
     */
    public boolean m_20069_() { return false; }
    public double m_204036_(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) { return 0.0; }
    public boolean m_5830_() { return false; }
    public boolean m_20163_() { return shiftKeyDown; }
    public boolean m_20077_() { return false; }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    /**
     * Seconds become ticks and can only raise the count: 8 seconds gives 160. The game also lowers
     * this for fire protection on living entities.
     */
    public void m_20254_(int seconds) { if (remainingFireTicks < seconds * 20) remainingFireTicks = seconds * 20; }
    public void m_20095_() { remainingFireTicks = 0; }
    public boolean m_6087_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_6094_() { return false; }
    public boolean m_142079_() { return true; }
    public boolean m_6063_() { return true; }
    public float m_274421_() { return 0.6F; }
    public void m_274367_(float v) { }

    // damage
    public boolean m_6469_(DamageSource source, float amount) { return !m_6673_(source); }
    public boolean m_7313_(Entity attacker) { return false; }
    public void m_5993_(Entity killed, int score, DamageSource source) { }
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }
    public void m_19970_(LivingEntity attacker, Entity target) { }
    public double distanceToSqr(Entity e) { return m_20280_(e); }
    public boolean m_7307_(Entity other) { return false; }

    // riding
    public boolean m_20159_() { return vehicle != null; }
    public Entity m_20202_() { return vehicle; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20329_(Entity v) { return m_7998_(v, false); }
    /**
     * The force flag is ignored, and neither the vehicle's consent nor a vehicle already riding
     * this entity is checked. Only a mount of itself, a mount of the current vehicle or a
     * cancelled EntityMountEvent is refused.
     */
    public boolean m_7998_(Entity v, boolean force) {
        if (v == vehicle || v == this) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, v, true))) return false;
        if (vehicle != null) m_8127_();
        vehicle = v;
        v.passengers.add(this);
        return true;
    }
    public void m_8127_() {
        if (vehicle == null) return;
        Entity v = vehicle;
        if (MinecraftForge.EVENT_BUS.post(new EntityMountEvent(this, v, false))) return;
        vehicle = null;
        v.passengers.remove(this);
    }

    // sound and drops
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        // Plays even when the entity is silent, whereas the game skips silent entities.
        level.m_6263_(null, x, y, z, sound, m_5720_(), volume, pitch);
    }
    public net.minecraft.sounds.SoundSource m_5720_() { return net.minecraft.sounds.SoundSource.NEUTRAL; }
    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0F); }
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) return null;
        // Unlike the game, the item entity gets no default pick-up delay here.
        ItemEntity ie = new ItemEntity(level, x, y + yOffset, z, stack);
        if (captureDrops != null) captureDrops.add(ie); else level.m_7967_(ie);
        return ie;
    }
    public Collection<ItemEntity> captureDrops() { return captureDrops; }
    public Collection<ItemEntity> captureDrops(Collection<ItemEntity> value) { Collection<ItemEntity> r = captureDrops; captureDrops = value; return r; }

    // tick
    public void m_8119_() { m_6075_(); }
    /**
     * Unlike the game, burning deals no damage here and nothing checks water, lava or portals.
     * Only the previous position and rotation, the counters and player tracking are updated.
     */
    public void m_6075_() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z; f_19859_ = yRot; f_19860_ = xRot;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (f_19802_ > 0) f_19802_--;
        f_19797_++;
        standinTrackPlayers();
    }
    public void m_6043_() { }
    /** Host hook: a client copy takes what the game sends about the server's entity: position and rotation,
     *  synched data, custom name, equipment (copies of the stacks). */
    public void standinFollow(Entity server) {
        m_6034_(server.x, server.y, server.z);
        m_146922_(server.yRot);
        m_146926_(server.xRot);
        f_19804_.standinCopyFrom(server.f_19804_);
        customName = server.customName;
        if (this instanceof LivingEntity copy)
            for (EquipmentSlot slot : EquipmentSlot.values()) copy.m_8061_(slot, ((LivingEntity) server).m_6844_(slot).m_41777_());
    }
    /** Players within the type's tracking range see this entity: startSeenByPlayer (m_6457_) / stopSeenByPlayer (m_6452_) as they come and go. */
    private void standinTrackPlayers() {
        if (!(level instanceof ServerLevel sl) || this instanceof net.minecraft.world.entity.player.Player) return;
        // Tracking uses a plain sphere around the entity: the type's range times 16 blocks. For
        // example, 5 gives 80 blocks, which is compared squared as 6400.
        double range = (type == null ? 5 : type.m_20681_()) * 16.0;
        Set<net.minecraft.server.level.ServerPlayer> near = new LinkedHashSet<>();
        for (net.minecraft.server.level.ServerPlayer p : sl.m_6907_())
            if (!p.m_213877_() && p.m_20280_(this) <= range * range) near.add(p);
        for (net.minecraft.server.level.ServerPlayer p : new ArrayList<>(seenBy)) if (!near.contains(p)) { seenBy.remove(p); m_6452_(p); }
        for (net.minecraft.server.level.ServerPlayer p : near) if (seenBy.add(p)) m_6457_(p);
    }
    public void m_6457_(net.minecraft.server.level.ServerPlayer p) { }
    public void m_6452_(net.minecraft.server.level.ServerPlayer p) { }

    // interaction
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public net.minecraft.commands.CommandSourceStack m_20203_() { return net.minecraft.commands.CommandSourceStack.standinOf(this); }

    // NBT
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        // The game stores yaw and pitch together as a "Rotation" float list and the custom name as
        // JSON text. Here they are "Yaw", "Pitch" and plain text.
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128362_("UUID", uuid);
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (invulnerable) tag.m_128379_("Invulnerable", true);
        if (noGravity) tag.m_128379_("NoGravity", true);
        tag.m_128405_("Fire", remainingFireTicks);
        if (!tags.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (String t : tags) list.add(net.minecraft.nbt.StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        tag.m_128365_("ForgeCaps", serializeCaps());
        m_7380_(tag);
        return tag;
    }
    public boolean m_20223_(CompoundTag tag) {
        String id = m_20078_();
        if (id == null || m_20159_()) return false;
        tag.m_128359_("id", id);
        m_20240_(tag);
        return true;
    }
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128441_("Pos")) {
            net.minecraft.nbt.ListTag p = tag.m_128437_("Pos", 6);
            m_6034_(p.m_128772_(0), p.m_128772_(1), p.m_128772_(2));
        }
        if (tag.m_128441_("Motion")) {
            net.minecraft.nbt.ListTag m = tag.m_128437_("Motion", 6);
            // Motion is taken as saved, whereas the game sets to zero any component whose size is
            // above 10.
            m_20334_(m.m_128772_(0), m.m_128772_(1), m.m_128772_(2));
        }
        yRot = tag.m_128457_("Yaw");
        xRot = tag.m_128457_("Pitch");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity");
        remainingFireTicks = tag.m_128451_("Fire");
        tags.clear();
        if (tag.m_128441_("Tags")) {
            net.minecraft.nbt.ListTag list = tag.m_128437_("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        }
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }
    private static net.minecraft.nbt.ListTag doubles(double... v) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (double d : v) list.add(net.minecraft.nbt.DoubleTag.m_128500_(d));
        return list;
    }

    @Override public String toString() { return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", " + x + ", " + y + ", " + z + "]"; }
}
