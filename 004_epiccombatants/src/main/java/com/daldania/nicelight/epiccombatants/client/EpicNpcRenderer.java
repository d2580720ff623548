/*
 * Renderer for EpicNpcEntity with the same model, armor layer, 1.1 scale and id-based texture
 * lookup as the mob renderer. It also rewrites the name tag from the NPC's personal name. Bazaar
 * merchants get a translated tag that takes the name as its argument, and every other NPC shows
 * the name alone.
 */
package com.daldania.nicelight.epiccombatants.client;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EpicNpcRenderer extends HumanoidMobRenderer<EpicNpcEntity, PlayerModel<EpicNpcEntity>> {

    /**
     * Uses the same caching scheme as the mob renderer, keyed by config entity id. Ids outside the
     * pre-filled list are added on first lookup and never removed.
     */
    private static final Map<String, ResourceLocation> TEXTURE_CACHE = new ConcurrentHashMap<>();
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("nicelight_epic_combatants", "textures/entity/epic_npc.png");

    static {
        String[] npcIds = {
            "epic_npc",
            "npc_katana_master",
            "npc_crusader_paladin",
            "npc_royal_berserker",
            "npc_shadow_assassin",
            "npc_imperial_lancer",
            "npc_bazaar_merchant"
        };
        for (String id : npcIds) {
            TEXTURE_CACHE.put(id, new ResourceLocation("nicelight_epic_combatants", "textures/entity/" + id + ".png"));
        }
    }

    public EpicNpcRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.55F);
        this.m_115326_(new HumanoidArmorLayer<>(
                this,
                new HumanoidArmorModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidArmorModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()));
    }

    @Override
    protected void m_7546_(EpicNpcEntity entity, PoseStack poseStack, float partialTickTime) {
        // Scaling all three axes by 1.1 keeps the proportions.
        float scale = 1.1F;
        poseStack.m_85841_(scale, scale, scale);
    }

    @Override
    protected void m_7649_(EpicNpcEntity entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // Replace the name tag with the NPC's personal name
        Component simpleName;
        // The displayName passed in is ignored, and the tag is built only from getNpcPersonalName.
        if (entity instanceof NpcBazaarMerchant) {
            // The personal name is the single argument of the bazaar_tag translation.
            simpleName = Component.m_237110_("entity.nicelight_epic_combatants.bazaar_tag", entity.getNpcPersonalName());
        } else {
            // Literal text with a §6 prefix, so a personal name N renders as N in gold.
            simpleName = Component.m_237113_("§6" + entity.getNpcPersonalName());
        }
        super.m_7649_(entity, simpleName, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EpicNpcEntity entity) {
        // A null entity, or a null or empty id, falls back to DEFAULT_TEXTURE, the location also
        // cached under "epic_npc". For example, "npc_bazaar_merchant" maps to
        // textures/entity/npc_bazaar_merchant.png.
        if (entity == null) return DEFAULT_TEXTURE;

        String entityPath = entity.getConfigEntityId();
        if (entityPath == null || entityPath.isEmpty()) {
            return DEFAULT_TEXTURE;
        }

        return TEXTURE_CACHE.computeIfAbsent(entityPath, path -> new ResourceLocation("nicelight_epic_combatants", "textures/entity/" + path + ".png"));
    }
}
