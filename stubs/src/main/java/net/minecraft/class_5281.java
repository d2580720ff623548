// Stand-in for Minecraft's WorldGenLevel (Fabric intermediary class_5281, host): only the members 002_asyncloader calls.
package net.minecraft;

public interface class_5281 extends class_5425 {
    class_5455 method_30349();
}
