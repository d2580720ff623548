// Stand-in for Minecraft's ChunkMap (Fabric intermediary class_3898, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_3898 {
    private final class_3204 distanceManager = new class_3204();

    public class_3204 method_17263() { return distanceManager; }
}
