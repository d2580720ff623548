// Stand-in for Minecraft's DimensionDataStorage (host): saved data kept by name for the life of the level.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T found = m_164858_(load, name);
        if (found != null) return found;
        T made = create.get();
        cache.put(name, made);
        return made;
    }
    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return m_164861_(load, create, name);
    }
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) { return (T) cache.get(name); }
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }
}
