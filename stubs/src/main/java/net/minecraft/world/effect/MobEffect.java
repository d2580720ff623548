// Stand-in for Minecraft's MobEffect (host): only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;

    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }

    public MobEffectCategory m_19483_() { return category; }
    public String m_19481_() {
        if (descriptionId == null) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
            // Unlike the game, an unregistered effect gives "effect.unregistered" rather than
            // "effect.unregistered_sadface", and slashes in the path stay.
            descriptionId = id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
        }
        return descriptionId;
    }
    @Override public String toString() { return m_19481_(); }
}
