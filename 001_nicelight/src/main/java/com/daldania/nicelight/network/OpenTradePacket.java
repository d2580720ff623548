/*
 * Opens a trade screen for a player on the server when a client asks for an NPC's shop. The
 * handler builds a fresh CustomMerchant for each request and fills it with offers through the two
 * add helpers. It then opens a MerchantMenu bound to that merchant and sends the merchant's offers
 * for the new container id. Offers are added only for NPC id 22, so any other id gets a merchant
 * with no offers from this code.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.ItemRegistry;
import com.daldania.nicelight.npc.CustomMerchant;

import java.util.OptionalInt;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class OpenTradePacket {
   public final int npcId;

   public OpenTradePacket(int npcId) {
      this.npcId = npcId;
   }

   public OpenTradePacket(FriendlyByteBuf buf) {
      this.npcId = buf.readInt();
   }

   public void toBytes(FriendlyByteBuf buf) {
      buf.writeInt(this.npcId);
   }

   public boolean handle(Supplier<NetworkEvent.Context> supplier) {
      NetworkEvent.Context ctx = supplier.get();
      ctx.enqueueWork(() -> {
         ServerPlayer player = ctx.getSender();
         if (player != null) {
            // A new merchant per request means offers never carry over between openings or between
            // players.
            CustomMerchant merchant = new CustomMerchant(player);
            // Both currency items are resolved once and shared by every offer built below.
            Item entermie = (Item)ItemRegistry.ENTERMIE.get();
            Item emtermirto = (Item)ItemRegistry.EMTERMIRTO.get();
            
            if (this.npcId != 24 && this.npcId == 22) {
               // Arguments are the currency, how many of it the offer costs, the spell id and the
               // spell level written onto the scroll. For example, this offer asks 5 of the first
               // currency for a level 5 scroll.
               this.addIronSpellScroll(merchant, entermie, 5, "irons_spellbooks:fireball", 5);
               this.addIronSpellScroll(merchant, entermie, 5, "irons_spellbooks:cone_of_cold", 5);
               this.addIronSpellScroll(merchant, entermie, 5, "irons_spellbooks:electrocute", 5);
               this.addIronSpellScroll(merchant, entermie, 5, "irons_spellbooks:blood_slash", 5);
               this.addIronSpellScroll(merchant, entermie, 5, "irons_spellbooks:magic_missile", 8);
               this.addIronSpellScroll(merchant, emtermirto, 2, "irons_spellbooks:fire_breath", 10);
               this.addIronSpellScroll(merchant, emtermirto, 2, "irons_spellbooks:black_hole", 6);
               this.addIronSpellScroll(merchant, emtermirto, 2, "irons_spellbooks:starfall", 6);
               this.addIronSpellScroll(merchant, emtermirto, 2, "irons_spellbooks:summon_horse", 1);
               this.addIronSpellScroll(merchant, emtermirto, 2, "irons_spellbooks:angel_wing", 1);
               // Artifact offers give one item each, priced at 10 of the first currency or 5 of
               // the second.
               this.addArtifactTrade(merchant, entermie, 10, "artifacts:cross_necklace");
               this.addArtifactTrade(merchant, entermie, 10, "artifacts:panic_necklace");
               this.addArtifactTrade(merchant, entermie, 10, "artifacts:cloud_in_a_bottle");
               this.addArtifactTrade(merchant, entermie, 10, "artifacts:obsidian_skull");
               this.addArtifactTrade(merchant, entermie, 10, "artifacts:antidote_vessel");
               this.addArtifactTrade(merchant, emtermirto, 5, "artifacts:fire_gauntlet");
               this.addArtifactTrade(merchant, emtermirto, 5, "artifacts:power_glove");
               this.addArtifactTrade(merchant, emtermirto, 5, "artifacts:vampiric_glove");
               this.addArtifactTrade(merchant, emtermirto, 5, "artifacts:charm_of_sinking");
               this.addArtifactTrade(merchant, emtermirto, 5, "artifacts:helium_flamingo");
            }

            // The provider supplies the translated title and builds a MerchantMenu on the given
            // container id around this same merchant.
            OptionalInt optContainerId = player.m_5893_(
               new MenuProvider() {
                  @Override
                  public Component m_5446_() {
                     return Component.m_237115_("dialogue.nicelight.option.trade");
                  }

                  @Override
                  public AbstractContainerMenu m_7208_(int id, Inventory inv, Player p) {
                     return new MerchantMenu(id, inv, merchant);
                  }
               }
            );
            // Offers are sent only when the menu opened and produced a container id; otherwise
            // nothing more happens.
            if (optContainerId.isPresent()) {
               player.m_7662_(optContainerId.getAsInt(), merchant.m_6616_(), 1, 0, false, false);
            }
         }
      });
      ctx.setPacketHandled(true);
      return true;
   }

   /**
    * Builds one scroll offer. When the scroll item is not found, the offer is skipped without any
    * message, so a missing registry entry just shortens the shop.
    */
   private void addIronSpellScroll(CustomMerchant merchant, Item currency, int cost, String spellId, int spellLevel) {
      Item scroll = (Item)ForgeRegistries.ITEMS.getValue(new ResourceLocation("irons_spellbooks", "scroll"));
      if (scroll != null && scroll != Items.f_41852_) {
         ItemStack result = new ItemStack(scroll);
             // The tag holds a spell container with exactly one spell in slot 0 and MaxSpells set
             // to 1, so each scroll carries only the spell and level passed in.
             CompoundTag tag = result.m_41784_();
             CompoundTag spellContainer = new CompoundTag();
             ListTag spells = new ListTag();
             CompoundTag spell = new CompoundTag();
             spell.m_128359_("id", spellId);
             spell.m_128405_("level", spellLevel);
             spell.m_128405_("slot", 0);
             spells.add(spell);
             spellContainer.m_128365_("Spells", spells);
             spellContainer.m_128405_("MaxSpells", 1);
             spellContainer.m_128379_("MustEquip", false);
             spellContainer.m_128379_("SpellWheel", false);
             tag.m_128365_("ISpellContainer", spellContainer);
             // The trailing 10, 0 and 0.0F are identical for every offer built by both helpers.
             merchant.addOffer(new ItemStack(currency, cost), result, 10, 0, 0.0F);
      }
   }

   private void addArtifactTrade(CustomMerchant merchant, Item currency, int cost, String artifactId) {
      // The id must contain a colon; without one, parts has a single element and parts[1] throws
      // ArrayIndexOutOfBoundsException. Any text after a second colon is ignored.
      String[] parts = artifactId.split(":");
      Item artifact = (Item)ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0], parts[1]));
      if (artifact != null && artifact != Items.f_41852_) {
         merchant.addOffer(new ItemStack(currency, cost), new ItemStack(artifact, 1), 10, 0, 0.0F);
      }
   }
}
