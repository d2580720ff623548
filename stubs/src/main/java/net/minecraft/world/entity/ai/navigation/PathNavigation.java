// Stand-in for Minecraft's PathNavigation (host): only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

/** No path-finding: a path is the straight line to its target; tick hands the target to the mob's MoveControl. */
public abstract class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected Path f_26496_;
    protected double f_26497_;
    private BlockPos target;
    private Entity targetEntity;

    public PathNavigation(Mob mob, Level level) { f_26494_ = mob; f_26495_ = level; }

    /**
     * Accuracy is ignored, and a path is made even to a block the mob could not reach.
     */
    public Path m_7864_(BlockPos pos, int accuracy) {
        return new Path(List.of(new Node(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())), pos, true);
    }
    public Path m_26524_(double x, double y, double z, int accuracy) { return m_7864_(new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)), accuracy); }
    public Path m_6570_(Entity e, int accuracy) { return m_7864_(e.m_20183_(), accuracy); }
    public boolean m_26519_(double x, double y, double z, double speed) { targetEntity = null; return m_26536_(m_26524_(x, y, z, 1), speed); }
    /**
     * Tick keeps steering at the entity's live position, whereas Minecraft follows a path fixed
     * when it was made.
     */
    public boolean m_5624_(Entity e, double speed) {
        boolean ok = m_26536_(m_6570_(e, 1), speed);
        targetEntity = e;
        return ok;
    }
    public boolean m_26536_(Path path, double speed) {
        if (path == null) { f_26496_ = null; target = null; return false; }
        f_26496_ = path;
        target = path.m_77406_();
        targetEntity = null;
        f_26497_ = speed;
        return true;
    }
    public Path m_26570_() { return f_26496_; }
    public void m_26517_(double speed) { f_26497_ = speed; }
    public boolean m_26571_() { return f_26496_ == null; }
    public boolean m_26572_() { return !m_26571_(); }
    public void m_26573_() { f_26496_ = null; target = null; targetEntity = null; }

    public void m_7638_() {
        if (f_26496_ == null) return;
        double tx, ty, tz;
        if (targetEntity != null && targetEntity.m_6084_()) { tx = targetEntity.m_20185_(); ty = targetEntity.m_20186_(); tz = targetEntity.m_20189_(); }
        else { tx = target.m_123341_() + 0.5; ty = target.m_123342_(); tz = target.m_123343_() + 0.5; }
        double dx = tx - f_26494_.m_20185_(), dz = tz - f_26494_.m_20189_();
        // Arrival means within 0.5 block horizontally, with height ignored. An entity target never
        // counts as reached, and once that entity dies the mob heads for the block it first stood
        // on.
        if (dx * dx + dz * dz < 0.25 && targetEntity == null) { m_26573_(); return; }
        f_26494_.m_21566_().m_6849_(tx, ty, tz, f_26497_);
    }
}
