/*
 * Builds the list of trades an NPC offers, chosen by an integer id, where each trade is up to two
 * cost stacks and one result stack. getTrades picks a branch by id, and that branch calls small
 * helpers that look each item up in the Forge item registry by its "namespace:path" string. Any id
 * that does not resolve to an item is skipped without error. Trades are held in a fresh list on
 * each call, so no state is shared between calls. The order of the list is the order of the helper
 * calls, with each buy trade followed by its sell-back trade where one is added.
 */
package com.daldania.nicelight.network;

import com.daldania.nicelight.ItemRegistry;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * One offer as three stacks, where cost1 and cost2 are what the player pays and result is what
 * they get. Single-cost trades put ItemStack.f_41583_ in cost2 instead of null.
 */
public class CustomTrade {
    /**
     * First payment stack; every helper here fills it with either the currency or the traded item.
     */
    public final ItemStack cost1;
    /**
     * Second payment stack; every trade built in this file leaves it as ItemStack.f_41583_ through
     * the two-argument constructor.
     */
    public final ItemStack cost2;
    /**
     * Stack handed to the player; for sell-back trades this is the currency stack.
     */
    public final ItemStack result;

    /**
     * Stores the given stacks as they are, without null checks.
     */
    public CustomTrade(ItemStack cost1, ItemStack cost2, ItemStack result) {
        this.cost1 = cost1;
        this.cost2 = cost2;
        this.result = result;
    }

    /**
     * Single-cost form used by every helper here; it delegates to the three-argument constructor
     * so that cost2 is never null.
     */
    public CustomTrade(ItemStack cost1, ItemStack result) {
        this(cost1, ItemStack.f_41583_, result);
    }

    /**
     * Returns a new mutable list of trades for the given id. The ids 102/22, 103/23 and 104/24
     * each select one catalogue, and any other id gives an empty list. Every call redoes all the
     * registry lookups and builds new stacks, so callers get independent lists.
     */
    public static List<CustomTrade> getTrades(int npcId) {
        // The list is filled in call order, and the returned order depends on this, for example a
        // buy trade followed by its sell-back.
        List<CustomTrade> trades = new ArrayList<>();
        // Both currency items are resolved before the id check, so even an id that matches no
        // branch calls ItemRegistry.ENTERMIE.get() and ItemRegistry.EMTERMIRTO.get().
        Item entermie = ItemRegistry.ENTERMIE.get();
        Item emtermirto = ItemRegistry.EMTERMIRTO.get();

        // Each branch accepts two ids, and either id of a pair gives an identical list.
        if (npcId == 102 || npcId == 22) {
            // Each call adds a buy and a sell at the same price. Here 3 emtermirto buys one egg,
            // and one egg sells back for 3 emtermirto. If the mod id is not registered, neither
            // trade is added.
            addSimpleTradeBidirectional(trades, emtermirto, 3, "bookofdragons:nightfury_egg");
            addSimpleTradeBidirectional(trades, emtermirto, 3, "bookofdragons:lightfury_egg");
            addSimpleTradeBidirectional(trades, emtermirto, 3, "bookofdragons:deadly_nadder_egg");
            addSimpleTradeBidirectional(trades, emtermirto, 3, "bookofdragons:gronckle_egg");
            addSimpleTradeBidirectional(trades, emtermirto, 3, "bookofdragons:monstrous_nightmare_egg");
            // Lower prices in this branch only change the currency count; the item count stays 1
            // through the four-argument overload.
            addSimpleTradeBidirectional(trades, emtermirto, 2, "bookofdragons:dragon_whistle");
            addSimpleTradeBidirectional(trades, emtermirto, 2, "bookofdragons:rattlestaff");
            addSimpleTradeBidirectional(trades, emtermirto, 5, "bookofdragons:nightfury_scale_chestplate");
            addSimpleTradeBidirectional(trades, emtermirto, 3, "bookofdragons:nightfury_scale_boots");
            addSimpleTradeBidirectional(trades, emtermirto, 2, "bookofdragons:nightfury_scales");
            addSimpleTradeBidirectional(trades, emtermirto, 1, "bookofdragons:book_of_dragons");
        }
        else if (npcId == 103 || npcId == 23) {
            // Scroll trades in this branch are one-way: 25 entermie buys a scroll holding this
            // spell at level 10. The level is the last argument, and the price is the third, taken
            // as the currency count.
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:fireball", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:firebolt", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:fire_arrow", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:fire_breath", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:blaze_storm", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:burning_dash", 5);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:flaming_barrage", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:flaming_strike", 5);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:heat_surge", 5);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:magma_bomb", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:raise_hell", 6);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:scorch", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:wall_of_fire", 6);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:cone_of_cold", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:frost_step", 5);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:frostbite", 5);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:frostwave", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:ice_block", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:ice_spikes", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:ice_tomb", 5);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:icicle", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:ray_of_frost", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:snowball", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:summon_polar_bear", 5);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:electrocute", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:lightning_bolt", 5);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:lightning_lance", 10);
            addIronSpellScrollBidirectional(trades, entermie, 20, "irons_spellbooks:charge", 3);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:shockwave", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:thunder_step", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:thunderstorm", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:volt_strike", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:ascension", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:ball_lightning", 5);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:chain_lightning", 10);
            // With level 1, the stored spell level is 1; the level is passed through as given,
            // without clamping to any range.
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:angel_wing", 1);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:blessing_of_life", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:cleanse", 5);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:cloud_of_regeneration", 5);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:divine_smite", 5);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:fortify", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:greater_heal", 5);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:guiding_bolt", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:haste", 5);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:heal", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:healing_circle", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:sunbeam", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:wisp", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:blood_slash", 5);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:blood_step", 5);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:acupuncture", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:blood_needles", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:devour", 5);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:heartstop", 5);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:raise_dead", 2);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:ray_of_siphoning", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:sacrifice", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:wither_skull", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:black_hole", 6);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:starfall", 6);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:portal", 1);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:dragon_breath", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:shadow_slash", 5);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:teleport", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:counterspell", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:echoing_strikes", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:evasion", 5);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:summon_swords", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:magic_arrow", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:magic_missile", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:recall", 1);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:summon_ender_chest", 1);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:arrow_volley", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:chain_creeper", 6);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:fang_strike", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:fang_ward", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:firecracker", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:gust", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:invisibility", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:lob_creeper", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:shield", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:slow", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:spectral_hammer", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:summon_horse", 1);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:summon_vex", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:throw", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:wololo", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:acid_orb", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:blight", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:earthquake", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:firefly_swarm", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:gluttony", 5);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:oakskin", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:poison_arrow", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:poison_breath", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:poison_splash", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:root", 10);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:spider_aspect", 5);
            addIronSpellScrollBidirectional(trades, entermie, 30, "irons_spellbooks:stomp", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:touch_dig", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:abyssal_shroud", 3);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:eldritch_blast", 10);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:planar_sight", 1);
            addIronSpellScrollBidirectional(trades, entermie, 35, "irons_spellbooks:pocket_dimension", 1);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:sculk_tentacles", 10);
            addIronSpellScrollBidirectional(trades, entermie, 40, "irons_spellbooks:sonic_boom", 10);
            addIronSpellScrollBidirectional(trades, entermie, 25, "irons_spellbooks:telekinesis", 1);
            // Artifact trades work the same way as simple trades but always use a count of 1. Here
            // 2 emtermirto buys the necklace, and the necklace sells back for 2 emtermirto.
            addArtifactTradeBidirectional(trades, emtermirto, 2, "artifacts:cross_necklace");
            addArtifactTradeBidirectional(trades, emtermirto, 2, "artifacts:panic_necklace");
            addArtifactTradeBidirectional(trades, emtermirto, 2, "artifacts:cloud_in_a_bottle");
            addArtifactTradeBidirectional(trades, emtermirto, 2, "artifacts:obsidian_skull");
            addArtifactTradeBidirectional(trades, emtermirto, 2, "artifacts:antidote_vessel");
            addArtifactTradeBidirectional(trades, emtermirto, 5, "artifacts:fire_gauntlet");
            addArtifactTradeBidirectional(trades, emtermirto, 5, "artifacts:power_glove");
            addArtifactTradeBidirectional(trades, emtermirto, 5, "artifacts:vampiric_glove");
            addArtifactTradeBidirectional(trades, emtermirto, 5, "artifacts:charm_of_sinking");
            addArtifactTradeBidirectional(trades, emtermirto, 5, "artifacts:helium_flamingo");
            // The stone is looked up by hand because it is the currency, not the traded item. The
            // helper calls below need it as an Item, not a string id.
            Item abilityStone = (Item) ForgeRegistries.ITEMS.getValue(new ResourceLocation("epicskills", "ability_stone"));
            // If the stone's mod is missing, the lookup gives null or Items.f_41852_. In that case
            // the whole block of stone trades is skipped, while the scroll and artifact trades
            // above stay in the list.
            if (abilityStone != null && abilityStone != Items.f_41852_) {
                // One stone buys one eye, and one eye sells back for one stone. The currency is
                // abilityStone, not emtermirto.
                addSimpleTradeBidirectional(trades, abilityStone, 1, "cataclysm:abyss_eye");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "cataclysm:mech_eye");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "cataclysm:void_eye");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "cataclysm:monstrous_eye");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "cataclysm:flame_eye");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "cataclysm:storm_eye");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "cataclysm:desert_eye");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "cataclysm:cursed_eye");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "mowziesmobs:ice_crystal");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "mowziesmobs:sol_visage");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "saintsdragons:raevyx_scale");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "saintsdragons:cindervane_scale");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "saintsdragons:varasuchus_scale");
                addSimpleTradeBidirectional(trades, abilityStone, 1, "aatrox:darkin_fragment");
            }
        }
        else if (npcId == 104 || npcId == 24) {
            // This branch only uses addOneWayTrade, so nothing can be sold back. The first trade
            // is priced in entermie (2 for a waystone) and every later one in emtermirto.
            addOneWayTrade(trades, entermie, 2, "waystones:blackstone_waystone");
            addOneWayTrade(trades, emtermirto, 50, "darkdoppelganger:elder_necklace");
            addOneWayTrade(trades, emtermirto, 50, "darkdoppelganger:summons_necklace");
            addOneWayTrade(trades, emtermirto, 50, "darkdoppelganger:doppelganger_ring");
            // Prices are plain stack counts, so 55 emtermirto means one stack of count 55. All
            // prices in this file stay at or below 55.
            addOneWayTrade(trades, emtermirto, 55, "aatrox:aatrox_sword");
            addOneWayTrade(trades, emtermirto, 55, "aatrox:bloodmoon_aatrox_sword");
            addOneWayTrade(trades, emtermirto, 50, "aatrox:drx_aatrox_sword");
            addOneWayTrade(trades, emtermirto, 50, "aatrox:justicar_aatrox_sword");
            addOneWayTrade(trades, emtermirto, 50, "aatrox:lunar_eclipse_aatrox_sword");
            addOneWayTrade(trades, emtermirto, 50, "aatrox:mecha_aatrox_sword");
            addOneWayTrade(trades, emtermirto, 55, "aatrox:prestige_aatrox_sword");
            addOneWayTrade(trades, emtermirto, 55, "aatrox:prestige_drx_aatrox_sword");
            addOneWayTrade(trades, emtermirto, 50, "aatrox:primordian_aatrox_sword");
            addOneWayTrade(trades, emtermirto, 50, "aatrox:victorious_aatrox_sword");
            addOneWayTrade(trades, emtermirto, 25, "wom:evil_tachi");
            addOneWayTrade(trades, emtermirto, 55, "wom:blackstar");
            addOneWayTrade(trades, emtermirto, 30, "wom:hollow_longsword");
            addOneWayTrade(trades, emtermirto, 55, "wom:jabberwocky");
            addOneWayTrade(trades, emtermirto, 45, "wom:moonless");
            addOneWayTrade(trades, emtermirto, 45, "wom:solar");
            addOneWayTrade(trades, emtermirto, 40, "wom:agony");
            addOneWayTrade(trades, emtermirto, 40, "wom:antitheus");
            addOneWayTrade(trades, emtermirto, 40, "wom:napoleon");
            addOneWayTrade(trades, emtermirto, 40, "wom:tormented_mind");
            addOneWayTrade(trades, emtermirto, 45, "wom:herrscher");
            addOneWayTrade(trades, emtermirto, 45, "wom:ruine");
            addOneWayTrade(trades, emtermirto, 45, "wom:satsujin");
            addOneWayTrade(trades, emtermirto, 55, "wom:gesetz");
            addOneWayTrade(trades, emtermirto, 30, "wom:nova");
            addOneWayTrade(trades, emtermirto, 40, "wom:orbit");
            addOneWayTrade(trades, emtermirto, 30, "simplyswords:whisperwind");
            addOneWayTrade(trades, emtermirto, 30, "simplyswords:wickpiercer");
            addOneWayTrade(trades, emtermirto, 30, "simplyswords:twisted_blade");
            addOneWayTrade(trades, emtermirto, 30, "simplyswords:magiblade");
            addOneWayTrade(trades, emtermirto, 30, "simplyswords:arcanethyst");
            addOneWayTrade(trades, emtermirto, 30, "simplyswords:bramblethorn");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:decaying_relic");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:emberblade");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:emberlash");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:flamewind");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:frostfall");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:hiveheart");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:icewhisper");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:magiscythe");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:magispear");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:molten_edge");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:ribboncleaver");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:shadowsting");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:slumbering_lichblade");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:tainted_relic");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:tempest");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:thunderbrand");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:toxic_longsword");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:watching_warglaive");
            addOneWayTrade(trades, emtermirto, 35, "simplyswords:waxweaver");
            addOneWayTrade(trades, emtermirto, 40, "simplyswords:brimstone_claymore");
            addOneWayTrade(trades, emtermirto, 40, "simplyswords:enigma");
            addOneWayTrade(trades, emtermirto, 40, "simplyswords:mjolnir");
            addOneWayTrade(trades, emtermirto, 40, "simplyswords:soulkeeper");
            addOneWayTrade(trades, emtermirto, 40, "simplyswords:soulpyre");
            addOneWayTrade(trades, emtermirto, 40, "simplyswords:soulrender_demon");
            addOneWayTrade(trades, emtermirto, 40, "simplyswords:soulstealer");
            addOneWayTrade(trades, emtermirto, 40, "simplyswords:storms_edge");
            addOneWayTrade(trades, emtermirto, 40, "simplyswords:waking_lichblade");
            addOneWayTrade(trades, emtermirto, 40, "simplyswords:watcher_claymore");
            addOneWayTrade(trades, emtermirto, 45, "simplyswords:caelestis");
            addOneWayTrade(trades, emtermirto, 45, "simplyswords:harbinger");
            addOneWayTrade(trades, emtermirto, 45, "simplyswords:hearthflame");
            addOneWayTrade(trades, emtermirto, 45, "simplyswords:livyatan");
            addOneWayTrade(trades, emtermirto, 45, "simplyswords:righteous_relic");
            addOneWayTrade(trades, emtermirto, 45, "simplyswords:stars_edge");
            addOneWayTrade(trades, emtermirto, 45, "simplyswords:stormbringer");
            addOneWayTrade(trades, emtermirto, 50, "simplyswords:awakened_lichblade_demon");
            addOneWayTrade(trades, emtermirto, 50, "cataclysm:the_incinerator");
            addOneWayTrade(trades, emtermirto, 45, "cataclysm:infernal_forge");
            addOneWayTrade(trades, emtermirto, 45, "cataclysm:void_forge");
            addOneWayTrade(trades, emtermirto, 40, "cataclysm:zweiender");
            addOneWayTrade(trades, emtermirto, 35, "cataclysm:tidal_claws");
            addOneWayTrade(trades, emtermirto, 35, "cataclysm:coral_bardiche");
            addOneWayTrade(trades, emtermirto, 35, "cataclysm:coral_spear");
            addOneWayTrade(trades, emtermirto, 35, "cataclysm:khopesh");
            addOneWayTrade(trades, emtermirto, 35, "cataclysm:meat_shredder");
            addOneWayTrade(trades, emtermirto, 40, "cataclysm:the_immolator");
            addOneWayTrade(trades, emtermirto, 45, "epicfight_awaken:rage_of_flame");
            addOneWayTrade(trades, emtermirto, 45, "epicfight_awaken:will_of_king");
            addOneWayTrade(trades, emtermirto, 35, "epicfightx:efx_uchigatana");
            addOneWayTrade(trades, emtermirto, 45, "epicfightx:eternal_night_scythe");
            addOneWayTrade(trades, emtermirto, 40, "epicfightx:great_tachi");
            addOneWayTrade(trades, emtermirto, 40, "epicfightx:yoto");
            addOneWayTrade(trades, emtermirto, 35, "epicfight_dd:backhand_blade");
            addOneWayTrade(trades, emtermirto, 35, "epicfight_dd:bonecutting_saw");
            addOneWayTrade(trades, emtermirto, 35, "epicfight_dd:saber");
            addOneWayTrade(trades, emtermirto, 40, "epicfight_dd:milady");
            addOneWayTrade(trades, emtermirto, 35, "epicfight_dd:blood_ritus_dagger");
            addOneWayTrade(trades, emtermirto, 35, "epicfight_dd:night_ritus_dagger");
            addOneWayTrade(trades, emtermirto, 30, "epicfight_dd:steelaxe");
            addOneWayTrade(trades, emtermirto, 30, "epicfight_dd:herb_sickle");
            addOneWayTrade(trades, emtermirto, 30, "epicfight_dd:war_sickle");
            addOneWayTrade(trades, emtermirto, 50, "efn:crescent_moon");
            addOneWayTrade(trades, emtermirto, 55, "efn:crimson_moon");
            addOneWayTrade(trades, emtermirto, 45, "efn:exsiliumgladius");
            addOneWayTrade(trades, emtermirto, 50, "efn:fire_exsiliumgladius");
            addOneWayTrade(trades, emtermirto, 35, "efn:nf_shortsword");
            addOneWayTrade(trades, emtermirto, 45, "efn:sword_of_pioneer");
        }
        // If the id matches no branch, this is the empty list created above and never null.
        return trades;
    }

    /**
     * Shorthand that fixes the traded item count at 1.
     */
    private static void addSimpleTradeBidirectional(List<CustomTrade> list, Item currency, int cost, String itemId) {
        addSimpleTradeBidirectional(list, currency, cost, itemId, 1);
    }

    /**
     * Adds two mirrored trades: currency×cost for item×itemCount, then item×itemCount for
     * currency×cost. Both stacks are separate ItemStack instances, so changing one trade's stack
     * does not touch the other.
     */
    private static void addSimpleTradeBidirectional(List<CustomTrade> list, Item currency, int cost, String itemId, int itemCount) {
        // Splitting "cataclysm:abyss_eye" gives ["cataclysm", "abyss_eye"]. A third segment, as in
        // "a:b:c", is ignored, because only parts[0] and parts[1] are read.
        String[] parts = itemId.split(":");
        // An id with no colon splits into one part, and the method returns without adding
        // anything. String.split also drops trailing empty strings, so "mod:" gives one part as
        // well.
        if (parts.length < 2) return;
        // The lookup happens at call time, so an item from a mod that is not loaded simply fails
        // the check below.
        Item item = (Item) ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0], parts[1]));
        // Both null and Items.f_41852_ count as "no such item"; in either case both trades are
        // skipped, so one direction is never added without the other.
        if (item != null && item != Items.f_41852_) {
            // Buy direction: the currency stack is cost1 and the item stack is the result.
            list.add(new CustomTrade(new ItemStack(currency, cost), new ItemStack(item, itemCount)));
            // Sell direction: the same pair with the roles swapped, so the player gets back
            // exactly what they paid.
            list.add(new CustomTrade(new ItemStack(item, itemCount), new ItemStack(currency, cost)));
        }
    }

    /**
     * Builds one scroll stack for the spell and level, then adds a single trade of currency×cost
     * for that scroll; no reverse trade is added. It quietly returns without adding anything if
     * the scroll item itself is not registered.
     */
    private static void addIronSpellScrollBidirectional(List<CustomTrade> list, Item currency, int cost, String spellId, int spellLevel) {
        // The scroll item is looked up again on every call, once for each spell listed in
        // getTrades.
        Item scroll = (Item) ForgeRegistries.ITEMS.getValue(new ResourceLocation("irons_spellbooks", "scroll"));
        // Returns before any spell handling, so a missing scroll item drops the trade even when
        // the spell could be found.
        if (scroll == null || scroll == Items.f_41852_) return;

        // A single scroll with count 1. The spell data is written into this stack below, whichever
        // path is taken.
        ItemStack scrollStack = new ItemStack(scroll);

        // Catching Throwable rather than Exception means that linkage errors from the
        // SpellRegistry or ISpellContainer calls also fall back to writing the NBT by hand,
        // instead of aborting getTrades.
        try {
            // The full "irons_spellbooks:name" string is passed unchanged as the spell id.
            AbstractSpell spell = SpellRegistry.getSpell(spellId);
            // Compared by identity with SpellRegistry.none(), so an unknown id that resolves to
            // that placeholder goes to the manual path like a null result.
            if (spell != null && spell != SpellRegistry.none()) {
                // Called for its effect on scrollStack; any return value is ignored, and the same
                // stack is what gets traded below.
                ISpellContainer.createScrollContainer(spell, spellLevel, scrollStack);
            } else {
                // Spell not registered: write the spell container NBT by hand
                CompoundTag tag = scrollStack.m_41784_();
                // Container compound that gets stored under the key "ISpellContainer" in the
                // stack's tag from m_41784_.
                CompoundTag spellContainer = new CompoundTag();
                ListTag spells = new ListTag();
                CompoundTag spellTag = new CompoundTag();
                // For fireball at level 10, the entry holds id "irons_spellbooks:fireball", level
                // 10 and index 0. The id is stored even though the registry did not return a spell
                // for it.
                spellTag.m_128359_("id", spellId);
                spellTag.m_128405_("level", spellLevel);
                // Index 0 places the only spell in the first slot, which matches the maxSpells of
                // 1 written below.
                spellTag.m_128405_("index", 0);
                spells.add(spellTag);
                spellContainer.m_128365_("data", spells);
                // One slot, with mustEquip and spellWheel both false. This fixes the container's
                // shape no matter which spell is written.
                spellContainer.m_128405_("maxSpells", 1);
                spellContainer.m_128379_("mustEquip", false);
                spellContainer.m_128379_("spellWheel", false);
                // Stored in the tag from m_41784_, so the data goes into the stack's own tag
                // rather than into a detached compound.
                tag.m_128365_("ISpellContainer", spellContainer);
            }
        } catch (Throwable e) {
            // Spell API unavailable: same hand-written spell container NBT
            CompoundTag tag = scrollStack.m_41784_();
            // Builds the same layout as the else branch: one entry (id, level, index 0), maxSpells
            // 1, and mustEquip and spellWheel both false.
            CompoundTag spellContainer = new CompoundTag();
            ListTag spells = new ListTag();
            CompoundTag spellTag = new CompoundTag();
            spellTag.m_128359_("id", spellId);
            spellTag.m_128405_("level", spellLevel);
            spellTag.m_128405_("index", 0);
            spells.add(spellTag);
            spellContainer.m_128365_("data", spells);
            spellContainer.m_128405_("maxSpells", 1);
            spellContainer.m_128379_("mustEquip", false);
            spellContainer.m_128379_("spellWheel", false);
            tag.m_128365_("ISpellContainer", spellContainer);
        }

        // Reached on every path that passed the scroll check. The result is scrollStack.m_41777_()
        // rather than scrollStack itself, and the cost is currency×cost, for example 25 entermie.
        list.add(new CustomTrade(new ItemStack(currency, cost), scrollStack.m_41777_()));
    }

    /**
     * Mirrors the two-way item trade with a fixed count of 1: currency×cost buys the artifact, and
     * the artifact sells back for currency×cost.
     */
    private static void addArtifactTradeBidirectional(List<CustomTrade> list, Item currency, int cost, String artifactId) {
        String[] parts = artifactId.split(":");
        // Same id rule as the other helpers: fewer than two colon-separated parts adds nothing.
        if (parts.length < 2) return;
        Item artifact = (Item) ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0], parts[1]));
        // Null or Items.f_41852_ means the artifact's mod is absent, and both directions are
        // skipped together.
        if (artifact != null && artifact != Items.f_41852_) {
            // Buy first, then sell, so in the list the two always sit next to each other in this
            // order.
            list.add(new CustomTrade(new ItemStack(currency, cost), new ItemStack(artifact, 1)));
            list.add(new CustomTrade(new ItemStack(artifact, 1), new ItemStack(currency, cost)));
        }
    }

    /**
     * Adds only the buy direction: currency×cost for one of the item. For example, 50 emtermirto
     * buys one elder_necklace, and there is no way to trade it back here.
     */
    private static void addOneWayTrade(List<CustomTrade> list, Item currency, int cost, String itemId) {
        String[] parts = itemId.split(":");
        // An id without a namespace separator is dropped, just as in the two-way helpers.
        if (parts.length < 2) return;
        Item item = (Item) ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0], parts[1]));
        // Skips the trade if the id resolves to null or to Items.f_41852_, so a catalogue entry
        // from a mod that is not loaded leaves nothing in the list.
        if (item != null && item != Items.f_41852_) {
            // The item count is always 1 here; only the currency count changes between entries.
            list.add(new CustomTrade(new ItemStack(currency, cost), new ItemStack(item, 1)));
        }
    }
}
