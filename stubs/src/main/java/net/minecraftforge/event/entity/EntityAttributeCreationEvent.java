// Stand-in for Forge's EntityAttributeCreationEvent (mod bus): put() keeps each type's attributes in ATTRIBUTES.
package net.minecraftforge.event.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    /** Every type's default attributes, as put by the mods; the host reads it when it builds a living entity. */
    public static final Map<EntityType<?>, AttributeSupplier> ATTRIBUTES = new LinkedHashMap<>();

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) { ATTRIBUTES.put(type, supplier); }
}
