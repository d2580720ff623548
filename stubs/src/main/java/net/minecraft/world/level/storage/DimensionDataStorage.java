// Stand-in for Minecraft's DimensionDataStorage (host): saved data kept by name, read from and written to the level's data folder.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** One file per name (name.dat, NbtIo) in this folder. */
    private final Path folder;

    public DimensionDataStorage(Path folder) { this.folder = folder; }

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
    /** get: the data of that name, read from its file with load the first time; null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        if (!cache.containsKey(name)) {
            Path file = folder.resolve(name + ".dat");
            if (!Files.exists(file)) return null;
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                cache.put(name, load.apply(NbtIo.read(in)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return (T) cache.get(name);
    }
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** Saves with the world: each dirty data's own save (m_7176_) is written to its file; then it is clean. */
    public void standinSave() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().m_77764_()) continue;
            try {
                Files.createDirectories(folder);
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(folder.resolve(e.getKey() + ".dat")))) {
                    NbtIo.write(e.getValue().m_7176_(new CompoundTag()), out);
                }
            } catch (IOException x) {
                throw new UncheckedIOException(x);
            }
            e.getValue().m_77760_(false);
        }
    }
}
