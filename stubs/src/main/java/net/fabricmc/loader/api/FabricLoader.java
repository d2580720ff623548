// Stand-in for Fabric Loader's FabricLoader (loader): reports the mods standin.FabricBoot found.
package net.fabricmc.loader.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    /** Ids of the loaded mods (every fabric.mod.json on the classpath); a test may add others. */
    public final Set<String> standinMods = ConcurrentHashMap.newKeySet();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public boolean isModLoaded(String id) { return standinMods.contains(id); }
}
