// Stand-in for Minecraft's DamageSource (host): only the members this project calls.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** A damage type with the entities behind it; the tags it is in are given when it is made. */
public class DamageSource {
    private final DamageType type;
    private final Entity directEntity, causingEntity;
    private final Vec3 sourcePosition;
    private final Set<TagKey<DamageType>> tags;

    public DamageSource(DamageType type, Entity direct, Entity causing, Vec3 pos, Set<TagKey<DamageType>> tags) {
        this.type = type; this.directEntity = direct; this.causingEntity = causing; this.sourcePosition = pos; this.tags = tags;
    }
    public DamageSource(DamageType type, Entity direct, Entity causing) { this(type, direct, causing, null, Set.of()); }
    public DamageSource(DamageType type, Entity entity) { this(type, entity, entity); }
    public DamageSource(DamageType type) { this(type, null, null); }

    public DamageType m_269415_() { return type; }
    public String m_19385_() { return type.f_268677_(); }
    public Entity m_7639_() { return causingEntity; }
    public Entity m_7640_() { return directEntity; }
    public boolean m_19390_() { return causingEntity != directEntity; }
    public Vec3 m_7270_() { return sourcePosition != null ? sourcePosition : directEntity != null ? directEntity.m_20182_() : null; }
    public boolean m_269533_(TagKey<DamageType> tag) { return tags.contains(tag); }
    public boolean m_7986_() { return causingEntity instanceof Player p && p.m_150110_().f_35937_; }
    public float m_19377_() { return type.f_268579_(); }
    public net.minecraft.network.chat.Component m_6157_(LivingEntity killed) {
        String key = "death.attack." + m_19385_();
        return causingEntity == null ? net.minecraft.network.chat.Component.m_237110_(key, killed.m_5446_())
                : net.minecraft.network.chat.Component.m_237110_(key + ".player", killed.m_5446_(), causingEntity.m_5446_());
    }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
