// Stand-in for Minecraft's Mirror (host): only the members this project calls.
package net.minecraft.world.level.block;

public enum Mirror { NONE, LEFT_RIGHT, FRONT_BACK }
