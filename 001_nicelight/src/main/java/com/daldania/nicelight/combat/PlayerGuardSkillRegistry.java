/*
 * Decides whether a skill id counts as a guard skill. The id is trimmed and lower-cased, then
 * accepted if it equals or contains any listed id, or contains any keyword. Null or blank input
 * gives false.
 */
package com.daldania.nicelight.combat;

import java.util.Locale;
import java.util.Set;

public final class PlayerGuardSkillRegistry {
    private static final Set<String> EXACT_GUARD_SKILLS = Set.of(
            "epicfight:guard",
            "epicfight:impact_guard",
            "epicfight:parrying",
            "efn:efn_parry",
            "efn:murasama_parry",
            "efn:parry_master",
            "cdmoveset:guardparry",
            "wom:counter_attack",
            "wom:heart_shield",
            "wom:perfect_bulwark",
            "wom:soul_protection",
            "wom:vengeful_parry"
    );

    /**
     * Matched as plain substrings, so ids such as "mod:shield_bash" or "x:counterweight" are
     * accepted too.
     */
    private static final String[] GUARD_KEYWORDS = {
            "guard",
            "parry",
            "counter",
            "shield",
            "bulwark",
            "protection"
    };

    private PlayerGuardSkillRegistry() {
    }

    /**
     * Classifies by toString(), so it only recognises objects whose string form contains the id.
     */
    public static boolean isGuardSkill(Object skill) {
        return skill != null && isGuardSkill(skill.toString());
    }

    public static boolean isGuardSkill(String skillId) {
        if (skillId == null || skillId.isBlank()) {
            return false;
        }

        String normalized = normalize(skillId);
        if (EXACT_GUARD_SKILLS.contains(normalized)) {
            return true;
        }

        for (String exactSkill : EXACT_GUARD_SKILLS) {
            if (normalized.contains(exactSkill)) {
                return true;
            }
        }

        for (String keyword : GUARD_KEYWORDS) {
            if (normalized.contains(keyword)) {
                return true;
            }
        }

        return false;
    }

    private static String normalize(String skillId) {
        // Locale.ROOT keeps lower-casing independent of the default locale, which under Turkish
        // rules, for example, would change "I".
        return skillId.trim().toLowerCase(Locale.ROOT);
    }
}
