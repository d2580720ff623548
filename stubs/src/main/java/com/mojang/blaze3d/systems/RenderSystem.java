// Stand-in for Mojang's RenderSystem: the render-state switches this project flips; kept, nothing drawn.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    public static boolean standinBlend;
    public static boolean standinDepthTest = true;
    public static final float[] standinShaderColor = {1, 1, 1, 1};

    private RenderSystem() {}

    public static void enableBlend() { standinBlend = true; }
    public static void disableBlend() { standinBlend = false; }
    /**
     * Empty here, whereas the real RenderSystem sets the standard alpha blend function; so no
     * blend-function state exists for tests to read.
     */
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() { standinDepthTest = true; }
    public static void disableDepthTest() { standinDepthTest = false; }
    public static void setShaderColor(float r, float g, float b, float a) {
        standinShaderColor[0] = r; standinShaderColor[1] = g; standinShaderColor[2] = b; standinShaderColor[3] = a;
    }
}
