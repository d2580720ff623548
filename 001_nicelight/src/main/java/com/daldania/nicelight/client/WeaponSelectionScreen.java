/*
 * Shows a centred panel that lists weapon choices for one NPC and scrolls by mouse wheel or by
 * dragging a scrollbar thumb. Clicking a row sends a SelectWeaponPacket with npcIndex and that
 * row's id through NiceLight.CHANNEL, then calls f_96541_.m_91152_(null). scrollAmount is a 0–1
 * fraction that drawing, clicking, dragging and the wheel all share. isScrolling is set by a press
 * on the scrollbar and cleared on release. The list geometry is recomputed the same way in several
 * methods, so any layout change must be made in each of them to keep hit tests matching what is
 * drawn.
 */
package com.daldania.nicelight.client;

import com.daldania.nicelight.NiceLight;
import com.daldania.nicelight.network.SelectWeaponPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class WeaponSelectionScreen extends Screen {

    private final int npcIndex;
    /**
     * Top-left corner of the 200x180 panel, assigned in m_7856_, so both stay 0 until it runs.
     */
    private int bgX, bgY;
    private final int bgWidth = 200;
    private final int bgHeight = 180;

    /**
     * A fraction of maxScroll, not pixels, clamped to 0..1 by the drag and wheel handlers; the
     * same value maps to a different offset if the list length changes.
     */
    private float scrollAmount = 0.0f;
    private boolean isScrolling = false;

    // Danh sách vũ khí (Có thể thêm bớt trong SelectWeaponPacket)
    private final String[] WEAPON_IDS = SelectWeaponPacket.WEAPON_IDS;

    /**
     * Parallel to WEAPON_IDS: row i shows WEAPON_NAMES[i] and sends WEAPON_IDS[i], so this array
     * needs at least as many entries as WEAPON_IDS.
     */
    private final String[] WEAPON_NAMES = {
            "Ki\u1ebfm Li\u1ec5u (Rapier)",
            "\u0110ao Ng\u1eafn (Cutlass)",
            "Song Xoa (Sai)",
            "Th\u01b0\u01a1ng (Spear)",
            "Song Nh\u1eabn (Twinblade)"
    };

    public WeaponSelectionScreen(int npcIndex) {
        super(Component.m_237113_("Ch\u1ecdn V\u0169 Kh\u00ed Kh\u1edfi \u0110\u1ea7u"));
        this.npcIndex = npcIndex;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.bgX = (this.f_96543_ - bgWidth) / 2;
        this.bgY = (this.f_96544_ - bgHeight) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);

        // Vẽ khung nền
        graphics.m_280509_(bgX, bgY, bgX + bgWidth, bgY + bgHeight, 0xFF222222);
        graphics.m_280509_(bgX + 1, bgY + 1, bgX + bgWidth - 1, bgY + bgHeight - 1, 0xFF444444);

        // Tiêu đề
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, bgY + 10, 0xFFFF55);

        // Vùng hiển thị danh sách (Scroll area)
        int listX = bgX + 10;
        int listY = bgY + 30;
        int listW = bgWidth - 30;
        int listH = bgHeight - 45;

        // Each row takes a 30 px slot, a 25 px button plus a 5 px gap; with 5 ids the content is
        // 150 px against a 135 px view, giving maxScroll 15.
        int totalContentHeight = WEAPON_IDS.length * 30;
        int maxScroll = Math.max(0, totalContentHeight - listH);
        float currentScrollY = scrollAmount * maxScroll;

        // Vẽ vùng cắt (Scissor) để chỉ hiển thị trong khung
        graphics.m_280588_(listX, listY, listX + listW, listY + listH);

        for (int i = 0; i < WEAPON_IDS.length; i++) {
            int itemY = listY + (i * 30) - (int) currentScrollY;

            // Chỉ vẽ những item trong tầm nhìn
            if (itemY + 30 > listY && itemY < listY + listH) {
                boolean hovered = mouseX >= listX && mouseX <= listX + listW - 10 && mouseY >= itemY && mouseY <= itemY + 25;
                int color = hovered ? 0xFF888888 : 0xFF555555;

                // Nền nút bấm
                graphics.m_280509_(listX, itemY, listX + listW - 10, itemY + 25, color);

                // Tên vũ khí
                graphics.m_280488_(this.f_96547_, WEAPON_NAMES[i], listX + 10, itemY + 8, 0xFFFFFF);

                if (hovered) {
                    graphics.m_280137_(this.f_96547_, "Ch\u1ecdn", listX + listW - 30, itemY + 8, 0x55FF55);
                }
            }
        }

        graphics.m_280618_();

        // Vẽ thanh cuộn (Scrollbar)
        int scrollbarX = bgX + bgWidth - 15;
        graphics.m_280509_(scrollbarX, listY, scrollbarX + 5, listY + listH, 0xFF111111); // Track
        if (maxScroll > 0) {
            // Thumb length is proportional to the visible share of the content, with a 20 px
            // minimum: 135 / 150 * 135 = 121.5 truncates to 121, leaving 14 px of travel, so
            // scrollAmount 0.5 puts the thumb 7 px down.
            int thumbHeight = Math.max(20, (int) ((float) listH / totalContentHeight * listH));
            int thumbY = listY + (int) (scrollAmount * (listH - thumbHeight));
            int thumbColor = isScrolling ? 0xFFCCCCCC : 0xFFAAAAAA;
            graphics.m_280509_(scrollbarX, thumbY, scrollbarX + 5, thumbY + thumbHeight, thumbColor);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int listX = bgX + 10;
        int listY = bgY + 30;
        int listW = bgWidth - 30;
        int listH = bgHeight - 45;

        int totalContentHeight = WEAPON_IDS.length * 30;
        int maxScroll = Math.max(0, totalContentHeight - listH);

        // 1. Kiểm tra click vào thanh cuộn
        int scrollbarX = bgX + bgWidth - 15;
        // Tested before the rows, so a press on the 5 px strip starts a drag; it also matches when
        // maxScroll is 0 and no thumb is drawn.
        if (mouseX >= scrollbarX && mouseX <= scrollbarX + 5 && mouseY >= listY && mouseY <= listY + listH) {
            isScrolling = true;
            return true;
        }

        // 2. Kiểm tra click vào vũ khí
        if (mouseX >= listX && mouseX <= listX + listW - 10 && mouseY >= listY && mouseY <= listY + listH) {
            float currentScrollY = scrollAmount * maxScroll;
            for (int i = 0; i < WEAPON_IDS.length; i++) {
                int itemY = listY + (i * 30) - (int) currentScrollY;
                // Uses the same row offset as drawing; the 25 px test means a click in the 5 px
                // gap hits no row and falls through to super.
                if (mouseY >= itemY && mouseY <= itemY + 25) {
                    NiceLight.CHANNEL.sendToServer(new SelectWeaponPacket(npcIndex, WEAPON_IDS[i]));
                    this.f_96541_.m_91152_(null); // Đóng GUI sau khi chọn
                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        isScrolling = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isScrolling) {
            int listH = bgHeight - 45;
            int totalContentHeight = WEAPON_IDS.length * 30;
            int thumbHeight = Math.max(20, (int) ((float) listH / totalContentHeight * listH));
            int scrollTrackHeight = listH - thumbHeight;

            // If the content fits the view, the thumb is at least listH tall, so the track is 0 or
            // negative and dragging does nothing. With 14 px of track, a 7 px drag adds 0.5.
            if (scrollTrackHeight > 0) {
                scrollAmount += (float) (dragY / (double) scrollTrackHeight);
                scrollAmount = Math.max(0, Math.min(1, scrollAmount));
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel unit moves a tenth of the full range whatever the list length; a positive
        // delta scrolls up, and the event is always consumed.
        scrollAmount -= (float) (delta * 0.1f);
        scrollAmount = Math.max(0, Math.min(1, scrollAmount));
        return true;
    }

    @Override
    public boolean m_7043_() { return false; }
}
