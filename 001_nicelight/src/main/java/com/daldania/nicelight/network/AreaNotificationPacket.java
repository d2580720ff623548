/*
 * Carries a temple flag and a boss id to the client, where handling queues work that shows the
 * area overlay. The buffer constructor must read the fields in the same order that toBytes writes
 * them: the boolean first, then the int.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.client.AreaNotificationOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class AreaNotificationPacket {
    private final boolean isTemple;
    private final int bossId;

    public AreaNotificationPacket(boolean isTemple, int bossId) {
        this.isTemple = isTemple;
        this.bossId = bossId;
    }

    public AreaNotificationPacket(FriendlyByteBuf buffer) {
        this.isTemple = buffer.readBoolean();
        this.bossId = buffer.readInt();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeBoolean(isTemple);
        buffer.writeInt(bossId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Dist dist = Dist.CLIENT;
            // The overlay call is wrapped so it runs only when the current side is the client,
            // which keeps the client overlay class out of server-side execution.
            DistExecutor.unsafeRunWhenOn(dist, () -> () -> {
                AreaNotificationOverlay.showArea(isTemple, bossId);
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
