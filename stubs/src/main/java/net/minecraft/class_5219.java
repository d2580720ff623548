// Stand-in for Minecraft's WorldData (Fabric intermediary class_5219, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_5219 {
    private final class_1928 gameRules = new class_1928();

    public class_1928 method_146() { return gameRules; }
}
