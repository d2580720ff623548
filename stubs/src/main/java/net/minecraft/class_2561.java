// Stand-in for Minecraft's Component (Fabric intermediary class_2561, host): only the members 002_asyncloader calls.
package net.minecraft;

public interface class_2561 {
    String getString();
}
