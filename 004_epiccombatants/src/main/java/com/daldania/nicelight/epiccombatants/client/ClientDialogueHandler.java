/*
 * Client helpers that open NpcDialogueScreen from a received OpenNpcDialoguePacket and show timed
 * text through NpcSpeechOverlay; center notices go through the same overlay call as speech.
 */
package com.daldania.nicelight.epiccombatants.client;

import com.daldania.nicelight.epiccombatants.NicelightEpicCombatants;
import com.daldania.nicelight.epiccombatants.network.OpenNpcDialoguePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ClientDialogueHandler {

    public static void openScreen(OpenNpcDialoguePacket packet) {
        // Any Throwable from building or showing the screen is logged through the shared logger
        // and is not passed on to the caller.
        try {
            Minecraft.m_91087_().m_91152_(new NpcDialogueScreen(packet));
        } catch (Throwable t) {
            NicelightEpicCombatants.LOGGER.error("[NicelightEpicCombatants] Error opening NpcDialogueScreen: ", t);
        }
    }

    public static void showSpeech(Component text, int durationTicks) {
        NpcSpeechOverlay.showSpeech(text, durationTicks);
    }

    // In-game center notice
    public static void showCenterNotice(Component text, int durationTicks) {
        // reuse speech overlay for brief center messages
        NpcSpeechOverlay.showSpeech(text, durationTicks);
    }
}
