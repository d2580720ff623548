// Stand-in for Minecraft's Block (Fabric intermediary class_2248, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_2248 {
    private final String id;
    private final boolean air;
    private final class_2680 defaultState;

    public class_2248(String id, boolean air) {
        this.id = id;
        this.air = air;
        this.defaultState = new class_2680(this);
    }

    public class_2680 method_9564() { return defaultState; }
    boolean standinIsAir() { return air; }

    @Override public String toString() { return "Block{" + id + "}"; }
}
