// Stand-in for Minecraft's FormattedCharSequence (host): a line of text ready to draw; keeps its plain text.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** Stand-in: the plain text of this line. */
    String standinText();

    static FormattedCharSequence forward(String text, net.minecraft.network.chat.Style style) { return () -> text; }
}
