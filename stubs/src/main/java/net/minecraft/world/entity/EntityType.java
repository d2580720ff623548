// Stand-in for Minecraft's EntityType (host): only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    /**
     * Every type here sets only its size, so all keep the builder's defaults: tracking range 5,
     * update interval 3 and not fire-immune. In Minecraft these differ per type; the ender dragon,
     * for one, is fire-immune.
     */
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0.0F, 0.0F));
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> f_20501_ = vanilla("zombie", Builder.<net.minecraft.world.entity.monster.Zombie>m_20704_(net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F));
    public static final EntityType<net.minecraft.world.entity.decoration.ArmorStand> f_20529_ = vanilla("armor_stand", Builder.<net.minecraft.world.entity.decoration.ArmorStand>m_20704_(net.minecraft.world.entity.decoration.ArmorStand::new, MobCategory.MISC).m_20699_(0.5F, 1.975F));
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> f_20461_ = vanilla("item", Builder.<net.minecraft.world.entity.item.ItemEntity>m_20704_(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC).m_20699_(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> f_20570_ = vanilla("experience_orb", Builder.<ExperienceOrb>m_20704_(ExperienceOrb::new, MobCategory.MISC).m_20699_(0.5F, 0.5F));
    public static final EntityType<net.minecraft.world.entity.projectile.WitherSkull> f_20498_ = vanilla("wither_skull", Builder.<net.minecraft.world.entity.projectile.WitherSkull>m_20704_(net.minecraft.world.entity.projectile.WitherSkull::new, MobCategory.MISC).m_20699_(0.3125F, 0.3125F));
    public static final EntityType<net.minecraft.world.entity.boss.enderdragon.EnderDragon> f_20565_ = vanilla("ender_dragon", Builder.<net.minecraft.world.entity.boss.enderdragon.EnderDragon>m_20704_(net.minecraft.world.entity.boss.enderdragon.EnderDragon::new, MobCategory.MONSTER).m_20699_(16.0F, 8.0F));
    public static final EntityType<net.minecraft.world.entity.player.Player> f_20532_ = vanilla("player", Builder.<net.minecraft.world.entity.player.Player>m_20710_(MobCategory.MISC).m_20699_(0.6F, 1.8F));

    private static <T extends Entity> EntityType<T> vanilla(String id, Builder<T> b) {
        EntityType<T> type = b.m_20712_(id);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    public interface EntityFactory<T extends Entity> { T m_20721_(EntityType<T> type, Level level); }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int trackingRange, updateInterval;
    private String descriptionId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, int trackingRange, int updateInterval) {
        this.factory = factory; this.category = category; this.dimensions = dimensions;
        this.fireImmune = fireImmune; this.trackingRange = trackingRange; this.updateInterval = updateInterval;
    }

    public static ResourceLocation m_20613_(EntityType<?> type) { return ForgeRegistries.ENTITY_TYPES.getKey(type); }

    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
    public MobCategory m_20674_() { return category; }
    public EntityDimensions m_20680_() { return dimensions; }
    public boolean m_20672_() { return fireImmune; }
    public int m_20681_() { return trackingRange; }
    public String m_20675_() {
        if (descriptionId == null) {
            ResourceLocation key = m_20613_(this);
            // An unregistered type gets "entity.unregistered" here, where Minecraft's own helper
            // yields "entity.unregistered_sadface".
            descriptionId = key == null ? "entity.unregistered" : "entity." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }
    public String toString() { ResourceLocation k = m_20613_(this); return k == null ? "entity_type" : k.toString(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; this.category = category; }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }
        public static <T extends Entity> Builder<T> m_20710_(MobCategory category) { return new Builder<>(null, category); }
        public Builder<T> m_20699_(float w, float h) { dimensions = EntityDimensions.m_20395_(w, h); return this; }
        public Builder<T> m_20702_(int range) { trackingRange = range; return this; }
        public Builder<T> m_20717_(int interval) { updateInterval = interval; return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions, fireImmune, trackingRange, updateInterval); }
    }
}
