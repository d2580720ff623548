// Stand-in for Minecraft's StructurePlacement (Fabric intermediary class_6874, host): only the members 002_asyncloader calls.
package net.minecraft;

public abstract class class_6874 {
    /** Whether a structure of this placement starts in the chunk. */
    public abstract boolean method_41639(class_7869 state, int chunkX, int chunkZ);
}
