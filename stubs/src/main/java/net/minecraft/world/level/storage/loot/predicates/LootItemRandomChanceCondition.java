// Stand-in for Minecraft's LootItemRandomChanceCondition (host): passes with a fixed probability.
package net.minecraft.world.level.storage.loot.predicates;

public class LootItemRandomChanceCondition implements LootItemCondition {
    private final float probability;

    LootItemRandomChanceCondition(float probability) { this.probability = probability; }

    /** The chance this condition passes. */
    public float standinProbability() { return probability; }

    /** randomChance */
    public static LootItemCondition.Builder m_81927_(float probability) { return () -> new LootItemRandomChanceCondition(probability); }
}
