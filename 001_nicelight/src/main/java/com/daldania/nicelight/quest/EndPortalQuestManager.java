/*
 * Decides which items count as portal cores and rewards players when a portal is activated.
 * onPortalActivated collects ServerPlayers in a box around the given position. For each player
 * whose quest capability has not yet recorded completion, it sets the flag, gives ability stones,
 * and shows a title with a sound. It then calls syncQuestData to push that player's whole quest
 * state to their client.
 */
package com.daldania.nicelight.quest;

import com.daldania.nicelight.NiceLight;
import com.daldania.nicelight.network.QuestSyncPacket;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public class EndPortalQuestManager {

    /**
     * Returns true only when the item's registry key passes both string checks below and the
     * numeric suffix after "da_u_uat_" is between 1 and 40 but not 7, 9, 11 or 18. For example,
     * da_u_uat_12 passes, da_u_uat_9 fails, and da_u_uat_x throws inside parseInt and returns
     * false.
     */
    public static boolean isValidCore(Item item) {
        ResourceLocation res = ForgeRegistries.ITEMS.getKey(item);
        if (res == null || !res.m_135827_().equals("nicelight")) return false;
        String path = res.m_135815_();
        
        if (!path.startsWith("da_u_uat_")) return false;
        try {
            // parseInt accepts a leading sign or zeros, so suffixes "+5" and "05" both yield 5 and
            // pass. An empty suffix throws and returns false.
            int id = Integer.parseInt(path.substring("da_u_uat_".length()));
            if (id < 1 || id > 40) return false;
            return id != 7 && id != 9 && id != 11 && id != 18;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void onPortalActivated(Level level, BlockPos centerPos) {
        AABB box = new AABB(centerPos).m_82400_(30.0D);
        // Only ServerPlayer instances inside the box are handled; everyone else in range is
        // ignored.
        List<ServerPlayer> players = level.m_45976_(ServerPlayer.class, box);
        
        for (ServerPlayer player : players) {
            player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                // The flag is set before any reward is given, so a later activation near the same
                // player gives nothing more.
                if (!data.isEndPortalCompleted()) {
                    data.setEndPortalCompleted(true);
                    
                    Item abilityStone = ForgeRegistries.ITEMS.getValue(new ResourceLocation("epicfight_skilltree", "ability_stone"));
                    // When the lookup gives null or Items.f_41852_, the stones are skipped, but
                    // the title, sound and sync still happen.
                    if (abilityStone != null && abilityStone != Items.f_41852_) {
                        ItemStack stoneStack = new ItemStack(abilityStone, 3);
                        // If this first inventory call returns false, the same 3-stone stack is
                        // passed to m_36176_ instead.
                        if (!player.m_150109_().m_36054_(stoneStack)) {
                            player.m_36176_(stoneStack, false);
                        }
                    }
                    
                    ClientboundSetTitleTextPacket titlePacket = new ClientboundSetTitleTextPacket(
                            Component.m_237115_("dialogue.nicelight.end_portal.complete_title").m_130944_(ChatFormatting.BOLD, ChatFormatting.GOLD));
                    ClientboundSetSubtitleTextPacket subPacket = new ClientboundSetSubtitleTextPacket(
                            Component.m_237115_("dialogue.nicelight.end_portal.complete_sub").m_130940_(ChatFormatting.YELLOW));
                    player.f_8906_.m_9829_(titlePacket);
                    player.f_8906_.m_9829_(subPacket);
                    // Fade-in, stay and fade-out times in ticks for the title and subtitle sent
                    // just above.
                    player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
                    player.m_6330_(SoundEvents.f_12496_, SoundSource.MASTER, 1f, 1f);
                    
                    syncQuestData(player, data);
                }
            });
        }
    }

    private static void syncQuestData(ServerPlayer player, PlayerQuestData data) {
        // Exactly ten slots, indices 0 to 9, are copied, so each PlayerQuestData getter must
        // accept all of those indexes.
        int[] progress = new int[10];
        boolean[] abandoned = new boolean[10];
        boolean[] unlocked = new boolean[10];
        
        for (int i = 0; i < 10; i++) {
            progress[i] = data.getProgress(i);
            abandoned[i] = data.isAbandoned(i);
            unlocked[i] = data.isUnlocked(i);
        }
        
        // Sent only to this player, and it carries the full quest state rather than just the
        // completion flag.
        NiceLight.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), 
            new QuestSyncPacket(progress, abandoned, unlocked, data.getTrackedNpc(), data.isEndPortalCompleted(), data.getStrongholdPos()));
    }
}
