// Stand-in for Minecraft's FluidState (host): only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public final class FluidState {
    private final Fluid fluid;
    FluidState(Fluid fluid) { this.fluid = fluid; }
    public Fluid m_76152_() { return fluid; }
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }
    public boolean m_205070_(TagKey<Fluid> tag) { return tag.standinContains(fluid); }
    public boolean m_192917_(Fluid f) { return fluid == f; }
}
