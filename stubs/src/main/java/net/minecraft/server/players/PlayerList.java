// Stand-in for Minecraft's PlayerList (host): the logged-in players of a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Stand-in login: the player joins the list and its level. */
    public void standinAdd(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) sl.m_8834_(player);
    }
    /** Stand-in logout: the player leaves the list and its level. */
    public void standinRemove(ServerPlayer player) {
        players.remove(player);
        player.m_284548_().standinRemovePlayer(player);
    }

    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    /** broadcastSystemMessage: every player gets it (as action bar when overlay). */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : new ArrayList<>(players)) p.m_240418_(message, overlay);
    }
}
