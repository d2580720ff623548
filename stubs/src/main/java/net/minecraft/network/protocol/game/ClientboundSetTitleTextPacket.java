// Stand-in for Minecraft's ClientboundSetTitleTextPacket (host): the title text sent to a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetTitleTextPacket implements Packet<Object> {
    private final Component text;

    public ClientboundSetTitleTextPacket(Component text) { this.text = text; }

    @Override public Component standinText() { return text; }
}
