// Stand-in for Minecraft's DamageTypeTags (host): the tags this project names, by SRG field (members are filled by the host or a test).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypeTags {
    private DamageTypeTags() {}
    private static TagKey<net.minecraft.world.damagesource.DamageType> of(String id) { return TagKey.m_203882_(Registries.DAMAGE_TYPE, new ResourceLocation(id)); }
    public static final TagKey<net.minecraft.world.damagesource.DamageType> f_268490_ = of("f_268490_");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> f_268524_ = of("f_268524_");
    public static final TagKey<net.minecraft.world.damagesource.DamageType> f_268738_ = of("f_268738_");
}
