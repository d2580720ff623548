// Stand-in for Minecraft's VoxelShape (Fabric intermediary class_265, host): a shape of one box, or empty.
package net.minecraft;

public class class_265 {
    final class_238 box;

    /** @param box the shape's box; null for the empty shape */
    public class_265(class_238 box) { this.box = box; }

    public class_238 method_1107() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape");
        return box;
    }
}
