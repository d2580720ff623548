/*
 * Exercises the mod's NPC economy end to end: quest dialogue and guiding, the bazaar merchant's
 * trades and daily restock, coin conversion by sneak-use, and paying to hire NPCs. Each test
 * starts its own Host, spawns NPCs with the spawn helper, drives the client screen through press
 * or standinClick, and then checks server-side state, with host.stop in a finally block. Two tests
 * switch Numismatic Overhaul's presence through ModList and set NumismaticBridge's isLoaded field
 * to null by reflection so the bridge reads it again. Their finally blocks undo both changes so
 * later tests see the mod absent.
 */
package com.daldania.nicelight.epiccombatants;

import static org.junit.jupiter.api.Assertions.*;

import com.daldania.nicelight.epiccombatants.client.NpcDialogueScreen;
import com.daldania.nicelight.epiccombatants.currency.NumismaticBridge;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant;
import com.daldania.nicelight.epiccombatants.item.CoinPouchItem;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;
import com.daldania.nicelight.epiccombatants.quest.NpcQuestManager;
import com.daldania.nicelight.epiccombatants.quest.QuestEntry;
import com.daldania.nicelight.epiccombatants.registry.ModEntities;
import com.daldania.nicelight.epiccombatants.registry.ModItems;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.LevelResource;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.Host;

class EconomyJobsTest {
    /**
     * Generic in the entity type so callers get the concrete NPC class without a cast. The mob is
     * positioned and passed to the level before it is returned, so interactions and id-based
     * commands can reach it straight away.
     */
    private static <T extends Mob> T spawn(ServerLevel level, EntityType<T> type, double x, double y, double z) {
        T mob = type.m_20615_(level);
        mob.m_6034_(x, y, z);
        level.m_7967_(mob);
        return mob;
    }

    /** Clicks the open screen's button whose label is the given key (or starts with it). */
    private static void press(String key) {
        // Acts on whatever screen is open at the moment of the call, and fails with the key in the
        // message if none is.
        Screen screen = Minecraft.m_91087_().f_91080_;
        assertNotNull(screen, "no screen open for " + key);
        // Iterates a snapshot, so a click that swaps the screen's buttons, as accepting a quest
        // does, cannot disturb the loop.
        for (AbstractWidget w : List.copyOf(screen.standinWidgets())) {
            // Prefix match with the first hit winning, so a key that is a prefix of another label
            // picks whichever widget comes first.
            if (w.m_6035_().getString().startsWith(key)) {
                // Clicks one pixel inside the widget's top-left corner with button 0 and fails,
                // naming the key, if the screen does not handle the click.
                assertTrue(screen.standinClick(w.m_252754_() + 1, w.m_252907_() + 1, 0), key);
                return;
            }
        }
        fail("no button " + key);
    }

    /**
     * Sums the sizes of every matching stack in the inventory list it iterates. Coins in an open
     * menu's payment slot are not included, which is why the quick-trade test adds that slot on
     * its own.
     */
    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    @Test
    void E6_npcQuest() throws Exception {
        Host host = Host.start();
        try {
            ServerLevel level = host.overworld();
            ServerPlayer player = host.login("Quester", 0);
            EpicNpcEntity npc = spawn(level, ModEntities.NPC_KATANA_MASTER.get(), 2.5, 64, 0.5);
            // Uses the NPC's first quest, so this NPC type must have at least one.
            QuestEntry quest = NpcQuestManager.getQuestsForNpc(npc).get(0);
            // A surface structure 160 blocks east, with chests inside.
            Registry<Structure> structures = level.m_9598_().m_175515_(Registries.f_256944_);
            ResourceLocation towerId = new ResourceLocation("e6", "watchtower");
            if (structures.m_7745_(towerId) == null) structures.standinRegister(towerId, new Structure());
            // The start sits in chunk 9 while the box spans x 150 to 170. The chests placed next
            // at y 64 fall inside that box, and the guide target checked later is one of their
            // positions.
            level.m_215010_().standinAddStart(new StructureStart(structures.m_7745_(towerId), new ChunkPos(9, 0),
                    List.of(new StructurePiece(new BoundingBox(150, 60, -10, 170, 75, 10), "watchtower"))));
            for (int[] xz : new int[][] {{160, 0}, {162, 0}, {160, 2}, {162, 2}})
                level.m_46597_(new BlockPos(xz[0], 64, xz[1]), Blocks.f_50087_.m_49966_());

            host.tick(1);
            // Emptied so the title check sees only text drawn after the interaction.
            GuiGraphics.standinDrawn.clear();
            // Right-click → OpenNpcDialoguePacket → NpcDialogueScreen with the quest.
            host.interact(player, npc, InteractionHand.MAIN_HAND);
            assertInstanceOf(NpcDialogueScreen.class, Minecraft.m_91087_().f_91080_);
            assertTrue(GuiGraphics.standinDrawn.stream().anyMatch(t -> t.contains(quest.titleKey)), quest.titleKey);

            // Accept, then "guide me": the NPC leads to the structure.
            press("gui.nicelight_epic_combatants.btn_accept");
            press("gui.nicelight_epic_combatants.btn_guide_yes");
            // Choosing to be guided closes the dialogue entirely rather than returning to it.
            assertNull(Minecraft.m_91087_().f_91080_);
            assertTrue(npc.isQuestAccepted());
            assertTrue(npc.isGuidingPlayer(player));
            assertEquals(new BlockPos(160, 64, 0), npc.getGuideTargetPos());

            // Both reach the site: the visit is written to the world's file.
            player.m_6021_(160.5, 65, 0.5);
            npc.m_6021_(161.5, 65, 0.5);
            host.tick(20);
            // The visit log is stored under the world's save folder, so the check reads the JSON
            // text directly.
            Path visited = host.server().m_129843_(LevelResource.f_78182_).resolve("epic_combatants/visited_structures.json");
            assertTrue(Files.readString(visited).contains("\"x\": 160"));

            // Submit without the items is refused.
            host.command(player, "/epicquest submit " + npc.m_19879_());
            assertEquals(1, npc.getComboTier());
            assertFalse(npc.hasPendingReward());

            // With the items: right-click, submit, claim.
            player.m_150109_().m_36054_(new ItemStack(quest.requiredItem, quest.requiredCount));
            host.interact(player, npc, InteractionHand.MAIN_HAND);
            press("gui.nicelight_epic_combatants.btn_submit");
            assertEquals(0, count(player, quest.requiredItem));
            // A successful submit takes every required item and raises the tier from 1 to 2, while
            // the reward waits for the claim.
            assertEquals(2, npc.getComboTier());
            // Experience is read before the claim so the assertion checks only what the claim
            // added.
            int xp = player.f_36079_;
            press("gui.nicelight_epic_combatants.btn_claim_close");
            assertEquals(xp + quest.rewardExp, player.f_36079_);
            // At least, not equal, because the player may already hold some of a reward item.
            for (ItemStack reward : quest.rewardItems)
                assertTrue(count(player, reward.m_41720_()) >= reward.m_41613_(), reward.toString());
            assertFalse(npc.hasPendingReward());
            // The leading space reproduces the command format, for example "epicquest claim 42".
            String id = " " + npc.m_19879_();
            // Only commands sent from the client are listed: the earlier host.command submit is
            // absent and the accept press adds no entry. The guide choice sends both guide and
            // close, in that order.
            assertEquals(List.of("epicquest guide" + id, "epicquest close" + id, "epicquest submit" + id, "epicquest claim" + id),
                    Minecraft.m_91087_().f_91074_.f_108617_.standinSentCommands);
        } finally {
            host.stop();
        }
    }

    /** The wallet tab's four numbers (platinum, gold, silver, bronze) as last drawn. */
    private static List<String> wallet() {
        // Reads from the most recent wallet label, so only the latest render counts. The four
        // strings drawn after it are taken in order platinum, gold, silver, bronze.
        List<String> drawn = GuiGraphics.standinDrawn;
        int i = drawn.lastIndexOf("gui.nicelight_epic_combatants.wallet_tab_label");
        return drawn.subList(i + 1, i + 5);
    }

    @Test
    void E7_bazaarMerchant() throws Exception {
        Host host = Host.start();
        // Setting this static field to null makes the bridge re-check whether Numismatic Overhaul
        // is loaded instead of reusing an earlier answer.
        Field bridgeCache = NumismaticBridge.class.getDeclaredField("isLoaded");
        bridgeCache.setAccessible(true);
        try {
            ServerLevel level = host.overworld();
            ServerPlayer player = host.login("Trader", 0);
            NpcBazaarMerchant merchant = spawn(level, ModEntities.NPC_BAZAAR_MERCHANT.get(), 2.5, 64, 0.5);
            // One gold coin is worth 100 bronze, so the wallet reads 0, 1, 0, 0 before any trade.
            player.m_150109_().m_36054_(new ItemStack(ModItems.GOLD_COIN.get(), 1));

            // Right-click opens the merchant menu; the client's MerchantScreen gets the offers and the wealth.
            player.m_36157_(merchant, InteractionHand.MAIN_HAND);
            MerchantScreen screen = assertInstanceOf(MerchantScreen.class, Minecraft.m_91087_().f_91080_);
            MerchantOffers offers = merchant.m_6616_();
            // Coin exchanges first (10 bronze -> 1 silver ...), then classified items for sale.
            assertTrue(offers.get(0).m_45358_().m_150930_(ModItems.BRONZE_COIN.get()) && offers.get(0).m_45368_().m_150930_(ModItems.SILVER_COIN.get()));
            assertTrue(offers.stream().anyMatch(o -> o.m_45358_().m_41720_() instanceof CurrencyCoinItem && !(o.m_45368_().m_41720_() instanceof CurrencyCoinItem)));
            // The client's menu must hold as many offers as the merchant, or row clicks would land
            // on different trades.
            assertEquals(offers.size(), screen.m_6262_().m_40075_().size());
            Minecraft.m_91087_().standinRender();
            assertEquals(List.of("0", "1", "0", "0"), wallet());

            // First click on row 0 fills the payment from the gold coin (broken into silver, one silver into bronze).
            int rowX = screen.getGuiLeft() + 10, rowY = screen.getGuiTop() + 16 + 5;
            assertTrue(screen.standinClick(rowX, rowY, 0));
            MerchantMenu menu = (MerchantMenu) player.f_36096_;
            // The gold became 10 silver and one silver became 10 bronze, which now fill the
            // payment slot. That leaves 9 silver in the inventory, and the wallet does not count
            // the slot.
            assertEquals(10, menu.m_38853_(0).m_7993_().m_41613_());
            assertEquals(9, count(player, ModItems.SILVER_COIN.get()));
            Minecraft.m_91087_().standinRender();
            assertEquals(List.of("0", "0", "9", "0"), wallet());
            // Second click trades (the silver comes, coins are compressed), then refills the payment for the next trade.
            assertTrue(screen.standinClick(rowX, rowY, 0));
            assertEquals(1, offers.get(0).m_45371_());
            assertEquals(90, CurrencyCoinItem.getTotalWealthInBronze(player));
            assertEquals(10, menu.m_38853_(0).m_7993_().m_41613_());

            // The same day keeps the offers; the next day restocks them.
            player.m_36157_(merchant, InteractionHand.MAIN_HAND);
            assertEquals(1, merchant.m_6616_().get(0).m_45371_());
            // Jumping to time 24000, a full day later, makes the next opening build a new offer
            // list with uses reset to 0.
            level.m_8615_(24000L);
            player.m_36157_(merchant, InteractionHand.MAIN_HAND);
            assertNotSame(offers, merchant.m_6616_());
            assertEquals(0, merchant.m_6616_().get(0).m_45371_());

            // Numismatic Overhaul loaded the same day: the added exchanges are 1 of its silver for 1 bronze and back.
            ResourceLocation numisSilverId = new ResourceLocation("numismaticoverhaul", "silver_coin");
            // The coin item is registered only if absent, so the registry check also guards repeat
            // runs.
            if (!ForgeRegistries.ITEMS.containsKey(numisSilverId)) ForgeRegistries.ITEMS.register(numisSilverId, new Item(new Item.Properties()));
            ModList.get().standinAdd("numismaticoverhaul");
            // The cache is cleared after adding the mod, so the bridge now sees it loaded. The
            // offers are read again without a new day, and rows 4 and 5 are the added 1-for-1
            // exchanges.
            bridgeCache.set(null, null);
            MerchantOffer buy = merchant.m_6616_().get(4), sell = merchant.m_6616_().get(5);
            assertTrue(buy.m_45358_().m_150930_(ForgeRegistries.ITEMS.getValue(numisSilverId)) && buy.m_45368_().m_150930_(ModItems.BRONZE_COIN.get()));
            assertEquals(List.of(1, 1, 1, 1), List.of(buy.m_45358_().m_41613_(), buy.m_45368_().m_41613_(), sell.m_45358_().m_41613_(), sell.m_45368_().m_41613_()));
        } finally {
            // Removal comes before the cache reset, so the bridge next re-reads the mod as absent.
            ModList.get().standinRemove("numismaticoverhaul");
            bridgeCache.set(null, null);
            host.stop();
        }
    }

    @Test
    void E8_coins() throws Exception {
        Host host = Host.start();
        Field bridgeCache = NumismaticBridge.class.getDeclaredField("isLoaded");
        bridgeCache.setAccessible(true);
        try {
            ServerLevel level = host.overworld();
            ServerPlayer player = host.login("Coiner", 0);
            Inventory inv = player.m_150109_();
            // Sneak-use 12 bronze: ten become one silver.
            player.m_20260_(true);
            // Twelve bronze in hand: ten become one silver, leaving 2 bronze. Breakdown order is
            // platinum, gold, silver, bronze.
            inv.m_6836_(0, new ItemStack(ModItems.BRONZE_COIN.get(), 12));
            player.f_8941_.m_6261_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND);
            assertArrayEquals(new int[] {0, 0, 1, 2}, CurrencyCoinItem.getCoinBreakdown(player));
            // The last chat message must end with the silver coin's name.
            assertTrue(player.standinReceived.get(player.standinReceived.size() - 1).getString().endsWith("silver_coin]"));
            // Sneak-use a lone silver: it breaks into ten bronze.
            inv.f_35977_ = inv.m_36030_(new ItemStack(ModItems.SILVER_COIN.get()));
            player.f_8941_.m_6261_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND);
            assertArrayEquals(new int[] {0, 0, 0, 12}, CurrencyCoinItem.getCoinBreakdown(player));
            // Sneaking is turned off so later steps do not convert coins by accident.
            player.m_20260_(false);

            // Wealth counts the pouch too; hiring (15 bronze) takes 12 bronze and a pouch gold, and gives 97 in change.
            ItemStack pouch = new ItemStack(ModItems.COIN_POUCH.get());
            // Wealth is 12 bronze plus 2 pouch gold at 100 each, which is 212.
            CoinPouchItem.setStored(pouch, CurrencyCoinItem.CoinType.GOLD, 2);
            inv.m_36054_(pouch);
            assertEquals(212, CurrencyCoinItem.getTotalWealthInBronze(player));
            EpicNpcEntity knight = spawn(level, ModEntities.NPC_KATANA_MASTER.get(), 2.5, 64, 0.5);
            // The fee is 15 bronze. Paying takes the 12 bronze and one pouch gold, 112 in all, and
            // returns 97 as 9 silver and 7 bronze. One gold stays in the pouch, so the total is
            // 197.
            host.command(player, "/epichire hire " + knight.m_19879_() + " 7");
            assertTrue(knight.isHiredBy(player));
            assertArrayEquals(new int[] {0, 1, 9, 7}, CurrencyCoinItem.getCoinBreakdown(player));

            // Numismatic coins count only while that mod is loaded.
            inv.m_6211_();
            ResourceLocation numisGoldId = new ResourceLocation("numismaticoverhaul", "gold_coin");
            for (String coin : new String[] {"bronze_coin", "silver_coin", "gold_coin"})
                if (!ForgeRegistries.ITEMS.containsKey(new ResourceLocation("numismaticoverhaul", coin)))
                    ForgeRegistries.ITEMS.register(new ResourceLocation("numismaticoverhaul", coin), new Item(new Item.Properties()));
            inv.m_36054_(new ItemStack(ForgeRegistries.ITEMS.getValue(numisGoldId)));
            EpicNpcEntity paladin = spawn(level, ModEntities.NPC_CRUSADER_PALADIN.get(), 0.5, 64, 2.5);
            // With the mod absent and the cache cleared, the foreign gold is worth 0 and hiring is
            // refused.
            bridgeCache.set(null, null);
            assertEquals(0, CurrencyCoinItem.getTotalWealthInBronze(player));
            host.command(player, "/epichire hire " + paladin.m_19879_() + " 7");
            assertFalse(paladin.isHired());
            // Once the mod is present and the cache cleared, that gold counts as 100 bronze, and
            // the 15-bronze hire leaves 85.
            ModList.get().standinAdd("numismaticoverhaul");
            bridgeCache.set(null, null);
            assertEquals(100, CurrencyCoinItem.getTotalWealthInBronze(player));
            host.command(player, "/epichire hire " + paladin.m_19879_() + " 7");
            assertTrue(paladin.isHiredBy(player));
            assertEquals(85, CurrencyCoinItem.getTotalWealthInBronze(player));
        } finally {
            // Restores the mod list and bridge cache, as in the merchant test.
            ModList.get().standinRemove("numismaticoverhaul");
            bridgeCache.set(null, null);
            host.stop();
        }
    }

    @Test
    void E6_questCommandsNeedRangeAndOwner() {
        Host host = Host.start();
        try {
            ServerLevel level = host.overworld();
            ServerPlayer near = host.login("Near", 0), far = host.login("Far", 0);
            // The far player stands 28 blocks from the NPC, and the refused accept shows that
            // commands are limited by distance.
            far.m_6021_(30.5, 64, 0.5);
            EpicNpcEntity npc = spawn(level, ModEntities.NPC_ROYAL_BERSERKER.get(), 2.5, 64, 0.5);
            QuestEntry quest = NpcQuestManager.getQuestsForNpc(npc).get(0);
            String id = " " + npc.m_19879_();
            host.command(far, "/epicquest accept" + id);
            assertFalse(npc.isQuestAccepted());
            // "No guide" accepts without guiding.
            host.command(near, "/epicquest accept" + id);
            assertTrue(npc.isQuestAccepted());
            assertFalse(npc.isGuiding());
            near.m_150109_().m_36054_(new ItemStack(quest.requiredItem, quest.requiredCount));
            host.command(near, "/epicquest submit" + id);
            // Only the player who submitted is paid.
            far.m_6021_(3.5, 64, 0.5);
            host.command(far, "/epicquest claim" + id);
            assertEquals(0, far.f_36079_);
            assertTrue(npc.hasPendingReward());
            host.command(near, "/epicquest claim" + id);
            assertEquals(quest.rewardExp, near.f_36079_);
            // With no structure in the world, guiding falls back to following the player.
            host.command(near, "/epicquest guide" + id);
            assertTrue(npc.isGuidingPlayer(near));
            assertEquals(BlockPos.f_121853_, npc.getGuideTargetPos());
            assertTrue(npc.getGuideGoal().isFollowingBehind());
        } finally {
            host.stop();
        }
    }

    @Test
    void E7_quickTradeRefusalsAndBatch() {
        Host host = Host.start();
        try {
            ServerPlayer player = host.login("Shopper", 0);
            NpcBazaarMerchant merchant = spawn(host.overworld(), ModEntities.NPC_BAZAAR_MERCHANT.get(), 2.5, 64, 0.5);
            player.m_36157_(merchant, InteractionHand.MAIN_HAND);
            MerchantScreen screen = (MerchantScreen) Minecraft.m_91087_().f_91080_;
            // Same row 0 offset as the merchant test, 16 plus 5 pixels below the GUI top.
            int rowX = screen.getGuiLeft() + 10, row0 = screen.getGuiTop() + 21;
            // No coins: nothing to fill.
            screen.standinClick(rowX, row0, 0);
            assertTrue(player.standinReceived.get(player.standinReceived.size() - 1).getString().contains("trade_not_enough_materials"));
            // Shift-click on the row where the merchant buys an item trades as often as the items allow.
            MerchantOffer buy = merchant.m_6616_().get(4);
            ItemStack goods = buy.m_45358_();
            // Twice the offer's cost plus 5, so a batch trade runs exactly twice and 5 items
            // remain. Some may sit in the payment slot, hence the sum in the check below.
            player.m_150109_().m_36054_(new ItemStack(goods.m_41720_(), goods.m_41613_() * 2 + 5));
            // The flag is reset in finally so a failed click cannot leave shift held for later
            // tests.
            Screen.standinShiftDown = true;
            try {
                screen.standinClick(rowX, row0 + 4 * 20, 0);
            } finally {
                Screen.standinShiftDown = false;
            }
            assertEquals(2, buy.m_45371_());
            assertEquals(5, count(player, goods.m_41720_()) + player.f_36096_.m_38853_(0).m_7993_().m_41613_());
            // A used-up offer is refused.
            merchant.m_6616_().get(1).m_45381_();
            screen.standinClick(rowX, row0 + 20, 0);
            assertEquals("merchant.deprecated", player.standinReceived.get(player.standinReceived.size() - 1).getString());
            // With the payment filled for the coin exchange (row 0), a shift-click on the goods row trades the goods,
            // not the coins.
            player.m_150109_().m_36054_(new ItemStack(ModItems.BRONZE_COIN.get(), 10));
            // Filling row 0 first puts 10 bronze in the payment slot. The shift-click on the goods
            // row must then leave row 0's uses at 0, so those coins are not traded.
            screen.standinClick(rowX, row0, 0);
            assertEquals(10, player.f_36096_.m_38853_(0).m_7993_().m_41613_());
            Screen.standinShiftDown = true;
            try {
                screen.standinClick(rowX, row0 + 4 * 20, 0);
            } finally {
                Screen.standinShiftDown = false;
            }
            assertEquals(0, merchant.m_6616_().get(0).m_45371_());
        } finally {
            host.stop();
        }
    }

    @Test
    void E8_sneakUseTierRules() {
        Host host = Host.start();
        try {
            ServerPlayer player = host.login("Breaker", 0);
            Inventory inv = player.m_150109_();
            player.m_20260_(true);
            // Nine bronze are not enough to convert.
            inv.m_6836_(0, new ItemStack(ModItems.BRONZE_COIN.get(), 9));
            player.f_8941_.m_6261_(player, host.overworld(), player.m_21205_(), InteractionHand.MAIN_HAND);
            assertEquals(9, count(player, ModItems.BRONZE_COIN.get()));
            // Twelve gold, but only five in hand: one is broken into ten silver instead of going up.
            inv.m_6836_(0, new ItemStack(ModItems.GOLD_COIN.get(), 5));
            inv.m_6836_(1, new ItemStack(ModItems.GOLD_COIN.get(), 7));
            player.f_8941_.m_6261_(player, host.overworld(), player.m_21205_(), InteractionHand.MAIN_HAND);
            assertArrayEquals(new int[] {0, 11, 10, 0}, CurrencyCoinItem.getCoinBreakdown(player));
            // Platinum always breaks into ten gold.
            inv.m_6211_();
            inv.m_6836_(0, new ItemStack(ModItems.PLATINUM_COIN.get(), 1));
            player.f_8941_.m_6261_(player, host.overworld(), player.m_21205_(), InteractionHand.MAIN_HAND);
            assertArrayEquals(new int[] {0, 10, 0, 0}, CurrencyCoinItem.getCoinBreakdown(player));
        } finally {
            host.stop();
        }
    }
}
