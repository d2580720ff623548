/*
 * Client dialogue screen for a BossEntity that shows story text on the left, revealed one word at
 * a time, and a clickable list of options on the right. Ids above 100 are NPCs. Their text and
 * options come from the player's quest capability through StoryManager and QuestManager, and three
 * state fields (menuState, dialogueState, storyPage) steer them. Each option action changes those
 * fields and then rebuilds the text and options through updateStoryText. Other ids get only a
 * close option, which notifies the server once with BossPacket. m_88315_ records each option's hit
 * box every frame and m_6375_ tests clicks against those boxes, so a click only lands after at
 * least one render.
 */
package com.daldania.nicelight;

import com.daldania.nicelight.client.CustomTradeScreen;
import com.daldania.nicelight.client.DragonEggScreen;
import com.daldania.nicelight.client.WeaponSelectionScreen;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestManager;
import com.daldania.nicelight.quest.StoryManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public class BossStoryScreen extends Screen {
    /**
     * Its bossId picks every branch below, its name heads the text, and its hasTalked flag gates
     * the close packet.
     */
    private final BossEntity boss;
    /**
     * Wrapped lines of only the words revealed so far, rebuilt by refreshVisibleStoryLines and
     * drawn 12 px apart.
     */
    private List<FormattedCharSequence> formattedLines = new ArrayList<>();
    private static final int WORDS_PER_REVEAL = 1;
    /**
     * One word appears every 2 ticks. The first word shows at once, so a 40-word text is complete
     * after 39 × 2 = 78 ticks.
     */
    private static final int REVEAL_INTERVAL_TICKS = 2;
    /**
     * Last raw text, compared in prepareStoryText so that rebuilding options around the same text
     * does not restart the reveal.
     */
    private String fullStoryText = "";
    /**
     * Empty when the text is blank, which isStoryFullyVisible treats as already fully shown.
     */
    private String[] storyWords = new String[0];
    private int visibleStoryWords = 0;
    private int revealTicker = 0;
    /**
     * Wrap width passed to the font splitter, set from the layout in updateStoryText and never
     * below 150.
     */
    private int storyTextWidth = 150;

    // State cho UI
    private int dialogueState = 0; // 0: Menu, 1: Quest, 2: Story
    // Menu state (0: main menu, 2/3: lore, 10: training options)
    private int menuState = 0;
    // Story page (0-2: các trang câu chuyện/nhiệm vụ, 3: Menu)
    private int storyPage = 0;
    // Open-time quest packets go out once per screen instance, not on every re-init
    private boolean openPacketsSent = false;

    // Lưu trữ vị trí các tùy chọn để xử lý click
    private final List<net.minecraft.network.chat.Component> optTexts = new ArrayList<>();
    /**
     * Kept index-aligned with optTexts: every branch of updateStoryText adds one text and one
     * action together.
     */
    private final List<Runnable> optActions = new ArrayList<>();
    /**
     * optX, optY and optW are filled only during rendering and give the click boxes that m_6375_
     * tests.
     */
    private final List<Integer> optX = new ArrayList<>();
    private final List<Integer> optY = new ArrayList<>();
    private final List<Integer> optW = new ArrayList<>();

    public BossStoryScreen(BossEntity boss) {
        super(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.title"));
        this.boss = boss;
    }

    // === Lấy text theo trạng thái menu và state ===
    private net.minecraft.network.chat.Component getRawStory() {
        // For NPCs with a local player, the quest data is passed so the text can follow quest
        // progress. Otherwise StoryManager gets null.
        if (f_96541_ != null && f_96541_.f_91074_ != null && boss.bossId > 100) {
            // Thử lấy PlayerQuestData để hiển thị câu chuyện theo trạng thái progress
            return f_96541_.f_91074_
                    .getCapability(PlayerQuestProvider.PLAYER_QUEST)
                    .map(data -> StoryManager.getStoryContent(boss.bossId, menuState, dialogueState, data))
                    .orElse(StoryManager.getStoryContent(boss.bossId, menuState, dialogueState, null));
        }
        return StoryManager.getStoryContent(boss.bossId, menuState, dialogueState, null);
    }

    // Kiểm tra xem có nên hiện pages không
    private boolean shouldShowPages() {
        // Ids up to 100 never show story pages.
        if (boss.bossId <= 100) return false;
        
        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            return f_96541_.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST)
                .map(data -> {
                    // NPC index is the id offset from 101, so id 105 maps to index 4.
                    int npcIndex = boss.bossId - 101;
                    int progress = data.getProgress(npcIndex);
                    
                    // Không hiện page khi NPC số 4 đang ở nhiệm vụ boss
                    if (npcIndex == 4 && QuestManager.isBossQuest(npcIndex, progress)) {
                        return false;
                    }
                    
                    int limit = QuestManager.getQuestLimit(npcIndex);
                    // Pages show only while the quest is unfinished. No capability or no player
                    // counts as no pages.
                    return progress < limit;
                })
                .orElse(false);
        }
        return false;
    }

    @Override
    protected void m_7856_() {
        // Nếu không có trang, luôn bỏ qua câu chuyện để vào menu
        if (!shouldShowPages()) {
            // Jumps straight to the main menu (page 3). This runs on every init, not only the
            // first.
            storyPage = 3;
        }
        updateStoryText();
        // Guarded by openPacketsSent, so a re-init such as a window resize sends nothing again.
        if (!openPacketsSent && boss.bossId > 100 && f_96541_ != null && f_96541_.f_91074_ != null) {
            openPacketsSent = true;
            f_96541_.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST).ifPresent(data -> {
                int npcIndex = boss.bossId - 101;
                // A locked NPC sends action 4 first. The progress checks below still run in the
                // same pass.
                if (!data.isUnlocked(npcIndex)) {
                    // Chưa mở khóa: gửi action 4 lên server
                    com.daldania.nicelight.NiceLight.CHANNEL.sendToServer(new com.daldania.nicelight.network.QuestActionPacket(boss.bossId, 4));
                }
                int q2Count = data.getProgress(npcIndex);
                int limit = com.daldania.nicelight.quest.QuestManager.getQuestLimit(npcIndex);
                // A finished quest (progress at or past its limit) sends no auto-advance.
                if (q2Count >= limit)
                    return;

                boolean isQuestBoss = com.daldania.nicelight.quest.QuestManager.isBossQuest(npcIndex, q2Count);
                // EXCEPTION: Don't auto-advance if we are waiting for egg selection (Quest 1, Step 2)
                // OR if we are waiting for weapon selection (Quest 2, Step 2)
                // OR if Quest 2 is at a training step (Steps 3, 6, 9)
                boolean isWaitingSelection = (npcIndex == 1 && q2Count == 2) || (npcIndex == 2 && q2Count == 2);
                
                boolean isAtTrainingStep = (npcIndex == 2) && (q2Count == 3 || q2Count == 6 || q2Count == 9);
                
                // In every other unfinished, non-boss step, opening the screen alone sends action
                // 0.
                if (!isQuestBoss && !isWaitingSelection && !isAtTrainingStep) {
                    com.daldania.nicelight.NiceLight.CHANNEL.sendToServer(
                            new com.daldania.nicelight.network.QuestActionPacket(boss.bossId, 0));
                }
            });
        }
    }

    private void updateStoryText() {
        // Both lists are cleared together so their indexes stay paired with the rebuilt options.
        optTexts.clear();
        optActions.clear();

        if (boss.bossId > 100) {
            // --- LOGIC NPC ---
            if (menuState == 0) {
                // --- 4 PAGE FOR STORY ---
                // PAGE 0
                if (storyPage == 0) {
                    // Pages advance 0 → 1 → 2 with "continue", setting dialogueState to 0, 2 and 1
                    // in turn, and that value selects StoryManager's text.
                    dialogueState = 0;
                    optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.action.continue"));
                    optActions.add(() -> { storyPage = 1; dialogueState = 2; updateStoryText(); });
                }
                // PAGE 1: STORY
                else if (storyPage == 1) {
                    dialogueState = 2;
                    optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.action.continue"));
                    optActions.add(() -> { storyPage = 2; dialogueState = 1; updateStoryText(); });
                }
                // PAGE 2: QUEST OPTIONS
                else if (storyPage == 2) {
                    dialogueState = 1;
                    
                    // EGG SELECTION TUTORIAL: If Quest 1 is at step 2, show select egg option
                    boolean isEggSelection = false;
                    boolean isWeaponSelection = false;
                    if (f_96541_ != null && f_96541_.f_91074_ != null) {
                        isEggSelection = f_96541_.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST)
                                .map(data -> {
                                    // Id 102 is checked against progress slot 1 and id 103 against
                                    // slot 2, matching the bossId - 101 mapping.
                                    return (boss.bossId == 102) && data.getProgress(1) == 2;
                                }).orElse(false);
                                
                        isWeaponSelection = f_96541_.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST)
                                .map(data -> {
                                    return (boss.bossId == 103) && data.getProgress(2) == 2;
                                }).orElse(false);
                    }
                    
                    if (isEggSelection) {
                        optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.action.select_dragon"));
                        optActions.add(() -> f_96541_.m_91152_(new DragonEggScreen(1)));
                    } else if (isWeaponSelection) {
                        optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.action.select_weapon"));
                        optActions.add(() -> f_96541_.m_91152_(new WeaponSelectionScreen(2)));
                    } else {
                        // ACCEPT TRAINING
                        boolean isTrainingQuest = false;
                        if (boss.bossId == 103 && f_96541_ != null && f_96541_.f_91074_ != null) {
                            isTrainingQuest = f_96541_.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST)
                                .map(data -> {
                                    int p = data.getProgress(2);
                                    // Progress values that count as training steps for this page.
                                    // The open-time check in m_7856_ uses only 3, 6 and 9.
                                    return p == 3 || p == 4 || p == 6 || p == 7 || p == 9 || p == 10;
                                }).orElse(false);
                        }
        
                        if (isTrainingQuest) {
                             optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.action.accept_training"));
                             optActions.add(() -> {
                                 // Sends action 0 and then closes, so the reply is handled after
                                 // the screen is gone.
                                 com.daldania.nicelight.NiceLight.CHANNEL.sendToServer(new com.daldania.nicelight.network.QuestActionPacket(boss.bossId, 0));
                                 m_7379_();
                             });
                        }

                        // BACK
                        optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.action.back"));
                        // Returns to the main menu page with dialogueState 0.
                        optActions.add(() -> { storyPage = 3; dialogueState = 0; updateStoryText(); });
                    }
                }
                // PAGE 3: NORMAL NPC MENU (Having more content)
                else if (storyPage == 3) {
                    // --- Normal Interaction (Main Menu) ---
                    if (dialogueState == 0) {
                        // Option: Replay Boss Story (ONLY for Nyx)
                        if (boss.bossId == 105 && f_96541_ != null && f_96541_.f_91074_ != null) {
                            boolean isNyxBossQuest = f_96541_.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST)
                                .map(data -> {
                                    // Replay shows only while quest index 4 is at a boss step. It
                                    // resets storyPage to 0 so the pages play again.
                                    return QuestManager.isBossQuest(4, data.getProgress(4));
                                }).orElse(false);
                            
                            if (isNyxBossQuest) {
                                optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.option.replay_boss_story"));
                                optActions.add(() -> { storyPage = 0; dialogueState = 0; updateStoryText(); });
                            }
                        }
                        
        
                        optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.ask.lore"));
                        // Sets dialogueState to 2 but leaves storyPage at 3, so the rebuild lands
                        // in the sub-state branch that offers only "back".
                        optActions.add(() -> { dialogueState = 2; updateStoryText(); });
        
                        // Rèn vũ khí
                        if (boss.bossId == 104) {
                            optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.option.forge_weapon"));
                            optActions.add(() -> {
                                // Action 99 goes to the server and the screen closes right away.
                                com.daldania.nicelight.NiceLight.CHANNEL.sendToServer(new com.daldania.nicelight.network.QuestActionPacket(boss.bossId, 99));
                                m_7379_();
                            });
                        }
        
                        // Trao đổi vật phẩm
                        if (boss.bossId == 102 || boss.bossId == 103 || boss.bossId == 104) {
                            optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.option.trade"));
                            // Opens the trade screen in place of this one.
                            optActions.add(() -> f_96541_.m_91152_(new CustomTradeScreen(boss.bossId)));
                        }
                        
                        // Huấn luyện
                        if (boss.bossId == 103) {
                            optTexts.add(net.minecraft.network.chat.Component.m_237113_("Huấn luyện"));
                            optActions.add(() -> {
                                // Switches to the training sub-menu handled in the menuState 10
                                // branch.
                                menuState = 10;
                                updateStoryText();
                            });
                        }
        
                        optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.option.world_lore"));
                        // Lore menu states 2 and 3 have no branch of their own, so they reach the
                        // default branch, which offers only "back".
                        optActions.add(() -> { menuState = 2; updateStoryText(); });
        
                        optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.option.gods_lore"));
                        optActions.add(() -> { menuState = 3; updateStoryText(); });
        
                        optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.action.close"));
                        optActions.add(this::m_7379_);
                    } 
                    // --- Sub States ---
                    else {
                        // BACK
                        optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.action.back"));
                        optActions.add(() -> { dialogueState = 0; updateStoryText(); });
                    }
                }
            }
            // --- LOGIC CHỌN HUẤN LUYỆN (Menu 10) ---
            else if (menuState == 10) {
                optTexts.add(net.minecraft.network.chat.Component.m_237113_("Sẵn sàng"));
                optActions.add(() -> {
                    // "Ready" sends action 10 and closes.
                    com.daldania.nicelight.NiceLight.CHANNEL.sendToServer(new com.daldania.nicelight.network.QuestActionPacket(boss.bossId, 10));
                    m_7379_();
                });

                optTexts.add(net.minecraft.network.chat.Component.m_237113_("Chưa sẵn sàng"));
                optActions.add(() -> {
                    // All three state fields are reset, so the next rebuild shows the main menu
                    // rather than a story page.
                    menuState = 0; 
                    dialogueState = 0;
                    storyPage = 3; // Back to main menu
                    updateStoryText();
                });
            }
            // --- LOGIC DEFAULT ---
            else { // default
                optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.action.back"));
                // Resets to the main menu from any other menuState.
                optActions.add(() -> { menuState = 0; dialogueState = 0; storyPage = 3; updateStoryText(); });
            }
        } else {
            // --- LOGIC DEFAULT (Boss) ---
            optTexts.add(net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight.action.close"));
            optActions.add(() -> {
                // Đánh dấu là đã nói chuyện nếu chưa nói
                if (!boss.hasTalked) {
                    // The flag is set locally before sending, so closing again does not resend the
                    // packet, and m_7379_ skips its tag call.
                    boss.hasTalked = true;
                    NiceLight.CHANNEL.sendToServer(new NiceLight.BossPacket(boss.m_19879_()));
                }
                m_7379_();
            });
        }

        // 1. Tính toán độ rộng của danh sách tùy chọn bên phải
        int maxOptWidth = 0;
        for (int i = 0; i < optTexts.size(); i++) {
            // Measures each label with the two-character prefix so the widest option sets the
            // column's left edge.
            int w = f_96547_.m_92895_("> " + optTexts.get(i).getString());
            if (w > maxOptWidth)
                maxOptWidth = w;
        }

        // Right-aligns the option column with a 40 px margin.
        int optionsStartX = this.f_96543_ - maxOptWidth - 40;

        // 2. Định nghĩa vùng dành cho câu chuyện (Bên trái)
        int textLeftX = 40;
        int textRightLimit = optionsStartX - 30; // Khoảng cách an toàn

        // Example: width 480 with a widest option of 100 gives optionsStartX 340, a right limit of
        // 310 and maxWidth 270. On a narrow window the result falls below 150 and is clamped, so
        // the text may run under the options.
        int maxWidth = textRightLimit - textLeftX;
        if (maxWidth < 150)
            maxWidth = 150;

        // 3. Chuẩn bị text ngay tại đây để lấy fullText
        prepareStoryText(maxWidth);
    }

    private void prepareStoryText(int maxWidth) {
        this.storyTextWidth = maxWidth;
        String nextStoryText = getRawStory().getString();

        // The reveal restarts only when the text really changes. Otherwise the current word count
        // is kept and only the wrap width changes.
        if (!nextStoryText.equals(this.fullStoryText)) {
            this.fullStoryText = nextStoryText;
            String trimmed = nextStoryText.trim();
            // Splitting the trimmed text on any whitespace means runs of spaces and line breaks
            // collapse.
            this.storyWords = trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
            // The first word is visible at once, or none if there are no words.
            this.visibleStoryWords = Math.min(WORDS_PER_REVEAL, storyWords.length);
            this.revealTicker = 0;
        }

        refreshVisibleStoryLines();
    }

    private void refreshVisibleStoryLines() {
        String visibleText;
        if (storyWords.length == 0) {
            // Blank text is shown as-is.
            visibleText = fullStoryText;
        } else {
            int limit = Math.min(visibleStoryWords, storyWords.length);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < limit; i++) {
                if (i > 0) {
                    // Words are rejoined with single spaces, so any line breaks in the source text
                    // are lost before wrapping.
                    builder.append(' ');
                }
                builder.append(storyWords[i]);
            }
            visibleText = builder.toString();
        }

        // Rewrapped on every change of the visible word count.
        this.formattedLines = f_96547_.m_92923_(net.minecraft.network.chat.Component.m_237113_(visibleText), storyTextWidth);
    }

    private boolean isStoryFullyVisible() {
        return storyWords.length == 0 || visibleStoryWords >= storyWords.length;
    }

    private void revealFullStory() {
        this.visibleStoryWords = storyWords.length;
        refreshVisibleStoryLines();
    }

    private void advanceStoryReveal() {
        if (isStoryFullyVisible()) {
            return;
        }

        // Counts ticks and adds WORDS_PER_REVEAL words each time the counter reaches
        // REVEAL_INTERVAL_TICKS, capped at the word total.
        revealTicker++;
        if (revealTicker >= REVEAL_INTERVAL_TICKS) {
            revealTicker = 0;
            visibleStoryWords = Math.min(storyWords.length, visibleStoryWords + WORDS_PER_REVEAL);
            refreshVisibleStoryLines();
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The reveal advances once per client tick, independent of frame rate.
        advanceStoryReveal();

        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            // Closes the screen when the distance from m_20270_ is above 5.0.
            if (boss.m_20270_(f_96541_.f_91074_) > 5.0F) {
                m_7379_();
            }
        }
    }

    /**
     * Kiểm tra xem Quest có còn đang được kích hoạt không.
     */
    private boolean isQuestActive() {
        if (boss.bossId <= 100)
            return false;

        if (f_96541_ != null && f_96541_.f_91074_ != null) {
            return f_96541_.f_91074_
                    .getCapability(PlayerQuestProvider.PLAYER_QUEST)
                    .map(data -> {
                        // Uses the same bossId - 101 index and limit test as shouldShowPages, but
                        // without the index-4 boss exception.
                        int currentProgress = data.getProgress(boss.bossId - 101);
                        int limit = QuestManager.getQuestLimit(boss.bossId - 101);
                        return currentProgress < limit;
                    })
                    .orElse(false);
        }
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Background first, so the text and options draw over it.
        this.m_280273_(g);

        // 1. Tính toán lại vị trí bắt đầu của list Options bên phải
        int maxOptWidth = 0;
        for (int i = 0; i < optTexts.size(); i++) {
            int w = f_96547_.m_92895_("> " + optTexts.get(i).getString());
            if (w > maxOptWidth)
                maxOptWidth = w;
        }

        int optionsStartX = this.f_96543_ - maxOptWidth - 40;
        // Centres the option column vertically at 14 px per option. For example, height 240 with 5
        // options starts at (240 - 70) / 2 = 85.
        int currentY = (this.f_96544_ - (optTexts.size() * 14)) / 2;

        // 2. Vẽ câu chuyện (Luôn vẽ bên trái, một lần duy nhất)
        int textLeftX = 40;
        // Top of a band covering 70% of the height. Height 240 gives (240 - 168) / 2 = 36, the
        // name at 51 and the text from 71.
        int bgY = (this.f_96544_ - (int) (this.f_96544_ * 0.7)) / 2;

        // The "§e" prefix is Minecraft's formatting code that colours the speaker's name yellow.
        String speakerName = "§e[" + boss.m_5446_().getString() + "]:";
        g.m_280488_(this.f_96547_, speakerName, textLeftX, bgY + 15, 0xFFFFFF);

        // Sử dụng formattedLines để vẽ từng dòng
        int lineY = bgY + 35;
        for (FormattedCharSequence line : formattedLines) {
            g.m_280648_(this.f_96547_, line, textLeftX, lineY, 0xDDDDDD);
            lineY += 12; // Khoảng cách giữa các dòng
        }

        // 3. Vẽ các tùy chọn ở bên phải
        optX.clear();
        optY.clear();
        optW.clear();

        for (int i = 0; i < optTexts.size(); i++) {
            String prefix = "> ";

            int color = 0xAAAAAA;

            // Check if this is the "Replay Boss Story" option
            net.minecraft.network.chat.Component comp = optTexts.get(i);
            // Only translatable options are inspected, so the replay option is found by its key
            // and drawn green.
            if (comp.m_214077_() instanceof TranslatableContents tc) {
             if (tc.m_237508_().equals("dialogue.nicelight.option.replay_boss_story")) {
                    color = 0x55FF55; 
                }
            }

            // The option matching the current dialogueState (index 0 for quest, index 1 for story)
            // is marked green with "- ". Because its colour is no longer grey, hovering leaves it
            // unchanged.
            if ((boss.bossId > 100) && menuState == 0) {
                if (i == 0 && dialogueState == 1) {
                    color = 0x55FF55;
                    prefix = "- ";
                }

                if (i == 1 && dialogueState == 2) {
                    color = 0x55FF55;
                    prefix = "- ";
                }
            }

            String fullText = prefix + optTexts.get(i).getString();
            int w = f_96547_.m_92895_(fullText);

            // Hit boxes are stored per frame in the order of optTexts, so the click handler can
            // index into them directly.
            optX.add(optionsStartX);
            optY.add(currentY);
            optW.add(w);

            // The box is 9 px tall, matching the vertical test in m_6375_.
            boolean isHovering = mouseX >= optionsStartX && mouseX <= optionsStartX + w &&
                    mouseY >= currentY && mouseY <= currentY + 9;

            // Only grey options turn yellow on hover.
            if (isHovering && color == 0xAAAAAA) {
                color = 0xFFFF55;
            }

            g.m_280488_(this.f_96547_, fullText, optionsStartX, currentY, color);
            currentY += 14;
        }

        // Called last so any widgets added through the superclass draw over the custom text.
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled. Other buttons go straight to the superclass.
        if (button == 0) {
            for (int i = 0; i < optTexts.size(); i++) {
                int x = optX.get(i);
                int y = optY.get(i);
                int w = optW.get(i);

                if (mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + 9) {
                    playClickSound();
                    // While the text is still revealing, the first click on an option only shows
                    // the full text. A second click runs the action.
                    if (!isStoryFullyVisible()) {
                        revealFullStory();
                        return true;
                    }
                    // The action may rebuild optTexts. The method returns at once, so the stale
                    // boxes are replaced on the next render before any further click.
                    optActions.get(i).run();
                    return true;
                }
            }

            // A click outside the options also finishes the reveal and is consumed.
            if (!isStoryFullyVisible()) {
                revealFullStory();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void playClickSound() {
        // Plays the SoundEvents sound at pitch 1.0 through the client's sound manager.
        net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(
                net.minecraft.client.resources.sounds.SimpleSoundInstance
                        .m_263171_(net.minecraft.sounds.SoundEvents.f_12490_, 1.0f));
    }

    @Override
    public void m_7379_() {
        // For non-NPC entities not yet talked to, m_20137_ is called with "hasStartedTalking"
        // before the normal close. The close option sets hasTalked first, so this runs only when
        // the screen is closed another way.
        if (!boss.hasTalked && boss.bossId <= 100) {
            boss.m_20137_("hasStartedTalking");
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return true;
    }
}
