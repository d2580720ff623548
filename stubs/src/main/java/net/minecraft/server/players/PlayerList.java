// Stand-in for Minecraft's PlayerList (host): the logged-in players of a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** Stand-in login: the player joins the list (and the server's intermediary list, as 002 sees it) and its level. */
    public void standinAdd(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
            player.f_8924_.method_3760().method_14571().add(player.standinIntermediary);
        }
        if (player.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) sl.m_8834_(player);
    }
    /** Stand-in logout: the player leaves the lists and its level, removed (UNLOADED_WITH_PLAYER: no longer alive to
     *  whatever still holds it) unless already removed. */
    public void standinRemove(ServerPlayer player) {
        players.remove(player);
        player.f_8924_.method_3760().method_14571().remove(player.standinIntermediary);
        player.m_284548_().standinRemovePlayer(player);
        if (!player.m_213877_()) player.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
    }
    /** respawn: the old player leaves (its capabilities invalidated); a new one with its profile is made in the
     *  respawn dimension, restoreFrom + PlayerEvent.Clone, put at the respawn point (else the world spawn), joins,
     *  then PlayerRespawnEvent. keepEverything is the return from the End (no death). */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        old.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        standinRemove(old);
        net.minecraft.server.MinecraftServer server = old.m_20194_();
        net.minecraft.server.level.ServerLevel level = server.m_129880_(old.m_8963_());
        if (level == null) level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        player.m_9230_(old, keepEverything);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.Clone(player, old, !keepEverything));
        net.minecraft.core.BlockPos at = player.m_8961_();
        if (at != null) player.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        standinAdd(player);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(player));
        return player;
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
