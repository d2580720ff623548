// Stand-in for Minecraft's ChunkStatus (host): only the members this project calls.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62315_ = new ChunkStatus("structure_starts");
    private final String name;
    private ChunkStatus(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
