/*
 * Tells the client what the tracker should target. It carries an active flag, and only when that
 * flag is set does it also carry a block position and a boss id; the reader and writer branch on
 * the same flag. handle stores the target in ClientTrackerData, or clears it for an inactive
 * packet.
 */
package com.daldania.nicelight.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class TrackerSyncPacket {
    public final boolean active;
    public final BlockPos targetPos;
    public final int targetBossId;

    public TrackerSyncPacket(boolean active, BlockPos targetPos, int targetBossId) {
        this.active = active;
        this.targetPos = targetPos;
        this.targetBossId = targetBossId;
    }

    public TrackerSyncPacket(FriendlyByteBuf buffer) {
        this.active = buffer.readBoolean();
        // An inactive packet reads nothing more, and its fields fall back to BlockPos.f_121853_
        // and id 0 so that they are never null.
        if (active) {
            this.targetPos = buffer.m_130135_();
            this.targetBossId = buffer.readInt();
        } else {
            this.targetPos = BlockPos.f_121853_;
            this.targetBossId = 0;
        }
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeBoolean(active);
        if (active) {
            buffer.m_130064_(targetPos);
            buffer.writeInt(targetBossId);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            if (active) {
                // An active packet sets the position and boss id together through the queued work,
                // and an inactive one clears the stored target instead.
                com.daldania.nicelight.client.ClientTrackerData.setTarget(targetPos, targetBossId);
            } else {
                com.daldania.nicelight.client.ClientTrackerData.clearTarget();
            }
        });
        context.setPacketHandled(true);
    }
}
