// Stand-in for Forge's CapabilityManager (capabilities): one Capability per type name.
package net.minecraftforge.common.capabilities;

import java.util.HashMap;
import java.util.Map;

public final class CapabilityManager {
    private static final Map<String, Capability<?>> CAPS = new HashMap<>();

    private CapabilityManager() {}

    public static <T> Capability<T> get(CapabilityToken<T> token) { return byName(token.typeName()); }

    @SuppressWarnings("unchecked")
    static synchronized <T> Capability<T> byName(String name) {
        return (Capability<T>) CAPS.computeIfAbsent(name, Capability::new);
    }
}
