// Stand-in for Minecraft's ChunkPos (Fabric intermediary class_1923, host): only the members 002_asyncloader calls.
package net.minecraft;

public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public static long method_8331(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public long method_8324() {
        return method_8331(field_9181, field_9180);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_1923 p && p.field_9181 == field_9181 && p.field_9180 == field_9180;
    }

    /**
     * Hashes the packed long; Minecraft's ChunkPos mixes x and z differently, so hash order
     * differs.
     */
    @Override public int hashCode() { return Long.hashCode(method_8324()); }

    @Override public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
