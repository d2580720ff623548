// Stand-in for Minecraft's ChunkGeneratorStructureState (Fabric intermediary class_7869, host): only the members
// 002_asyncloader calls.
package net.minecraft;

public class class_7869 {
    private final long seed;

    public class_7869(long seed) { this.seed = seed; }

    public long method_46714() { return seed; }
}
