// Stand-in for Minecraft's BlockTags (host): the tags this project names, by SRG field (members are filled by the host or a test).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

public final class BlockTags {
    private BlockTags() {}
    /**
     * Each id is minecraft: plus the SRG field name rather than the game's tag name, so a key made
     * for the game's real tag is not equal to these and shares none of their members.
     */
    private static TagKey<net.minecraft.world.level.block.Block> of(String id) { return TagKey.m_203882_(Registries.BLOCK, new ResourceLocation(id)); }
    public static final TagKey<net.minecraft.world.level.block.Block> f_13029_ = of("f_13029_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13030_ = of("f_13030_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13031_ = of("f_13031_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13032_ = of("f_13032_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13035_ = of("f_13035_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13036_ = of("f_13036_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13038_ = of("f_13038_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13039_ = of("f_13039_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13041_ = of("f_13041_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13047_ = of("f_13047_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13055_ = of("f_13055_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13061_ = of("f_13061_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13073_ = of("f_13073_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13089_ = of("f_13089_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13090_ = of("f_13090_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13091_ = of("f_13091_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13096_ = of("f_13096_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13097_ = of("f_13097_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13098_ = of("f_13098_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13103_ = of("f_13103_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13104_ = of("f_13104_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_13106_ = of("f_13106_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_144274_ = of("f_144274_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_198156_ = of("f_198156_");
    public static final TagKey<net.minecraft.world.level.block.Block> f_215838_ = of("f_215838_");
}
