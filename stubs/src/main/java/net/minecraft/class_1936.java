// Stand-in for Minecraft's LevelAccessor (Fabric intermediary class_1936, host): only the members 002_asyncloader calls.
package net.minecraft;

public interface class_1936 {
    class_2791 method_22342(int chunkX, int chunkZ, class_2806 status);
}
