// Stand-in for Minecraft's GameRules (host): rule values kept per level, read back as set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    /**
     * Only doMobLoot exists here; vanilla registers every rule up front.
     */
    public static final Key<BooleanValue> f_46135_ = bool("doMobLoot", true);

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    private static Key<BooleanValue> bool(String id, boolean def) { return new Key<>(id, () -> new BooleanValue(def)); }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) { return (T) rules.computeIfAbsent(key, k -> k.factory.get()); }
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).m_46288_(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final java.util.function.Supplier<T> factory;
        public Key(String id, java.util.function.Supplier<T> factory) { this.id = id; this.factory = factory; }
        public String m_46328_() { return id; }
        @Override public String toString() { return id; }
    }
    public abstract static class Value<T extends Value<T>> { }
    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;
        public BooleanValue(boolean v) { value = v; }
        public boolean m_46223_() { return value; }
        /**
         * Just stores the value; vanilla's set also runs the rule's change callback.
         */
        public void m_46246_(boolean v, MinecraftServer server) { value = v; }
    }
    public static class IntegerValue extends Value<IntegerValue> {
        private int value;
        public IntegerValue(int v) { value = v; }
        public int m_46288_() { return value; }
        public void m_151489_(int v, MinecraftServer server) { value = v; }
    }
}
