// Stand-in for Minecraft's PoolElementStructurePiece (Fabric intermediary class_3790, host): the jigsaw piece type
// 002_asyncloader tests for.
package net.minecraft;

public abstract class class_3790 extends class_3443 {
    protected class_3790(class_3341 boundingBox) { super(boundingBox); }
}
