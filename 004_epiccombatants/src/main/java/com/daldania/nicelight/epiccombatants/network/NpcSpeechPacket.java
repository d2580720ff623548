/*
 * Delivers a chat component and a duration in ticks to the client, where ClientDialogueHandler
 * shows it either as NPC speech or as a centered notice. The isCenterNotice flag picks the route,
 * and the two-argument constructor sets it to false.
 */
package com.daldania.nicelight.epiccombatants.network;

import com.daldania.nicelight.epiccombatants.client.ClientDialogueHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class NpcSpeechPacket {
    public final Component text;
    public final int durationTicks;
    public final boolean isCenterNotice;

    public NpcSpeechPacket(Component text, int durationTicks) {
        this(text, durationTicks, false);
    }

    public NpcSpeechPacket(Component text, int durationTicks, boolean isCenterNotice) {
        this.text = text;
        this.durationTicks = durationTicks;
        this.isCenterNotice = isCenterNotice;
    }

    public NpcSpeechPacket(FriendlyByteBuf buf) {
        this.text = buf.m_130238_();
        this.durationTicks = buf.readInt();
        // The flag is read only if bytes remain, so a payload that ends after the duration still
        // decodes, as ordinary speech, instead of failing.
        this.isCenterNotice = buf.isReadable() ? buf.readBoolean() : false;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130083_(this.text);
        buf.writeInt(this.durationTicks);
        // Always written, so payloads from encode always carry the flag even though the decoder
        // tolerates its absence.
        buf.writeBoolean(this.isCenterNotice);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Queued onto the main thread and run only on the client dist; the handled flag below is
        // set before this work runs.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            if (this.isCenterNotice) {
                ClientDialogueHandler.showCenterNotice(this.text,
                        this.durationTicks);
            } else {
                ClientDialogueHandler.showSpeech(this.text,
                        this.durationTicks);
            }
        }));
        ctx.get().setPacketHandled(true);
    }
}
