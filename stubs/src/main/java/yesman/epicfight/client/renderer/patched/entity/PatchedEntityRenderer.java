// Stand-in for Epic Fight's PatchedEntityRenderer: the renderer Epic Fight uses for a patched entity type.
package yesman.epicfight.client.renderer.patched.entity;

import net.minecraft.world.entity.EntityType;

public abstract class PatchedEntityRenderer {
    public final EntityType<?> standinType;

    protected PatchedEntityRenderer(EntityType<?> type) { this.standinType = type; }
}
