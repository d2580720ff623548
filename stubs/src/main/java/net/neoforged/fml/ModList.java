// Stand-in for NeoForge's ModList (loader): reports the mods standin.NeoForgeBoot found.
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    /** Ids of the loaded mods (every neoforge.mods.toml on the classpath); a test may add others. */
    public final Set<String> standinMods = ConcurrentHashMap.newKeySet();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return standinMods.contains(modId); }
}
