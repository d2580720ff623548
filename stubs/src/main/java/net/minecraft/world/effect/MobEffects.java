// Stand-in for Minecraft's MobEffects (host): only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each effect here is a bare MobEffect with only a category and a colour. Unlike the game, none
 * carries attribute modifiers or any instant or per-tick behaviour, and this class registers only
 * these 18.
 */
public class MobEffects {
    public static final MobEffect f_19596_ = reg("speed", MobEffectCategory.BENEFICIAL, 3402751);
    public static final MobEffect f_19597_ = reg("slowness", MobEffectCategory.HARMFUL, 9154528);
    public static final MobEffect f_19600_ = reg("strength", MobEffectCategory.BENEFICIAL, 16762624);
    public static final MobEffect f_19601_ = reg("instant_health", MobEffectCategory.BENEFICIAL, 16262179);
    public static final MobEffect f_19603_ = reg("jump_boost", MobEffectCategory.BENEFICIAL, 16646020);
    public static final MobEffect f_19604_ = reg("nausea", MobEffectCategory.HARMFUL, 5578058);
    public static final MobEffect f_19605_ = reg("regeneration", MobEffectCategory.BENEFICIAL, 13458603);
    public static final MobEffect f_19606_ = reg("resistance", MobEffectCategory.BENEFICIAL, 9520880);
    public static final MobEffect f_19608_ = reg("water_breathing", MobEffectCategory.BENEFICIAL, 10017472);
    public static final MobEffect f_19609_ = reg("invisibility", MobEffectCategory.BENEFICIAL, 16185078);
    public static final MobEffect f_19610_ = reg("blindness", MobEffectCategory.HARMFUL, 2039587);
    public static final MobEffect f_19614_ = reg("poison", MobEffectCategory.HARMFUL, 8889187);
    public static final MobEffect f_19615_ = reg("wither", MobEffectCategory.HARMFUL, 7561558);
    public static final MobEffect f_19617_ = reg("absorption", MobEffectCategory.BENEFICIAL, 2445989);
    public static final MobEffect f_19619_ = reg("glowing", MobEffectCategory.NEUTRAL, 9740385);
    public static final MobEffect f_19620_ = reg("levitation", MobEffectCategory.HARMFUL, 13565951);
    public static final MobEffect f_19593_ = reg("dolphins_grace", MobEffectCategory.BENEFICIAL, 8954814);
    public static final MobEffect f_216964_ = reg("darkness", MobEffectCategory.HARMFUL, 2696993);

    private static MobEffect reg(String id, MobEffectCategory category, int color) {
        MobEffect e = new MobEffect(category, color);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), e);
        return e;
    }
}
