// Stand-in for Minecraft's BiomeTags (host): the tags this project names, by SRG field (members are filled by the host or a test).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class BiomeTags {
    private BiomeTags() {}
    private static TagKey<net.minecraft.world.level.biome.Biome> of(String id) { return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(id)); }
    public static final TagKey<net.minecraft.world.level.biome.Biome> f_207602_ = of("f_207602_");
    public static final TagKey<net.minecraft.world.level.biome.Biome> f_207603_ = of("f_207603_");
}
