package com.daldania.nicelight.epiccombatants.entity;

import java.util.Locale;

/**
 * Defines how an EpicNpcEntity behaves toward other entities in the world.
 *
 * <ul>
 *   <li><b>PASSIVE</b></li>
 *   <li><b>DEFENSIVE</b> – the fallback for unknown or missing names.</li>
 *   <li><b>HOSTILE</b></li>
 *   <li><b>ALLY</b></li>
 *   <li><b>QUEST_LOCKED</b></li>
 * </ul>
 */
public enum AggressionMode {

    PASSIVE("passive"),

    DEFENSIVE("defensive"),

    HOSTILE("hostile"),

    ALLY("ally"),

    QUEST_LOCKED("quest_locked");

    private final String id;

    AggressionMode(String id) {
        this.id = id;
    }

    public String getId() { return id; }

    /**
     * Parse a mode from its id or enum name (case-insensitive).
     * Falls back to DEFENSIVE for null or unknown values.
     */
    public static AggressionMode fromName(String name) {
        if (name == null) return DEFENSIVE;
        // Trimming lets padded input such as " hostile " still resolve.
        String lower = name.toLowerCase(Locale.ROOT).trim();
        for (AggressionMode mode : values()) {
            // Both the lower-case id and the constant name are accepted, so "quest_locked" and
            // "QUEST_LOCKED" resolve alike.
            if (mode.id.equalsIgnoreCase(lower) || mode.name().equalsIgnoreCase(lower)) {
                return mode;
            }
        }
        // Empty or unrecognised names end here instead of throwing.
        return DEFENSIVE;
    }
}
