// Stand-in for Minecraft's Blocks (Fabric intermediary class_2246, host): only the blocks 002_asyncloader names, and air.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("minecraft:air", true);
    public static final class_2248 field_10369 = new class_2248("minecraft:structure_void", false);
    public static final class_2248 field_10465 = new class_2248("minecraft:structure_block", false);
    public static final class_2248 field_16540 = new class_2248("minecraft:jigsaw", false);

    private class_2246() {}
}
