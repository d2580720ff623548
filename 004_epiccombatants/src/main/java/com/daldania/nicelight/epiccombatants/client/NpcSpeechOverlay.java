/*
 * Keeps a single NPC speech message in static fields and draws it through the HUD_SPEECH overlay
 * as a centred box above the hotbar. showSpeech stores the text with a start and an expiry time
 * taken from the wall clock. showCenterNotice and clearCenterNotice forward to showSpeech and
 * clearSpeech, so they share that one slot. Each frame the overlay either clears an expired
 * message or hands the current time to renderBottomSpeech, which fades the box in and out, wraps
 * the text and sizes the box to fit. A new message replaces the old one outright.
 */
package com.daldania.nicelight.epiccombatants.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Client-side HUD for rendering NPC dialogue and notices as a
 * subtitle-style notice box above the action bar (hotbar).
 */
public class NpcSpeechOverlay {

    /**
     * Holds at most one message: a non-null value means a message is pending, and HUD_SPEECH
     * clears it once the clock passes expireTimeMs.
     */
    private static Component currentSpeech = null;
    /**
     * Both times are System.currentTimeMillis() values, so a message's life runs on the wall
     * clock, not on game ticks.
     */
    private static long startTimeMs = 0;
    private static long expireTimeMs = 0;

    private static Component currentCenterNotice = null;
    private static long centerNoticeStartTimeMs = 0;
    private static long centerNoticeExpireTimeMs = 0;

    /**
     * Shows an NPC speech or notice for the given duration.
     */
    public static void showSpeech(Component text, int durationTicks) {
        if (text == null) return;
        currentSpeech = text;
        // Ticks convert at 50 ms each in long arithmetic: 60 ticks gives 3000 ms, which is raised
        // to 5000, while 200 ticks gives 10000 ms; zero or negative ticks also give 5000.
        long durationMs = Math.max(durationTicks * 50L, 5000L); // min 5s to ensure ample time to read
        startTimeMs = System.currentTimeMillis();
        // Calling again while a message is showing replaces it and restarts the fade-in, since
        // startTimeMs is reset too.
        expireTimeMs = startTimeMs + durationMs;
    }

    /**
     * Alias for showSpeech.
     */
    public static void showCenterNotice(Component text, int durationTicks) {
        showSpeech(text, durationTicks);
    }

    /**
     * Clears the current speech immediately.
     */
    public static void clearSpeech() {
        currentSpeech = null;
        startTimeMs = 0;
        expireTimeMs = 0;
    }

    /**
     * Alias for clearSpeech.
     */
    public static void clearCenterNotice() {
        clearSpeech();
    }

    /**
     * HUD overlay — draws the speech box above the action bar at the bottom.
     */
    public static final IGuiOverlay HUD_SPEECH = (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn while mc.f_91074_ is null or mc.f_91066_.f_92062_ is set, but the
        // message's clock keeps running, so it can expire unseen.
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        Font font = mc.f_91062_;
        long now = System.currentTimeMillis();

        // 1. Draw dialogue speech bubble (above hotbar)
        if (currentSpeech != null) {
            // Expiry is checked only when this overlay runs, so an expired message is cleared on
            // the first frame drawn after expireTimeMs rather than at that moment.
            if (now >= expireTimeMs) {
                clearSpeech();
            } else {
                renderBottomSpeech(guiGraphics, font, screenWidth, screenHeight, now);
            }
        }
    };

    private static void renderCenterNotice(GuiGraphics gg, Font font, int w, int h, long now) {
        long elapsed = now - centerNoticeStartTimeMs;
        long remaining = centerNoticeExpireTimeMs - now;
        float alpha = 1.0f;
        if (elapsed < 300) {
            alpha = Math.min(1.0f, elapsed / 300f);
        } else if (remaining < 500) {
            alpha = Math.max(0f, remaining / 500f);
        }
        if (alpha <= 0.01f) return;

        int maxWrapW = Math.min(340, w - 60);
        List<FormattedCharSequence> lines = font.m_92923_(currentCenterNotice, maxWrapW);
        if (lines.isEmpty()) return;

        int maxLineW = 0;
        for (FormattedCharSequence seq : lines) {
            maxLineW = Math.max(maxLineW, font.m_92724_(seq));
        }

        int padX = 16, padY = 8;
        int lineHeight = 12;
        int boxW = maxLineW + padX * 2;
        int boxH = lines.size() * lineHeight + padY * 2 - 2;

        int boxX = (w - boxW) / 2;
        // Place the notice just above the screen center
        int boxY = h / 2 - boxH - 12;
        if (boxY < 20) boxY = 20;

        int a = (int) (alpha * 255);
        int bgAlpha = (int) (alpha * 218);

        // Background fill (dark transparent)
        gg.m_280509_(boxX, boxY, boxX + boxW, boxY + boxH, (bgAlpha << 24) | 0x0C0E14);

        // Muted gold border
        int borderColor = (a << 24) | 0xC5A059;
        gg.m_280509_(boxX, boxY, boxX + boxW, boxY + 1, borderColor); // top
        gg.m_280509_(boxX, boxY + boxH - 1, boxX + boxW, boxY + boxH, borderColor); // bottom
        gg.m_280509_(boxX, boxY + 1, boxX + 1, boxY + boxH, borderColor); // left
        gg.m_280509_(boxX + boxW - 1, boxY, boxX + boxW, boxY + boxH, borderColor); // right

        // Accent lines on all four corners
        int accentColor = (a << 24) | 0xF5DE7A;
        gg.m_280509_(boxX + 1, boxY + 1, boxX + 4, boxY + 2, accentColor);
        gg.m_280509_(boxX + 1, boxY + 1, boxX + 2, boxY + 4, accentColor);
        gg.m_280509_(boxX + boxW - 4, boxY + 1, boxX + boxW - 1, boxY + 2, accentColor);
        gg.m_280509_(boxX + boxW - 2, boxY + 1, boxX + boxW - 1, boxY + 4, accentColor);
        gg.m_280509_(boxX + 1, boxY + boxH - 2, boxX + 4, boxY + boxH - 1, accentColor);
        gg.m_280509_(boxX + 1, boxY + boxH - 4, boxX + 2, boxY + boxH - 1, accentColor);
        gg.m_280509_(boxX + boxW - 4, boxY + boxH - 2, boxX + boxW - 1, boxY + boxH - 1, accentColor);
        gg.m_280509_(boxX + boxW - 2, boxY + boxH - 4, boxX + boxW - 1, boxY + boxH - 1, accentColor);

        int drawY = boxY + padY;

        // Draw text lines
        int textColor = (a << 24) | 0xF5EEDD;
        for (FormattedCharSequence seq : lines) {
            int lw = font.m_92724_(seq);
            int startX = (w - lw) / 2;
            gg.m_280649_(font, seq, startX, drawY, textColor, true);
            drawY += lineHeight;
        }
    }

    private static void renderBottomSpeech(GuiGraphics gg, Font font, int w, int h, long now) {
        long elapsed = now - startTimeMs;
        long remaining = expireTimeMs - now;
        float alpha = 1.0f;
        // Alpha ramps up over the first 300 ms and down over the last 500 ms: 150 ms in gives 0.5,
        // and 250 ms left also gives 0.5. For messages set through showSpeech, the 5 s minimum
        // keeps the two ramps from overlapping.
        if (elapsed < 300) {
            alpha = Math.min(1.0f, elapsed / 300f);
        } else if (remaining < 500) {
            alpha = Math.max(0f, remaining / 500f);
        }
        // At alpha 0, as on a frame where elapsed is still 0, the box is skipped instead of being
        // drawn fully transparent.
        if (alpha <= 0.01f) return;

        // Text wraps at 380 or at 60 less than the screen width, whichever is smaller, so a
        // 320-wide screen wraps at 260.
        int maxWrapW = Math.min(380, w - 60);
        List<FormattedCharSequence> lines = font.m_92923_(currentSpeech, maxWrapW);
        if (lines.isEmpty()) return;

        int maxLineW = 0;
        for (FormattedCharSequence seq : lines) {
            maxLineW = Math.max(maxLineW, font.m_92724_(seq));
        }

        int padX = 14, padY = 7;
        int lineHeight = 12;
        int boxW = maxLineW + padX * 2;
        // With two lines whose widest is 200, boxW = 200 + 28 = 228 and boxH = 2 * 12 + 14 - 2 =
        // 36.
        int boxH = lines.size() * lineHeight + padY * 2 - 2;

        int boxX = (w - boxW) / 2;
        // Place it above the hotbar: the speech bubble's bottom edge sits at y = h - 65
        int boxY = h - 65 - boxH;
        // The box grows upward from its fixed bottom edge: on a 240-high screen a 36-high box sits
        // at y = 240 - 65 - 36 = 139, and very tall text is held at y = 15 instead of running off
        // the top.
        if (boxY < 15) boxY = 15;

        int a = (int) (alpha * 255);
        // Each alpha is shifted into the top byte of an ARGB int. Fully faded in, the border and
        // text get 255 and the background 219, so the background stays partly see-through; at
        // alpha 0.5 these become 127 and 109.
        int bgAlpha = (int) (alpha * 219);

        // Background fill (premium dark navy transparent)
        gg.m_280509_(boxX, boxY, boxX + boxW, boxY + boxH, (bgAlpha << 24) | 0x0C0E14);

        // Golden/amber border foundation
        int borderColor = (a << 24) | 0xD4AF37;
        // The top and bottom strips span the full width and the side strips the full height, each
        // one pixel thick on the box's outer edge.
        gg.m_280509_(boxX, boxY, boxX + boxW, boxY + 1, borderColor); // top
        gg.m_280509_(boxX, boxY + boxH - 1, boxX + boxW, boxY + boxH, borderColor); // bottom
        gg.m_280509_(boxX, boxY, boxX + 1, boxY + boxH, borderColor); // left
        gg.m_280509_(boxX + boxW - 1, boxY, boxX + boxW, boxY + boxH, borderColor); // right

        // Accent lines on all four corners
        int accentColor = (a << 24) | 0xFFFF66;
        // Each corner gets a 3-pixel horizontal strip and a 3-pixel vertical strip just inside the
        // border, together forming an L.
        gg.m_280509_(boxX + 1, boxY + 1, boxX + 4, boxY + 2, accentColor);
        gg.m_280509_(boxX + 1, boxY + 1, boxX + 2, boxY + 4, accentColor);
        gg.m_280509_(boxX + boxW - 4, boxY + 1, boxX + boxW - 1, boxY + 2, accentColor);
        gg.m_280509_(boxX + boxW - 2, boxY + 1, boxX + boxW - 1, boxY + 4, accentColor);
        gg.m_280509_(boxX + 1, boxY + boxH - 2, boxX + 4, boxY + boxH - 1, accentColor);
        gg.m_280509_(boxX + 1, boxY + boxH - 4, boxX + 2, boxY + boxH - 1, accentColor);
        gg.m_280509_(boxX + boxW - 4, boxY + boxH - 2, boxX + boxW - 1, boxY + boxH - 1, accentColor);
        gg.m_280509_(boxX + boxW - 2, boxY + boxH - 4, boxX + boxW - 1, boxY + boxH - 1, accentColor);

        int drawY = boxY + padY;

        // Draw text lines
        int textColor = (a << 24) | 0xFFFFFF;
        for (FormattedCharSequence seq : lines) {
            int lw = font.m_92724_(seq);
            // Each line is centred on its own width lw, not on maxLineW, so shorter wrapped lines
            // sit centred under longer ones.
            int startX = (w - lw) / 2;
            gg.m_280649_(font, seq, startX, drawY, textColor, true);
            drawY += lineHeight;
        }
    }

}
