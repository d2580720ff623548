package example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/**
 * The start: boots the mods on the classpath through the host stand-in, makes a server with an
 * overworld and one logged-in player (op level 4), then runs each line read from standard input as
 * that player's command, ticks the server 20 times, and prints what the player was sent.
 */
public final class Main {
    public static void main(String[] args) throws Exception {
        ServerPlayer.standinMessageSink = (player, message) -> System.out.println("[" + player.m_7755_().getString() + "] " + message.getString());
        Host host = Host.start();
        ServerPlayer player = host.login("Player", 4);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            System.out.println("> " + line);
            host.command(player, line);
            host.tick(20);
        }
        host.stop();
    }
}
