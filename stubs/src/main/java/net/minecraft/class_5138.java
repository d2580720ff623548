// Stand-in for Minecraft's StructureManager (Fabric intermediary class_5138, host): a type 002_asyncloader passes on.
package net.minecraft;

public class class_5138 {
}
