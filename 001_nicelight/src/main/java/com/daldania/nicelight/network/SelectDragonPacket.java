/*
 * Handles a client's dragon choice on the server: it checks the choice, hands out a dragon egg
 * plus a fixed set of items, and advances quest slot 1. The packet carries an NPC index and a
 * namespaced dragon id, written as an int and then a string. handle accepts only index 1 and an id
 * from DRAGON_IDS, and acts only when slot 1 progress is exactly 2. Advancing progress afterwards
 * stops a repeated packet from granting the items again. giveItem looks up each item in the Forge
 * item registry and skips ids that do not resolve.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.quest.PlayerQuestProvider;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class SelectDragonPacket {
    /**
     * The dragons DragonEggScreen offers. The server gives an egg only for one of these.
     */
    public static final String[] DRAGON_IDS = {
        "bookofdragons:deadly_nadder",
        "bookofdragons:gronckle",
        "bookofdragons:hiddeous_zippleback",
        "bookofdragons:monstrous_nightmare",
        "bookofdragons:nightfury",
        "bookofdragons:skrill",
        "bookofdragons:whispering_death"
    };

    private final int npcIndex;
    private final String dragonId;

    public SelectDragonPacket(int npcIndex, String dragonId) {
        this.npcIndex = npcIndex;
        this.dragonId = dragonId;
    }

    public SelectDragonPacket(FriendlyByteBuf buf) {
        this.npcIndex = buf.readInt();
        this.dragonId = buf.m_130277_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(npcIndex);
        buf.m_130070_(dragonId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                // Chỉ chấp nhận npcIndex = 1
                if (npcIndex != 1) return;
                // The id must match a listed entry exactly; any other string a client sends is
                // ignored.
                if (!java.util.Arrays.asList(DRAGON_IDS).contains(dragonId)) return;
                
                player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                    // Progress 2 is the only stage that pays out, and after advanceProgress(1)
                    // this check fails for any later packet.
                    if (data.getProgress(1) == 2) {
                        // 1. Trao Trứng Rồng: namespace:id_egg
                        // Ví dụ dragonId: "bookofdragons:pyro" -> item_id = "bookofdragons:pyro_egg"
                        String[] parts = dragonId.split(":");
                        // For example, "bookofdragons:gronckle" splits into "bookofdragons" and
                        // "gronckle", which gives "bookofdragons:gronckle_egg"; the length check
                        // skips the egg for an id without a colon.
                        if (parts.length >= 2) {
                            giveItem(player, parts[0], parts[1] + "_egg", 1);
                        }
                        
                        // 2. Trao vật phẩm cố định
                        giveItem(player, "bookofdragons", "dragon_whistle", 1);
                        giveItem(player, "bookofdragons", "rattlestaff", 1);
                        giveItem(player, "nicelight", "entermie", 1);

                        // Progress advances and the client is synced after the handouts, even when
                        // some of the item lookups were skipped.
                        data.advanceProgress(1);
                        com.daldania.nicelight.quest.QuestEventHandler.syncQuestData(player, data);
                        player.m_213846_(Component.m_237113_("§aBạn đã nhận được một Quả Trứng Rồng! Hãy đặt nó xuống để ấp."));
                    }
                });
            }
        });
        ctx.get().setPacketHandled(true);
    }

    private void giveItem(ServerPlayer player, String namespace, String path, int amount) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(namespace, path));
        // An id that does not resolve gives nothing, so a missing egg or tool is skipped quietly
        // instead of stopping the rest of the reward.
        if (item != null && item != Items.f_41852_) {
            ItemStack stack = new ItemStack(item, amount);
            ItemHandlerHelper.giveItemToPlayer(player, stack);
        }
    }
}
