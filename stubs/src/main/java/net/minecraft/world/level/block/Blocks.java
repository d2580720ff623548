// Stand-in for Minecraft's Blocks (host): the block constants this project names, registered under their ids and in their vanilla tags.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    /**
     * Air is a plain Block marked by standinAir, where the game uses its own air block class.
     */
    public static final Block f_50016_ = reg("air", air());
    /**
     * Water and lava are plain non-solid blocks carrying a fluid, not the game's liquid block
     * class, so instanceof checks on that class miss them.
     */
    public static final Block f_49990_ = reg("water", fluid(Fluids.f_76193_));
    public static final Block f_49991_ = reg("lava", fluid(Fluids.f_76195_));
    public static final Block f_49992_ = reg("sand", new Block(), BlockTags.f_13029_);
    public static final Block f_49993_ = reg("red_sand", new Block(), BlockTags.f_13029_);
    public static final Block f_49994_ = reg("gravel", new Block());
    /**
     * Only grass_block is a BonemealableBlock here, though in the game grass, fern, seagrass,
     * sweet berry bush and moss block are too.
     */
    public static final Block f_50034_ = reg("grass", new BushBlock());
    public static final Block f_50035_ = reg("fern", new BushBlock());
    public static final Block f_50037_ = reg("seagrass", new BushBlock());
    public static final Block f_50038_ = reg("tall_seagrass", new BushBlock());
    public static final Block f_50058_ = reg("glass", new Block());
    public static final Block f_50069_ = reg("stone", new Block(), BlockTags.f_13061_);
    public static final Block f_50070_ = reg("wither_rose", new BushBlock(), BlockTags.f_13041_);
    public static final Block f_50074_ = reg("gold_block", new Block());
    public static final Block f_50075_ = reg("iron_block", new Block());
    public static final Block f_50080_ = reg("obsidian", new Block());
    public static final Block f_50083_ = reg("fire", new Block(false));
    public static final Block f_50084_ = reg("soul_fire", new Block(false));
    public static final Block f_50085_ = reg("spawner", new Block());
    public static final Block f_50087_ = reg("chest", new ChestBlock());
    public static final Block f_50090_ = reg("diamond_block", new Block());
    public static final Block f_50122_ = reg("granite", new Block(), BlockTags.f_13061_);
    public static final Block f_50125_ = reg("snow", new Block(false));
    public static final Block f_50126_ = reg("ice", new Block());
    public static final Block f_50127_ = reg("snow_block", new Block());
    public static final Block f_50128_ = reg("cactus", new Block());
    public static final Block f_50129_ = reg("clay", new Block());
    public static final Block f_50183_ = reg("iron_bars", new IronBarsBlock());
    public static final Block f_50184_ = reg("chain", new Block());
    public static final Block f_50191_ = reg("vine", new VineBlock());
    public static final Block f_50223_ = reg("mossy_stone_bricks", new Block(), BlockTags.f_13091_);
    public static final Block f_50228_ = reg("diorite", new Block(), BlockTags.f_13061_);
    public static final Block f_50257_ = reg("end_portal", new Block(false));
    public static final Block f_50258_ = reg("end_portal_frame", new EndPortalFrameBlock());
    public static final Block f_50259_ = reg("end_stone", new Block());
    public static final Block f_50268_ = reg("emerald_block", new Block());
    public static final Block f_50284_ = reg("quartz_block", new Block());
    public static final Block f_50325_ = reg("trapped_chest", new ChestBlock());
    public static final Block f_50330_ = reg("redstone_block", new Block());
    public static final Block f_50333_ = reg("smooth_stone", new Block());
    public static final Block f_50334_ = reg("andesite", new Block(), BlockTags.f_13061_);
    public static final Block f_50335_ = reg("smooth_quartz", new Block());
    public static final Block f_50354_ = reg("packed_ice", new Block());
    public static final Block f_50359_ = reg("tall_grass", new BushBlock());
    public static final Block f_50360_ = reg("large_fern", new BushBlock());
    public static final Block f_50413_ = reg("cobblestone_wall", new Block(), BlockTags.f_13032_);
    public static final Block f_50440_ = reg("grass_block", new GrassBlock(), BlockTags.f_144274_);
    public static final Block f_50450_ = reg("magma_block", new Block());
    public static final Block f_50454_ = reg("structure_void", new Block(false));
    public static final Block f_50493_ = reg("dirt", new Block(), BlockTags.f_144274_);
    public static final Block f_50546_ = reg("coarse_dirt", new Block(), BlockTags.f_144274_);
    public static final Block f_50599_ = reg("podzol", new Block(), BlockTags.f_144274_);
    public static final Block f_50618_ = reg("barrel", new BarrelBlock());
    public static final Block f_50645_ = reg("mossy_cobblestone_wall", new Block(), BlockTags.f_13032_);
    public static final Block f_50652_ = reg("cobblestone", new Block());
    public static final Block f_50677_ = reg("structure_block", new Block());
    public static final Block f_50681_ = reg("lantern", new LanternBlock());
    public static final Block f_50682_ = reg("soul_lantern", new LanternBlock());
    /**
     * Default state has lit false, since the stub takes each property's first value, while the
     * game's campfire starts lit.
     */
    public static final Block f_50683_ = reg("campfire", new CampfireBlock());
    public static final Block f_50684_ = reg("soul_campfire", new CampfireBlock());
    public static final Block f_50685_ = reg("sweet_berry_bush", new BushBlock());
    public static final Block f_50714_ = reg("stone_bricks", new Block(), BlockTags.f_13091_);
    public static final Block f_50729_ = reg("lodestone", new Block());
    public static final Block f_50734_ = reg("polished_blackstone", new Block());
    public static final Block f_50735_ = reg("polished_blackstone_bricks", new Block());
    public static final Block f_50736_ = reg("cracked_polished_blackstone_bricks", new Block());
    public static final Block f_50737_ = reg("chiseled_polished_blackstone", new Block());
    public static final Block f_152481_ = reg("calcite", new Block());
    public static final Block f_152496_ = reg("tuff", new Block(), BlockTags.f_13061_);
    public static final Block f_152499_ = reg("powder_snow", new Block(false));
    public static final Block f_152544_ = reg("moss_block", new Block(), BlockTags.f_144274_);
    public static final Block f_152549_ = reg("rooted_dirt", new Block(), BlockTags.f_144274_);
    public static final Block f_152550_ = reg("deepslate", new Block(), BlockTags.f_13061_);
    public static final Block f_152551_ = reg("cobbled_deepslate", new Block());
    public static final Block f_152555_ = reg("polished_deepslate", new Block());
    public static final Block f_152559_ = reg("deepslate_tiles", new Block());
    public static final Block f_152588_ = reg("pointed_dripstone", new Block());
    public static final Block f_152589_ = reg("deepslate_bricks", new Block());
    public static final Block f_220864_ = reg("mud", new Block(), BlockTags.f_144274_);

    private Blocks() {}

    /** Registers the block under its id and puts it in the vanilla tags that hold it in the game (those the project reads). */
    @SafeVarargs
    private static Block reg(String id, Block b, TagKey<Block>... tags) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), b);
        for (TagKey<Block> tag : tags) tag.standinAdd(b);
        return b;
    }
    private static Block air() { Block b = new Block(false); b.standinAir = true; return b; }
    private static Block fluid(net.minecraft.world.level.material.Fluid f) { Block b = new Block(false); b.standinFluid = f; return b; }
}
