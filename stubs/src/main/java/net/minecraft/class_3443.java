// Stand-in for Minecraft's StructurePiece (Fabric intermediary class_3443, host): only the members 002_asyncloader calls.
package net.minecraft;

public abstract class class_3443 {
    private final class_3341 boundingBox;

    protected class_3443(class_3341 boundingBox) { this.boundingBox = boundingBox; }

    public class_3341 method_14935() { return boundingBox; }

    public abstract void method_14931(class_5281 level, class_5138 structureManager, class_2794 generator, class_5819 random,
                                      class_3341 chunkBox, class_1923 chunkPos, class_2338 pivot);
}
