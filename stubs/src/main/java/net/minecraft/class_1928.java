// Stand-in for Minecraft's GameRules (Fabric intermediary class_1928, host): only the rule 002_asyncloader sets.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_1928 {
    /** spawnChunkRadius, default 2 */
    public static final class_4313<class_4312> field_48374 = new class_4313<>("spawnChunkRadius", () -> new class_4312(2));

    private final Map<class_4313<?>, Object> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T method_20746(class_4313<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.factory.get());
    }

    public static final class class_4313<T> {
        private final String name;
        private final Supplier<T> factory;

        public class_4313(String name, Supplier<T> factory) {
            this.name = name;
            this.factory = factory;
        }

        @Override public String toString() { return name; }
    }

    public static final class class_4312 {
        private int value;

        public class_4312(int value) { this.value = value; }

        public int method_20763() { return value; }
        /**
         * Ignores the server and runs no change callback; Minecraft's set notifies the rule's
         * change listener with it.
         */
        public void method_35236(int value, MinecraftServer server) { this.value = value; }
    }
}
