/*
 * Lists the companion stances, each with an int id, a lowercase name and two translation keys.
 * Lookups by ordinal or by name return FOLLOW for out-of-range, null or unknown input, so callers
 * always get a usable stance.
 */
package com.daldania.nicelight.epiccombatants.entity;

import net.minecraft.network.chat.Component;

/**
 * Provides centralized definition for companion stances and their properties.
 * Translation keys are used to avoid hardcoding text in code.
 */
public enum CompanionStance {
    FOLLOW(0, "follow", "gui.nicelight_epic_combatants.stance_follow", "message.nicelight_epic_combatants.stance_follow"),
    PATROL(1, "patrol", "gui.nicelight_epic_combatants.stance_patrol", "message.nicelight_epic_combatants.stance_patrol"),
    STAND_GUARD(2, "stand_guard", "gui.nicelight_epic_combatants.stance_guard", "message.nicelight_epic_combatants.stance_guard");

    private final int id;
    /**
     * The lowercase stance name returned by getName, which is separate from the enum constant name
     * given by name().
     */
    private final String name;
    private final String guiKey;
    private final String messageKey;

    CompanionStance(int id, String name, String guiKey, String messageKey) {
        this.id = id;
        this.name = name;
        this.guiKey = guiKey;
        this.messageKey = messageKey;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public Component getGuiComponent() {
        return Component.m_237115_(guiKey);
    }
    public String getMessageKey() { return messageKey; }

    /**
     * Indexes in declaration order, which matches each id here: 2 gives STAND_GUARD, while 3 or -1
     * gives FOLLOW.
     */
    public static CompanionStance fromOrdinal(int ordinal) {
        CompanionStance[] values = values();
        if (ordinal >= 0 && ordinal < values.length) {
            return values[ordinal];
        }
        return FOLLOW;
    }

    /**
     * Compares against the lowercase name field, ignoring case, so "STAND_GUARD" matches but
     * "guard" falls back to FOLLOW.
     */
    public static CompanionStance fromName(String name) {
        if (name != null) {
            for (CompanionStance stance : values()) {
                if (stance.name.equalsIgnoreCase(name)) return stance;
            }
        }
        return FOLLOW;
    }
}
