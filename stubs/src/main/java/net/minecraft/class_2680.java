// Stand-in for Minecraft's BlockState (Fabric intermediary class_2680, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) { this.block = block; }

    public class_2248 method_26204() { return block; }
    public boolean method_27852(class_2248 block) { return this.block == block; }
    public boolean method_26215() { return block.standinIsAir(); }

    @Override public String toString() { return block.toString(); }
}
