/*
 * Draws a scrollable quest board with one row for each unlocked NPC and a final End-portal row at
 * index 10. Progress, tracking and abandon state are read from the local player's quest
 * capability, and requirement and reward strings come from QuestManager. Each render pass
 * recomputes the panel geometry from the screen size, lays the rows out top to bottom, and stores
 * every clickable rectangle in btnX/btnY/btnW in unscrolled content coordinates. The click handler
 * tests those stored rectangles against the mouse Y plus scrollAmount, so it can only act on
 * buttons laid out by an earlier render. Clicks either send QuestBoardActionPacket codes to the
 * server or toggle a row's expanded flag locally, while the wheel and scrollbar drags move
 * scrollAmount within the maxScroll that render computed.
 */
package com.daldania.nicelight.client;

import com.daldania.nicelight.NiceLight;
import com.daldania.nicelight.network.QuestBoardActionPacket;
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
import com.daldania.nicelight.quest.PlayerQuestData;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The screen keeps only per-row layout and animation arrays plus the scroll position; all quest
 * data is read fresh from the player capability on every frame.
 */
public class QuestBoardScreen extends Screen {

    // Keys tên NPC để ngôn ngữ trong màn Quest bám theo cùng nguồn với phần còn lại của ModID.
    public static final String[] NPC_NAME_KEYS = {
            "entity.nicelight.npc_1",
            "entity.nicelight.npc_2",
            "entity.nicelight.npc_3",
            "entity.nicelight.npc_4",
            "entity.nicelight.npc_5",
            "entity.nicelight.npc_6",
            "entity.nicelight.npc_7",
            "entity.nicelight.npc_8",
            "entity.nicelight.npc_9",
            "entity.nicelight.npc_10"
    };

    // Mảng 11 phần tử: dòng thứ 11 (chỉ số 10) là nhiệm vụ Cổng End
    private final int[][] btnX = new int[11][4];
    /**
     * Together with btnX, these hold four button rectangles per row, indexed [row][button]: 0
     * track, 1 reset, 2 abandon, 3 expand toggle. A width of 0 marks a button as absent, and the
     * click loop skips it.
     */
    private final int[][] btnY = new int[11][4];
    private final int[][] btnW = new int[11][4];
    /**
     * Content-space Y of each row's header, which anchors the hover fill and the action buttons.
     */
    private final int[] questLineY = new int[11];
    /**
     * Hover fade per row, kept in [0, 1] and stepped by 0.15 each frame.
     */
    private final float[] hoverAnim = new float[11];
    /**
     * Per-row expand flag, flipped by button 3; a tracked row shows its details whatever this flag
     * says.
     */
    private final boolean[] isExpanded = new boolean[11];

    /**
     * Content offset in pixels, kept within [0, maxScroll]. maxScroll is only updated during
     * render, so it stays 0 until a frame has laid out rows.
     */
    private double scrollAmount = 0;
    private double maxScroll = 0;
    /**
     * Set by a left press on the scrollbar strip and cleared on left release; while it is set,
     * drags move scrollAmount.
     */
    private boolean isDragging = false;

    /**
     * Index 10 maps to the End-portal title key and 0 to 9 map to NPC_NAME_KEYS. Any other index
     * yields an empty string rather than an out-of-bounds error.
     */
    public static String getNpcName(int npcIndex) {
        if (npcIndex == 10) return Component.m_237115_("gui.nicelight.quest.end_portal_title").getString();
        if (npcIndex >= 0 && npcIndex < NPC_NAME_KEYS.length) {
            return Component.m_237115_(NPC_NAME_KEYS[npcIndex]).getString();
        }
        return "";
    }

    public QuestBoardScreen() {
        super(Component.m_237115_("gui.nicelight.quest_board.title"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        int mX = mouseX; int mY = mouseY;

        int logicalWidth = this.f_96543_;
        int logicalHeight = this.f_96544_;

        // Panel width is 94% of the screen, at most 16 px narrower than it and never below 360.
        // For example, width 480 gives min(464, 451) = 451 and bgX = 14. On screens narrower than
        // 360 the panel overhangs and bgX goes negative.
        int bgWidth = Math.max(360, Math.min(logicalWidth - 16, (int)(logicalWidth * 0.94f)));
        // Height follows the same rule with 90% and a floor of 200. Height 270 gives 243 and bgY
        // 13, so the list spans listTop 55 to listBottom 244.
        int bgHeight = Math.max(200, Math.min(logicalHeight - 12, (int)(logicalHeight * 0.90f)));
        int bgX = (logicalWidth - bgWidth) / 2;
        int bgY = (logicalHeight - bgHeight) / 2;

        graphics.m_280024_(bgX, bgY, bgX + bgWidth, bgY + bgHeight, 0xCC050505, 0xDD111111);
        // The first four rectangles sit two pixels outside the panel edges; the next four are one
        // pixel thick and sit two pixels inside them.
        graphics.m_280509_(bgX - 2, bgY - 2, bgX + bgWidth + 2, bgY, 0xFF555555);
        graphics.m_280509_(bgX - 2, bgY + bgHeight, bgX + bgWidth + 2, bgY + bgHeight + 2, 0xFF555555);
        graphics.m_280509_(bgX - 2, bgY, bgX, bgY + bgHeight, 0xFF555555);
        graphics.m_280509_(bgX + bgWidth, bgY, bgX + bgWidth + 2, bgY + bgHeight, 0xFF555555);
        graphics.m_280509_(bgX + 2, bgY + 2, bgX + bgWidth - 2, bgY + 3, 0xFFFFD700);
        graphics.m_280509_(bgX + 2, bgY + bgHeight - 3, bgX + bgWidth - 2, bgY + bgHeight - 2, 0xFFFFD700);
        graphics.m_280509_(bgX + 2, bgY + 3, bgX + 3, bgY + bgHeight - 3, 0xFFFFD700);
        graphics.m_280509_(bgX + bgWidth - 3, bgY + 3, bgX + bgWidth - 2, bgY + bgHeight - 3, 0xFFFFD700);

        graphics.m_280137_(this.f_96547_, "✦ " + this.f_96539_.getString() + " ✦", logicalWidth / 2, bgY + 12, 0xFFD700);
        graphics.m_280509_(bgX + 30, bgY + 26, bgX + bgWidth - 30, bgY + 27, 0x44FFD700);

        // The list starts 42 px below the panel top, under the title, and ends 12 px above the
        // bottom. Only mouse Y inside this band counts for hover and clicks.
        int listTop = bgY + 42;
        int listBottom = bgY + bgHeight - 12;
        graphics.m_280588_(bgX, listTop, bgX + bgWidth, listBottom);

        // Everything drawn up to the matching pop is offset upward by scrollAmount, while row and
        // button coordinates are recorded unshifted; that is why the hit tests add scrollAmount to
        // the mouse Y.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(0, -scrollAmount, 0);

        // Without a player or the capability, no rows are drawn and maxScroll keeps its previous
        // value.
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(playerQuest -> {

                // The first row starts 8 px below listTop.
                int lineY = bgY + 50;

                int trackedNpc = playerQuest.getTrackedNpc();

                // Duyệt 10 NPC đã mở khoá, cộng thêm dòng Cổng End luôn hiện
                for (int npcIndex = 0; npcIndex < 11; npcIndex++) {
                    // Locked NPCs 0 to 9 are skipped entirely, so later rows move up to fill the
                    // gap; index 10 is never skipped.
                    if (npcIndex < 10 && !playerQuest.isUnlocked(npcIndex)) continue;

                    // The End row has no stored progress: it counts as 1 once the portal flag is
                    // set and 0 otherwise, and is compared against QuestManager's limit for index
                    // 10.
                    int progress = npcIndex == 10 ? (playerQuest.isEndPortalCompleted() ? 1 : 0) : playerQuest.getProgress(npcIndex);
                    boolean isAbandoned = npcIndex == 10 ? false : playerQuest.isAbandoned(npcIndex);
                    boolean isTracked = (trackedNpc == npcIndex);
                    // A row is completed once progress reaches the limit; completed rows show only
                    // their header line.
                    boolean isCompleted = progress >= QuestManager.getQuestLimit(npcIndex);

                    // Nhiệm vụ Cổng End không có trạng thái sẵn sàng trả
                    boolean canTurnIn = false;
                    if (npcIndex == 10) {
                        canTurnIn = false;
                    } else {
                        // Readiness depends on progress mod 3. At 0 canCompleteQuest decides, at 2
                        // the row is always ready, and at 1 hasMetRequirements decides. For
                        // example, progress 5 is ready with no check, while progress 4 needs
                        // hasMetRequirements. Completed or abandoned rows are never ready.
                        canTurnIn = !isCompleted && !isAbandoned && (
                                (progress % 3 == 0 && QuestManager.canCompleteQuest(this.f_96541_.f_91074_, npcIndex, progress)) ||
                                        (progress % 3 == 2) ||
                                        (progress % 3 == 1 && QuestManager.hasMetRequirements(this.f_96541_.f_91074_, npcIndex, progress))
                        );
                    }

                    // Recorded before lineY advances, so the header Y anchors both the hover fill
                    // and the action buttons.
                    questLineY[npcIndex] = lineY;

                    // Toạ độ chuột theo nội dung đã cuộn
                    double virtualMouseY = mY + scrollAmount;
                    // A row counts as hovered across the 47 px below its header, or 72 px when
                    // expanded, inset 10 px from the panel sides. A mouse Y outside the visible
                    // band never hovers, even if it lines up with scrolled content.
                    boolean inBounds = mY >= listTop && mY <= listBottom;

                    // Vùng hover bao cả dòng NPC
                    boolean isHovered = inBounds && (mX >= bgX + 10 && mX <= bgX + bgWidth - 10 && virtualMouseY >= lineY && virtualMouseY <= lineY + (this.isExpanded[npcIndex] ? 72 : 47));

                    if (isHovered) {
                        // The fade moves 0.15 per frame, so going from 0 to full takes seven
                        // frames (7 × 0.15 = 1.05, clamped to 1).
                        hoverAnim[npcIndex] = Math.min(1.0f, hoverAnim[npcIndex] + 0.15f);
                    } else {
                        hoverAnim[npcIndex] = Math.max(0.0f, hoverAnim[npcIndex] - 0.15f);
                    }

                    // A slide of up to 6 px shifts the header, the quest text and the expand
                    // button to the right.
                    int animX = (int)(hoverAnim[npcIndex] * 6);

                    if (hoverAnim[npcIndex] > 0) {
                        // The fill is drawn only while the fade is above 0. Its height is 78 px
                        // when expanded or tracked, 52 otherwise, and 15 for a completed row,
                        // which has only its header.
                        int hHeight = (isExpanded[npcIndex] || isTracked) ? 78 : 52;
                        if (isCompleted) hHeight = 15;
                        graphics.m_280509_(bgX + 10 + animX/2, questLineY[npcIndex] - 2, bgX + bgWidth - 10, questLineY[npcIndex] + hHeight, 0x22FFFFFF);
                    }

                    String statusTag;
                    int statusColor;

                    // Tag priority is completed, then ready, then abandoned, then tracked; only
                    // one tag is appended to the header.
                    if (isCompleted) {
                        statusTag = Component.m_237115_("nicelight.quest_board.completed_tag").getString();
                        statusColor = 0x55FF55;
                    } else if (canTurnIn) {
                        statusTag = Component.m_237115_("nicelight.quest_board.ready_tag").getString();
                        statusColor = 0x55FF55;
                    } else if (isAbandoned) {
                        statusTag = Component.m_237115_("nicelight.quest_board.abandoned_tag").getString();
                        statusColor = 0xFF5555;
                    } else if (isTracked) {
                        statusTag = Component.m_237115_("nicelight.quest_board.tracked_tag").getString();
                        statusColor = 0x55FFFF;
                    } else {
                        statusTag = "";
                        statusColor = 0xFFFFFF;
                    }

                    String npcHeader = "§l§e❖ " + getNpcName(npcIndex) + "§r" + statusTag;
                    graphics.m_280488_(this.f_96547_, npcHeader, bgX + 15 + animX, lineY, statusColor);
                    lineY += 14;

                    if (!isCompleted) {
                        String questTier;
                        int questNameColor;

                        // Bậc và màu tên nhiệm vụ theo NPC
                        if (npcIndex == 4) {
                            questTier = Component.m_237115_("nicelight.quest_board.tier_mythic").getString();
                            questNameColor = 0xFFAA00; // Cam Rực Mythic
                        } else if (npcIndex == 0) {
                            questTier = Component.m_237115_("nicelight.quest_board.tier_legendary").getString();
                            questNameColor = 0xFFDD00; // Vàng huyền thoại
                        } else {
                            questTier = Component.m_237115_("nicelight.quest_board.tier_epic").getString();
                            questNameColor = 0xDD88FF; // Tím Epic
                        }

                        Component questName;
                        // NPC 4 reads from NpcLore rather than a numbered lore class. Index 10
                        // falls to the default case, which builds a translation key from the index
                        // and progress.
                        switch (npcIndex) {
                            case 0 : questName = Npc0Lore.getQuestName(progress); break;
                            case 1 : questName = Npc1Lore.getQuestName(progress); break;
                            case 2 : questName = Npc2Lore.getQuestName(progress); break;
                            case 3 : questName = Npc3Lore.getQuestName(progress); break;
                            case 4 : questName = NpcLore.getQuestName(progress); break;
                            case 5 : questName = Npc5Lore.getQuestName(progress); break;
                            case 6 : questName = Npc6Lore.getQuestName(progress); break;
                            case 7 : questName = Npc7Lore.getQuestName(progress); break;
                            case 8 : questName = Npc8Lore.getQuestName(progress); break;
                            case 9 : questName = Npc9Lore.getQuestName(progress); break;
                            default: questName = Component.m_237115_("quest.nicelight.name." + npcIndex + "." + progress); break;
                        }

                        // Width reserved on the right is bgWidth/4 clamped to [180, 245]. For
                        // bgWidth 451, 112 rises to 180, leaving contentMaxWidth = max(135, 451 −
                        // 180 − 65) = 206.
                        int actionAreaWidth = Math.min(245, Math.max(180, bgWidth / 4));
                        int contentMaxWidth = Math.max(135, bgWidth - actionAreaWidth - 65);
                        int questTextX = bgX + 15 + animX;

                        int mutedColor = isAbandoned ? 0x888888 : questNameColor;
                        graphics.m_280488_(this.f_96547_, questTier, questTextX, lineY, mutedColor);

                        // The quest name gets whatever remains after the tier label plus 6 px, at
                        // least 40 px, and is shortened by trimToWidth when it is too long.
                        int questNameMaxWidth = Math.max(40, contentMaxWidth - this.f_96547_.m_92895_(questTier) - 6);
                        String fittedQuestName = trimToWidth(questName.getString(), questNameMaxWidth);
                        graphics.m_280488_(this.f_96547_, fittedQuestName, questTextX + this.f_96547_.m_92895_(questTier), lineY, mutedColor);

                        if (canTurnIn) {
                            String readyBadge = Component.m_237115_("nicelight.quest_board.ready_badge").getString();
                            // The badge sits 8 px after the name but never starts more than 120 px
                            // left of the panel's right edge... rather, never past the point 120
                            // px from that edge.
                            int badgeX = Math.min(bgX + bgWidth - 120, questTextX + this.f_96547_.m_92895_(questTier) + this.f_96547_.m_92895_(fittedQuestName) + 8);
                            graphics.m_280509_(badgeX - 3, lineY - 2, badgeX + this.f_96547_.m_92895_(readyBadge) + 3, lineY + 11, 0xAA103A18);
                            graphics.m_280509_(badgeX - 3, lineY - 2, badgeX + this.f_96547_.m_92895_(readyBadge) + 3, lineY - 1, 0xFF55FF77);
                            graphics.m_280056_(this.f_96547_, readyBadge, badgeX, lineY, 0x55FF77, true);
                        }
                        lineY += 15;

                        // The preview returns 0, 19 or 38 px of height, which is added to lineY so
                        // the following lines clear it.
                        int itemPreviewHeight = renderQuestItemPreview(graphics, bgX + 35 + animX, lineY, Math.max(120, contentMaxWidth - 20), npcIndex, progress, isAbandoned);
                        if (itemPreviewHeight > 0) {
                            lineY += itemPreviewHeight;
                        }

                        boolean showDetails = isTracked || isExpanded[npcIndex];// Bố cục Chi tiết Text
                        String expandArrow = showDetails ? Component.m_237115_("nicelight.quest_board.expand").getString() : Component.m_237115_("nicelight.quest_board.collapse").getString();
                        // Button 3 is the expand toggle. Its hit rectangle is the label width plus
                        // 4 and 9 px tall, which matches the click handler's b == 3 case.
                        btnX[npcIndex][3] = bgX + 25 + animX;
                        btnY[npcIndex][3] = lineY;
                        btnW[npcIndex][3] = this.f_96547_.m_92895_(expandArrow) + 4;

                        boolean hoverArrow = inBounds && mX >= btnX[npcIndex][3] && mX <= btnX[npcIndex][3] + btnW[npcIndex][3] && virtualMouseY >= btnY[npcIndex][3] && virtualMouseY <= btnY[npcIndex][3] + 9;
                        graphics.m_280509_(btnX[npcIndex][3] - 2, btnY[npcIndex][3] - 1, btnX[npcIndex][3] + btnW[npcIndex][3] - 2, btnY[npcIndex][3] + 10, hoverArrow ? 0x66FFFFFF : 0x22FFFFFF);
                        graphics.m_280488_(this.f_96547_, expandArrow, btnX[npcIndex][3], btnY[npcIndex][3], hoverArrow ? 0xFFFF55 : 0xAAAAAA);
                        lineY += 14;

                        if (showDetails) {
                            Component questHint;
                            switch (npcIndex) {
                                case 0 : questHint = Npc0Lore.getQuestHint(progress); break;
                                case 1 : questHint = Npc1Lore.getQuestHint(progress); break;
                                case 2 : questHint = Npc2Lore.getQuestHint(progress); break;
                                case 3 : questHint = Npc3Lore.getQuestHint(progress); break;
                                case 4 : questHint = NpcLore.getQuestHint(progress); break;
                                case 5 : questHint = Npc5Lore.getQuestHint(progress); break;
                                case 6 : questHint = Npc6Lore.getQuestHint(progress); break;
                                case 7 : questHint = Npc7Lore.getQuestHint(progress); break;
                                case 8 : questHint = Npc8Lore.getQuestHint(progress); break;
                                case 9 : questHint = Npc9Lore.getQuestHint(progress); break;
                                default: questHint = Component.m_237115_("quest.nicelight.hint." + npcIndex + "." + progress); break;
                            }
                            // The hint wraps at the panel width minus 80, and each wrapped line
                            // takes 12 px.
                            List<FormattedCharSequence> wrappedLines = this.f_96547_.m_92923_(questHint, bgWidth - 80);
                            for (FormattedCharSequence line : wrappedLines) {
                                graphics.m_280648_(this.f_96547_, line, bgX + 35 + animX, lineY, isAbandoned ? 0x666666 : 0xBBBBBB);
                                lineY += 12;
                            }
                        }

                        // Nút RPG
                        int buttonGap = 6;
                        // The three buttons share bgWidth/3 clamped to [188, 232]. For bgWidth 451
                        // that is 188, giving (188 − 12) / 3 = 58 px per button, with the group
                        // ending 20 px inside the panel's right edge.
                        int actionButtonArea = Math.min(232, Math.max(188, bgWidth / 3));
                        int buttonWidth = (actionButtonArea - (buttonGap * 2)) / 3;
                        int btnStartX = bgX + bgWidth - actionButtonArea - 20;
                        // Buttons align with the header through questLineY, not with the running
                        // lineY, so they sit at the top right of the row.
                        int btnYPos = questLineY[npcIndex] + 2;

                        // Cố định chỉ số NPC cho lambda vẽ nút
                        int fNpcIndex = npcIndex;
                        // Draws the button whose rectangle is already stored under btnIdx, so
                        // callers must fill btnX/btnY/btnW for that index before calling accept.
                        // Hover uses the same 12 px height as the click test.
                        BiConsumer<Integer, String> drawRPGButton = (btnIdx, text) -> {
                            boolean hover = inBounds && mX >= btnX[fNpcIndex][btnIdx] && mX <= btnX[fNpcIndex][btnIdx] + btnW[fNpcIndex][btnIdx] &&
                                    virtualMouseY >= btnY[fNpcIndex][btnIdx] && virtualMouseY <= btnY[fNpcIndex][btnIdx] + 12;

                            int bgColor = hover ? 0x88AAAAAA : 0x55555555;
                            int outlineColor = hover ? 0xFFFFFFFF : 0x88FFFFFF;
                            int txtColor = hover ? 0xFFFF55 : 0xFFFFFF;

                            graphics.m_280509_(btnX[fNpcIndex][btnIdx], btnY[fNpcIndex][btnIdx], btnX[fNpcIndex][btnIdx] + btnW[fNpcIndex][btnIdx], btnY[fNpcIndex][btnIdx] + 12, bgColor);
                            graphics.m_280509_(btnX[fNpcIndex][btnIdx], btnY[fNpcIndex][btnIdx], btnX[fNpcIndex][btnIdx] + btnW[fNpcIndex][btnIdx], btnY[fNpcIndex][btnIdx] + 1, outlineColor);
                            graphics.m_280509_(btnX[fNpcIndex][btnIdx], btnY[fNpcIndex][btnIdx] + 11, btnX[fNpcIndex][btnIdx] + btnW[fNpcIndex][btnIdx], btnY[fNpcIndex][btnIdx] + 12, outlineColor);
                            graphics.m_280137_(this.f_96547_, text, btnX[fNpcIndex][btnIdx] + btnW[fNpcIndex][btnIdx] / 2, btnY[fNpcIndex][btnIdx] + 2, txtColor);
                        };

                        // Nút 0: Track/Untrack
                        String trackText = isTracked ? Component.m_237115_("nicelight.quest_board.untrack").getString() : Component.m_237115_("nicelight.quest_board.track").getString();
                        // The End row has only this button, and it is placed in the third slot,
                        // where Abandon sits on the other rows.
                        btnX[npcIndex][0] = npcIndex == 10 ? btnStartX + (buttonWidth + buttonGap) * 2 : btnStartX; btnY[npcIndex][0] = btnYPos; btnW[npcIndex][0] = buttonWidth;
                        drawRPGButton.accept(0, trackText);

                        // Nút 1 & 2: Chỉ hiện Reset & Abandon khác NPC Cuối
                        if (npcIndex != 10) {
                            String resetText = "Reset";
                            btnX[npcIndex][1] = btnStartX + buttonWidth + buttonGap; btnY[npcIndex][1] = btnYPos; btnW[npcIndex][1] = buttonWidth;
                            drawRPGButton.accept(1, resetText);

                            String abandonText = isAbandoned ? Component.m_237115_("nicelight.quest_board.accept_again").getString() : Component.m_237115_("nicelight.quest_board.abandon").getString();
                            btnX[npcIndex][2] = btnStartX + (buttonWidth + buttonGap) * 2; btnY[npcIndex][2] = btnYPos; btnW[npcIndex][2] = buttonWidth;
                            drawRPGButton.accept(2, abandonText);
                        } else {
                            // Zero widths keep stale rectangles from catching clicks on the End
                            // row.
                            btnW[npcIndex][1] = 0;
                            btnW[npcIndex][2] = 0;
                        }
                    } else {
                        // Completed rows have no buttons; zeroing all four widths disables them in
                        // the click loop.
                        for(int b=0; b<4; b++) btnW[npcIndex][b] = 0;
                    }

                    // Rows are separated by 8 px of padding, a 1 px line, and another 8 px.
                    lineY += 8;
                    graphics.m_280509_(bgX + 20, lineY, bgX + bgWidth - 20, lineY + 1, 0x33FFD700);
                    lineY += 8;
                }

                // Content beyond listBottom, plus a 10 px margin, is scrollable. For example, a
                // final lineY of 354 with listBottom 244 gives maxScroll 120.
                maxScroll = Math.max(0, lineY - listBottom + 10);
                // This is re-clamped every frame, so rows disappearing or a resize cannot leave
                // the view scrolled past the end.
                scrollAmount = Math.max(0, Math.min(scrollAmount, maxScroll));
            });
        }

        graphics.m_280168_().m_85849_();
        graphics.m_280618_();

        // Thumb size is track² / content, at least 10 px. With trackHeight 189 and maxScroll 100,
        // content is 289 and the thumb is 123 px; it moves over the remaining 66 px as
        // scrollAmount goes from 0 to 100.
        if (maxScroll > 0) {
            int trackHeight = listBottom - listTop;
            int contentHeight = (int)(trackHeight + maxScroll);
            int thumbHeight = Math.max(10, (int)((float)trackHeight * trackHeight / contentHeight));
            int scrollbarX = bgX + bgWidth - 8;
            int thumbY = listTop + (int)((scrollAmount / maxScroll) * (trackHeight - thumbHeight));
            graphics.m_280509_(scrollbarX, listTop, scrollbarX + 6, listBottom, 0x44000000);
            graphics.m_280509_(scrollbarX, thumbY, scrollbarX + 6, thumbY + thumbHeight, 0x88AAAAAA);
            graphics.m_280509_(scrollbarX, thumbY, scrollbarX + 5, thumbY + thumbHeight - 1, 0xFFDDDDDD);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // This layout copies render's; both copies must change together, or clicks and scrollbar
        // presses land on the wrong area.
        int logicalWidth = this.f_96543_;
        int logicalHeight = this.f_96544_;
        int bgWidth = Math.max(360, Math.min(logicalWidth - 16, (int)(logicalWidth * 0.94f)));
        int bgHeight = Math.max(200, Math.min(logicalHeight - 12, (int)(logicalHeight * 0.90f)));
        int bgX = (logicalWidth - bgWidth) / 2;
        int bgY = (logicalHeight - bgHeight) / 2;
        int listTop = bgY + 42;
        int listBottom = bgY + bgHeight - 12;

        double mX = mouseX; double mY = mouseY;

        // The scrollbar is checked before the buttons, and a left press on it starts a drag.
        if (maxScroll > 0) {
            int scrollbarX = bgX + bgWidth - 8;
            // The scrollbar hit area is the 6 px strip 8 px inside the right edge, over the list
            // band, which is the same strip render draws.
            if (button == 0 && mX >= scrollbarX && mX <= scrollbarX + 6 && mY >= listTop && mY <= listBottom) {
                isDragging = true; return true;
            }
        }

        // Only left clicks inside the list band reach the buttons.
        if (button == 0 && mY >= listTop && mY <= listBottom) {
            double virtualY = mY + scrollAmount;

            // Kiểm tra cả 4 nút của tất cả 11 dòng Quest khi bấm
            for (int npcIndex = 0; npcIndex < 11; npcIndex++) {
                // Each stored rectangle is tested in content space: buttons 0 to 2 are 12 px tall
                // and the expand toggle 9 px, as in render. The first hit in row-then-button order
                // wins.
                for (int b = 0; b < 4; b++) {
                    if (btnW[npcIndex][b] > 0 && mX >= btnX[npcIndex][b] && mX <= btnX[npcIndex][b] + btnW[npcIndex][b] &&
                            virtualY >= btnY[npcIndex][b] && virtualY <= btnY[npcIndex][b] + (b == 3 ? 9 : 12)) {

                        playClickSound();
                        int finalNpcIndex = npcIndex; int finalBtn = b;
                        // Effectively final copies are made so the lambda can capture them.
                        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                            this.f_96541_.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(pq -> {
                                // State is read again at click time, so the packet matches the
                                // current track and abandon flags rather than those of the last
                                // frame.
                                boolean isTracked = pq.getTrackedNpc() == finalNpcIndex;
                                boolean isAbandoned = pq.isAbandoned(finalNpcIndex);

                                // Action codes sent are 0 from Reset and from Accept Again on an
                                // abandoned row, 1 to abandon, 2 to track and 3 to untrack. Button
                                // 3 only changes local state and sends nothing.
                                switch(finalBtn) {
                                    case 0:
                                        if (isTracked) NiceLight.CHANNEL.sendToServer(new QuestBoardActionPacket(finalNpcIndex, 3));
                                        else NiceLight.CHANNEL.sendToServer(new QuestBoardActionPacket(finalNpcIndex, 2));
                                        break;
                                    case 1: NiceLight.CHANNEL.sendToServer(new QuestBoardActionPacket(finalNpcIndex, 0)); break;
                                    case 2:
                                        if (isAbandoned) NiceLight.CHANNEL.sendToServer(new QuestBoardActionPacket(finalNpcIndex, 0));
                                        else NiceLight.CHANNEL.sendToServer(new QuestBoardActionPacket(finalNpcIndex, 1));
                                        break;
                                    case 3: isExpanded[finalNpcIndex] = !isExpanded[finalNpcIndex]; break;
                                }
                            });
                        }
                        // The click is consumed after any hit, even when no player is present, so
                        // super never sees it.
                        return true;
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only a left release ends a drag; every release is still passed on to super.
        if (button == 0) isDragging = false; return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollDelta) {
        // Each wheel step moves 20 px, and a positive delta lowers scrollAmount. The clamp to [0,
        // maxScroll] means nothing scrolls before the first render has set maxScroll.
        scrollAmount -= scrollDelta * 20; scrollAmount = Math.max(0, Math.min(scrollAmount, maxScroll)); return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the vertical geometry is rebuilt, since it does not depend on width; it converts
        // thumb movement into content movement.
        if (isDragging) {
            int logicalHeight = this.f_96544_;
            int bgHeight = Math.max(200, Math.min(logicalHeight - 12, (int)(logicalHeight * 0.90f)));
            int bgY = (logicalHeight - bgHeight) / 2;
            int listTop = bgY + 42; int listBottom = bgY + bgHeight - 12;
            int trackHeight = listBottom - listTop;
            int contentHeight = (int)(trackHeight + maxScroll);
            int thumbHeight = Math.max(10, (int)((float)trackHeight * trackHeight / contentHeight));
            int scrollableTrack = trackHeight - thumbHeight;

            // Guards against dividing by zero when the thumb fills the whole track.
            if (scrollableTrack > 0) {
                // Thumb pixels map proportionally to content: dragY 33 on a 66 px free track with
                // maxScroll 100 scrolls 50 px.
                double scrollDelta = (dragY / scrollableTrack) * maxScroll;
                scrollAmount += scrollDelta; scrollAmount = Math.max(0, Math.min(scrollAmount, maxScroll));
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    private int renderQuestItemPreview(GuiGraphics graphics, int x, int y, int maxWidth, int npcIndex, int progress, boolean muted) {
        // Both lists come from serialized strings, and unparseable entries drop out silently.
        List<ItemStack> requirements = parseQuestItems(QuestManager.getQuestRequirementString(npcIndex, progress));
        List<ItemStack> rewards = parseQuestItems(QuestManager.getQuestRewardString(npcIndex, progress));

        // Returning 0 tells the caller to add no space.
        if (requirements.isEmpty() && rewards.isEmpty()) {
            return 0;
        }

        int iconY = y + 1;
        int cursorX = x;
        String requiredLabel = Component.m_237115_("nicelight.quest_board.required_label").getString();
        String rewardLabel = Component.m_237115_("nicelight.quest_board.reward_label").getString();

        if (!requirements.isEmpty()) {
            graphics.m_280488_(this.f_96547_, requiredLabel, cursorX, y + 5, muted ? 0x777777 : 0xFFCC55);
            cursorX += this.f_96547_.m_92895_(requiredLabel) + 5;
            // The row returns its end X, so the rewards can continue on the same line.
            cursorX = renderItemStackRow(graphics, requirements, cursorX, iconY, x + maxWidth, muted, true);
        }

        if (!rewards.isEmpty() && cursorX + this.f_96547_.m_92895_(rewardLabel) + 22 < x + maxWidth) {
            cursorX += 10;
            graphics.m_280488_(this.f_96547_, rewardLabel, cursorX, y + 5, muted ? 0x777777 : 0x55FF99);
            cursorX += this.f_96547_.m_92895_(rewardLabel) + 5;
            renderItemStackRow(graphics, rewards, cursorX, iconY, x + maxWidth, muted, false);
        } else if (!rewards.isEmpty()) {
            y += 19;
            graphics.m_280488_(this.f_96547_, rewardLabel, x, y + 5, muted ? 0x777777 : 0x55FF99);
            cursorX = x + this.f_96547_.m_92895_(rewardLabel) + 5;
            renderItemStackRow(graphics, rewards, cursorX, y + 1, x + maxWidth, muted, false);
            return 38;
        }

        // A single line of items takes 19 px.
        return 19;
    }

    private int renderItemStackRow(GuiGraphics graphics, List<ItemStack> stacks, int x, int y, int maxX, boolean muted, boolean checkInventory) {
        int cursorX = x;
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            // Each slot takes 18 px plus a 2 px gap. When the next slot would pass maxX, a "+N"
            // count of the remaining stacks is drawn instead and the row stops. With 70 px
            // available, three slots fit (ending at 18, 38 and 58); a fourth at 60 would end at
            // 78, so four stacks show "+1".
            if (cursorX + 18 > maxX) {
                graphics.m_280488_(this.f_96547_, "+" + (stacks.size() - i), cursorX, y + 5, muted ? 0x777777 : 0xAAAAAA);
                break;
            }

            // Only the requirement row checks the inventory, so reward stacks never get the check
            // mark.
            boolean hasEnough = checkInventory && hasEnoughInInventory(stack);
            graphics.m_280509_(cursorX - 1, y - 1, cursorX + 17, y + 17, muted ? 0x33111111 : (hasEnough ? 0x66336633 : 0x55222222));
            graphics.m_280509_(cursorX - 1, y - 1, cursorX + 17, y, muted ? 0x55555555 : (hasEnough ? 0xFF55FF77 : 0x88FFD700));
            graphics.m_280480_(stack, cursorX, y);
            graphics.m_280370_(this.f_96547_, stack, cursorX, y);

            if (hasEnough) {
                graphics.m_280056_(this.f_96547_, "✓", cursorX + 11, y - 3, 0x55FF77, true);
            }
            cursorX += 20;
        }
        return cursorX;
    }

    private boolean hasEnoughInInventory(ItemStack required) {
        // An empty or missing stack, or no player, counts as not available.
        if (required == null || required.m_41619_() || this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return false;
        }

        int count = 0;
        // Counts across every matching stack and returns as soon as the sum reaches the required
        // count. For example, required 10 with matching stacks of 4 and 7 returns true on the
        // second stack.
        for (ItemStack stack : this.f_96541_.f_91074_.m_150109_().f_35974_) {
            if (ItemStack.m_150942_(stack, required)) {
                count += stack.m_41613_();
                if (count >= required.m_41613_()) {
                    return true;
                }
            }
        }
        return false;
    }

    private List<ItemStack> parseQuestItems(String serializedItems) {
        // Expected input is comma-separated entries, each "namespace:path:count"; null or empty
        // input yields an empty list.
        List<ItemStack> stacks = new ArrayList<>();
        if (serializedItems == null || serializedItems.isEmpty()) {
            return stacks;
        }

        String[] entries = serializedItems.split(",");
        for (String entry : entries) {
            String[] parts = entry.trim().split(":");
            // Entries with fewer than three colon parts are skipped; parts after the count are
            // ignored.
            if (parts.length < 3) {
                continue;
            }

            // An invalid resource location or a non-numeric count throws, and that entry alone is
            // skipped.
            try {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0], parts[1]));
                // Unknown IDs are dropped, as is a lookup that yields Items.f_41852_.
                if (item == null || item == Items.f_41852_) {
                    continue;
                }

                // Counts of 0 or below become 1.
                int count = Math.max(1, Integer.parseInt(parts[2]));
                stacks.add(new ItemStack(item, count));
            } catch (Exception ignored) {
            }
        }

        return stacks;
    }

    private String trimToWidth(String text, int maxWidth) {
        // Text that already fits, and null or empty text, is returned unchanged.
        if (text == null || text.isEmpty() || this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        // Room for the ellipsis is reserved first, then the longest prefix that fits the rest is
        // kept. If maxWidth is narrower than the ellipsis, the result is just "...". Each step
        // measures the whole prefix again, so the cost grows with the square of the length.
        int allowedWidth = Math.max(0, maxWidth - this.f_96547_.m_92895_(ellipsis));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String next = builder.toString() + text.charAt(i);
            if (this.f_96547_.m_92895_(next) > allowedWidth) {
                break;
            }
            builder.append(text.charAt(i));
        }
        // Trailing spaces are trimmed so the ellipsis follows a visible character.
        return builder.toString().trim() + ellipsis;
    }

    /**
     * Called once for each accepted button hit, before that button's action runs.
     */
    private void playClickSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
    }

    @Override
    public boolean m_7043_() { return true; }
}
