// Stand-in for Minecraft's PotionUtils (host): the potion kept in a stack's "Potion" tag.
package net.minecraft.world.item.alchemy;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    /** setPotion */
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        if (potion == Potions.f_43598_) stack.m_41749_("Potion");
        else stack.m_41784_().m_128359_("Potion", potion.standinId().toString());
        return stack;
    }

    /** getPotion */
    public static Potion m_43579_(ItemStack stack) {
        if (stack.m_41783_() == null) return Potions.f_43598_;
        ResourceLocation id = ResourceLocation.tryParse(stack.m_41783_().m_128461_("Potion"));
        Potion p = id == null ? null : Potions.BY_ID.get(id);
        return p == null ? Potions.f_43598_ : p;
    }
}
