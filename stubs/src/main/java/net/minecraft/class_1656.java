// Stand-in for Minecraft's Abilities (Fabric intermediary class_1656, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_1656 {
    public boolean field_7479;
}
