// Stand-in for Minecraft's Structure (host): a structure type; a test registers instances under their ids.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
    public Structure() { }
}
