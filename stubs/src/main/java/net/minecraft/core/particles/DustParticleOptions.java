// Stand-in for Minecraft's DustParticleOptions (host): only the members this project calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    public static final ParticleType<DustParticleOptions> TYPE = new ParticleType<>("minecraft:dust");
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = scale; }

    @Override public ParticleType<DustParticleOptions> m_6012_() { return TYPE; }
}
