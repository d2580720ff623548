// Stand-in for Minecraft's AttributeInstance (host): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Unlike Minecraft's, this stub keeps no cached value and no dirty callback to its map, so each
 * read recomputes the value and changes notify nothing; the constructor also takes the base value
 * instead of reading the attribute's default.
 */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();

    public AttributeInstance(Attribute attribute, double baseValue) { this.attribute = attribute; this.baseValue = baseValue; }

    public double m_22115_() { return baseValue; }
    public void m_22100_(double v) { baseValue = v; }

    public Set<AttributeModifier> m_22122_() { return new LinkedHashSet<>(modifiers.values()); }
    public boolean m_22109_(AttributeModifier m) { return modifiers.containsKey(m.m_22209_()); }
    public void m_22125_(AttributeModifier m) {
        if (modifiers.containsKey(m.m_22209_())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(m.m_22209_(), m);
    }
    public void m_22118_(AttributeModifier m) { m_22125_(m); permanent.add(m.m_22209_()); }
    public void m_22120_(UUID id) { modifiers.remove(id); permanent.remove(id); }

    public double m_22135_() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) value += base * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }

    public CompoundTag m_22136_(String name) {
        CompoundTag t = new CompoundTag();
        t.m_128359_("Name", name);
        t.m_128347_("Base", baseValue);
        ListTag list = new ListTag();
        for (UUID id : permanent) list.add(modifiers.get(id).m_22219_());
        if (!list.isEmpty()) t.m_128365_("Modifiers", list);
        return t;
    }
    public void m_22113_(CompoundTag t) {
        baseValue = t.m_128459_("Base");
        if (t.m_128441_("Modifiers")) {
            ListTag list = t.m_128437_("Modifiers", 10);
            for (int i = 0; i < list.size(); i++) {
                AttributeModifier m = AttributeModifier.m_22212_(list.m_128728_(i));
                m_22120_(m.m_22209_());
                m_22118_(m);
            }
        }
    }
}
