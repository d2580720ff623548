// Stand-in for Minecraft's SpawnGroupData (host): only the members this project calls.
package net.minecraft.world.entity;

public interface SpawnGroupData { }
