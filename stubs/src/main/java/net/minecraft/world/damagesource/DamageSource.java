// Stand-in for Minecraft's DamageSource (host): only the members this project calls.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** A damage type with the entities behind it; the tags it is in are given when it is made. */
public class DamageSource {
    private final DamageType type;
    private final Entity directEntity, causingEntity;
    private final Set<TagKey<DamageType>> tags;

    public DamageSource(DamageType type, Entity direct, Entity causing, Set<TagKey<DamageType>> tags) {
        this.type = type; this.directEntity = direct; this.causingEntity = causing; this.tags = tags;
    }
    public DamageSource(DamageType type, Entity direct, Entity causing) { this(type, direct, causing, Set.of()); }
    public DamageSource(DamageType type, Entity entity) { this(type, entity, entity); }
    public DamageSource(DamageType type) { this(type, null, null); }

    public String m_19385_() { return type.f_268677_(); }
    public Entity m_7639_() { return causingEntity; }
    public Entity m_7640_() { return directEntity; }
    public boolean m_269533_(TagKey<DamageType> tag) { return tags.contains(tag); }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}
