/*
 * Carries a full snapshot of the player's quest state from server to client and overwrites the
 * client's copy of the quest capability with it. Three parallel ten-slot arrays hold progress,
 * abandoned and unlocked flags. They are followed by the tracked NPC, the end-portal flag and an
 * optional stronghold position, which has a presence flag in front so that null survives the trip.
 * On the client, handle works out whether anything it compares has changed, and if so it stamps
 * QuestTrackerOverlay's last update time.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.quest.PlayerQuestProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class QuestSyncPacket {
    /**
     * The arrays are allocated here at length ten and filled by copying, so the packet holds its
     * own arrays rather than the caller's.
     */
    public final int[] progress = new int[10];
    public final boolean[] abandoned = new boolean[10];
    public final boolean[] unlocked = new boolean[10];
    public final int trackedNpc;
    public final boolean endPortalCompleted;
    public final net.minecraft.core.BlockPos strongholdPos;

    public QuestSyncPacket(int[] progress, boolean[] abandoned, boolean[] unlocked, int trackedNpc, boolean endPortalCompleted, net.minecraft.core.BlockPos strongholdPos) {
        // Copying exactly ten elements requires each source array to have at least ten entries, or
        // arraycopy throws.
        System.arraycopy(progress, 0, this.progress, 0, 10);
        System.arraycopy(abandoned, 0, this.abandoned, 0, 10);
        System.arraycopy(unlocked, 0, this.unlocked, 0, 10);
        this.trackedNpc = trackedNpc;
        this.endPortalCompleted = endPortalCompleted;
        this.strongholdPos = strongholdPos;
    }

    public QuestSyncPacket(FriendlyByteBuf buf) {
        for (int i = 0; i < 10; i++) progress[i] = buf.readInt();
        for (int i = 0; i < 10; i++) abandoned[i] = buf.readBoolean();
        for (int i = 0; i < 10; i++) unlocked[i] = buf.readBoolean();
        this.trackedNpc = buf.readInt();
        this.endPortalCompleted = buf.readBoolean();
        // The flag written by toBytes tells whether a position follows; when it is false, the
        // position stays null.
        if (buf.readBoolean()) {
            this.strongholdPos = buf.m_130135_();
        } else {
            this.strongholdPos = null;
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        for (int i = 0; i < 10; i++) buf.writeInt(progress[i]);
        for (int i = 0; i < 10; i++) buf.writeBoolean(abandoned[i]);
        for (int i = 0; i < 10; i++) buf.writeBoolean(unlocked[i]);
        buf.writeInt(trackedNpc);
        buf.writeBoolean(endPortalCompleted);
        // This presence flag comes before the optional position, and the reader relies on it to
        // decide whether to read one.
        buf.writeBoolean(strongholdPos != null);
        if (strongholdPos != null) buf.m_130064_(strongholdPos);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // Work runs only when the client player exists; a packet that arrives before then is
            // dropped without storing anything.
            if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null) {
                net.minecraft.client.Minecraft.m_91087_().f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                    boolean changed = false;
                    for (int i = 0; i < 10; i++) {
                        // Only differences in progress and unlocked set changed, so a change to
                        // abandoned alone is stored but does not stamp the overlay time.
                        if (data.getProgress(i) != progress[i] || data.isUnlocked(i) != unlocked[i]) changed = true;
                        data.setProgress(i, progress[i]);
                        data.setAbandoned(i, abandoned[i]);
                        data.setUnlocked(i, unlocked[i]);
                    }
                    if (data.getTrackedNpc() != trackedNpc) changed = true;
                    data.setTrackedNpc(trackedNpc);
                    if (data.isEndPortalCompleted() != endPortalCompleted) changed = true;
                    data.setEndPortalCompleted(endPortalCompleted);
                    
                    net.minecraft.core.BlockPos oldPos = data.getStrongholdPos();
                    // The comparison handles null: null against null is unchanged, null against a
                    // position (or the reverse) counts as changed, and otherwise equals decides.
                    if (oldPos == null ? strongholdPos != null : !oldPos.equals(strongholdPos)) changed = true;
                    data.setStrongholdPos(strongholdPos);

                    // The timestamp is set only when some compared value differed, so a repeated
                    // identical sync leaves the overlay's last update time as it was.
                    if (changed) {
                        com.daldania.nicelight.client.QuestTrackerOverlay.lastQuestUpdateTime = System.currentTimeMillis();
                    }
                });
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
