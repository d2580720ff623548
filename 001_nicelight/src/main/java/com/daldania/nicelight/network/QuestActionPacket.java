/*
 * Handles quest actions that the client sends for one NPC, all queued onto the server thread. The
 * NPC id is mapped to an index from 0 to 9, the player's quest capability is fetched, and the
 * action code picks a branch. Action 0 completes the current quest and chains through the
 * following ones, 10 restarts training on a nearby boss, 4 unlocks the NPC, and 99 opens a
 * smithing screen. Progress lives in PlayerQuestData and is pushed back to the client with
 * syncQuestData after changes in branches 0 and 4.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.BossEntity;
import com.daldania.nicelight.quest.PlayerQuestData;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestEventHandler;
import com.daldania.nicelight.quest.QuestManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class QuestActionPacket {
   public final int npcId;
   /**
    * Action code; any value other than 0, 4, 10 or 99 does nothing.
    */
   public final int action;

   public QuestActionPacket(int npcId, int action) {
      this.npcId = npcId;
      this.action = action;
   }

   public QuestActionPacket(FriendlyByteBuf buf) {
      this.npcId = buf.readInt();
      this.action = buf.readInt();
   }

   public void toBytes(FriendlyByteBuf buf) {
      buf.writeInt(this.npcId);
      buf.writeInt(this.action);
   }

   public boolean handle(Supplier<NetworkEvent.Context> supplier) {
      NetworkEvent.Context ctx = supplier.get();
      ctx.enqueueWork(() -> {
         ServerPlayer player = ctx.getSender();
         if (player != null) {
            // Ids above 100 count from 101 and all others from 21. So both 103 and 23 give index
            // 2, and 22 gives index 1.
            int npcIndex = this.npcId > 100 ? this.npcId - 101 : this.npcId - 21;
            // Indexes outside 0 to 9 are dropped without a reply, and nothing runs if the
            // capability is absent.
            if (npcIndex >= 0 && npcIndex < 10) {
               player.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(q -> {
                  PlayerQuestData data = (PlayerQuestData)q;
                  if (this.action == 0) {
                     int currentProgress = data.getProgress(npcIndex);
                     // Once progress reaches the quest limit, nothing happens and no message is
                     // sent.
                     if (currentProgress < QuestManager.getQuestLimit(npcIndex)) {
                        if (QuestManager.canCompleteQuest(player, npcIndex, currentProgress)) {
                           QuestManager.completeQuest(player, npcIndex, currentProgress);
                           data.advanceProgress(npcIndex);

                           // Auto-complete following quests that need no item, boss or training step
                           while (data.getProgress(npcIndex) < QuestManager.getQuestLimit(npcIndex)) {
                              int nextProgress = data.getProgress(npcIndex);
                              // The chain stops at progress 4 for index 1, and at 4, 7 and 10 for
                              // index 2, so those steps are left to training. It also stops at any
                              // quest the player can't complete yet.
                              if (!QuestManager.canCompleteQuest(player, npcIndex, nextProgress)
                                 || npcIndex == 1 && nextProgress == 4
                                 || npcIndex == 2 && (nextProgress == 4 || nextProgress == 7 || nextProgress == 10)) {
                                 break;
                              }

                              boolean isTurnIn = QuestManager.isTurnInQuest(npcIndex, nextProgress);
                              boolean isBoss = QuestManager.isBossQuest(npcIndex, nextProgress);
                              String req = QuestManager.QUEST_ITEM_REQUIREMENTS[npcIndex][nextProgress];
                              // A quest that is not a turn-in but needs a boss or an item stops
                              // the chain, so only requirement-free steps complete automatically.
                              // A turn-in quest with an item requirement still completes here.
                              if (!isTurnIn && (isBoss || req != null && !req.isEmpty())) {
                                 break;
                              }

                              QuestManager.completeQuest(player, npcIndex, nextProgress);
                              data.advanceProgress(npcIndex);
                           }

                           int finalProgress = data.getProgress(npcIndex);
                           // Finishing every quest of index 2 sets the tracked NPC to 4, which
                           // fits the unlock rule for NPC 4 in action 4.
                           if (npcIndex == 2 && finalProgress >= QuestManager.getQuestLimit(2)) {
                              data.setTrackedNpc(4);
                           }

                           // Landing on 4, 7 or 10 for index 2 starts a training step on the first
                           // boss with id 103 or 23 found by the 10.0-sized search around the
                           // player.
                           if (npcIndex == 2 && (finalProgress == 4 || finalProgress == 7 || finalProgress == 10)) {
                              player.m_9236_()
                                 .m_6443_(BossEntity.class, player.m_20191_().m_82400_(10.0), b -> b.bossId == 103 || b.bossId == 23)
                                 .stream()
                                 .findFirst()
                                 .ifPresent(
                                    boss -> {
                                       // Handle boss training lock
                                       if (boss.getTrainingState() > 0 && boss.trainingTargetUUID != null && !boss.trainingTargetUUID.equals(player.m_20148_())) {
                                          // Another player keeps the boss only while that player
                                          // is found, passes the m_6084_ check and stays under the
                                          // 1225.0 threshold from the boss; otherwise this player
                                          // takes over.
                                          Player currentTrainingPlayer = player.m_9236_().m_46003_(boss.trainingTargetUUID);
                                          if (currentTrainingPlayer != null && currentTrainingPlayer.m_6084_() && boss.m_20280_(currentTrainingPlayer) < 1225.0) {
                                             player.m_213846_(Component.m_237113_("\u00a7c[Hu\u1ea5n Luy\u1ec7n] Kaelen hi\u1ec7n \u0111ang hu\u1ea5n luy\u1ec7n cho " + currentTrainingPlayer.m_7755_().getString() + "! Vui l\u00f2ng \u0111\u1ee3i."));
                                             return;
                                          }
                                       }

                                       // Progress 4 gives state 2, 7 gives state 3, and 10 gives
                                       // state 4.
                                       boss.setTrainingState(finalProgress == 4 ? 2 : (finalProgress == 7 ? 3 : 4));
                                       // The boss is bound to this player, its counters are reset,
                                       // and its current spot is saved as its spawn position.
                                       boss.trainingTargetUUID = player.m_20148_();
                                       boss.spawnPosition = new Vec3(boss.m_20185_(), boss.m_20186_(), boss.m_20189_());
                                       boss.trainingCount = 0;
                                       boss.trainingWaitTimer = 100; // Đợi 5 giây
                                       boss.m_21153_(boss.m_21233_());
                                    }
                                 );
                              // Skill rewards are handed out by running server commands with the
                              // player's name, and only when the player passes the m_20049_ check
                              // for the matching name.
                              if (finalProgress == 4) {
                                 if (player.m_20049_("nl_guard_book")) {
                                    player.m_20194_().m_129892_().m_230957_(player.m_20194_().m_129893_(), "give " + player.m_7755_().getString() + " epicfight:skillbook{skill:\"epicfight:guard\"}");
                                    player.m_20194_().m_129892_().m_230957_(player.m_20194_().m_129893_(), "epicfight skill add " + player.m_7755_().getString() + " epicfight:guard");
                                    player.m_213846_(Component.m_237115_("dialogue.nicelight.quest.receive_guard"));
                                 }
                              } else if (finalProgress == 10 && player.m_20049_("nl_dodge_book")) {
                                 player.m_20194_().m_129892_().m_230957_(player.m_20194_().m_129893_(), "give " + player.m_7755_().getString() + " epicfight:skillbook{skill:\"epicfight:roll\"}");
                                 player.m_20194_().m_129892_().m_230957_(player.m_20194_().m_129893_(), "epicfight skill add " + player.m_7755_().getString() + " epicfight:roll");
                                 player.m_213846_(Component.m_237115_("dialogue.nicelight.quest.receive_dodge"));
                              }
                           }

                           // Sync runs after the whole chain and any training setup, so the client
                           // sees the final progress.
                           QuestEventHandler.syncQuestData(player, data);
                        } else {
                           // Sent when the current quest's requirements aren't met; progress is
                           // left unchanged.
                           player.m_213846_(Component.m_237115_("dialogue.nicelight.quest.not_finished"));
                        }
                     }
                  } else if (this.action == 10) {
                     // Uses the same boss search and lock rule as above, but always sets state 5
                     // instead of picking a state from progress, and never checks quest progress.
                     player.m_9236_()
                        .m_6443_(BossEntity.class, player.m_20191_().m_82400_(10.0), b -> b.bossId == 103 || b.bossId == 23)
                        .stream()
                        .findFirst()
                        .ifPresent(
                           boss -> {
                              // Handle boss training lock
                              if (boss.getTrainingState() > 0 && boss.trainingTargetUUID != null && !boss.trainingTargetUUID.equals(player.m_20148_())) {
                                 Player currentTrainingPlayer = player.m_9236_().m_46003_(boss.trainingTargetUUID);
                                 if (currentTrainingPlayer != null && currentTrainingPlayer.m_6084_() && boss.m_20280_(currentTrainingPlayer) < 1225.0) {
                                    player.m_213846_(Component.m_237113_("\u00a7c[Hu\u1ea5n Luy\u1ec7n] Kaelen hi\u1ec7n \u0111ang hu\u1ea5n luy\u1ec7n cho " + currentTrainingPlayer.m_7755_().getString() + "! Vui l\u00f2ng \u0111\u1ee3i."));
                                    return;
                                 }
                              }

                              boss.setTrainingState(5);
                              boss.trainingTargetUUID = player.m_20148_();
                              boss.spawnPosition = new Vec3(boss.m_20185_(), boss.m_20186_(), boss.m_20189_());
                              boss.trainingCount = 0;
                              boss.trainingWaitTimer = 100; // Đợi 5 giây
                              boss.m_21153_(boss.m_21233_());
                           }
                        );
                  } else if (this.action == 4) {
                     // An NPC that is already unlocked returns early, so the waystone is given
                     // only on the first unlock.
                     if (data.isUnlocked(npcIndex)) {
                        return;
                     }
                     
                     // NPC 4 stays locked until the earlier training quests are done
                     if (npcIndex == 4 && (data.getProgress(1) < 3 || data.getProgress(2) < QuestManager.getQuestLimit(2))) {
                        // The message names the unfinished index-2 line first; only once that line
                        // is done does it point to the index-1 requirement.
                        if (data.getProgress(2) < QuestManager.getQuestLimit(2)) {
                           player.m_213846_(Component.m_237115_("dialogue.nicelight.npc4.training_required.orion"));
                        } else {
                           player.m_213846_(Component.m_237115_("dialogue.nicelight.npc4.training_required.kaelen"));
                        }
                        return;
                     }

                     data.setUnlocked(npcIndex, true);
                     if (npcIndex == 4) {
                        // The waystone reward is skipped when the item isn't found, but the unlock
                        // still stands.
                        Item waystone = (Item)ForgeRegistries.ITEMS.getValue(new ResourceLocation("nicelight", "boss_1_waystone"));
                        if (waystone != null && waystone != Items.f_41852_) {
                           ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(waystone, 1));
                        }
                     }

                     QuestEventHandler.syncQuestData(player, data);
                  } else if (this.action == 99) {
                     // Opens a smithing menu at the player's position with the forge title. The
                     // anonymous subclass overrides m_6875_ to return true for any player.
                     player.m_5893_(
                        new SimpleMenuProvider(
                           (id, inv, containerPlayer) -> new SmithingMenu(
                                 id,
                                 inv,
                                 ContainerLevelAccess.m_39289_(
                                    containerPlayer.m_9236_(), containerPlayer.m_20183_()
                                 )
                              )
                              {
                                 @Override
                                 public boolean m_6875_(Player playerIn) {
                                    return true;
                                 }
                              },
                           Component.m_237115_("dialogue.nicelight.option.forge_weapon")
                        )
                     );
                  }
               });
            }
         }
      });
      ctx.setPacketHandled(true);
      return true;
   }
}
