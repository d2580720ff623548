/*
 * Draws floating waypoint markers in the world once per frame, after translucent blocks. One
 * marker shows the player's tracked or auto-chosen quest target, which is an NPC position or, for
 * index 10, the stored stronghold position. A second marker shows a boss target held in
 * ClientTrackerData. Each marker is a three-layer diamond glyph with a centred, outlined letter
 * and a distance label, placed along the camera-to-target direction but never more than 24 blocks
 * out. Positions are only read from the player's quest capability and the client marker and
 * tracker stores, and the only state kept between frames is a counter for debug logging.
 */
package com.daldania.nicelight.events;

import com.daldania.nicelight.client.ClientNpcMarkerData;
import com.daldania.nicelight.client.ClientTrackerData;
import com.daldania.nicelight.quest.PlayerQuestData;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestManager;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * Registered on the Forge bus for the client only, so the static handler runs without an instance.
 */
@Mod.EventBusSubscriber(modid = "nicelight", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientQuestRenderEvent {

    /**
     * The glyph's width is measured each frame to centre it, and it is drawn three times with
     * small vertical offsets to form the thick border.
     */
    private static final Component FRAME = Component.m_237113_("◆");
    private static final Component BANG = Component.m_237113_("!");
    /**
     * Counts calls that pass the stage and player checks, and is reset at 100.
     */
    private static int logCooldown = 0;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires for several stages each frame, so filtering to a single stage draws each
        // marker exactly once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // With no local player there is no capability to read and nothing to measure distance
        // from.
        if (mc.f_91074_ == null) return;

        // 0. Rate limiting logs
        logCooldown++;
        // Prints the tracked index and stronghold position once every 100 qualifying frames
        // instead of every frame.
        if (logCooldown >= 100) {
            logCooldown = 0;
            mc.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(cap -> {
               System.out.println("[NiceLightDebug] ClientQuestRenderEvent - Tracked: " + cap.getTrackedNpc() + ", Stronghold: " + cap.getStrongholdPos());
            });
        }

        // Determine which quest is being tracked or which one to show
        mc.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(cap -> {
            // -1 means nothing is tracked, and 10 selects the End portal target instead of an NPC.
            int tracked = cap.getTrackedNpc();
            
            // 1. Auto-discover: If nothing is tracked, find the first available unfinished quest
            if (tracked == -1) {
                // Scans indices 0 to 9 in order and keeps the lowest one that is unlocked, not
                // abandoned and below its QuestManager limit. For example, if 0 is finished and 1
                // is locked, 2 is chosen. The choice lives only in this local, so the stored value
                // stays -1 and the scan repeats every frame. Index 10 is never picked here.
                for (int i = 0; i < 10; i++) {
                    if (cap.isUnlocked(i) && !cap.isAbandoned(i) && cap.getProgress(i) < QuestManager.getQuestLimit(i)) {
                        tracked = i;
                        break;
                    }
                }
            }
            
            // This return leaves only the lambda, so the boss waypoint below still renders when no
            // quest applies.
            if (tracked < 0) return;

            BlockPos targetPos = null;
            boolean isEndPortal = (tracked == 10);

            if (isEndPortal) {
                targetPos = cap.getStrongholdPos();
            } else {
                // Null when the client holds no marker position for that NPC, and then no quest
                // marker is drawn.
                targetPos = ClientNpcMarkerData.getNpcPos(tracked);
            }

            if (targetPos != null) {
                Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
                // Offsets run from the camera to the block's x/z centre, lifted 2.5 blocks for
                // NPCs and 2.0 for the End portal.
                double dx = targetPos.m_123341_() + 0.5 - camPos.f_82479_;
                double yOffset = isEndPortal ? 2.0 : 2.5;
                double dy = targetPos.m_123342_() + yOffset - camPos.f_82480_;
                double dz = targetPos.m_123343_() + 0.5 - camPos.f_82481_;
                double realDistance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Under 0.1 blocks the camera is practically at the marker, so nothing is drawn.
                if (realDistance < 0.1) return;

                double maxRenderDist = 24.0;
                double renderDx = dx;
                double renderDy = dy;
                double renderDz = dz;
                // Beyond 24 blocks the offset is scaled down along the same direction. At 48
                // blocks clampScale is 0.5, so the marker sits 24 blocks out while the label still
                // reads 48m.
                if (realDistance > maxRenderDist) {
                    double clampScale = maxRenderDist / realDistance;
                    renderDx *= clampScale;
                    renderDy *= clampScale;
                    renderDz *= clampScale;
                }

                PoseStack poseStack = event.getPoseStack();
                MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
                Font font = mc.f_91062_;

                // This outer save is matched by the restore at the end of the block, so everything
                // drawn below is relative to the marker's position.
                poseStack.m_85836_();
                poseStack.m_85837_(renderDx, renderDy, renderDz);
                // Applies a rotation taken from the client's render dispatcher, so the flat glyphs
                // turn with the view.
                poseStack.m_252781_(mc.m_91290_().m_253208_());
                float displayDistance = realDistance > maxRenderDist ? (float) maxRenderDist : (float) realDistance;
                // Size grows with the capped distance. At 10 blocks it is 0.24 and at 24 or more
                // it is 0.352, while below 2.5 blocks the 0.18 floor applies.
                float baseScale = 0.16f + displayDistance * 0.008f;
                float scale = Math.max(0.18f, Math.min(1.35f, baseScale));
                // Negating x and y flips the font's layout axes, while z keeps the positive scale.
                poseStack.m_85841_(-scale, -scale, scale);

                int fullBright = 15728880;

                // Render Diamond Frame
                poseStack.m_85836_();
                // Shifts the diamond group 12.5 units along local y and shrinks it to 80% in x and
                // y, with z left unchanged.
                poseStack.m_252880_(0, -12.5F, 0);
                poseStack.m_85841_(0.8F, 0.8F, 1.0F);
                Matrix4f matrix = poseStack.m_85850_().m_252922_();
                
                // Negative half width, so a glyph drawn at this x is centred on x = 0.
                float frameW = -font.m_92852_(FRAME) / 2.0f;
                
                // 3 layers for thick border
                // Outline (dark brown)
                int outlineColor = 0xFF2B1400;
                // Middle (orange, teal for the End portal)
                int midColor = isEndPortal ? 0xFF008B8B : 0xFFFF7A00;
                // Inner (Bright Yellow to give a "light" look, cyan for the End portal)
                int innerColor = isEndPortal ? 0xFF00FFFF : 0xFFFFD42A;

                // Draw thick outline by offsetting
                drawText(font, FRAME, frameW, 0.5f, outlineColor, matrix, bufferSource, fullBright);
                // The layers sit at y offsets 0.5, -0.5 and 0, so the shifted outline and middle
                // copies show as a fringe around the centred inner layer.
                drawText(font, FRAME, frameW, -0.5f, midColor, matrix, bufferSource, fullBright); // Offset middle too for thickness
                drawText(font, FRAME, frameW, 0.0f, innerColor, matrix, bufferSource, fullBright);
                
                // Text character with 4-way outline for readability
                if (isEndPortal) {
                    // Center "E"
                    float charW = -font.m_92895_("E") / 2.0f;
                    // Draws 'E' for the End portal target, measured from the plain string and
                    // outlined in dark teal.
                    drawOutlined(font, Component.m_237113_("E"), charW, -1.0f, 0xFFFFFFFF, 0xFF004B4B, matrix, bufferSource, fullBright);
                } else {
                    // Draws the '!' for NPC targets with a dark brown outline, sharing the -1
                    // vertical offset used for 'E' and 'B'.
                    float charW = -font.m_92852_(BANG) / 2.0f;
                    drawOutlined(font, BANG, charW, -1.0f, 0xFFFFFFFF, 0xFF4A1C00, matrix, bufferSource, fullBright);
                }
                // Restores the outer marker pose, so the distance label gets its own offset and
                // scale.
                poseStack.m_85849_();

                // Render distance
                String distStr;
                // At or above 1000 blocks the distance is shown in km with one decimal, and
                // Locale.US keeps '.' as the separator, so 1234.5 gives "1.2km". Below 1000 the
                // distance is truncated to whole metres, so 999.9 gives "999m".
                if (realDistance >= 1000.0) {
                    distStr = String.format(Locale.US, "%.1fkm", realDistance / 1000.0);
                } else {
                    distStr = ((int)realDistance) + "m";
                }
                Component distText = Component.m_237113_(distStr);

                poseStack.m_85836_();
                float textXOffset = 6.0f;
                // Places the label 6 units to the side of the diamond, at almost its height,
                // scaled to 30%.
                poseStack.m_252880_(textXOffset, -13.85F, 0);
                poseStack.m_85841_(0.3F, 0.3F, 1.0F);
                Matrix4f textMatrix = poseStack.m_85850_().m_252922_();
                int textColor = isEndPortal ? 0xFF55FFFF : 0xFFFFFF55;
                // Unlike drawText, this passes the shadow flag, and see-through mode lets the
                // label show through blocks.
                font.m_272077_(distText, 0, 0, textColor, true, textMatrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, fullBright);
                poseStack.m_85849_();

                poseStack.m_85849_();
            }

        });

        // Final Boss Waypoint (red diamond with 'B')
        if (ClientTrackerData.isTracking && ClientTrackerData.targetPos != null) {
            BlockPos bPos = ClientTrackerData.targetPos;
            Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
            double dx = bPos.m_123341_() + 0.5 - camPos.f_82479_;
            // Uses the same 2.0 lift as the End portal, and the clamping and scaling below mirror
            // the quest marker.
            double dy = bPos.m_123342_() + 2.0 - camPos.f_82480_;
            double dz = bPos.m_123343_() + 0.5 - camPos.f_82481_;

            double realDistance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Returning here ends the handler, after the quest marker has already been drawn.
            if (realDistance < 0.1) return;

            double maxRenderDist = 24.0;
            double renderDx = dx;
            double renderDy = dy;
            double renderDz = dz;
            if (realDistance > maxRenderDist) {
                double clampScale = maxRenderDist / realDistance;
                renderDx *= clampScale;
                renderDy *= clampScale;
                renderDz *= clampScale;
            }

            PoseStack poseStack = event.getPoseStack();
            MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
            Font font = mc.f_91062_;

            poseStack.m_85836_();
            poseStack.m_85837_(renderDx, renderDy, renderDz);
            poseStack.m_252781_(mc.m_91290_().m_253208_());
            // Uses the same scale range as the quest marker, from 0.18 up to 0.352 at the 24-block
            // cap.
            float displayDistance = realDistance > maxRenderDist ? (float) maxRenderDist : (float) realDistance;
            float baseScale = 0.16f + displayDistance * 0.008f;
            float scale = Math.max(0.18f, Math.min(1.35f, baseScale));
            poseStack.m_85841_(-scale, -scale, scale);

            int fullBright = 15728880;

            // Render Diamond Frame
            poseStack.m_85836_();
            poseStack.m_252880_(0, -12.5F, 0);
            poseStack.m_85841_(0.8F, 0.8F, 1.0F);
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            
            float frameW = -font.m_92852_(FRAME) / 2.0f;
            
            // Red gradient for the boss
            int outlineColor = 0xFF2B0000;
            int midColor = 0xFFFF3333;
            int innerColor = 0xFFFFCC33;

            // The same three-layer diamond as the quest marker, in red and gold shades.
            drawText(font, FRAME, frameW, 0.5f, outlineColor, matrix, bufferSource, fullBright);
            drawText(font, FRAME, frameW, -0.5f, midColor, matrix, bufferSource, fullBright);
            drawText(font, FRAME, frameW, 0.0f, innerColor, matrix, bufferSource, fullBright);
            
            // Center "B" (Boss)
            float charW = -font.m_92895_("B") / 2.0f;
            // Draws 'B' with a dark red outline, centred the same way as 'E'.
            drawOutlined(font, Component.m_237113_("B"), charW, -1.0f, 0xFFFFFFFF, 0xFF550000, matrix, bufferSource, fullBright);
            
            poseStack.m_85849_();

            String distStr;
            if (realDistance >= 1000.0) {
                distStr = String.format(Locale.US, "%.1fkm", realDistance / 1000.0);
            } else {
                distStr = ((int)realDistance) + "m";
            }
            Component distText = Component.m_237113_(distStr);

            // Render distance
            poseStack.m_85836_();
            float textXOffset = 6.0f;
            poseStack.m_252880_(textXOffset, -13.85F, 0);
            poseStack.m_85841_(0.3F, 0.3F, 1.0F);
            Matrix4f textMatrix = poseStack.m_85850_().m_252922_();
            
            // Light red color for the distance text
            int textColor = 0xFFFF5555;
            // Light red label, using the same km or m format as the quest marker.
            font.m_272077_(distText, 0, 0, textColor, true, textMatrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, fullBright);
            poseStack.m_85849_();

            poseStack.m_85849_();
        }
    }

    /**
     * Draws without a shadow, in see-through mode, at the given light, so glyphs show through
     * terrain.
     */
    private static void drawText(Font font, net.minecraft.network.chat.Component text, float x, float y, int color, Matrix4f matrix, MultiBufferSource bufferSource, int light) {
        font.m_272077_(text, x, y, color, false, matrix, bufferSource, Font.DisplayMode.SEE_THROUGH, 0, light);
    }

    /**
     * Draws four copies in the outline colour, shifted half a unit left, right, up and down, then
     * the main colour at the exact position, so the outline frames the glyph on every side.
     */
    private static void drawOutlined(Font font, net.minecraft.network.chat.Component text, float x, float y, int color, int outlineColor, Matrix4f matrix, net.minecraft.client.renderer.MultiBufferSource bufferSource, int light) {
        // Draw outline by shifting half a unit in all 4 cardinal directions
        drawText(font, text, x - 0.5f, y, outlineColor, matrix, bufferSource, light);
        drawText(font, text, x + 0.5f, y, outlineColor, matrix, bufferSource, light);
        drawText(font, text, x, y - 0.5f, outlineColor, matrix, bufferSource, light);
        drawText(font, text, x, y + 0.5f, outlineColor, matrix, bufferSource, light);
        // Draw main color on top
        drawText(font, text, x, y, color, matrix, bufferSource, light);
    }
}
