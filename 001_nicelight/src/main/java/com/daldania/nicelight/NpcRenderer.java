/*
 * Draws NpcEntity as a humanoid model with an armor layer on top, so the pieces that NpcEntity
 * equips can be seen. Every instance uses the same vanilla steve texture.
 */
package com.daldania.nicelight;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

public class NpcRenderer extends HumanoidMobRenderer<NpcEntity, HumanoidModel<NpcEntity>> {
    
    public NpcRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
        
        // The armor layer gets two HumanoidArmorModel instances, baked from ModelLayers.f_171164_
        // and f_171165_, plus context.m_266367_().
        this.m_115326_(new HumanoidArmorLayer<>(
            this, 
            new HumanoidArmorModel<>(context.m_174023_(ModelLayers.f_171164_)), 
            new HumanoidArmorModel<>(context.m_174023_(ModelLayers.f_171165_)), 
            context.m_266367_()  
        ));
    }

    @Override
    protected void m_7546_(NpcEntity entity, PoseStack poseStack, float partialTicks) {
        // Scaling by 1 on every axis leaves the pose unchanged, and because super is not called,
        // the parent's version of this step is skipped.
        poseStack.m_85841_(1.0F, 1.0F, 1.0F); 
    }

    @Override
    public ResourceLocation m_5478_(NpcEntity entity) {
        // The same texture is returned for every entity, whatever its id or armor.
        return new ResourceLocation("minecraft", "textures/entity/steve.png");
    }
}
