// Stand-in for Iron's Spellbooks' ISpellContainer: writes a one-spell scroll container onto a stack's tag.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    static ISpellContainer createScrollContainer(AbstractSpell spell, int level, ItemStack stack) {
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("id", spell.getSpellId());
        entry.m_128405_("level", level);
        entry.m_128405_("index", 0);
        ListTag data = new ListTag();
        data.add(entry);
        CompoundTag container = new CompoundTag();
        container.m_128365_("data", data);
        container.m_128405_("maxSpells", 1);
        container.m_128379_("mustEquip", false);
        container.m_128379_("spellWheel", false);
        stack.m_41784_().m_128365_("ISpellContainer", container);
        // Returns an object with no members, while Iron's Spellbooks returns a container holding
        // the spell.
        return new ISpellContainer() {};
    }
}
