// Stand-in for Minecraft's CompoundTag (Fabric intermediary class_2487, host): only the members 002_asyncloader calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public class_2487 method_10562(String key) {
        return tags.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public String method_10558(String key) {
        return tags.get(key) instanceof String s ? s : "";
    }

    public boolean method_10545(String key) { return tags.containsKey(key); }
    public int method_10546() { return tags.size(); }

    public void method_10582(String key, String value) { tags.put(key, value); }
    public void method_10566(String key, class_2487 value) { tags.put(key, value); }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof class_2487 c ? c.method_10553() : v));
        return copy;
    }

    /**
     * This prints Java map text such as {key=value} in insertion order, unlike Minecraft's
     * CompoundTag, which prints SNBT.
     */
    @Override public String toString() { return tags.toString(); }
}
