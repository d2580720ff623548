/*
 * Shows a scrollable table of the trades that CustomTrade.getTrades returns for one npcId, and
 * sends a PerformTradePacket with the row index when a trade button is pressed. Each trade gets a
 * 45 px row holding one or two cost stacks, the result stack and a trade button. The draw pass and
 * the mouse handlers each recompute the same layout from the screen size, so the panel edges, the
 * list top of 55 and the row pitch of 45 must be changed in every method together. The scroll
 * position is a 0..1 fraction shared by the wheel, the scrollbar drag and both drawing loops.
 */
package com.daldania.nicelight.client;

import com.daldania.nicelight.NiceLight;
import com.daldania.nicelight.network.CustomTrade;
import com.daldania.nicelight.network.PerformTradePacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CustomTradeScreen extends Screen {

    private final int npcId;
    /**
     * Fetched once in the constructor, so the table does not change while the screen is open; a
     * trade's position in this list is the index sent to the server.
     */
    private final List<CustomTrade> trades;
    /**
     * Fraction of the overflow scrolled, clamped to 0..1 and multiplied by maxScroll to get a
     * pixel offset, so it keeps its meaning when the window is resized.
     */
    private float scrollAmount = 0.0F;
    /**
     * Set by a press on the scrollbar strip and cleared on release; only while it is set does
     * dragging move the list, and it also lightens the thumb.
     */
    private boolean isScrolling = false;

    public CustomTradeScreen(int npcId) {
        super(Component.m_237115_("gui.nicelight.trade.title"));
        this.npcId = npcId;
        this.trades = CustomTrade.getTrades(npcId);
    }

    /**
     * Clears any widgets and adds one 80x20 back button, centred and 35 px above the bottom edge,
     * whose action calls m_7379_.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.m_169413_();

        // Nút Quay Lại
        int centerX = this.f_96543_ / 2;
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.nicelight.trade.back"), btn -> {
            this.m_7379_();
        }).m_252987_(centerX - 40, this.f_96544_ - 35, 80, 20).m_253136_());
    }

    /**
     * Draws back to front: panel, headers, clipped rows, scrollbar, empty message, then the
     * inherited widgets, and tooltips last so nothing covers them.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);
        
        int centerX = this.f_96543_ / 2;
        int panelLeft = centerX - 180;
        int panelRight = centerX + 180;
        int panelTop = 15;
        int panelBottom = this.f_96544_ - 45;

        // Vẽ nền bảng giao dịch
        graphics.m_280509_(panelLeft, panelTop, panelRight, panelBottom, 0xCC000000);
        graphics.m_280509_(panelLeft, panelTop, panelRight, panelTop + 1, 0xFFFFAA00); // Viền trên cam
        graphics.m_280509_(panelLeft, panelBottom - 1, panelRight, panelBottom, 0xFFFFAA00); // Viền dưới cam
        graphics.m_280509_(panelLeft, panelTop, panelLeft + 1, panelBottom, 0xFFFFAA00); // Viền trái
        graphics.m_280509_(panelRight - 1, panelTop, panelRight, panelBottom, 0xFFFFAA00); // Viền phải

        // Tiêu đề lớn
        String title = "§6§l═══ " + Component.m_237115_("gui.nicelight.trade.title_header").getString() + " ═══";
        graphics.m_280137_(this.f_96547_, title, centerX, 22, 0xFFAA00);

        // Tiêu đề cột
        int headerY = 40;
        graphics.m_280137_(this.f_96547_, "§e" + Component.m_237115_("gui.nicelight.trade.cost").getString(), centerX - 100, headerY, 0xFFFF55);
        graphics.m_280137_(this.f_96547_, "§e" + Component.m_237115_("gui.nicelight.trade.trade").getString(), centerX, headerY, 0xFFFFFF);
        graphics.m_280137_(this.f_96547_, "§a" + Component.m_237115_("gui.nicelight.trade.result").getString(), centerX + 100, headerY, 0x55FF55);
        
        // Đường phân cách dưới tiêu đề
        graphics.m_280509_(panelLeft + 5, headerY + 11, panelRight - 20, headerY + 12, 0x55FFFFFF);

        // Phần danh sách có thể cuộn
        int listX = panelLeft + 5;
        int listY = 55;
        int listW = (panelRight - panelLeft) - 20;
        int listH = (panelBottom) - 60;

        // Example: a height of 240 gives panelBottom 195 and listH 135; five trades make 225 px of
        // content, so maxScroll is 90 and a scrollAmount of 0.5 shifts the rows up by 45 px.
        int totalContentHeight = trades.size() * 45;
        int maxScroll = Math.max(0, totalContentHeight - listH);
        float currentScrollY = scrollAmount * maxScroll;

        graphics.m_280588_(listX, listY, listX + listW, listY + listH);

        for (int i = 0; i < trades.size(); i++) {
            CustomTrade trade = trades.get(i);
            int y = listY + (i * 45) - (int) currentScrollY;

            // Skips rows wholly above or below the list area; partly visible rows are still drawn
            // and trimmed by the clip rectangle set just before the loop.
            if (y + 45 > listY && y < listY + listH) {
                // Vẽ hàng giao dịch xen kẽ
                int rowColor = (i % 2 == 0) ? 0x22FFFFFF : 0x11FFFFFF;
                // The row background is 40 px tall inside the 45 px pitch, which leaves a 5 px gap
                // between rows.
                graphics.m_280509_(panelLeft + 2, y, panelRight - 20, y + 40, rowColor);

                // Vẽ mũi tên
                graphics.m_280137_(this.f_96547_, "§7➜", centerX - 50, y + 16, 0x999999);
                graphics.m_280137_(this.f_96547_, "§7➜", centerX + 50, y + 16, 0x999999);

                // Vẽ các vật phẩm
                graphics.m_280480_(trade.cost1, centerX - 120, y + 12);
                graphics.m_280370_(this.f_96547_, trade.cost1, centerX - 120, y + 12);

                // The second cost slot is drawn only when m_41619_ reports cost2 as false; the
                // tooltip loop below applies the same test.
                if (!trade.cost2.m_41619_()) {
                    graphics.m_280480_(trade.cost2, centerX - 95, y + 12);
                    graphics.m_280370_(this.f_96547_, trade.cost2, centerX - 95, y + 12);
                }

                graphics.m_280480_(trade.result, centerX + 105, y + 12);
                graphics.m_280370_(this.f_96547_, trade.result, centerX + 105, y + 12);

                // Nút trao đổi (Hiệu ứng Hover)
                boolean hoveredBtn = mouseX >= centerX - 35 && mouseX <= centerX + 35 && mouseY >= y + 10 && mouseY <= y + 30;
                int btnColor = hoveredBtn ? 0xFF666666 : 0xFF444444;
                graphics.m_280509_(centerX - 35, y + 10, centerX + 35, y + 30, btnColor);
                
                // Đường viền nút trao đổi
                graphics.m_280509_(centerX - 34, y + 11, centerX + 34, y + 29, 0xFF222222);
                graphics.m_280137_(this.f_96547_, "§e" + Component.m_237115_("gui.nicelight.trade.trade_button").getString(), centerX, y + 16, 0xFFFFFF);
            }
        }

        graphics.m_280618_();

        // Vẽ thanh cuộn
        int scrollbarX = panelRight - 15;
        graphics.m_280509_(scrollbarX, listY, scrollbarX + 5, listY + listH, 0xFF111111);
        if (maxScroll > 0) {
            // Thumb height is the visible share of the track with a 20 px floor; in the example,
            // 135/225*135 gives 81 px, leaving 54 px of travel.
            int thumbHeight = Math.max(20, (int) ((float) listH / totalContentHeight * listH));
            int thumbY = listY + (int) (scrollAmount * (listH - thumbHeight));
            int thumbColor = isScrolling ? 0xFFCCCCCC : 0xFFAAAAAA;
            graphics.m_280509_(scrollbarX, thumbY, scrollbarX + 5, thumbY + thumbHeight, thumbColor);
        }

        // Lớp phủ khi trống
        if (trades.isEmpty()) {
            graphics.m_280137_(this.f_96547_, "§7" + Component.m_237115_("gui.nicelight.trade.empty").getString(), centerX, this.f_96544_ / 2, 0x999999);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTicks);

        // Vẽ Tooltip cuối cùng để tránh bị che khuất
        for (int i = 0; i < trades.size(); i++) {
            // Repeats the row position and visibility test of the first loop, so tooltips appear
            // only over stacks actually on screen; each hover box is 16 px square at the stack's
            // drawing position.
            CustomTrade trade = trades.get(i);
            int y = listY + (i * 45) - (int) currentScrollY;
            if (y + 45 > listY && y < listY + listH) {
                if (mouseX >= centerX - 120 && mouseX <= centerX - 104 && mouseY >= y + 12 && mouseY <= y + 28) {
                    graphics.m_280153_(this.f_96547_, trade.cost1, mouseX, mouseY);
                }
                if (!trade.cost2.m_41619_() && mouseX >= centerX - 95 && mouseX <= centerX - 79 && mouseY >= y + 12 && mouseY <= y + 28) {
                    graphics.m_280153_(this.f_96547_, trade.cost2, mouseX, mouseY);
                }
                if (mouseX >= centerX + 105 && mouseX <= centerX + 121 && mouseY >= y + 12 && mouseY <= y + 28) {
                    graphics.m_280153_(this.f_96547_, trade.result, mouseX, mouseY);
                }
            }
        }
    }

    /**
     * Tests a press against the scrollbar strip first, then against the trade buttons of visible
     * rows, and otherwise passes the event to the superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int centerX = this.f_96543_ / 2;
        int panelLeft = centerX - 180;
        int panelRight = centerX + 180;
        
        int listY = 55;
        int listH = (this.f_96544_ - 45) - 60;

        int totalContentHeight = trades.size() * 45;
        int maxScroll = Math.max(0, totalContentHeight - listH);

        // Nút thanh cuộn
        int scrollbarX = panelRight - 15;
        // A press anywhere on the 5 px strip only starts dragging; it does not jump the thumb to
        // the pointer.
        if (mouseX >= scrollbarX && mouseX <= scrollbarX + 5 && mouseY >= listY && mouseY <= listY + listH) {
            isScrolling = true;
            return true;
        }

        // Nút giao dịch
        if (mouseY >= listY && mouseY <= listY + listH) {
            float currentScrollY = scrollAmount * maxScroll;
            for (int i = 0; i < trades.size(); i++) {
                int y = listY + (i * 45) - (int) currentScrollY;
                if (y + 45 > listY && y < listY + listH) { // Chỉ bấm được nút khi nó nằm trong vùng view
                    // This is the same 70x20 rectangle that the draw pass highlights, and i is the
                    // row's position in trades.
                    if (mouseX >= centerX - 35 && mouseX <= centerX + 35 && mouseY >= y + 10 && mouseY <= y + 30) {
                        // Gửi gói tin
                        NiceLight.CHANNEL.sendToServer(new PerformTradePacket(this.npcId, i));
                        return true;
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Ends any scrollbar drag before the superclass handles the release.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        isScrolling = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * While dragging, moves scrollAmount by dragY divided by the thumb's free travel, so the thumb
     * follows the pointer; in the example, 27 px of drag adds 27/54 = 0.5.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isScrolling) {
            int listH = (this.f_96544_ - 45) - 60;
            int totalContentHeight = trades.size() * 45;
            int thumbHeight = Math.max(20, (int) ((float) listH / totalContentHeight * listH));
            int scrollTrackHeight = listH - thumbHeight;

            // With no trades the content height is 0, so the float division gives Infinity and the
            // int cast gives Integer.MAX_VALUE. The track height then goes negative and this guard
            // leaves scrollAmount unchanged, although the drag is still consumed.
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
        // Each wheel step moves a fixed tenth of the whole range whatever the list length, and the
        // event is always reported as handled.
        scrollAmount -= (float) (delta * 0.1F);
        scrollAmount = Math.max(0.0F, Math.min(1.0F, scrollAmount));
        return true;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
