// Stand-in for Forge's CustomizeGuiOverlayEvent (+ BossEventProgress): one boss bar about to be drawn;
// canceled → not drawn; the increment moves the next bar down.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class CustomizeGuiOverlayEvent extends Event {
    private final Window window;
    private final GuiGraphics guiGraphics;

    public CustomizeGuiOverlayEvent(Window window, GuiGraphics guiGraphics) {
        this.window = window;
        this.guiGraphics = guiGraphics;
    }

    public Window getWindow() { return window; }
    public GuiGraphics getGuiGraphics() { return guiGraphics; }

    @Cancelable
    public static class BossEventProgress extends CustomizeGuiOverlayEvent {
        private final LerpingBossEvent bossEvent;
        private final int y;
        private int increment;

        /**
         * Takes no partial tick or x position, both of which Forge's BossEventProgress also
         * carries.
         */
        public BossEventProgress(Window window, GuiGraphics guiGraphics, LerpingBossEvent bossEvent, int y, int increment) {
            super(window, guiGraphics);
            this.bossEvent = bossEvent;
            this.y = y;
            this.increment = increment;
        }

        public LerpingBossEvent getBossEvent() { return bossEvent; }
        public int getY() { return y; }
        public int getIncrement() { return increment; }
        public void setIncrement(int increment) { this.increment = increment; }
    }
}
