// Stand-in for Minecraft's FluidTags (host): the tags this project names, by SRG field (members are filled by the host or a test).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class FluidTags {
    private FluidTags() {}
    private static TagKey<net.minecraft.world.level.material.Fluid> of(String id) { return TagKey.m_203882_(Registries.FLUID, new ResourceLocation(id)); }
    public static final TagKey<net.minecraft.world.level.material.Fluid> f_13131_ = of("water");
    public static final TagKey<net.minecraft.world.level.material.Fluid> f_13132_ = of("lava");
}
