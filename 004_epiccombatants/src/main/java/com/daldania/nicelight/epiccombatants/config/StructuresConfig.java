/*
 * Holds the on/off switches and chunk spacing for NPC castles and monster camps. ModConfig.load
 * fills it from structures.json through Gson by field name. ModConfig.save writes it back through
 * toJsonObject, which places each explanatory _comment_ string just before its setting.
 */
package com.daldania.nicelight.epiccombatants.config;

import com.google.gson.JsonObject;

/**
 * NPC & mob structure generation settings.
 * Control whether structures spawn and how densely they cluster.
 */
public class StructuresConfig {
    /**
     * Comment strings are ordinary fields, so edited text in structures.json is read back and kept
     * on the next save.
     */
    public String _comment_enable_npc_structure = "Enable or disable spawning NPC castles in the world.";
    public boolean enable_npc_structure = true;

    public String _comment_enable_mob_structure = "Enable or disable spawning monster camps in the world.";
    public boolean enable_mob_structure = true;

    public String _comment_npc_structure_spacing = "Average chunk distance between NPC castles.";
    public int npc_structure_spacing = 32;

    public String _comment_npc_structure_separation = "Minimum chunk distance between NPC castles.";
    public int npc_structure_separation = 16;

    public String _comment_mob_structure_spacing = "Average chunk distance between monster camps.";
    public int mob_structure_spacing = 32;

    public String _comment_mob_structure_separation = "Minimum chunk distance between monster camps.";
    public int mob_structure_separation = 16;

    /** Produce a JSON object with comment-key-value pairs for file output. */
    public JsonObject toJsonObject() {
        // Fields are listed by hand in a fixed order, so a new setting must be added here too.
        // Otherwise save leaves it out of structures.json, and any value a user wrote for it is
        // lost on the next save.
        JsonObject obj = new JsonObject();

        obj.addProperty("_comment_enable_npc_structure", _comment_enable_npc_structure);
        obj.addProperty("enable_npc_structure", enable_npc_structure);

        obj.addProperty("_comment_enable_mob_structure", _comment_enable_mob_structure);
        obj.addProperty("enable_mob_structure", enable_mob_structure);

        obj.addProperty("_comment_npc_structure_spacing", _comment_npc_structure_spacing);
        obj.addProperty("npc_structure_spacing", npc_structure_spacing);

        obj.addProperty("_comment_npc_structure_separation", _comment_npc_structure_separation);
        obj.addProperty("npc_structure_separation", npc_structure_separation);

        obj.addProperty("_comment_mob_structure_spacing", _comment_mob_structure_spacing);
        obj.addProperty("mob_structure_spacing", mob_structure_spacing);

        obj.addProperty("_comment_mob_structure_separation", _comment_mob_structure_separation);
        obj.addProperty("mob_structure_separation", mob_structure_separation);

        return obj;
    }

    public static StructuresConfig createDefault() {
        // Every setting takes its initializer value; ModConfig uses this whenever structures.json
        // is missing, unreadable or empty.
        return new StructuresConfig();
    }
}
