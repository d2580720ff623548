// Stand-in for Minecraft's DamageType (host): only the members this project calls.
package net.minecraft.world.damagesource;

public record DamageType(String f_268677_) { }
