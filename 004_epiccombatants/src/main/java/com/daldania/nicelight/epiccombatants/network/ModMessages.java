/*
 * Builds the mod's single network channel and registers seven packet types on it, four that the
 * server sends to clients and three that clients send to the server. register() must run before
 * either send helper, because INSTANCE stays null until it does. The two helpers only pick the
 * target: the server for client messages, and one given player for server messages.
 */
package com.daldania.nicelight.epiccombatants.network;

import com.daldania.nicelight.epiccombatants.NicelightEpicCombatants;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's network channel. Every packet id is unique; register() runs once from the mod constructor.
 */
public class ModMessages {
    /**
     * Both acceptors compare the peer's version to this string with equals, so a client or server
     * reporting any other value is refused.
     */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Holds null until register() runs.
     */
    public static SimpleChannel INSTANCE;

    public static void register() {
        // The arguments are, in order: the version this side offers, the check applied to a
        // server's version, and the check applied to a client's version.
        INSTANCE = NetworkRegistry.newSimpleChannel(
                new ResourceLocation(NicelightEpicCombatants.MODID, "main"),
                () -> PROTOCOL_VERSION,
                PROTOCOL_VERSION::equals,
                PROTOCOL_VERSION::equals
        );

        // Ids run from 0 to 6 in registration order. Both sides must register in the same order,
        // and inserting a line shifts the id of every packet after it.
        int packetId = 0;
        // The direction limits which side will accept the packet. Client-bound packets use
        // toClient and server-bound packets use toServer.
        Optional<NetworkDirection> toClient = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
        Optional<NetworkDirection> toServer = Optional.of(NetworkDirection.PLAY_TO_SERVER);
        INSTANCE.registerMessage(packetId++, ClientboundSyncPouchPacket.class, ClientboundSyncPouchPacket::encode, ClientboundSyncPouchPacket::new, ClientboundSyncPouchPacket::handle, toClient);
        INSTANCE.registerMessage(packetId++, ClientboundSyncWealthPacket.class, ClientboundSyncWealthPacket::encode, ClientboundSyncWealthPacket::new, ClientboundSyncWealthPacket::handle, toClient);
        INSTANCE.registerMessage(packetId++, NpcSpeechPacket.class, NpcSpeechPacket::encode, NpcSpeechPacket::new, NpcSpeechPacket::handle, toClient);
        INSTANCE.registerMessage(packetId++, OpenNpcDialoguePacket.class, OpenNpcDialoguePacket::encode, OpenNpcDialoguePacket::new, OpenNpcDialoguePacket::handle, toClient);
        INSTANCE.registerMessage(packetId++, ServerboundLockSkillPacket.class, ServerboundLockSkillPacket::encode, ServerboundLockSkillPacket::new, ServerboundLockSkillPacket::handle, toServer);
        INSTANCE.registerMessage(packetId++, ServerboundPouchActionPacket.class, ServerboundPouchActionPacket::encode, ServerboundPouchActionPacket::new, ServerboundPouchActionPacket::handle, toServer);
        INSTANCE.registerMessage(packetId++, ServerboundQuickTradePacket.class, ServerboundQuickTradePacket::encode, ServerboundQuickTradePacket::new, ServerboundQuickTradePacket::handle, toServer);
    }

    public static <MSG> void sendToServer(MSG message) {
        INSTANCE.sendToServer(message);
    }

    public static <MSG> void sendToPlayer(MSG message, ServerPlayer player) {
        // PLAYER with a supplier of the one target; the packet goes to that player only.
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), message);
    }
}
