// Stand-in for Minecraft's RandomSource (host): a java.util.Random behind the game's names.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create(seed) */
    static RandomSource m_216335_(long seed) { return new Impl(new Random(seed)); }
    /** create() */
    static RandomSource m_216327_() { return new Impl(new Random()); }

    /** nextBoolean */
    boolean m_188499_();
    /** nextDouble */
    double m_188500_();
    /** nextFloat */
    float m_188501_();
    /** nextInt(bound) */
    int m_188503_(int bound);
    /** nextLong */
    long m_188505_();

    final class Impl implements RandomSource {
        private final Random r;
        Impl(Random r) { this.r = r; }
        @Override public boolean m_188499_() { return r.nextBoolean(); }
        @Override public double m_188500_() { return r.nextDouble(); }
        @Override public float m_188501_() { return r.nextFloat(); }
        @Override public int m_188503_(int bound) { return r.nextInt(bound); }
        @Override public long m_188505_() { return r.nextLong(); }
    }
}
