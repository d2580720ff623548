// Stand-in for Minecraft's FormattedCharSequence (host): a line of text ready to draw; keeps its plain text.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** Stand-in: the plain text of this line. */
    String standinText();
}
