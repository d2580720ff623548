// Stand-in for Minecraft's GuiGraphics: nothing is drawn; every text it is asked to draw is kept in standinDrawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** Every text drawn on any GuiGraphics (strings, components, wrapped lines, tooltips), in order. */
    public static final List<String> standinDrawn = new ArrayList<>();
    /** Every item stack drawn as an icon, in order. */
    public static final List<ItemStack> standinItems = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final Font font;

    public GuiGraphics() { this(new Font()); }
    public GuiGraphics(Font font) { this.font = font; }

    public PoseStack m_280168_() { return pose; }

    private int text(Font f, String s, int x) {
        standinDrawn.add(s);
        return x + (f != null ? f : font).m_92895_(s);
    }

    // text
    public int m_280614_(Font f, Component text, int x, int y, int color, boolean shadow) { return text(f, text.getString(), x); }
    public int m_280056_(Font f, String text, int x, int y, int color, boolean shadow) { return text(f, text, x); }
    public int m_280488_(Font f, String text, int x, int y, int color) { return text(f, text, x); }
    public void m_280137_(Font f, String text, int centerX, int y, int color) { text(f, text, centerX - f.m_92895_(text) / 2); }
    public void m_280653_(Font f, Component text, int centerX, int y, int color) { m_280137_(f, text.getString(), centerX, y, color); }
    public int m_280649_(Font f, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return text(f, text.standinText(), x); }
    public int m_280648_(Font f, FormattedCharSequence text, int x, int y, int color) { return text(f, text.standinText(), x); }

    // tooltips
    public void m_280557_(Font f, Component text, int x, int y) { text(f, text.getString(), x); }
    public void m_280666_(Font f, List<Component> lines, int x, int y) { for (Component c : lines) text(f, c.getString(), x); }
    public void m_280677_(Font f, List<Component> lines, Optional<?> image, int x, int y) { m_280666_(f, lines, x, y); }
    public void m_280153_(Font f, ItemStack stack, int x, int y) { text(f, stack.m_41786_().getString(), x); }

    // items
    public void m_280480_(ItemStack stack, int x, int y) { standinItems.add(stack); }
    public void m_280370_(Font f, ItemStack stack, int x, int y) {
        if (stack.m_41613_() != 1) text(f, String.valueOf(stack.m_41613_()), x);
    }

    // shapes, textures, clipping: nothing to keep
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
    public void m_280637_(int x, int y, int width, int height, int color) {}
    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {}
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uW, int vH, int texW, int texH) {}
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void m_280618_() {}
    public void m_280262_() {}
}
