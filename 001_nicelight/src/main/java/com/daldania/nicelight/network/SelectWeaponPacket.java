/*
 * Handles a client's weapon choice on the server for the NPC slot the packet names: it gives the
 * weapon, completes that quest stage and advances progress. The weapon id must be one of
 * WEAPON_IDS, and the slot's progress must be exactly 2. If the registry lookup fails, a fixed
 * fallback item from Items is given instead, so the quest still advances. The fields are written
 * as an int and then a string, and read back in the same order.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class SelectWeaponPacket {
    /**
     * The weapons WeaponSelectionScreen offers. The server gives a weapon only for one of these.
     */
    public static final String[] WEAPON_IDS = {
            "simplyswords:iron_rapier",  // Kiếm liễu
            "simplyswords:iron_cutlass", // Đao
            "simplyswords:iron_sai",     // Song Xoa
            "simplyswords:iron_spear",   // Thương
            "simplyswords:iron_twinblade" // Song nhẫn
    };

    private final int npcIndex;
    private final String weaponId;

    public SelectWeaponPacket(int npcIndex, String weaponId) {
        this.npcIndex = npcIndex;
        this.weaponId = weaponId;
    }

    public SelectWeaponPacket(FriendlyByteBuf buf) {
        this.npcIndex = buf.readInt();
        this.weaponId = buf.m_130277_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(npcIndex);
        buf.m_130070_(weaponId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                    // Any slot at progress exactly 2 qualifies if the id is listed, and this same
                    // check stops a repeated packet once progress has moved past 2.
                    if (data.getProgress(npcIndex) == 2 && java.util.Arrays.asList(WEAPON_IDS).contains(weaponId)) {
                        String[] parts = weaponId.split(":");
                        if (parts.length >= 2) {
                            // For example, "simplyswords:iron_sai" splits into namespace
                            // simplyswords and path iron_sai for the registry lookup.
                            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0], parts[1]));
                            
                            // FAILSAFE: Nếu không tìm thấy item hoặc item bị lỗi, tặng kiếm sắt dự phòng để tránh bị kẹt quest
                            if (item == null || item == Items.f_41852_) {
                                item = Items.f_42383_;
                            }
                            
                            if (item != null && item != net.minecraft.world.item.Items.f_41852_) {
                                net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(item);
                                net.minecraftforge.items.ItemHandlerHelper.giveItemToPlayer(player, stack);
                                // completeQuest receives the progress from before advanceProgress,
                                // which is 2 here, so it must stay ahead of the advance.
                                QuestManager.completeQuest(player, npcIndex, data.getProgress(npcIndex));

                                data.advanceProgress(npcIndex);
                                com.daldania.nicelight.quest.QuestEventHandler.syncQuestData(player, data);
                                
                                // The message is built from the stack that was actually given, so
                                // it names the fallback item when the listed weapon failed to
                                // resolve.
                                Component msg = Component.m_237113_("§aBạn đã nhận được: §e" + stack.m_41786_().getString() + "§a!");
                                player.m_5661_(msg, true);
                            }
                        }
                    }
                });
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
