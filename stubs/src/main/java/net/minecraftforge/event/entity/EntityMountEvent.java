// Stand-in for Forge's EntityMountEvent: an entity mounts or dismounts another; canceled → it does not.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityMountEvent extends EntityEvent {
    private final Entity beingMounted;
    private final boolean mounting;

    public EntityMountEvent(Entity mounting, Entity beingMounted, boolean isMounting) {
        super(mounting);
        this.beingMounted = beingMounted;
        this.mounting = isMounting;
    }

    public Entity getEntityMounting() { return getEntity(); }
    public Entity getEntityBeingMounted() { return beingMounted; }
    public boolean isMounting() { return mounting; }
}
