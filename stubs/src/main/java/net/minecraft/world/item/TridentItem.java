// Stand-in for Minecraft's TridentItem (host): an item kind the project tells apart by class, with a main-hand attack damage modifier.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) { super(properties); }

    @Override public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? DiggerItem.damageModifier(8.0) : ImmutableMultimap.of();
    }
}
