// Stand-in for Minecraft's Structure (Fabric intermediary class_3195, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_3195 {
    /** After-place step of a structure; the plain structure does nothing here. */
    public void method_38694(class_5281 level, class_5138 structureManager, class_2794 generator, class_5819 random,
                             class_3341 chunkBox, class_1923 chunkPos, class_6624 pieces) {
    }
}
