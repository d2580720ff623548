/*
 * Maps a quest progress value for npc6 to text components. Each getter builds
 * "dialogue.nicelight.npc6.<section>.<progress>" through m_237115_ for progress 0 to 14. Values
 * outside that range get fixed text from m_237113_.
 */
package com.daldania.nicelight.quest;

import net.minecraft.network.chat.Component;

public class Npc6Lore {

    public static Component getMainDialogue(int progress) {
        // For example, progress 9 gives dialogue.nicelight.npc6.main_dialogue.9, while 15 or -1
        // gives "...".
        if (progress >= 0 && progress < 15) {
            return Component.m_237115_("dialogue.nicelight.npc6.main_dialogue." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getTarget(int progress) {
        if (progress >= 0 && progress < 15) {
            return Component.m_237115_("dialogue.nicelight.npc6.target." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getLore(int progress) {
        if (progress >= 0 && progress < 15) {
            return Component.m_237115_("dialogue.nicelight.npc6.lore." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getQuestName(int progress) {
        if (progress >= 0 && progress < 15) {
            return Component.m_237115_("dialogue.nicelight.npc6.quest_names." + progress);
        }
        // This out-of-range name carries the NPC number 6 in its fixed text.
        return Component.m_237113_("Nhiệm vụ NPC 6");
    }

    public static Component getQuestHint(int progress) {
        if (progress >= 0 && progress < 15) {
            // Hints use the section "quest_hints" and have their own fallback text.
            return Component.m_237115_("dialogue.nicelight.npc6.quest_hints." + progress);
        }
        return Component.m_237113_("Tiếp tục nhiệm vụ.");
    }
}
