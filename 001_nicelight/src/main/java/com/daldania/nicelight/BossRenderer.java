/*
 * Draws BossEntity as a humanoid with an armor layer, choosing texture, scale, culling and
 * name-tag range from the entity's registry path and bossId. Ids above 100 are drawn at normal
 * size with their own name-tag range, while every other id is scaled by 1.3. npc_ types and ids
 * 101 to 110 stay visible up to 360 blocks even outside the view frustum. After the normal render,
 * NpcQuestMarkerRenderer.render draws with the same pose stack and buffers.
 */
package com.daldania.nicelight;

import com.daldania.nicelight.client.NpcQuestMarkerRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class BossRenderer extends HumanoidMobRenderer<BossEntity, HumanoidModel<BossEntity>>
{
	public BossRenderer(EntityRendererProvider.Context ctx)
	{
		super(ctx, new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171162_)), 0.5F);
		this.m_115326_(new HumanoidArmorLayer<>(
				this,
				new HumanoidArmorModel<>(ctx.m_174023_(ModelLayers.f_171164_)),
				new HumanoidArmorModel<>(ctx.m_174023_(ModelLayers.f_171165_)),
				ctx.m_266367_()
				));
	}
	
	@Override
	protected void m_7546_(BossEntity e, PoseStack ps, float pt)
	{
		// A bossId above 100 keeps scale 1.0. Every other id, including 21 to 40, is enlarged by
		// 1.3 on all three axes.
		if (e.bossId > 100) 
		{
		    ps.m_85841_(1.0F, 1.0F, 1.0F);
		} 
		else 
		{
		    ps.m_85841_(1.3F, 1.3F, 1.3F);
		}
	}
	
	@Override
	public void m_7392_(BossEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) 
	{
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        // Runs after super, so the marker is drawn with the same poseStack, buffer and light as
        // the model, along with this renderer's m_114481_ result.
        NpcQuestMarkerRenderer.render(entity, poseStack, buffer, packedLight, this.m_114481_());
    }

	
	@Override
	public boolean m_5523_(BossEntity entity, Frustum camera, double camX, double camY, double camZ) 
	{
	    if (super.m_5523_(entity, camera, camX, camY, camZ)) 
	    {
	        return true;
	    }
	    
	    ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
	    boolean npcType = id != null && "nicelight".equals(id.m_135827_()) && id.m_135815_().startsWith("npc_");

	    // NPCs stay rendered outside the frustum check up to 360 blocks away
	    if (npcType || (entity.bossId >= 101 && entity.bossId <= 110)) 
	    {
	        double dx = entity.m_20185_() - camX;
	        double dy = entity.m_20186_() - camY;
	        double dz = entity.m_20189_() - camZ;
	        // 129600.0 is 360 squared, so comparing squared distance gives the 360-block limit
	        // without a square root.
	        return (dx * dx + dy * dy + dz * dz) <= 129600.0; 
	    }
	    return false;
	}
	
	@Override
	protected boolean m_6512_(BossEntity entity) 
	{
	    if (entity.bossId > 100) 
	    {
	        double distanceSqr = this.f_114476_.m_114471_(entity);
	        // When m_20163_ is true the range drops from 64 to 32 blocks. nameRange is squared to
	        // match the squared camera distance; for example 64 gives 4096.
	        float nameRange = entity.m_20163_() ? 32.0F : 64.0F;
	        return distanceSqr < nameRange * nameRange;
	    }
	    return super.m_6512_(entity);
	}
	
	@Override
	public ResourceLocation m_5478_(BossEntity e)
	{
		ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
		String name = id != null ? id.m_135815_() : "boss_1";
		
		// The registry npc_ check comes first, so an npc type takes its skin from its own number
		// whatever bossId holds. Example: npc_3 gives skin 13 and boss_13.png; a non-numeric
		// suffix falls back to boss_11.png.
		if (id != null && "nicelight".equals(id.m_135827_()) && name.startsWith("npc_"))
		{
			try 
			{
	            int npcNumber = Integer.parseInt(name.substring(4));
	            int skinId = 10 + npcNumber; 
	            return new ResourceLocation("nicelight", "textures/entity/boss_" + skinId + ".png");
	        } 
			catch (NumberFormatException ex) 
			{
	            return new ResourceLocation("nicelight", "textures/entity/boss_11.png");
	        }
		}
		
		// Uses the same offset as the npc_ branch: bossId 103 gives npcIndex 3 and boss_13.png.
		if (e.bossId > 100) 
		{
	        int npcIndex = e.bossId - 100;
	        int skinId = 10 + npcIndex;
	        return new ResourceLocation("nicelight", "textures/entity/boss_" + skinId + ".png");
	    } 

	    // Bosses 21-40 reuse the skins of bosses 1-20
	    if (e.bossId >= 21 && e.bossId <= 40)
	    {
	        int skinId = e.bossId - 20;
	        return new ResourceLocation("nicelight", "textures/entity/boss_" + skinId + ".png");
	    }
	    
	    // Any other id uses the registry path directly, including bossId 1 to 20 and a null
	    // registry key (path boss_1). For example, boss_5 loads boss_5.png.
	    return new ResourceLocation("nicelight", "textures/entity/" + name + ".png");
	}
}
