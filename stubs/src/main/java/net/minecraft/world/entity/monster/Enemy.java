// Stand-in for Minecraft's Enemy (host): only the members this project calls.
package net.minecraft.world.entity.monster;

public interface Enemy { }
