// Stand-in for Minecraft's Camera: it sits where the client's player stands.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 m_90583_() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null ? mc.f_91074_.m_20182_() : new Vec3(0, 0, 0);
    }
}
