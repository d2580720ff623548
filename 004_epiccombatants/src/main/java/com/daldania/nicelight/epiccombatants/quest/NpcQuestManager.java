/*
 * Builds, caches and serves three-stage item-delivery quests for the mod's NPCs, and finds surface
 * structures an NPC can lead a player toward. getQuestsForNpc turns an NPC into its quest list:
 * buildQuestsForNpc picks items by NPC type and variant, resolving mod items against the Forge
 * registry with vanilla fallbacks, then applyEconomyAndCoinBalance replaces the listed coins with
 * one seeded coin roll, and the result is kept in the shared CACHED_QUESTS map. The epicquest
 * commands and handleQuestInteraction use the NPC's combo tier minus one as the stage index into
 * that list. A quest goes from accept or guide, to submit (items taken, tier raised, pending
 * reward stored on the NPC), to claim (rewards paid, pending reward cleared). Guiding scans loaded
 * chunks with findNearestQuestStructureInLoadedChunks first and runs the slower generator-based
 * findNearestQuestStructureDeep only when that finds nothing.
 */
package com.daldania.nicelight.epiccombatants.quest;

import com.daldania.nicelight.epiccombatants.NicelightEpicCombatants;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.entity.ai.EpicNpcGuideGoal;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcCrusaderPaladin;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcImperialLancer;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcKatanaMaster;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcRoyalBerserker;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcShadowAssassin;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;
import com.daldania.nicelight.epiccombatants.network.ModMessages;
import com.daldania.nicelight.epiccombatants.network.OpenNpcDialoguePacket;
import com.daldania.nicelight.epiccombatants.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Holds only static members, so every NPC and every command shares the same CACHED_QUESTS map and
 * the same lookup helpers. Nothing here needs an instance, and callers reach everything through
 * the class name.
 */
public class NpcQuestManager {

    /**
     * Walks candidateIds in the order given and returns the first one that parses, is present in
     * ForgeRegistries.ITEMS and maps to an item that is neither null nor Items.f_41852_. If none
     * qualifies, the fallback is returned, and that includes the case of an empty id list.
     * Example: with ("cataclysm:black_steel_ingot", "magistuarmory:steel_ingot") and only the
     * second id registered, the magistuarmory item is returned. Quest definitions depend on this
     * order, because the first installed id wins.
     */
    public static Item resolveItem(Item fallbackVanillaItem, String... candidateIds) {
        for (String id : candidateIds) {
            try {
                // Parsing sits inside the try, so a malformed id string throws into the empty
                // catch and the loop simply moves on to the next candidate.
                ResourceLocation loc = ResourceLocation.m_135820_(id);
                // containsKey is checked before getValue so that an unknown id is skipped
                // outright. A registry default returned for a missing key can never stand in for a
                // real match.
                if (loc != null && ForgeRegistries.ITEMS.containsKey(loc)) {
                    Item item = ForgeRegistries.ITEMS.getValue(loc);
                    // Items.f_41852_ is rejected just like null, so a registry hit on that item
                    // counts as not found and the search continues.
                    if (item != null && item != Items.f_41852_) {
                        return item;
                    }
                }
            } catch (Throwable ignored) {}
        }
        // Reached only when every candidate was missing, malformed or rejected. Callers such as
        // buildQuestsForNpc compare the result with their fallback by reference to tell which
        // branch was taken.
        return fallbackVanillaItem;
    }

    /**
     * Single-id overload with the arguments swapped. It delegates to the varargs version, so the
     * lookup and fallback rules are the same.
     */
    public static Item resolveItem(String modItemId, Item fallbackVanillaItem) {
        return resolveItem(fallbackVanillaItem, modItemId);
    }

    /**
     * Same search as resolveItem, but the first match is wrapped in a new ItemStack of the
     * requested count. A fresh stack is built on every call, so two quests that resolve the same
     * ids never share a stack instance.
     */
    public static ItemStack resolveItemStack(Item fallbackVanillaItem, int count, String... candidateIds) {
        for (String id : candidateIds) {
            try {
                ResourceLocation loc = ResourceLocation.m_135820_(id);
                if (loc != null && ForgeRegistries.ITEMS.containsKey(loc)) {
                    Item item = ForgeRegistries.ITEMS.getValue(loc);
                    if (item != null && item != Items.f_41852_) {
                        return new ItemStack(item, count);
                    }
                }
            } catch (Throwable ignored) {}
        }
        // The fallback stack gets the same count as a matched stack. For example, a count of 2
        // yields two of the vanilla fallback item when no mod item is present.
        return new ItemStack(fallbackVanillaItem, count);
    }

    /**
     * Single-id variant that returns fallbackStack itself when the id fails. In that case the
     * count argument is ignored and the caller's stack, with its own count, is handed back as the
     * same reference.
     */
    public static ItemStack resolveItemStack(String modItemId, int count, ItemStack fallbackStack) {
        try {
            ResourceLocation loc = ResourceLocation.m_135820_(modItemId);
            if (loc != null && ForgeRegistries.ITEMS.containsKey(loc)) {
                Item item = ForgeRegistries.ITEMS.getValue(loc);
                if (item != null && item != Items.f_41852_) {
                    return new ItemStack(item, count);
                }
            }
        } catch (Throwable ignored) {}
        return fallbackStack;
    }

    /**
     * Builds a one-item stack of Items.f_42589_ and passes it to PotionUtils.m_43549_ together
     * with the given potion. The reward lists use this helper and makeSplashPotion so that a
     * potion reward is a ready stack inside List.of.
     */
    public static ItemStack makePotion(net.minecraft.world.item.alchemy.Potion potion) {
        ItemStack stack = new ItemStack(net.minecraft.world.item.Items.f_42589_);
        net.minecraft.world.item.alchemy.PotionUtils.m_43549_(stack, potion);
        return stack;
    }

    /**
     * Identical to makePotion except that the base item is Items.f_42736_. Both helpers return a
     * new stack on every call.
     */
    public static ItemStack makeSplashPotion(net.minecraft.world.item.alchemy.Potion potion) {
        ItemStack stack = new ItemStack(net.minecraft.world.item.Items.f_42736_);
        net.minecraft.world.item.alchemy.PotionUtils.m_43549_(stack, potion);
        return stack;
    }

    /**
     * Appends exactly one coin stack to rewards, chosen by a Random seeded from the NPC and the
     * stage, so the same NPC and stage always get the same coin outcome. A rebuilt cache entry
     * therefore matches the old one. The silver, 8-bronze and 6-bronze rolls are tried in order
     * and the first hit returns. Otherwise 2 to 5 bronze coins are added. A null npc or a null
     * rewards list adds nothing.
     */
    public static void attachCoinReward(List<ItemStack> rewards, EpicNpcEntity npc, int stage) {
        if (npc == null || rewards == null) return;
        // The m_20148_ value supplies the seed bits. When it is null, the seed falls back to
        // getQuestVariant, so NPCs that share a variant then share coin outcomes.
        java.util.UUID u = npc.m_20148_();
        // Seed = mostBits XOR (leastBits*31 + (stage+1)*10007). For stage 0 the added term is
        // 10007, for stage 2 it is 30021, so each stage of one NPC gets a different seed. The long
        // arithmetic may wrap, which still gives a valid, repeatable seed.
        long seed = (u != null) ? (u.getMostSignificantBits() ^ (u.getLeastSignificantBits() * 31L + (stage + 1) * 10007L)) : (npc.getQuestVariant() * 31L + (stage + 1) * 10007L);
        // A freshly seeded java.util.Random replays the same sequence each time. Each nextInt
        // below consumes one value, so inserting or reordering a roll changes the result of every
        // later roll for every existing NPC.
        java.util.Random rng = new java.util.Random(seed);
        
        // 1. SILVER COIN: 1/500 chance
        if (rng.nextInt(500) == 0) {
            // The overall chances chain: silver 1/500; the 8-bronze stack (499/500)*(1/400), about
            // 0.25%; the 6-bronze stack about (499/500)*(399/400)*(1/300), about 0.33%. The
            // remainder falls through to the standard bronze roll.
            rewards.add(new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 1));
            // Returning right away keeps the one-coin-stack-per-quest rule, so a silver hit never
            // also draws bronze.
            return;
        }

        // 2. LUXURY BRONZE: 1/400 chance
        if (rng.nextInt(400) == 0) {
            rewards.add(new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), 8));
            return;
        }

        // 3. NORMAL BRONZE: 1/300 chance
        if (rng.nextInt(300) == 0) {
            rewards.add(new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), 6));
            return;
        }

        // 4. STANDARD BRONZE: 2 to 5 coins
        int bronzeCount = 2 + rng.nextInt(4); // 2 to 5 coins
        // nextInt(4) yields 0 to 3, so the count lies between 2 and 5. For example, a draw of 3
        // gives 5 bronze coins.
        rewards.add(new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), bronzeCount));
    }


    /**
     * Returns a new list the same length as rawQuests, with every field copied except rewardItems.
     * Stacks of BRONZE_COIN, SILVER_COIN and GOLD_COIN are dropped from each reward list, and one
     * attachCoinReward result is appended in their place. As a result, the coin stacks written in
     * buildQuestsForNpc, such as 20 silver or 3 gold, are discarded here. The list index i serves
     * as the stage, so rawQuests must be in stage order.
     */
    public static List<QuestEntry> applyEconomyAndCoinBalance(List<QuestEntry> rawQuests, EpicNpcEntity npc) {
        List<QuestEntry> balanced = new ArrayList<>();
        for (int i = 0; i < rawQuests.size(); i++) {
            QuestEntry entry = rawQuests.get(i);
            // A mutable ArrayList is needed because the raw reward lists come from List.of, which
            // cannot take the coin appended by attachCoinReward.
            List<ItemStack> newRewards = new ArrayList<>();
            
            // Remove any coins already present in the raw rewards to ensure consistent balancing
            for (ItemStack stack : entry.rewardItems) {
                // Non-coin stacks are kept as the same ItemStack instances, not copies.
                // handleClaimCommand copies each stack before giving it out, which keeps these
                // cached stacks unchanged.
                if (!stack.m_150930_(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get()) &&
                    !stack.m_150930_(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get()) &&
                    !stack.m_150930_(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get())) {
                    newRewards.add(stack);
                }
            }
            
            // Re-attach randomized coin rewards based on NPC UUID and stage
            attachCoinReward(newRewards, npc, i);
            
            // attachCoinReward has just run with stage index i, so the coin seed for the first
            // quest uses (0+1)*10007. The rebuilt QuestEntry keeps the title, dialogue and
            // completion keys, the required item, the count and the exp unchanged.
            balanced.add(new QuestEntry(
                entry.titleKey,
                entry.dialogueKey,
                entry.completionKey,
                entry.requiredItem,
                entry.requiredCount,
                entry.rewardExp,
                newRewards
            ));
        }
        return balanced;
    }

    /**
     * Shared cache of finished quest lists, keyed by the NPC's m_20148_ value or, when that is
     * null, by a class-name-plus-variant string. A ConcurrentHashMap lets lookups and inserts from
     * different threads proceed without corrupting the map. It holds more than 500 entries at most
     * briefly, because getQuestsForNpc clears it as a whole before inserting once that size is
     * passed.
     */
    private static final java.util.Map<Object, List<QuestEntry>> CACHED_QUESTS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Returns the cached list for the NPC, or builds, balances and caches it on a miss; a null NPC
     * gets an immutable empty list. Because an entry is built once per key, later changes in
     * installed mods or in the NPC's variant show up only after the map is cleared.
     */
    public static List<QuestEntry> getQuestsForNpc(EpicNpcEntity npc) {
        if (npc == null) return List.of();
        // The key mixes types: UUID objects for most NPCs, and Strings such as "<class
        // name>_<variant>" otherwise. Two keys of different types never compare equal, so the two
        // kinds cannot collide.
        Object cacheKey = npc.m_20148_() != null ? npc.m_20148_() : npc.getClass().getName() + "_" + npc.getQuestVariant();
        List<QuestEntry> cached = CACHED_QUESTS.get(cacheKey);
        // Every caller receives the same list object, which is a plain ArrayList. Any change a
        // caller makes to it would be seen by all later callers for this NPC.
        if (cached != null) return cached;
        // Overflow is handled by dropping every entry, not just the oldest. Rebuilding is
        // deterministic given the same registry contents, so a cleared NPC gets the same quests
        // and coins back.
        if (CACHED_QUESTS.size() > 500) CACHED_QUESTS.clear();
        
        // Build and balance the quests (coin rewards are assigned per NPC)
        List<QuestEntry> rawQuests = buildQuestsForNpc(npc);
        // Building and balancing are always done together, so the cache never holds an unbalanced
        // list. If two threads miss at the same moment, both build, and the later put overwrites
        // with an equal result.
        List<QuestEntry> result = applyEconomyAndCoinBalance(rawQuests, npc);
        
        // Inserted after the size check, so the map can grow one past the threshold before the
        // next insert clears it.
        CACHED_QUESTS.put(cacheKey, result);
        return result;
    }

    /**
     * Chooses a quest chain by NPC class through the instanceof chain, then by variant. Every
     * branch adds exactly three QuestEntry objects in stage order, with 600, 2200 and 6500 exp.
     * The handlers rely on this fixed order, because stage index i equals combo tier minus one.
     */
    private static List<QuestEntry> buildQuestsForNpc(EpicNpcEntity npc) {
        List<QuestEntry> quests = new ArrayList<>();
        // Math.abs leaves Integer.MIN_VALUE negative. For that value, variant % 3 gives -2, which
        // matches neither 0 nor 1 and so lands in each class's last branch, while variant % 2
        // gives 0.
        int variant = Math.abs(npc.getQuestVariant());

        // Three variants. v == 0 uses the plain "katana.N" keys, v == 1 the "katana.v1.N" keys and
        // v == 2 the "katana.v2.N" keys, so the v number in a key is one less than the branch's
        // "Variant" comment.
        if (npc instanceof NpcKatanaMaster) {
            int v = variant % 3;
            if (v == 0) {
                // Variant 1
                // Stage 1
                Item q1Item = resolveItem(Items.f_151049_, 
                        "cataclysm:black_steel_ingot", 
                        "magistuarmory:steel_ingot");
                // The required count depends on which item resolved. The reference comparison
                // shows whether the vanilla fallback was returned, so the fallback asks for 8 and
                // a found mod item asks for 4.
                int q1Count = (q1Item == Items.f_151049_) ? 8 : 4;
                
                // Counts passed to resolveItemStack apply whichever item resolves: two of the mod
                // ingot, or two of Items.f_42415_ when neither mod is present.
                ItemStack katanaMaterial1 = resolveItemStack(Items.f_42415_, 2,
                        "cataclysm:black_steel_ingot",
                        "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 1);
                
                // QuestEntry arguments run in this order: title key, dialogue key, completion key,
                // required item, required count, reward exp, reward list. The SILVER_COIN stack in
                // this list is stripped later by applyEconomyAndCoinBalance.
                quests.add(new QuestEntry(
                    "quest.nicelight_epic_combatants.katana.1.title",
                    "quest.nicelight_epic_combatants.katana.1.dialogue",
                    "quest.nicelight_epic_combatants.katana.1.completion",
                    q1Item,
                    q1Count,
                    600,
                    List.of(katanaMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42436_, 1))
                ));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42696_,
                        "aquamirae:anglers_fang",
                        "cataclysm:amethyst_crab_shell");
                // Same fallback test as stage 1. With the vanilla item, 8 must be delivered; with
                // either mod item, only 2.
                int q2Count = (q2Item == Items.f_42696_) ? 8 : 2;

                ItemStack w2 = resolveItemStack(Items.f_42418_, 1,
                    "aquamirae:abyssal_amethyst",
                    "cataclysm:cursium_ingot",
                    "stalwart_dungeons:tungsten_ingot");
                ItemStack bootsMaterial2 = resolveItemStack(Items.f_42415_, 4,
                    "cataclysm:black_steel_ingot",
                    "magistuarmory:steel_ingot");
                quests.add(new QuestEntry(
                    "quest.nicelight_epic_combatants.katana.2.title",
                    "quest.nicelight_epic_combatants.katana.2.dialogue",
                    "quest.nicelight_epic_combatants.katana.2.completion",
                    q2Item,
                    q2Count,
                    2200,
                    List.of(w2, bootsMaterial2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makePotion(Potions.f_43605_), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42415_, 1))
                ));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42545_,
                        "cataclysm:void_core",
                        "cataclysm:burning_ashes");
                // Stage 3 asks for 4 of the vanilla fallback but only 1 of a mod item. The same
                // reference test decides.
                int q3Count = (q3Item == Items.f_42545_) ? 4 : 1;

                // Only one candidate id is given here, so without that mod the template reward is
                // always Items.f_265918_.
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1,
                    "cataclysm:ignitium_ingot",
                    "cataclysm:cursium_ingot");
                ItemStack baseMaterial3 = resolveItemStack(Items.f_42415_, 2,
                    "cataclysm:black_steel_ingot",
                    "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 1);
                ItemStack helmMaterial3 = resolveItemStack(Items.f_42415_, 5,
                    "cataclysm:black_steel_ingot",
                    "magistuarmory:steel_ingot");
                quests.add(new QuestEntry(
                    "quest.nicelight_epic_combatants.katana.3.title",
                    "quest.nicelight_epic_combatants.katana.3.dialogue",
                    "quest.nicelight_epic_combatants.katana.3.completion",
                    q3Item,
                    q3Count,
                    6500,
                    List.of(template3, supremeIngot3, baseMaterial3, stick3, helmMaterial3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 3), new ItemStack(net.minecraft.world.item.Items.f_42584_, 4), new ItemStack(Items.f_42747_, 1), new ItemStack(Items.f_42415_, 3))
                ));
            } else if (v == 1) {
                // Variant 2
                // Stage 1
                Item q1Item = resolveItem(Items.f_42153_, "irons_spellbooks:blood_vial", "cataclysm:witherite_ingot");
                // A fixed count: 4 are required whether the blood vial, the ingot or the vanilla
                // fallback was resolved.
                int q1Count = 4;
                ItemStack w1Material = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.katana.v1.1.title", "quest.nicelight_epic_combatants.katana.v1.1.dialogue", "quest.nicelight_epic_combatants.katana.v1.1.completion", q1Item, q1Count, 600, List.of(w1Material, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42593_, 2), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42542_, "cataclysm:cursium_ingot", "stalwart_dungeons:awful_crystal");
                // 8 when the vanilla fallback is used, otherwise 2.
                int q2Count = (q2Item == Items.f_42542_) ? 8 : 2;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "cataclysm:cursium_ingot", "cataclysm:witherite_ingot", "stalwart_dungeons:tungsten_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.katana.v1.2.title", "quest.nicelight_epic_combatants.katana.v1.2.dialogue", "quest.nicelight_epic_combatants.katana.v1.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makePotion(Potions.f_43614_), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42616_, 8))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_41951_, "cataclysm:flame_eye", "cataclysm:void_core");
                // 2 of the vanilla item or 1 of either mod item.
                int q3Count = (q3Item == Items.f_41951_) ? 2 : 1;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:witherite_ingot", "cataclysm:ignitium_ingot");
                ItemStack baseMaterial3 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 1);
                ItemStack chestMaterial3 = resolveItemStack(Items.f_42415_, 8, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.katana.v1.3.title", "quest.nicelight_epic_combatants.katana.v1.3.dialogue", "quest.nicelight_epic_combatants.katana.v1.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, baseMaterial3, stick3, chestMaterial3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 3), new ItemStack(Items.f_42418_, 1), new ItemStack(Items.f_42437_, 1))));
            } else {
                // Variant 3
                // Stage 1
                Item q1Item = resolveItem(Items.f_42534_, "stalwart_dungeons:tungsten_ingot", "magistuarmory:steel_ingot");
                // 16 of the vanilla fallback versus 4 of a mod ingot.
                int q1Count = (q1Item == Items.f_42534_) ? 16 : 4;
                ItemStack w1Material = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.katana.v2.1.title", "quest.nicelight_epic_combatants.katana.v2.1.dialogue", "quest.nicelight_epic_combatants.katana.v2.1.completion", q1Item, q1Count, 600, List.of(w1Material, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42612_, 4), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_220224_, "deeperdarker:soul_crystal", "deeperdarker:sculk_bone");
                // 2 of the fallback, 1 of either mod item.
                int q2Count = (q2Item == Items.f_220224_) ? 2 : 1;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "deeperdarker:soul_crystal", "cataclysm:black_steel_ingot", "stalwart_dungeons:tungsten_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.katana.v2.2.title", "quest.nicelight_epic_combatants.katana.v2.2.dialogue", "quest.nicelight_epic_combatants.katana.v2.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makePotion(Potions.f_43603_), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42415_, 1))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42735_, "cataclysm:abyssal_egg", "deeperdarker:heart_of_the_deep");
                // 2 of the fallback, 1 of either mod item.
                int q3Count = (q3Item == Items.f_42735_) ? 2 : 1;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "deeperdarker:reinforced_echo_shard", "cataclysm:void_core", "cataclysm:ignitium_ingot");
                ItemStack baseMaterial3 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.katana.v2.3.title", "quest.nicelight_epic_combatants.katana.v2.3.dialogue", "quest.nicelight_epic_combatants.katana.v2.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, baseMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_42747_, 1), new ItemStack(Items.f_42415_, 3))));
            }
        } else if (npc instanceof NpcCrusaderPaladin) {
            int v = variant % 3;
            if (v == 0) {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42417_, "relics:holy_locket", "irons_spellbooks:divine_pearl");
                // This test looks at the resolved item's own m_41459_ value instead of comparing
                // against the fallback. A value of 1 or less asks for 2, any higher value asks for
                // 8. So if a listed mod item reports more than 1, it is required 8 times, just
                // like the fallback.
                int q1Count = (q1Item.m_41459_() <= 1) ? 2 : 8;
                ItemStack shieldIngot1 = resolveItemStack(Items.f_42416_, 1, "magistuarmory:steel_ingot", "cataclysm:black_steel_ingot");
                ItemStack shieldPlanks1 = new ItemStack(Items.f_42647_, 6);
                ItemStack swordIngot1 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.paladin.1.title", "quest.nicelight_epic_combatants.paladin.1.dialogue", "quest.nicelight_epic_combatants.paladin.1.completion", q1Item, q1Count, 600, List.of(shieldIngot1, shieldPlanks1, swordIngot1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42436_, 1), new ItemStack(Items.f_42417_, 4))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42779_, "deeperdarker:sculk_bone", "deeperdarker:soul_crystal");
                // Fixed at 4 whichever item resolved.
                int q2Count = 4;
                ItemStack chestMaterial2 = resolveItemStack(Items.f_42415_, 8, "magistuarmory:steel_ingot", "cataclysm:black_steel_ingot");
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "magistuarmory:steel_ingot", "cataclysm:ancient_metal_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.paladin.2.title", "quest.nicelight_epic_combatants.paladin.2.dialogue", "quest.nicelight_epic_combatants.paladin.2.completion", q2Item, q2Count, 2200, List.of(chestMaterial2, w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makeSplashPotion(Potions.f_43587_), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42616_, 8))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42065_, "cataclysm:witherite_ingot", "stalwart_dungeons:awful_crystal");
                // Fixed at 1 whichever item resolved.
                int q3Count = 1;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ancient_metal_ingot", "cataclysm:ignitium_ingot");
                ItemStack axeMaterial3 = resolveItemStack(Items.f_42415_, 3, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 2);
                ItemStack shieldIngot3 = resolveItemStack(Items.f_42416_, 1, "cataclysm:ancient_metal_ingot", "magistuarmory:steel_ingot");
                ItemStack shieldPlanks3 = new ItemStack(Items.f_42647_, 6);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.paladin.3.title", "quest.nicelight_epic_combatants.paladin.3.dialogue", "quest.nicelight_epic_combatants.paladin.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, axeMaterial3, stick3, shieldIngot3, shieldPlanks3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_41912_, 1), new ItemStack(Items.f_42747_, 1))));
            } else if (v == 1) {
                // Stage 1
                Item q1Item = resolveItem(Items.f_150997_, "stalwart_dungeons:spore_bottle", "cataclysm:ancient_metal_ingot");
                int q1Count = 2;
                ItemStack shieldIngot1 = resolveItemStack(Items.f_42416_, 1, "magistuarmory:steel_ingot", "cataclysm:black_steel_ingot");
                ItemStack shieldPlanks1 = new ItemStack(Items.f_42647_, 6);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.paladin.v1.1.title", "quest.nicelight_epic_combatants.paladin.v1.1.dialogue", "quest.nicelight_epic_combatants.paladin.v1.1.completion", q1Item, q1Count, 600, List.of(shieldIngot1, shieldPlanks1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42436_, 1), new ItemStack(Items.f_42417_, 6))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_150998_, "cataclysm:cursium_ingot", "irons_spellbooks:arcane_salvage");
                int q2Count = 4;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ancient_metal_ingot", "cataclysm:cursium_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.paladin.v1.2.title", "quest.nicelight_epic_combatants.paladin.v1.2.dialogue", "quest.nicelight_epic_combatants.paladin.v1.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makePotion(Potions.f_43623_), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42415_, 1))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42747_, "cataclysm:void_core", "cataclysm:burning_ashes");
                int q3Count = 1;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ignitium_ingot", "cataclysm:ancient_metal_ingot");
                ItemStack axeMaterial3 = resolveItemStack(Items.f_42415_, 3, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.paladin.v1.3.title", "quest.nicelight_epic_combatants.paladin.v1.3.dialogue", "quest.nicelight_epic_combatants.paladin.v1.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, axeMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_41912_, 1), new ItemStack(Items.f_42437_, 1))));
            } else {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42525_, "magistuarmory:steel_ingot", "stalwart_dungeons:tungsten_ingot");
                int q1Count = 12;
                ItemStack axeMaterial1 = resolveItemStack(Items.f_42415_, 3, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.paladin.v2.1.title", "quest.nicelight_epic_combatants.paladin.v2.1.dialogue", "quest.nicelight_epic_combatants.paladin.v2.1.completion", q1Item, q1Count, 600, List.of(axeMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42436_, 1), new ItemStack(Items.f_42417_, 4))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_151056_, "cataclysm:amethyst_crab_shell", "aquamirae:anglers_fang");
                int q2Count = 4;
                ItemStack shieldIngot2 = resolveItemStack(Items.f_42416_, 1, "aquamirae:fin", "cataclysm:amethyst_crab_shell");
                ItemStack shieldPlanks2 = new ItemStack(Items.f_42647_, 6);
                ItemStack armor2 = resolveItemStack(Items.f_42418_, 1, "magistuarmory:steel_ingot", "cataclysm:ancient_metal_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.paladin.v2.2.title", "quest.nicelight_epic_combatants.paladin.v2.2.dialogue", "quest.nicelight_epic_combatants.paladin.v2.2.completion", q2Item, q2Count, 2200, List.of(shieldIngot2, shieldPlanks2, armor2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makeSplashPotion(Potions.f_43587_), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42415_, 1))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42436_, "cataclysm:flame_eye", "stalwart_dungeons:awful_crystal");
                int q3Count = 4;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ancient_metal_ingot", "cataclysm:ignitium_ingot");
                ItemStack halberdMaterial3 = resolveItemStack(Items.f_42415_, 3, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.paladin.v2.3.title", "quest.nicelight_epic_combatants.paladin.v2.3.dialogue", "quest.nicelight_epic_combatants.paladin.v2.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, halberdMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_41912_, 1), new ItemStack(Items.f_42747_, 1))));
            }
        } else if (npc instanceof NpcRoyalBerserker) {
            int v = variant % 3;
            if (v == 0) {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42580_, "mutantmonsters:chemical_x", "irons_spellbooks:blood_staff");
                // Same m_41459_ test as the paladin's first stage, but the larger count is 16
                // instead of 8.
                int q1Count = (q1Item.m_41459_() <= 1) ? 2 : 16;
                ItemStack axeMaterial1 = resolveItemStack(Items.f_42415_, 3, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.berserker.1.title", "quest.nicelight_epic_combatants.berserker.1.dialogue", "quest.nicelight_epic_combatants.berserker.1.completion", q1Item, q1Count, 600, List.of(axeMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42580_, 8), new ItemStack(Items.f_41996_, 2), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42262_, "cataclysm:ancient_metal_ingot", "stalwart_dungeons:tungsten_ingot");
                int q2Count = 4;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "stalwart_dungeons:tungsten_ingot", "cataclysm:black_steel_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.berserker.2.title", "quest.nicelight_epic_combatants.berserker.2.dialogue", "quest.nicelight_epic_combatants.berserker.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makePotion(Potions.f_43590_), new ItemStack(Items.f_41996_, 6), new ItemStack(Items.f_42436_, 2))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42419_, "cataclysm:the_incinerator", "cataclysm:flame_eye");
                int q3Count = 1;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ignitium_ingot", "cataclysm:witherite_ingot");
                ItemStack axeMaterial3 = resolveItemStack(Items.f_42415_, 3, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 2);
                ItemStack chestMaterial3 = resolveItemStack(Items.f_42415_, 8, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.berserker.3.title", "quest.nicelight_epic_combatants.berserker.3.dialogue", "quest.nicelight_epic_combatants.berserker.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, axeMaterial3, stick3, chestMaterial3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_41996_, 12), new ItemStack(Items.f_42747_, 1))));
            } else if (v == 1) {
                // Stage 1
                Item q1Item = resolveItem(Items.f_150995_, "stalwart_dungeons:spore_bottle", "cataclysm:black_steel_ingot");
                int q1Count = 2;
                ItemStack axeMaterial1 = resolveItemStack(Items.f_42415_, 3, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.berserker.v1.1.title", "quest.nicelight_epic_combatants.berserker.v1.1.dialogue", "quest.nicelight_epic_combatants.berserker.v1.1.completion", q1Item, q1Count, 600, List.of(axeMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), makePotion(Potions.f_43590_), new ItemStack(Items.f_41996_, 3), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42613_, "cataclysm:monstrous_horn", "deeperdarker:sculk_bone");
                int q2Count = 4;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "cataclysm:black_steel_ingot", "cataclysm:ancient_metal_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.berserker.v1.2.title", "quest.nicelight_epic_combatants.berserker.v1.2.dialogue", "quest.nicelight_epic_combatants.berserker.v1.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makeSplashPotion(Potions.f_43590_), new ItemStack(Items.f_41996_, 8), new ItemStack(Items.f_42436_, 2))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42448_, "cataclysm:void_core", "stalwart_dungeons:awful_crystal");
                int q3Count = 1;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ignitium_ingot", "cataclysm:cursium_ingot");
                ItemStack axeMaterial3 = resolveItemStack(Items.f_42415_, 3, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.berserker.v1.3.title", "quest.nicelight_epic_combatants.berserker.v1.3.dialogue", "quest.nicelight_epic_combatants.berserker.v1.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, axeMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_41996_, 16), new ItemStack(Items.f_42437_, 1))));
            } else {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42484_, "magistuarmory:steel_ingot", "stalwart_dungeons:tungsten_ingot");
                int q1Count = 12;
                ItemStack axeMaterial1 = resolveItemStack(Items.f_42415_, 3, "stalwart_dungeons:tungsten_ingot", "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.berserker.v2.1.title", "quest.nicelight_epic_combatants.berserker.v2.1.dialogue", "quest.nicelight_epic_combatants.berserker.v2.1.completion", q1Item, q1Count, 600, List.of(axeMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42580_, 8), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42754_, "cataclysm:cursium_ingot", "aquamirae:abyssal_amethyst");
                int q2Count = 4;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "cataclysm:cursium_ingot", "cataclysm:black_steel_ingot", "stalwart_dungeons:tungsten_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.berserker.v2.2.title", "quest.nicelight_epic_combatants.berserker.v2.2.dialogue", "quest.nicelight_epic_combatants.berserker.v2.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makePotion(Potions.f_43590_), new ItemStack(Items.f_41996_, 8), new ItemStack(Items.f_42436_, 2))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_41996_, "cataclysm:flame_eye", "cataclysm:burning_ashes");
                int q3Count = 16;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ignitium_ingot", "cataclysm:cursium_ingot");
                ItemStack swordMaterial3 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.berserker.v2.3.title", "quest.nicelight_epic_combatants.berserker.v2.3.dialogue", "quest.nicelight_epic_combatants.berserker.v2.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, swordMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_41996_, 16), new ItemStack(Items.f_42747_, 1))));
            }
        } else if (npc instanceof NpcShadowAssassin) {
            int v = variant % 3;
            if (v == 0) {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42591_, "ars_nouveau:wilden_spike", "aquamirae:dead_sea_scroll");
                // Fixed count of 8 whichever item resolved.
                int q1Count = 8;
                ItemStack daggerMaterial1 = resolveItemStack(Items.f_42415_, 2, "aquamirae:anglers_fang", "cataclysm:black_steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 1);
                ItemStack bowStick1 = new ItemStack(Items.f_42398_, 3);
                ItemStack bowIron1 = new ItemStack(Items.f_42416_, 1);
                ItemStack bowString1 = new ItemStack(Items.f_42401_, 2);
                ItemStack bowHook1 = new ItemStack(Items.f_42109_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.assassin.1.title", "quest.nicelight_epic_combatants.assassin.1.dialogue", "quest.nicelight_epic_combatants.assassin.1.completion", q1Item, q1Count, 600, List.of(daggerMaterial1, stick1, bowStick1, bowIron1, bowString1, bowHook1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(net.minecraft.world.item.Items.f_42584_, 3))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42714_, "deeperdarker:warden_carapace", "cataclysm:void_jaw");
                int q2Count = 2;
                ItemStack bootsMaterial2 = resolveItemStack(Items.f_42415_, 4, "aquamirae:abyssal_amethyst", "cataclysm:black_steel_ingot");
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "aquamirae:abyssal_amethyst", "cataclysm:cursium_ingot", "stalwart_dungeons:tungsten_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.assassin.2.title", "quest.nicelight_epic_combatants.assassin.2.dialogue", "quest.nicelight_epic_combatants.assassin.2.completion", q2Item, q2Count, 2200, List.of(bootsMaterial2, w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makePotion(Potions.f_43606_), new ItemStack(net.minecraft.world.item.Items.f_42584_, 6), new ItemStack(Items.f_42436_, 1))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42748_, "deeperdarker:heart_of_the_deep", "cataclysm:abyssal_egg");
                int q3Count = 2;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "aquamirae:abyssal_amethyst", "cataclysm:cursium_ingot");
                ItemStack daggerMaterial3 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 1);
                ItemStack elytra3 = new ItemStack(net.minecraft.world.item.Items.f_42741_);
                // elytra3 is the only reward given extra data. m_41714_ receives a translatable
                // component under the key "reward.nicelight_epic_combatants.reward_40", and the
                // next two lines apply two enchantments at levels 3 and 1 through m_41663_. The
                // stack is made once per cache build, and handleClaimCommand hands out copies of
                // it.
                elytra3.m_41714_(net.minecraft.network.chat.Component.m_237115_("reward.nicelight_epic_combatants.reward_40"));
                elytra3.m_41663_(net.minecraft.world.item.enchantment.Enchantments.f_44986_, 3);
                elytra3.m_41663_(net.minecraft.world.item.enchantment.Enchantments.f_44962_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.assassin.3.title", "quest.nicelight_epic_combatants.assassin.3.dialogue", "quest.nicelight_epic_combatants.assassin.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, daggerMaterial3, stick3, elytra3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(net.minecraft.world.item.Items.f_42584_, 8), new ItemStack(Items.f_42747_, 1))));
            } else if (v == 1) {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42592_, "cataclysm:black_steel_ingot", "stalwart_dungeons:spore_bottle");
                int q1Count = 2;
                ItemStack daggerMaterial1 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.assassin.v1.1.title", "quest.nicelight_epic_combatants.assassin.v1.1.dialogue", "quest.nicelight_epic_combatants.assassin.v1.1.completion", q1Item, q1Count, 600, List.of(daggerMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(net.minecraft.world.item.Items.f_42584_, 3), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42675_, "aquamirae:anglers_fang", "cataclysm:amethyst_crab_shell");
                int q2Count = 1;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "cataclysm:amethyst_crab_shell", "aquamirae:anglers_fang", "stalwart_dungeons:tungsten_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.assassin.v1.2.title", "quest.nicelight_epic_combatants.assassin.v1.2.dialogue", "quest.nicelight_epic_combatants.assassin.v1.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makeSplashPotion(Potions.f_43584_), new ItemStack(Items.f_42436_, 1), new ItemStack(net.minecraft.world.item.Items.f_42584_, 6))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_220194_, "cataclysm:void_core", "cataclysm:void_jaw");
                int q3Count = 1;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:cursium_ingot", "cataclysm:void_core");
                ItemStack rapierMaterial3 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.assassin.v1.3.title", "quest.nicelight_epic_combatants.assassin.v1.3.dialogue", "quest.nicelight_epic_combatants.assassin.v1.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, rapierMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(net.minecraft.world.item.Items.f_42584_, 12), new ItemStack(Items.f_42437_, 1))));
            } else {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42402_, "aquamirae:fin", "stalwart_dungeons:tungsten_ingot");
                int q1Count = 12;
                ItemStack daggerMaterial1 = resolveItemStack(Items.f_42415_, 2, "aquamirae:anglers_fang", "cataclysm:black_steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.assassin.v2.1.title", "quest.nicelight_epic_combatants.assassin.v2.1.dialogue", "quest.nicelight_epic_combatants.assassin.v2.1.completion", q1Item, q1Count, 600, List.of(daggerMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(net.minecraft.world.item.Items.f_42584_, 3), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42529_, "deeperdarker:soul_crystal", "deeperdarker:sculk_bone");
                int q2Count = 2;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "deeperdarker:soul_crystal", "aquamirae:abyssal_amethyst", "cataclysm:black_steel_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.assassin.v2.2.title", "quest.nicelight_epic_combatants.assassin.v2.2.dialogue", "quest.nicelight_epic_combatants.assassin.v2.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), makeSplashPotion(Potions.f_43582_), new ItemStack(Items.f_42436_, 1), new ItemStack(net.minecraft.world.item.Items.f_42584_, 6))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42679_, "cataclysm:flame_eye", "cataclysm:burning_ashes");
                int q3Count = 1;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "aquamirae:abyssal_amethyst", "cataclysm:witherite_ingot");
                ItemStack daggerMaterial3 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.assassin.v2.3.title", "quest.nicelight_epic_combatants.assassin.v2.3.dialogue", "quest.nicelight_epic_combatants.assassin.v2.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, daggerMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(net.minecraft.world.item.Items.f_42584_, 12), new ItemStack(Items.f_42747_, 1))));
            }
        } else if (npc instanceof NpcImperialLancer) {
            int v = variant % 3;
            if (v == 0) {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42450_, "stalwart_dungeons:spore_bottle", "irons_spellbooks:arcane_salvage");
                int q1Count = 1;
                ItemStack spearMaterial1 = resolveItemStack(Items.f_42415_, 2, "cataclysm:ancient_metal_ingot", "cataclysm:black_steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 2);
                ItemStack horseMaterial1 = resolveItemStack(Items.f_42415_, 7, "cataclysm:ancient_metal_ingot", "cataclysm:black_steel_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.lancer.1.title", "quest.nicelight_epic_combatants.lancer.1.dialogue", "quest.nicelight_epic_combatants.lancer.1.completion", q1Item, q1Count, 600, List.of(spearMaterial1, stick1, horseMaterial1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42677_, 8), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42655_, "aquamirae:coral_lance", "cataclysm:coral_spear");
                int q2Count = 2;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "aquamirae:fin", "cataclysm:coral_spear", "stalwart_dungeons:tungsten_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.lancer.2.title", "quest.nicelight_epic_combatants.lancer.2.dialogue", "quest.nicelight_epic_combatants.lancer.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42415_, 1))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42716_, "cataclysm:altar_of_abyss", "cataclysm:ignitium_block");
                int q3Count = 1;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ancient_metal_ingot", "cataclysm:ignitium_ingot");
                ItemStack spearMaterial3 = resolveItemStack(Items.f_42415_, 2, "cataclysm:ancient_metal_ingot", "cataclysm:black_steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.lancer.3.title", "quest.nicelight_epic_combatants.lancer.3.dialogue", "quest.nicelight_epic_combatants.lancer.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, spearMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_41912_, 1), new ItemStack(Items.f_42747_, 1))));
            } else if (v == 1) {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42653_, "magistuarmory:steel_ingot", "cataclysm:black_steel_ingot");
                int q1Count = 1;
                ItemStack lanceMaterial1 = resolveItemStack(Items.f_42415_, 2, "magistuarmory:steel_ingot", "cataclysm:black_steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.lancer.v1.1.title", "quest.nicelight_epic_combatants.lancer.v1.1.dialogue", "quest.nicelight_epic_combatants.lancer.v1.1.completion", q1Item, q1Count, 600, List.of(lanceMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42677_, 8), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_151000_, "cataclysm:ancient_metal_ingot", "stalwart_dungeons:tungsten_ingot");
                int q2Count = 4;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ancient_metal_ingot", "stalwart_dungeons:tungsten_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.lancer.v1.2.title", "quest.nicelight_epic_combatants.lancer.v1.2.dialogue", "quest.nicelight_epic_combatants.lancer.v1.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42415_, 1))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42715_, "cataclysm:void_core", "cataclysm:burning_ashes");
                int q3Count = 2;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ignitium_ingot", "cataclysm:ancient_metal_ingot");
                ItemStack lanceMaterial3 = resolveItemStack(Items.f_42415_, 2, "cataclysm:ancient_metal_ingot", "cataclysm:black_steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.lancer.v1.3.title", "quest.nicelight_epic_combatants.lancer.v1.3.dialogue", "quest.nicelight_epic_combatants.lancer.v1.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, lanceMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_41912_, 1), new ItemStack(Items.f_42437_, 1))));
            } else {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42129_, "aquamirae:fin", "stalwart_dungeons:spore_bottle");
                int q1Count = 4;
                ItemStack spearMaterial1 = resolveItemStack(Items.f_42415_, 2, "cataclysm:ancient_metal_ingot", "cataclysm:black_steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.lancer.v2.1.title", "quest.nicelight_epic_combatants.lancer.v2.1.dialogue", "quest.nicelight_epic_combatants.lancer.v2.1.completion", q1Item, q1Count, 600, List.of(spearMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42417_, 4), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42695_, "aquamirae:anglers_fang", "cataclysm:amethyst_crab_shell");
                int q2Count = 8;
                ItemStack w2 = resolveItemStack(Items.f_42418_, 1, "aquamirae:anglers_fang", "cataclysm:amethyst_crab_shell", "stalwart_dungeons:tungsten_ingot");
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.lancer.v2.2.title", "quest.nicelight_epic_combatants.lancer.v2.2.dialogue", "quest.nicelight_epic_combatants.lancer.v2.2.completion", q2Item, q2Count, 2200, List.of(w2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42415_, 1))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42193_, "cataclysm:abyssal_egg", "cataclysm:witherite_ingot");
                int q3Count = 8;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:witherite_ingot", "cataclysm:ancient_metal_ingot");
                ItemStack spearMaterial3 = resolveItemStack(Items.f_42415_, 2, "cataclysm:ancient_metal_ingot", "cataclysm:black_steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 2);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.lancer.v2.3.title", "quest.nicelight_epic_combatants.lancer.v2.3.dialogue", "quest.nicelight_epic_combatants.lancer.v2.3.completion", q3Item, q3Count, 6500, List.of(template3, supremeIngot3, spearMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_41912_, 1), new ItemStack(Items.f_42747_, 1))));
            }
        } else {
            // Any other NPC type
            int v = variant % 2;
            // Every class not matched above lands here and has only two variants, v == 0 or v ==
            // 1. Changing an NPC's variant therefore alternates between the "default" and
            // "default.v1" chains.
            if (v == 0) {
                // Stage 1
                Item q1Item = resolveItem(Items.f_42416_, "magistuarmory:steel_ingot");
                int q1Count = 8;
                ItemStack swordMaterial1 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry(
                    "quest.nicelight_epic_combatants.default.1.title",
                    "quest.nicelight_epic_combatants.default.1.dialogue",
                    "quest.nicelight_epic_combatants.default.1.completion",
                    q1Item,
                    q1Count,
                    600,
                    List.of(swordMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42417_, 4), new ItemStack(Items.f_42436_, 1))
                ));

                // Stage 2
                Item q2Item = resolveItem(Items.f_42110_, "relics:magic_mirror");
                // Fixed at 2 whether the relics item or the vanilla fallback resolved.
                int q2Count = 2;
                
                ItemStack shieldIngot2 = resolveItemStack(Items.f_42416_, 1, "magistuarmory:steel_ingot", "cataclysm:black_steel_ingot");
                ItemStack shieldPlanks2 = new ItemStack(Items.f_42647_, 6);
                quests.add(new QuestEntry(
                    "quest.nicelight_epic_combatants.default.2.title",
                    "quest.nicelight_epic_combatants.default.2.dialogue",
                    "quest.nicelight_epic_combatants.default.2.completion",
                    q2Item,
                    q2Count,
                    2200,
                    List.of(shieldIngot2, shieldPlanks2, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42415_, 1))
                ));

                // Stage 3
                Item q3Item = resolveItem(Items.f_42418_, "cataclysm:void_core");
                int q3Count = 1;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, 
                    "cataclysm:ignitium_ingot", 
                    "cataclysm:cursium_ingot");
                ItemStack swordMaterial3 = resolveItemStack(Items.f_42415_, 2,
                    "cataclysm:black_steel_ingot",
                    "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry(
                    "quest.nicelight_epic_combatants.default.3.title",
                    "quest.nicelight_epic_combatants.default.3.dialogue",
                    "quest.nicelight_epic_combatants.default.3.completion",
                    q3Item,
                    q3Count,
                    6500,
                    List.of(template3, supremeIngot3, swordMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_42747_, 1), new ItemStack(Items.f_42415_, 2))
                ));
            } else {
                // Variant 2
                // Stage 1
                Item q1Item = resolveItem(Items.f_42200_, "stalwart_dungeons:tungsten_ingot");
                int q1Count = 4;
                ItemStack swordMaterial1 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick1 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.default.v1.1.title",
                        "quest.nicelight_epic_combatants.default.v1.1.dialogue",
                        "quest.nicelight_epic_combatants.default.v1.1.completion",
                        q1Item, q1Count, 600, List.of(swordMaterial1, stick1, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 20), new ItemStack(Items.f_42417_, 4), new ItemStack(Items.f_42436_, 1))));

                // Stage 2
                Item q2Item = resolveItem(Items.f_41912_, "aquamirae:anglers_fang");
                int q2Count = 2;
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.default.v1.2.title",
                        "quest.nicelight_epic_combatants.default.v1.2.dialogue",
                        "quest.nicelight_epic_combatants.default.v1.2.completion",
                        q2Item, q2Count, 2200, List.of(new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get(), 50), new ItemStack(Items.f_42436_, 2), new ItemStack(Items.f_42616_, 8), new ItemStack(Items.f_42415_, 1))));

                // Stage 3
                Item q3Item = resolveItem(Items.f_41959_, "cataclysm:flame_eye");
                int q3Count = 2;
                ItemStack template3 = resolveItemStack(Items.f_265918_, 1, "fantasy_weapons:blazing_stone");
                ItemStack supremeIngot3 = resolveItemStack(Items.f_42418_, 1, "cataclysm:ignitium_ingot", "cataclysm:cursium_ingot");
                ItemStack swordMaterial3 = resolveItemStack(Items.f_42415_, 2, "cataclysm:black_steel_ingot", "magistuarmory:steel_ingot");
                ItemStack stick3 = new ItemStack(Items.f_42398_, 1);
                quests.add(new QuestEntry("quest.nicelight_epic_combatants.default.v1.3.title",
                        "quest.nicelight_epic_combatants.default.v1.3.dialogue",
                        "quest.nicelight_epic_combatants.default.v1.3.completion",
                        q3Item, q3Count, 6500, List.of(template3, supremeIngot3, swordMaterial3, stick3, new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get(), 4), new ItemStack(Items.f_42437_, 1))));
            }
        }
        return quests;
    }

    /**
     * Adds up the counts of every non-empty stack in slots 0 through m_6643_()-1 of m_150109_()
     * that matches targetItem. Returns 0 when nothing matches. Both handleQuestInteraction, for
     * the held-count display, and consumeItem use it.
     */
    public static int countItem(Player player, Item targetItem) {
        int count = 0;
        // Every slot that m_6643_ reports is scanned, so the total counts all of them, not just a
        // subset.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(targetItem)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * All-or-nothing removal. The total is checked first, so the method never removes only some of
     * the items and then fails. Stacks are then shrunk in slot order until the count is met.
     * Example: 5 needed, with slots holding 3 and 4. The first slot is emptied, the second drops
     * to 2, and the method returns true.
     */
    public static boolean consumeItem(Player player, Item targetItem, int countToConsume) {
        if (countItem(player, targetItem) < countToConsume) {
            return false;
        }
        int remaining = countToConsume;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(targetItem)) {
                // Never takes more than is left, so only the last touched stack is partly shrunk.
                int take = Math.min(remaining, stack.m_41613_());
                // m_41774_ shrinks the stack in place inside the inventory, so the removal takes
                // effect without writing the stack back.
                stack.m_41774_(take);
                remaining -= take;
                if (remaining <= 0) {
                    return true;
                }
            }
        }
        // With enough items confirmed above, the loop returns from inside. This line is reached
        // only when countToConsume is 0 or less and no matching stack ends the loop.
        return true;
    }

    /**
     * Registers /epicquest with six subcommands, accept, guide, decline, submit, close and claim,
     * each taking an integer id argument. The handlers look up that id with m_6815_ in the
     * player's level and ignore ids that do not resolve to an EpicNpcEntity. Every executor
     * returns 1 whether or not its handler changed anything.
     */
    public static void registerCommands(com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> dispatcher) {
        dispatcher.register(net.minecraft.commands.Commands.m_82127_("epicquest")
            .then(net.minecraft.commands.Commands.m_82127_("accept")
                .then(net.minecraft.commands.Commands.m_82129_("id", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> {
                        // The source's m_81375_ result is passed straight to the handler, which
                        // then takes the level and position from that player.
                        net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                        int entityId = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "id");
                        handleAcceptCommand(player, entityId);
                        return 1;
                    })))
            .then(net.minecraft.commands.Commands.m_82127_("guide")
                .then(net.minecraft.commands.Commands.m_82129_("id", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> {
                        net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                        int entityId = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "id");
                        handleGuideCommand(player, entityId);
                        return 1;
                    })))
            .then(net.minecraft.commands.Commands.m_82127_("decline")
                .then(net.minecraft.commands.Commands.m_82129_("id", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> {
                        net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                        int entityId = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "id");
                        handleDeclineCommand(player, entityId);
                        return 1;
                    })))
            .then(net.minecraft.commands.Commands.m_82127_("submit")
                .then(net.minecraft.commands.Commands.m_82129_("id", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> {
                        net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                        int entityId = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "id");
                        handleSubmitCommand(player, entityId);
                        return 1;
                    })))
            .then(net.minecraft.commands.Commands.m_82127_("close")
                .then(net.minecraft.commands.Commands.m_82129_("id", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> {
                        net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                        int entityId = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "id");
                        handleCloseCommand(player, entityId);
                        return 1;
                    })))
            .then(net.minecraft.commands.Commands.m_82127_("claim")
                .then(net.minecraft.commands.Commands.m_82129_("id", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> {
                        net.minecraft.server.level.ServerPlayer player = ctx.getSource().m_81375_();
                        int entityId = com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "id");
                        handleClaimCommand(player, entityId);
                        return 1;
                    })))
        );
    }

    /**
     * Unlike the other handlers, close has no distance gate: any player who knows the id can end
     * the NPC's talking state.
     */
    public static void handleCloseCommand(net.minecraft.server.level.ServerPlayer player, int entityId) {
        net.minecraft.world.entity.Entity target = player.m_9236_().m_6815_(entityId);
        if (target instanceof EpicNpcEntity npc) {
            npc.stopTalking();
        }
    }

    /**
     * Sets the quest for the current stage as accepted, records the player's m_20149_ value on the
     * NPC, stops any guiding and shows a confirmation. The stage index is combo tier minus one, so
     * tier 1 maps to the first of the three quests. A tier beyond the last quest does nothing
     * after stopTalking.
     */
    public static void handleAcceptCommand(net.minecraft.server.level.ServerPlayer player, int entityId) {
        net.minecraft.world.entity.Entity target = player.m_9236_().m_6815_(entityId);
        if (target instanceof EpicNpcEntity npc) {
            // The same 64.0 limit on m_20280_ gates accept, guide, decline, submit and claim. A
            // player outside it gets no response at all.
            if (npc.m_20280_(player) <= 64.0) {
                npc.stopTalking();
                List<QuestEntry> quests = getQuestsForNpc(npc);
                // No lower bound is applied here, unlike handleQuestInteraction's Math.max(0,
                // ...). The tier is used minus one as is.
                int stage = npc.getComboTier() - 1;
                if (stage < quests.size()) {
                    QuestEntry currentQuest = quests.get(stage);
                    npc.setQuestAccepted(true);
                    npc.setQuestPlayerUUID(player.m_20149_());
                    npc.stopGuiding();
                    // The message is a literal prefix component with the translated acceptance
                    // text appended. The quest's title is passed as a translatable argument, so
                    // the client shows it in its own language.
                    EpicNpcGuideGoal.showGuideDialogue(player, 
                        net.minecraft.network.chat.Component.m_237113_("§a").m_7220_(
                            net.minecraft.network.chat.Component.m_237110_("dialogue.nicelight_epic_combatants.quest_accepted_msg", 
                                net.minecraft.network.chat.Component.m_237115_(currentQuest.titleKey))
                        ), 
                        SoundEvents.f_11871_);
                }
            }
        }
    }

    /**
     * True means a position should not be used. A null pos counts as visited, so it can never be
     * chosen. Positions in VisitedStructureStorage within 64.0 count, as do positions within 64
     * blocks horizontally of any entry in sessionVisited. Y is ignored for the session entries.
     */
    private static boolean isPosVisited(net.minecraft.server.level.ServerLevel level, BlockPos pos, Set<BlockPos> sessionVisited) {
        if (pos == null) return true;
        if (VisitedStructureStorage.isStructureVisited(level, pos, 64.0)) {
            return true;
        }
        if (sessionVisited != null && !sessionVisited.isEmpty()) {
            for (BlockPos v : sessionVisited) {
                // The differences are widened to long before squaring, so coordinates millions of
                // blocks apart cannot overflow int arithmetic.
                long dx = (long)v.m_123341_() - pos.m_123341_();
                long dz = (long)v.m_123343_() - pos.m_123343_();
                // A strict less-than against 64*64 = 4096. Example: an offset of (40, 50) gives
                // 1600+2500 = 4100, which is not visited; (40, 48) gives 3904, which is visited.
                if (dx * dx + dz * dz < 64 * 64) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries three sources in turn and returns the first height above m_141937_()+5. The first is
     * the loaded chunk's MOTION_BLOCKING_NO_LEAVES heightmap, the second is the generator's
     * WORLD_SURFACE_WG estimate, and the last is m_5736_()+5 with no further check. Exceptions in
     * the first two steps just move on to the next step.
     */
    public static int getSafeSurfaceY(net.minecraft.server.level.ServerLevel level, int x, int z) {
        // 1. Use the chunk if it is already loaded
        try {
            // x >> 4 and z >> 4 give chunk coordinates by flooring, so x = -17 maps to chunk -2.
            // The existing comment says this lookup only uses an already-loaded chunk.
            net.minecraft.world.level.chunk.ChunkAccess chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
            if (chunk != null) {
                // x & 15 gives the in-chunk column even for negative x. For example, -17 & 15 =
                // 15, the last column of chunk -2.
                int y = chunk.m_5885_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x & 15, z & 15);
                // A height of m_141937_()+5 or lower is not returned and falls through to the
                // generator estimate.
                if (y > level.m_141937_() + 5) {
                    return y;
                }
            }
        } catch (Throwable ignored) {}

        // 2. Ask the chunk generator for its heightmap estimate
        try {
            // The generator estimate needs the level's m_214994_ state as its last argument. It is
            // subject to the same floor as the chunk value, and a throw here leads to the final
            // fallback.
            int gen_y = level.m_7726_().m_8481_().m_214096_(x, z, net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG, level, level.m_7726_().m_214994_());
            // If this also fails the floor, the method returns m_5736_()+5 without checking the
            // column at all.
            if (gen_y > level.m_141937_() + 5) {
                return gen_y;
            }
        } catch (Throwable ignored) {}

        // 3. Fallback to surface base height
        return level.m_5736_() + 5;
    }

    /**
     * Returns true to reject a candidate. It runs up to three independent checks, each skipped
     * when its argument is null: name filters on the registry key of struct, size and depth checks
     * on start's bounding box, and terrain checks at pos. findNearestQuestStructureDeep calls it
     * with only struct when building its search set, so only the name filters apply there.
     */
    public static boolean isInvalidOrUndergroundOrWaterStructure(net.minecraft.server.level.ServerLevel level, net.minecraft.world.level.levelgen.structure.Structure struct, net.minecraft.world.level.levelgen.structure.StructureStart start, BlockPos pos) {
        // 1. ResourceLocation path check (blacklist underwater and underground structures)
        if (struct != null) {
            // Looked up on every call. If the structure registry is missing, or struct has no key,
            // the name filters are skipped and the later checks decide.
            java.util.Optional<net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure>> registry = 
                level.m_9598_().m_6632_(net.minecraft.core.registries.Registries.f_256944_);
            if (registry.isPresent()) {
                ResourceLocation key = registry.get().m_7981_(struct);
                if (key != null) {
                    // path is the key without its namespace and full is the whole
                    // "namespace:path", both lowercased. Every filter below is a plain substring
                    // test, so short words also reject unrelated ids that contain them. For
                    // example, any path containing "rock", "log", "well", "pit", "tree" or "camp"
                    // is dropped.
                    String path = key.m_135815_().toLowerCase();
                    String full = key.toString().toLowerCase();
                    
                    // Blacklisted underwater/underground structure types
                    if (path.contains("shipwreck") || path.contains("ocean_ruin") || path.contains("monument") || 
                        path.contains("buried_treasure") || path.contains("sunken") || 
                        path.contains("underwater") || path.contains("ocean") || path.contains("aquamirae") || full.contains("aquamirae") ||
                        path.contains("deep_sea") || path.contains("trench") || path.contains("submerged") || 
                        path.contains("abyss") || path.contains("coral") || path.contains("kelp") ||
                        path.startsWith("ocean_") || path.startsWith("water_")) {
                        // The first group covers water-related names. It also checks the namespace
                        // through full, so any structure whose namespace contains "aquamirae" is
                        // rejected, whatever its path.
                        return true;
                    }
                    
                    // Also blacklist portals, igloos, fossils and geodes
                    if (path.contains("portal") || path.contains("ruined_portal") || path.contains("igloo") ||
                        path.contains("fossil") || path.contains("geode") || path.contains("amethyst_geode")) {
                        // Paths containing "portal" are rejected, which includes every
                        // "ruined_portal" variant, along with igloos, fossils and geodes.
                        return true;
                    }
                    
                    // Blacklist AdditionalStructures (AS) and other mod clutter (vegetation, rocks, ruins, wayshrines)
                    if (full.contains("additionalstructures") || full.contains("rex_additionalstructures") || 
                        path.contains("bush") || path.contains("boulder") || path.contains("rock") || 
                        path.contains("tree") || path.contains("log") || path.contains("tent") || 
                        path.contains("camp") || path.contains("campsite") || path.contains("well") || 
                        path.contains("wayshrine") || path.contains("fountain") || path.contains("statue") || 
                        path.contains("pond") || path.contains("pit") || path.contains("dirt") || 
                        path.contains("rubble") || path.contains("pillar") || path.contains("debris") ||
                        path.contains("mound") || path.contains("wagon") || path.contains("cart") ||
                        path.contains("dead_tree") || path.contains("plant") || path.contains("flower")) {
                        // Any key containing "additionalstructures" is rejected by namespace,
                        // together with a long list of small-feature words matched anywhere in the
                        // path.
                        return true;
                    }

                    // Special skip: never use our other EpicNpc entity structures as locations
                    if (path.equals("npc") || path.startsWith("npc_") || path.contains("epic_npc") || full.contains("nicelight_epic_combatants:npc")) {
                        // Keeps guides from leading a player to another NPC's structure. This
                        // matches a path of exactly "npc", paths starting with "npc_", or any
                        // "nicelight_epic_combatants:npc" prefix.
                        return true;
                    }
                    // Village paths are rejected unless they also contain "zombie" or "abandoned".
                    // For example, "village_plains" fails, while a path containing both "village"
                    // and "abandoned" passes this rule.
                    if (path.contains("village") && !path.contains("zombie") && !path.contains("abandoned")) {
                        return true;
                    }

                    // Skip subterranean/underground sites
                    if (path.contains("mineshaft") || path.contains("ancient_city") || path.contains("stronghold") || 
                        path.contains("trail_ruins") || path.contains("dungeon") || path.contains("crypt") || 
                        path.contains("catacomb") || path.contains("tomb") || path.contains("cave") ||
                        path.contains("subterranean") || path.contains("underground") || path.contains("sewer") ||
                        path.contains("labyrinth") || path.contains("ancient_factory") || path.contains("deep_dark") ||
                        path.contains("cellar") || path.contains("vault") || path.contains("monster_room") ||
                        path.contains("end_city") || path.contains("nether_fortress") || path.contains("bastion_remnant") ||
                        path.startsWith("under_") || path.startsWith("underground_")) {
                        // Underground and dungeon-type names are the last name filter. A key that
                        // passes every group falls through to the bounding-box checks.
                        return true;
                    }
                }
            }
        }
        
        // 2. Chunk-level bounding box verification
        if (start != null && start.m_73603_() && !start.m_73602_().isEmpty()) {
            // The box checks run only when start passes m_73603_ and has a non-empty m_73602_
            // list. A null or empty start skips straight to the position checks.
            net.minecraft.world.level.levelgen.structure.BoundingBox bb = start.m_73601_();
            // Reject small structures
            if (bb.m_71056_() < 14 || bb.m_71058_() < 14) {
                // Either of the two spans m_71056_ and m_71058_ below 14 rejects the structure.
                // For example, a 20-by-10 footprint fails.
                return true;
            }
            int centerX = bb.m_162394_().m_123341_();
            int centerZ = bb.m_162394_().m_123343_();
            // The surface height is taken at the box's center column, so a structure is judged
            // against the terrain in its middle, not at its corners.
            int surfaceY = getSafeSurfaceY(level, centerX, centerZ);
            
            // Reject if the structure's top lies below the surface
            if (bb.m_162400_() < surfaceY - 1) {
                // The box's m_162400_ value must reach at least surfaceY - 1. Example: with a
                // surface at 70 and a box top of 62, 62 < 69 and the structure is rejected.
                return true;
            }
            // Reject if the structure's top lies well below sea level
            if (bb.m_162400_() < level.m_5736_() - 4) {
                // A second, absolute floor at m_5736_() - 4. It catches boxes under a low surface
                // that the relative test above let through.
                return true;
            }
        }
        
        // 3. Heightmap / Biome depth check
        if (pos != null) {
            // The position checks use pos's own Y as the surface unless it looks unset.
            int checkX = pos.m_123341_();
            int checkZ = pos.m_123343_();
            int surfaceY = pos.m_123342_();
            
            // A Y at or below m_141937_()+5 is replaced by getSafeSurfaceY. Callers that pass a
            // floor-level Y still get a real surface estimate.
            if (surfaceY <= level.m_141937_() + 5) {
                surfaceY = getSafeSurfaceY(level, checkX, checkZ);
            }
            
            // A surface more than 8 below m_5736_() rejects the spot. If m_5736_() were 63, a
            // surface at 54 would be rejected and one at 55 would pass.
            if (surfaceY < level.m_5736_() - 8) {
                return true;
            }
            
            try {
                // Two biome tags are tested at pos. Either one rejects, and a throw from the biome
                // lookup is ignored so the later checks still run.
                net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biomeHolder = level.m_204166_(pos);
                if (biomeHolder.m_203656_(net.minecraft.tags.BiomeTags.f_207603_) || biomeHolder.m_203656_(net.minecraft.tags.BiomeTags.f_207602_)) {
                    return true;
                }
            } catch (Throwable ignored) {}
            
            try {
                // The block-level checks run only when the chunk holding the column is loaded. In
                // an unloaded chunk, the method returns false and accepts the spot without looking
                // at fluids or nearby blocks.
                net.minecraft.world.level.chunk.ChunkAccess c = level.m_7726_().m_7131_(checkX >> 4, checkZ >> 4);
                if (c != null) {
                    net.minecraft.world.level.block.state.BlockState surfState = level.m_8055_(new BlockPos(checkX, surfaceY, checkZ));
                    // Rejects when the block at the surface has fluid in the FluidTags.f_13131_
                    // tag and the surface is also below m_5736_(). The same fluid above that
                    // height passes.
                    if (surfState.m_60819_().m_205070_(net.minecraft.tags.FluidTags.f_13131_) && surfaceY < level.m_5736_()) {
                        return true;
                    }
                    // Reject positions without surface building blocks nearby
                    if (!com.daldania.nicelight.epiccombatants.entity.ai.EpicNpcGuideGoal.hasSurfaceBuildingBlocksNearby(level, new BlockPos(checkX, surfaceY, checkZ), 12, 2)) {
                        return true;
                    }
                } else {
                    // An unloaded chunk counts as valid, so far-away candidates found by the deep
                    // search are judged only by name, box and height.
                    return false;
                }
            } catch (Throwable ignored) {
                // Any exception during the block checks also accepts the spot instead of rejecting
                // it.
                return false;
            }
        }
        return false;
    }
    
    /**
     * Searches only already-loaded chunks in square rings of radius 0 to 12 around the origin's
     * chunk, at most 25 by 25 = 625 chunks. After each ring it returns the best candidate found so
     * far, so a valid structure in an inner ring wins over a closer one in an outer ring. A
     * candidate must be valid, at least 100 blocks away horizontally, outside its inflated box
     * relative to the origin, and not visited. Returns null when none qualifies.
     */
    public static BlockPos findNearestQuestStructureInLoadedChunks(net.minecraft.server.level.ServerLevel level, BlockPos origin, int stage, Set<BlockPos> visited) {
        int centerChunkX = origin.m_123341_() >> 4;
        int centerChunkZ = origin.m_123343_() >> 4;
        BlockPos bestLocalPos = null;
        double bestLocalDistSq = Double.MAX_VALUE;

        for (int r = 0; r <= 12; r++) {
            for (int cx = centerChunkX - r; cx <= centerChunkX + r; cx++) {
                for (int cz = centerChunkZ - r; cz <= centerChunkZ + r; cz++) {
                    // Keeps only cells on the ring's edge: for r > 0, at least one axis must be
                    // exactly r away. Ring 1 has 9 cells minus the center, so 8 are visited, and
                    // in general ring r has 8r cells.
                    if (r > 0 && Math.abs(cx - centerChunkX) != r && Math.abs(cz - centerChunkZ) != r) {
                        continue;
                    }
                    
                    // The try covers one chunk at a time, so an exception skips only the rest of
                    // that chunk, and the ring loop goes on.
                    try {
                        // 1. Only use chunks that are already loaded
                        net.minecraft.world.level.chunk.ChunkAccess chunk = level.m_7726_().m_7131_(cx, cz);
                        // Unloaded chunks are skipped silently, so this search never causes chunk
                        // loading or generation.
                        if (chunk != null) {
                            // Structure starts located in this chunk
                            java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> starts = chunk.m_6633_();
                            // Handles structure starts whose origin is in this chunk. Starts
                            // anchored elsewhere are reached through the reference map below.
                            if (starts != null && !starts.isEmpty()) {
                                for (java.util.Map.Entry<net.minecraft.world.level.levelgen.structure.Structure, net.minecraft.world.level.levelgen.structure.StructureStart> entry : starts.entrySet()) {
                                    net.minecraft.world.level.levelgen.structure.StructureStart start = entry.getValue();
                                    if (start != null && start.m_73603_() && !start.m_73602_().isEmpty()) {
                                        BlockPos center = start.m_73601_().m_162394_();
                                        // Height is estimated at the box center. That value both
                                        // screens deep spots and sets the target Y on the next
                                        // line.
                                        int surfaceY = getSafeSurfaceY(level, center.m_123341_(), center.m_123343_());
                                        
                                        // Skip if it's below surface or underwater
                                        if (surfaceY < level.m_5736_() - 8) continue; 

                                        // Target Y is the greater of the surface height and one
                                        // above the box's m_162396_ value. Example: surface 70 and
                                        // box value 40 give 70; surface 60 and box value 64 give
                                        // 65.
                                        BlockPos surfacePos = new BlockPos(center.m_123341_(), Math.max(surfaceY, start.m_73601_().m_162396_() + 1), center.m_123343_());
                                        
                                        // The full validity test runs here with struct, start and
                                        // the surface position all present, so all three check
                                        // groups apply.
                                        if (isInvalidOrUndergroundOrWaterStructure(level, entry.getKey(), start, surfacePos)) continue;

                                        // Skip if the origin lies inside the structure's bounding box grown by 16 blocks
                                        if (start.m_73601_().m_191961_(16).m_71051_(origin)) continue;

                                        // Only horizontal distance counts. The inflated-box test
                                        // just above keeps the NPC from choosing a structure the
                                        // player is already standing in or next to.
                                        long dx = (long) origin.m_123341_() - surfacePos.m_123341_();
                                        long dz = (long) origin.m_123343_() - surfacePos.m_123343_();
                                        long distSq = dx * dx + dz * dz;
                                        // At least 100 blocks horizontally, and equality is
                                        // accepted: an offset of (60, 80) gives exactly 10000 and
                                        // qualifies.
                                        if (distSq >= 100 * 100) {
                                            if (!isPosVisited(level, surfacePos, visited)) {
                                                // A strict less-than means that among equal
                                                // distances, the first one found in scan order is
                                                // kept.
                                                if (distSq < bestLocalDistSq) {
                                                    bestLocalDistSq = distSq;
                                                    bestLocalPos = surfacePos;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            
                            // Also follow the chunk's references to starts in other loaded chunks
                            java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, it.unimi.dsi.fastutil.longs.LongSet> refs = chunk.m_62769_();
                            // The reference map points from this chunk to starts anchored in other
                            // chunks. Each long is turned into chunk coordinates with
                            // ChunkPos.m_45592_ and m_45602_. One start can be reached through
                            // several referencing chunks, and the strict distance comparison keeps
                            // the first copy, so repeats do no harm.
                            if (refs != null && !refs.isEmpty()) {
                                for (java.util.Map.Entry<net.minecraft.world.level.levelgen.structure.Structure, it.unimi.dsi.fastutil.longs.LongSet> entry : refs.entrySet()) {
                                    it.unimi.dsi.fastutil.longs.LongSet longSet = entry.getValue();
                                    if (longSet != null && !longSet.isEmpty()) {
                                        for (long refPos : longSet) {
                                            int refChunkX = net.minecraft.world.level.ChunkPos.m_45592_(refPos);
                                            int refChunkZ = net.minecraft.world.level.ChunkPos.m_45602_(refPos);
                                            
                                            // The referenced chunk must itself be loaded;
                                            // otherwise the reference is ignored.
                                            net.minecraft.world.level.chunk.ChunkAccess refChunk = level.m_7726_().m_7131_(refChunkX, refChunkZ);
                                            if (refChunk != null) {
                                                // The start is found under the same structure key in
                                                // the referenced chunk's own start map, so only the
                                                // start that created the reference is checked.
                                                net.minecraft.world.level.levelgen.structure.StructureStart start = refChunk.m_6633_().get(entry.getKey());
                                                if (start != null && start.m_73603_() && !start.m_73602_().isEmpty()) {
                                                    BlockPos center = start.m_73601_().m_162394_();
                                                    int surfaceY = getSafeSurfaceY(level, center.m_123341_(), center.m_123343_());
                                                    
                                                    // This continue moves to the next reference position
                                                    // in the inner loop, not to the next chunk.
                                                    if (surfaceY < level.m_5736_() - 8) continue;
                                                    
                                                    // Same target-Y rule as for local starts: the
                                                    // greater of surface height and one above the box's
                                                    // m_162396_ value.
                                                    BlockPos surfacePos = new BlockPos(center.m_123341_(), Math.max(surfaceY, start.m_73601_().m_162396_() + 1), center.m_123343_());
                                                    
                                                    if (isInvalidOrUndergroundOrWaterStructure(level, entry.getKey(), start, surfacePos)) continue;

                                                    // Skip if the origin lies inside the structure's bounding box grown by 16 blocks
                                                    if (start.m_73601_().m_191961_(16).m_71051_(origin)) continue;

                                                    // Candidates from references use the same 100-block
                                                    // minimum and the same visited test as local starts,
                                                    // so neither path has an advantage.
                                                    long dx = (long) origin.m_123341_() - surfacePos.m_123341_();
                                                    long dz = (long) origin.m_123343_() - surfacePos.m_123343_();
                                                    long distSq = dx * dx + dz * dz;
                                                    
                                                    if (distSq >= 100 * 100) {
                                                        if (!isPosVisited(level, surfacePos, visited)) {
                                                            if (distSq < bestLocalDistSq) {
                                                                bestLocalDistSq = distSq;
                                                                bestLocalPos = surfacePos;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {}
                }
            }
            // Checked once per ring, after the whole ring has been scanned. Within a ring the
            // nearest candidate wins, and the search never looks past the ring that produced one.
            if (bestLocalPos != null) {
                return bestLocalPos;
            }
        }
        // Nothing usable in any of the 13 rings, radius 0 to 12. Callers then turn to
        // findNearestQuestStructureDeep.
        return null;
    }

    /**
     * Asks the chunk generator, through m_223037_, to find the nearest structure from a filtered
     * set around thirteen probe points. A valid result at the origin probe is returned at once.
     * Otherwise it keeps the closest valid probe result within 100 to 1600 blocks, stopping early
     * at 350. If no probe succeeds, one wider search of radius 200 from the origin is tried
     * without the distance window. Any failure is logged, and the method returns null.
     */
    public static BlockPos findNearestQuestStructureDeep(net.minecraft.server.level.ServerLevel level, BlockPos origin, int stage, Set<BlockPos> visited) {
        // Locate structures with the chunk generator's structure search
        java.util.Optional<net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure>> structRegistryOpt = 
            level.m_9598_().m_6632_(net.minecraft.core.registries.Registries.f_256944_);
        
        if (structRegistryOpt.isPresent()) {
            // The search set is built from every entry in the structure registry on each call, so
            // structures added by other mods are searched automatically when they pass the
            // filters.
            net.minecraft.core.Registry<net.minecraft.world.level.levelgen.structure.Structure> structRegistry = structRegistryOpt.get();
            
            // Collect all valid surface structures that can be searched for
            net.minecraft.world.level.chunk.ChunkGeneratorStructureState generatorState = level.m_7726_().m_255415_();
            // validHolders gathers the structures the generator may look for. Its contents decide
            // what a guide can ever find through this method.
            List<net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure>> validHolders = new java.util.ArrayList<>();
            
            for (net.minecraft.core.Holder.Reference<net.minecraft.world.level.levelgen.structure.Structure> ref : 
                 structRegistry.m_203611_().toList()) {
                // Holder references in the registry carry their key. A null key is skipped before
                // any name test runs.
                ResourceLocation sKey = ref.m_205785_().m_135782_();
                
                // Skip null keys and this mod's NPC structure
                if (sKey == null || (sKey.m_135827_().equals("nicelight_epic_combatants") && sKey.m_135815_().equals("npc"))) {
                    // Only the exact key nicelight_epic_combatants:npc is dropped here. The name
                    // filter called next rejects other npc-named paths too.
                    continue;
                }

                // With start and pos null, only the registry-name filters take part. Size and
                // terrain are checked later on each concrete result.
                if (isInvalidOrUndergroundOrWaterStructure(level, ref.m_203334_(), null, null)) {
                    continue;
                }
                
                // Only include structures that use random spread placement
                List<net.minecraft.world.level.levelgen.structure.placement.StructurePlacement> placements = generatorState.m_255260_(ref);
                // Structures with no placements, or with placements of other kinds, are left out,
                // and only RandomSpreadStructurePlacement qualifies.
                if (placements != null && !placements.isEmpty()) {
                    boolean hasRandomSpread = false;
                    for (net.minecraft.world.level.levelgen.structure.placement.StructurePlacement sp : placements) {
                        // One random-spread placement is enough to include the structure, so the
                        // scan stops at the first one found.
                        if (sp instanceof net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement) {
                            hasRandomSpread = true;
                            break;
                        }
                    }
                    if (hasRandomSpread) {
                        validHolders.add(ref);
                    }
                }
            }
            
            // If every structure was filtered out, no search runs and the method goes straight to
            // the warning and null.
            if (!validHolders.isEmpty()) {
                // The try covers every generator call and lookup below, so one exception stops the
                // probe search and the radius-200 fallback search alike.
                try {
                    // The list is wrapped in a direct holder set so a single generator call can
                    // look for all valid structures at once.
                    net.minecraft.core.HolderSet.Direct<net.minecraft.world.level.levelgen.structure.Structure> holderSet = 
                        net.minecraft.core.HolderSet.m_205800_(validHolders);
                    
                    // bestDistSq starts at Double.MAX_VALUE, so the first valid probe result
                    // always becomes the initial best.
                    BlockPos bestPos = null;
                    double bestDistSq = Double.MAX_VALUE;
                    
                    // 1. Search from the origin first
                    // 2. Then search around offset probe origins
                    BlockPos[] probeOrigins = {
                        origin, 
                        origin.m_7918_(400, 0, 0),
                        origin.m_7918_(-400, 0, 0),
                        origin.m_7918_(0, 0, 400),
                        origin.m_7918_(0, 0, -400),
                        origin.m_7918_(400, 0, 400),
                        origin.m_7918_(-400, 0, 400),
                        origin.m_7918_(400, 0, -400),
                        origin.m_7918_(-400, 0, -400),
                        origin.m_7918_(800, 0, 0),
                        origin.m_7918_(-800, 0, 0),
                        origin.m_7918_(0, 0, 800),
                        origin.m_7918_(0, 0, -800)
                    };
                    
                    // The probes are visited in array order: the origin, then eight points 400
                    // blocks out (four along the axes and four diagonal, which are about 566
                    // blocks away), then four points 800 blocks out along the axes. Each probe
                    // runs its own generator search of radius 100. Because of the early stop and
                    // the origin's immediate return, the array order decides which probes run at
                    // all.
                    for (BlockPos probePos : probeOrigins) {
                        // Search up to 100 chunks around each probe
                        com.mojang.datafixers.util.Pair<BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure>> resultPair = 
                            level.m_7726_().m_8481_().m_223037_(level, holderSet, probePos, 100, false);
                        
                        // A null pair, or one without a position, means nothing was found around
                        // this probe, and the next probe is tried.
                        if (resultPair != null && resultPair.getFirst() != null) {
                            BlockPos rawFound = resultPair.getFirst();
                            net.minecraft.world.level.levelgen.structure.Structure foundStruct = resultPair.getSecond().m_203334_();
                            
                            // The chunk containing the found position is looked up only if it is
                            // already loaded. The start is fetched from the structure manager
                            // through m_215010_ and m_220512_ only in that case, and otherwise
                            // start stays null.
                            ChunkPos cPos = new ChunkPos(rawFound);
                            net.minecraft.world.level.chunk.ChunkAccess chunk = level.m_7726_().m_7131_(cPos.f_45578_, cPos.f_45579_);
                            StructureStart start = null;
                            if (chunk != null) {
                                start = level.m_215010_().m_220512_(SectionPos.m_175562_(chunk), 
                                    foundStruct, chunk);
                            }
                            
                            BlockPos finalTargetPos;
                            // With a usable start, the target is the box center at the greater of
                            // the surface height and one above the box's m_162396_ value. Without
                            // one, the generator's raw position is raised to getSafeSurfaceY.
                            if (start != null && start.m_73603_() && !start.m_73602_().isEmpty()) {
                                BlockPos center = start.m_73601_().m_162394_();
                                int surfY = getSafeSurfaceY(level, center.m_123341_(), center.m_123343_());
                                // Put the target at surfY or one above the bounding box min Y, whichever is higher
                                finalTargetPos = new BlockPos(center.m_123341_(), Math.max(surfY, start.m_73601_().m_162396_() + 1), center.m_123343_());
                            } else {
                                int surfY = getSafeSurfaceY(level, rawFound.m_123341_(), rawFound.m_123343_());
                                finalTargetPos = new BlockPos(rawFound.m_123341_(), surfY, rawFound.m_123343_());
                            }

                            // The inflated-box test needs a start, so results in unloaded chunks
                            // skip it and depend on the 100-block minimum alone.
                            if (start != null && start.m_73603_()) {
                                // Skip if the origin lies inside the structure's bounding box grown by 16 blocks
                                if (start.m_73601_().m_191961_(16).m_71051_(origin)) {
                                    // Skips only this probe's result, and the next probe still
                                    // runs.
                                    continue;
                                }
                            }

                            // Check if valid (non-underground, non-water, unvisited)
                            if (!isInvalidOrUndergroundOrWaterStructure(level, foundStruct, start, finalTargetPos)) {
                                // The validity test gets the start when one was found, so loaded
                                // results get the full box checks and unloaded ones get only the
                                // name and height tests.
                                if (!isPosVisited(level, finalTargetPos, visited)) {
                                    // Distance from the original origin: at least 100 blocks and at most 1600 blocks
                                    long odx = (long) origin.m_123341_() - finalTargetPos.m_123341_();
                                    long odz = (long) origin.m_123343_() - finalTargetPos.m_123343_();
                                    // Distance is measured from the real origin, not from the
                                    // probe. A result near a far probe can still fall outside the
                                    // window.
                                    double distFromOriginSq = odx * odx + odz * odz;
                                    
                                    // Window of 100 to 1600 blocks, both ends included. Example:
                                    // an offset of (1200, 1200) is about 1697 blocks away and is
                                    // rejected even though its probe found it.
                                    if (distFromOriginSq >= 100.0 * 100.0 && distFromOriginSq <= 1600.0 * 1600.0) {
                                        // If search started at origin, return it immediately
                                        if (probePos == origin) {
                                            // The origin probe is the first array element, so a
                                            // valid hit there is returned without searching any
                                            // offset probe.
                                            ResourceLocation foundKey = structRegistry.m_7981_(foundStruct);
                                            NicelightEpicCombatants.LOGGER.info("[EpicCombatants] Nearest adventure structure located directly from origin: {} at [{}, {}, {}] (dist: {}m)",
                                                foundKey, finalTargetPos.m_123341_(), finalTargetPos.m_123342_(), finalTargetPos.m_123343_(), (int) Math.sqrt(distFromOriginSq));
                                            return finalTargetPos;
                                        }

                                        // Track the closest valid result from the probes
                                        if (distFromOriginSq < bestDistSq) {
                                            // Keeps the smallest distance among probe results.
                                            // Equal distances keep the earlier probe.
                                            bestDistSq = distFromOriginSq;
                                            bestPos = finalTargetPos;
                                            
                                        // Stop probing once a result within 350 blocks of the origin is found
                                        if (bestDistSq <= 350.0 * 350.0) {
                                                // The early stop is tested only when a new best is
                                                // recorded. Once a result within 350 blocks (122500
                                                // squared) is found, the remaining probes are
                                                // skipped.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Reached after all probes ran or the early stop fired. It returns the closest
                    // valid probe result.
                    if (bestPos != null) {
                        NicelightEpicCombatants.LOGGER.info("[EpicCombatants] Nearest adventure structure selected: [{}, {}, {}] (dist: {}m)",
                            bestPos.m_123341_(), bestPos.m_123342_(), bestPos.m_123343_(), (int) Math.sqrt(bestDistSq));
                        return bestPos;
                    }

                    // Fallback: search 200 chunks around the origin
                    com.mojang.datafixers.util.Pair<BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure>> fallbackPair = 
                        level.m_7726_().m_8481_().m_223037_(level, holderSet, origin, 200, false);
                    
                    // The fallback search uses radius 200 from the origin and applies neither the
                    // 100-to-1600 window nor the inflated-box test. Its target Y always comes from
                    // getSafeSurfaceY at the raw position, even when a start was found.
                    if (fallbackPair != null && fallbackPair.getFirst() != null) {
                        BlockPos rawFound = fallbackPair.getFirst();
                        net.minecraft.world.level.levelgen.structure.Structure foundStruct = fallbackPair.getSecond().m_203334_();
                        
                        ChunkPos cPos = new ChunkPos(rawFound);
                        net.minecraft.world.level.chunk.ChunkAccess chunk = level.m_7726_().m_7131_(cPos.f_45578_, cPos.f_45579_);
                        StructureStart start = null;
                        if (chunk != null) {
                            start = level.m_215010_().m_220512_(SectionPos.m_175562_(chunk),
                                foundStruct, chunk);
                        }
                        
                        // Unlike the probe path, the target stays at the raw X and Z and is not
                        // moved to the box center.
                        BlockPos finalTargetPos = new BlockPos(rawFound.m_123341_(), getSafeSurfaceY(level, rawFound.m_123341_(), rawFound.m_123343_()), rawFound.m_123343_());

                        // A rejected or visited fallback result is not retried, so the method
                        // falls through to the warning and null.
                        if (!isInvalidOrUndergroundOrWaterStructure(level, foundStruct, start, finalTargetPos)) {
                            if (!isPosVisited(level, finalTargetPos, visited)) {
                                NicelightEpicCombatants.LOGGER.info("[EpicCombatants] Extended range adventure structure found: [{}, {}, {}]",
                                    finalTargetPos.m_123341_(), finalTargetPos.m_123342_(), finalTargetPos.m_123343_());
                                return finalTargetPos;
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Errors are logged here instead of being thrown, so callers see only a null
                    // result.
                    NicelightEpicCombatants.LOGGER.error("[EpicCombatants] Failed scanning adventure structures: ", t);
                }
            }
        }
        
        // Reached whenever nothing was returned: no registry, an empty search set, no valid
        // result, or a caught exception.
        NicelightEpicCombatants.LOGGER.warn("[EpicCombatants] Could not locate any valid unvisited surface structure within 1600m-3200m of {}", origin);
        return null;
    }

    /**
     * Runs both searches on the calling thread: the loaded-chunk scan first, then the deep search
     * only if that scan returns null.
     */
    public static BlockPos findNearestQuestStructure(net.minecraft.server.level.ServerLevel level, BlockPos origin, int stage, Set<BlockPos> visited) {
        BlockPos fast = findNearestQuestStructureInLoadedChunks(level, origin, stage, visited);
        if (fast != null) return fast;
        return findNearestQuestStructureDeep(level, origin, stage, visited);
    }

    /**
     * The loaded-chunk result, if any, is given to the callback immediately on the calling thread.
     * Otherwise the deep search is handed to m_7654_().execute, and the callback runs there later
     * with the result, or with null on failure. Callers must handle either timing.
     */
    public static void findNearestQuestStructureAsync(net.minecraft.server.level.ServerLevel level, BlockPos origin, int stage, Set<BlockPos> visited, Consumer<BlockPos> callback) {
        // First try the loaded-chunks search synchronously
        BlockPos fastPos = findNearestQuestStructureInLoadedChunks(level, origin, stage, visited);
        // A found position skips the task submission entirely, so the callback has already run by
        // the time this method returns.
        if (fastPos != null) {
            callback.accept(fastPos);
            return;
        }
        
        // Otherwise, schedule the deep search on the server executor
        level.m_7654_().execute(() -> {
            // The try inside the task guarantees the callback is invoked even when the deep search
            // throws, with null in that case.
            try {
                BlockPos found = findNearestQuestStructureDeep(level, origin, stage, visited);
                callback.accept(found);
            } catch (Throwable t) {
                NicelightEpicCombatants.LOGGER.error("[EpicCombatants] Error in structure search: ", t);
                // null is the single signal for both an error and an empty result, so the callback
                // cannot tell them apart.
                callback.accept(null);
            }
        });
    }

    /**
     * Marks the quest accepted for this player and looks for a structure the NPC can lead them to,
     * running both searches synchronously within this command. On success, the NPC starts guiding
     * to the target and navigates at once. Otherwise it starts guiding to BlockPos.f_121853_ with
     * following-behind enabled, and a different voice line and message are shown.
     */
    public static void handleGuideCommand(net.minecraft.server.level.ServerPlayer player, int entityId) {
        net.minecraft.world.entity.Entity target = player.m_9236_().m_6815_(entityId);
        if (target instanceof EpicNpcEntity npc) {
            if (npc.m_20280_(player) <= 64.0) {
                npc.stopTalking();
                List<QuestEntry> quests = getQuestsForNpc(npc);
                int stage = npc.getComboTier() - 1;
                if (stage < quests.size()) {
                    npc.setQuestAccepted(true);
                    npc.setQuestPlayerUUID(player.m_20149_());
                    net.minecraft.server.level.ServerLevel serverLevel = player.m_284548_();
                    // A fresh set for this request. Entries go only into it and into the searches,
                    // never back into VisitedStructureStorage.
                    Set<BlockPos> visited = new HashSet<>();
                    // Adding the player's and the NPC's own positions makes isPosVisited reject
                    // any structure within 64 blocks horizontally of either, so the guide never
                    // chooses where the pair already stands.
                    visited.add(player.m_20183_());
                    visited.add(npc.m_20183_());
                    // Stored positions are also checked by radius through VisitedStructureStorage
                    // inside isPosVisited. Copying them here makes the 64-block session test apply
                    // to them as well.
                    visited.addAll(VisitedStructureStorage.getVisitedPositions(serverLevel));
                    
                    // 1. First try the fast search in loaded chunks
                    BlockPos targetPos = findNearestQuestStructureInLoadedChunks(serverLevel, player.m_20183_(), stage, visited);
                    // The deep search runs only after the loaded-chunk scan finds nothing, and it
                    // runs on the command's thread.
                    if (targetPos == null) {
                        // 2. Fall back to the deep structure search
                        targetPos = findNearestQuestStructureDeep(serverLevel, player.m_20183_(), stage, visited);
                    }
                    
                    if (targetPos != null) {
                        // startGuiding runs before the guide goal is configured, and the null
                        // check covers an NPC whose getGuideGoal returns null.
                        npc.startGuiding(player, targetPos);
                        if (npc.getGuideGoal() != null) {
                            // Following-behind is switched off so the NPC leads, and
                            // navigateToTarget starts the movement right away.
                            npc.getGuideGoal().setFollowingBehind(false);
                            npc.getGuideGoal().navigateToTarget();
                        }
                        // The NPC's display name, taken from m_5446_, is passed as plain text into
                        // the translated message.
                        EpicNpcGuideGoal.showGuideDialogue(player, net.minecraft.network.chat.Component.m_237110_("message.nicelight_epic_combatants.guide_started", npc.m_5446_().getString()), ModSounds.NPC_VOICE_GUIDE_START.get());
                    } else {
                        // With no structure found, the NPC still enters guiding mode, using
                        // BlockPos.f_121853_ as the target and following-behind set to true.
                        npc.startGuiding(player, BlockPos.f_121853_);
                        if (npc.getGuideGoal() != null) {
                            npc.getGuideGoal().setFollowingBehind(true);
                        }
                        EpicNpcGuideGoal.showGuideDialogue(player, net.minecraft.network.chat.Component.m_237110_("message.nicelight_epic_combatants.guide_fallback_follow", npc.m_5446_().getString()), ModSounds.NPC_VOICE_GUIDE_FALLBACK.get());
                    }
                }
            }
        }
    }

    /**
     * Clears the accepted flag and shows a declined message. The quest player UUID stored by
     * accept or guide is left unchanged, and the stage is not changed.
     */
    public static void handleDeclineCommand(net.minecraft.server.level.ServerPlayer player, int entityId) {
        net.minecraft.world.entity.Entity target = player.m_9236_().m_6815_(entityId);
        if (target instanceof EpicNpcEntity npc) {
            if (npc.m_20280_(player) <= 64.0) {
                npc.stopTalking();
                // A later submit checks isQuestAccepted, so after declining, items can no longer
                // be handed in until the quest is accepted again.
                npc.setQuestAccepted(false);
                // The same literal-prefix plus translatable-text form is used as in the accept
                // message, with a different prefix and sound.
                EpicNpcGuideGoal.showGuideDialogue(player, 
                    net.minecraft.network.chat.Component.m_237113_("§e").m_7220_(
                        net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight_epic_combatants.quest_declined_msg")
                    ), 
                    net.minecraft.sounds.SoundEvents.f_12490_.get());
            }
        }
    }

    /**
     * Hands in the current stage's items. The quest must be accepted and the player must hold at
     * least the required count. The items are removed, the tier rises by one, the accepted flag is
     * cleared, and a pending reward for this player and the completed stage is stored. The
     * dialogue is then reopened in its reward state. Rewards are not given here but by
     * handleClaimCommand.
     */
    public static void handleSubmitCommand(net.minecraft.server.level.ServerPlayer player, int entityId) {
        net.minecraft.world.entity.Entity target = player.m_9236_().m_6815_(entityId);
        if (target instanceof EpicNpcEntity npc) {
            // Out of range means silent refusal, and unlike accept, stopTalking is not called.
            if (npc.m_20280_(player) > 64.0) {
                return;
            }
            
            List<QuestEntry> quests = getQuestsForNpc(npc);
            // The stage is read before the tier is raised, so the pending reward names the quest
            // that was just finished.
            int currentStage = npc.getComboTier() - 1;
            
            if (currentStage < quests.size()) {
                QuestEntry currentQuest = quests.get(currentStage);
                // Counted first to guard the whole block. consumeItem counts again, so a change
                // between the two checks still cannot cause a partial removal.
                int heldCount = countItem(player, currentQuest.requiredItem);
                
                if (npc.isQuestAccepted() && heldCount >= currentQuest.requiredCount) {
                    if (consumeItem(player, currentQuest.requiredItem, currentQuest.requiredCount)) {
                        // Example: tier 1 (stage 0) becomes tier 2, and setPendingReward then
                        // records stage 0. The tier has advanced even if the reward is never
                        // claimed.
                        npc.setComboTier(npc.getComboTier() + 1);
                        // Clearing acceptance means the next stage needs a fresh accept or guide
                        // before it can be submitted.
                        npc.setQuestAccepted(false); // Reset for the next stage

                        // Set pending reward instead of giving immediately
                        npc.setPendingReward(player.m_20149_(), currentStage);
                        
                        // Play acceptance sound
                        npc.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8f, 1.0f);

                        // Reopen the dialogue UI so the player can claim the reward
                        boolean isHired = npc.isHired();
                        // The hire and wealth values are read after the tier change and item
                        // removal, so the reopened dialogue shows the player's current state.
                        boolean isHiredByMe = npc.isHiredBy(player);
                        long remainingTicks = npc.getHireRemainingTicks();
                        boolean inGrace = npc.isInGracePeriod();
                        int playerWealthBronze = (int) com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem.getTotalWealthInBronze(player);
                        // newStage uses the tier already raised. After the third submit it is 3,
                        // which equals the quest count, so isAllCompleted becomes true.
                        int newStage = npc.getComboTier() - 1;
                        boolean isAllCompleted = newStage >= quests.size();

                        // Sends the completion text and title with an f_41583_ stack, zero held
                        // and required counts, and a final true flag that the pending-reward
                        // branch of handleQuestInteraction also sets. This call passes one
                        // argument fewer than the constructors in handleQuestInteraction, which
                        // add the companion stance id.
                        ModMessages.sendToPlayer(populateCompanionData(new OpenNpcDialoguePacket(
                                npc.m_19879_(),
                                npc.getFullTitle(),
                                net.minecraft.network.chat.Component.m_237115_(currentQuest.completionKey),
                                net.minecraft.network.chat.Component.m_237115_(currentQuest.titleKey),
                                net.minecraft.world.item.ItemStack.f_41583_,
                                0,
                                0,
                                currentQuest.rewardExp,
                                false,
                                isAllCompleted,
                                newStage,
                                isHired,
                                isHiredByMe,
                                remainingTicks,
                                inGrace,
                                playerWealthBronze,
                                true), npc, player), player);
                    }
                }
            }
        }
    }

    /**
     * Pays out a pending reward only to the player recorded by submit. It gives exp through
     * m_6756_, hands out copies of the cached reward stacks, updates a no-coin streak stored in
     * the player's persistent data, and plays sounds and shows title packets. The pending reward
     * is then cleared, and the NPC stops talking in every in-range case.
     */
    public static void handleClaimCommand(net.minecraft.server.level.ServerPlayer player, int entityId) {
        net.minecraft.world.entity.Entity target = player.m_9236_().m_6815_(entityId);
        if (target instanceof EpicNpcEntity npc) {
            // Out of range returns before stopTalking, so the NPC keeps talking.
            if (npc.m_20280_(player) > 64.0) {
                return;
            }
            
            // The UUID comparison keeps other players from claiming someone else's reward. For
            // them, the method skips straight to stopTalking.
            if (npc.hasPendingReward() && player.m_20149_().equals(npc.getPendingRewardPlayerUUID())) {
                int rewardStage = npc.getPendingRewardStage();
                List<QuestEntry> quests = getQuestsForNpc(npc);
                
                // A recorded stage outside the list pays nothing, yet the pending reward is still
                // cleared below, so a bad stage cannot leave a stuck reward.
                if (rewardStage >= 0 && rewardStage < quests.size()) {
                    QuestEntry currentQuest = quests.get(rewardStage);
                    
                    // Give rewards
                    player.m_6756_(currentQuest.rewardExp);
                    // Each stack comes from the cached list shared by every claim on this NPC. It
                    // is copied with m_41777_, so inventory insertion can never change the cached
                    // stack.
                    for (ItemStack reward : currentQuest.rewardItems) {
                        ItemStack copy = reward.m_41777_();
                        // When m_36054_ reports that the copy did not fit, that copy is spawned as
                        // an ItemEntity half a block above the player's position instead of being
                        // lost.
                        if (!player.m_150109_().m_36054_(copy)) {
                            ItemEntity drop = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), copy);
                            player.m_9236_().m_7967_(drop);
                        }
                    }

                    // --- PITY SYSTEM: guaranteed coins after 9 quests in a row with NO coin ---
                    boolean hasCoinInReward = currentQuest.rewardItems.stream().anyMatch(st -> 
                        st.m_150930_(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get()) ||
                        st.m_150930_(com.daldania.nicelight.epiccombatants.registry.ModItems.SILVER_COIN.get()) ||
                        st.m_150930_(com.daldania.nicelight.epiccombatants.registry.ModItems.GOLD_COIN.get())
                    );

                    // The streak lives in the player's persistent tag under
                    // "NicelightNoCoinStreak", so it carries over between NPCs and sessions.
                    net.minecraft.nbt.CompoundTag pData = player.getPersistentData();
                    int streak = pData.m_128451_("NicelightNoCoinStreak");
                    // Any coin stack in the reward list resets the streak to 0, whatever kind or
                    // number of coins it holds.
                    if (hasCoinInReward) {
                        pData.m_128405_("NicelightNoCoinStreak", 0);
                    } else {
                        streak++;
                        // Example: a stored streak of 8 becomes 9, which meets the threshold, so
                        // pity coins are given and the stored value returns to 0. A stored 3
                        // simply becomes 4 and is saved.
                        if (streak >= 9) {
                            // Guaranteed pity coins! 
                            int pityCoins = 5 + player.m_9236_().f_46441_.m_188503_(6); // 5 to 10 bronze coins
                            ItemStack pityStack = new ItemStack(com.daldania.nicelight.epiccombatants.registry.ModItems.BRONZE_COIN.get(), pityCoins);
                            // Pity coins that do not fit are dropped at the player, just like
                            // regular rewards.
                            if (!player.m_150109_().m_36054_(pityStack)) {
                                ItemEntity drop = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(), pityStack);
                                player.m_9236_().m_7967_(drop);
                            }
                            pData.m_128405_("NicelightNoCoinStreak", 0);
                        } else {
                            pData.m_128405_("NicelightNoCoinStreak", streak);
                        }
                    }
                    
                    // Trigger gold sound to signify reward claimed
                    CurrencyCoinItem.playTradeSuccessSound(player, CurrencyCoinItem.CoinType.GOLD);
                    
                    // A second sound is played at the player's position through the NPC's level,
                    // in addition to the coin sound above.
                    npc.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1.2f);

                    // Show success message to player
                    player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(10, 50, 20));
                    // The animation packet goes first so the timing of 10, 50 and 20 ticks applies
                    // to the title and subtitle sent next.
                    player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight_epic_combatants.title_quest_completed").m_130940_(ChatFormatting.YELLOW)));
                    // The subtitle is the completed quest's translated title, so the player sees
                    // which quest was paid out.
                    player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(net.minecraft.network.chat.Component.m_237115_(currentQuest.titleKey).m_130940_(ChatFormatting.GOLD)));
                }
                
                // Runs after a successful payout or an out-of-range stage, and only when this
                // player held the pending reward.
                npc.clearPendingReward();
            }
            // Runs for every in-range claim, including claims by players who hold no pending
            // reward.
            npc.stopTalking();
        }
    }

    /**
     * Entry point for talking to an NPC. Only server-side players get a response, and the NPC
     * enters its talking state. A pending reward for this player is shown first. If no such reward
     * is shown, a finished chain gets the all-completed screen, and otherwise the current quest is
     * shown with the player's held count. Any exception is caught and logged, so a broken quest
     * never ends the interaction with an error.
     */
    public static void handleQuestInteraction(EpicNpcEntity npc, Player player) {
        // Client-side calls return here, so quest building, cache access and packet sending happen
        // only on the server.
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        
        try {
            // startTalking runs before any lookup, so the NPC is marked as talking even if a later
            // step throws.
            npc.startTalking(player);
            List<QuestEntry> quests = getQuestsForNpc(npc);
            // Clamped at 0, so a tier of 0 still shows the first quest here, unlike the command
            // handlers, which use tier minus one directly.
            int currentStage = Math.max(0, npc.getComboTier() - 1);
            // The NPC's full title is read once and reused by all three dialogue packets.
            Component npcDisplayName = npc.getFullTitle();
            
            // Greet sounds
            npc.m_9236_().m_6263_(null, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(), com.daldania.nicelight.epiccombatants.registry.ModSounds.NPC_GREETING.get(), SoundSource.NEUTRAL, 1.0f, 1.0f);
            
            // These values appear in every dialogue packet, so they are read once before the
            // branching.
            boolean isHired = npc.isHired();
            boolean isHiredByMe = npc.isHiredBy(player);
            long remainingTicks = npc.getHireRemainingTicks();
            boolean inGrace = npc.isInGracePeriod();
            // Wealth is converted to an int from CurrencyCoinItem's total in bronze, so the packet
            // carries a whole-number value.
            int playerWealthBronze = (int) CurrencyCoinItem.getTotalWealthInBronze(player);
            
            // If they have a pending reward for this player, show the reward claim screen
            if (npc.hasPendingReward() && player.m_20149_().equals(npc.getPendingRewardPlayerUUID())) {
                // A pending reward held by another player does not match the check above, so that
                // player falls through and sees the current stage instead.
                int rewardStage = npc.getPendingRewardStage();
                // A stored stage outside the list skips the reward screen and continues to the
                // normal branches.
                if (rewardStage >= 0 && rewardStage < quests.size()) {
                    QuestEntry quest = quests.get(rewardStage);
                    
                    // Here the tier is already past the rewarded stage. After the final stage's
                    // submit, newStage is 3 and the reward screen also reports that all stages are
                    // done.
                    int newStage = Math.max(0, npc.getComboTier() - 1);
                    boolean isAllCompleted = newStage >= quests.size();
                    
                    // The reward screen shows the completion text of the rewarded quest, an
                    // f_41583_ stack, zero counts, the quest's exp and a trailing true flag, plus
                    // the companion stance id.
                    ModMessages.sendToPlayer(populateCompanionData(new OpenNpcDialoguePacket(
                            npc.m_19879_(),
                            npcDisplayName,
                            net.minecraft.network.chat.Component.m_237115_(quest.completionKey),
                            net.minecraft.network.chat.Component.m_237115_(quest.titleKey),
                            ItemStack.f_41583_,
                            0,
                            0,
                            quest.rewardExp,
                            false,
                            isAllCompleted,
                            newStage,
                            isHired,
                            isHiredByMe,
                            remainingTicks,
                            inGrace,
                            playerWealthBronze,
                            true,
                            npc.getCompanionStance().getId()), npc, player), serverPlayer);
                    // Returning here keeps a player with an unclaimed reward on the reward screen
                    // until they claim it.
                    return;
                }
            }
            
            // Three submits raise the tier to 4, giving stage 3, which equals the list size, so
            // the completion branch is taken.
            if (currentStage >= quests.size()) {
                // All completed
                ModMessages.sendToPlayer(populateCompanionData(new OpenNpcDialoguePacket(
                        npc.m_19879_(),
                        npcDisplayName,
                        net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight_epic_combatants.all_completed"),
                        net.minecraft.network.chat.Component.m_237113_(""),
                        ItemStack.f_41583_,
                        0,
                        0,
                        0,
                        true,
                        true,
                        currentStage,
                        isHired,
                        isHiredByMe,
                        remainingTicks,
                        inGrace,
                        playerWealthBronze,
                        false,
                        npc.getCompanionStance().getId()), npc, player), serverPlayer);
                // No quest is looked up in this branch, so quests.get is never called with a stage
                // past the end.
                return;
            }
            
            // Current quest and accepted state
            QuestEntry currentQuest = quests.get(currentStage);
            // The held count is sent with the required count so the client can show progress. It
            // does not affect the NPC's state.
            int heldCount = countItem(player, currentQuest.requiredItem);
            // A one-item stack of the required item supplies both the icon in the packet and,
            // through m_41786_, the name inserted into the dialogue text.
            ItemStack itemDisplayStack = new ItemStack(currentQuest.requiredItem);
            
            // Progress text once accepted, otherwise the quest's own dialogue
            Component dialogue;
            // Both texts take the required count and the item name as arguments. Once accepted,
            // the shared in-progress key is used; before that, the quest's own dialogue key.
            if (npc.isQuestAccepted()) {
                dialogue = net.minecraft.network.chat.Component.m_237110_("dialogue.nicelight_epic_combatants.quest_in_progress", currentQuest.requiredCount, itemDisplayStack.m_41786_());
            } else {
                dialogue = net.minecraft.network.chat.Component.m_237110_(currentQuest.dialogueKey, currentQuest.requiredCount, itemDisplayStack.m_41786_());
            }
            
            // The accepted flag is sent as is, and both the all-completed flag and the reward flag
            // are false for an active quest.
            ModMessages.sendToPlayer(populateCompanionData(new OpenNpcDialoguePacket(
                    npc.m_19879_(),
                    npcDisplayName,
                    dialogue,
                    net.minecraft.network.chat.Component.m_237115_(currentQuest.titleKey),
                    itemDisplayStack,
                    heldCount,
                    currentQuest.requiredCount,
                    currentQuest.rewardExp,
                    npc.isQuestAccepted(),
                    false,
                    currentStage,
                    isHired,
                    isHiredByMe,
                    remainingTicks,
                    inGrace,
                    playerWealthBronze,
                    false,
                    npc.getCompanionStance().getId()), npc, player), serverPlayer);
        } catch (Throwable t) {
            // Every failure during the interaction ends here. The NPC may stay in the talking
            // state set by startTalking, because nothing here calls stopTalking.
            com.daldania.nicelight.epiccombatants.NicelightEpicCombatants.LOGGER.error("[NicelightEpicCombatants] Error handling quest interaction for NPC: ", t);
        }
    }

    /**
     * Reads the NPC's friendship, health, attack, growth and damage values, four skill slots with
     * their lock flags, and two player flags. It passes them to the packet's withCompanionData and
     * then withSilentMarch and returns the resulting packet. Every dialogue packet in this class
     * goes through this method before it is sent.
     */
    private static OpenNpcDialoguePacket populateCompanionData(OpenNpcDialoguePacket packet, EpicNpcEntity npc, Player player) {
        float friendship = npc.getFriendship();
        // m_21223_ and m_21233_ fill currentHp and maxHp, and m_21133_ with Attributes.f_22281_
        // fills attackDamage as a float.
        float currentHp = npc.m_21223_();
        float maxHp = npc.m_21233_();
        float attackDamage = (float) npc.m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
        int growthDays = npc.getGrowthDays();
        float dailyDamageBonus = npc.getDailyDamageBonus();
        float maxDamage = (float) npc.getTargetMaxDamage();
        // Skill slots 0 through 3 are read in order. Array positions match slot numbers, and the
        // lock flags below follow the same order.
        String[] skills = new String[] {
            npc.getSkill(0),
            npc.getSkill(1),
            npc.getSkill(2),
            npc.getSkill(3)
        };
        boolean[] locked = new boolean[] {
            npc.isSkillLocked(0),
            npc.isSkillLocked(1),
            npc.isSkillLocked(2),
            npc.isSkillLocked(3)
        };
        // A null player gives false for both flags instead of throwing, so the method also works
        // when no player is passed.
        boolean isCreative = player != null && player.m_7500_();
        // The silent-march flag comes from NpcHireManager and belongs to the player, not to the
        // NPC.
        boolean isSilent = player != null && NpcHireManager.isSilentMarch(player);
        // withCompanionData runs first and withSilentMarch is applied to its result.
        return packet.withCompanionData(friendship, currentHp, maxHp, attackDamage, 
            growthDays, dailyDamageBonus, maxDamage, skills, locked, isCreative).withSilentMarch(isSilent);
    }
}
