// Stand-in for Minecraft's BuiltInRegistries (host): views over the ForgeRegistries the stand-in fills.
package net.minecraft.core.registries;

import java.util.Iterator;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    /** ENTITY_TYPE */
    public static final Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = view(Registries.ENTITY_TYPE, () -> ForgeRegistries.ENTITY_TYPES);
    /** BLOCK */
    public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = view(Registries.BLOCK, () -> ForgeRegistries.BLOCKS);
    /** ITEM */
    public static final Registry<net.minecraft.world.item.Item> f_257033_ = view(Registries.ITEM, () -> ForgeRegistries.ITEMS);
    public static final Registry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = view(Registries.SOUND_EVENT, () -> ForgeRegistries.SOUND_EVENTS);
    public static final Registry<net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType<?>> STRUCTURE_PROCESSOR =
            view(Registries.f_256983_, () -> ForgeRegistries.standinByKey(Registries.f_256983_));

    /** The built-in registry under this key, or null. */
    public static Registry<?> standinByKey(ResourceKey<?> key) {
        for (Registry<?> r : new Registry<?>[] {f_256780_, f_256975_, f_257033_, SOUND_EVENT, STRUCTURE_PROCESSOR}) if (r.key().equals(key)) return r;
        return null;
    }

    private static <T> Registry<T> view(ResourceKey<Registry<T>> key, Supplier<IForgeRegistry<T>> forge) {
        return new Registry<T>() {
            @Override public ResourceKey<? extends Registry<T>> key() { return key; }
            @Override public ResourceLocation m_7981_(T value) { return forge.get().getKey(value); }
            // An unknown or null id gives null here; the game's block, item and entity type
            // registries return their default entry instead.
            @Override public T m_7745_(ResourceLocation id) { return id != null && forge.get().containsKey(id) ? forge.get().getValue(id) : null; }
            @Override public Iterator<T> iterator() { return forge.get().getValues().iterator(); }
        };
    }
}
