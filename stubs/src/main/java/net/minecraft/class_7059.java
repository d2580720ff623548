// Stand-in for Minecraft's StructureSet (Fabric intermediary class_7059, host): only the members 002_asyncloader calls.
package net.minecraft;

public record class_7059(class_6874 comp_511) {
}
