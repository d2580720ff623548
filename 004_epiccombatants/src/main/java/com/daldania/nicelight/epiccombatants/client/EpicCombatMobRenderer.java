/*
 * Draws EpicCombatMobEntity with a player-shaped model and an armor layer, scaled to 1.1 times
 * size. It picks the texture from the entity's config entity id through a shared cache of resource
 * locations.
 */
package com.daldania.nicelight.epiccombatants.client;

import com.daldania.nicelight.epiccombatants.entity.EpicCombatMobEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

public class EpicCombatMobRenderer extends HumanoidMobRenderer<EpicCombatMobEntity, PlayerModel<EpicCombatMobEntity>> {

    /**
     * Maps a config entity id to textures/entity/<id>.png in the mod namespace. The static block
     * pre-fills the listed ids, and any other id is added on first lookup and kept for the life of
     * the class.
     */
    private static final Map<String, ResourceLocation> TEXTURE_CACHE = new ConcurrentHashMap<>();
    private static final ResourceLocation DEFAULT_TEXTURE = new ResourceLocation("nicelight_epic_combatants", "textures/entity/epic_combat_mob.png");

    static {
        String[] mobIds = {
            "epic_combat_mob",
            "mob_dark_knight",
            "mob_blood_ronin",
            "mob_dread_berserker",
            "mob_shadow_stalker",
            "mob_cuman_vanguard",
            "mob_dragonslayer",
            "mob_golden_horns",
            "mob_dark_lord",
            "mob_crucible_knight",
            "mob_eclipse_ronin"
        };
        for (String id : mobIds) {
            TEXTURE_CACHE.put(id, new ResourceLocation("nicelight_epic_combatants", "textures/entity/" + id + ".png"));
        }
    }

    public EpicCombatMobRenderer(EntityRendererProvider.Context context) {
        // 0.55F is the shadow radius, and false selects the non-slim player model. The armor layer
        // gets two armor models built from separate model layers.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.55F);
        this.m_115326_(new HumanoidArmorLayer<>(
                this,
                new HumanoidArmorModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidArmorModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()));
    }

    @Override
    protected void m_7546_(EpicCombatMobEntity entity, PoseStack poseStack, float partialTickTime) {
        float scale = 1.1F;
        // Scaling all three axes by the same factor keeps the model's proportions.
        poseStack.m_85841_(scale, scale, scale);
    }

    @Override
    public ResourceLocation m_5478_(EpicCombatMobEntity entity) {
        // A null entity, or a null or empty id, yields DEFAULT_TEXTURE, which is the same path
        // cached under "epic_combat_mob". Any other id maps directly: "mob_dark_lord" resolves to
        // nicelight_epic_combatants:textures/entity/mob_dark_lord.png.
        if (entity == null) return DEFAULT_TEXTURE;

        String entityPath = entity.getConfigEntityId();
        if (entityPath == null || entityPath.isEmpty()) {
            return DEFAULT_TEXTURE;
        }

        return TEXTURE_CACHE.computeIfAbsent(entityPath, path -> new ResourceLocation("nicelight_epic_combatants", "textures/entity/" + path + ".png"));
    }
}
