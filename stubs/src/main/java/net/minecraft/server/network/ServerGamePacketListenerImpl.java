// Stand-in for Minecraft's ServerGamePacketListenerImpl (host): a player's connection; keeps what it is sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    /** Every packet sent to this player, in order. */
    public final List<Packet<?>> standinSent = new ArrayList<>();

    /** Stand-in constructor. */
    public ServerGamePacketListenerImpl(ServerPlayer player) { this.f_9743_ = player; }

    /** send: text packets (titles, chat) reach the player's received messages and the message sink. */
    public void m_9829_(Packet<?> packet) {
        standinSent.add(packet);
        Component text = packet.standinText();
        if (text != null) f_9743_.standinReceive(text);
    }
    public void send(Packet<?> packet) { m_9829_(packet); }
}
