package com.daldania.nicelight.epiccombatants.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Weapon style definition for EpicCombatMobEntity.
 *
 * Each style carries distinct attack timing characteristics:
 *   attackRange       – how far out the mob starts committing to an attack
 *   baseCooldownTicks – ticks between successive attacks (shorter = faster rhythm)
 *   damageMultiplier  – multiplier applied to each hit
 *   dodgeChance       – how often the mob evades
 *   dodgeCooldownTicks – ticks before the mob can dodge again
 *
 * Weapon candidates per style (first registered one wins):
 *
 * SWORD      – magistuarmoryaddon:steel_arming_sword_type_xiii / magistuarmory:iron_shortsword / minecraft:iron_sword
 * LONGSWORD  – epicfight:iron_longsword / magistuarmoryaddon:steel_longsword / magistuarmory:iron_bastardsword / minecraft:iron_sword
 * UCHIGATANA – epicfight:uchigatana / magistuarmoryaddon:steel_messer_sword / minecraft:iron_sword
 * SPEAR      – epicfight:iron_spear / magistuarmoryaddon:steel_spear / magistuarmory:iron_pike / minecraft:trident
 * GREATSWORD – epicfight:iron_greatsword / magistuarmoryaddon:steel_german_greatsword / magistuarmory:iron_zweihander / minecraft:diamond_sword
 * DAGGER     – epicfight:iron_dagger / magistuarmoryaddon:steel_rondel_dagger / magistuarmoryaddon:steel_dagger / minecraft:iron_sword
 */
public enum CombatStyle {

    //          id           range  cd   dmgMult  dodge  dodgeCd
    SWORD     ("sword",      2.3f,  8,   1.00f,   0.40f, 20),
    LONGSWORD ("longsword",  2.8f,  10,  1.20f,   0.35f, 25),  // heavy, telegraphed
    UCHIGATANA("uchigatana", 2.5f,  6,   1.15f,   0.48f, 15),  // quick, high dodge
    SPEAR     ("spear",      3.4f,  10,  1.10f,   0.32f, 25),  // long reach, deliberate poke
    GREATSWORD("greatsword", 3.2f,  12,  1.40f,   0.25f, 30),  // max power, max telegraph
    DAGGER    ("dagger",     1.8f,  4,   0.90f,   0.60f, 10);  // fastest, stealthy

    private final String id;
    private final float  attackRange;
    private final int    baseCooldownTicks;
    private final float  damageMultiplier;
    private final float  dodgeChance;
    private final int    dodgeCooldownTicks;

    /**
     * Both cooldowns are in ticks. dodgeChance is compared against a random float in [0, 1), so
     * 0.60 means a 60% dodge roll.
     */
    CombatStyle(String id, float attackRange, int baseCooldownTicks,
                float damageMultiplier, float dodgeChance, int dodgeCooldownTicks) {
        this.id                  = id;
        this.attackRange         = attackRange;
        this.baseCooldownTicks   = baseCooldownTicks;
        this.damageMultiplier    = damageMultiplier;
        this.dodgeChance         = dodgeChance;
        this.dodgeCooldownTicks  = dodgeCooldownTicks;
    }

    public float  getDodgeChance()        { return dodgeChance; }
    public int    getDodgeCooldownTicks() { return dodgeCooldownTicks; }

    public String getId()               { return id; }
    public float  getAttackRange()      { return attackRange; }
    public int    getBaseCooldownTicks(){ return baseCooldownTicks; }

    /** Multiply against the entity's base attack damage to get this style's effective damage. */
    public float  getDamageMultiplier() { return damageMultiplier; }

    /**
     * Resolve the best available weapon for this combat style.
     * Tries each candidate in order and returns the first one found in the item registry.
     * Falls back to iron_sword as the final safety net.
     * This prevents a blank/missing weapon slot if a mod isn't installed.
     */
    public ItemStack createDefaultWeapon() {
        // This switch has no default, so adding a constant will not compile until it gets a case
        // here.
        return switch (this) {
            case SWORD      -> resolveWeapon("magistuarmoryaddon:steel_arming_sword_type_xiii",
                                             "magistuarmory:iron_shortsword",
                                             "minecraft:iron_sword");
            case LONGSWORD  -> resolveWeapon("epicfight:iron_longsword",
                                             "magistuarmoryaddon:steel_longsword",
                                             "magistuarmory:iron_bastardsword",
                                             "minecraft:iron_sword");
            case UCHIGATANA -> resolveWeapon("epicfight:uchigatana",
                                             "magistuarmoryaddon:steel_messer_sword",
                                             "minecraft:iron_sword");
            case SPEAR      -> resolveWeapon("epicfight:iron_spear",
                                             "magistuarmoryaddon:steel_spear",
                                             "magistuarmory:iron_pike",
                                             "minecraft:trident");
            case GREATSWORD -> resolveWeapon("epicfight:iron_greatsword",
                                             "magistuarmoryaddon:steel_german_greatsword",
                                             "magistuarmory:iron_zweihander",
                                             "minecraft:diamond_sword");
            case DAGGER     -> resolveWeapon("epicfight:iron_dagger",
                                             "magistuarmoryaddon:steel_rondel_dagger",
                                             "magistuarmoryaddon:steel_dagger",
                                             "minecraft:iron_sword");
        };
    }

    /**
     * Try each item id in order; return the first one registered in the game's
     * item registry as a new ItemStack. Returns iron_sword if none found.
     */
    public static ItemStack resolveWeapon(String... candidateIds) {
        // Candidate order is the priority order. Every list in createDefaultWeapon ends with a
        // minecraft: item, so the loop normally stops there.
        for (String candidateId : candidateIds) {
            // A null location skips this candidate and moves on to the next one.
            ResourceLocation rl = ResourceLocation.m_135820_(candidateId);
            // Presence is checked before lookup, so an id from a mod that is not installed is
            // skipped rather than resolved.
            if (rl != null && ForgeRegistries.ITEMS.containsKey(rl)) {
                Item item = ForgeRegistries.ITEMS.getValue(rl);
                // Guard against the registry returning the air/empty item.
                if (item != null && item != Items.f_41852_) {
                    // Each call builds a new stack, so callers never share one instance.
                    return new ItemStack(item);
                }
            }
        }
        // Reached only when no candidate is registered or no ids were passed. The item is the same
        // whatever the style.
        return new ItemStack(Items.f_42383_);
    }

    /** Parse a style from its string id, defaulting to SWORD. */
    public static CombatStyle fromName(String name) {
        // Only the id is matched, with case ignored and no trimming. Because ids are the
        // lower-case constant names, "SWORD" also works, but " sword" falls back to SWORD.
        if (name == null) return SWORD;
        for (CombatStyle style : values()) {
            if (style.id.equalsIgnoreCase(name)) return style;
        }
        return SWORD;
    }
}
