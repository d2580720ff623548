// Stand-in for Minecraft's BedBlock (host): a block kind the project tests with instanceof.
package net.minecraft.world.level.block;

public class BedBlock extends Block {
    public BedBlock() { super(); }
}
