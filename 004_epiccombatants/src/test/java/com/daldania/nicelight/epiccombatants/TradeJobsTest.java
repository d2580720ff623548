package com.daldania.nicelight.epiccombatants;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.epiccombatants.client.CoinPouchScreen;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant;
import com.daldania.nicelight.epiccombatants.item.CoinPouchItem;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.CoinType;
import com.daldania.nicelight.epiccombatants.menu.CoinPouchMenu;
import com.daldania.nicelight.epiccombatants.registry.ModItems;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.junit.jupiter.api.Test;

import standin.Host;

class TradeJobsTest {
    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    /** Presses the n-th button of the open screen whose label is text. */
    private static void press(String text, int nth) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        for (AbstractWidget w : List.copyOf(screen.standinWidgets()))
            if (w.m_6035_().getString().equals(text) && nth-- == 0) {
                assertTrue(screen.standinClick(w.m_252754_() + 1, w.m_252907_() + 1, 0), text);
                return;
            }
        fail("no button " + text);
    }

    private static void use(ServerPlayer player) {
        player.f_8941_.m_6261_(player, player.m_284548_(), player.m_21205_(), InteractionHand.MAIN_HAND);
    }

    @Test
    void E9_coinPouch() {
        Host host = Host.start();
        try {
            ServerPlayer player = host.login("Purse", 0);
            Inventory inv = player.m_150109_();
            ItemStack pouch = new ItemStack(ModItems.COIN_POUCH.get());
            CoinPouchItem.setStored(pouch, CoinType.GOLD, 3);
            inv.m_6836_(0, pouch);
            inv.m_6836_(5, new ItemStack(ModItems.BRONZE_COIN.get(), 20));
            inv.m_6836_(6, new ItemStack(ModItems.SILVER_COIN.get(), 4));
            // Sneak-use deposits every coin without opening a screen.
            player.m_20260_(true);
            use(player);
            player.m_20260_(false);
            assertNull(Minecraft.m_91087_().f_91080_);
            assertEquals(20, CoinPouchItem.getStored(pouch, CoinType.BRONZE));
            assertEquals(4, CoinPouchItem.getStored(pouch, CoinType.SILVER));
            assertEquals(0, count(player, ModItems.BRONZE_COIN.get()));

            // Use opens the menu on both sides and the screen shows the balances.
            GuiGraphics.standinDrawn.clear();
            use(player);
            assertInstanceOf(CoinPouchMenu.class, player.f_36096_);
            CoinPouchScreen screen = assertInstanceOf(CoinPouchScreen.class, Minecraft.m_91087_().f_91080_);
            assertTrue(GuiGraphics.standinDrawn.containsAll(List.of("3", "4", "20")), GuiGraphics.standinDrawn.toString());

            // Bronze row (the fourth): "16" withdraws 16; the screen gets the new balance.
            press("16", 3);
            assertEquals(16, count(player, ModItems.BRONZE_COIN.get()));
            assertEquals(4, screen.m_6262_().getStored(CoinType.BRONZE));
            // Gold row "64" with 3 stored gives the 3 there are.
            press("64", 1);
            assertEquals(3, count(player, ModItems.GOLD_COIN.get()));
            assertEquals(0, CoinPouchItem.getStored(pouch, CoinType.GOLD));
            // Silver "*" takes all; deposit-all puts everything back.
            press("*", 2);
            assertEquals(4, count(player, ModItems.SILVER_COIN.get()));
            press("gui.nicelight_epic_combatants.coin_pouch_deposit_all", 0);
            assertEquals(0, count(player, ModItems.SILVER_COIN.get()) + count(player, ModItems.GOLD_COIN.get()));
            assertEquals(3, screen.m_6262_().getStored(CoinType.GOLD));
            GuiGraphics.standinDrawn.clear();
            Minecraft.m_91087_().standinRender();
            assertTrue(GuiGraphics.standinDrawn.containsAll(List.of("3", "4", "20")), GuiGraphics.standinDrawn.toString());
        } finally {
            host.stop();
        }
    }

    @Test
    void E10_villagerTrades() {
        // The game's own listings: an armorer sells iron for 5 emeralds; the wanderer buys wheat for 2 emeralds.
        VillagerTrades.ItemListing sellIron = (t, r) -> new MerchantOffer(new ItemStack(Items.f_42616_, 5), new ItemStack(Items.f_42416_), 12, 1, 0.05F);
        Int2ObjectMap<List<VillagerTrades.ItemListing>> armorer = new Int2ObjectOpenHashMap<>();
        armorer.put(1, List.of(sellIron));
        VillagerTrades.standinVanilla.put(VillagerProfession.f_35586_, armorer);
        VillagerTrades.standinVanillaWandererGeneric.add((t, r) -> new MerchantOffer(new ItemStack(Items.f_42405_, 20), new ItemStack(Items.f_42616_, 2), 8, 1, 0.05F));
        Host host = Host.start();
        try {
            ServerLevel level = host.overworld();
            ServerPlayer player = host.login("Villager", 0);
            // Emerald prices become bronze; each level gains the modded sell and buy listings; nitwits get none.
            List<VillagerTrades.ItemListing> novice = VillagerTrades.standinTrades.get(VillagerProfession.f_35586_).get(1);
            assertEquals(4, novice.size());
            assertEquals(2, VillagerTrades.standinTrades.get(VillagerProfession.f_35586_).get(5).size());
            assertTrue(VillagerTrades.standinTrades.get(VillagerProfession.f_35596_).get(1).isEmpty());
            MerchantOffer offer = novice.get(0).m_213663_(null, RandomSource.m_216335_(1));
            assertTrue(offer.m_45352_().m_150930_(ModItems.BRONZE_COIN.get()) && offer.m_45352_().m_41613_() == 5, offer.m_45352_().toString());
            assertTrue(novice.get(3).m_213663_(null, RandomSource.m_216335_(1)).m_45368_().m_150930_(ModItems.BRONZE_COIN.get()));
            // The wanderer pays 2 bronze for the wheat and also sells treasures.
            assertEquals(2, VillagerTrades.standinWandererGeneric.size());
            assertEquals(1, VillagerTrades.standinWandererRare.size());
            MerchantOffer wheat = VillagerTrades.standinWandererGeneric.get(0).m_213663_(null, RandomSource.m_216335_(1));
            assertTrue(wheat.m_45368_().m_150930_(ModItems.BRONZE_COIN.get()) && wheat.m_45368_().m_41613_() == 2);

            // A villager's offers come from the tables; stale coin prices are cleaned when a player interacts.
            Villager smith = villager(level, VillagerProfession.f_35586_, 0);
            MerchantOffers offers = smith.m_6616_();
            assertTrue(offers.get(0).m_45352_().m_150930_(ModItems.BRONZE_COIN.get()));
            offers.add(new MerchantOffer(new ItemStack(ModItems.SILVER_COIN.get(), 3), new ItemStack(Items.f_42416_), 12, 1, 0.05F));
            player.m_36157_(smith, InteractionHand.MAIN_HAND);
            ItemStack cleaned = offers.get(offers.size() - 1).m_45352_();
            assertTrue(cleaned.m_150930_(ModItems.BRONZE_COIN.get()) && cleaned.m_41613_() == 30, cleaned.toString());
            // A nitwit's offers are dropped.
            Villager nitwit = villager(level, VillagerProfession.f_35596_, 0);
            nitwit.m_6616_().add(new MerchantOffer(new ItemStack(Items.f_42616_), new ItemStack(Items.f_42416_), 12, 1, 0.05F));
            player.m_36157_(nitwit, InteractionHand.MAIN_HAND);
            assertTrue(nitwit.m_6616_().isEmpty());

            // New villagers, far apart, bring a bazaar merchant now and then (35%): one where it joined.
            NpcBazaarMerchant merchant = null;
            for (int i = 1; merchant == null && i <= 40; i++) {
                Villager v = villager(level, VillagerProfession.f_35590_, i * 100);
                merchant = level.m_45976_(NpcBazaarMerchant.class, v.m_20191_().m_82400_(1)).stream().findFirst().orElse(null);
            }
            assertNotNull(merchant);
        } finally {
            host.stop();
            VillagerTrades.standinVanilla.clear();
            VillagerTrades.standinVanillaWandererGeneric.clear();
        }
    }

    private static final EntityType<Villager> VILLAGER = EntityType.Builder.<Villager>m_20704_(Villager::new, MobCategory.MISC).m_20712_("villager");

    private static Villager villager(ServerLevel level, VillagerProfession profession, double x) {
        Villager v = VILLAGER.m_20615_(level);
        v.m_34375_(new VillagerData(profession, 1));
        v.m_6034_(x, 64, 0);
        level.m_7967_(v);
        return v;
    }
}
