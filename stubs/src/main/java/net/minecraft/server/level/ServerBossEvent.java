// Stand-in for Minecraft's ServerBossEvent (host): a boss bar with the players who see it; the client's player gets a copy.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

/**
 * Sends no packets, unlike Minecraft; each change to players, visibility, name, progress or colour
 * instead refreshes one copy in the client's bar list, kept only while visible to the client's
 * player.
 */
public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }
    public void m_6543_(ServerPlayer p) { players.add(p); standinSyncClient(); }
    public void m_6539_(ServerPlayer p) { players.remove(p); standinSyncClient(); }
    public void m_7706_() { players.clear(); standinSyncClient(); }
    public void m_8321_(boolean v) { visible = v; standinSyncClient(); }
    @Override public void m_6456_(Component name) { super.m_6456_(name); standinSyncClient(); }
    @Override public void m_142711_(float progress) { super.m_142711_(progress); standinSyncClient(); }
    @Override public void m_6451_(BossBarColor color) { super.m_6451_(color); standinSyncClient(); }

    /** The client's copy of this bar (in Minecraft.standinBossBars) while it is visible to the client's player; kept up to date. */
    private net.minecraft.client.gui.components.LerpingBossEvent clientCopy;

    private void standinSyncClient() {
        java.util.List<net.minecraft.client.gui.components.LerpingBossEvent> bars = net.minecraft.client.Minecraft.m_91087_().standinBossBars;
        ServerPlayer client = standin.Host.clientServerPlayer();
        if (!visible || client == null || !players.contains(client)) {
            if (clientCopy != null) bars.remove(clientCopy);
            clientCopy = null;
        } else if (clientCopy == null) {
            clientCopy = new net.minecraft.client.gui.components.LerpingBossEvent(m_18860_(), m_18861_(), m_142717_(), m_18862_(), standinOverlay());
            bars.add(clientCopy);
        } else {
            clientCopy.m_6456_(m_18861_());
            clientCopy.m_142711_(m_142717_());
            clientCopy.m_6451_(m_18862_());
        }
    }
    public boolean m_8323_() { return visible; }
    public Collection<ServerPlayer> m_8324_() { return new ArrayList<>(players); }
}
