// Stand-in for Minecraft's LootPool (host): a named pool of entries with conditions and a roll count.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final NumberProvider rolls;

    private LootPool(String name, List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, NumberProvider rolls) {
        this.name = name;
        // Keeps the builder's own lists, so later builder calls change a built pool; Minecraft
        // copies them at build.
        this.entries = entries;
        this.conditions = conditions;
        this.rolls = rolls;
    }

    /** lootPool: a new builder. */
    public static Builder m_79043_() { return new Builder(); }

    /** Forge: the pool's name. */
    public String getName() { return name; }

    public static class Builder {
        private String name;
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        /**
         * This stub keeps no bonus rolls or item functions, which Minecraft's pools also have.
         */
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);

        /** Forge: names the pool. */
        public Builder name(String name) { this.name = name; return this; }
        /** setRolls */
        public Builder m_165133_(NumberProvider rolls) { this.rolls = rolls; return this; }
        /** add */
        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.m_7512_()); return this; }
        /** when */
        public Builder m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return this; }
        /** build */
        public LootPool m_79082_() { return new LootPool(name, entries, conditions, rolls); }
    }
}
