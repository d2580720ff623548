package com.daldania.nicelight.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class AreaNotificationOverlay {

    public static Component currentText = null;
    public static boolean isTemple = false;
    public static long displayStartTime = 0;
    private static final long DURATION_MS = 4000; // 4 seconds visible (faded in and out)

    /**
     * Runs every frame and clears currentText itself once DURATION_MS has passed, so callers only
     * need showArea.
     */
    public static final IGuiOverlay HUD_AREA = (gui, guiGraphics, partialTick, screenWidth, screenHeight) -> {
        if (currentText == null) return;

        long timeElapsed = System.currentTimeMillis() - displayStartTime;
        if (timeElapsed >= DURATION_MS) {
            currentText = null;
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Fade in / out logic (0.5s fade in, 3s stay, 0.5s fade out)
        float alpha = 1.0f;
        if (timeElapsed < 500) {
            alpha = timeElapsed / 500.0f;
        } else if (timeElapsed > 3500) {
            // For example, at 3750 ms alpha is 250 / 500 = 0.5, which puts 127 in the top byte.
            alpha = (4000 - timeElapsed) / 500.0f;
        }
        // Keeps alpha in range if the clock moves back and timeElapsed goes negative.
        alpha = Math.max(0.0f, Math.min(1.0f, alpha));
        int a = (int) (alpha * 255) << 24;

        Font font = mc.f_91062_;

        guiGraphics.m_280168_().m_85836_();

        // Scale it up a bit if it's a temple
        float scale = isTemple ? 1.4f : 1.0f;
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);

        // Positions are in scaled space. With width 400 and scale 1.4, a 100-wide text starts at
        // (285.7 - 100) / 2, about 92.
        int textWidth = font.m_92852_(currentText);

        // Tọa độ được tính toán để ở chính giữa bên trên
        float xPos = (screenWidth / scale - textWidth) / 2.0f;
        float yPos = (screenHeight * 0.35f) / scale; // Ở khoảng 35% màn hình từ trên xuống

        int baseColor = isTemple ? 0xFFFFFF55 : 0xFFFF5555; // Vàng nếu vào Đền, Đỏ nếu vào hang
        // The base colour's own alpha byte is dropped and replaced by the fade value.
        int color = a | (baseColor & 0x00FFFFFF);

        // Vẽ chữ in bóng
        guiGraphics.m_280614_(font, currentText, (int) xPos, (int) yPos, color, true);

        // Pops the pose pushed above so the scale does not carry over to later drawing.
        guiGraphics.m_280168_().m_85849_();
    };

    public static void showArea(boolean temple, int bossId) {
        if (temple) {
            currentText = Component.m_237113_(I18n.m_118938_("area.nicelight.temple"));
        } else {
            String bossName = I18n.m_118938_("entity.nicelight.boss_" + bossId);
            // Keeps only the text before the first comma.
            if (bossName.contains(",")) bossName = bossName.split(",")[0].trim(); // Cắt lấy phần danh xưng ngắn gọn
            currentText = Component.m_237113_(I18n.m_118938_("area.nicelight.boss_arena", bossName));
        }
        isTemple = temple;
        displayStartTime = System.currentTimeMillis();
    }
}
