/*
 * Performs a trade chosen by index from an NPC's CustomTrade list on the server. The handler
 * checks both costs with hasItems and consumes them with consumeItems only when both pass. It then
 * gives the player a copy of the result and plays a sound; if a check fails, it sends a message
 * instead.
 */
package com.daldania.nicelight.network;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.NetworkEvent;

public class PerformTradePacket {
   public final int npcId;
   public final int tradeIndex;

   public PerformTradePacket(int npcId, int tradeIndex) {
      this.npcId = npcId;
      this.tradeIndex = tradeIndex;
   }

   public PerformTradePacket(FriendlyByteBuf buf) {
      this.npcId = buf.readInt();
      this.tradeIndex = buf.readInt();
   }

   public void toBytes(FriendlyByteBuf buf) {
      buf.writeInt(this.npcId);
      buf.writeInt(this.tradeIndex);
   }

   public boolean handle(Supplier<NetworkEvent.Context> supplier) {
      NetworkEvent.Context ctx = supplier.get();
      ctx.enqueueWork(() -> {
         ServerPlayer player = ctx.getSender();
         if (player != null) {
            List<CustomTrade> trades = CustomTrade.getTrades(npcId);
            // Indexes out of range, including negative ones, are ignored without any reply.
            if (tradeIndex >= 0 && tradeIndex < trades.size()) {
               CustomTrade trade = trades.get(tradeIndex);
               
               // Check if player has required items
               boolean hasCost1 = hasItems(player, trade.cost1);
               // An empty second cost counts as met, so trades with a single cost work.
               boolean hasCost2 = trade.cost2.m_41619_() || hasItems(player, trade.cost2);
               
               if (hasCost1 && hasCost2) {
                  // Consume items
                  consumeItems(player, trade.cost1);
                  if (!trade.cost2.m_41619_()) {
                     consumeItems(player, trade.cost2);
                  }
                  
                  // Give result
                  ItemStack resultCopy = trade.result.m_41777_();
                  ItemHandlerHelper.giveItemToPlayer(player, resultCopy);
                  player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.5F, 1.0F);
               } else {
                  // Not enough items
                  player.m_5661_(Component.m_237113_("\u00a7cB\u1ea1n kh\u00f4ng \u0111\u1ee7 v\u1eadt ph\u1ea9m \u0111\u1ec3 trao \u0111\u1ed5i!"), true);
               }
            }
         }
      });
      ctx.setPacketHandled(true);
      return true;
   }

   private boolean hasItems(ServerPlayer player, ItemStack cost) {
      if (cost.m_41619_()) return true;
      // Sums the counts over every matching stack. For example, a cost of 10 with matching stacks
      // of 6 and 5 gives 11, which passes.
      int count = 0;
      for (ItemStack stack : player.m_150109_().f_35974_) {
         if (ItemStack.m_150942_(stack, cost)) {
            count += stack.m_41613_();
         }
      }
      return count >= cost.m_41613_();
   }

   /**
    * Takes the needed items stack by stack. With a cost of 10 and stacks of 6 and 5, the first
    * stack is emptied (needed becomes 4) and the second shrinks to 1. If fewer items exist than
    * needed, it removes whatever matching items it finds.
    */
   private void consumeItems(ServerPlayer player, ItemStack cost) {
      if (cost.m_41619_()) return;
      int needed = cost.m_41613_();
      for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
         ItemStack stack = player.m_150109_().m_8020_(i);
         if (ItemStack.m_150942_(stack, cost)) {
            if (stack.m_41613_() >= needed) {
               stack.m_41774_(needed);
               return;
            } else {
               needed -= stack.m_41613_();
               stack.m_41764_(0);
            }
         }
      }
   }
}
