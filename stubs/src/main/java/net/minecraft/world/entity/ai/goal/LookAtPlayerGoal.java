// Stand-in for Minecraft's LookAtPlayerGoal (host): only the members this project calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    protected Entity f_25513_;
    protected final float f_25514_;
    protected final float f_25516_;
    protected final Class<? extends LivingEntity> f_25517_;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAt, float distance) { this(mob, lookAt, distance, 0.02F); }
    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAt, float distance, float probability) {
        f_25512_ = mob; f_25517_ = lookAt; f_25514_ = distance; f_25516_ = probability;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (f_25512_.m_217043_().m_188501_() >= f_25516_) return false;
        if (f_25512_.m_5448_() != null) f_25513_ = f_25512_.m_5448_();
        else {
            double best = f_25514_ * f_25514_;
            f_25513_ = null;
            // Takes the nearest living entity of the class in range with no line-of-sight test;
            // Minecraft's goal also requires that the mob can see it.
            for (LivingEntity e : f_25512_.m_9236_().m_6443_(f_25517_, f_25512_.m_20191_().m_82377_(f_25514_, 3.0, f_25514_), e -> e != f_25512_)) {
                double d = f_25512_.m_20280_(e);
                if (d <= best) { best = d; f_25513_ = e; }
            }
        }
        return f_25513_ != null;
    }
    @Override
    public boolean m_8045_() {
        return f_25513_ != null && f_25513_.m_6084_() && f_25512_.m_20280_(f_25513_) <= f_25514_ * f_25514_ && lookTime > 0;
    }
    @Override public void m_8056_() { lookTime = m_183277_(40 + f_25512_.m_217043_().m_188503_(40)); }
    @Override public void m_8041_() { f_25513_ = null; }
    @Override
    public void m_8037_() {
        if (f_25513_ != null && f_25513_.m_6084_()) f_25512_.m_21563_().m_24960_(f_25513_, 10.0F, 10.0F);
        lookTime--;
    }
}
