/*
 * Maps a quest progress value for npc0 to text components. Each getter builds the key
 * "dialogue.nicelight.npc0.<section>.<progress>" through m_237115_ for progress 0 to 14. Outside
 * that range it falls back to fixed text from m_237113_.
 */
package com.daldania.nicelight.quest;

import net.minecraft.network.chat.Component;

public class Npc0Lore {

    public static Component getMainDialogue(int progress) {
        if (progress >= 0 && progress < 15) {
            // For example, progress 3 gives dialogue.nicelight.npc0.main_dialogue.3, while -1 or
            // 15 returns the "..." fallback.
            return Component.m_237115_("dialogue.nicelight.npc0.main_dialogue." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getTarget(int progress) {
        if (progress >= 0 && progress < 15) {
            return Component.m_237115_("dialogue.nicelight.npc0.target." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getLore(int progress) {
        if (progress >= 0 && progress < 15) {
            return Component.m_237115_("dialogue.nicelight.npc0.lore." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getQuestName(int progress) {
        if (progress >= 0 && progress < 15) {
            return Component.m_237115_("dialogue.nicelight.npc0.quest_names." + progress);
        }
        // Quest names and hints fall back to their own fixed texts instead of "...".
        return Component.m_237113_("Nhiệm vụ");
    }

    public static Component getQuestHint(int progress) {
        // This getter uses the section "hints", so its keys read
        // dialogue.nicelight.npc0.hints.<progress>.
        if (progress >= 0 && progress < 15) {
            return Component.m_237115_("dialogue.nicelight.npc0.hints." + progress);
        }
        return Component.m_237113_("Tiếp tục nhiệm vụ.");
    }
}
