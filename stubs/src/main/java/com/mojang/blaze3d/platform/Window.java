// Stand-in for Mojang's Window: only the GUI-scaled size (480 x 270 unless a test changes it).
package com.mojang.blaze3d.platform;

public class Window {
    public int standinWidth = 480;
    public int standinHeight = 270;

    public int m_85445_() { return standinWidth; }
    public int m_85446_() { return standinHeight; }
}
