// Stand-in for Forge's ForgeRegistry (registries): an ordered id -> value map.
package net.minecraftforge.registries;

import java.util.*;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private ResourceKey<Registry<V>> key;

    public ForgeRegistry(ResourceLocation name) { this.name = name; }

    @Override public ResourceLocation getRegistryName() { return name; }

    @Override public ResourceKey<Registry<V>> getRegistryKey() {
        if (key == null) key = ResourceKey.m_135788_(name);
        return key;
    }

    /**
     * There are no int ids or freezing as in Forge. The same value under a second id is accepted,
     * and getKey then gives the later id, where Forge throws.
     */
    @Override public synchronized void register(ResourceLocation id, V value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + name);
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override public void register(String id, V value) { register(new ResourceLocation(id), value); }
    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public boolean containsValue(V value) { return byValue.containsKey(value); }
    /**
     * An unknown id gives null here even for blocks and items, where Forge's defaulted registries
     * give their default entry.
     */
    @Override public V getValue(ResourceLocation id) { return id == null ? null : byId.get(id); }
    @Override public ResourceLocation getKey(V value) { return value == null ? null : byValue.get(value); }

    @Override public Optional<ResourceKey<V>> getResourceKey(V value) {
        ResourceLocation id = getKey(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_(getRegistryKey(), id));
    }

    @Override public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(byId.values()); }

    @Override public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> out = new LinkedHashSet<>();
        byId.forEach((id, v) -> out.add(Map.entry(ResourceKey.m_135785_(getRegistryKey(), id), v)));
        return out;
    }

    @Override public boolean isEmpty() { return byId.isEmpty(); }
    @Override public Iterator<V> iterator() { return getValues().iterator(); }
    @Override public String toString() { return "Registry[" + name + "]"; }
}
