// Stand-in for Minecraft's ChunkGenerator (Fabric intermediary class_2794, host): a type 002_asyncloader passes on.
package net.minecraft;

public abstract class class_2794 {
}
