// Stand-in for Minecraft's DiggerItem (host): a tiered tool with a main-hand attack damage modifier.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class DiggerItem extends TieredItem {
    private final float attackDamage;

    public DiggerItem(float attackDamage, float attackSpeed, Tier tier, Item.Properties properties) {
        super(tier, properties);
        this.attackDamage = attackDamage + tier.m_6631_();
    }

    /**
     * attackSpeed is ignored, so only damage is given; Minecraft's DiggerItem also adds an attack
     * speed modifier.
     */
    @Override public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? damageModifier(attackDamage) : ImmutableMultimap.of();
    }

    static Multimap<Attribute, AttributeModifier> damageModifier(double amount) {
        return ImmutableMultimap.of(Attributes.f_22281_,
                new AttributeModifier(f_41374_, "Weapon modifier", amount, AttributeModifier.Operation.ADDITION));
    }
}
