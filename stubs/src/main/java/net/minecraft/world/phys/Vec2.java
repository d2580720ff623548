// Stand-in for Minecraft's Vec2 (host): only the members this project calls.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 f_82462_ = new Vec2(0f, 0f);
    public final float f_82470_;
    public final float f_82471_;

    public Vec2(float x, float y) { f_82470_ = x; f_82471_ = y; }
}
