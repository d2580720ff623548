// Stand-in for Minecraft's Direction (host): only the members this project calls.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
