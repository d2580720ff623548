/*
 * Syncs the client's marker hub. An active packet carries a position that the client stores, and
 * an inactive one clears the stored hub.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.client.ClientNpcMarkerData;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class NpcMarkerSyncPacket {
    public final boolean active;
    public final BlockPos hubPos;

    public NpcMarkerSyncPacket(boolean active, BlockPos hubPos) {
        this.active = active;
        this.hubPos = hubPos;
    }

    public NpcMarkerSyncPacket(FriendlyByteBuf buf) {
        this.active = buf.readBoolean();
        // The position is on the wire only when the packet is active, matching toBytes. An
        // inactive packet uses a fixed BlockPos constant instead of reading more bytes.
        this.hubPos = this.active ? buf.m_130135_() : BlockPos.f_121853_;
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeBoolean(this.active);
        if (this.active) {
            buf.m_130064_(this.hubPos);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (this.active) {
                ClientNpcMarkerData.setHub(this.hubPos);
            } else {
                ClientNpcMarkerData.clear();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
