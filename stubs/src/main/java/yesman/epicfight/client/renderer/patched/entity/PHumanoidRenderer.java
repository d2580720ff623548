// Stand-in for Epic Fight's PHumanoidRenderer: a patched humanoid renderer (mesh id, type, layers added).
package yesman.epicfight.client.renderer.patched.entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.asset.AssetAccessor;

public class PHumanoidRenderer<E extends LivingEntity> extends PatchedEntityRenderer {
    public final AssetAccessor<?> standinMesh;
    public boolean standinLayersAdded;

    public PHumanoidRenderer(AssetAccessor<?> mesh, EntityRendererProvider.Context context, EntityType<?> type) {
        super(type);
        this.standinMesh = mesh;
    }

    /**
     * Only sets the flag; Epic Fight adds its patched render layers here.
     */
    public PHumanoidRenderer<E> initLayerLast(EntityRendererProvider.Context context, EntityType<?> type) {
        this.standinLayersAdded = true;
        return this;
    }
}
