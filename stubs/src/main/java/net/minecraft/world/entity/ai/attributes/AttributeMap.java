// Stand-in for Minecraft's AttributeMap (host): only the members this project calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** An entity's attributes: the type's supplied ones, plus any other asked for (at its default). */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        if (supplier != null) supplier.standinValues().forEach((a, v) -> instances.put(a, new AttributeInstance(a, v)));
    }

    public AttributeInstance m_22146_(Attribute a) {
        if (a == null) return null;
        // Minecraft returns null here for an attribute the supplier lacks, and its value lookup
        // then throws; this stub creates one at the default instead.
        return instances.computeIfAbsent(a, k -> new AttributeInstance(k, k.m_22082_()));
    }
    public double m_22181_(Attribute a) { return m_22146_(a).m_22135_(); }

    public ListTag m_22180_() {
        ListTag list = new ListTag();
        instances.forEach((a, inst) -> {
            ResourceLocation id = ForgeRegistries.ATTRIBUTES.getKey(a);
            if (id != null) list.add(inst.m_22136_(id.toString()));
        });
        return list;
    }
    public void m_22168_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            Attribute a = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(t.m_128461_("Name")));
            if (a != null) m_22146_(a).m_22113_(t);
        }
    }
}
