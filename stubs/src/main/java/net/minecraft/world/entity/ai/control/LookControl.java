// Stand-in for Minecraft's LookControl (host): only the members this project calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Keeps the point the mob wants to look at; tick turns the head (and body) straight to it. */
public class LookControl {
    protected final Mob f_24937_;
    protected double f_24941_, f_24942_, f_24943_;
    protected int f_186068_;

    public LookControl(Mob mob) { f_24937_ = mob; }

    public void m_24960_(Entity e, float yMax, float xMax) { m_24950_(e.m_20185_(), e.m_20188_(), e.m_20189_(), yMax, xMax); }
    public void m_24950_(double x, double y, double z, float yMax, float xMax) { f_24941_ = x; f_24942_ = y; f_24943_ = z; f_186068_ = 2; }

    public void m_8128_() {
        if (f_186068_ <= 0) return;
        f_186068_--;
        double dx = f_24941_ - f_24937_.m_20185_(), dy = f_24942_ - f_24937_.m_20188_(), dz = f_24943_ - f_24937_.m_20189_();
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        float pitch = (float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI);
        f_24937_.m_5616_(yaw);
        f_24937_.m_146922_(yaw);
        f_24937_.m_5618_(yaw);
        f_24937_.m_146926_(pitch);
    }
}
