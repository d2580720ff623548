package com.daldania.nicelight.events;

/**
 * Per-boss layout of the fill bar inside the 256 by 64 frame drawn by ClientBossHudEvent.
 */
public class BossHudConfig {

    public static class Dimensions {
        public final int fillX;      // Vị trí bắt đầu vẽ vạch máu (theo trục X từ mép trái của khung)
        public final int fillY;      // Vị trí bắt đầu vẽ vạch máu (theo trục Y từ mép trên của khung)
        public final int fillWidth;  // Chiều rộng tối đa của vạch máu
        public final int fillHeight; // Độ dày của vạch máu
        public final int color;      // Màu sắc vạch máu
        public final int shieldColor; // Màu sắc vạch khiên

        /**
         * The five-argument form sets shieldColor to 0xFFFFFF55.
         */
        public Dimensions(int fillX, int fillY, int fillWidth, int fillHeight, int color) {
            this(fillX, fillY, fillWidth, fillHeight, color, 0xFFFFFF55);
        }

        public Dimensions(int fillX, int fillY, int fillWidth, int fillHeight, int color, int shieldColor) {
            this.fillX = fillX;
            this.fillY = fillY;
            this.fillWidth = fillWidth;
            this.fillHeight = fillHeight;
            this.color = color;
            this.shieldColor = shieldColor;
        }
    }

    /**
     * Ids 21 to 40 and every other id get the same layout. The fill runs from x 38 to 214 within
     * the frame (38 + 176) and is 4 px tall from y 29. A new Dimensions is built on each call.
     * Change one case to give that boss its own layout.
     */
    public static Dimensions getDimensions(int bossId) {
        switch (bossId) {
            case 21: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 22: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 23: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 24: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 25: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 26: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 27: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 28: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 29: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 30: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 31: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 32: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 33: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 34: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 35: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 36: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 37: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 38: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 39: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            case 40: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
            default: return new Dimensions(38,29, 176, 4, 0xFFCC0000);
        }
    }
}
