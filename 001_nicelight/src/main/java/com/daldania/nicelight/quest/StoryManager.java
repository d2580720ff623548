/*
 * Picks the text shown for a selected node in the quest or story UI, and the label of its action
 * button. Nodes 1 to 40 map straight to boss story keys, and nodes 101 and up are side pages whose
 * NPC index is the node id minus 101. NPC text depends on that NPC's progress in PlayerQuestData
 * and on the dialogue page: 0 for the main dialogue, 1 for the target and 2 for the lore. It is
 * delegated to a lore class for each NPC, with keyed fallbacks. NPC 4 is gated until NPC 1 reaches
 * progress 3 and NPC 2 finishes its quest chain, and both methods check that gate the same way.
 */
package com.daldania.nicelight.quest;

import net.minecraft.network.chat.Component;

public class StoryManager {

    /**
     * Any id from 41 to 100, any id of 0 or less, and any side page reached with null data all
     * fall through to the default boss story key at the end.
     */
    public static Component getStoryContent(int selectedNodeId, int menuState, int dialoguePage, PlayerQuestData data) {
        // --- 1. XỬ LÝ BOSS ---
        if (selectedNodeId >= 1 && selectedNodeId <= 40) {
            return Component.m_237115_("dialogue.nicelight.boss_story." + selectedNodeId);
        }
        
        // --- 2. XỬ LÝ SIDE PAGES (101+) ---
        if (selectedNodeId >= 101) {
            // Các Menu phụ (Lore chung)
            if (menuState == 2) return Component.m_237115_("dialogue.nicelight.menu.world_lore");
            // These menu states return shared text before any NPC logic runs, so they win even
            // when the node belongs to an NPC.
            if (menuState == 3) return Component.m_237115_("dialogue.nicelight.menu.gods_lore");
            if (menuState == 4) return Component.m_237115_("dialogue.nicelight.menu.trade");
            if (menuState == 10) return Component.m_237113_("Ngươi sẵn sàng chưa, xông lên đi!");

            // [QUAN TRỌNG] XỬ LÝ NPC
            if (data != null) {
                // For example, node 105 gives NPC 4.
                int npcId = selectedNodeId - 101;
                int progress = data.getProgress(npcId);
                
                // 1. Check Quest Hoàn Thành -> Hiện Dialogue hoàn thành
                if (progress >= QuestManager.getQuestLimit(npcId)) {
                    // The completed check comes before the NPC 4 lock, so a finished NPC never
                    // shows lock text.
                    return Component.m_237115_("dialogue.nicelight.npc_story.completed." + npcId);
                }
                
                // NPC 4 bị khóa cho đến khi NPC 1 đạt progress 3 và NPC 2 hoàn thành chuỗi quest
                if (npcId == 4 && !data.isUnlocked(4)) {
                    // When both prerequisites are met, this empty branch lets control fall through
                    // to the normal page handling below, even though isUnlocked(4) is still false.
                    if (data.getProgress(1) >= 3 && data.getProgress(2) >= QuestManager.getQuestLimit(2)) {
                        // Đã xong chuỗi NPC1 + NPC2, tiếp tục xuống hiển thị quest chính
                    } else {
                        // Chưa xong chuỗi NPC1 + NPC2, hiển thị dialog lý do khóa
                        if (dialoguePage == 0) {
                            // The hint names whichever prerequisite is still open, and NPC 2's
                            // chain is checked first.
                            if (data.getProgress(2) < QuestManager.getQuestLimit(2)) {
                                return Component.m_237113_("Ngươi hiện tại quá yếu để đối đầu với chúng đi đi đến chỗ của Orion hắn sẽ dạy ngươi học kiếm thuật.");
                            } else {
                                return Component.m_237113_("Ngươi hiện tại quá yếu để đối đầu với chúng đi gặp Kaelen ông ấy có thứ cần đưa cho ngươi.");
                            }
                        }
                        if (dialoguePage == 1) {
                            if (data.getProgress(2) < QuestManager.getQuestLimit(2)) {
                                return Component.m_237113_("Hoàn thành tất cả các khóa huấn luyện của Orion.");
                            } else {
                                return Component.m_237113_("Gặp và nói chuyện với Kaelen ông ấy có thứ cần đưa cho ngươi.");
                            }
                        }
                        // A page number above 2 gets no lock text here and goes on to the normal
                        // page handling.
                        if (dialoguePage == 2) {
                            return Component.m_237113_("Ngươi chưa đủ mạnh để đối đầu với chúng.");
                        }
                    }
                }
                
                // 2. Logic Page Thoại
                if (dialoguePage == 0) {
                    // --- LẤY DIALOGUE CHÍNH ---
                    // Với NPC 4, nếu đang ở quest boss thì lùi 1 quest để hiển thị dialogue của quest trước đó
                    int dialogueProgress = progress;
                    // On a boss quest, NPC 4 shows the dialogue of the previous step. For example,
                    // a boss quest at progress 5 shows dialogue 4, and Math.max keeps progress 0
                    // at 0. The page check is always true inside this branch.
                    if (npcId == 4 && QuestManager.isBossQuest(npcId, progress) && dialoguePage != 1) {
                        dialogueProgress = Math.max(0, progress - 1);
                    }
                    // Every case returns, so the code after this switch is only reached for NPC
                    // indexes above 9.
                    try {
                        switch (npcId) {
                            case 0: return Npc0Lore.getMainDialogue(dialogueProgress);
                            case 1: return Npc1Lore.getMainDialogue(dialogueProgress);
                            case 2: return Npc2Lore.getMainDialogue(dialogueProgress);
                            case 3: return Npc3Lore.getMainDialogue(dialogueProgress);
                            case 4: return NpcLore.getMainDialogue(dialogueProgress);
                            case 5: return Npc5Lore.getMainDialogue(dialogueProgress);
                            case 6: return Npc6Lore.getMainDialogue(dialogueProgress);
                            case 7: return Npc7Lore.getMainDialogue(dialogueProgress);
                            case 8: return Npc8Lore.getMainDialogue(dialogueProgress);
                            case 9: return Npc9Lore.getMainDialogue(dialogueProgress);
                            default: break;
                        }
                    } catch (NoClassDefFoundError e) {
                        // If a lore class cannot be loaded, a key built from the NPC index and
                        // progress is used instead, such as
                        // "dialogue.nicelight.npc3.main_dialogue.2".
                        return Component.m_237115_("dialogue.nicelight.npc" + npcId + ".main_dialogue." + dialogueProgress);
                    }
                    
                } else if (dialoguePage == 1) {
                    // --- LẤY MỤC TIÊU (luôn theo progress thật) ---
                    try {
                        switch (npcId) {
                            // Unlike pages 0 and 2, the target always uses the real progress, so a
                            // boss quest shows its own objective.
                            case 0: return Npc0Lore.getTarget(progress);
                            case 1: return Npc1Lore.getTarget(progress);
                            case 2: return Npc2Lore.getTarget(progress);
                            case 3: return Npc3Lore.getTarget(progress);
                            case 4: return NpcLore.getTarget(progress);
                            case 5: return Npc5Lore.getTarget(progress);
                            case 6: return Npc6Lore.getTarget(progress);
                            case 7: return Npc7Lore.getTarget(progress);
                            case 8: return Npc8Lore.getTarget(progress);
                            case 9: return Npc9Lore.getTarget(progress);
                            default: break;
                        }
                    } catch (NoClassDefFoundError e) {
                        return Component.m_237115_("dialogue.nicelight.npc" + npcId + ".target." + progress);
                    }
                    
                } else if (dialoguePage == 2) {
                    // --- LẤY LORE ---
                    // Với NPC 4, nếu đang ở quest boss thì lùi 1 quest để lấy lore của quest trước đó
                    int loreProgress = progress;
                    // This is the same one-step fallback for NPC 4 boss quests as on page 0.
                    if (npcId == 4 && QuestManager.isBossQuest(npcId, progress)) {
                        loreProgress = Math.max(0, progress - 1);
                    }
                    try {
                        switch (npcId) {
                            case 0: return Npc0Lore.getLore(loreProgress);
                            case 1: return Npc1Lore.getLore(loreProgress);
                            case 2: return Npc2Lore.getLore(loreProgress);
                            case 3: return Npc3Lore.getLore(loreProgress);
                            case 4: return NpcLore.getLore(loreProgress);
                            case 5: return Npc5Lore.getLore(loreProgress);
                            case 6: return Npc6Lore.getLore(loreProgress);
                            case 7: return Npc7Lore.getLore(loreProgress);
                            case 8: return Npc8Lore.getLore(loreProgress);
                            case 9: return Npc9Lore.getLore(loreProgress);
                            default: break;
                        }
                    } catch (NoClassDefFoundError e) {
                        return Component.m_237115_("dialogue.nicelight.npc" + npcId + ".lore." + loreProgress);
                    }
                }

                // Fallback khi không có lore riêng cho NPC / page này
                String suffix = "";
                // This point is reached only for NPCs with no lore class, or for page numbers
                // outside 0 to 2, which keep an empty suffix.
                if (dialoguePage == 1) suffix = ".target";
                if (dialoguePage == 2) suffix = ".lore";
                // progress % 3 == 2: thoại nộp quest
                if (progress % 3 == 2 && dialoguePage == 0) {
                    // Progress that leaves remainder 2 when divided by 3 is treated as the turn-in
                    // step. For example, progress 5 on page 0 returns the NPC's turn-in key.
                    return Component.m_237115_("dialogue.nicelight.npc_quest.turnin." + npcId);
                }

                // For example, NPC 12 at progress 4 on page 2 gives
                // "dialogue.nicelight.npc_quest.12.4.lore".
                return Component.m_237115_("dialogue.nicelight.npc_quest." + npcId + "." + progress + suffix);
            }
        }
        
        // Không khớp ID nào -> Trả về mặc định
        return Component.m_237115_("dialogue.nicelight.boss_story.default");
    }

    /**
     * Nodes 101 and up get a label based on quest state, other nodes get a fixed label for ids 15
     * and 20, and all the rest get a default label.
     */
    public static Component getActionButtonText(int selectedNodeId, PlayerQuestData data) {
        if (selectedNodeId >= 101) {
            if (data != null) {
                int npcId = selectedNodeId - 101;
                
                // A locked NPC offers to accept its quest, except NPC 4 while its prerequisites
                // are open, which gets fixed red text instead.
                if (!data.isUnlocked(npcId)) {
                    // npcId 4 cần NPC1 và NPC2 xong trước
                    if (npcId == 4 && (data.getProgress(1) < 3 || data.getProgress(2) < QuestManager.getQuestLimit(2))) {
                        return Component.m_237113_("§cChưa Đủ Điều Kiện");
                    }
                    return Component.m_237115_("dialogue.nicelight.action.quest_accept");
                }
                
                // Progress moves through a three-step cycle, and the remainder of progress divided
                // by 3 picks the label. For example, progress 4 gives remainder 1, which shows the
                // ongoing label, and progress 6 gives 0, which shows the turn-in label.
                int progress = data.getProgress(npcId);
                if (progress >= QuestManager.getQuestLimit(npcId)) return Component.m_237115_("dialogue.nicelight.action.npc_completed");
                if (progress % 3 == 0) return Component.m_237115_("dialogue.nicelight.action.quest_turnin");
                if (progress % 3 == 1) return Component.m_237115_("dialogue.nicelight.action.quest_ongoing"); // Đang nhận quest
                
                // progress % 3 == 2
                return Component.m_237115_("dialogue.nicelight.action.quest_claim_reward");
            }
            // Without quest data, an NPC node only gets a generic talk label.
            return Component.m_237115_("dialogue.nicelight.action.npc_talk");
        }
        switch (selectedNodeId) {
            case 15: return Component.m_237115_("dialogue.nicelight.action.speed");
            case 20: return Component.m_237115_("dialogue.nicelight.action.admire");
            default: return Component.m_237115_("dialogue.nicelight.action.default");
        }
    }
}
