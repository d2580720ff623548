// Stand-in for Minecraft's MoverType (host): only the members this project calls.
package net.minecraft.world.entity;

public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
