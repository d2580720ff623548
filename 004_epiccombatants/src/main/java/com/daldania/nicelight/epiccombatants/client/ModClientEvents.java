/*
 * Registers client-side rendering on the mod event bus: a renderer for each entity type, an NPC
 * speech overlay, and the coin pouch screen. The seven NPC types share EpicNpcRenderer, and the
 * eleven combat mob types share EpicCombatMobRenderer.
 */
package com.daldania.nicelight.epiccombatants.client;

import com.daldania.nicelight.epiccombatants.registry.ModEntities;
import com.daldania.nicelight.epiccombatants.registry.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Subscribes on the MOD bus and only on the client, so these handlers run during mod loading
 * rather than during play.
 */
@Mod.EventBusSubscriber(modid = "nicelight_epic_combatants", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModClientEvents {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Every NPC type, including the bazaar merchant, uses the same EpicNpcRenderer constructor
        // reference.
        event.registerEntityRenderer(ModEntities.EPIC_NPC.get(), EpicNpcRenderer::new);
        event.registerEntityRenderer(ModEntities.NPC_KATANA_MASTER.get(), EpicNpcRenderer::new);
        event.registerEntityRenderer(ModEntities.NPC_CRUSADER_PALADIN.get(), EpicNpcRenderer::new);
        event.registerEntityRenderer(ModEntities.NPC_ROYAL_BERSERKER.get(), EpicNpcRenderer::new);
        event.registerEntityRenderer(ModEntities.NPC_SHADOW_ASSASSIN.get(), EpicNpcRenderer::new);
        event.registerEntityRenderer(ModEntities.NPC_IMPERIAL_LANCER.get(), EpicNpcRenderer::new);
        event.registerEntityRenderer(ModEntities.NPC_BAZAAR_MERCHANT.get(), EpicNpcRenderer::new);
        // From here down, every combat mob type uses EpicCombatMobRenderer.
        event.registerEntityRenderer(ModEntities.EPIC_COMBAT_MOB.get(), EpicCombatMobRenderer::new);
        event.registerEntityRenderer(ModEntities.MOB_DARK_KNIGHT.get(), EpicCombatMobRenderer::new);
        event.registerEntityRenderer(ModEntities.MOB_BLOOD_RONIN.get(), EpicCombatMobRenderer::new);
        event.registerEntityRenderer(ModEntities.MOB_DREAD_BERSERKER.get(), EpicCombatMobRenderer::new);
        event.registerEntityRenderer(ModEntities.MOB_SHADOW_STALKER.get(), EpicCombatMobRenderer::new);
        event.registerEntityRenderer(ModEntities.MOB_CUMAN_VANGUARD.get(), EpicCombatMobRenderer::new);
        event.registerEntityRenderer(ModEntities.MOB_DRAGONSLAYER.get(), EpicCombatMobRenderer::new);
        event.registerEntityRenderer(ModEntities.MOB_GOLDEN_HORNS.get(), EpicCombatMobRenderer::new);
        event.registerEntityRenderer(ModEntities.MOB_DARK_LORD.get(), EpicCombatMobRenderer::new);
        event.registerEntityRenderer(ModEntities.MOB_CRUCIBLE_KNIGHT.get(), EpicCombatMobRenderer::new);
        event.registerEntityRenderer(ModEntities.MOB_ECLIPSE_RONIN.get(), EpicCombatMobRenderer::new);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Registered above every other overlay under the id npc_speech, so the speech display
        // draws on top of the rest of the HUD.
        event.registerAboveAll("npc_speech", NpcSpeechOverlay.HUD_SPEECH);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The screen binding is queued with enqueueWork, so it runs on the main thread after the
        // parallel setup phase.
        event.enqueueWork(() ->
            MenuScreens.m_96206_(ModMenus.COIN_POUCH_MENU.get(), CoinPouchScreen::new)
        );
    }
}
