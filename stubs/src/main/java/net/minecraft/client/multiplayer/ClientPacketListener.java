// Stand-in for Minecraft's ClientPacketListener: the client's connection; commands typed go to the host's sink.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ClientPacketListener {
    /** Every command the client sent (without the slash), in order. */
    public final List<String> standinSentCommands = new ArrayList<>();
    /** Set by the host: runs a command on the server as this client's player. */
    public Consumer<String> standinCommandSink;

    public void m_246623_(String command) { // sendCommand
        standinSentCommands.add(command);
        if (standinCommandSink != null) standinCommandSink.accept(command);
    }
}
