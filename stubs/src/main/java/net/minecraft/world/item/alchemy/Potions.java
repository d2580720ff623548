// Stand-in for Minecraft's Potions (host): the vanilla potions this project names, registered under their ids.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only ten potions exist here, registered in file order; the real Potions class defines many more,
 * such as water and awkward.
 */
public class Potions {
    static final Map<ResourceLocation, Potion> BY_ID = new LinkedHashMap<>();

    public static final Potion f_43598_ = reg("empty");
    public static final Potion f_43582_ = reg("harming");
    public static final Potion f_43584_ = reg("poison");
    public static final Potion f_43587_ = reg("regeneration");
    public static final Potion f_43590_ = reg("strength");
    public static final Potion f_43603_ = reg("night_vision");
    public static final Potion f_43605_ = reg("invisibility");
    public static final Potion f_43606_ = reg("long_invisibility");
    public static final Potion f_43614_ = reg("strong_swiftness");
    public static final Potion f_43623_ = reg("healing");

    private static Potion reg(String path) {
        Potion p = new Potion(new ResourceLocation("minecraft", path));
        BY_ID.put(p.standinId(), p);
        ForgeRegistries.standinByKey(ResourceKey.<Potion>m_135788_(new ResourceLocation("minecraft", "potion"))).register(p.standinId(), p);
        return p;
    }
}
