// Stand-in for Minecraft's PlayerModel: a humanoid model, slim arms or not.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final boolean standinSlim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.standinSlim = slim;
    }
}
