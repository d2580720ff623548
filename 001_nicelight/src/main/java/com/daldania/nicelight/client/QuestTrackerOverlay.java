/*
 * Draws a Forge HUD overlay with two parts: a compact quest tracker at the left middle of the
 * screen, and a boss-direction readout near the top centre. HUD_TRACKER reads the player's quest
 * capability and picks the tracked quest, or the first open unlocked one. It then decides whether
 * a five-second "ready to turn in" notice applies and draws two or three text lines. A one-element
 * flag carries out of the capability lambda whether the boss widget must stay hidden. Static
 * fields keep the ready-notice state and the last quest update time between frames.
 * drawNpcWaypointMarker picks the nearest turn-in or new-quest NPC (or the stronghold) and pins a
 * diamond toward it around the screen centre.
 */
package com.daldania.nicelight.client;

import com.daldania.nicelight.quest.Npc0Lore;
import com.daldania.nicelight.quest.Npc1Lore;
import com.daldania.nicelight.quest.Npc2Lore;
import com.daldania.nicelight.quest.Npc3Lore;
import com.daldania.nicelight.quest.Npc5Lore;
import com.daldania.nicelight.quest.Npc6Lore;
import com.daldania.nicelight.quest.Npc7Lore;
import com.daldania.nicelight.quest.Npc8Lore;
import com.daldania.nicelight.quest.Npc9Lore;
import com.daldania.nicelight.quest.NpcLore;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestManager;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public class QuestTrackerOverlay {
    private static final ResourceLocation SKULL_ICON = new ResourceLocation("minecraft", "textures/item/skeleton_skull.png");
    private static final ResourceLocation BOSS_TRACKER_ICON = new ResourceLocation("nicelight", "textures/gui/boss_tracker_icon.png");
    /**
     * Tri-state cache for the icon probe: null means not probed yet, and after the first probe the
     * answer is reused every frame without touching resources again.
     */
    private static Boolean bossTrackerIconReadable = null;

    /**
     * Compared against the current time each frame. Within 500 ms the tracker slides in, and
     * within 5000 ms it shows the full title-plus-hint view. Starting at class-load time means the
     * first frames show the full view.
     */
    public static long lastQuestUpdateTime = System.currentTimeMillis();
    // Ready notice state
    private static int readyNoticeNpc = -1;
    /**
     * Together with readyNoticeNpc, identifies the quest stage the notice belongs to, so a new
     * stage restarts the 5-second window.
     */
    private static int readyNoticeProgress = -1;
    /**
     * Remembers whether the previous frame was already ready, so the window starts only on the
     * not-ready to ready edge.
     */
    private static boolean readyNoticeWasReady = false;
    private static long readyNoticeUntil = 0L;

    /**
     * Runs every frame, so all per-frame decisions here are recomputed from capability data and
     * the static state above.
     */
    public static final IGuiOverlay HUD_TRACKER = (gui, graphics, partialTicks, screenWidth, screenHeight) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // An array so the capability lambda below can set it while the variable stays effectively
        // final; the boss widget reads it afterwards.
        final boolean[] hideBossTracker = {false};

        mc.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
            // --- TRACKER BẢN GỌN NHẸ ---
            int trackedNpc = data.getTrackedNpc();
            
            // Fallback: if nothing is tracked, pick the first unlocked, active quest
            if (trackedNpc == -1) {
                 // Fallback scan over NPC indices 0 to 9 in order. The lowest index that is
                 // unlocked, not abandoned and below its quest limit wins.
                 for (int i = 0; i < 10; i++) {
                     if (data.isUnlocked(i) && !data.isAbandoned(i) && data.getProgress(i) < QuestManager.getQuestLimit(i)) {
                         trackedNpc = i;
                         break;
                     }
                 }
            }

            if (trackedNpc == -1) return; // Nothing to track

            int progress = data.getProgress(trackedNpc);
            // A completed quest never counts as ready and shows the completion notice instead of a
            // hint.
            boolean isCompleted = progress >= QuestManager.getQuestLimit(trackedNpc);
            
            int startX = 10;
            int startY = screenHeight / 2 - 30;

            Font font = mc.f_91062_;
            // The pose is pushed before scaling and popped at the end of the lambda. That keeps
            // the 0.8 scale from leaking into the boss widget or other overlays.
            graphics.m_280168_().m_85836_();
            float scale = 0.80f; // Thu nhỏ để Tracker gọn hơn
            graphics.m_280168_().m_85841_(scale, scale, 1.0f);
            
            // Coordinates are divided by the scale so the tracker still lands at the intended
            // screen spot; e.g. screenHeight 480 gives startY 210, which becomes 262 in scaled
            // space.
            startX = (int) (startX / scale);
            startY = (int) (startY / scale);
            
            int lineHeight = 14;
            // 1. Main Quest Info with Scroll Animation
            long nowMs = System.currentTimeMillis();
            
            boolean readyNow = !isCompleted && QuestManager.canCompleteQuest(mc.f_91074_, trackedNpc, progress);
            if (readyNow) {
                // Restarts the window on a fresh ready edge, or when the tracked NPC or progress
                // changed while ready; e.g. becoming ready at 1000 ms sets readyNoticeUntil to
                // 6000.
                if (!readyNoticeWasReady || readyNoticeNpc != trackedNpc || readyNoticeProgress != progress) {
                    readyNoticeNpc = trackedNpc;
                    readyNoticeProgress = progress;
                    readyNoticeUntil = nowMs + 5000L;
                }
                readyNoticeWasReady = true;
            } else {
                readyNoticeWasReady = false;
                // Clears the window only if it belongs to the same stage. If that stage becomes
                // ready again later, the notice shows once more.
                if (readyNoticeNpc == trackedNpc && readyNoticeProgress == progress) {
                    readyNoticeUntil = 0L;
                }
            }
            // After the 5 seconds expire, a still-ready quest falls back to the normal hint line.
            boolean showReadyNotice = readyNow && nowMs < readyNoticeUntil;
            long timeSinceUpdate = nowMs - lastQuestUpdateTime;

            if (timeSinceUpdate < 500) {
                float fadeIn = timeSinceUpdate / 500f;
                // Ease-out cubic over 500 ms; e.g. 250 ms gives fadeIn 0.5, eased to 0.875, so the
                // tracker sits 37 px left of its final place.
                fadeIn = 1 - (float) Math.pow(1 - fadeIn, 3); // easeOutCubic
                startX -= (int) (300 * (1 - fadeIn));
            }

            // For 5 seconds after an update the tracker shows title, hint and instruction (3
            // lines). Afterwards it shows only the compact name and instruction (2 lines).
            boolean isActive = timeSinceUpdate < 5000;
            int contentLines = isActive ? 3 : 2;
            // An extra line of height is reserved while a boss target is tracked during the active
            // view. No text is drawn in it here, so the left bar is simply taller (56 instead of
            // 42).
            if (isActive && !isCompleted && ClientTrackerData.isTracking && ClientTrackerData.targetPos != null) contentLines++;
            
            int bgHeight = contentLines * lineHeight;
            
            // Viền màu bên trái
            graphics.m_280509_(startX, startY - 2, startX + 2, startY + bgHeight, 0xFFFFAA00); 
            // The 2-pixel bar is drawn at the old startX, and the text starts 6 pixels to its
            // right.
            startX += 6;

            // The available width in scaled units is clamped to 120..300; e.g. screenWidth 854
            // gives 1067 - 18 - 12 = 1037, which is capped to 300.
            int maxTextWidth = Math.max(120, Math.min(300, (int) (screenWidth / scale - startX - 12.0F)));

            if (isActive) {
                // Quest title
                Component qName = QuestManager.getQuestName(trackedNpc, progress);
                String displayTitle = trimToWidth(font, qName.getString(), maxTextWidth);
                // The prefix makes the title bold yellow. It is added after trimming, so the width
                // check only measured the plain text.
                String questTitle = "§l§e" + displayTitle;
                graphics.m_280056_(font, questTitle, startX, startY, 0xFFFFFF, true);
                startY += lineHeight;

                if (!isCompleted) {
                    if (showReadyNotice) {
                        // When the ready notice shows, the boss widget is suppressed so the two
                        // messages don't compete.
                        hideBossTracker[0] = true;
                        String complete = getCompleteText(trackedNpc, progress);
                        graphics.m_280056_(font, complete, startX, startY, 0xFFFFFF, true);
                        startY += lineHeight;
                    } else {
                        // Quest Description (Purple) - Dùng Manager để lấy mô tả theo tiến độ
                        Component qDesc = QuestManager.getQuestHint(trackedNpc, progress);
                        String npcName = QuestBoardScreen.getNpcName(trackedNpc);
                        String questDesc = "§d[" + npcName + "] §f" + qDesc.getString();
                        graphics.m_280056_(font, questDesc, startX, startY, 0xFFFFFF, true);
                        startY += lineHeight;
                    }
                } else {
                    // Completion notice
                    String completeLine = Component.m_237115_("nicelight.quest.completed_notice").getString();
                    graphics.m_280056_(font, completeLine, startX, startY, 0xFFFFFF, true);
                    startY += lineHeight;
                }
            }

            // Open Journal Instruction / Compact Name - Dòng cuối cùng của Tracker
            if (!isActive) {
                // Compact view: the ready notice replaces the quest name while its window lasts,
                // trimmed to the same width as titles.
                if (showReadyNotice) {
                    hideBossTracker[0] = true;
                    String compact = trimToWidth(font, getCompleteText(trackedNpc, progress), maxTextWidth);
                    graphics.m_280056_(font, compact, startX, startY, 0xFFFFFF, true);
                } else {
                    // Show Quest Name if hint is hidden to keep it informative
                    Component qName = getQuestNameComponent(trackedNpc, progress);
                    String displayTitle = trimToWidth(font, qName.getString(), maxTextWidth);
                    String compact = "§e" + displayTitle;
                    graphics.m_280056_(font, compact, startX, startY, 0xFFFFFF, true);
                }
                // Slightly tighter spacing before the instruction in the compact view.
                startY += lineHeight - 2;
            }
            // The instruction line is drawn in every branch and is always the last line.
            String instruction = Component.m_237115_("nicelight.quest.open_journal_instruction").getString();
            graphics.m_280056_(font, instruction, startX, startY, 0xFFFFFF, true);
            
            graphics.m_280168_().m_85849_();
        });

        // --- Boss tracker widget ---
        boolean bossActive = ClientTrackerData.isTracking && ClientTrackerData.targetPos != null && mc.f_91074_ != null;
        // Needs an active tracking target with a known position, and no ready notice drawn this
        // frame.
        if (!hideBossTracker[0] && bossActive && mc.f_91074_ != null) {
            Vec3 pPlayer = mc.f_91074_.m_20182_();
            double dx = ClientTrackerData.targetPos.m_123341_() - pPlayer.m_7096_();
            double dz = ClientTrackerData.targetPos.m_123343_() - pPlayer.m_7094_();
            // Horizontal distance only; height difference is ignored.
            double dist = Math.sqrt(dx * dx + dz * dz);

            // Calculate direction arrow
            float playerYaw = mc.f_91074_.m_146908_();
            double angle = Math.toDegrees(Math.atan2(dz, dx)) - 90;
            double relativeAngle = angle - playerYaw;
            while (relativeAngle <= -180) relativeAngle += 360;
            while (relativeAngle > 180) relativeAngle -= 360;

            // The arrow is derived again from yaw and the offsets, so the relativeAngle computed
            // just above isn't what the widget uses.
            String arrow = directionArrow(playerYaw, dx, dz);

            // Anchored 80 pixels left of the screen centre and 10 from the top, in unscaled
            // coordinates because the tracker pose was already popped.
            int bx = screenWidth / 2 - 80;
            int by = 10;

            // A 16x16 texture drawn at full size when the resource is readable, otherwise a drawn
            // fallback badge.
            if (canReadBossTrackerIcon(mc)) {
                graphics.m_280163_(BOSS_TRACKER_ICON, bx, by, 0.0F, 0.0F, 16, 16, 16, 16);
            } else {
                drawBossTrackerFallback(graphics, bx, by);
            }
            // Example text: arrow, "120m", then the target's block X and Z in grey.
            String bossInfo = "§e" + arrow + " §b" + (int)dist + "m §7(X: " + ClientTrackerData.targetPos.m_123341_() + " Z: " + ClientTrackerData.targetPos.m_123343_() + ")";
            graphics.m_280056_(mc.f_91062_, bossInfo, bx + 20, by + 4, 0xFFFFFF, true);
        }
    };

    /**
     * Probes only once. A missing resource or any exception while opening it is cached as false
     * for the rest of the session.
     */
    private static boolean canReadBossTrackerIcon(Minecraft mc) {
        if (bossTrackerIconReadable != null) return bossTrackerIconReadable;
        try {
            Optional<Resource> res = mc.m_91098_().m_213713_(BOSS_TRACKER_ICON);
            if (res.isEmpty()) {
                bossTrackerIconReadable = false;
                return false;
            }
            // Opening and closing the stream confirms the resource is readable without reading its
            // contents.
            try (InputStream ignored = res.get().m_215507_()) {
                bossTrackerIconReadable = true;
                return true;
            }
        } catch (Exception e) {
            bossTrackerIconReadable = false;
            return false;
        }
    }

    /**
     * Two overlapping dark rectangles make a rounded 16x16 backing, and red and gold inner
     * rectangles sit on top. A centred "B" at x + 8 finishes the badge.
     */
    private static void drawBossTrackerFallback(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x + 3, y, x + 13, y + 16, 0xCC2B0000);
        graphics.m_280509_(x, y + 3, x + 16, y + 13, 0xCC2B0000);
        graphics.m_280509_(x + 4, y + 2, x + 12, y + 14, 0xFFFF3333);
        graphics.m_280509_(x + 2, y + 4, x + 14, y + 12, 0xFFFFCC33);
        graphics.m_280137_(Minecraft.m_91087_().f_91062_, "B", x + 8, y + 4, 0xFFFFFFFF);
    }

    /**
     * Targets are ranked in two groups. Any turn-in target beats every new-quest target, and
     * within a group the nearest one wins.
     */
    private static void drawNpcWaypointMarker(GuiGraphics graphics, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        NpcWaypointEntry target = mc.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST).map(data -> {
            Vec3 pPlayer = mc.f_91074_.m_20182_();
            NpcWaypointEntry bestReady = null;
            NpcWaypointEntry bestNew = null;

            for (int i = 0; i < 10; i++) {
                int progress = data.getProgress(i);
                if (progress >= QuestManager.getQuestLimit(i)) continue;
                // NPC index 4 is offered only once NPC 1 has progress of at least 3 and NPC 2's
                // quest is complete.
                if (i == 4 && !(data.getProgress(1) >= 3 && data.getProgress(2) >= QuestManager.getQuestLimit(2))) continue;

                // Progress runs in cycles of three: remainder 2 is always a turn-in, and remainder
                // 1 is one only once requirements are met. For example, progress 5 is a turn-in
                // and progress 4 depends on requirements.
                boolean isTurnIn = (progress % 3 == 2)
                    || (progress % 3 == 1 && QuestManager.hasMetRequirements(mc.f_91074_, i, progress));
                // Remainder 0 marks the start of a new stage, as do locked or abandoned quests.
                boolean isNew = !data.isUnlocked(i) || data.isAbandoned(i) || (progress % 3 == 0);
                boolean shouldShow = false;
                if (isTurnIn) {
                    shouldShow = true;
                } else if (isNew) {
                    // Among new quests only the one chosen by the marker renderer is shown, so the
                    // waypoint matches the world marker.
                    shouldShow = NpcQuestMarkerRenderer.isFirstAvailableNewQuest(data, i);
                }
                if (!shouldShow) continue;

                BlockPos npcPos = ClientNpcMarkerData.getNpcPos(i);
                if (npcPos == null) continue;

                double dx = npcPos.m_123341_() + 0.5 - pPlayer.m_7096_();
                double dz = npcPos.m_123343_() + 0.5 - pPlayer.m_7094_();
                // Distance is measured in 3D to a point 1.5 above the NPC's block centre,
                // truncated to whole metres.
                int distance = (int) Math.sqrt(mc.f_91074_.m_20275_(npcPos.m_123341_() + 0.5, npcPos.m_123342_() + 1.5, npcPos.m_123343_() + 0.5));
                NpcWaypointEntry entry = new NpcWaypointEntry(i, isTurnIn, distance, dx, dz);

                if (isTurnIn) {
                    if (bestReady == null || entry.distance < bestReady.distance) bestReady = entry;
                } else {
                    if (bestNew == null || entry.distance < bestNew.distance) bestNew = entry;
                }
            }

            // Stronghold marker for the End quest
            if (data.getTrackedNpc() == 10 && data.getStrongholdPos() != null) {
                // While index 10 is tracked and a stronghold is known, it competes as a ready
                // target, so it wins over any new quest.
                BlockPos pos = data.getStrongholdPos();
                double dx = pos.m_123341_() + 0.5 - pPlayer.m_7096_();
                double dz = pos.m_123343_() + 0.5 - pPlayer.m_7094_();
                int distance = (int) Math.sqrt(mc.f_91074_.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.5, pos.m_123343_() + 0.5));
                NpcWaypointEntry entry = new NpcWaypointEntry(10, true, distance, dx, dz);
                if (bestReady == null || entry.distance < bestReady.distance) bestReady = entry;
            }

            // Null when nothing qualifies, and then nothing is drawn.
            return bestReady != null ? bestReady : bestNew;
        }).orElse(null);

        if (target == null) return;

        Font font = mc.f_91062_;
        double angle = Math.toDegrees(Math.atan2(target.dz, target.dx)) - 90;
        double relativeAngle = angle - mc.f_91074_.m_146908_();
        while (relativeAngle <= -180) relativeAngle += 360;
        while (relativeAngle > 180) relativeAngle -= 360;

        // 0 degrees points up from the centre and 90 points right; sine drives x and cosine drives
        // y, forming an ellipse.
        double rad = Math.toRadians(relativeAngle);
        // Radii never drop below 84x48; e.g. a 427x240 screen gives 121 and 54.
        int radiusX = Math.max(84, screenWidth / 2 - 92);
        int radiusY = Math.max(48, screenHeight / 2 - 66);
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int x = centerX + (int) (Math.sin(rad) * radiusX);
        int y = centerY - (int) (Math.cos(rad) * radiusY);
        // Clamped away from the edges so the marker and its distance label stay on screen.
        x = Math.max(24, Math.min(screenWidth - 24, x));
        y = Math.max(28, Math.min(screenHeight - 30, y));

        // Cyan for the stronghold, green for a turn-in and amber for a new quest.
        int color = target.npcIndex == 10 ? 0xAA00FFFF : (target.ready ? 0xAA18FF64 : 0xAAFFB000);
        int coreColor = target.npcIndex == 10 ? 0xFF55FFFF : (target.ready ? 0xFF58FF7A : 0xFFFFD54A);
        int outlineColor = 0xCC120700;
        int size = 7;

        // Draw a small diamond marker with a dark outline.
        graphics.m_280509_(x - size - 1, y - 1, x - 1, y + size + 1, outlineColor);
        graphics.m_280509_(x + 1, y - 1, x + size + 1, y + size + 1, outlineColor);
        graphics.m_280509_(x - 1, y - size - 1, x + 1, y - 1, outlineColor);
        graphics.m_280509_(x - 1, y + size, x + 1, y + size + 2, outlineColor);

        graphics.m_280509_(x - size, y, x, y + size, color);
        graphics.m_280509_(x + 1, y, x + size + 1, y + size, color);
        graphics.m_280509_(x, y - size, x + 1, y, color);
        graphics.m_280509_(x, y + size, x + 1, y + size + 1, color);

        // The letter above the marker is "E" for the stronghold and "!" for NPC markers.
        if (target.npcIndex == 10) {
            graphics.m_280137_(font, "§lE", x, y - 5, coreColor);
        } else {
            graphics.m_280137_(font, "§l!", x, y - 5, coreColor);
        }
        graphics.m_280137_(font, target.distance + "m", x, y + 9, 0xFFFFFF);
    }

    /**
     * Immutable per-frame candidate; dx and dz are horizontal offsets from the player to the
     * target's block centre.
     */
    private static final class NpcWaypointEntry {
        final int npcIndex;
        final boolean ready;
        final int distance;
        final double dx;
        final double dz;

        NpcWaypointEntry(int npcIndex, boolean ready, int distance, double dx, double dz) {
            this.npcIndex = npcIndex;
            this.ready = ready;
            this.distance = distance;
            this.dx = dx;
            this.dz = dz;
        }
    }

    /**
     * Maps the target bearing relative to the player's yaw into one of eight 45-degree sectors;
     * e.g. dx 0, dz 10 with yaw 0 gives angle 0, which is "↑".
     */
    private static String directionArrow(float playerYaw, double dx, double dz) {
        double angle = Math.toDegrees(Math.atan2(dz, dx)) - 90;
        double relativeAngle = angle - playerYaw;
        while (relativeAngle <= -180) relativeAngle += 360;
        while (relativeAngle > 180) relativeAngle -= 360;

        if (relativeAngle > -22.5 && relativeAngle <= 22.5) return "↑";
        if (relativeAngle > 22.5 && relativeAngle <= 67.5) return "↗";
        if (relativeAngle > 67.5 && relativeAngle <= 112.5) return "→";
        if (relativeAngle > 112.5 && relativeAngle <= 157.5) return "↘";
        // This sector wraps across ±180, so it needs an OR instead of a range.
        if (relativeAngle > 157.5 || relativeAngle <= -157.5) return "↓";
        if (relativeAngle > -157.5 && relativeAngle <= -112.5) return "↙";
        if (relativeAngle > -112.5 && relativeAngle <= -67.5) return "←";
        return "↖";
    }

    /**
     * Index 10 has only two fixed messages, chosen by whether progress has reached 1.
     */
    private static String getCompleteText(int trackedNpc, int progress) {
        if (trackedNpc == 10) {
            return progress >= 1 ? "§aCông End đã được kích hoạt thành công!" : "§eChưa kích hoạt Công End";
        }

        String npcName = QuestBoardScreen.getNpcName(trackedNpc);
        // A deterministic 0..9 choice, so the same stage keeps the same wording across frames;
        // e.g. NPC 2 at progress 4 gives 62 + 68 = 130, which is variant 0.
        int variant = Math.floorMod(trackedNpc * 31 + progress * 17, 10);

        // Boss stages are checked before turn-in stages, so a stage that is both gets the boss
        // wording.
        if (QuestManager.isBossQuest(trackedNpc, progress)) {
            int targetBoss = QuestManager.getTargetBoss(trackedNpc, progress);
            return switch (variant) {
                case 0 -> "§aLõi của Boss " + targetBoss + " đã im tiếng. Mang nó về cho " + npcName;
                case 1 -> "§aDấu tích của Boss " + targetBoss + " đã nằm trong tay. Hãy về gặp " + npcName;
                case 2 -> "§aNgọn lửa trong Lõi vừa tắt. Đem nó về cho " + npcName;
                case 3 -> "§aBoss " + targetBoss + " đã ngã xuống. " + npcName + " cần thấy Lõi này";
                case 4 -> "§aLõi đã hưởng ứng. Quay về báo cho " + npcName;
                case 5 -> "§aThứ còn lại sau Boss " + targetBoss + " đang gọi tên " + npcName;
                case 6 -> "§aTrận chiến đã lắng. Hãy đưa Lõi về cho " + npcName;
                case 7 -> "§aLõi trong tay ngươi vẫn còn rung. " + npcName + " sẽ hiểu nó";
                case 8 -> "§aBoss " + targetBoss + " đã trả lại im lặng. Mang Lõi về thôi";
                default -> "§aLời hứa đã được trả bằng Lõi. Quay về gặp " + npcName;
            };
        }

        if (QuestManager.isTurnInQuest(trackedNpc, progress)) {
            return switch (variant) {
                case 0 -> "§a" + npcName + " đang chờ lời báo cáo cuối cùng";
                case 1 -> "§aMọi việc đã xong. Trở về nhận lời đáp từ " + npcName;
                case 2 -> "§aChặng này đã khép lại. Hãy quay về gặp " + npcName;
                case 3 -> "§a" + npcName + " sẽ trao phần thưởng cho ngươi";
                case 4 -> "§aĐã đến lúc trở về bên " + npcName;
                case 5 -> "§aCâu chuyện đã có hồi đáp. Hãy tìm " + npcName;
                case 6 -> "§a" + npcName + " cần nghe những gì ngươi đã làm";
                case 7 -> "§aPhần việc đã trọn. Quay lại nhận lời kết từ " + npcName;
                case 8 -> "§aKhông còn gì phải chờ ngoài lời của " + npcName;
                default -> "§aHành trình nhỏ này đã xong. Trở về với " + npcName;
            };
        }

        // Any other ready stage gets the item-delivery wording.
        return switch (variant) {
            case 0 -> "§aNguyên liệu đã đủ. Mang về cho " + npcName;
            case 1 -> "§aThứ " + npcName + " cần đã ở trong túi ngươi";
            case 2 -> "§aHành trang đã sẵn sàng. Quay lại gặp " + npcName;
            case 3 -> "§a" + npcName + " có thể tiếp tục khi ngươi giao món đó";
            case 4 -> "§aDấu vết đã đủ. Hãy về báo cho " + npcName;
            case 5 -> "§aTúi đồ đã nặng vì thứ " + npcName + " nhờ tìm";
            case 6 -> "§aNhững mảnh cần thiết đã đủ. Quay về gặp " + npcName;
            case 7 -> "§aVật phẩm đã sẵn sàng. " + npcName + " sẽ biết bước tiếp theo";
            case 8 -> "§aKhông cần tìm thêm nữa. Mang tất cả về cho " + npcName;
            default -> "§aThứ cần giao đã ở trong tay. Đến gặp " + npcName;
        };
    }

    /**
     * Index 4 maps to NpcLore and index 10 to one fixed key. Other unknown indices build a
     * translation key from the index and progress.
     */
    private static Component getQuestNameComponent(int npcIndex, int progress) {
        return switch (npcIndex) {
            case 0 -> Npc0Lore.getQuestName(progress);
            case 1 -> Npc1Lore.getQuestName(progress);
            case 2 -> Npc2Lore.getQuestName(progress);
            case 3 -> Npc3Lore.getQuestName(progress);
            case 4 -> NpcLore.getQuestName(progress);
            case 5 -> Npc5Lore.getQuestName(progress);
            case 6 -> Npc6Lore.getQuestName(progress);
            case 7 -> Npc7Lore.getQuestName(progress);
            case 8 -> Npc8Lore.getQuestName(progress);
            case 9 -> Npc9Lore.getQuestName(progress);
            case 10 -> Component.m_237115_("quest.nicelight.name.10.0");
            default -> Component.m_237115_("quest.nicelight.name." + npcIndex + "." + progress);
        };
    }

    /**
     * Null or empty text is returned unchanged. Text that fits is also returned unchanged.
     */
    private static String trimToWidth(Font font, String text, int maxWidth) {
        if (text == null || text.isEmpty()) return text;
        if (font.m_92895_(text) <= maxWidth) return text;

        String ellipsis = "...";
        // Leaves room for the ellipsis; if it alone is wider than maxWidth the limit becomes 0 and
        // only the ellipsis remains.
        int limit = Math.max(0, maxWidth - font.m_92895_(ellipsis));
        StringBuilder out = new StringBuilder();
        // Adds characters one at a time, measuring the whole prefix each time, and stops at the
        // first one that would overflow.
        for (int i = 0; i < text.length(); i++) {
            String next = out.toString() + text.charAt(i);
            if (font.m_92895_(next) > limit) break;
            out.append(text.charAt(i));
        }
        // Trailing spaces are trimmed before the ellipsis so the result doesn't read "word ...".
        return out.toString().trim() + ellipsis;
    }
}
