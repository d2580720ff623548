/*
 * Carries no payload, since both constructors and toBytes are empty, so the packet's arrival is
 * the whole message. Its handler sets the sender's intro-seen flag on the quest capability,
 * removes a mob effect and sends the changed quest data back to that client.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestEventHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.network.NetworkEvent;

/** Client to server: the intro dialogue ended; marks it seen and lifts the login blindness. */
public class FinishIntroDialoguePacket {
    public FinishIntroDialoguePacket() {
    }

    public FinishIntroDialoguePacket(FriendlyByteBuf buf) {
    }

    public void toBytes(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The capability and effect changes are queued with enqueueWork so they run on the
        // server's main thread and not on the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A missing sender leaves nothing to update, so the work does nothing.
            if (player != null) {
                player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                    data.setMeliaIntroSeen(true);
                    player.m_21195_(MobEffects.f_19610_);
                    // The sync comes after the flag is set, so the client's copy also shows the
                    // intro as seen.
                    QuestEventHandler.syncQuestData(player, data);
                });
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
