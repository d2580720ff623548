/*
 * Holds fixed quest tables for ten NPCs and answers what each quest step requires, rewards and
 * targets, whether a player may complete it, and whether a marker should show. Each NPC's quests
 * come in groups of three progress steps: start, middle and turn-in. That is why the code uses
 * arithmetic such as (p / 3) * 3 and p % 3 throughout. The static initializer fills the tables
 * once when the class loads, and every later method only reads them. Requirement and reward
 * entries are "namespace:path:count" strings, comma-joined for rewards, which are parsed and
 * looked up in the Forge item registry when checked, consumed or granted.
 */
package com.daldania.nicelight.quest;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import yesman.epicfight.gameasset.EpicFightSkills;
import yesman.epicfight.skill.Skill;

public class QuestManager {

    /**
     * Requirement strings are indexed [npcId][progress], with ten NPC rows of 120 steps each.
     * Slots that are never set stay null, and every reader treats null the same as an empty
     * string, meaning no requirement.
     */
    public static final String[][] QUEST_ITEM_REQUIREMENTS = new String[10][120];

    /**
     * Reward strings use the same [npcId][progress] layout. The initializer fills only turn-in
     * slots (progress % 3 == 2), so completing any other step grants nothing from this table.
     */
    private static final String[][] QUEST_ITEM_REWARDS = new String[10][120];
    /**
     * Boss number targeted by each step, in the same layout. Only NPC 4's middle steps receive a
     * real boss number; every other slot keeps -1.
     */
    private static final int[][] QUEST_TARGET_BOSSES = new int[10][120];

    static {
        // Prefills every slot with -1 because a new int array starts at 0. Readers test targetBoss
        // > 0, so both values mean no boss.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 120; j++) {
                QUEST_TARGET_BOSSES[i][j] = -1;
            }
        }

        // Maps the i-th boss quest (0-based) to a boss number. The entries run 1 to 40, so quest 0
        // targets boss 1 and quest 39 targets boss 40.
        int[] bossOrder = {
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
                10,
                11,
                12,
                13,
                14,
                15,
                16,
                17,
                18,
                19,
                20,
                21,
                22,
                23,
                24,
                25,
                26,
                27,
                28,
                29,
                30,
                31,
                32,
                33,
                34,
                35,
                36,
                37,
                38,
                39,
                40
        };

        String[] reqItems = new String[40];
        for (int i = 0; i < 40; i++)
            reqItems[i] = "nicelight:da_u_uat_" + (i + 1) + ":1";

        // Turn-in reward list for NPC 4's i-th boss quest. For example, rewards[0] yields 5
        // minecraft:emerald plus single items, including the waystone for boss 2, so each reward
        // opens the next boss.
        String[] rewards = new String[40];
        rewards[0] = "minecraft:emerald:5,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_2_waystone:1";
        rewards[1] = "minecraft:diamond:2,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_3_waystone:1";
        rewards[2] = "minecraft:iron_block:2,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_4_waystone:1";
        rewards[3] = "minecraft:gold_block:2,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_5_waystone:1";
        rewards[4] = "minecraft:golden_apple:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_6_waystone:1";
        rewards[5] = "minecraft:experience_bottle:10,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_7_waystone:1";
        rewards[6] = "minecraft:enchanted_golden_apple:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_8_waystone:1";
        rewards[7] = "minecraft:netherite_scrap:2,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_9_waystone:1";
        rewards[8] = "minecraft:diamond_block:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_10_waystone:1";
        rewards[9] = "minecraft:netherite_block:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_11_waystone:1";
        rewards[10] = "minecraft:emerald_block:5,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_12_waystone:1";
        rewards[11] = "minecraft:totem_of_undying:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_13_waystone:1";
        rewards[12] = "minecraft:diamond_sword:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_14_waystone:1";
        rewards[13] = "minecraft:netherite_sword:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_15_waystone:1";
        rewards[14] = "simplyswords:runic_tablet:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_16_waystone:1";
        rewards[15] = "fantasy_armor:redeemer_chestplate:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_17_waystone:1";
        rewards[16] = "minecraft:nether_star:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_18_waystone:1,simplyswords:runic_tablet:2,minecraft:netherite_block:2";
        rewards[17] = "minecraft:enchanted_book:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_19_waystone:1,wom:demon_seal:2,minecraft:netherite_block:3";
        rewards[18] = "minecraft:beacon:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,nicelight:boss_20_waystone:1,wom:eternal_fire_arcane:2,minecraft:netherite_block:4";
        rewards[19] = "minecraft:dragon_egg:1,nicelight:emtermirto:1,nicelight:da_u_uat:1,efn:duskfire_ingot:2,minecraft:netherite_block:10,minecraft:enchanted_golden_apple:5,nicelight:boss_21_waystone:1";
        rewards[20] = "cataclysm:witherite_ingot:2,nicelight:emtermirto:2,minecraft:netherite_block:3,nicelight:boss_22_waystone:1";
        rewards[21] = "cataclysm:enderite_ingot:2,nicelight:emtermirto:2,minecraft:netherite_block:3,nicelight:boss_23_waystone:1";
        rewards[22] = "cataclysm:cursium_ingot:2,nicelight:emtermirto:2,minecraft:netherite_block:3,nicelight:boss_24_waystone:1";
        rewards[23] = "cataclysm:void_core:1,nicelight:emtermirto:2,minecraft:netherite_block:4,nicelight:boss_25_waystone:1";
        rewards[24] = "nicelight:emtermirto:2,minecraft:netherite_block:4,nicelight:boss_26_waystone:1";
        rewards[25] = "efn:hf_ingot:2,nicelight:emtermirto:3,minecraft:netherite_block:4,nicelight:boss_27_waystone:1";
        rewards[26] = "efn:hf_ingot_b:2,nicelight:emtermirto:3,minecraft:netherite_block:4,nicelight:boss_28_waystone:1";
        rewards[27] = "wom:gesetz_aura:1,nicelight:emtermirto:3,minecraft:netherite_block:5,nicelight:boss_29_waystone:1";
        rewards[28] = "wom:gesetz_handle:1,nicelight:emtermirto:3,minecraft:netherite_block:5,nicelight:boss_30_waystone:1";
        rewards[29] = "aatrox:darkin_fragment:2,nicelight:emtermirto:3,minecraft:netherite_block:5,nicelight:boss_31_waystone:1";
        rewards[30] = "aatrox:bloodmoon_template:1,nicelight:emtermirto:4,minecraft:netherite_block:6,nicelight:boss_32_waystone:1";
        rewards[31] = "simplyswords:empowered_remnant:2,nicelight:emtermirto:4,minecraft:netherite_block:6,nicelight:boss_33_waystone:1";
        rewards[32] = "irons_spellbooks:mithril_ingot:4,nicelight:emtermirto:4,minecraft:netherite_block:6,nicelight:boss_34_waystone:1";
        rewards[33] = "irons_spellbooks:pyrium_ingot:4,nicelight:emtermirto:4,minecraft:netherite_block:6,nicelight:boss_35_waystone:1";
        rewards[34] = "efn:deepdark_heart:1,nicelight:emtermirto:5,minecraft:netherite_block:8,nicelight:boss_36_waystone:1";
        rewards[35] = "nicelight:emtermirto:5,minecraft:netherite_block:8,nicelight:boss_37_waystone:1";
        rewards[36] = "nicelight:emtermirto:5,minecraft:netherite_block:8,nicelight:boss_38_waystone:1";
        rewards[37] = "nicelight:emtermirto:5,minecraft:netherite_block:10,nicelight:boss_39_waystone:1";
        rewards[38] = "cataclysm:altar_of_amethyst:1,nicelight:emtermirto:6,minecraft:netherite_block:10,nicelight:boss_40_waystone:1";
        rewards[39] = "cataclysm:altar_of_void:1,nicelight:emtermirto:10,minecraft:netherite_block:16,cataclysm:enderite_ingot:4";

        // Each boss quest of NPC 4 spans three steps: accept, kill boss, turn in
        for (int i = 0; i < 40; i++) {
            // Three slots per quest, so quest 39 uses steps 117 to 119. The last index exactly
            // fills the 120-slot row, which matches getQuestLimit(4) returning 120.
            int step = i * 3;

            // An empty start requirement means accepting a boss quest needs no items.
            // canCompleteQuest treats an empty requirement as met.
            QUEST_ITEM_REQUIREMENTS[4][step] = "";

            // The middle step carries the boss. For example, i = 2 gives step 7, so
            // QUEST_TARGET_BOSSES[4][7] = 3, and getRequirementString(4, 7) becomes
            // "nicelight:da_u_uat_3:1".
            QUEST_TARGET_BOSSES[4][step + 1] = bossOrder[i];

            String rewardStr = rewards[i];
            // Every entry in rewards is filled, so each turn-in receives its list with the ability
            // stone appended. The else branch covers only a null or empty entry.
            if (rewardStr != null && !rewardStr.isEmpty()) {
                QUEST_ITEM_REWARDS[4][step + 2] = rewardStr + ",epicskills:ability_stone:1";
            } else {
                QUEST_ITEM_REWARDS[4][step + 2] = "epicskills:ability_stone:1";
            }
        }

        // NPC 0 has five item quests at steps 0 to 14, matching its limit of 15. The requirement
        // sits at the start slot and the reward at the turn-in slot of each group.
        QUEST_ITEM_REQUIREMENTS[0][0] = "irons_spellbooks:arcane_essence:10";
        QUEST_ITEM_REWARDS[0][2] = "artifacts:everlasting_beef:1,nicelight:emtermirto:1,minecraft:netherite_ingot:4";
        QUEST_ITEM_REQUIREMENTS[0][3] = "mowziesmobs:foliaath_seed:2";
        QUEST_ITEM_REWARDS[0][5] = "artifacts:cross_necklace:1,nicelight:emtermirto:1,minecraft:netherite_ingot:4";
        QUEST_ITEM_REQUIREMENTS[0][6] = "cataclysm:amethyst_crab_shell:4";
        QUEST_ITEM_REWARDS[0][8] = "artifacts:crystal_heart:1,nicelight:emtermirto:2,minecraft:netherite_block:1";
        QUEST_ITEM_REQUIREMENTS[0][9] = "simplyswords:runic_tablet:2";
        QUEST_ITEM_REWARDS[0][11] = "artifacts:antidote_vessel:1,nicelight:emtermirto:2,minecraft:netherite_block:1";
        QUEST_ITEM_REQUIREMENTS[0][12] = "cataclysm:ancient_metal_ingot:5";
        QUEST_ITEM_REWARDS[0][14] = "bookofdragons:book_of_dragons:1,nicelight:emtermirto:3,minecraft:netherite_block:3";

        // NPC 1 has four quests at steps 0 to 11, matching its limit of 12. None has an item
        // requirement; canCompleteQuest blocks some of its steps by number instead.
        QUEST_ITEM_REQUIREMENTS[1][0] = "";
        QUEST_ITEM_REWARDS[1][2] = "bookofdragons:dragon_whistle:1,bookofdragons:rattlestaff:1";
        QUEST_ITEM_REQUIREMENTS[1][3] = "";
        QUEST_ITEM_REWARDS[1][5] = "nicelight:entermie:1";
        QUEST_ITEM_REQUIREMENTS[1][6] = "";
        QUEST_ITEM_REWARDS[1][8] = "nicelight:da_u_uat:1,nicelight:entermie:1";
        QUEST_ITEM_REQUIREMENTS[1][9] = "";
        QUEST_ITEM_REWARDS[1][11] = "nicelight:da_u_uat:1,nicelight:entermie:1";

        // NPC 2 also has four quests with no requirements. The first turn-in reward is empty, and
        // canCompleteQuest refuses that step (2) anyway. The skill book given at step 11 comes
        // from completeQuest, not from this table.
        QUEST_ITEM_REQUIREMENTS[2][0] = "";
        QUEST_ITEM_REWARDS[2][2] = "";
        QUEST_ITEM_REQUIREMENTS[2][3] = "";
        QUEST_ITEM_REWARDS[2][5] = "nicelight:entermie:1,nicelight:da_u_uat:2";
        QUEST_ITEM_REQUIREMENTS[2][6] = "";
        QUEST_ITEM_REWARDS[2][8] = "nicelight:emtermirto:1,nicelight:da_u_uat:2";
        QUEST_ITEM_REQUIREMENTS[2][9] = "";
        QUEST_ITEM_REWARDS[2][11] = "nicelight:emtermirto:1,nicelight:da_u_uat:2";

        // NPC 3 has five quests at steps 0 to 14, the same layout as NPC 0.
        QUEST_ITEM_REQUIREMENTS[3][0] = "magistuarmory:steel_ingot:32";
        QUEST_ITEM_REWARDS[3][2] = "simplyswords:iron_longsword:1,nicelight:emtermirto:1";
        QUEST_ITEM_REQUIREMENTS[3][3] = "irons_spellbooks:arcane_ingot:16";
        QUEST_ITEM_REWARDS[3][5] = "irons_spellbooks:amethyst_rapier:1,nicelight:emtermirto:1";
        QUEST_ITEM_REQUIREMENTS[3][6] = "dungeons_and_combat:blazing_ingot:8";
        QUEST_ITEM_REWARDS[3][8] = "simplyswords:harbinger:1,nicelight:emtermirto:3";
        QUEST_ITEM_REQUIREMENTS[3][9] = "simplyswords:runic_tablet:4";
        QUEST_ITEM_REWARDS[3][11] = "simplyswords:stars_edge:1,nicelight:emtermirto:4";
        QUEST_ITEM_REQUIREMENTS[3][12] = "cataclysm:black_steel_ingot:8";
        QUEST_ITEM_REWARDS[3][14] = "cataclysm:the_incinerator:1,nicelight:emtermirto:5";

        // NPCs 5 to 9 follow the same five-quest layout. getQuestLimit gives them the default
        // limit of 15.
        QUEST_ITEM_REQUIREMENTS[5][0] = "irons_spellbooks:magic_cloth:2";
        QUEST_ITEM_REWARDS[5][2] = "artifacts:cloud_in_a_bottle:1";
        QUEST_ITEM_REQUIREMENTS[5][3] = "irons_spellbooks:arcane_essence:16";
        QUEST_ITEM_REWARDS[5][5] = "artifacts:umbrella:1";
        QUEST_ITEM_REQUIREMENTS[5][6] = "cataclysm:witherite_ingot:4";
        QUEST_ITEM_REWARDS[5][8] = "artifacts:running_shoes:1";
        QUEST_ITEM_REQUIREMENTS[5][9] = "simplyswords:runic_tablet:2";
        QUEST_ITEM_REWARDS[5][11] = "simplyswords:whisperwind:1";
        QUEST_ITEM_REQUIREMENTS[5][12] = "cataclysm:ancient_metal_ingot:4";
        QUEST_ITEM_REWARDS[5][14] = "artifacts:scarf_of_invisibility:1";

        QUEST_ITEM_REQUIREMENTS[6][0] = "irons_spellbooks:cinder_essence:8";
        QUEST_ITEM_REWARDS[6][2] = "artifacts:flame_pendant:1";
        QUEST_ITEM_REQUIREMENTS[6][3] = "cataclysm:burning_ashes:4";
        QUEST_ITEM_REWARDS[6][5] = "cataclysm:bulwark_of_the_flame:1";
        QUEST_ITEM_REQUIREMENTS[6][6] = "dungeons_and_combat:blazing_ingot:6";
        QUEST_ITEM_REWARDS[6][8] = "wom:eternal_fire_arcane:1";
        QUEST_ITEM_REQUIREMENTS[6][9] = "wom:demon_seal:2";
        QUEST_ITEM_REWARDS[6][11] = "simplyswords:brimstone_claymore:1";
        QUEST_ITEM_REQUIREMENTS[6][12] = "cataclysm:black_steel_ingot:8";
        QUEST_ITEM_REWARDS[6][14] = "artifacts:fire_gauntlet:1";

        QUEST_ITEM_REQUIREMENTS[7][0] = "cataclysm:void_crystal:4";
        QUEST_ITEM_REWARDS[7][2] = "artifacts:rooted_boots:1";
        QUEST_ITEM_REQUIREMENTS[7][3] = "cataclysm:amethyst_crab_shell:4";
        QUEST_ITEM_REWARDS[7][5] = "artifacts:thorn_pendant:1";
        QUEST_ITEM_REQUIREMENTS[7][6] = "irons_spellbooks:arcane_essence:12";
        QUEST_ITEM_REWARDS[7][8] = "irons_spellbooks:affinity_ring:1";
        QUEST_ITEM_REQUIREMENTS[7][9] = "cataclysm:amethyst_crab_shell:3";
        QUEST_ITEM_REWARDS[7][11] = "artifacts:feral_claws:1";
        QUEST_ITEM_REQUIREMENTS[7][12] = "irons_spellbooks:nature_upgrade_orb:4";
        QUEST_ITEM_REWARDS[7][14] = "simplyswords:bramblethorn:1";

        QUEST_ITEM_REQUIREMENTS[8][0] = "simplyswords:runic_tablet:1";
        QUEST_ITEM_REWARDS[8][2] = "artifacts:universal_attractor:1";
        QUEST_ITEM_REQUIREMENTS[8][3] = "irons_spellbooks:arcane_salvage:8";
        QUEST_ITEM_REWARDS[8][5] = "simplyswords:tempest:1";
        QUEST_ITEM_REQUIREMENTS[8][6] = "simplyswords:runic_tablet:2";
        QUEST_ITEM_REWARDS[8][8] = "wom:celerity_bracelet:1";
        QUEST_ITEM_REQUIREMENTS[8][9] = "cataclysm:abyss_eye:1";
        QUEST_ITEM_REWARDS[8][11] = "artifacts:shock_pendant:1";
        QUEST_ITEM_REQUIREMENTS[8][12] = "wom:gesetz_handle:1";
        QUEST_ITEM_REWARDS[8][14] = "irons_spellbooks:wayward_compass:1";

        QUEST_ITEM_REQUIREMENTS[9][0] = "cataclysm:void_crystal:6";
        QUEST_ITEM_REWARDS[9][2] = "wom:cursed_mask:1";
        QUEST_ITEM_REQUIREMENTS[9][3] = "wom:fur:8";
        QUEST_ITEM_REWARDS[9][5] = "irons_spellbooks:necronomicon_spell_book:1";
        QUEST_ITEM_REQUIREMENTS[9][6] = "irons_spellbooks:blood_vial:4";
        QUEST_ITEM_REWARDS[9][8] = "simplyswords:shadowsting:1";
        QUEST_ITEM_REQUIREMENTS[9][9] = "dungeons_and_combat:blood_orb:2";
        QUEST_ITEM_REWARDS[9][11] = "wom:moonless:1";
        QUEST_ITEM_REQUIREMENTS[9][12] = "cataclysm:black_steel_ingot:8";
        QUEST_ITEM_REWARDS[9][14] = "artifacts:night_vision_goggles:1";
    }

    /**
     * Number of progress steps an NPC offers; a progress value equal to or above it means that NPC
     * is finished. NPC 10 has a single step. Any id without its own case, including 5 to 9, gets
     * 15.
     */
    public static int getQuestLimit(int npcId) {
        if (npcId == 10)
            return 1;
        if (npcId == 0)
            return 15;
        if (npcId == 1)
            return 12;
        if (npcId == 2)
            return 12;
        if (npcId == 3)
            return 15;
        if (npcId == 4)
            return 120;
        return 15;
    }

    /**
     * For NPC 4's middle steps, builds the boss item id from the boss table instead of reading the
     * requirement table. For example, (4, 4) gives boss 2, so the result is
     * "nicelight:da_u_uat_2:1". Indexes outside the tables give "". getTargetBoss is reached only
     * after isBossQuest, so npcId is always 4 there.
     */
    public static String getRequirementString(int npcId, int progress) {
        if (!isValidQuestIndex(npcId, progress))
            return "";

        if (isBossQuest(npcId, progress)) {
            int targetBoss = getTargetBoss(npcId, progress);
            if (targetBoss > 0) {
                return "nicelight:da_u_uat_" + targetBoss + ":1";
            }
        }

        String req = QUEST_ITEM_REQUIREMENTS[npcId][progress];
        return req == null ? "" : req;
    }

    /**
     * Reads exactly the given slot, so only turn-in indexes return text. getQuestRewardString maps
     * any step of a quest to its turn-in slot.
     */
    public static String getRewardString(int npcId, int progress) {
        if (!isValidQuestIndex(npcId, progress))
            return "";

        String reward = QUEST_ITEM_REWARDS[npcId][progress];
        return reward == null ? "" : reward;
    }

    /**
     * Searches for the requirement text in three places within the same three-step group: the
     * given step, then the group's start step, then its middle step. For example, NPC 0 at step 2
     * has an empty slot, so the search falls back to step 0 and returns
     * "irons_spellbooks:arcane_essence:10". NPC 4 at step 5 falls past the empty start step 3 to
     * middle step 4, which yields the boss-2 item string.
     */
    public static String getQuestRequirementString(int npcId, int turnInProgress) {
        if (!isValidQuestIndex(npcId, turnInProgress))
            return "";

        String currentReq = getRequirementString(npcId, turnInProgress);
        if (!currentReq.isEmpty())
            return currentReq;

        int questStart = (turnInProgress / 3) * 3;

        String startReq = getRequirementString(npcId, questStart);
        if (!startReq.isEmpty())
            return startReq;

        String middleReq = getRequirementString(npcId, questStart + 1);
        return middleReq == null ? "" : middleReq;
    }

    /**
     * NPC 10 returns its fixed reward before the bounds check, because the tables have only rows 0
     * to 9. Any other step is rounded to its group's turn-in slot: progress 3, 4 and 5 all read
     * slot 5.
     */
    public static String getQuestRewardString(int npcId, int turnInProgress) {
        if (npcId == 10) {
            return "epicfight_skilltree:ability_stone:3";
        }
        if (!isValidQuestIndex(npcId, turnInProgress))
            return "";

        int rewardIndex = (turnInProgress / 3) * 3 + 2;
        return getRewardString(npcId, rewardIndex);
    }

    /**
     * Bounds are checked only against the requirement table. The reward and boss tables share its
     * 10 by 120 shape, so the same check covers them.
     */
    private static boolean isValidQuestIndex(int npcId, int index) {
        return npcId >= 0 && npcId < QUEST_ITEM_REQUIREMENTS.length &&
                index >= 0 && index < QUEST_ITEM_REQUIREMENTS[npcId].length;
    }

    /**
     * Boss steps exist only for NPC 4, at progress 1, 4, 7 and every third step after. These are
     * the slots that hold a boss number.
     */
    public static boolean isBossQuest(int npcId, int progress) {
        return npcId == 4 && progress % 3 == 1;
    }

    /**
     * npcId is ignored, so for every NPC the third step of each group counts as a turn-in.
     */
    public static boolean isTurnInQuest(int npcId, int progress) {
        return progress % 3 == 2;
    }

    /**
     * NPC 10 returns 0 before indexing because its row does not exist. Any other npcId indexes the
     * table directly, so it must lie in 0 to 9 and progress in 0 to 119. Steps without a boss
     * return -1.
     */
    public static int getTargetBoss(int npcId, int progress) {
        if (npcId == 10)
            return 0;
        return QUEST_TARGET_BOSSES[npcId][progress];
    }

    /**
     * Checks run in a fixed order. NPC 10 is always refused. NPC 1 and NPC 2 at step 2 are refused
     * even when player.m_7500_() is true, because those tests come before it. After that, a true
     * player.m_7500_() allows everything, and the remaining step-number blocks, boss steps and
     * item checks apply only when it is false.
     */
    public static boolean canCompleteQuest(Player player, int npcId, int progress) {
        if (npcId == 10) {
            return false;
        }
        if (npcId == 1 && progress == 2)
            return false;
        if (npcId == 2 && progress == 2)
            return false;

        if (player.m_7500_()) {
            return true;
        }

        // Further step blocks for NPC 1 and NPC 2 that hold only when player.m_7500_() is false.
        // When it is true, these steps were already allowed above.
        if (npcId == 1 && (progress == 7 || progress == 10)) {
            return false;
        }
        if (npcId == 2 && (progress == 4 || progress == 7 || progress == 10)) {
            return false;
        }

        // Boss steps are refused here. hasMetRequirements is the check that looks for the boss
        // item on those steps.
        if (isBossQuest(npcId, progress)) {
            return false;
        }

        if (isTurnInQuest(npcId, progress)) {
            return true;
        }

        // The table is indexed directly without isValidQuestIndex. An npcId outside 0 to 9 or a
        // progress outside 0 to 119 throws ArrayIndexOutOfBoundsException.
        String req = QUEST_ITEM_REQUIREMENTS[npcId][progress];
        if (req == null || req.isEmpty()) {
            return true;
        }

        // The whole string is split on ':' as one entry. For example,
        // "cataclysm:amethyst_crab_shell:4" gives namespace, path and count 4. A count that is not
        // numeric makes Integer.parseInt throw NumberFormatException.
        String[] parts = req.split(":");
        if (parts.length >= 3) {
            ResourceLocation itemRes = new ResourceLocation(parts[0], parts[1]);
            int count = Integer.parseInt(parts[2]);

            Item requiredItem = ForgeRegistries.ITEMS.getValue(itemRes);
            // A requirement whose id resolves to null or to Items.f_41852_ counts as unmet, so
            // that step is refused.
            if (requiredItem == null || requiredItem == Items.f_41852_)
                return false;
            return hasItem(player, requiredItem, count);
        }

        return false;
    }

    /**
     * Runs no completion check of its own; callers decide with canCompleteQuest or
     * hasMetRequirements first. The steps go in order: remove the requirement items, grant the
     * table reward, add the turn-in ability stone, then handle NPC 2's skill book. Removal takes
     * only what the player holds, and rewards are granted whether or not removal succeeded.
     */
    public static void completeQuest(Player player, int npcId, int progress) {

        // A boss step removes one boss item. For example, NPC 4 at step 7 removes one
        // nicelight:da_u_uat_3. No item is removed when player.m_7500_() is true.
        if (!player.m_7500_() && isBossQuest(npcId, progress)) {
            int targetBoss = getTargetBoss(npcId, progress);
            ResourceLocation itemRes = new ResourceLocation("nicelight", "da_u_uat_" + targetBoss);
            Item requiredItem = ForgeRegistries.ITEMS.getValue(itemRes);
            if (requiredItem != null && requiredItem != Items.f_41852_) {
                consumeItem(player, requiredItem, 1);
            }
        }

        else if (!player.m_7500_() && !isBossQuest(npcId, progress) && !isTurnInQuest(npcId, progress)) {
            // Other non-turn-in steps remove the count named in their requirement slot. For
            // example, NPC 3 at step 0 removes 32 magistuarmory:steel_ingot. Empty or null slots
            // remove nothing.
            String req = QUEST_ITEM_REQUIREMENTS[npcId][progress];
            if (req != null && !req.isEmpty()) {
                String[] parts = req.split(":");
                if (parts.length >= 3) {
                    ResourceLocation itemRes = new ResourceLocation(parts[0], parts[1]);
                    int count = Integer.parseInt(parts[2]);
                    Item requiredItem = ForgeRegistries.ITEMS.getValue(itemRes);
                    if (requiredItem != null && requiredItem != Items.f_41852_) {
                        consumeItem(player, requiredItem, count);
                    }
                }
            }
        }

        // The reward is read from the exact progress slot, so items come only at turn-in steps.
        // Each comma-separated entry is parsed on its own. An entry whose id resolves to null is
        // skipped while the rest are still granted.
        String reward = QUEST_ITEM_REWARDS[npcId][progress];
        if (reward != null && !reward.isEmpty()) {
            String[] rewardItems = reward.split(",");
            for (String rewardItemStr : rewardItems) {
                String[] parts = rewardItemStr.split(":");
                if (parts.length >= 3) {
                    ResourceLocation itemRes = new ResourceLocation(parts[0], parts[1]);
                    int count = Integer.parseInt(parts[2]);
                    Item rewardItem = ForgeRegistries.ITEMS.getValue(itemRes);
                    if (rewardItem != null) {
                        ItemStack stack = new ItemStack(rewardItem, count);
                        // When player.m_150109_().m_36054_(stack) returns false, the same stack is
                        // passed to player.m_36176_(stack, false), so a reward is not simply
                        // discarded on that path.
                        if (!player.m_150109_().m_36054_(stack)) {
                            player.m_36176_(stack, false);
                        }
                    }
                }
            }
        }

        // Every turn-in step of any NPC adds one epicfight_skilltree:ability_stone. This is
        // separate from the epicskills:ability_stone entry appended to NPC 4's reward strings, so
        // NPC 4 turn-ins carry both.
        if (isTurnInQuest(npcId, progress)) {
            Item abilityStone = ForgeRegistries.ITEMS
                    .getValue(new ResourceLocation("epicfight_skilltree", "ability_stone"));
            if (abilityStone != null && abilityStone != Items.f_41852_) {
                ItemStack stoneStack = new ItemStack(abilityStone, 1);
                if (!player.m_150109_().m_36054_(stoneStack)) {
                    player.m_36176_(stoneStack, false);
                }
            }
        }

        // Only NPC 2's turn-in at progress 11 names a skill. Its other turn-ins (2, 5 and 8) leave
        // skillToLearn null, so this block does nothing for them. The items granted above come
        // before the try, so nothing raised here takes them back.
        if (npcId == 2 && isTurnInQuest(npcId, progress)) {
            try {
                Skill skillToLearn = null;

                if (progress == 11) {
                    skillToLearn = EpicFightSkills.METEOR_STRIKE;
                }

                if (skillToLearn != null) {
                    Item bookItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("epicfight", "skillbook"));
                    if (bookItem != null && bookItem != Items.f_41852_) {
                        ItemStack skillBook = new ItemStack(bookItem, 1);
                        // The book stores the skill as the text of skillToLearn.toString() under
                        // the key "skill".
                        skillBook.m_41784_().m_128359_("skill", skillToLearn.toString());
                        if (!player.m_150109_().m_36054_(skillBook)) {
                            player.m_36176_(skillBook, false);
                        }

                        // Title packets go only to a ServerPlayer, sent through its f_8906_ field:
                        // the title first, then the subtitle with the skill's translation key. The
                        // ClientboundSetTitlesAnimationPacket arguments are fade-in, stay and
                        // fade-out in ticks, here 10, 70 and 20.
                        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
                            var titlePacket = new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                                    Component.m_237115_("dialogue.nicelight.quest.new_skill_title")
                                            .m_130944_(ChatFormatting.BOLD, ChatFormatting.GOLD)
                            );
                            var subPacket = new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                                    Component.m_237115_(skillToLearn.getTranslationKey())
                                            .m_130940_(ChatFormatting.GOLD)
                            );

                            serverPlayer.f_8906_.m_9829_(titlePacket);
                            serverPlayer.f_8906_.m_9829_(subPacket);
                            serverPlayer.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(
                                    10, 70, 20
                            ));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sums the counts of every matching stack in player.m_150109_().f_35974_, so the items may be
     * split across slots. For example, stacks of 6 and 5 together satisfy a count of 10.
     */
    private static boolean hasItem(Player player, Item item, int count) {
        int found = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() == item)
                found += stack.m_41613_();
        }
        return found >= count;
    }

    /**
     * Walks slots in index order and takes from each matching stack until the count is covered.
     * For example, a count of 10 over stacks of 6 then 5 sets the first stack to 0, leaving 4 to
     * remove, then shrinks the second to 1 and returns. When the player holds too few, every
     * matching stack is emptied and the method returns without any signal. A count of 0 shrinks
     * the first match by 0 and returns.
     */
    public static void consumeItem(Player player, Item item, int count) {
        int toRemove = count;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == item) {
                if (stack.m_41613_() >= toRemove) {
                    stack.m_41774_(toRemove);
                    return;
                } else {
                    toRemove -= stack.m_41613_();
                    stack.m_41764_(0);
                }
            }
        }
    }

    /**
     * Decides marker visibility for an accepted quest. A finished NPC gives false and a turn-in
     * step gives true. A start step gives false, since shouldShowMarker already shows those. A
     * middle step is met only when the boss item or the item named in that middle slot is held in
     * the required count.
     */
    public static boolean hasMetRequirements(Player player, int npcId, int progress) {
        if (progress >= getQuestLimit(npcId))
            return false;

        if (isTurnInQuest(npcId, progress))
            return true;

        if (progress % 3 == 0)
            return false;

        if (progress % 3 == 1) {
            if (isBossQuest(npcId, progress)) {
                int targetBoss = getTargetBoss(npcId, progress);
                if (targetBoss > 0) {
                    ResourceLocation itemRes = new ResourceLocation("nicelight", "da_u_uat_" + targetBoss);
                    Item requiredItem = ForgeRegistries.ITEMS.getValue(itemRes);
                    if (requiredItem != null && requiredItem != Items.f_41852_) {
                        return hasItem(player, requiredItem, 1);
                    }
                }
                // Reached when the boss number is not positive or its item id resolves to null or
                // Items.f_41852_. A boss step with no resolvable item is never met.
                return false;
            }

            String req = QUEST_ITEM_REQUIREMENTS[npcId][progress];
            if (req == null || req.isEmpty())
                return false;

            String[] parts = req.split(":");
            if (parts.length >= 3) {
                ResourceLocation itemRes = new ResourceLocation(parts[0], parts[1]);
                int count = Integer.parseInt(parts[2]);
                Item requiredItem = ForgeRegistries.ITEMS.getValue(itemRes);
                if (requiredItem != null && requiredItem != Items.f_41852_) {
                    return hasItem(player, requiredItem, count);
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Checks run in order: a finished NPC shows nothing, and NPC 4 stays hidden until NPC 1
     * reaches progress 3 and NPC 2 reaches its full limit of 12. After that the marker shows for
     * an NPC that is not unlocked, is abandoned, or sits at a start step. Otherwise it shows only
     * when hasMetRequirements holds.
     */
    public static boolean shouldShowMarker(Player player, PlayerQuestData data, int npcId) {
        int progress = data.getProgress(npcId);
        if (progress >= getQuestLimit(npcId))
            return false;

        if (npcId == 4) {
            if (data.getProgress(1) < 3
                    || data.getProgress(2) < getQuestLimit(2)) {
                return false;
            }
        }

        boolean isNotAcceptedState = !data.isUnlocked(npcId) || data.isAbandoned(npcId) ||
                progress % 3 == 0;

        if (isNotAcceptedState)
            return true;

        return hasMetRequirements(player, npcId, progress);
    }

    /**
     * Sends the name lookup to a per-NPC lore class, with NPC 4 using NpcLore. Any other id falls
     * back to Component.m_237115_ with a key built from id and step. For example, NPC 10 at step 0
     * gives "quest.nicelight.name.10.0".
     */
    public static Component getQuestName(int npcId, int progress) {
        switch (npcId) {
            case 0:
                return Npc0Lore.getQuestName(progress);
            case 1:
                return Npc1Lore.getQuestName(progress);
            case 2:
                return Npc2Lore.getQuestName(progress);
            case 3:
                return Npc3Lore.getQuestName(progress);
            case 4:
                return NpcLore.getQuestName(progress);
            case 5:
                return Npc5Lore.getQuestName(progress);
            case 6:
                return Npc6Lore.getQuestName(progress);
            case 7:
                return Npc7Lore.getQuestName(progress);
            case 8:
                return Npc8Lore.getQuestName(progress);
            case 9:
                return Npc9Lore.getQuestName(progress);
            default:
                return Component.m_237115_("quest.nicelight.name." + npcId + "." + progress);
        }
    }

    /**
     * Same dispatch as getQuestName, with the fallback key starting "quest.nicelight.hint.". For
     * example, NPC 10 at step 0 gives "quest.nicelight.hint.10.0".
     */
    public static Component getQuestHint(int npcId, int progress) {
        switch (npcId) {
            case 0:
                return Npc0Lore.getQuestHint(progress);
            case 1:
                return Npc1Lore.getQuestHint(progress);
            case 2:
                return Npc2Lore.getQuestHint(progress);
            case 3:
                return Npc3Lore.getQuestHint(progress);
            case 4:
                return NpcLore.getQuestHint(progress);
            case 5:
                return Npc5Lore.getQuestHint(progress);
            case 6:
                return Npc6Lore.getQuestHint(progress);
            case 7:
                return Npc7Lore.getQuestHint(progress);
            case 8:
                return Npc8Lore.getQuestHint(progress);
            case 9:
                return Npc9Lore.getQuestHint(progress);
            default:
                return Component.m_237115_("quest.nicelight.hint." + npcId + "." + progress);
        }
    }
}
