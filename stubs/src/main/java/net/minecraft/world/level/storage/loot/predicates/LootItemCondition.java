// Stand-in for Minecraft's LootItemCondition (host): a condition on a loot pool.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
    @FunctionalInterface
    interface Builder {
        /** build */
        LootItemCondition m_6409_();
    }
}
