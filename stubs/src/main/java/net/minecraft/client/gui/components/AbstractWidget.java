// Stand-in for Minecraft's AbstractWidget: position, size, message, active flag, tooltip, click.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int standinX, standinY;
    public int f_93618_; // width
    public int f_93619_; // height
    public boolean f_93623_ = true; // active
    public boolean f_93624_ = true; // visible
    protected boolean f_93622_; // isHovered
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.standinX = x;
        this.standinY = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    public int m_252754_() { return standinX; }
    public int m_252907_() { return standinY; }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }
    public Tooltip standinTooltip() { return tooltip; }
    public boolean m_198029_() { return f_93622_; }

    protected boolean standinInside(double x, double y) {
        return x >= standinX && y >= standinY && x < standinX + f_93618_ && y < standinY + f_93619_;
    }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        f_93622_ = standinInside(mouseX, mouseY);
        m_87963_(g, mouseX, mouseY, partialTick);
    }

    protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

    public void m_5716_(double mouseX, double mouseY) {} // onClick

    /**
     * A click that passes these checks plays no button sound here, unlike the game's widget, which
     * plays one before returning true.
     */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !standinInside(mouseX, mouseY)) return false;
        m_5716_(mouseX, mouseY);
        return true;
    }
}
