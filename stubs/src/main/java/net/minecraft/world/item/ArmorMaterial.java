// Stand-in for Minecraft's ArmorMaterial (host): only the members this project calls.
package net.minecraft.world.item;

public interface ArmorMaterial {
    /** getDurabilityForType */
    int m_266425_(ArmorItem.Type type);
    /** getDefenseForType */
    int m_7366_(ArmorItem.Type type);
    /** getName */
    String m_6082_();
    /** getToughness */
    float m_6651_();
    /** getKnockbackResistance */
    float m_6649_();
}
