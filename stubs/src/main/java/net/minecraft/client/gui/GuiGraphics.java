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

    /** Screen text with where it was drawn (left x, top y, before any pose transform), so a test can click it. */
    public record Placed(String text, int x, int y) {}
    public static final List<Placed> standinPlaced = new ArrayList<>();

    private int text(Font f, String s, int x) {
        standinDrawn.add(s);
        return x + (f != null ? f : font).m_92895_(s);
    }

    private int text(Font f, String s, int x, int y) {
        standinPlaced.add(new Placed(s, x, y));
        return text(f, s, x);
    }

    // text
    public int m_280614_(Font f, Component text, int x, int y, int color, boolean shadow) { return text(f, text.getString(), x, y); }
    public int m_280056_(Font f, String text, int x, int y, int color, boolean shadow) { return text(f, text, x, y); }
    public int m_280488_(Font f, String text, int x, int y, int color) { return text(f, text, x, y); }
    public void m_280137_(Font f, String text, int centerX, int y, int color) { text(f, text, centerX - f.m_92895_(text) / 2, y); }
    public void m_280653_(Font f, Component text, int centerX, int y, int color) { m_280137_(f, text.getString(), centerX, y, color); }
    public int m_280649_(Font f, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return text(f, text.standinText(), x, y); }
    public int m_280648_(Font f, FormattedCharSequence text, int x, int y, int color) { return text(f, text.standinText(), x, y); }

    // tooltips
    public void m_280557_(Font f, Component text, int x, int y) { text(f, text.getString(), x); }
    public void m_280666_(Font f, List<Component> lines, int x, int y) { for (Component c : lines) text(f, c.getString(), x); }
    public void m_280677_(Font f, List<Component> lines, Optional<?> image, int x, int y) { m_280666_(f, lines, x, y); }
    /** renderTooltip(Font, ItemStack): the stack's name, then the lines its item adds (appendHoverText, normal flag). */
    public void m_280153_(Font f, ItemStack stack, int x, int y) {
        List<Component> lines = new ArrayList<>();
        lines.add(stack.m_41786_());
        stack.m_41720_().m_7373_(stack, net.minecraft.client.Minecraft.m_91087_().f_91073_, lines, net.minecraft.world.item.TooltipFlag.f_256752_);
        m_280666_(f, lines, x, y);
    }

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
