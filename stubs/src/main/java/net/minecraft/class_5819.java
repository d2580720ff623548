// Stand-in for Minecraft's RandomSource (Fabric intermediary class_5819, host): a type 002_asyncloader passes on.
package net.minecraft;

public interface class_5819 {
}
