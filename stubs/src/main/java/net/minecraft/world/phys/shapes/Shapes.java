// Stand-in for Minecraft's Shapes (host): a full block and the empty shape.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(false), EMPTY = new VoxelShape(true);
    private Shapes() {}
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83040_() { return EMPTY; }
}
