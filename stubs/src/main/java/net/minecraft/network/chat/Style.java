// Stand-in for Minecraft's Style (host): colour and format codes of a component.
package net.minecraft.network.chat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

/**
 * Only colour and format codes, unlike Minecraft's Style, which also keeps click and hover events,
 * insertion text and font; each change returns a new Style.
 */
public final class Style {
    public static final Style f_131099_ = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final Integer color;
    private final Set<ChatFormatting> formats;

    private Style(Integer color, Set<ChatFormatting> formats) { this.color = color; this.formats = formats; }

    /** withColor(rgb) */
    public Style m_178520_(int rgb) { return new Style(rgb, formats); }
    /** applyFormat: a colour code sets the colour, a style code adds to the formats. */
    public Style m_131157_(ChatFormatting f) {
        if (f.m_126664_()) return new Style(f.m_126665_(), formats);
        EnumSet<ChatFormatting> s = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        s.add(f);
        return new Style(color, s);
    }

    public Integer color() { return color; }
    public Set<ChatFormatting> formats() { return Collections.unmodifiableSet(formats); }

    @Override public boolean equals(Object o) { return o instanceof Style s && java.util.Objects.equals(s.color, color) && s.formats.equals(formats); }
    @Override public int hashCode() { return java.util.Objects.hash(color, formats); }
    @Override public String toString() { return "Style{color=" + color + ", formats=" + formats + "}"; }
}
