// Stand-in for Minecraft's ComponentContents (host): what a component says, before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Stand-in: the plain text (literal text; a translation shows its key, there are no language files). */
    String standinText();
}
