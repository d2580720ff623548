// Stand-in for Minecraft's Blender (Fabric intermediary class_6748, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_6748 {
    public record class_6956(double alpha, double blendingOffset) {
    }
}
