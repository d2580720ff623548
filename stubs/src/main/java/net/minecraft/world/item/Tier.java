// Stand-in for Minecraft's Tier (host): only the members this project calls.
package net.minecraft.world.item;

public interface Tier {
    /** getUses */
    int m_6609_();
    /** getAttackDamageBonus */
    float m_6631_();
}
