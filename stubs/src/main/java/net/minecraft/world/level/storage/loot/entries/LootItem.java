// Stand-in for Minecraft's LootItem (host): a loot entry giving one item.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class LootItem extends LootPoolEntryContainer {
    private final Item item;

    LootItem(Item item) { this.item = item; }

    /** The item this entry gives. */
    public Item standinItem() { return item; }

    /** lootTableItem */
    public static ItemBuilder m_79579_(ItemLike item) { return new ItemBuilder(item.m_5456_()); }

    public static class ItemBuilder extends LootPoolEntryContainer.Builder<ItemBuilder> {
        private final Item item;

        ItemBuilder(Item item) { this.item = item; }

        @Override public LootPoolEntryContainer m_7512_() { return new LootItem(item); }
    }
}
