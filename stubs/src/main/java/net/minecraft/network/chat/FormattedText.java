// Stand-in for Minecraft's FormattedText (host): text that can give its plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
