// Stand-in for Minecraft's ClipContext (host): only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }

    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid;
    }
    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }
    /** Whether a ray of this context stops in this state. */
    public boolean standinHits(BlockState s) {
        if (s.m_280555_()) return true;
        return fluid != Fluid.NONE && !s.m_60819_().m_76178_();
    }
}
