// Stand-in for Minecraft's LiteralContents (host): a literal text.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record LiteralContents(String text) implements ComponentContents {
    @Override public String standinText() { return text; }
}
