// Stand-in for Minecraft's EntityDimensions (host): only the members this project calls.
package net.minecraft.world.entity;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;
    public final boolean f_20379_;

    public EntityDimensions(float width, float height, boolean fixed) { f_20377_ = width; f_20378_ = height; f_20379_ = fixed; }

    public static EntityDimensions m_20395_(float w, float h) { return new EntityDimensions(w, h, false); }
    public EntityDimensions m_20388_(float f) { return m_20390_(f, f); }
    /**
     * Unlike Minecraft, factors of 1 still give a new object here instead of this one.
     */
    public EntityDimensions m_20390_(float w, float h) { return f_20379_ ? this : new EntityDimensions(f_20377_ * w, f_20378_ * h, false); }
}
