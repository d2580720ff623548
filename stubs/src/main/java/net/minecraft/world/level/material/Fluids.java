// Stand-in for Minecraft's Fluids (host): empty, water and lava, in their fluid tags.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public final class Fluids {
    public static final Fluid f_76191_ = new Fluid();
    public static final Fluid f_76193_ = new Fluid();
    public static final Fluid f_76195_ = new Fluid();
    static {
        FluidTags.f_13131_.standinAdd(f_76193_);
        FluidTags.f_13132_.standinAdd(f_76195_);
    }
    private Fluids() {}
}
