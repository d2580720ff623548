/*
 * Handles Epic Fight registry events. EpicFightBridge.init puts these handlers on the mod bus only
 * when Epic Fight is loaded, and adds ClientHandler only on the client. registerEntityPatches
 * subscribes to the patch registry event but registers nothing. ClientHandler gives each of the 18
 * listed entity types a patched humanoid renderer.
 */
package com.daldania.nicelight.epiccombatants.epicfight;

import com.daldania.nicelight.epiccombatants.registry.ModEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.api.client.model.Meshes;
import yesman.epicfight.api.forgeevent.EntityPatchRegistryEvent;
import yesman.epicfight.client.renderer.patched.entity.PHumanoidRenderer;

public class EpicFightEventHandler {

    @SubscribeEvent
    public static void registerEntityPatches(EntityPatchRegistryEvent event) {
        // Intentionally empty: no custom entity patches are registered.
    }

    public static class ClientHandler {
        @SubscribeEvent
        @OnlyIn(Dist.CLIENT)
        public static void registerPatchedRenderers(PatchedRenderersEvent.Add event) {
            // An entity type that should render through Epic Fight has to be added to this array.
            // Types left out get no patched renderer from this handler.
            EntityType<?>[] allTypes = new EntityType<?>[] {
                    ModEntities.EPIC_NPC.get(),
                    ModEntities.NPC_KATANA_MASTER.get(),
                    ModEntities.NPC_CRUSADER_PALADIN.get(),
                    ModEntities.NPC_ROYAL_BERSERKER.get(),
                    ModEntities.NPC_SHADOW_ASSASSIN.get(),
                    ModEntities.NPC_IMPERIAL_LANCER.get(),
                    ModEntities.NPC_BAZAAR_MERCHANT.get(),
                    ModEntities.EPIC_COMBAT_MOB.get(),
                    ModEntities.MOB_DARK_KNIGHT.get(),
                    ModEntities.MOB_BLOOD_RONIN.get(),
                    ModEntities.MOB_DREAD_BERSERKER.get(),
                    ModEntities.MOB_SHADOW_STALKER.get(),
                    ModEntities.MOB_CUMAN_VANGUARD.get(),
                    ModEntities.MOB_DRAGONSLAYER.get(),
                    ModEntities.MOB_GOLDEN_HORNS.get(),
                    ModEntities.MOB_DARK_LORD.get(),
                    ModEntities.MOB_CRUCIBLE_KNIGHT.get(),
                    ModEntities.MOB_ECLIPSE_RONIN.get()
            };

            for (EntityType<?> type : allTypes) {
                // Each time the factory is called, it builds a new PHumanoidRenderer over
                // Meshes.BIPED with the event's context. It then calls initLayerLast on it and
                // returns the result.
                event.addPatchedEntityRenderer(type, (entityType) ->
                        new PHumanoidRenderer<>(Meshes.BIPED, event.getContext(), entityType)
                                .initLayerLast(event.getContext(), entityType));
            }
        }
    }
}
