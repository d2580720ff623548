// Stand-in for Minecraft's AbstractHurtingProjectile (host): only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double f_36813_, f_36814_, f_36815_;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }
    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity shooter, double dx, double dy, double dz, Level level) {
        this(type, level);
        m_5602_(shooter);
        m_7678_(shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), shooter.m_146908_(), shooter.m_146909_());
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (len != 0.0) { f_36813_ = dx / len * 0.1; f_36814_ = dy / len * 0.1; f_36815_ = dz / len * 0.1; }
    }

    @Override public void m_8119_() {
        // No drag or hit check here; Minecraft slows the projectile each tick and tests for hits.
        m_20256_(m_20184_().m_82520_(f_36813_, f_36814_, f_36815_));
        super.m_8119_();
    }
}
