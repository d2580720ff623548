// Stand-in for Minecraft's Tooltip: keeps its text.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    public final Component standinMessage;

    private Tooltip(Component message) { this.standinMessage = message; }

    public static Tooltip m_257550_(Component message) { return new Tooltip(message); }
}
