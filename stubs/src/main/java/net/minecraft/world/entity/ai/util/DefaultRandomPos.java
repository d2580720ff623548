// Stand-in for Minecraft's DefaultRandomPos (host): only the members this project calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random spot around the mob (no terrain check: the stand-in has no path-finding). */
public class DefaultRandomPos {
    public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource r = mob.m_217043_();
        return new Vec3(mob.m_20185_() + r.m_188503_(2 * horizontal + 1) - horizontal, mob.m_20186_(), mob.m_20189_() + r.m_188503_(2 * horizontal + 1) - horizontal);
    }
    public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        Vec3 d = mob.m_20182_().m_82546_(awayFrom).m_82541_().m_82490_(horizontal);
        return mob.m_20182_().m_82549_(d);
    }
}
