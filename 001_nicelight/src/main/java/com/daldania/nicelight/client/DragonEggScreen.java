/*
 * Lets the player pick a dragon for one NPC from a fixed, scrollable list, and sends a
 * SelectDragonPacket carrying npcIndex and the chosen DRAGON_IDS entry. The 200x180 panel is
 * centred in m_7856_. Drawing, clicking and dragging all derive the same list rectangle from bgX
 * and bgY, with rows on a 30 px pitch. scrollAmount is a 0..1 fraction shared by the wheel and the
 * scrollbar drag, and it is turned into pixels with maxScroll each time.
 */
package com.daldania.nicelight.client;

import com.daldania.nicelight.NiceLight;
import com.daldania.nicelight.network.SelectDragonPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * GUI chọn loài rồng cho NPC.
 * Hiển thị danh sách 7 loài rồng từ mod Book of Dragons.
 * Chọn xong gửi SelectDragonPacket lên server.
 */
public class DragonEggScreen extends Screen {

    private final int npcIndex;
    /**
     * Top-left corner of the panel, set from the current screen size when m_7856_ runs; both are
     * zero before that.
     */
    private int bgX, bgY;
    private final int bgWidth = 200;
    private final int bgHeight = 180;
    
    private float scrollAmount = 0.0F;
    private boolean isScrolling = false;

    // Danh sách 7 loài rồng từ mod Book of Dragons
    private final String[] DRAGON_IDS = SelectDragonPacket.DRAGON_IDS;

    /**
     * Display names matched to DRAGON_IDS by position, so the two arrays must keep the same order
     * and length.
     */
    private final String[] DRAGON_NAMES = {
        "Deadly Nadder",
        "Gronckle",
        "Hiddeous Zippleback",
        "Monstrous Nightmare",
        "Night Fury",
        "Skrill",
        "Whispering Death"
    };

    public DragonEggScreen(int npcIndex) {
        super(Component.m_237113_("Chọn Rồng Đồng Hành"));
        this.npcIndex = npcIndex;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        bgX = (this.f_96543_ - bgWidth) / 2;
        bgY = (this.f_96544_ - bgHeight) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);

        // Background
        graphics.m_280509_(bgX, bgY, bgX + bgWidth, bgY + bgHeight, 0xFF222222); // Viền
        graphics.m_280509_(bgX + 1, bgY + 1, bgX + bgWidth - 1, bgY + bgHeight - 1, 0xFF444444); // Lõi

        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, bgY + 10, 0xFFFF55);

        int listX = bgX + 10;
        int listY = bgY + 30;
        int listW = bgWidth - 30;
        int listH = bgHeight - 45;

        // With seven ids the content is 210 px against a 135 px list, so maxScroll is 75 and a
        // scrollAmount of 1.0 lifts every row by 75 px.
        int totalContentHeight = DRAGON_IDS.length * 30;
        int maxScroll = Math.max(0, totalContentHeight - listH);
        float currentScrollY = scrollAmount * maxScroll;

        // Cắt vùng hiển thị của danh sách (Scissor)
        graphics.m_280588_(listX, listY, listX + listW, listY + listH);

        for (int i = 0; i < DRAGON_IDS.length; i++) {
            int itemY = listY + (i * 30) - (int) currentScrollY;

            // Rows outside the list rectangle are skipped; a row crossing its edge is drawn and
            // cut by the clip set above.
            if (itemY + 30 > listY && itemY < listY + listH) {
                // The hover box is 25 px tall and stops 10 px short of the list width, matching
                // the click test in the press handler.
                boolean hovered = mouseX >= listX && mouseX <= listX + listW - 10 
                               && mouseY >= itemY && mouseY <= itemY + 25;

                int color = hovered ? 0xFF888888 : 0xFF555555;
                graphics.m_280509_(listX, itemY, listX + listW - 10, itemY + 25, color);
                graphics.m_280488_(this.f_96547_, DRAGON_NAMES[i], listX + 10, itemY + 8, 0xFFFFFF);
                
                if (hovered) {
                    graphics.m_280137_(this.f_96547_, "Chọn", listX + listW - 30, itemY + 8, 0x55FF55);
                }
            }
        }

        graphics.m_280618_();

        // Vẽ thanh cuộn
        int scrollbarX = bgX + bgWidth - 15;
        // The strip sits at bgX+185, to the right of the rows, which end at bgX+170.
        graphics.m_280509_(scrollbarX, listY, scrollbarX + 5, listY + listH, 0xFF111111);
        if (maxScroll > 0) {
            // With seven ids the thumb is max(20, 135/210*135) = 86 px, leaving 49 px of travel.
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

        int totalContentHeight = DRAGON_IDS.length * 30;
        int maxScroll = Math.max(0, totalContentHeight - listH);

        // Xử lý Click Thanh Cuộn
        int scrollbarX = bgX + bgWidth - 15;
        if (mouseX >= scrollbarX && mouseX <= scrollbarX + 5 && mouseY >= listY && mouseY <= listY + listH) {
            isScrolling = true;
            return true;
        }

        // A press inside the list maps to the row whose 25 px box contains mouseY, so rows
        // scrolled out of view cannot match. Presses in the 5 px gaps match no row and fall
        // through to the superclass.
        if (mouseX >= listX && mouseX <= listX + listW - 10 && mouseY >= listY && mouseY <= listY + listH) {
            float currentScrollY = scrollAmount * maxScroll;
            for (int i = 0; i < DRAGON_IDS.length; i++) {
                int itemY = listY + (i * 30) - (int) currentScrollY;
                
                if (mouseY >= itemY && mouseY <= itemY + 25) {
                    // Sends the choice, then calls m_91152_ with null and consumes the press, so
                    // one click sends at most one packet.
                    NiceLight.CHANNEL.sendToServer(new SelectDragonPacket(npcIndex, DRAGON_IDS[i]));
                    this.f_96541_.m_91152_(null);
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
        // Dragging moves scrollAmount by dragY divided by the thumb's free travel; with seven ids,
        // 49 px of drag covers the full 0..1 range.
        if (isScrolling) {
            int listH = bgHeight - 45;
            int totalContentHeight = DRAGON_IDS.length * 30;
            int thumbHeight = Math.max(20, (int) ((float) listH / totalContentHeight * listH));
            int scrollTrackHeight = listH - thumbHeight;

            if (scrollTrackHeight > 0) {
                scrollAmount += (float) (dragY / scrollTrackHeight);
                scrollAmount = Math.max(0.0F, Math.min(1.0F, scrollAmount));
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel step shifts a tenth of the range, clamped to 0..1.
        scrollAmount -= (float) (delta * 0.1F);
        scrollAmount = Math.max(0.0F, Math.min(1.0F, scrollAmount));
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
