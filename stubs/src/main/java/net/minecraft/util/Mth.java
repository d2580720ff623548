// Stand-in for Minecraft's Mth (host): only the members this project calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}
    /** sin */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    /** cos */
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    /** floor */
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    /** atan2 */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }
}
