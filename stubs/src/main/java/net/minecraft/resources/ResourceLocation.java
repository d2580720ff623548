// Stand-in for Minecraft's ResourceLocation (host): only the members this project calls.
package net.minecraft.resources;

/**
 * A bad character throws IllegalArgumentException here, whereas Minecraft throws its own
 * ResourceLocationException, so a catch of only that type would miss this one.
 */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        this(id.contains(":") ? id.substring(0, id.indexOf(':')) : "minecraft",
             id.contains(":") ? id.substring(id.indexOf(':') + 1) : id);
    }

    public ResourceLocation(String namespace, String path) {
        if (namespace.isEmpty()) namespace = "minecraft";
        if (!valid(namespace, false) || !valid(path, true))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean valid(String s, boolean slash) {
        for (char c : s.toCharArray()) {
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '.' || c == '-' || (slash && c == '/');
            if (!ok) return false;
        }
        return true;
    }

    /** tryParse: null when the text is no valid location. */
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        try { return new ResourceLocation(id); } catch (IllegalArgumentException e) { return null; }
    }

    public static ResourceLocation tryParse(String id) { return m_135820_(id); }

    public String m_135815_() { return path; }
    public String m_135827_() { return namespace; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    @Override public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }
}
