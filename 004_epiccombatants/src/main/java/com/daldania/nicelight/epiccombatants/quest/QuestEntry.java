/*
 * Holds one quest definition: the keys for its title, dialogue and completion text, the item and
 * count required, and the experience and item stacks given as reward.
 */
package com.daldania.nicelight.epiccombatants.quest;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class QuestEntry {
    public final String titleKey;
    public final String dialogueKey;
    public final String completionKey;
    public final Item requiredItem;
    public final int requiredCount;
    public final int rewardExp;
    public final List<ItemStack> rewardItems;

    public QuestEntry(String titleKey, String dialogueKey, String completionKey,
                      Item requiredItem, int requiredCount, int rewardExp, List<ItemStack> rewardItems) {
        this.titleKey = titleKey;
        this.dialogueKey = dialogueKey;
        this.completionKey = completionKey;
        this.requiredItem = requiredItem;
        this.requiredCount = requiredCount;
        this.rewardExp = rewardExp;
        // A null reward list becomes an empty immutable list, so rewardItems is never null.
        this.rewardItems = rewardItems != null ? rewardItems : List.of();
    }
}
