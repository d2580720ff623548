// Stand-in for Minecraft's RegistryAccess (host): one JVM-wide set of registries by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** registry(key): built-in registries delegate to ForgeRegistries; data registries start empty. */
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);

    /** registryOrThrow(key) */
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    RegistryAccess STANDIN = new RegistryAccess() {
        private final Map<ResourceKey<?>, Registry<?>> data = new HashMap<>();

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override public synchronized <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> builtIn = BuiltInRegistries.standinByKey(key);
            if (builtIn != null) return Optional.of((Registry<E>) builtIn);
            // An unknown key gets a new empty registry, so m_175515_ never throws here; the game
            // gives an empty Optional.
            return Optional.of((Registry<E>) data.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k)));
        }
    };

    static RegistryAccess standin() { return STANDIN; }
}
