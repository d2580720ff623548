// Stand-in for Minecraft's Registry (host): only the members this project calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** getKey(value) */
    ResourceLocation m_7981_(T value);
    /** get(id) */
    T m_7745_(ResourceLocation id);

    /** getHolder(key) */
    default Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        T v = m_7745_(key.m_135782_());
        return v == null ? Optional.empty() : Optional.of(new Holder.Reference<>(key, v));
    }
    /** holders() */
    default Stream<Holder.Reference<T>> m_203611_() {
        java.util.List<Holder.Reference<T>> out = new java.util.ArrayList<>();
        for (T v : this) out.add(new Holder.Reference<>(ResourceKey.m_135785_(key(), m_7981_(v)), v));
        return out.stream();
    }

    /** Stand-in: lets the host or a test fill a data registry. */
    default void standinRegister(ResourceLocation id, T value) {
        throw new UnsupportedOperationException("registry " + key() + " is filled through ForgeRegistries");
    }
}
