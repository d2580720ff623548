// Stand-in for Forge's ContainerScreenEvent (+ Render.Foreground): drawing over a container screen.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraftforge.eventbus.api.Event;

public class ContainerScreenEvent extends Event {
    private final AbstractContainerScreen<?> containerScreen;

    public ContainerScreenEvent(AbstractContainerScreen<?> containerScreen) { this.containerScreen = containerScreen; }

    public AbstractContainerScreen<?> getContainerScreen() { return containerScreen; }

    public static class Render extends ContainerScreenEvent {
        private final GuiGraphics guiGraphics;

        /**
         * Takes no mouse position, unlike Forge's Render, which also carries mouseX and mouseY.
         */
        public Render(AbstractContainerScreen<?> screen, GuiGraphics guiGraphics) {
            super(screen);
            this.guiGraphics = guiGraphics;
        }

        public GuiGraphics getGuiGraphics() { return guiGraphics; }

        public static class Foreground extends Render {
            public Foreground(AbstractContainerScreen<?> screen, GuiGraphics guiGraphics) { super(screen, guiGraphics); }
        }
    }
}
