// Stand-in for Minecraft's Heightmap (Fabric intermediary class_2902, host): a mixin target of 002_asyncloader.
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
    }
}
