// Stand-in for Minecraft's EnchantmentHelper (host): reads enchantment levels off stacks.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** getEnchantments: each known enchantment on the stack with its level. */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        ListTag list = stack.m_41785_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.tryParse(e.m_128461_("id"));
            Enchantment ench = id == null ? null : Enchantments.standinById(id);
            // Duplicate ids keep the highest level here; vanilla's getEnchantments keeps the last
            // one and clamps each level to 0..255.
            if (ench != null) out.merge(ench, e.m_128451_("lvl"), Math::max);
        }
        return out;
    }

    /** getItemEnchantmentLevel */
    public static int m_44843_(Enchantment ench, ItemStack stack) {
        return stack.m_41619_() ? 0 : m_44831_(stack).getOrDefault(ench, 0);
    }

    /** getDamageBonus */
    public static float m_44833_(ItemStack stack, MobType type) {
        float bonus = 0.0F;
        for (Map.Entry<Enchantment, Integer> e : m_44831_(stack).entrySet()) bonus += e.getKey().m_7335_(e.getValue(), type);
        return bonus;
    }

    /** getKnockbackBonus: knockback level of the main-hand item. */
    public static int m_44894_(LivingEntity entity) { return m_44843_(Enchantments.f_44980_, entity.m_21205_()); }
}
