// Stand-in for Minecraft's WorldGenRegion (Fabric intermediary class_3233, host): a region around a center chunk whose
// chunks keep block states.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3233 implements class_5281 {
    private final class_1923 center;
    private final int minY, height;
    private final class_5455 registryAccess;
    private final Map<Long, class_2791> chunks = new HashMap<>();

    public class_3233(class_1923 center, int minY, int height, class_5455 registryAccess) {
        this.center = center;
        this.minY = minY;
        this.height = height;
        this.registryAccess = registryAccess;
    }

    public class_1923 method_33561() { return center; }
    @Override public class_5455 method_30349() { return registryAccess; }
    @Override public int method_31607() { return minY; }
    @Override public int method_31600() { return minY + height; }

    @Override public class_2791 method_22342(int chunkX, int chunkZ, class_2806 status) {
        // This makes an empty chunk for any coordinates on first request and ignores the status,
        // whereas Minecraft's region throws for a chunk outside its area.
        return chunks.computeIfAbsent(class_1923.method_8331(chunkX, chunkZ), k -> new class_2791(new class_1923(chunkX, chunkZ), minY, height));
    }

    @Override public class_2680 method_8320(class_2338 pos) {
        return method_22342(pos.method_10263() >> 4, pos.method_10260() >> 4, class_2806.field_16422).method_8320(pos);
    }
}
