// Stand-in for Minecraft's TagKey (host): a tag id; members are whatever the host or a test puts in (no data packs).
package net.minecraft.tags;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new HashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    /** create */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Stand-in: puts a value (or its id) in this tag. */
    public synchronized TagKey<T> standinAdd(Object valueOrId) {
        MEMBERS.computeIfAbsent(this, k -> new HashSet<>()).add(valueOrId);
        return this;
    }
    /** Stand-in: true when the value (or id) was put in this tag. */
    public synchronized boolean standinContains(Object valueOrId) {
        Set<Object> s = MEMBERS.get(this);
        return s != null && valueOrId != null && s.contains(valueOrId);
    }

    @Override public boolean equals(Object o) { return o instanceof TagKey<?> t && t.registry.equals(registry) && t.location.equals(location); }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "TagKey[" + registry.m_135782_() + " / " + location + "]"; }
}
