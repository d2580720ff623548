// Stand-in for Minecraft's MoveControl (host): only the members this project calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Keeps the wanted position / strafe; tick steps the mob straight toward it (no physics). */
public class MoveControl {
    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }

    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_, f_24978_;
    protected float f_24979_, f_24980_;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) { f_24974_ = mob; }

    public boolean m_24995_() { return f_24981_ == Operation.MOVE_TO; }
    public double m_25000_() { return f_24975_; }
    public double m_25002_() { return f_24977_; }
    public void m_6849_(double x, double y, double z, double speed) {
        f_24975_ = x; f_24976_ = y; f_24977_ = z; f_24978_ = speed;
        if (f_24981_ != Operation.JUMPING) f_24981_ = Operation.MOVE_TO;
    }
    public void m_24988_(float forward, float right) { f_24981_ = Operation.STRAFE; f_24979_ = forward; f_24980_ = right; f_24978_ = 0.25; }

    public void m_8126_() {
        double step = f_24974_.m_21133_(Attributes.f_22279_) * f_24978_;
        if (f_24981_ == Operation.MOVE_TO) {
            double dx = f_24975_ - f_24974_.m_20185_(), dz = f_24977_ - f_24974_.m_20189_();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < 1.0E-3 || step <= 0) { f_24981_ = Operation.WAIT; f_24974_.m_7910_(0.0F); return; }
            double s = Math.min(step, dist);
            f_24974_.m_146922_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
            // Sets the position outright and lifts it to the target height when that is over a
            // block up; Minecraft instead jumps and switches to JUMPING.
            f_24974_.m_6034_(f_24974_.m_20185_() + dx / dist * s, f_24976_ > f_24974_.m_20186_() + 1.0 || dist <= s ? f_24976_ : f_24974_.m_20186_(), f_24974_.m_20189_() + dz / dist * s);
            f_24974_.m_7910_((float) step);
            if (dist <= s) f_24981_ = Operation.WAIT;
        } else if (f_24981_ == Operation.STRAFE) {
            float yaw = f_24974_.m_146908_() * (float) Math.PI / 180.0F;
            double sin = Math.sin(yaw), cos = Math.cos(yaw);
            double mx = (f_24980_ * cos - f_24979_ * sin) * step, mz = (f_24979_ * cos + f_24980_ * sin) * step;
            f_24974_.m_6034_(f_24974_.m_20185_() + mx, f_24974_.m_20186_(), f_24974_.m_20189_() + mz);
            f_24981_ = Operation.WAIT;
        } else {
            f_24974_.m_7910_(0.0F);
        }
    }
}
