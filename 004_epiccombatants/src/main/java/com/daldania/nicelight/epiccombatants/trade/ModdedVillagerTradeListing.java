/*
 * Builds one villager offer per call, in a direction fixed at construction. Sell listings ask
 * ModItemClassifier for an item that matches the profession at a tier capped at 3. The classified
 * item then builds its own bronze-priced offer, with uses and experience derived from the tier.
 * Buy listings go through createPurchasingOffer, which picks an item and amount the villager takes
 * from the player in exchange for bronze coins. Both directions return null for a null profession
 * or either of two excluded professions, and sell listings also return null when the classifier
 * finds nothing.
 */
package com.daldania.nicelight.epiccombatants.trade;

import com.daldania.nicelight.epiccombatants.registry.ModItems;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;

import org.jetbrains.annotations.Nullable;

/**
 * Villager trade listing that sells items picked by ModItemClassifier
 * for bronze coins, or buys common materials from the player for
 * bronze coins.
 *
 * Handles both sell and buy directions.
 */
public class ModdedVillagerTradeListing implements VillagerTrades.ItemListing {

    private final VillagerProfession profession;
    private final int tier;
    /**
     * True makes this a buy offer in which the player hands over materials for coins; false makes
     * it a sell offer for a classified item.
     */
    private final boolean isPurchasingFromPlayer;

    public ModdedVillagerTradeListing(VillagerProfession profession,
                                       int tier,
                                       boolean isPurchasingFromPlayer) {
        this.profession = profession;
        this.tier = tier;
        this.isPurchasingFromPlayer = isPurchasingFromPlayer;
    }

    @Nullable
    @Override
    public net.minecraft.world.item.trading.MerchantOffer m_213663_(Entity trader,
            RandomSource random) {
        // Returns null before any random draw for a null profession and for f_35585_ and f_35596_,
        // so those villagers get no added trade from this listing.
        if (profession == null
                || profession == VillagerProfession.f_35585_
                || profession == VillagerProfession.f_35596_) {
            return null;
        }

        if (isPurchasingFromPlayer) {
            return createPurchasingOffer(profession, tier, random);
        }

        // Sell trades cap the item tier at 3
        int effectiveTier = Math.min(3, tier);

        // When the classifier returns null, the listing produces no offer for this slot.
        ModItemClassifier.ClassifiedItem classified =
            ModItemClassifier.getRandomItemForProfession(profession, effectiveTier, random);
        if (classified == null) return null;

        // For example, tier 2 gives 10 uses and 8 xp. Tier 5 is capped to 3 for the item and the
        // uses (9), but xp takes the raw tier and gives 20. Since the effective tier never exceeds
        // 3, uses never fall below 9.
        int maxUses = Math.max(4, 12 - effectiveTier);
        int xp = Math.max(2, tier * 4);

        return classified.createVillagerBronzeOffer(maxUses, xp);
    }

    /**
     * Chooses the item, count and coin reward by profession and tier, drawing from random only in
     * branches that need it. Every path ends in a 16-use offer with tier * 2 xp and a 0.05 price
     * multiplier.
     */
    private MerchantOffer createPurchasingOffer(VillagerProfession prof,
                                                 int tier,
                                                 RandomSource random) {
        Item buyItem;
        int buyCount;
        int rewardBronze;

        // These two professions share a ladder. Tiers up to 2 take 16 of one item for 1 coin,
        // tiers 3 and 4 take 32 ingots for 2 coins, and higher tiers take a single item for 4 or
        // 10 coins on a coin flip.
        if (prof == VillagerProfession.f_35599_
                || prof == VillagerProfession.f_35598_) {
            if (tier <= 2) {
                buyItem = Items.f_42416_; // Iron Ingot
                buyCount = 16;
                rewardBronze = 1;
            } else if (tier <= 4) {
                // Tries the second keyword only when the first finds nothing. Even when an ingot
                // is found, a coin flip may fall back to Items.f_42416_, and both outcomes pay the
                // same 2 coins for 32.
                ModItemClassifier.ClassifiedItem modIngot =
                    ModItemClassifier.getIngotByKeyword("steel", random);
                if (modIngot == null)
                    modIngot = ModItemClassifier.getIngotByKeyword("silver", random);
                if (modIngot != null && random.m_188499_()) {
                    buyItem = modIngot.item;
                    buyCount = 32;
                    rewardBronze = 2;
                } else {
                    buyItem = Items.f_42416_;
                    buyCount = 32;
                    rewardBronze = 2;
                }
            } else {
                if (random.m_188499_()) {
                    buyItem = Items.f_42415_; // Diamond
                    buyCount = 1;
                    rewardBronze = 4;
                } else {
                    buyItem = Items.f_42418_; // Netherite
                    buyCount = 1;
                    rewardBronze = 10;
                }
            }
        } else if (prof == VillagerProfession.f_35586_) {
            // Tiers up to 2 take 24 items and tiers 3 and 4 take 64, each for one coin. Tier 5 and
            // above instead pays 4 coins for a single item.
            if (tier <= 2) {
                buyItem = Items.f_42454_;
                buyCount = 24;
                rewardBronze = 1;
            } else if (tier <= 4) {
                buyItem = Items.f_151052_;
                buyCount = 64;
                rewardBronze = 1;
            } else {
                buyItem = Items.f_42415_; // Diamond
                buyCount = 1;
                rewardBronze = 4;
            }
        } else if (prof == VillagerProfession.f_35589_) {
            // Picks one of four items with equal chance; each pays one coin, for 32, 24, 16 or 16
            // of the item.
            int lootType = random.m_188503_(4);
            if (lootType == 0) {
                buyItem = Items.f_42583_;
                buyCount = 32;
                rewardBronze = 1;
            } else if (lootType == 1) {
                buyItem = Items.f_42500_;
                buyCount = 24;
                rewardBronze = 1;
            } else if (lootType == 2) {
                buyItem = Items.f_42591_;
                buyCount = 16;
                rewardBronze = 1;
            } else {
                buyItem = Items.f_42403_;
                buyCount = 16;
                rewardBronze = 1;
            }
        } else if (prof == VillagerProfession.f_35592_) {
            buyItem = Items.f_42402_;
            buyCount = 24;
            rewardBronze = 1;
        } else {
            // Generic buy
            int oreType = random.m_188503_(3);
            // Any profession not matched above draws one of three items with equal chance, and
            // each pays a single coin.
            if (oreType == 0) {
                buyItem = Items.f_42413_; // Coal
                buyCount = 64;
                rewardBronze = 1;
            } else if (oreType == 1) {
                buyItem = Items.f_151050_;
                buyCount = 32;
                rewardBronze = 1;
            } else {
                buyItem = Items.f_151051_;
                buyCount = 64;
                rewardBronze = 1;
            }
        }

        ItemStack costA = new ItemStack(buyItem, buyCount);
        // Every reward set above lies between 1 and 10, so the 1..64 clamp leaves it unchanged.
        ItemStack result = new ItemStack(ModItems.BRONZE_COIN.get(),
            Math.min(64, Math.max(1, rewardBronze)));

        // Experience grows with the tier, so tier 3 gives 6 xp and tier 5 gives 10.
        return new MerchantOffer(costA, result, 16, tier * 2, 0.05f);
    }
}
