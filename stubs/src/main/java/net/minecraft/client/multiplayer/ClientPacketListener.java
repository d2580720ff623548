// Stand-in for Minecraft's ClientPacketListener: the client's connection; commands typed go to the host's sink.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ClientPacketListener {
    /** Every command the client sent (without the slash), in order. */
    public final List<String> standinSentCommands = new ArrayList<>();
    /** Runs a command on the server as this client's player; by default the host's command for its client player. */
    public Consumer<String> standinCommandSink = command -> {
        standin.Host host = standin.Host.current();
        if (host != null && standin.Host.clientServerPlayer() != null) host.command(standin.Host.clientServerPlayer(), command);
    };

    public void m_246623_(String command) { // sendCommand
        standinSentCommands.add(command);
        standinCommandSink.accept(command);
    }
}
