// Stand-in for Minecraft's Enchantments (host): the vanilla enchantments this project names, registered under their ids.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only five enchantments exist here, unlike vanilla's full set.
 */
public class Enchantments {
    static final Map<ResourceLocation, Enchantment> BY_ID = new LinkedHashMap<>();

    /** ALL_DAMAGE_PROTECTION */
    public static final Enchantment f_44965_ = reg(new Enchantment(id("protection"), 4));
    /** SHARPNESS: 0.5 per level plus 0.5. */
    public static final Enchantment f_44977_ = reg(new Enchantment(id("sharpness"), 5) {
        // Levels of zero or below give 0 here, where vanilla's sharpness still returns 1.0.
        @Override public float m_7335_(int level, MobType type) { return level <= 0 ? 0.0F : 1.0F + 0.5F * (level - 1); }
    });
    /** KNOCKBACK */
    public static final Enchantment f_44980_ = reg(new Enchantment(id("knockback"), 2));
    /** UNBREAKING */
    public static final Enchantment f_44986_ = reg(new Enchantment(id("unbreaking"), 3));
    /** MENDING */
    public static final Enchantment f_44962_ = reg(new Enchantment(id("mending"), 1));

    private static ResourceLocation id(String path) { return new ResourceLocation("minecraft", path); }

    private static Enchantment reg(Enchantment e) {
        BY_ID.put(e.standinId(), e);
        ForgeRegistries.standinByKey(ResourceKey.<Enchantment>m_135788_(new ResourceLocation("minecraft", "enchantment"))).register(e.standinId(), e);
        return e;
    }

    /** The enchantment registered under an id, or null. */
    public static Enchantment standinById(ResourceLocation id) { return BY_ID.get(id); }
}
