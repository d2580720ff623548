// Stand-in for Minecraft's Packet (host): a message to a client; text packets report their text.
package net.minecraft.network.protocol;

import net.minecraft.network.chat.Component;

public interface Packet<T> {
    /** Stand-in: the text this packet shows the player (titles), or null. */
    default Component standinText() { return null; }
}
