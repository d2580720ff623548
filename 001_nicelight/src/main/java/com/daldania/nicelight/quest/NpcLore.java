/*
 * Maps a quest progress value to text components under npc4 keys. Each getter builds
 * "dialogue.nicelight.npc4.<section>.<progress>" through m_237115_, and it does so for a much
 * wider range, 0 to 119. Values outside that range get fixed text from m_237113_.
 */
package com.daldania.nicelight.quest;

import net.minecraft.network.chat.Component;

public class NpcLore {

    public static Component getMainDialogue(int progress) {
        // For example, progress 119 gives dialogue.nicelight.npc4.main_dialogue.119, but 120 gives
        // "...".
        if (progress >= 0 && progress < 120) {
            return Component.m_237115_("dialogue.nicelight.npc4.main_dialogue." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getTarget(int progress) {
        if (progress >= 0 && progress < 120) {
            return Component.m_237115_("dialogue.nicelight.npc4.target." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getLore(int progress) {
        if (progress >= 0 && progress < 120) {
            return Component.m_237115_("dialogue.nicelight.npc4.lore." + progress);
        }
        return Component.m_237113_("...");
    }

    public static Component getQuestName(int progress) {
        if (progress >= 0 && progress < 120) {
            return Component.m_237115_("dialogue.nicelight.npc4.quest_names." + progress);
        }
        // Quest names and hints fall back to their own fixed texts instead of "...".
        return Component.m_237113_("Nhiệm vụ");
    }

    public static Component getQuestHint(int progress) {
        // Hints use the section "quest_hints", so progress 42 reads
        // dialogue.nicelight.npc4.quest_hints.42.
        if (progress >= 0 && progress < 120) {
            return Component.m_237115_("dialogue.nicelight.npc4.quest_hints." + progress);
        }
        return Component.m_237113_("Tiếp tục nhiệm vụ.");
    }
}
