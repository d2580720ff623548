/*
 * Maps a quest progress value for npc1 to text components. Each getter builds
 * "dialogue.nicelight.npc1.<section>.<progress>" through m_237115_, and only for progress 0 to 11.
 * Any other value gets fixed text from m_237113_.
 */
package com.daldania.nicelight.quest;

import net.minecraft.network.chat.Component;

public class Npc1Lore {

    public static Component getMainDialogue(int progress) {
        // The range is shorter here: progress 11 gives main_dialogue.11, but 12 already returns
        // "...".
        if (progress >= 0 && progress < 12) {
            return Component.m_237115_("dialogue.nicelight.npc1.main_dialogue." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getTarget(int progress) {
        if (progress >= 0 && progress < 12) {
            return Component.m_237115_("dialogue.nicelight.npc1.target." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getLore(int progress) {
        if (progress >= 0 && progress < 12) {
            return Component.m_237115_("dialogue.nicelight.npc1.lore." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getQuestName(int progress) {
        if (progress >= 0 && progress < 12) {
            return Component.m_237115_("dialogue.nicelight.npc1.quest_names." + progress);
        }
        // Out-of-range names and hints fall back to fixed texts that differ from the "..." used by
        // the first three getters.
        return Component.m_237113_("Nhiệm vụ");
    }

    public static Component getQuestHint(int progress) {
        if (progress >= 0 && progress < 12) {
            // Hints use the section "quest_hints", for example
            // dialogue.nicelight.npc1.quest_hints.4.
            return Component.m_237115_("dialogue.nicelight.npc1.quest_hints." + progress);
        }
        return Component.m_237113_("Tiếp tục nhiệm vụ.");
    }
}
