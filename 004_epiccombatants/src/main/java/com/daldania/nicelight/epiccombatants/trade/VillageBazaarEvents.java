package com.daldania.nicelight.epiccombatants.trade;

import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant;
import com.daldania.nicelight.epiccombatants.registry.ModEntities;
import com.daldania.nicelight.epiccombatants.registry.ModItems;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.event.village.WandererTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Modifies vanilla Villager and Wandering Trader trades to use Bronze Coins
 * instead of Emeralds. Also injects modded item trades via ModItemClassifier.
 *
 * Villagers:
 *   - Emerald costs/rewards converted to bronze coins
 *   - Added 2-3 trades per tier and profession
 *     (selling classified items for coins + buying materials for coins)
 *
 * Wandering Traders:
 *   - Emerald trades replaced with coin trades
 *   - Added trades selling ModItemClassifier treasure items for coins
 */
@Mod.EventBusSubscriber(modid = "nicelight_epic_combatants", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VillageBazaarEvents {

    @SubscribeEvent
    public static void onVillagerTrades(VillagerTradesEvent event) {
        // Only modify trades if the trade system feature is enabled
        if (!ModConfig.getInstance().trades.isTradeSystemActive()) {
            return;
        }

        ModConfig.GlobalConfig cfg = ModConfig.getInstance().global;
        VillagerProfession profession = event.getType();
        // These professions keep their trades unchanged. The same pair is refused in
        // ModdedVillagerTradeListing and cleared in onEntityInteract.
        if (profession == null
                || profession == VillagerProfession.f_35585_
                || profession == VillagerProfession.f_35596_) {
            return;
        }

        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = event.getTrades();

        // Make sure the classifier is ready before building listings.
        ModItemClassifier.ensureInitialized();

        // Process each tier to wrap emerald trades and inject modded ones.
        for (int tier = 1; tier <= 5; tier++) {
            // computeIfAbsent stores a new list in the map. Tiers with no existing trades still
            // receive modded ones.
            List<VillagerTrades.ItemListing> tierList = trades.computeIfAbsent(tier, k -> new ArrayList<>());

            // Wrap existing emerald trades into coin trades.
            if (cfg.replace_villager_emeralds && !tierList.isEmpty()) {
                List<VillagerTrades.ItemListing> wrappedList = new ArrayList<>(tierList.size());
                for (VillagerTrades.ItemListing listing : tierList) {
                    wrappedList.add(new EmeraldToCoinTradeWrapper(listing));
                }
                // The list is refilled in place so the map keeps the same list object.
                tierList.clear();
                tierList.addAll(wrappedList);
            }

            // Add modded trades (only if enabled).
            if (cfg.enable_modded_item_trades) {
                // Tiers 1 to 3 get two sell trades and one buy trade. Tiers 4 and 5 get one of
                // each, which gives the 2 to 3 per tier.
                tierList.add(new ModdedVillagerTradeListing(profession, tier, false)); // sell

                // Additional sell trade at tiers 1-3
                if (tier <= 3) {
                    tierList.add(new ModdedVillagerTradeListing(profession, tier, false));
                }

                tierList.add(new ModdedVillagerTradeListing(profession, tier, true)); // buy
            }
        }
    }

    @SubscribeEvent
    public static void onWandererTrades(WandererTradesEvent event) {
        // Only modify trades if the trade system feature is enabled
        if (!ModConfig.getInstance().trades.isTradeSystemActive()) {
            return;
        }

        ModConfig.GlobalConfig cfg = ModConfig.getInstance().global;

        // The classifier must be ready before the listings added below can query it.
        ModItemClassifier.ensureInitialized();

        // Wrap vanilla emerald wandering trades.
        if (cfg.replace_villager_emeralds) {
            // Wrapping runs before the treasure trades are added, so those are not wrapped.
            wrapTrades(event.getGenericTrades());
            wrapTrades(event.getRareTrades());
        }

        // Add modded treasure item sell trades.
        if (cfg.enable_modded_item_trades) {
            event.getGenericTrades().add((trader, random) -> {
                ModItemClassifier.ClassifiedItem treasure =
                    ModItemClassifier.getRandomTreasure(3 + random.m_188503_(2), random);
                // No treasure found means this listing yields no trade.
                return treasure != null ? treasure.createSellOffer(6, 10) : null;
            });

            event.getRareTrades().add((trader, random) -> {
                ModItemClassifier.ClassifiedItem masterRelic =
                    ModItemClassifier.getRandomTreasure(5, random);
                return masterRelic != null ? masterRelic.createSellOffer(3, 25) : null;
            });
        }
    }

    /**
     * Wraps a list of ItemListings with EmeraldToCoinTradeWrapper in-place.
     */
    private static void wrapTrades(List<VillagerTrades.ItemListing> list) {
        // A null or empty list is left as it is.
        if (list == null || list.isEmpty()) return;
        // Same in-place rewrite as in onVillagerTrades, so the event keeps its list objects.
        List<VillagerTrades.ItemListing> wrapped = new ArrayList<>(list.size());
        for (VillagerTrades.ItemListing listing : list) {
            wrapped.add(new EmeraldToCoinTradeWrapper(listing));
        }
        list.clear();
        list.addAll(wrapped);
    }

    /**
     * Called when a player interacts with any entity. If the target is a
     * Villager, its current offers are sanitized. Villagers with one of the
     * two excluded professions instead have their trading player reset and
     * any offers cleared.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only modify trades if the trade system feature is enabled
        if (!ModConfig.getInstance().trades.isTradeSystemActive()) {
            return;
        }

        if (!(event.getTarget() instanceof Villager)) return;
        Villager villager = (Villager) event.getTarget();

        VillagerProfession prof = villager.m_7141_().m_35571_();

        // Excluded professions get no trades at all.
        if (prof == VillagerProfession.f_35585_ || prof == VillagerProfession.f_35596_) {
            // Clears the current trading player and empties the offers in place, rather than
            // rewriting them.
            if (villager.m_35306_()) {
                villager.m_7189_(null);
            }
            if (villager.m_6616_() != null && !villager.m_6616_().isEmpty()) {
                villager.m_6616_().clear();
            }
            return;
        }

        sanitizeVillagerOffers(villager);
    }

    /**
     * Rewrites the villager's existing offers in place: emeralds, silver and
     * gold coins are converted to bronze coins, and prices of common goods
     * are normalized. An offer is only replaced when something changed.
     */
    public static void sanitizeVillagerOffers(Villager villager) {
        MerchantOffers offers = villager.m_6616_();
        if (offers == null || offers.isEmpty()) {
            return;
        }

        // Entries are only replaced with set, never added or removed, so the size stays fixed
        // during the loop.
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer offer = offers.get(i);
            ItemStack costA = offer.m_45352_();
            ItemStack costB = offer.m_45364_();
            ItemStack result = offer.m_45368_();

            boolean changed = false;

            ItemStack newCostA = costA.m_41777_();
            // A null second cost is treated as empty so the checks below can read it.
            ItemStack newCostB = costB != null ? costB.m_41777_() : ItemStack.f_41583_;
            ItemStack newResult = result.m_41777_();

            // Currency is converted first so that both normalization steps below see bronze coins.
            if (isNonBronzeCurrency(newCostA)) {
                newCostA = toBronzeCurrency(newCostA);
                changed = true;
            }
            if (isNonBronzeCurrency(newCostB)) {
                newCostB = toBronzeCurrency(newCostB);
                changed = true;
            }
            if (isNonBronzeCurrency(newResult)) {
                // Results convert 1:1 by count whatever the currency, so a result of 2 gold coins
                // becomes 2 bronze.
                newResult = toBronzeCurrencyResult(newResult);
                changed = true;
            }

            // Normalize common low-value goods: if player brings X common loot
            // (farm/loot items) expect a single bronze coin as the reward.
            if (newResult.m_150930_(ModItems.BRONZE_COIN.get()) && isCommonFarmOrLootItem(newCostA) && newResult.m_41613_() > 1) {
                newResult.m_41764_(1);
                changed = true;
            }

            // If a trade asks more than 2 bronze coins for a basic food /
            // common item, reduce the price to a single coin.
            if (newCostA.m_150930_(ModItems.BRONZE_COIN.get()) && newCostB.m_41619_() && isBasicFoodOrCommonItem(newResult)) {
                if (newCostA.m_41613_() > 2) {
                    newCostA.m_41764_(1);
                    changed = true;
                }
            }

            // Unchanged offers keep their original instance.
            if (changed) {
                MerchantOffer fixed = new MerchantOffer(
                    newCostA,
                    newCostB,
                    newResult,
                    offer.m_45371_(),
                    offer.m_45373_(),
                    offer.m_45379_(),
                    offer.m_45378_(),
                    offer.m_45375_()
                );
                fixed.m_45359_(offer.m_45377_());
                offers.set(i, fixed);
            }
        }
    }

    private static boolean isCommonFarmOrLootItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        // Every edible item counts as common except the two listed here.
        if (item.m_41472_() && item != Items.f_42436_ && item != Items.f_42437_) return true; // edible items count as common
        // Some explicit useful farm/loot items
        if (item == Items.f_42405_) return true;
        if (item == Items.f_42620_) return true;
        if (item == Items.f_42619_) return true;
        if (item == Items.f_42732_) return true;
        if (item == Items.f_42046_) return true;
        if (item == Items.f_42028_) return true;
        if (item == Items.f_42575_) return true;
        if (item == Items.f_42780_) return true;
        if (item == Items.f_42413_) return true;
        if (item == Items.f_42414_) return true;
        if (item == Items.f_42398_) return true;
        if (item == Items.f_42484_) return true;
        if (item == Items.f_42402_) return true;
        if (item == Items.f_42401_) return true;
        if (item == Items.f_42583_) return true;
        if (item == Items.f_42500_) return true;
        if (item == Items.f_42591_) return true;
        if (item == Items.f_42403_) return true;
        if (item == Items.f_42461_) return true;
        if (item == Items.f_42516_) return true;
        if (item == Items.f_42454_) return true;
        return false;
    }

    private static boolean isBasicFoodOrCommonItem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        if (item == Items.f_42699_) return true;
        if (item == Items.f_42406_) return true;
        if (item == Items.f_42410_) return true;
        if (item == Items.f_42572_) return true;
        if (item == Items.f_42687_) return true;
        if (item == Items.f_42674_) return true;
        if (item == Items.f_42460_) return true;
        return false;
    }

    /**
     * Null, empty and bronze stacks return false, as does any other item.
     */
    private static boolean isNonBronzeCurrency(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        return stack.m_150930_(Items.f_42616_)
            || stack.m_150930_(ModItems.SILVER_COIN.get())
            || stack.m_150930_(ModItems.GOLD_COIN.get());
    }

    private static ItemStack toBronzeCurrency(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        if (stack.m_150930_(Items.f_42616_)) {
            // Cost conversion: emeralds scale by the ratio and silver by 10, both clamped to
            // 1..64. So 3 silver gives 30 bronze and 7 silver gives 64.
            int ratio = Math.max(1, ModConfig.getInstance().global.emerald_to_bronze_ratio);
            return new ItemStack(ModItems.BRONZE_COIN.get(),
                Math.min(64, Math.max(1, stack.m_41613_() * ratio)));
        }
        if (stack.m_150930_(ModItems.SILVER_COIN.get())) {
            return new ItemStack(ModItems.BRONZE_COIN.get(),
                Math.min(64, Math.max(1, stack.m_41613_() * 10)));
        }
        if (stack.m_150930_(ModItems.GOLD_COIN.get())) {
            // Gold is always 64 bronze, whatever the count.
            return new ItemStack(ModItems.BRONZE_COIN.get(), 64);
        }
        return stack;
    }

    private static ItemStack toBronzeCurrencyResult(ItemStack stack) {
        // An empty input stays empty. Any other stack becomes bronze coins of the same count,
        // clamped to 1..64.
        if (stack == null || stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        return new ItemStack(ModItems.BRONZE_COIN.get(),
            Math.min(64, Math.max(1, stack.m_41613_())));
    }

    /**
     * When a villager first joins the level, schedules a server task that,
     * if no bazaar merchant is within 16 blocks, spawns one at the villager
     * with a 35% chance.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only process newly spawned entities, not those loading from disk
        if (event.loadedFromDisk()) {
            return;
        }

        // Only spawn bazaar merchants if the trade system feature is enabled
        if (!ModConfig.getInstance().trades.isTradeSystemActive()) {
            return;
        }

        if (!(event.getEntity() instanceof Villager villager)) return;

        // The flag is set before the remaining checks. A villager that fails them is marked and
        // never rolled again, and each villager rolls at most once.
        if (villager.getPersistentData().m_128471_("checked_bazaar_spawn")) return;
        villager.getPersistentData().m_128379_("checked_bazaar_spawn", true);

        Level raw = villager.m_9236_();
        if (!(raw instanceof ServerLevel serverLevel)) return;
        if (!serverLevel.m_46805_(villager.m_20183_())) return;

        // Runs later on the server thread, so the villager may have been removed or moved by then.
        // The checks are repeated inside for that reason.
        serverLevel.m_7654_().m_6937_(new TickTask(serverLevel.m_7654_().m_129921_(), () -> {
            // Any exception or error in the task only skips the spawn, and nothing is logged.
            try {
                if (villager.m_213877_() || !villager.m_6084_()) return;
                if (!serverLevel.m_46805_(villager.m_20183_())) return;

                List<NpcBazaarMerchant> nearbyMerchants = serverLevel.m_45976_(
                    NpcBazaarMerchant.class, villager.m_20191_().m_82400_(16.0));
                // Any merchant within 16 blocks of the villager's box blocks the spawn.
                if (!nearbyMerchants.isEmpty()) return;

                // Continues only when the draw is below 0.35, which is the 35% chance.
                if (serverLevel.f_46441_.m_188501_() >= 0.35f) return;

                NpcBazaarMerchant merchant = ModEntities.NPC_BAZAAR_MERCHANT.get().m_20615_(serverLevel);
                if (merchant != null) {
                    merchant.m_7678_(villager.m_20185_(), villager.m_20186_(), villager.m_20189_(),
                        villager.m_146908_(), 0.0f);
                    // Difficulty built from the level's difficulty and day time only.
                    DifficultyInstance safeDifficulty = new DifficultyInstance(
                        serverLevel.m_46791_(), serverLevel.m_46468_(), 0L, 0.0f);
                    // Initialized as an event spawn with no group data or tag before being added
                    // to the level.
                    merchant.m_6518_(serverLevel, safeDifficulty, MobSpawnType.EVENT, null, null);
                    serverLevel.m_7967_(merchant);
                }
            } catch (Throwable ignored) {
            }
        }));
    }
}
