/*
 * Implements a trading NPC that is always an ally holding a longsword and keeps a single list of
 * merchant offers, rebuilt at most once per day counter. Both m_6071_ and m_6616_ compare the
 * current day with lastRestockDay. On a new day, restockTrades rebuilds the list from fixed coin
 * exchanges, config-priced buy and sell offers, and items drawn from ModItemClassifier. On the
 * same day, ensureNumismaticTrades only adds any missing Numismatic Overhaul exchanges. The
 * customer and offers fields are shared by the interaction, tick, trade and save/load overrides,
 * and the offers and restock day are written to and read back from the entity tag.
 */
package com.daldania.nicelight.epiccombatants.entity.npc;

import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.config.TradesConfig;
import com.daldania.nicelight.epiccombatants.currency.NumismaticBridge;
import com.daldania.nicelight.epiccombatants.entity.AggressionMode;
import com.daldania.nicelight.epiccombatants.entity.CombatStyle;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.registry.ModItems;
import com.daldania.nicelight.epiccombatants.registry.ModSounds;
import com.daldania.nicelight.epiccombatants.trade.ModItemClassifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The Bazaar Merchant — a trader NPC that provides both buying and selling trades
 * based on the item classification system.
 */
public class NpcBazaarMerchant extends EpicNpcEntity implements Merchant {

    /**
     * The one player currently trading; set through m_7189_ and read through m_7962_. It is
     * cleared when that player dies or moves past the tick range, and when this merchant dies or
     * is removed.
     */
    @Nullable
    private Player customer;
    /**
     * Null until the first restock, or until a tag holding an Offers compound is loaded.
     * addOfferIfUnique iterates it, so restockTrades must assign it before any offer is added.
     */
    @Nullable
    private MerchantOffers offers;
    /**
     * Day counter (m_46468_ / 24000) of the last full restock. The -1 start makes the first
     * comparison fail for any day counter of zero or more, which forces a restock.
     */
    private long lastRestockDay = -1L;

    /**
     * Sets the display name, longsword style, ALLY mode and default longsword weapon at
     * construction; m_6518_ applies the last three again after spawn setup.
     */
    public NpcBazaarMerchant(EntityType<? extends EpicNpcEntity> type, Level level) {
        super(type, level);
        // Gold name prefix
        this.m_6593_(Component.m_237113_("§6").m_7220_(this.getShortName()));
        this.m_20340_(true);
        this.setCombatStyle(CombatStyle.LONGSWORD);
        this.setAggressionMode(AggressionMode.ALLY);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.LONGSWORD.createDefaultWeapon());
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                         MobSpawnType reason, @Nullable SpawnGroupData spawnData,
                                         @Nullable CompoundTag tag) {
        // super runs first and the style, aggression mode and weapon are reapplied afterwards, so
        // these are the values the merchant ends with, whatever super assigned.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnData, tag);
        this.setCombatStyle(CombatStyle.LONGSWORD);
        this.setAggressionMode(AggressionMode.ALLY);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.LONGSWORD.createDefaultWeapon());
        return result;
    }

    @Override
    public String getConfigEntityId() { return "npc_bazaar_merchant"; }

    // ──────────────────────────────────────────────
    // Interaction
    // ──────────────────────────────────────────────

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);

        // Let naming tag through for vanilla renaming
        if (held.m_150930_(Items.f_42656_) && held.m_41788_()) {
            return super.m_6071_(player, hand);
        }

        // Sneaking falls back to the default interaction
        if (player.m_6047_()) {
            return super.m_6071_(player, hand);
        }

        // Open trading GUI
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer sp) {
            // Another player blocks trading only while they are still the customer, m_6084_ is
            // true for them and m_20280_ to them is at most 64; the same player reopening is never
            // blocked. Example: a customer at 80 passes this check, so the new player replaces
            // them through m_7189_ below.
            if (this.m_7962_() != null && this.m_7962_().m_6084_() &&
                this.m_7962_() != player && this.m_20280_(this.m_7962_()) <= 64.0) {
                player.m_5661_(Component.m_237110_("message.nicelight_epic_combatants.merchant_busy", this.m_7962_().m_7755_().getString()), true);
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
            // Integer division groups the m_46468_ value into 24000-long days: 47999 gives day 1
            // and 48000 gives day 2.
            long currentDay = this.m_9236_().m_46468_() / 24000L;
            // Same day test as in m_6616_, so opening the screen and fetching the offers restock
            // under one rule.
            if (this.offers != null && currentDay == this.lastRestockDay) {
                // Same day — add missing Numismatic exchanges to existing offers
                ensureNumismaticTrades(this.offers);
            } else {
                // New day — full restock
                restockTrades();
                // Recorded only after restockTrades returns, so a restock that throws leaves the
                // old day in place and is retried on the next open.
                this.lastRestockDay = currentDay;
            }
            // The customer is recorded before the screen call, so later interactions by other
            // players hit the busy check above.
            this.m_7189_(sp);
            this.m_45301_(sp, Component.m_237110_("gui.nicelight_epic_combatants.bazaar_title", this.getNpcPersonalName()), 5);
        }

        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    // ──────────────────────────────────────────────
    // Trade restocking (called once per in-game day)
    // ──────────────────────────────────────────────

    private void restockTrades() {
        // A fresh list replaces the old one, so a restock discards every offer from the previous
        // day along with its remaining uses.
        this.offers = new MerchantOffers();
        // The classifier is initialized before any lookup below. trades may be null, and each null
        // check below treats a missing trades section as coin exchanges on and modded items
        // allowed.
        ModItemClassifier.ensureInitialized();
        TradesConfig trades = ModConfig.getInstance().trades;

        // Seed RNG for this day and NPC
        long currentDay = this.m_9236_().m_46468_() / 24000L;
        // The seed mixes the most significant bits of m_20148_() with the day times a fixed
        // constant, so one merchant gets the same draws for a given day. Every later draw consumes
        // npcRandom in order, so reordering the draws changes which items a given seed picks.
        long seed = this.m_20148_().getMostSignificantBits() ^ (currentDay * 0x9E3779B97F4A7C15L);
        RandomSource npcRandom = RandomSource.m_216335_(seed);

        // ── SELLING OFFERS (Currency Exchanges) ──
        // Added first so they head the trade list.
        if (trades == null || trades.enable_coin_exchanges) {
            // Mod coin exchanges in both directions
            offers.add(new MerchantOffer(
                    new ItemStack(ModItems.BRONZE_COIN.get(), 10),
                    new ItemStack(ModItems.SILVER_COIN.get(), 1),
                    999, 1, 0.0f));
            // These exchanges are added straight to offers, so they bypass the disabled-item,
            // vanilla-only and duplicate checks that addBuyingOffer and addSellingOffer apply.
            offers.add(new MerchantOffer(
                    new ItemStack(ModItems.SILVER_COIN.get(), 1),
                    new ItemStack(ModItems.BRONZE_COIN.get(), 10),
                    999, 1, 0.0f));

            // The rates are 10 bronze per silver and 10 silver per gold, each with 999 uses and a
            // price multiplier of 0, unlike the 0.05 used by addBuyingOffer and addSellingOffer.
            offers.add(new MerchantOffer(
                    new ItemStack(ModItems.SILVER_COIN.get(), 10),
                    new ItemStack(ModItems.GOLD_COIN.get(), 1),
                    999, 2, 0.0f));
            offers.add(new MerchantOffer(
                    new ItemStack(ModItems.GOLD_COIN.get(), 1),
                    new ItemStack(ModItems.SILVER_COIN.get(), 10),
                    999, 2, 0.0f));

            // Numismatic Overhaul compat
            if (NumismaticBridge.isActive()) {
                // Coins are looked up by registry name. Each tier below is added only when its
                // lookup returns neither null nor Items.f_41852_, so a missing coin drops only its
                // own exchanges.
                Item numisBronze = ForgeRegistries.ITEMS.getValue(
                        new ResourceLocation("numismaticoverhaul", "bronze_coin"));
                Item numisSilver = ForgeRegistries.ITEMS.getValue(
                        new ResourceLocation("numismaticoverhaul", "silver_coin"));
                Item numisGold = ForgeRegistries.ITEMS.getValue(
                        new ResourceLocation("numismaticoverhaul", "gold_coin"));

                if (numisBronze != null && numisBronze != Items.f_41852_) {
                    // Cost A and cost B are both 50 Numismatic bronze, so one mod bronze coin
                    // takes 100 of them; this is a one-way trade.
                    offers.add(new MerchantOffer(
                            new ItemStack(numisBronze, 50),
                            new ItemStack(numisBronze, 50),
                            new ItemStack(ModItems.BRONZE_COIN.get(), 1),
                            999, 1, 0f));
                }
                if (numisSilver != null && numisSilver != Items.f_41852_) {
                    // Numismatic silver trades 1:1 with mod bronze and 10:1 with mod silver, in
                    // both directions.
                    offers.add(new MerchantOffer(new ItemStack(numisSilver, 1), new ItemStack(ModItems.BRONZE_COIN.get(), 1), 999, 1, 0f));
                    offers.add(new MerchantOffer(new ItemStack(ModItems.BRONZE_COIN.get(), 1), new ItemStack(numisSilver, 1), 999, 1, 0f));
                    offers.add(new MerchantOffer(new ItemStack(numisSilver, 10), new ItemStack(ModItems.SILVER_COIN.get(), 1), 999, 2, 0f));
                    offers.add(new MerchantOffer(new ItemStack(ModItems.SILVER_COIN.get(), 1), new ItemStack(numisSilver, 10), 999, 2, 0f));
                }
                if (numisGold != null && numisGold != Items.f_41852_) {
                    // Numismatic gold trades 1:1 with mod gold in both directions, at 3 xp.
                    offers.add(new MerchantOffer(new ItemStack(numisGold, 1), new ItemStack(ModItems.GOLD_COIN.get(), 1), 999, 3, 0f));
                    offers.add(new MerchantOffer(new ItemStack(ModItems.GOLD_COIN.get(), 1), new ItemStack(numisGold, 1), 999, 3, 0f));
                }
            }
        }

        // ── BUYING OFFERS (Raw Materials & Mob Drops) ──
        // Always buy Coal
        addBuyingOffer(Items.f_42583_, 32, 1, 64, 1);
        // Always buy 2 random common mob drops
        List<Item> mobLootPool = new ArrayList<>(List.of(Items.f_42500_, Items.f_42591_, Items.f_42403_, Items.f_42401_, Items.f_42518_));
        // The pool of five is shuffled with a java.util.Random built from npcRandom.m_188505_(),
        // which ties the choice to the day seed. The first two entries after the shuffle are
        // bought, so the two picks are never the same item.
        Collections.shuffle(mobLootPool, new Random(npcRandom.m_188505_()));
        for (int i = 0; i < 2; i++) {
            Item loot = mobLootPool.get(i);
            // Stack size per pick: f_42518_ needs 12, f_42500_ needs 24 and any other pick needs
            // 16, each at a default of 1 bronze.
            int stackSize = (loot == Items.f_42518_) ? 12 : (loot == Items.f_42500_ ? 24 : 16);
            addBuyingOffer(loot, stackSize, 1, 64, 1);
        }
        // addBuyingOffer takes item, count, default bronze price, max uses and xp; for example, 64
        // of f_42413_ pay 1 bronze, up to 48 times, for 1 xp.
        addBuyingOffer(Items.f_42413_, 64, 1, 48, 1); // 1 Bronze
        addBuyingOffer(Items.f_42454_, 24, 1, 48, 1); // 1 Bronze
        addBuyingOffer(Items.f_151050_, 32, 1, 32, 2); // 1 Bronze
        addBuyingOffer(Items.f_151051_, 64, 1, 32, 2); // 1 Bronze
        addBuyingOffer(Items.f_151052_, 64, 1, 32, 2); // 1 Bronze
        addBuyingOffer(Items.f_42416_, 16, 1, 32, 2); // 1 Bronze
        // Modded ingots: Steel and Silver, otherwise a random common one
        if (trades == null || !trades.only_vanilla_items) {
            // Runs only when modded items are allowed. Each keyword lookup draws from npcRandom
            // and may return null when the classifier has no match.
            ModItemClassifier.ClassifiedItem steelIngot = ModItemClassifier.getIngotByKeyword("steel", npcRandom);
        if (steelIngot != null) {
            addBuyingOffer(steelIngot.item, 32, 2, 24, 3); // 2 Bronze
        }
        ModItemClassifier.ClassifiedItem silverIngot = ModItemClassifier.getIngotByKeyword("silver", npcRandom);
        if (silverIngot != null) {
            addBuyingOffer(silverIngot.item, 32, 2, 24, 3); // 2 Bronze
        }
        // Fallback if neither is found
        if (steelIngot == null && silverIngot == null) {
            // A random common mod ingot is bought only when neither keyword found an ingot;
            // finding just one of them skips this fallback.
            ModItemClassifier.ClassifiedItem commonModIngot = ModItemClassifier.getRandomCommonModIngot(npcRandom);
            if (commonModIngot != null) {
                addBuyingOffer(commonModIngot.item, 32, 2, 24, 3); // 2 Bronze
            }
        }
        }
        // Prices of 50, 250 and 500 land in the silver and gold tiers of addBuyingOffer: 50 pays 5
        // silver, 250 pays 2 gold and 500 pays 5 gold.
        addBuyingOffer(Items.f_42415_, 1, 50, 16, 4); // 50 Bronze
        // Treasures / Mining Diamond
        addBuyingOffer(Items.f_42419_, 1, 250, 8, 6); // 250 Bronze
        addBuyingOffer(Items.f_42418_, 1, 500, 8, 8); // 500 Bronze

        // ── Vanilla crafting trashes (Always buy 1 random category) ──
        List<Item> craftingTrash = List.of(
                Items.f_42398_, Items.f_42647_, Items.f_42594_);
        // One of three items is picked by an index drawn from npcRandom; f_42594_ needs 64 per
        // trade and the other two need 12.
        Item selectedTrash = craftingTrash.get(npcRandom.m_188503_(craftingTrash.size()));
        int trashCount = (selectedTrash == Items.f_42594_) ? 64 : 12;
        addBuyingOffer(selectedTrash, trashCount, 1, 64, 1);

        // ── SELLING OFFERS (Middle/Lower Tier Weapons/Armors & Necessities) ──
        if (trades != null && trades.only_vanilla_items) {
            // Vanilla-only mode sells a fixed list using the same argument order as
            // addBuyingOffer, and addSellingOffer splits each price into coins; for example, 15
            // becomes 1 silver plus 5 bronze.
            addSellingOffer(Items.f_42383_, 1, 15, 8, 3);
            addSellingOffer(Items.f_42740_, 1, 10, 8, 2);
            addSellingOffer(Items.f_42411_, 1, 10, 8, 2);
            addSellingOffer(Items.f_42717_, 1, 15, 8, 3);

            addSellingOffer(Items.f_42388_, 1, 60, 4, 8);
            addSellingOffer(Items.f_42473_, 1, 200, 4, 12); // 20 Silver
            addSellingOffer(Items.f_42436_, 1, 50, 8, 5);
            addSellingOffer(Items.f_42437_, 1, 300, 2, 20); // 30 Silver

        } else {
            // ── EXCHANGES (Recycling Mod Increments) ──
            ModItemClassifier.ClassifiedItem buyWep1 = ModItemClassifier.getRandomPriorityItem(ModItemClassifier.TradeCategory.WEAPONS, 1 + npcRandom.m_188503_(3), npcRandom);
            // Recycle buy offers take one weapon at tier 1 + m_188503_(3) and one at tier 4 +
            // m_188503_(2), and armor is drawn the same way. A null pick is skipped, and
            // addOfferIfUnique drops a repeat of an offer already listed.
            if (buyWep1 != null) addOfferIfUnique(buyWep1.createRecycleBuyOffer());
            ModItemClassifier.ClassifiedItem buyWep2 = ModItemClassifier.getRandomPriorityItem(ModItemClassifier.TradeCategory.WEAPONS, 4 + npcRandom.m_188503_(2), npcRandom);
            if (buyWep2 != null) addOfferIfUnique(buyWep2.createRecycleBuyOffer());

            ModItemClassifier.ClassifiedItem buyArm1 = ModItemClassifier.getRandomPriorityItem(ModItemClassifier.TradeCategory.ARMORS, 1 + npcRandom.m_188503_(3), npcRandom);
            if (buyArm1 != null) addOfferIfUnique(buyArm1.createRecycleBuyOffer());
            ModItemClassifier.ClassifiedItem buyArm2 = ModItemClassifier.getRandomPriorityItem(ModItemClassifier.TradeCategory.ARMORS, 4 + npcRandom.m_188503_(2), npcRandom);
            if (buyArm2 != null) addOfferIfUnique(buyArm2.createRecycleBuyOffer());

            // Modded Weapons & Armors for selling
            for (int t = 2; t <= 4; t++) {
                // One weapon is drawn for each of tiers 2, 3 and 4 with the flag true, and
                // createSellOffer receives 8 and t * 3, which gives 6, 9 and 12 for the three
                // tiers.
                ModItemClassifier.ClassifiedItem sellWep = ModItemClassifier.getRandomItem(ModItemClassifier.TradeCategory.WEAPONS, t, true, npcRandom);
                if (sellWep != null) addOfferIfUnique(sellWep.createSellOffer(8, t * 3));
            }
            for (int t = 2; t <= 4; t++) {
                // Armor uses the same tiers and arguments as the weapon loop above.
                ModItemClassifier.ClassifiedItem sellArm = ModItemClassifier.getRandomItem(ModItemClassifier.TradeCategory.ARMORS, t, true, npcRandom);
                if (sellArm != null) addOfferIfUnique(sellArm.createSellOffer(8, t * 3));
            }
            
            // Sell Relics
            ModItemClassifier.ClassifiedItem relic = ModItemClassifier.getRandomTreasure(5, npcRandom);
            // The relic is drawn with argument 5 and listed through createSellOffer(3, 20), under
            // the same duplicate check.
            if (relic != null) addOfferIfUnique(relic.createSellOffer(3, 20));
        }

        // Persist any newly discovered prices to config
        ModConfig.saveQuietly();
    }

    /**
     * Builds an offer where the player gives count of item and receives coins worth the config
     * price, falling back to defaultPriceBronze. Items with no registry key, items disabled in
     * config, non-minecraft items in vanilla-only mode, and items priced at zero or below are
     * skipped.
     */
    private void addBuyingOffer(Item item, int count, int defaultPriceBronze, int maxUses, int xp) {
        TradesConfig trades = ModConfig.getInstance().trades;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return;
        String strId = key.toString();
        
        if (trades != null) {
            if (trades.isItemExplicitlyDisabled(strId)) return;
            if (trades.only_vanilla_items && !key.m_135827_().equals("minecraft")) return;
            // Stores the default only when the config has no price yet, so a price edited in the
            // config overrides the code default on later restocks; saveQuietly at the end of
            // restockTrades writes these entries.
            trades.registerPriceIfAbsent(strId, defaultPriceBronze);
        }
        // A null result from getItemPrice falls back to the default; that fallback also covers a
        // null trades section.
        int configPrice = (trades != null && trades.getItemPrice(strId) != null) ? trades.getItemPrice(strId) : defaultPriceBronze;
        if (configPrice <= 0) return;

        ItemStack costA = new ItemStack(item, count);
        ItemStack result;
        // The payout is one coin stack in the highest tier the price reaches, using truncating
        // division clamped to 1..64: 250 pays 2 gold, 1500 pays 1 platinum, 7 pays 7 bronze, and
        // 99999 is capped at 64 platinum.
        if (configPrice >= 1000) result = new ItemStack(ModItems.PLATINUM_COIN.get(), Math.min(64, Math.max(1, configPrice / 1000)));
        else if (configPrice >= 100) result = new ItemStack(ModItems.GOLD_COIN.get(), Math.min(64, Math.max(1, configPrice / 100)));
        else if (configPrice >= 10) result = new ItemStack(ModItems.SILVER_COIN.get(), Math.min(64, Math.max(1, configPrice / 10)));
        else result = new ItemStack(ModItems.BRONZE_COIN.get(), Math.min(64, Math.max(1, configPrice)));

        // Goes through addOfferIfUnique, so a second offer with the same result and cost A, such
        // as a drop already listed, is not added.
        addOfferIfUnique(new MerchantOffer(costA, result, maxUses, xp, 0.05f));
    }

    /**
     * Mirrors addBuyingOffer with the sides swapped: the player pays coins and receives count of
     * item, under the same skip rules and price registration.
     */
    private void addSellingOffer(Item item, int count, int defaultPriceBronze, int maxUses, int xp) {
        TradesConfig trades = ModConfig.getInstance().trades;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return;
        String strId = key.toString();
        
        if (trades != null) {
            if (trades.isItemExplicitlyDisabled(strId)) return;
            if (trades.only_vanilla_items && !key.m_135827_().equals("minecraft")) return;
            trades.registerPriceIfAbsent(strId, defaultPriceBronze);
        }
        
        int configPrice = (trades != null && trades.getItemPrice(strId) != null) ? trades.getItemPrice(strId) : defaultPriceBronze;
        if (configPrice <= 0) return;

        ItemStack result = new ItemStack(item, count);
        // Cost B stays empty unless the price leaves a remainder below the main coin tier.
        ItemStack costB = ItemStack.f_41583_;
        ItemStack costA;

        // The main coin count truncates, and the remainder is paid in the next lower tier, rounded
        // up. For example, 1234 gives 1 platinum plus (234 + 99) / 100 = 3 gold, 1050 gives 1
        // platinum plus 5 silver, and 250 gives 2 gold plus 5 silver.
        if (configPrice >= 1000) {
            int plats = configPrice / 1000;
            int remaining = configPrice % 1000;
            costA = new ItemStack(ModItems.PLATINUM_COIN.get(), Math.min(64, Math.max(1, plats)));
            if (remaining >= 100) costB = new ItemStack(ModItems.GOLD_COIN.get(), Math.min(64, (remaining + 99) / 100));
            else if (remaining > 0) costB = new ItemStack(ModItems.SILVER_COIN.get(), Math.min(64, (remaining + 9) / 10));
        } else if (configPrice >= 100) {
            int golds = configPrice / 100;
            int remaining = configPrice % 100;
            costA = new ItemStack(ModItems.GOLD_COIN.get(), Math.min(64, Math.max(1, golds)));
            if (remaining > 0) costB = new ItemStack(ModItems.SILVER_COIN.get(), Math.min(64, (remaining + 9) / 10));
        } else if (configPrice >= 10) {
            int silvers = configPrice / 10;
            int remaining = configPrice % 10;
            costA = new ItemStack(ModItems.SILVER_COIN.get(), Math.min(64, Math.max(1, silvers)));
            if (remaining > 0) costB = new ItemStack(ModItems.BRONZE_COIN.get(), Math.min(64, remaining));
        } else {
            // Prices from 1 to 9 are paid entirely in bronze; for example, 7 costs 7 bronze with
            // an empty cost B.
            costA = new ItemStack(ModItems.BRONZE_COIN.get(), Math.min(64, Math.max(1, configPrice)));
        }

        addOfferIfUnique(new MerchantOffer(costA, costB, result, maxUses, xp, 0.05f));
    }

    /** Add an offer only if no existing offer has the same result + cost A combination. */
    private void addOfferIfUnique(MerchantOffer newOffer) {
        // Depends on this.offers being non-null, which restockTrades guarantees before any call
        // reaches here. Offers that differ only in cost B, uses or xp count as duplicates, and the
        // one listed first is kept.
        if (newOffer == null) return;
        for (MerchantOffer existing : offers) {
            if (ItemStack.m_150942_(existing.m_45368_(), newOffer.m_45368_()) 
                && ItemStack.m_150942_(existing.m_45358_(), newOffer.m_45358_())) {
                return; // Duplicate found, skip
            }
        }
        offers.add(newOffer);
    }

    // ──────────────────────────────────────────────
    // Trading player stuff
    // ──────────────────────────────────────────────

    @Override
    protected void m_8024_() {
        // On each call, after super, the session ends when m_6084_ is false for the customer or
        // m_20280_ to them exceeds 100. Otherwise it calls m_26573_ on m_21573_() and passes the
        // customer with 30, 30 to m_21563_().m_24960_.
        super.m_8024_();
        if (this.customer != null) {
            if (!this.customer.m_6084_() || this.m_20280_(this.customer) > 100.0) {
                this.m_7189_(null);
            } else {
                this.m_21573_().m_26573_();
                this.m_21563_().m_24960_(this.customer, 30.0f, 30.0f);
            }
        }
    }

    @Override
    public void m_7189_(@Nullable Player player) { this.customer = player; }

    @Nullable
    @Override
    public Player m_7962_() { return this.customer; }

    @Override
    public MerchantOffers m_6616_() {
        // Same daily rule as m_6071_. Since restockTrades always assigns a new list, the returned
        // value is never null.
        long currentDay = this.m_9236_().m_46468_() / 24000L;
        if (this.offers != null && currentDay == this.lastRestockDay) {
            ensureNumismaticTrades(this.offers);
        } else {
            restockTrades();
            this.lastRestockDay = currentDay;
        }
        return this.offers;
    }

    /**
     * Ensures Numismatic Overhaul coin exchange trades are present in the given MerchantOffers.
     */
    private void ensureNumismaticTrades(MerchantOffers offers) {
        // Returns early when coin exchanges are disabled, the bridge is inactive, the list is null
        // or the Numismatic silver coin is absent. Any offer already using that silver coin in
        // m_45358_ or m_45368_ counts as proof the exchanges exist, so a list built while the
        // bridge was inactive gains them on the same day without a full restock.
        TradesConfig trades = ModConfig.getInstance().trades;
        if (trades != null && !trades.enable_coin_exchanges) return;

        if (!NumismaticBridge.isActive()) return;
        if (offers == null) return;

        Item numisSilver = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("numismaticoverhaul", "silver_coin"));
        if (numisSilver == null || numisSilver == Items.f_41852_) return;

        // Check if already present
        for (MerchantOffer offer : offers) {
            if (offer.m_45358_().m_150930_(numisSilver) || offer.m_45368_().m_150930_(numisSilver)) return;
        }

        Item numisGold = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("numismaticoverhaul", "gold_coin"));

        // Inject offers near the start (with the currency exchanges)
        int insertIndex = Math.min(4, offers.size());

        // Insertion starts at index min(4, size), right after the four mod coin exchanges when
        // those head the list; a shorter list is appended to. The post-increment keeps the new
        // offers in the order written.
        offers.add(insertIndex++, new MerchantOffer(
                new ItemStack(numisSilver, 1),
                new ItemStack(ModItems.BRONZE_COIN.get(), 1),
                999, 1, 0f));
        offers.add(insertIndex++, new MerchantOffer(
                new ItemStack(ModItems.BRONZE_COIN.get(), 1),
                new ItemStack(numisSilver, 1),
                999, 1, 0f));

        if (numisGold != null && numisGold != Items.f_41852_) {
            offers.add(insertIndex++, new MerchantOffer(
                    new ItemStack(numisGold, 1),
                    new ItemStack(ModItems.GOLD_COIN.get(), 1),
                    999, 3, 0f));
            offers.add(insertIndex++, new MerchantOffer(
                    new ItemStack(ModItems.GOLD_COIN.get(), 1),
                    new ItemStack(numisGold, 1),
                    999, 3, 0f));
            // Here the 10:1 silver pair sits inside the gold check and uses 5 xp, whereas
            // restockTrades adds it with the silver pair at 2 xp; no Numismatic bronze trade is
            // added here.
            offers.add(insertIndex++, new MerchantOffer(
                    new ItemStack(numisSilver, 10),
                    new ItemStack(ModItems.SILVER_COIN.get(), 1),
                    999, 5, 0f));
            offers.add(insertIndex++, new MerchantOffer(
                    new ItemStack(ModItems.SILVER_COIN.get(), 1),
                    new ItemStack(numisSilver, 10),
                    999, 5, 0f));
        }
    }

    @Override
    public void m_6255_(MerchantOffers offers) { this.offers = offers; }

    @Override
    public void m_6996_(MerchantOffer offer) {
        // Per completed trade: m_45374_ is called on the offer, f_21363_ is set to the negated
        // m_8100_(), experience orbs are handled, and then the NPC_AGREE sound from m_7596_ is
        // passed to m_5496_.
        offer.m_45374_();
        this.f_21363_ = -this.m_8100_();
        this.rewardTradeXp(offer);
        this.m_5496_(this.m_7596_(), this.m_6121_(), this.m_6100_());
    }

    private void rewardTradeXp(MerchantOffer offer) {
        // Orbs spawn only on a ServerLevel, and only when m_45383_ is true, carrying the offer's
        // m_45379_ amount.
        if (offer.m_45383_() && this.m_9236_() instanceof ServerLevel sl) {
            int xp = offer.m_45379_();
            ExperienceOrb.m_147082_(sl, this.m_20182_(), xp);
        }
    }

    /**
     * These Merchant overrides keep no state: m_7713_ and m_6621_ ignore their argument, m_7809_
     * is fixed at 100, m_7826_ is false, m_7862_ is true, and m_183595_ reports the level's
     * f_46443_ flag.
     */
    @Override public void m_7713_(ItemStack stack) { /* no-op */ }
    @Override public int m_7809_() { return 100; }
    @Override public void m_6621_(int xp) { /* no-op */ }
    @Override public boolean m_7826_() { return false; }
    @Override public SoundEvent m_7596_() { return ModSounds.NPC_AGREE.get(); }
    @Override public boolean m_7862_() { return true; }
    @Override public boolean m_183595_() { return this.m_9236_().f_46443_; }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Offers are written only when a list exists, while LastRestockDay is always written,
        // including -1 before any restock.
        super.m_7380_(tag);
        if (this.offers != null) {
            tag.m_128365_("Offers", this.offers.m_45388_());
        }
        tag.m_128356_("LastRestockDay", this.lastRestockDay);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // 10 is the NBT compound type id, so Offers is read only when stored as a compound;
        // otherwise the field keeps its current value.
        if (tag.m_128425_("Offers", 10)) {
            this.offers = new MerchantOffers(tag.m_128469_("Offers"));
        }
        // If the stored day equals the current one, the loaded offers survive the next open; a tag
        // without LastRestockDay leaves -1, which forces a restock.
        if (tag.m_128441_("LastRestockDay")) {
            this.lastRestockDay = tag.m_128454_("LastRestockDay");
        }
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // The customer is cleared before super runs, so no player stays attached to a dead
        // merchant.
        this.m_7189_(null);
        super.m_6667_(cause);
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // Removal for any reason clears the customer in the same way before super runs.
        this.m_7189_(null);
        super.m_142687_(reason);
    }

    /**
     * Replaces all Numismatic Overhaul trades in the current offers with a fresh set of exchanges.
     */
    private void ensureNumismaticTrades() {
        // Unlike the overload that takes a list, this drops every offer whose m_45352_, m_45364_
        // or m_45368_ stack matches any Numismatic coin, then inserts a full set. That set holds
        // the 100-bronze trade, the silver pairs at 1 and 2 xp, and the gold pair at 3 xp, each
        // added only when its coin is neither null nor Items.f_41852_.
        TradesConfig trades = ModConfig.getInstance().trades;
        if (trades != null && !trades.enable_coin_exchanges) return;

        if (!NumismaticBridge.isActive()) return;
        if (this.offers == null) return;

        Item numisBronze = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("numismaticoverhaul", "bronze_coin"));
        Item numisSilver = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("numismaticoverhaul", "silver_coin"));
        Item numisGold = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("numismaticoverhaul", "gold_coin"));

        // Drop every offer that involves a Numismatic coin
        this.offers.removeIf(offer -> {
            ItemStack a = offer.m_45352_();
            ItemStack b = offer.m_45364_();
            ItemStack res = offer.m_45368_();
            // Each coin has its own null guard, so a missing tier only skips its own matches.
            return numisBronze != null && (a.m_150930_(numisBronze) || b.m_150930_(numisBronze) || res.m_150930_(numisBronze))
                    || numisSilver != null && (a.m_150930_(numisSilver) || b.m_150930_(numisSilver) || res.m_150930_(numisSilver))
                    || numisGold != null && (a.m_150930_(numisGold) || b.m_150930_(numisGold) || res.m_150930_(numisGold));
        });

        // The index is taken after removal, so the new set lands right after the first four
        // remaining offers, or at the end of a shorter list.
        int insertIdx = Math.min(4, this.offers.size());

        if (numisBronze != null && numisBronze != Items.f_41852_) {
            this.offers.add(insertIdx++, new MerchantOffer(
                    new ItemStack(numisBronze, 50),
                    new ItemStack(numisBronze, 50),
                    new ItemStack(ModItems.BRONZE_COIN.get(), 1),
                    999, 1, 0f));
        }
        if (numisSilver != null && numisSilver != Items.f_41852_) {
            this.offers.add(insertIdx++, new MerchantOffer(new ItemStack(numisSilver, 1), new ItemStack(ModItems.BRONZE_COIN.get(), 1), 999, 1, 0f));
            this.offers.add(insertIdx++, new MerchantOffer(new ItemStack(ModItems.BRONZE_COIN.get(), 1), new ItemStack(numisSilver, 1), 999, 1, 0f));
            this.offers.add(insertIdx++, new MerchantOffer(new ItemStack(numisSilver, 10), new ItemStack(ModItems.SILVER_COIN.get(), 1), 999, 2, 0f));
            this.offers.add(insertIdx++, new MerchantOffer(new ItemStack(ModItems.SILVER_COIN.get(), 1), new ItemStack(numisSilver, 10), 999, 2, 0f));
        }
        if (numisGold != null && numisGold != Items.f_41852_) {
            this.offers.add(insertIdx++, new MerchantOffer(new ItemStack(numisGold, 1), new ItemStack(ModItems.GOLD_COIN.get(), 1), 999, 3, 0f));
            this.offers.add(insertIdx++, new MerchantOffer(new ItemStack(ModItems.GOLD_COIN.get(), 1), new ItemStack(numisGold, 1), 999, 3, 0f));
        }
    }
}
