/*
 * Carries no data and, on the client only, replaces the current screen with
 * VoidIntroDialogueScreen on the main thread.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.quest.VoidIntroDialogueScreen;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server to client: opens the intro dialogue on a player's first login. */
public class OpenIntroDialoguePacket {
    public OpenIntroDialoguePacket() {
    }

    public OpenIntroDialoguePacket(FriendlyByteBuf buf) {
    }

    public void toBytes(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor keeps the client-only Minecraft and screen classes from being touched on a
        // dedicated server; the work is queued so the screen change runs on the main thread.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                net.minecraft.client.Minecraft.m_91087_().m_91152_(new VoidIntroDialogueScreen())));
        ctx.get().setPacketHandled(true);
    }
}
