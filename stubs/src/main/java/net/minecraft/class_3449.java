// Stand-in for Minecraft's StructureStart (Fabric intermediary class_3449, host): a mixin target of 002_asyncloader.
package net.minecraft;

public class class_3449 {
}
