/*
 * Client-only wiring. On the mod bus it registers the J key mapping and two HUD overlays drawn
 * above all others. A nested listener on the Forge bus checks the mapping on each key input and
 * opens QuestBoardScreen when m_90859_ returns true.
 */
package com.daldania.nicelight.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nicelight", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEvents {

    /**
     * The same instance must be both registered here and polled in onKeyInput. The first and third
     * arguments are translation keys for the key's name and its category.
     */
    public static final KeyMapping QUEST_BOARD_KEY = new KeyMapping(
            "key.nicelight.quest_board",
            org.lwjgl.glfw.GLFW.GLFW_KEY_J,
            "key.categories.nicelight"
    );

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(QUEST_BOARD_KEY);
    }

    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("quest_tracker", QuestTrackerOverlay.HUD_TRACKER);
        event.registerAboveAll("area_notification", AreaNotificationOverlay.HUD_AREA);
    }

    /**
     * Nested because key input events arrive on the Forge bus, not the mod bus the outer class
     * listens to.
     */
    @Mod.EventBusSubscriber(modid = "nicelight", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientForgeEvents {
        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            if (ClientModEvents.QUEST_BOARD_KEY.m_90859_()) {
                Minecraft.m_91087_().m_91152_(new QuestBoardScreen());
            }
        }
    }
}
