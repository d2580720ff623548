// Stand-in for Minecraft's Level (Fabric intermediary class_1937, host): the base type an entity's level is read as.
package net.minecraft;

public abstract class class_1937 {
}
