// Stand-in for Minecraft's RandomSpreadStructurePlacement (Fabric intermediary class_6872, host): one start chunk per
// grid cell of `spacing` chunks, at a seeded offset below spacing - separation.
package net.minecraft;

import java.util.Random;

public class class_6872 extends class_6874 {
    private final int spacing, separation, salt;

    public class_6872(int spacing, int separation, int salt) {
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    public int method_41632() { return spacing; }

    public class_1923 method_40169(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing), cellZ = Math.floorDiv(chunkZ, spacing);
        Random random = new Random(seed + cellX * 341873128712L + cellZ * 132897987541L + salt);
        int range = Math.max(1, spacing - separation);
        return new class_1923(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }

    @Override public boolean method_41639(class_7869 state, int chunkX, int chunkZ) {
        return method_40169(state.method_46714(), chunkX, chunkZ).equals(new class_1923(chunkX, chunkZ));
    }
}
