// Stand-in for Minecraft's Font: measures text (6 px a character, § codes free) and keeps what it is asked to draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    /** Every text drawn through the font (world-space text), in order; a test may read and clear it. */
    public static final List<String> standinDrawn = new ArrayList<>();
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9; // lineHeight

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    private static FormattedCharSequence seq(String text) { return () -> text; }

    public int m_92895_(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) { i++; continue; }
            w += CHAR_WIDTH;
        }
        return w;
    }

    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); }

    public int m_92724_(FormattedCharSequence text) { return m_92895_(text.standinText()); }

    /** split: greedy word wrap to maxWidth; newlines break lines. */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String s = text.getString();
        if (s.isEmpty()) return lines;
        for (String para : s.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (m_92895_(next) <= maxWidth || line.length() == 0 && m_92895_(word) <= maxWidth) {
                    line.setLength(0);
                    line.append(next);
                    continue;
                }
                if (line.length() > 0) lines.add(seq(line.toString()));
                line.setLength(0);
                for (char c : word.toCharArray()) { // a word wider than a line is cut by characters
                    if (line.length() > 0 && m_92895_(line.toString() + c) > maxWidth) {
                        lines.add(seq(line.toString()));
                        line.setLength(0);
                    }
                    line.append(c);
                }
            }
            lines.add(seq(line.toString()));
        }
        return lines;
    }

    /** drawInBatch (world-space): kept in standinDrawn; returns the end x. */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        String s = text.getString();
        standinDrawn.add(s);
        return (int) x + m_92895_(s);
    }
}
