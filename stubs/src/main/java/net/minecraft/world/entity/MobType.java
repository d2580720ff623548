// Stand-in for Minecraft's MobType (host): only the members this project calls.
package net.minecraft.world.entity;

public class MobType {
    public static final MobType f_21640_ = new MobType();
}
