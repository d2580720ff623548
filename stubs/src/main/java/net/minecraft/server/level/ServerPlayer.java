// Stand-in for Minecraft's ServerPlayer (host): only the members this project calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /** Everything this player was sent (chat, action bar, titles, command feedback), in order. */
    public final List<Component> standinReceived = new ArrayList<>();
    /** When set, also gets every message sent to any player. */
    public static BiConsumer<ServerPlayer, Component> standinMessageSink;
    /** The op level commands check through hasPermissions. */
    public int standinOpLevel;

    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_;
    public ServerGamePacketListenerImpl f_8906_;
    /** Mojang-named copy of f_8906_ (one caller uses it); both are set here. */
    public ServerGamePacketListenerImpl connection;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    /** This player as 002 sees it (Fabric intermediary names; in the game the same object): reads this player's state. */
    public final net.minecraft.class_3222 standinIntermediary = new net.minecraft.class_3222(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), level.m_220361_(), profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.f_8906_ = this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    @Override public MinecraftServer m_20194_() { return f_8924_; }

    // messages
    public void standinReceive(Component message) {
        standinReceived.add(message);
        if (standinMessageSink != null) standinMessageSink.accept(this, message);
    }
    @Override public void m_213846_(Component message) { standinReceive(message); }
    public void m_240418_(Component message, boolean overlay) { standinReceive(message); }
    @Override public void m_5661_(Component message, boolean actionBar) { standinReceive(message); }
    @Override public boolean m_20310_(int level) { return standinOpLevel >= level; }
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { m_6330_(sound, source, volume, pitch); }
    /** sendMerchantOffers: the client's open merchant menu with that id gets a copy of the offers. */
    public void m_7662_(int containerId, net.minecraft.world.item.trading.MerchantOffers offers, int level, int xp, boolean showProgress, boolean canRestock) {
        net.minecraft.client.player.LocalPlayer local = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (this != standin.Host.clientServerPlayer() || local == null) return;
        if (local.f_36096_ instanceof net.minecraft.world.inventory.MerchantMenu menu && menu.f_38840_ == containerId)
            menu.standinSetOffers(new net.minecraft.world.item.trading.MerchantOffers(offers.m_45388_()));
    }

    /** openMenu: the menu opens; the client's player also gets the client menu and its screen; then PlayerContainerEvent.Open. */
    @Override
    public java.util.OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        java.util.OptionalInt id = super.m_5893_(provider);
        if (id.isEmpty()) return id;
        net.minecraft.client.player.LocalPlayer local = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        if (this == standin.Host.clientServerPlayer() && local != null) {
            net.minecraft.world.inventory.MenuType<?> type = f_36096_.m_6772_();
            net.minecraft.client.gui.screens.MenuScreens.standinOpen(type, type.m_39985_(id.getAsInt(), local.m_150109_()), provider.m_5446_());
        }
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerContainerEvent.Open(this, f_36096_));
        return id;
    }

    // game mode
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    public boolean m_143403_(GameType mode) { return f_8941_.m_143473_(mode); }

    // respawn point
    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    public BlockPos m_8961_() { return respawnPosition; }
    public void m_9158_(ResourceKey<Level> dim, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        respawnDimension = pos == null ? Level.f_46428_ : dim;
        respawnPosition = pos;
    }

    // teleport / dimension change: the player moves between the levels' player lists
    public void m_8999_(ServerLevel dest, double x, double y, double z, float yRot, float xRot) {
        if (dest != m_9236_()) m_5489_(dest);
        m_7678_(x, y, z, yRot, xRot);
    }
    @Override
    public Entity m_5489_(ServerLevel dest) {
        ServerLevel old = m_284548_();
        if (dest == old) return this;
        old.standinRemovePlayer(this);
        m_284535_(dest);
        dest.standinAddPlayer(this);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, old.m_46472_(), dest.m_46472_()));
        return this;
    }
    @Override
    public boolean m_264318_(ServerLevel dest, double x, double y, double z, java.util.Set<?> relative, float yRot, float xRot) {
        m_8999_(dest, x, y, z, yRot, xRot);
        return true;
    }
    /** restoreFrom: the "PlayerPersisted" part of the persistent data always; inventory, XP and health only when keepEverything. */
    public void m_9230_(ServerPlayer old, boolean keepEverything) {
        if (old.getPersistentData().m_128441_("PlayerPersisted"))
            getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().m_128469_("PlayerPersisted").m_6426_());
        if (keepEverything) {
            m_150109_().m_36035_(old.m_150109_().m_36026_(new net.minecraft.nbt.ListTag()));
            f_36078_ = old.f_36078_; f_36079_ = old.f_36079_; f_36080_ = old.f_36080_;
            m_21153_(old.m_21223_());
        }
        standinOpLevel = old.standinOpLevel;
        respawnDimension = old.respawnDimension; respawnPosition = old.respawnPosition;
    }
}
