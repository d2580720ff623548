/*
 * Replaces the client's boss bar drawing with a scaled, custom-styled bar. Each BossEventProgress
 * event is cancelled and redrawn in a slot worked out from the event's y. Shield bars (blue, or
 * named with shield) are moved to the previous slot and drawn as a thin strip. Other bars get a
 * palette chosen by bar colour and a bold, enlarged name. drawPointyBar layers glow, border,
 * background, fill, highlight and notches, and each shape comes from drawPointyRect, which adds
 * pointed ends to a filled rectangle.
 */
package com.daldania.nicelight;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nicelight", value = Dist.CLIENT)
public class CustomBossBarOverlay {

    /**
     * Sizes are in unscaled units; the bar is drawn at 0.60 scale, so a width of 330 shows as 198
     * pixels.
     */
    private static final int BAR_WIDTH = 330;
    private static final int HEALTH_H = 3;
    private static final int SHIELD_H = 1;

    private static final int TOP_MARGIN = 10;

    @SubscribeEvent
    public static void onRenderBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        // Cancelling suppresses the vanilla bar for this entry; everything below draws the
        // replacement.
        event.setCanceled(true);

        GuiGraphics guiGraphics = event.getGuiGraphics();
        LerpingBossEvent bossEvent = event.getBossEvent();
        Minecraft mc = Minecraft.m_91087_();
        int screenWidth = event.getWindow().m_85445_();

        boolean isShield = bossEvent.m_18862_() == BossEvent.BossBarColor.BLUE ||
                bossEvent.m_18861_().getString().toLowerCase().contains("shield");

        // Recovers the vanilla slot from the event's y, taking 12 as the first row and 19 per row:
        // y 12 gives index 0 and y 31 gives 1. A shield bar moves back one slot, never below 0, so
        // a shield at y 31 lands in slot 0 at screenY 10. Slots are spaced 28 apart below the top
        // margin.
        int index = (event.getY() - 12) / 19;
        int clusterIndex = isShield ? Math.max(0, index - 1) : index;

        int screenY = TOP_MARGIN + (clusterIndex * 28);
        int screenX = screenWidth / 2;

        // Push, translate to top centre, then scale; the pop at the end of the method restores the
        // pose for the next bar.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(screenX, screenY, 0);

        // 0.60f scale cho thanh máu
        float scale = 0.60f;
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);

        // Coordinates are now centred on the translated origin, so the bar spans -165 to 165
        // before scaling. The fill width is the progress times the width, truncated: progress 0.5
        // gives 165.
        int localX = -(BAR_WIDTH / 2);
        int localY = 20;
        float progress = bossEvent.m_142717_();
        int currentWidth = (int) (progress * BAR_WIDTH);

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        if (isShield) {
            // The shield strip starts 2 units below the end of where a health bar would be, and
            // uses the 1-unit shield height.
            int sY = localY + HEALTH_H + 2;

            // Vẽ thanh Shield
            drawPointyBar(guiGraphics, localX, sY, BAR_WIDTH, currentWidth, SHIELD_H,
                    0xFF333310, 0xFFFFFFA0, 0xFFCCCC70, 0xFFFFFF80);
        } else {
            // Màu sắc cho thanh máu Boss
            int bgColor = 0xFF222222;
            int fgLight = 0xFFFFFFFF;
            int fgDark = 0xFFBBBBBB;
            int glowColor = 0xFFDDDDDD;

            // Yellow and purple bars get their own palettes; every other colour keeps the grey
            // defaults above.
            if (bossEvent.m_18862_() == BossEvent.BossBarColor.YELLOW) {
                bgColor = 0xFF331111;
                fgLight = 0xFFFF9999;
                fgDark = 0xFFCC6666;
                glowColor = 0xFFFFBBBB;
            } else if (bossEvent.m_18862_() == BossEvent.BossBarColor.PURPLE) {
                bgColor = 0xFF221133;
                fgLight = 0xFFDD99FF;
                fgDark = 0xFFAA66CC;
                glowColor = 0xFFEEBBFF;
            }

            drawPointyBar(guiGraphics, localX, localY, BAR_WIDTH, currentWidth, HEALTH_H,
                    bgColor, fgLight, fgDark, glowColor);

            // Vẽ tên Boss - TĂNG SIZE CHỮ
            guiGraphics.m_280168_().m_85836_();
            float textScale = 1.80f; // Tăng size lên 1.8x
            guiGraphics.m_280168_().m_85841_(textScale, textScale, 1.0f);

            // Zero-width spaces are stripped, and the §l prefix is measured with the name, so the
            // centring matches the bold text that is drawn.
            String cleanName = bossEvent.m_18861_().getString().replace("\u200b", "");
            String boldName = "§l" + cleanName;
            int textWidth = mc.f_91062_.m_92895_(boldName);

            // Tính toán tọa độ tâm dựa trên textScale
            int textX = (int)((localX + BAR_WIDTH/2) / textScale) - (textWidth / 2);
            int textY = (int)((localY - 18) / textScale);

            guiGraphics.m_280056_(mc.f_91062_, boldName, textX, textY, 0xFFFF2222, true);
            guiGraphics.m_280168_().m_85849_();
        }

        RenderSystem.disableBlend();
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * Vẽ thanh trạng thái với phần nhọn (tilt) được làm mượt.
     */
    private static void drawPointyBar(GuiGraphics g, int x, int y, int maxW, int curW, int h, int bgColor, int fgLight, int fgDark, int glowColor) {
        // Glow and border are drawn 2 and 1 units larger on every side, so once the background
        // covers the middle a 1-unit black ring remains inside a 1-unit glow.
        int borderColor = 0xFF000000;

        // Vẽ bóng/viền ngoài (với tilt dài hơn để tạo độ sâu)
        drawPointyRect(g, x - 2, y - 2, maxW + 4, h + 4, glowColor, true, true);
        drawPointyRect(g, x - 1, y - 1, maxW + 2, h + 2, borderColor, true, true);

        // Nền bar
        drawPointyRect(g, x, y, maxW, h, bgColor, true, true);

        if (curW > 0) {
            // The fill gets a right tip only when it is within 2 of full width, so a partial bar
            // ends square. The highlight uses h / 2 rows: 1 row for health height 3, and none for
            // shield height 1, since drawPointyRect skips a height of zero.
            boolean isFull = curW >= maxW - 2;
            // Thanh chính có độ xiên (tilt) sắc nét
            drawPointyRect(g, x, y, curW, h, fgDark, true, isFull);
            // Highlight ở nửa trên
            drawPointyRect(g, x, y, curW, h / 2, fgLight, true, isFull);
        }

        // Đường kẻ chia đoạn
        int segments = 10;
        // Nine notches at multiples of maxW / 10, which is 33 for a width of 330. Each spans from
        // y + 1 to y + h - 1, a single row for the health height of 3.
        for (int i = 1; i < segments; i++) {
            int notchX = x + (maxW / segments) * i;
            g.m_280509_(notchX, y + 1, notchX + 1, y + h - 1, 0x77000000);
        }
    }

    /**
     * Vẽ hình chữ nhật có độ nghiêng (tilt) mượt mà.
     */
    private static void drawPointyRect(GuiGraphics g, int x, int y, int w, int h, int color, boolean drawLeftTip, boolean drawRightTip) {
        // The tip length is half the height: height 3 gives 1 column on each side, and the 7-unit
        // glow around a 3-unit bar gives 3.
        if (w <= 0 || h <= 0) return;

        g.m_280509_(x, y, x + w, y + h, color);

        // TILT MƯỢT: độ dài đầu nhọn bằng nửa chiều cao (1 pixel ngang cho mỗi 1 pixel dọc)
        int tipLength = h / 2;

        if (drawLeftTip) {
            // Left columns run from x - tipLength toward x, inset vertically by tipLength - i, so
            // they widen toward the body. With tipLength 2, the column at x - 2 spans y + 2 to y +
            // h - 2, and the one at x - 1 spans y + 1 to y + h - 1.
            for (int i = 0; i < tipLength; i++) {
                int yOffset = tipLength - i;
                g.m_280509_(x - tipLength + i, y + yOffset, x - tipLength + i + 1, y + h - yOffset, color);
            }
        }

        if (drawRightTip) {
            // The right tip mirrors the left one outward from x + w: the first column is inset by
            // 1, and each further column by one more.
            for (int i = 0; i < tipLength; i++) {
                int yOffset = i + 1;
                // Vẽ đầu nhọn bên phải: trải rộng x + w + i
                g.m_280509_(x + w + i, y + yOffset, x + w + i + 1, y + h - yOffset, color);
            }
        }
    }
}
