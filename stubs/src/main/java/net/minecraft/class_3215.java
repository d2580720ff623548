// Stand-in for Minecraft's ServerChunkCache (Fabric intermediary class_3215, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_3215 {
    public final class_3898 field_17254 = new class_3898();
}
