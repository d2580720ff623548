// Stand-in for Minecraft's HumanoidModel: keeps its root part.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart standinRoot;

    public HumanoidModel(ModelPart root) { this.standinRoot = root; }
}
