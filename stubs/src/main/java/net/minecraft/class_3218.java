// Stand-in for Minecraft's ServerLevel (Fabric intermediary class_3218, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_3218 extends class_1937 {
    private final class_3215 chunkSource = new class_3215();

    public class_3215 method_14178() { return chunkSource; }
}
