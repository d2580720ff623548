// Stand-in for Minecraft's StructureTags (host): the tags this project names, by SRG field (members are filled by the host or a test).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class StructureTags {
    private StructureTags() {}
    private static TagKey<net.minecraft.world.level.levelgen.structure.Structure> of(String id) { return TagKey.m_203882_(Registries.f_256944_, new ResourceLocation(id)); }
    public static final TagKey<net.minecraft.world.level.levelgen.structure.Structure> f_215882_ = of("eye_of_ender_located");
}
