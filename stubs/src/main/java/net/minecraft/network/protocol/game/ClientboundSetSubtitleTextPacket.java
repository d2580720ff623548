// Stand-in for Minecraft's ClientboundSetSubtitleTextPacket (host): the subtitle text sent to a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ClientboundSetSubtitleTextPacket implements Packet<Object> {
    private final Component text;

    public ClientboundSetSubtitleTextPacket(Component text) { this.text = text; }

    @Override public Component standinText() { return text; }
}
