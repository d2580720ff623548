/*
 * Lets a client ask the server to lock a skill into a slot of an EpicNpcEntity. The handler runs
 * on the server thread. It does nothing unless there is a sender, the id resolves to an
 * EpicNpcEntity in the sender's level, the sender hired it or player.m_7500_() is true, and
 * npc.m_20280_(player) is not above 64.0. It then calls npc.lockSkill, and only when that succeeds
 * calls NpcQuestManager.handleQuestInteraction.
 */
package com.daldania.nicelight.epiccombatants.network;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.quest.NpcQuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class ServerboundLockSkillPacket {

    public final int entityId;
    public final int slotIndex;
    public final String skillId;

    public ServerboundLockSkillPacket(int entityId, int slotIndex, String skillId) {
        this.entityId = entityId;
        this.slotIndex = slotIndex;
        // A null id becomes "" so encode never hands null to m_130070_.
        this.skillId = skillId != null ? skillId : "";
    }

    public ServerboundLockSkillPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.slotIndex = buf.readInt();
        this.skillId = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entityId);
        buf.writeInt(this.slotIndex);
        buf.m_130070_(this.skillId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null)
                return;
            // The id is resolved against the sender's own level; an unknown id or another entity
            // type ends the request silently.
            Entity entity = player.m_9236_().m_6815_(entityId);
            if (!(entity instanceof EpicNpcEntity npc))
                return;
            if (!npc.isHiredBy(player) && !player.m_7500_())
                return;
            if (npc.m_20280_(player) > 64.0)
                return;

            // The m_7500_ result is passed along so lockSkill can apply its own rules for that
            // case; a failed lock changes nothing further.
            boolean success = npc.lockSkill(slotIndex, skillId, player.m_7500_());
            if (success) {
                NpcQuestManager.handleQuestInteraction(npc, player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
