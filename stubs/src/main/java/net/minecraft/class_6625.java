// Stand-in for Minecraft's StructurePieceSerializationContext (Fabric intermediary class_6625, host): a parameter type
// of 002_asyncloader's chunk serializer hook.
package net.minecraft;

public class class_6625 {
}
