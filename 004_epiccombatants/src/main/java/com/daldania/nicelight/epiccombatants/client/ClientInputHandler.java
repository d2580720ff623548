package com.daldania.nicelight.epiccombatants.client;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "nicelight_epic_combatants", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientInputHandler {

    @SubscribeEvent
    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        // Middle Mouse Button (button 2) to toggle patrol mode
        if (event.getButton() == 2 && event.getAction() == GLFW.GLFW_PRESS) {
            Minecraft mc = Minecraft.m_91087_();
            // Does nothing when there is no local player or any screen is open, so middle-click
            // inside GUIs is untouched.
            if (mc.f_91074_ == null || mc.f_91080_ != null) return;

            if (mc.f_91077_ instanceof EntityHitResult entityHit) {
                Entity entity = entityHit.m_82443_();
                // Only an NPC hired by this player gets a targeted command with its numeric id.
                // Otherwise the fallback "-1" command below is sent without cancelling, so vanilla
                // middle-click still runs.
                if (entity instanceof EpicNpcEntity npc && npc.isHiredBy(mc.f_91074_)) {
                    // Send command to toggle patrol mode for this specific NPC
                    mc.f_91074_.f_108617_.m_246623_("epichire toggle_patrol " + npc.m_19879_());
                    // Cancel the event so we don't trigger default middle-click pick-block
                    event.setCanceled(true);
                    return;
                }
            }

            // Not looking at a hired NPC: toggle patrol for the currently selected NPC
            mc.f_91074_.f_108617_.m_246623_("epichire toggle_patrol -1");
        }
    }
}
