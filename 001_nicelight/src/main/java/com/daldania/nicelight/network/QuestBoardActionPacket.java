/*
 * Applies a quest-board request from a client to the sender's quest capability on the server, then
 * pushes the sender's quest state back to them. The packet carries an NPC slot index and an action
 * code, and toBytes and the buffer constructor must keep the same two-int order. handle runs on
 * the queued work thread, drops out-of-range indexes, and switches on the action. Whenever the
 * capability is present, it then sends a QuestSyncPacket built from that same data, even for an
 * unknown action code or a request that changed nothing.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.NiceLight;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class QuestBoardActionPacket {
    public final int npcIndex;
    public final int action; // 0: Reset, 1: Abandon, 2: Track, 3: Untrack

    public QuestBoardActionPacket(int npcIndex, int action) {
        this.npcIndex = npcIndex;
        this.action = action;
    }

    /**
     * Reads the fields in the order toBytes writes them: npcIndex first, then action.
     */
    public QuestBoardActionPacket(FriendlyByteBuf buf) {
        this.npcIndex = buf.readInt();
        this.action = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(npcIndex);
        buf.writeInt(action);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // Indexes outside 0..10 return before the capability is touched, so no reply sync
                // is sent for them.
                if (npcIndex < 0 || npcIndex >= 11) return;
                player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                    switch (action) {
                        case 0: // RESET
                            data.resetCurrentQuest(npcIndex);
                            player.m_213846_(Component.m_237115_("gui.nicelight.quest.reset_success"));
                            break;
                        case 1: // ABANDON
                            // Chỉ cho bỏ khi chuỗi nhiệm vụ chưa hoàn thành
                            if (data.getProgress(npcIndex) < QuestManager.getQuestLimit(npcIndex)) {
                                data.setAbandoned(npcIndex, true);
                                player.m_213846_(Component.m_237115_("gui.nicelight.quest.abandon_success"));
                            }
                            break;
                        case 2: // TRACK
                            // Tracking is accepted only while progress is below the NPC's quest
                            // limit; for example, with a limit of 5 and progress at 5, the request
                            // is ignored.
                            if (data.getProgress(npcIndex) < QuestManager.getQuestLimit(npcIndex)) {
                                data.setTrackedNpc(npcIndex);
                            }
                            break;
                        case 3: // UNTRACK
                            // Untrack clears only when this NPC is the one tracked, so an untrack
                            // for another NPC leaves tracking as it is; -1 marks that no NPC is
                            // tracked.
                            if (data.getTrackedNpc() == npcIndex) {
                                data.setTrackedNpc(-1);
                            }
                            break;
                    }
                    
                    // Đồng bộ lại dữ liệu sau khi thay đổi
                    int[] allProgress = new int[10];
                    boolean[] allAbandoned = new boolean[10];
                    boolean[] allUnlocked = new boolean[10];
                    // Slots 0..9 are copied into the sync arrays, which matches QuestSyncPacket's
                    // fixed length of ten.
                    for(int i=0; i<10; i++) {
                        allProgress[i] = data.getProgress(i);
                        allAbandoned[i] = data.isAbandoned(i);
                        allUnlocked[i] = data.isUnlocked(i);
                    }
                    // The reply goes only to the sending player and carries the tracked NPC, the
                    // end-portal flag and the stronghold position along with the per-slot arrays.
                    NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), 
                        new QuestSyncPacket(allProgress, allAbandoned, allUnlocked, data.getTrackedNpc(), data.isEndPortalCompleted(), data.getStrongholdPos()));
                });
            }
        });
        // This is marked handled at once while the queued work runs later, so the true return
        // value says nothing about whether the action took effect.
        context.setPacketHandled(true);
        return true;
    }
}
