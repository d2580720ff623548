// Stand-in for Minecraft's Projectile (host): only the members this project calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private Entity owner;
    private UUID ownerUUID;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) { this.owner = owner; ownerUUID = owner == null ? null : owner.m_20148_(); }
    /**
     * Only the cached owner is returned, so after loading it stays null, where Minecraft looks the
     * owner up by UUID.
     */
    public Entity m_19749_() { return owner; }
    @Override public void m_8119_() {
        super.m_8119_();
        m_6034_(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
        if (f_19797_ > 1200) m_146870_();
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7380_(CompoundTag tag) { if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID); }
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner"); }
}
