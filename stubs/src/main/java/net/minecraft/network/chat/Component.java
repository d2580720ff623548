// Stand-in for Minecraft's Component (host): chat text that keeps its words; getString() gives the plain text.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Chat text whose plain string is its own contents then its siblings; a translatable component
 * gives its key and bracketed arguments here, unlike Minecraft, which shows the translated text.
 */
public interface Component extends FormattedText {
    /** getContents */
    ComponentContents m_214077_();
    /** getStyle */
    Style m_7383_();
    /** getSiblings */
    List<Component> m_7360_();

    /** Plain text: own contents then siblings. */
    @Override default String getString() {
        StringBuilder b = new StringBuilder(m_214077_().standinText());
        for (Component c : m_7360_()) b.append(c.getString());
        return b.toString();
    }
    /** copy */
    default MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(m_214077_()).m_130948_(m_7383_());
        for (Component s : m_7360_()) c.m_7220_(s);
        return c;
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return new MutableComponent(new LiteralContents(text)); }
    /** translatable(key) */
    static MutableComponent m_237115_(String key) { return m_237110_(key); }
    /** translatable(key, args) */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, args)); }
    /** empty */
    static MutableComponent m_237119_() { return m_237113_(""); }

    static MutableComponent literal(String text) { return m_237113_(text); }
    static MutableComponent translatable(String key) { return m_237115_(key); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }
}
