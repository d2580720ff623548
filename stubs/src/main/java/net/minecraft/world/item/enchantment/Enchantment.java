// Stand-in for Minecraft's Enchantment (host): an enchantment kind known by its id.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;

public class Enchantment {
    private final ResourceLocation id;
    private final int maxLevel;

    public Enchantment(ResourceLocation id, int maxLevel) { this.id = id; this.maxLevel = maxLevel; }

    /** getMaxLevel */
    public int m_6586_() { return maxLevel; }

    /** getDamageBonus: extra melee damage at this level against that mob type. */
    public float m_7335_(int level, MobType type) { return 0.0F; }

    /** The id it is registered under (e.g. minecraft:sharpness). */
    public ResourceLocation standinId() { return id; }

    @Override public String toString() { return id.toString(); }
}
