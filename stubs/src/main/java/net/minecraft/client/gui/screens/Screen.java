// Stand-in for Minecraft's Screen: init, widgets, clicks routed to widgets, render of widgets; nothing drawn.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen {
    /** hasShiftDown's answer; a test sets it. */
    public static boolean standinShiftDown;
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component m_96636_() { return f_96539_; }
    public Minecraft getMinecraft() { return f_96541_; }
    public List<AbstractWidget> standinWidgets() { return widgets; }

    /** init(Minecraft, width, height): the host's entry; runs the screen's own init, then ScreenEvent.Init.Post. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        // No ScreenEvent.Init.Pre is posted, so nothing can cancel init, unlike Forge's screen,
        // which posts it first.
        m_169413_();
        m_7856_();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this));
    }

    protected void m_7856_() {}
    public void m_86600_() {}
    public void m_7861_() {}

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : new ArrayList<>(widgets)) w.m_88315_(g, mouseX, mouseY, partialTick);
    }

    public void m_280273_(GuiGraphics g) { g.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010); }

    /** The host's render: ScreenEvent.Render.Pre (canceled → skipped), render, Render.Post. */
    public void standinRenderWithEvents(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(this, g, mouseX, mouseY))) return;
        m_88315_(g, mouseX, mouseY, partialTick);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(this, g, mouseX, mouseY));
    }

    /** The host's mouse click: ScreenEvent.MouseButtonPressed.Pre (canceled → taken), then mouseClicked. */
    public boolean standinClick(double mouseX, double mouseY, int button) {
        if (MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(this, mouseX, mouseY, button))) return true;
        return m_6375_(mouseX, mouseY, button);
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_169413_() { widgets.clear(); }

    /**
     * The first widget that takes the click ends the loop, but unlike the game's screen, focus and
     * dragging are not set.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : new ArrayList<>(widgets)) {
            if (w.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    /**
     * Only Escape is handled here; keys never reach widgets and Tab or arrow navigation does
     * nothing.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        return false;
    }

    public boolean m_7043_() { return true; }
    public boolean m_6913_() { return true; }

    public void m_7379_() { if (f_96541_ != null) f_96541_.m_91152_(null); }

    /**
     * Reads the flag a test sets, not the keyboard.
     */
    public static boolean m_96638_() { return standinShiftDown; }
}
