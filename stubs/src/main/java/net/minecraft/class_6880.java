// Stand-in for Minecraft's Holder (Fabric intermediary class_6880, host): only the members 002_asyncloader calls.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();
}
