// Stand-in for the game session (host): one integrated server with an overworld, logged-in players and the client's view.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.*;

public final class Host {
    private static Host current;

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private ServerPlayer clientPlayer;
    private boolean stopped;

    private Host(MinecraftServer server) { this.server = server; }

    /** Loads the mods (once per JVM), creates the server and its overworld, and posts the server-start events. */
    public static Host start() {
        Loader.loadMods();
        MinecraftServer server = new MinecraftServer();
        new ServerLevel(server, Level.f_46428_);
        Host host = new Host(server);
        current = host;
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        return host;
    }

    /** The running session, or null. */
    public static Host current() { return current; }

    /** The server-side player that the client plays (the first one logged in), or null. */
    public static ServerPlayer clientServerPlayer() { return current == null ? null : current.clientPlayer; }

    public MinecraftServer server() { return server; }
    public ServerLevel overworld() { return server.m_129783_(); }
    public List<ServerPlayer> players() { return List.copyOf(players); }
    public ServerPlayer clientPlayer() { return clientPlayer; }

    /** A player joins the overworld with the given op level; the first one becomes the client's player. */
    public ServerPlayer login(String name, int opLevel) {
        ServerLevel level = server.m_129783_();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(id, name));
        player.standinOpLevel = opLevel;
        if (clientPlayer == null) {
            // The client's side first, so packets sent while joining reach it.
            clientPlayer = player;
            ClientLevel clientLevel = new ClientLevel(level);
            Minecraft.m_91087_().standinSetPlayer(new LocalPlayer(clientLevel, player.m_36316_()), clientLevel);
        }
        server.m_6846_().standinAdd(player);
        players.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Runs a typed command line ("/..." or without the slash) as the player; errors reach the player as failures. */
    public int command(ServerPlayer player, String line) {
        return server.m_129892_().m_230957_(CommandSourceStack.standinOf(player), line);
    }

    /** n server ticks (levels, entities, players), each followed by a client tick when a client player exists. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.m_5705_(() -> true);
            if (clientPlayer != null) Minecraft.m_91087_().m_91398_();
        }
    }

    /** Players log out, then the server-stop events. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        for (ServerPlayer p : players) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        if (clientPlayer != null) Minecraft.m_91087_().standinSetPlayer(null, null);
        if (current == this) current = null;
    }
}
