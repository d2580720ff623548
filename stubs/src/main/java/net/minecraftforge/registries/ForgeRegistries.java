// Stand-in for Forge's ForgeRegistries (registries): the game's registries; first use registers the vanilla constants.
package net.minecraftforge.registries;

import java.util.*;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.world.BiomeModifier;

/**
 * Unlike Forge, only these seven registries exist up front, and Keys holds just one key. For any
 * other key, standinByKey makes an empty registry on first lookup, and RegisterEvent order is
 * their order of creation.
 */
public class ForgeRegistries {
    private static final Map<ResourceLocation, ForgeRegistry<?>> ALL = new LinkedHashMap<>();

    // Blocks, then items, then the rest: the order the loader posts RegisterEvent in.
    public static final IForgeRegistry<Block> BLOCKS = make("minecraft", "block");
    public static final IForgeRegistry<Item> ITEMS = make("minecraft", "item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("minecraft", "entity_type");
    public static final IForgeRegistry<Attribute> ATTRIBUTES = make("minecraft", "attribute");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("minecraft", "sound_event");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("minecraft", "mob_effect");
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = make("minecraft", "menu");

    public static final class Keys {
        public static final ResourceKey<Registry<Codec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
                ResourceKey.m_135788_(new ResourceLocation("forge", "biome_modifier_serializers"));
    }

    static {
        standin.Vanilla.bootstrap();
    }

    private static <V> ForgeRegistry<V> make(String ns, String path) {
        ForgeRegistry<V> r = new ForgeRegistry<>(new ResourceLocation(ns, path));
        ALL.put(r.getRegistryName(), r);
        return r;
    }

    /** The registry for a registry key (e.g. Registries.CREATIVE_MODE_TAB); made empty on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> standinByKey(ResourceKey<? extends Registry<V>> key) {
        ResourceLocation name = key.m_135782_();
        ForgeRegistry<?> r = ALL.get(name);
        if (r == null) r = make(name.m_135827_(), name.m_135815_());
        return (ForgeRegistry<V>) r;
    }

    /** Every registry, in RegisterEvent order. */
    public static synchronized List<ForgeRegistry<?>> standinAll() { return new ArrayList<>(ALL.values()); }
}
