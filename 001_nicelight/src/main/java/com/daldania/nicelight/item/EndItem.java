/*
 * Implements an item that, when used while m_5776_() is false, searches for the nearest structure
 * in the stronghold tag around the player, with 100 as the search argument. If one is found, the
 * position is stored in the player's quest capability and a QuestSyncPacket snapshot of that
 * capability is sent to that player alone, followed by a message and a sound. If none is found,
 * only a not-found message is shown. The tooltip adds two fixed lines.
 */
package com.daldania.nicelight.item;

import com.daldania.nicelight.NiceLight;
import com.daldania.nicelight.network.QuestSyncPacket;
import com.daldania.nicelight.quest.PlayerQuestData;
import com.daldania.nicelight.quest.PlayerQuestProvider;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

public class EndItem extends Item {
    public EndItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (!level.m_5776_()) {
            // The cast relies on this branch running only when m_5776_() is false.
            ServerLevel serverLevel = (ServerLevel) level;
            // Tìm vị trí cấu trúc Stronghold (sẽ chứa cổng End trong Minecraft)
            BlockPos strongholdPos = serverLevel.m_215011_(StructureTags.f_215882_, player.m_20183_(), 100, false);

            if (strongholdPos != null) {
                // If the player lacks the capability, ifPresent skips the whole block, so nothing
                // is stored, sent or shown even though a stronghold was found.
                player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(capability -> {
                    // The cast assumes the capability value is a PlayerQuestData, since the setter
                    // and getters used below are called on that type.
                    PlayerQuestData data = (PlayerQuestData) capability;
                    data.setStrongholdPos(strongholdPos);

                    // Ten quest slots, indices 0 to 9, are copied into plain arrays so the packet
                    // carries the current values alongside the new position.
                    int[] progress = new int[10]; boolean[] abandoned = new boolean[10]; boolean[] unlocked = new boolean[10];
                    for (int i = 0; i < 10; i++) { progress[i] = data.getProgress(i); abandoned[i] = data.isAbandoned(i); unlocked[i] = data.isUnlocked(i); }

                    // strongholdPos is passed directly rather than read back from data, and the
                    // packet goes only to the player who used the item.
                    NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player), new QuestSyncPacket(progress, abandoned, unlocked, data.getTrackedNpc(), data.isEndPortalCompleted(), strongholdPos));

                    player.m_213846_(Component.m_237115_("dialogue.nicelight.end_portal.located"));
                    level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11897_, SoundSource.PLAYERS, 1.0F, 1.0F);
                });
            } else {
                player.m_213846_(Component.m_237115_("dialogue.nicelight.end_portal.not_found"));
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.nicelight.end.tooltip.line1"));
        // Unlike the other items here, this method does not call the parent, so only these two
        // lines come from it.
        tooltip.add(Component.m_237115_("item.nicelight.end.tooltip.line2"));
    }
}
