// Stand-in for Minecraft's TranslatableContents (host): a translation key and its arguments; shows the key.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.stream.Collectors;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) { this.key = key; this.args = args; }

    /** getKey */
    public String m_237508_() { return key; }
    /** getArgs */
    public Object[] m_237523_() { return args; }

    /** The key, then the arguments in brackets when there are any. */
    @Override public String standinText() {
        if (args.length == 0) return key;
        return key + Arrays.stream(args).map(a -> a instanceof FormattedText t ? t.getString() : String.valueOf(a))
                .collect(Collectors.joining(", ", "[", "]"));
    }
    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
