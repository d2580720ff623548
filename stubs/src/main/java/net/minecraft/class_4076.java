// Stand-in for Minecraft's SectionPos (Fabric intermediary class_4076, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_4076 {
    private final int x, y, z;

    public class_4076(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_18674() { return x; }
    public int method_18687() { return z; }
}
