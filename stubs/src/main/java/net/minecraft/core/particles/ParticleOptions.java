// Stand-in for Minecraft's ParticleOptions (host): only the members this project calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
