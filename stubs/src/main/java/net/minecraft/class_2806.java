// Stand-in for Minecraft's ChunkStatus (Fabric intermediary class_2806, host): only the members 002_asyncloader calls.
package net.minecraft;

public final class class_2806 {
    public static final class_2806 field_16422 = new class_2806("structure_references");

    private final String name;

    private class_2806(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
