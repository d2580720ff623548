// Stand-in for Forge's ModList (FML): the mod ids the host loaded; a test may add others.
package net.minecraftforge.fml;

import java.util.*;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = new LinkedHashSet<>(List.of("minecraft", "forge"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return ids.contains(modId); }

    public void standinAdd(String modId) { ids.add(modId); }
    public void standinRemove(String modId) { ids.remove(modId); }
    public Set<String> standinIds() { return Collections.unmodifiableSet(ids); }
}
