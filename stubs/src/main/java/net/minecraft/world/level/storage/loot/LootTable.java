// Stand-in for Minecraft's LootTable (host): a table's named pools, editable as Forge allows.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;

public class LootTable {
    private final List<LootPool> pools = new ArrayList<>();

    public LootTable() {}

    /** Forge: adds a pool; a second pool of the same name is refused. */
    public void addPool(LootPool pool) {
        for (LootPool p : pools)
            if (p.getName() != null && p.getName().equals(pool.getName())) throw new RuntimeException("Attempted to add a duplicate pool to loot table: " + pool.getName());
        pools.add(pool);
    }

    /** Forge: the pool of that name, or null. */
    public LootPool getPool(String name) {
        for (LootPool p : pools) if (name.equals(p.getName())) return p;
        return null;
    }

    /** Forge: removes and returns the pool of that name, or null. */
    public LootPool removePool(String name) {
        LootPool p = getPool(name);
        if (p != null) pools.remove(p);
        return p;
    }
}
