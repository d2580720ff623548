/*
 * Shows the client screen for an OpenNpcDialoguePacket, in one of two layouts. An NPC that this
 * player has not hired gets a quest card: typewriter dialogue, quest progress, hire buttons and
 * accept, submit or claim actions. The player's own companion gets a slate with vitals,
 * friendship, four skill slots, stance buttons and contract buttons. The init override builds
 * widgets from packet fields and the screen's flags, and rendering reads the same fields and the
 * same layout numbers, so the two must change together. Actions go to the server as "epicquest" or
 * "epichire" command strings through the local player, except skill locks, which use
 * ServerboundLockSkillPacket.
 */
package com.daldania.nicelight.epiccombatants.client;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.network.ModMessages;
import com.daldania.nicelight.epiccombatants.network.OpenNpcDialoguePacket;
import com.daldania.nicelight.epiccombatants.network.ServerboundLockSkillPacket;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Width and height are worked out again from the current screen size on every init and render. A
 * window resize therefore changes the layout without touching the packet or the flags below.
 */
public class NpcDialogueScreen extends Screen {
    /**
     * The texture is drawn with a 1024x552 source region that equals the texture size passed, so
     * the whole image is stretched over the card plus its padding in both layouts.
     */
    private static final ResourceLocation HUD_TEXTURE = new ResourceLocation("nicelight_epic_combatants", "textures/gui/npc_dialogue_hud.png");
    /**
     * Holds both the server snapshot and a local mirror. The screen writes currentStance,
     * skillIds, skillLocked and isSilentMarch on it, so the next frame shows the player's choice
     * without waiting for a new packet.
     */
    private final OpenNpcDialoguePacket packet;

    /**
     * Start of the typewriter reveal in wall-clock milliseconds. Init sets it only while it is
     * still 0, so a resize does not restart the text. Opening the guide question resets it.
     */
    private long openTime;
    /**
     * Set by the first click on the dialogue card that lands on no widget. Once set, render shows
     * the whole text and stops the blinking cursor.
     */
    private boolean isTypingSkipped = false;
    /**
     * Switches the dialogue layout to the guide question, its hint, its description box and a row
     * of three buttons. It also changes which text getDialogueHeight wraps.
     */
    private boolean isAskingGuide = false;
    /**
     * Both the claim button and the close override call claimReward, so this flag keeps the claim
     * command to one send per screen.
     */
    private boolean rewardClaimed = false;


    // Companion stance buttons
    private GoldTrimButton btnFollow;
    /**
     * The three stance buttons are kept in fields so selectStance can recolor them in place
     * without a rebuild. They stay null in the dialogue layout, and updateStanceButtonsVisual
     * checks for that.
     */
    private GoldTrimButton btnPatrol;
    private GoldTrimButton btnGuard;

    // Caching fields for typewriter
    private int lastCharsToShow = -1;
    /**
     * Together with lastCharsToShow, this is the typing state of the last frame. Typing lines are
     * wrapped again only when the visible count or the cursor blink changes, and -1 forces a wrap
     * on the next frame.
     */
    private boolean lastBlinkState = false;
    /**
     * Starts empty, so a frame that runs before any wrap draws no dialogue lines.
     */
    private java.util.List<FormattedCharSequence> cachedTypingLines = java.util.List.of();
    /**
     * Null means getDialogueHeight must wrap the full text again. Init and the accept button clear
     * it, because a width or text change makes the old line count stale.
     */
    private java.util.List<FormattedCharSequence> cachedFullLines = null;
    /**
     * The first value equals the 20-pixel minimum height. Init sets -1, which also forces a
     * recompute.
     */
    private int cachedTotalDialogueHeight = 20;

    // Switchable Skill candidate index mappings
    private final int[] selectedCandidateIndex = new int[]{0, 0, 0, 0};

    // Modal pop-up confirmation index (-1 for closed)
    private int confirmingLockSlot = -1;

    // Skill candidate representation
    public static class SkillCandidate {
        /**
         * Compared with the entries of packet.skillIds and sent in ServerboundLockSkillPacket when
         * a slot is locked. It also names the icon file.
         */
        public final String id;
        public final String nameKey;
        public final String descKey;
        /**
         * Built once from category and id; for example "guard" and "impact_guard" give
         * textures/gui/skills/guard/impact_guard.png. The category itself is not stored.
         */
        public final ResourceLocation icon;
        
        public SkillCandidate(String id, String nameKey, String descKey, String category) {
            this.id = id;
            this.nameKey = nameKey;
            this.descKey = descKey;
            this.icon = new ResourceLocation("nicelight_epic_combatants", "textures/gui/skills/" + category + "/" + id + ".png");
        }
        
        /**
         * Each call builds a new translatable component from the stored key, so text follows the
         * current language.
         */
        public Component getName() { return Component.m_237115_(nameKey); }
        public Component getDesc() { return Component.m_237115_(descKey); }
    }

    /**
     * Array index is the slot number: 0 guard, 1 dodge, 2 weapon, 3 passive. This order must match
     * the constructor's four-step loop, the slot label switch in renderCompanionSlate and the slot
     * number sent when locking. List order defines the index kept in selectedCandidateIndex and
     * the "n/total" counter.
     */
    private static final List<SkillCandidate>[] CANDIDATES = new List[]{
            // Slot 1: Guard
            List.of(
                    new SkillCandidate("guard", "skill.nicelight_epic_combatants.guard", "skill.nicelight_epic_combatants.guard.desc", "guard"),
                    new SkillCandidate("impact_guard", "skill.nicelight_epic_combatants.impact_guard", "skill.nicelight_epic_combatants.impact_guard.desc", "guard"),
                    new SkillCandidate("parrying", "skill.nicelight_epic_combatants.parrying", "skill.nicelight_epic_combatants.parrying.desc", "guard")
            ),
            // Slot 2: Dodge
            List.of(
                    new SkillCandidate("step", "skill.nicelight_epic_combatants.step", "skill.nicelight_epic_combatants.step.desc", "dodge"),
                    new SkillCandidate("roll", "skill.nicelight_epic_combatants.roll", "skill.nicelight_epic_combatants.roll.desc", "dodge"),
                    new SkillCandidate("demolition_leap", "skill.nicelight_epic_combatants.demolition_leap", "skill.nicelight_epic_combatants.demolition_leap.desc", "dodge")
            ),
            // Slot 3: Weapon
            List.of(
                    new SkillCandidate("battojutsu", "skill.nicelight_epic_combatants.battojutsu", "skill.nicelight_epic_combatants.battojutsu.desc", "weapon"),
                    new SkillCandidate("steel_whirlwind", "skill.nicelight_epic_combatants.steel_whirlwind", "skill.nicelight_epic_combatants.steel_whirlwind.desc", "weapon"),
                    new SkillCandidate("dancing_edge", "skill.nicelight_epic_combatants.dancing_edge", "skill.nicelight_epic_combatants.dancing_edge.desc", "weapon"),
                    new SkillCandidate("wrathful_lighting", "skill.nicelight_epic_combatants.wrathful_lighting", "skill.nicelight_epic_combatants.wrathful_lighting.desc", "weapon")
            ),
            // Slot 4: Passive
            List.of(
                    new SkillCandidate("swordmaster", "skill.nicelight_epic_combatants.swordmaster", "skill.nicelight_epic_combatants.swordmaster.desc", "passive"),
                    new SkillCandidate("hypervitality", "skill.nicelight_epic_combatants.hypervitality", "skill.nicelight_epic_combatants.hypervitality.desc", "passive"),
                    new SkillCandidate("endurance", "skill.nicelight_epic_combatants.endurance", "skill.nicelight_epic_combatants.endurance.desc", "passive"),
                    new SkillCandidate("berserker", "skill.nicelight_epic_combatants.berserker", "skill.nicelight_epic_combatants.berserker.desc", "passive")
            )
    };

    /**
     * Used for slots still being chosen, where the index comes from selectedCandidateIndex. It
     * returns null only for a slot outside 0 to 3 or an empty list.
     */
    private SkillCandidate getCandidate(int slot, int index) {
        if (slot < 0 || slot >= CANDIDATES.length) return null;
        List<SkillCandidate> list = CANDIDATES[slot];
        if (list.isEmpty()) return null;
        // Clamps rather than wraps: index 7 in the three-entry guard list gives entry 2
        // (parrying), and -1 gives entry 0.
        int clamped = Math.max(0, Math.min(list.size() - 1, index));
        return list.get(clamped);
    }

    /**
     * Used for locked slots, where the id comes from the server. It returns the first candidate
     * when nothing matches, so a locked slot with an unknown id still shows an icon and name.
     */
    private SkillCandidate findCandidate(int slot, String id) {
        if (slot < 0 || slot >= CANDIDATES.length) return null;
        List<SkillCandidate> list = CANDIDATES[slot];
        for (SkillCandidate c : list) {
            if (c.id.equals(id)) return c;
        }
        // A null id lands here too, since equals(null) is false for every candidate.
        return list.isEmpty() ? null : list.get(0);
    }

    // Draws a 1-pixel wide square border outline
    private void drawFrameBorder(net.minecraft.client.gui.GuiGraphics guiGraphics, int x, int y, int w, int h, int color) {
        // Each side is a 1-pixel fill kept inside the w by h box: for x=10 and w=20, the right
        // edge fills column 29 and not 30.
        guiGraphics.m_280509_(x, y, x + w, y + 1, color); // Top border
        guiGraphics.m_280509_(x, y + h - 1, x + w, y + h, color); // Bottom border
        guiGraphics.m_280509_(x, y, x + 1, y + h, color); // Left border
        guiGraphics.m_280509_(x + w - 1, y, x + w, y + h, color); // Right border
    }

    /**
     * Each band includes its lower bound: 59.9 gives tier_normal, 60.0 gives tier_trusted, and
     * anything from 90 up, including values above 100, gives tier_soulmate.
     */
    private static net.minecraft.network.chat.Component getTierName(float friendship) {
        if (friendship < 40.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tier_reluctant");
        if (friendship < 60.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tier_normal");
        if (friendship < 70.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tier_trusted");
        if (friendship < 80.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tier_steadfast");
        if (friendship < 90.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tier_close");
        return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tier_soulmate");
    }

    /**
     * Uses the same bands as getTierName, so tier and mood quote always change at the same
     * friendship values.
     */
    private static net.minecraft.network.chat.Component getMoodQuote(float friendship) {
        if (friendship < 40.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.mood_under_40");
        if (friendship < 60.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.mood_under_60");
        if (friendship < 70.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.mood_under_70");
        if (friendship < 80.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.mood_under_80");
        if (friendship < 90.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.mood_under_90");
        return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.mood_max");
    }

    /**
     * Uses bands of its own (40, 60, 65, 75, 95, 100); for example 97 gives the under_100 text.
     * Only the top band, reached at 100 or more, passes maxDamage into the translation.
     */
    private static net.minecraft.network.chat.Component getCombatBehaviorText(float friendship, float maxDamage) {
        if (friendship < 40.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.combat_behavior_under_40");
        if (friendship < 60.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.combat_behavior_under_60");
        if (friendship < 65.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.combat_behavior_under_65");
        if (friendship < 75.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.combat_behavior_under_75");
        if (friendship < 95.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.combat_behavior_under_95");
        if (friendship < 100.0f) return net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.combat_behavior_under_100");
        return net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.combat_behavior_max", maxDamage);
    }

    /**
     * Updates the local mirror first, so the recolor below and later renders show the new stance
     * even when no command can be sent.
     */
    private void selectStance(int stance) {
        packet.currentStance = stance;
        // The command "epichire stance <entityId> <stance>" is issued only when a local player
        // exists; otherwise the change stays on this screen only.
        if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null) {
            net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epichire stance " + packet.entityId + " " + stance);
        }
        // Recolors the existing buttons instead of rebuilding widgets, which keeps any hover and
        // the rest of the slate unchanged.
        updateStanceButtonsVisual();
    }

    /**
     * Relies on the fields that initCompanionWidgets fills. In the dialogue layout they are null
     * and the method does nothing.
     */
    private void updateStanceButtonsVisual() {
        if (btnFollow == null || btnPatrol == null || btnGuard == null) return;

        // Stance 0 is follow, 1 is patrol and 2 is guard. Any other value leaves all three buttons
        // gray.
        boolean isFollow = packet.currentStance == 0;
        boolean isPatrol = packet.currentStance == 1;
        boolean isGuard = packet.currentStance == 2;

        btnFollow.m_93666_(net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.stance_follow").m_130940_(isFollow ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.GRAY));
        btnFollow.setAccentColor(isFollow ? 0xFFC29B38 : 0xFF8A8E9A);

        btnPatrol.m_93666_(net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.stance_patrol").m_130940_(isPatrol ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.GRAY));
        btnPatrol.setAccentColor(isPatrol ? 0xFFC29B38 : 0xFF8A8E9A);

        btnGuard.m_93666_(net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.stance_guard").m_130940_(isGuard ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.GRAY));
        btnGuard.setAccentColor(isGuard ? 0xFFC29B38 : 0xFF8A8E9A);
    }

    /**
     * Does nothing unless the packet marks a quest completion. The flag is set before the command
     * is sent, so a second call, such as from the close override right after the claim button,
     * sends nothing.
     */
    private void claimReward() {
        if (!rewardClaimed && packet.isCompletion) {
            rewardClaimed = true;
            if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null) {
                net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epicquest claim " + packet.entityId);
            }
        }
    }

    /**
     * Builds the plain name used in the skills header. It drops anything up to the last ']' and
     * capitalizes each word, falling back to a translated default name.
     */
    private String getNpcName() {
        String defaultName = net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.default_companion_name").getString();
        if (packet.npcDisplayName == null) return defaultName;
        String raw = packet.npcDisplayName.getString();
        // Example: "[Lv 5]  john SMITH" keeps "john SMITH" after the last bracket and returns
        // "John Smith".
        if (raw.contains("]")) {
            String sub = raw.substring(raw.lastIndexOf(']') + 1).trim();
            if (!sub.isEmpty()) return formatProperName(sub);
        }
        // Reached when there is no bracket or nothing follows it; "[Guard]" gives "[guard]",
        // because only the first character of each word is uppercased and '[' has no uppercase
        // form.
        String trimmed = raw.trim();
        return trimmed.isEmpty() ? defaultName : formatProperName(trimmed);
    }

    /**
     * Capitalizes the first letter of each word and lowercases the rest; "sIR  aRThur" becomes
     * "Sir Arthur". Runs of spaces collapse to one.
     */
    private String formatProperName(String name) {
        if (name == null || name.isEmpty()) return "";
        // The name is trimmed first, so the split does not produce an empty leading word.
        String[] words = name.trim().split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String w : words) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(" ");
            sb.append(Character.toUpperCase(w.charAt(0)));
            if (w.length() > 1) sb.append(w.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Matches each id in packet.skillIds to its index in the slot's candidate list, so the cycler
     * opens on the skill the companion already has.
     */
    public NpcDialogueScreen(OpenNpcDialoguePacket packet) {
        super(net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.dialogue_title"));
        this.packet = packet;
        for (int i = 0; i < 4; i++) {
            // Null arrays, short arrays, null ids and empty ids all leave that slot at index 0.
            if (packet.skillIds != null && i < packet.skillIds.length && packet.skillIds[i] != null && !packet.skillIds[i].isEmpty()) {
                List<SkillCandidate> list = CANDIDATES[i];
                for (int c = 0; c < list.size(); c++) {
                    // An id missing from the list also leaves index 0; for example "unknown" in
                    // slot 1 opens on "step".
                    if (list.get(c).id.equals(packet.skillIds[i])) {
                        selectedCandidateIndex[i] = c;
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * The hired slate is wider and uses a smaller margin. On a 300-pixel-wide screen the slate is
     * 284 pixels and the dialogue card is 280.
     */
    private int getCardWidth() {
        if (packet.isHiredByMe) return Math.min(392, this.f_96543_ - 16); // Unified companion slate
        return Math.min(348, this.f_96543_ - 20);
    }

    /**
     * Works out the height of the fully revealed dialogue, so the card does not grow while the
     * typewriter runs. It wraps the text only when the cache is empty or the stored height is not
     * positive.
     */
    private int getDialogueHeight() {
        if (cachedFullLines == null || cachedTotalDialogueHeight <= 0) {
            net.minecraft.network.chat.Component currentDialogue = isAskingGuide ? net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight_epic_combatants.guide_ask") : packet.dialogueText;
            float textScale = 0.82f;
            // The wrap width is divided by the 0.82 text scale, because wrapping measures unscaled
            // glyphs: 320 content pixels allow about 390 font pixels per line.
            int contentWidth = getCardWidth() - 28;
            int fontWrapWidth = (int) (contentWidth / textScale);
            // Before the font is set there is nothing to measure. The method returns 22 but leaves
            // cachedFullLines null, so the next call wraps properly.
            if (this.f_96547_ != null) {
                cachedFullLines = this.f_96547_.m_92923_(currentDialogue, fontWrapWidth);
                int lineCount = Math.max(cachedFullLines.size(), 2);
                // At least two lines are counted, and the result is never below 20: five lines
                // give 5 * 11 * 0.82 = 45, and one line gives 2 * 11 * 0.82 = 18, raised to 20.
                cachedTotalDialogueHeight = Math.max((int) (lineCount * 11 * textScale), 20);
            } else {
                cachedTotalDialogueHeight = 22;
            }
        }
        return cachedTotalDialogueHeight;
    }

    /**
     * Wraps the guide description on each call without caching. getCardHeight and the guide render
     * both call it, so both see the same line count.
     */
    private java.util.List<net.minecraft.util.FormattedCharSequence> getGuideDescLines() {
        if (this.f_96547_ == null) return java.util.List.of();
        net.minecraft.network.chat.Component desc = net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.guide_desc");
        float descScale = 0.74f;
        int contentWidth = getCardWidth() - 28;
        int fontWrapWidth = (int) (contentWidth / descScale);
        return this.f_96547_.m_92923_(desc, fontWrapWidth);
    }

    /**
     * The hired slate has a fixed 218-pixel height. The other layouts add fixed space to the
     * dialogue height, and every result is capped to fit the screen with a margin.
     */
    private int getCardHeight() {
        if (packet.isHiredByMe) {
            // Unified companion slate: vitals + friendship slots + stance + dismiss
            return Math.min(218, f_96544_ - 12);
        }
        int dialogueHeight = getDialogueHeight();
        if (isAskingGuide) {
            int descLines = getGuideDescLines().size();
            // Uses the same 10 * 0.74 line height as the description box in render; four lines
            // give 29 pixels.
            int descHeight = (int) (descLines * 10 * 0.74f);
            int infoSectionHeight = 88 + dialogueHeight + descHeight;
            return Math.min(infoSectionHeight, f_96544_ - 16);
        }
        if (packet.isCompletion) {
            // 114 - 42 leaves 72 pixels under the dialogue for the claim button, because a
            // completion card shows no quest info or hire buttons.
            return Math.min(114 - 42 + dialogueHeight, f_96544_ - 16);
        } else if (packet.isAllCompleted) {
            // 94 + 42 is 20 pixels less than the normal quest card, matching the 22 pixels that
            // the all-done banner saves over the quest info block.
            return Math.min(94 + 42 + dialogueHeight, f_96544_ - 16);
        } else {
            return Math.min(114 + 42 + dialogueHeight, f_96544_ - 16);
        }
    }

    @Override
    protected void m_7856_() {
        // Runs on first open, on resize and after every manual rebuild in this screen. Each run
        // must add the full widget set for the current state.
        super.m_7856_();
        // openTime stays 0 only until the first init, so later rebuilds keep the typewriter
        // progress.
        if (openTime == 0) {
            openTime = System.currentTimeMillis();
        }
        // The screen width may have changed, so both typing and full-height caches must be rebuilt
        // at the new wrap width.
        lastCharsToShow = -1;
        cachedFullLines = null;
        cachedTotalDialogueHeight = -1;

        int cardWidth = getCardWidth();
        int cardHeight = getCardHeight();
        // The card is centered; an odd leftover pixel goes to the right or bottom because of
        // integer division.
        int left = (this.f_96543_ - cardWidth) / 2;
        int top = (this.f_96544_ - cardHeight) / 2;

        // ── Unified Companion Slate for hired companions ──
        if (packet.isHiredByMe) {
            // The slate has its own button set and none of the quest buttons below.
            initCompanionWidgets(left, top, cardWidth, cardHeight);
            return;
        }

        // The bottom action row sits 24 pixels above the card's bottom edge. The guide buttons and
        // the claim button use it.
        int btnY = top + cardHeight - 24;
        int btnH = 18;

        // Actions area buttons
        int actionBtnW = (cardWidth - 20 - 8) / 2;

        // The guide layout gets only its three buttons, and the method returns before any hire or
        // quest buttons are added.
        if (isAskingGuide) {
            // Three equal buttons along the bottom for the guide question
            int gap = 5;
            int totalBtnW = cardWidth - 20;
            // With a card width of 348, the row is 328 pixels and each button is (328 - 10) / 3 =
            // 106 pixels wide.
            int btnW = (totalBtnW - gap * 2) / 3;
            int startX = left + 10;

            // Each guide button that sends a command also closes the screen. The close override
            // then sends "epicquest close", because this card is neither a completion nor a hired
            // slate.
            this.m_142416_(new GoldTrimButton(startX, btnY, btnW, btnH,
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.btn_guide_yes").m_130940_(net.minecraft.ChatFormatting.GREEN), btn -> {
                if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                    net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epicquest guide " + packet.entityId);
                this.m_7379_();
            }, 0xFF55FF55, 0.82f));

            // Sends "epicquest accept" instead of "epicquest guide", for the answer that takes the
            // quest without the guide.
            this.m_142416_(new GoldTrimButton(startX + btnW + gap, btnY, btnW, btnH,
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.btn_guide_no").m_130940_(net.minecraft.ChatFormatting.YELLOW), btn -> {
                if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                    net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epicquest accept " + packet.entityId);
                this.m_7379_();
            }, 0xFFFFDF50, 0.82f));

            // Sends no command of its own; only the close command from the close override goes
            // out.
            this.m_142416_(new GoldTrimButton(startX + (btnW + gap) * 2, btnY, btnW, btnH,
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.btn_guide_cancel").m_130940_(net.minecraft.ChatFormatting.RED), btn -> {
                this.m_7379_();
            }, 0xFFFF5555, 0.82f));
            return;
        }
        // A completion card has only the claim button, centered on the bottom row.
        if (packet.isCompletion) {
            int claimBtnX = left + (cardWidth - actionBtnW) / 2;
            this.m_142416_(new GoldTrimButton(claimBtnX, btnY, actionBtnW, btnH,
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.btn_claim_close").m_130940_(net.minecraft.ChatFormatting.GREEN), btn -> {
                // claimReward runs before closing, and the close override's second call is blocked
                // by rewardClaimed, so the claim is sent once.
                claimReward();
                this.m_7379_();
            }, 0xFF55FF55, 0.85f));
        } else {
            int dialogueHeight = getDialogueHeight();
            // Must match the infoY used in render, or the buttons will not line up with the quest
            // text drawn above them.
            int infoY = top + 26 + dialogueHeight + 4;
            // The all-done banner is 22 pixels shorter than the quest info block, so the hire
            // section moves up.
            int hireSectionY = packet.isAllCompleted ? infoY + 24 : infoY + 46; // Compressed layout

            // Hiring buttons for unhired or grace period companions (4 buttons stacked directly below subtitle)
            int hireBtnY = hireSectionY + 16; // 16 pixels below the subtitle text
            // The four hire buttons share cardWidth - 20 with three 4-pixel gaps: a 348 card gives
            // (328 - 12) / 4 = 79 pixels each.
            int hireGap = 4;
            int totalHireW = cardWidth - 20;
            int hireBtnW = (totalHireW - hireGap * 3) / 4;
            int hireBtnH = 16;
            int hireStartX = left + 10;

            // Prices shown on the buttons; after every quest is done they are roughly halved (8,
            // 15, 23, 30 instead of 15, 30, 45, 60). The command sends only the day count.
            int cost7 = packet.isAllCompleted ? 8 : 15;
            int cost14 = packet.isAllCompleted ? 15 : 30;
            int cost21 = packet.isAllCompleted ? 23 : 45;
            int cost30 = packet.isAllCompleted ? 30 : 60;

            // Hiring is offered when nobody holds a contract or the contract is in its grace
            // period.
            if (!packet.isHired || packet.isInGracePeriod) {
                // Each hire button sends "epichire hire <entityId> <days>" and closes the screen,
                // which also sends the quest close command.
                this.m_142416_(new GoldTrimButton(hireStartX, hireBtnY, hireBtnW, hireBtnH,
                        net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.hire_days_btn", 7, cost7), btn -> {
                    if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                        net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epichire hire " + packet.entityId + " 7");
                    this.m_7379_();
                }, 0xFFD4AF37, 0.72f));


                this.m_142416_(new GoldTrimButton(hireStartX + (hireBtnW + hireGap), hireBtnY, hireBtnW, hireBtnH,
                        net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.hire_days_btn", 14, cost14), btn -> {
                    if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                        net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epichire hire " + packet.entityId + " 14");
                    this.m_7379_();
                }, 0xFFD4AF37, 0.72f));

                this.m_142416_(new GoldTrimButton(hireStartX + (hireBtnW + hireGap) * 2, hireBtnY, hireBtnW, hireBtnH,
                        net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.hire_days_btn", 21, cost21), btn -> {
                    if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                        net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epichire hire " + packet.entityId + " 21");
                    this.m_7379_();
                }, 0xFFD4AF37, 0.72f));

                this.m_142416_(new GoldTrimButton(hireStartX + (hireBtnW + hireGap) * 3, hireBtnY, hireBtnW, hireBtnH,
                        net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.hire_days_btn", 30, cost30), btn -> {
                    if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                        net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epichire hire " + packet.entityId + " 30");
                    this.m_7379_();
                }, 0xFFD4AF37, 0.72f));
            }

            // The action row sits 8 pixels below the hire buttons. This space is kept even when
            // the hire buttons are not shown.
            int btnY2 = hireBtnY + hireBtnH + 8;
            // After every quest is done only a close button remains. Otherwise the pair shown
            // depends on whether the current quest was accepted.
            if (packet.isAllCompleted) {
                this.m_142416_(new GoldTrimButton(left + (cardWidth - actionBtnW) / 2, btnY2, actionBtnW, btnH,
                        net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.btn_close").m_130940_(net.minecraft.ChatFormatting.GREEN), btn -> {
                    this.m_7379_();
                }, 0xFF55FF55, 0.85f));
            } else if (!packet.isAccepted) {
                // Accept does not talk to the server. It switches this screen to the guide
                // question, and the guide buttons send the actual accept or guide command.
                this.m_142416_(new GoldTrimButton(left + 10, btnY2, actionBtnW, btnH,
                        net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.btn_accept").m_130940_(net.minecraft.ChatFormatting.GREEN), btn -> {
                    isAskingGuide = true;
                    // The guide question has different text and height, so both dialogue caches
                    // are cleared before the rebuild.
                    cachedFullLines = null;
                    cachedTotalDialogueHeight = -1;
                    // Restarting openTime and clearing the skip flag makes the guide question type
                    // out from the start.
                    openTime = System.currentTimeMillis();
                    isTypingSkipped = false;
                    // The widgets are cleared before init runs again, so the accept and decline
                    // buttons are replaced by the three guide buttons and not added next to them.
                    this.m_169413_();
                    this.m_7856_();
                }, 0xFF55FF55, 0.85f));
                this.m_142416_(new GoldTrimButton(left + 10 + actionBtnW + 8, btnY2, actionBtnW, btnH,
                        net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.btn_decline").m_130940_(net.minecraft.ChatFormatting.YELLOW), btn -> {
                    this.m_7379_();
                }, 0xFFFFDF50, 0.85f));
            } else {
                // Computed from the packet as it was at init; the button does not change state
                // until the screen is rebuilt or a new packet opens it.
                boolean canSubmit = packet.heldCount >= packet.requiredCount;
                GoldTrimButton submitBtn = new GoldTrimButton(left + 10, btnY2, actionBtnW, btnH,
                        net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.btn_submit").m_130940_(canSubmit ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.GRAY), btn -> {
                    // The button sets its own f_93623_ to false before sending, so repeated clicks
                    // cannot send the submit command again from this screen.
                    btn.f_93623_ = false;
                    if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                        net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epicquest submit " + packet.entityId);
                }, canSubmit ? 0xFF55FF55 : 0xFFAAAAAA, 0.85f);
                // Starting with f_93623_ false makes GoldTrimButton draw the disabled look,
                // matching the gray label picked above.
                submitBtn.f_93623_ = canSubmit;
                this.m_142416_(submitBtn);

                this.m_142416_(new GoldTrimButton(left + 10 + actionBtnW + 8, btnY2, actionBtnW, btnH,
                        net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.btn_close").m_130940_(net.minecraft.ChatFormatting.YELLOW), btn -> {
                    this.m_7379_();
                }, 0xFFFFDF50, 0.85f));
            }
        }
    }

    /**
     * Unified Companion Control Slate widgets.
     * Combines skill loadouts, stance controls and contract extension buttons,
     * or the lock confirmation buttons while the modal is open.
     */
    private void initCompanionWidgets(int left, int top, int cardWidth, int cardHeight) {
        // While a lock awaits confirmation only the two modal buttons exist, so slot cyclers,
        // stance buttons and contract buttons cannot be clicked behind the popup.
        if (confirmingLockSlot != -1) {
            // Modal overlay buttons
            int modalW = 280;
            int modalH = 126;
            // The modal size and position must match renderModalPopup, which draws the box that
            // these buttons sit in.
            int modalX = (this.f_96543_ - modalW) / 2;
            int modalY = (this.f_96544_ - modalH) / 2;
            int btnW = 100;
            int btnH = 18;
            int btnY = modalY + 96;

            this.m_142416_(new GoldTrimButton(modalX + 26, btnY, btnW, btnH,
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.modal_btn_confirm").m_130940_(net.minecraft.ChatFormatting.GREEN),
                    btn -> {
                        // The slot is read when the button is pressed and the candidate comes from
                        // the current cycler index, so the skill shown in the popup is the one
                        // locked.
                        int slot = confirmingLockSlot;
                        SkillCandidate cand = getCandidate(slot, selectedCandidateIndex[slot]);
                        if (cand != null) {
                            // The server is told first, then the local mirror marks the slot as
                            // learned, so the rebuilt slate shows it locked with no cycler
                            // buttons.
                            ModMessages.INSTANCE.sendToServer(new ServerboundLockSkillPacket(packet.entityId, slot, cand.id));
                            // Push locally
                            packet.skillIds[slot] = cand.id;
                            packet.skillLocked[slot] = true;
                            if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null) {
                                net.minecraft.client.Minecraft.m_91087_().f_91074_.m_5496_(net.minecraft.sounds.SoundEvents.f_11671_, 0.8F, 1.2F);
                            }
                        }
                        // Closing the modal and rebuilding brings back the full slate widget set
                        // without this slot's controls.
                        confirmingLockSlot = -1;
                        this.m_169413_();
                        this.m_7856_();
                    }, 0xFF7DAA6A, 0.82f));

            this.m_142416_(new GoldTrimButton(modalX + modalW - 26 - btnW, btnY, btnW, btnH,
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.modal_btn_cancel").m_130940_(net.minecraft.ChatFormatting.RED),
                    btn -> {
                        // Cancel leaves skillIds and the cycler index unchanged and only rebuilds
                        // the normal slate.
                        confirmingLockSlot = -1;
                        this.m_169413_();
                        this.m_7856_();
                    }, 0xFFB04A4A, 0.82f));
            return;
        }

        // Close button top right
        this.m_142416_(new GoldTrimButton(left + cardWidth - 22, top + 6, 14, 14, net.minecraft.network.chat.Component.m_237113_("X"), btn -> {
            this.m_7379_();
        }, 0xFF8A8E9A, 0.75f));

        // ── Skill Loadout Active Cycler Boxes (below status boxes) ──
        int skillsY = top + 85;
        // Slot geometry must match renderCompanionSlate. A 392 card gives 372 pixels, slotW = (372
        // - 9) / 4 = 90, and slot 2 starts at left + 10 + 2 * 93.
        int totalSlotW = cardWidth - 20;
        int slotGap = 3;
        int slotW = (totalSlotW - slotGap * 3) / 4;
        int slotY = skillsY + 10;

        for (int i = 0; i < 4; i++) {
            final int slot = i;
            // A slot is editable in creative preview, or once friendship reaches the slot's
            // threshold from EpicNpcEntity.
            boolean slotUnlocked = packet.isCreativePreview || packet.friendship >= EpicNpcEntity.getRequiredFriendshipForSlot(slot);
            // Locked slots and slots still closed by friendship get no buttons; render draws them
            // as plain boxes.
            if (packet.skillLocked[slot] || !slotUnlocked) continue;

            // Buttons start 29 pixels into the slot, to the right of the 22-pixel icon that render
            // draws at sx + 4.
            int sx = left + 10 + slot * (slotW + slotGap);

            // Cycle Backwards button
            this.m_142416_(new GoldTrimButton(sx + 29, slotY + 18, 12, 12, net.minecraft.network.chat.Component.m_237113_("<"), btn -> {
                int count = CANDIDATES[slot].size();
                // Wraps both ways: with three candidates, index 0 goes back to 2. Adding count
                // before the modulo keeps the result non-negative.
                selectedCandidateIndex[slot] = (selectedCandidateIndex[slot] - 1 + count) % count;
            }, 0xFFB5AEA2, 0.72f));

            // Cycle Forward button
            this.m_142416_(new GoldTrimButton(sx + slotW - 14, slotY + 18, 12, 12, net.minecraft.network.chat.Component.m_237113_(">"), btn -> {
                int count = CANDIDATES[slot].size();
                // Forward wraps from the last entry to 0. Neither cycler sends anything; only the
                // lock confirmation does.
                selectedCandidateIndex[slot] = (selectedCandidateIndex[slot] + 1) % count;
            }, 0xFFB5AEA2, 0.72f));

            // Permanently Teach Lock button
            this.m_142416_(new GoldTrimButton(sx + 29, slotY + 32, slotW - 31, 13, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.skill_lock_btn").m_130940_(net.minecraft.ChatFormatting.GOLD), btn2 -> {
                // Only opens the modal for this slot; the rebuild swaps every slate widget for the
                // two modal buttons.
                confirmingLockSlot = slot;
                this.m_169413_();
                this.m_7856_();
            }, 0xFFD4A040, 0.65f));
        }

        // ── 1. Stance 4-Button grid at y = top + 158 ──
        int stanceGap = 3;
        int totalW = cardWidth - 20;
        int stanceBtnW = (totalW - stanceGap * 3) / 4;
        int stanceBtnH = 15;
        // The stance row sits 10 pixels under the commands header that render draws at top + 148.
        int stanceY = top + 158;
        int startX = left + 10;

        // Label and accent colors must match those in updateStanceButtonsVisual, which recolors
        // the same buttons after a click.
        boolean isFollow = packet.currentStance == 0;
        btnFollow = new GoldTrimButton(startX, stanceY, stanceBtnW, stanceBtnH,
                net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.stance_follow").m_130940_(isFollow ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.GRAY), btn -> {
            selectStance(0);
        }, isFollow ? 0xFFC29B38 : 0xFF8A8E9A, 0.72f);
        this.m_142416_(btnFollow);

        boolean isPatrol = packet.currentStance == 1;
        btnPatrol = new GoldTrimButton(startX + (stanceBtnW + stanceGap), stanceY, stanceBtnW, stanceBtnH,
                net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.stance_patrol").m_130940_(isPatrol ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.GRAY), btn -> {
            selectStance(1);
        }, isPatrol ? 0xFFC29B38 : 0xFF8A8E9A, 0.72f);
        this.m_142416_(btnPatrol);

        boolean isGuard = packet.currentStance == 2;
        btnGuard = new GoldTrimButton(startX + (stanceBtnW + stanceGap) * 2, stanceY, stanceBtnW, stanceBtnH,
                net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.stance_guard").m_130940_(isGuard ? net.minecraft.ChatFormatting.GOLD : net.minecraft.ChatFormatting.GRAY), btn -> {
            selectStance(2);
        }, isGuard ? 0xFFC29B38 : 0xFF8A8E9A, 0.72f);
        this.m_142416_(btnGuard);

        // Silent March toggle (4th stance slot)
        boolean isSilent = packet.isSilentMarch;
        // Uses the fourth column of the stance row. Its colors are inverted compared with the
        // stance buttons: it is gray when the toggle is on.
        GoldTrimButton btnSilentMarch = new GoldTrimButton(startX + (stanceBtnW + stanceGap) * 3, stanceY, stanceBtnW, stanceBtnH,
                net.minecraft.network.chat.Component.m_237115_(isSilent ? "gui.nicelight_epic_combatants.silent_march_on" : "gui.nicelight_epic_combatants.silent_march_off")
                        .m_130940_(isSilent ? net.minecraft.ChatFormatting.GRAY : net.minecraft.ChatFormatting.GOLD), btn -> {
            // The local flag is flipped only when the command can be sent. The rebuild then
            // updates label, colors and tooltip, which are set once at construction.
            if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null) {
                net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epichire toggle_silent_march");
                packet.isSilentMarch = !packet.isSilentMarch;
                this.m_169413_();
                this.m_7856_();
            }
        }, isSilent ? 0xFF8A8E9A : 0xFFC29B38, 0.70f);
        btnSilentMarch.m_257544_(net.minecraft.client.gui.components.Tooltip.m_257550_(
                net.minecraft.network.chat.Component.m_237115_(isSilent
                        ? "gui.nicelight_epic_combatants.silent_march_tooltip_on"
                        : "gui.nicelight_epic_combatants.silent_march_tooltip_off")));
        this.m_142416_(btnSilentMarch);

        // ── 2. Contract extension [+Days] Options grid at y = top + 189 ──
        int extGap = 3;
        // The contract row uses the same column widths as the stance row above, so the two rows
        // line up.
        int extBtnW = (totalW - extGap * 3) / 4;
        int extBtnH = 15;
        int extBtnY = top + 189;

        // There is no 21-day extension here, but the prices follow the same table as the hire
        // buttons.
        int cost7 = packet.isAllCompleted ? 8 : 15;
        int cost14 = packet.isAllCompleted ? 15 : 30;
        int cost30 = packet.isAllCompleted ? 30 : 60;

        // An extension uses the same "epichire hire <entityId> <days>" command as a new hire and
        // closes the screen. The close override sends nothing more for a hired slate.
        this.m_142416_(new GoldTrimButton(startX, extBtnY, extBtnW, extBtnH, net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.extend_days_btn", 7, cost7), btn -> {
            if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epichire hire " + packet.entityId + " 7");
            this.m_7379_();
        }, 0xFFD5CFBE, 0.72f));

        this.m_142416_(new GoldTrimButton(startX + (extBtnW + extGap), extBtnY, extBtnW, extBtnH, net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.extend_days_btn", 14, cost14), btn -> {
            if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epichire hire " + packet.entityId + " 14");
            this.m_7379_();
        }, 0xFFD5CFBE, 0.72f));

        this.m_142416_(new GoldTrimButton(startX + (extBtnW + extGap) * 2, extBtnY, extBtnW, extBtnH, net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.extend_days_btn", 30, cost30), btn -> {
            if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epichire hire " + packet.entityId + " 30");
            this.m_7379_();
        }, 0xFFD5CFBE, 0.72f));

        // Dismissing sends "epichire dismiss <entityId>" and closes; there is no confirmation
        // step.
        this.m_142416_(new GoldTrimButton(startX + (extBtnW + extGap) * 3, extBtnY, extBtnW, extBtnH, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.btn_dismiss").m_130940_(net.minecraft.ChatFormatting.RED), btn -> {
            if (net.minecraft.client.Minecraft.m_91087_().f_91074_ != null)
                net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epichire dismiss " + packet.entityId);
            this.m_7379_();
        }, 0xFFB04A4A, 0.74f));
    }


    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While the modal is open every click is reported as handled, even one that hits no
        // button, so nothing else reacts behind the popup.
        if (confirmingLockSlot != -1) {
            // Only delegate to GUI widgets if modal is open!
            super.m_6375_(mouseX, mouseY, button);
            return true;
        }
        // A hit on a widget stops here, so clicking a button never also skips the typewriter.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // The first click on empty space in the dialogue card finishes the typing. Later empty
        // clicks, and every empty click on the slate, return false.
        if (!packet.isHiredByMe && !isTypingSkipped) {
            isTypingSkipped = true;
            return true;
        }
        return false;
    }

    // Close modal popup via KeyCode escape override
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only the modal state treats this key specially. Closing the modal this way rebuilds the
        // slate, as the cancel button does.
        if (confirmingLockSlot != -1) {
            // 256 corresponds to GLFW_KEY_ESCAPE
            if (keyCode == 256 || keyCode == 256) {
                confirmingLockSlot = -1;
                this.m_169413_();
                this.m_7856_();
                return true;
            }
        }
        // Every other key, and this key when no modal is open, gets the base handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // Dimmed gradient background
    @Override
    public void m_280273_(net.minecraft.client.gui.GuiGraphics guiGraphics) {
        // Fills the whole screen, behind both layouts, with a vertical gradient between two
        // translucent blacks.
        guiGraphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0x44000000, 0x66000000);
    }

    // Draw text safely with scaling
    private void drawScaledString(net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.network.chat.Component text, float x, float y, int color, float scale, boolean shadow) {
        // At scale 1 the text is drawn directly; other scales apply the scale to the pose and
        // divide the coordinates by it, so the text still starts at (x, y) on screen.
        if (scale == 1.0f) {
            guiGraphics.m_280614_(this.f_96547_, text, (int) x, (int) y, color, shadow);
            return;
        }
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
        // Example: x = 100 at scale 0.8 becomes 125 in scaled space, which lands back on 100.
        guiGraphics.m_280614_(this.f_96547_, text, (int)(x / scale), (int)(y / scale), color, shadow);
        guiGraphics.m_280168_().m_85849_();
    }

    /**
     * The center coordinate is divided by the scale like x is in drawScaledString, so the scaled
     * text stays centered on centerX.
     */
    private void drawScaledCenteredString(net.minecraft.client.gui.GuiGraphics guiGraphics, net.minecraft.network.chat.Component text, float centerX, float y, int color, float scale) {
        if (scale == 1.0f) {
            guiGraphics.m_280653_(this.f_96547_, text, (int) centerX, (int) y, color);
            return;
        }
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0f);
        guiGraphics.m_280653_(this.f_96547_, text, (int)(centerX / scale), (int)(y / scale), color);
        guiGraphics.m_280168_().m_85849_();
    }

    @Override
    public void m_88315_(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Unified companion slate renders its own background
        if (packet.isHiredByMe) {
            // The slate is drawn first and the widgets after, so buttons show on top of slot boxes
            // and the modal scrim. Tooltips drawn inside the slate can be covered by buttons.
            renderCompanionSlate(guiGraphics, mouseX, mouseY, partialTick);
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }

        // Geometry is worked out again from the same methods init uses, so drawing and widget
        // positions agree after a resize.
        int cardWidth = getCardWidth();
        int cardHeight = getCardHeight();
        int left = (this.f_96543_ - cardWidth) / 2;
        int top = (this.f_96544_ - cardHeight) / 2;

        // Oversize bounds (bigger reveal outward than header/footer)
        int padX = 26;
        // The frame texture extends 26 pixels to each side and 18 above and below, outside the
        // card area used for the content.
        int padY = 18;

        // Draw the HUD frame texture around the card
        guiGraphics.m_280411_(
                HUD_TEXTURE,
                left - padX,
                top - padY,
                cardWidth + padX * 2,
                cardHeight + padY * 2,
                0, 0,
                1024, 552,
                1024, 552
        );

        // Draw title name centered at y=6!
        drawScaledCenteredString(guiGraphics, packet.npcDisplayName, this.f_96543_ / 2.0f, top + 6, 0xFFDFD1A7, 0.90f);

        // Pick dialog string priority
        net.minecraft.network.chat.Component currentDialogue = isAskingGuide ? net.minecraft.network.chat.Component.m_237115_("dialogue.nicelight_epic_combatants.guide_ask") : packet.dialogueText;

        // Typewriter effect
        String fullDialogue = currentDialogue.getString();
        // When skipped, elapsed is set to Long.MAX_VALUE; it is only read on the non-skipped path
        // below.
        long elapsed = isTypingSkipped ? Long.MAX_VALUE : (System.currentTimeMillis() - openTime);
        // Shows 12 characters at once, then one more every 10 ms: after 500 ms, 12 + 50 = 62
        // characters, capped at the text length.
        int charsToShow = isTypingSkipped ? fullDialogue.length() : Math.min(fullDialogue.length(), 12 + (int)(elapsed / 10));

        float textScale = 0.82f;
        int contentWidth = cardWidth - 28;
        int fontWrapWidth = (int) (contentWidth / textScale);

        int totalDialogueHeight = getDialogueHeight();
        // The cursor shows only while typing, and is on during alternate 250 ms periods of the
        // wall clock.
        boolean blink = (charsToShow < fullDialogue.length() && (System.currentTimeMillis() / 250) % 2 == 0);

        // Wrapping a line every frame is avoided: the cached lines are rebuilt only when the count
        // or the blink changes.
        if (charsToShow != lastCharsToShow || blink != lastBlinkState) {
            lastCharsToShow = charsToShow;
            lastBlinkState = blink;
            // The typing text is cut from the plain string. The cursor character is added only on
            // the "on" half of the blink.
            String displayedString = charsToShow < fullDialogue.length() 
                    ? fullDialogue.substring(0, charsToShow) + (blink ? "▎" : "")
                    : fullDialogue;
            cachedTypingLines = this.f_96547_.m_92923_(net.minecraft.network.chat.Component.m_237113_(displayedString), fontWrapWidth);
        }
        java.util.List<net.minecraft.util.FormattedCharSequence> typingLines = cachedTypingLines;
        
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(textScale, textScale, 1.0f);
        // Coordinates are divided by the 0.82 scale so the first line lands at left + 14, top + 26
        // on screen.
        float scaledX = (left + 14) / textScale;
        float scaledY = (top + 26) / textScale;
        for (net.minecraft.util.FormattedCharSequence line : typingLines) {
            guiGraphics.m_280649_(this.f_96547_, line, (int) scaledX, (int) scaledY, 0xFFEDE8D8, true);
            // Lines step 11 font pixels, about 9 screen pixels. getDialogueHeight counts height
            // with the same 11 * 0.82.
            scaledY += 11.0f;
        }
        guiGraphics.m_280168_().m_85849_();

        // The guide question draws a hint, a description box and its buttons, then returns before
        // any quest or hire section.
        if (isAskingGuide) {
            net.minecraft.network.chat.Component hint = net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.guide_hint")
                    .m_130940_(net.minecraft.ChatFormatting.AQUA);
            float hintScale = 0.80f;
            java.util.List<net.minecraft.util.FormattedCharSequence> hintLines =
                    this.f_96547_.m_92923_(hint, (int)((cardWidth - 28) / hintScale));

            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_85841_(hintScale, hintScale, 1.0f);
            // The hint starts 4 pixels under the full dialogue height, so it does not move while
            // the question types out.
            float hintY = (top + 26 + totalDialogueHeight + 4) / hintScale;
            for (net.minecraft.util.FormattedCharSequence hLine : hintLines) {
                int lineWidth = this.f_96547_.m_92724_(hLine);
                // Each hint line is centered on its own width in scaled space, so lines of
                // different lengths share one center.
                float lineX = (this.f_96543_ / 2.0f / hintScale) - (lineWidth / 2.0f);
                guiGraphics.m_280649_(this.f_96547_, hLine, (int) lineX, (int) hintY, 0xFF55FFFF, true);
                hintY += 10f;
            }
            guiGraphics.m_280168_().m_85849_();

            int hintTotalH = (int)(hintLines.size() * 10 * hintScale);
            // The description box starts 5 pixels below the scaled height of the hint lines.
            int descBoxY = top + 26 + totalDialogueHeight + 4 + hintTotalH + 5;

            float descScale = 0.74f;
            java.util.List<net.minecraft.util.FormattedCharSequence> descLines = getGuideDescLines();

            int descTotalH = (int)(descLines.size() * 10 * descScale);
            // The box is the description height plus 6 pixels of padding, with 1-pixel lines at
            // its top and bottom edges.
            guiGraphics.m_280509_(left + 10, descBoxY, left + cardWidth - 10, descBoxY + descTotalH + 6, 0x5514161C);
            guiGraphics.m_280509_(left + 10,  descBoxY,                left + cardWidth - 10, descBoxY + 1,                0x444A4F5C);
            guiGraphics.m_280509_(left + 10,  descBoxY + descTotalH + 5, left + cardWidth - 10, descBoxY + descTotalH + 6, 0x444A4F5C);

            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_85841_(descScale, descScale, 1.0f);
            float descTextY = (descBoxY + 3) / descScale;
            float descTextX = (left + 14) / descScale;
            for (net.minecraft.util.FormattedCharSequence dLine : descLines) {
                guiGraphics.m_280649_(this.f_96547_, dLine, (int) descTextX, (int) descTextY, 0xFFEAEAEA, true);
                descTextY += 10f;
            }
            guiGraphics.m_280168_().m_85849_();

            // Widgets are drawn last so the three guide buttons sit on top of the description box.
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }

        // Same offset as infoY in init. The quest info, banner and hire section all build on this
        // value.
        int infoY = top + 26 + totalDialogueHeight + 4;

        // A completion card shows only the dialogue and the claim button, so it skips quest info
        // and hiring.
        if (packet.isCompletion) {
            super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
            return;
        }

        // After every quest is done, a 20-pixel banner with a top and bottom rule replaces the
        // quest details.
        if (packet.isAllCompleted) {
            guiGraphics.m_280509_(left + 12, infoY + 2, left + cardWidth - 12, infoY + 22, 0x33284028);
            guiGraphics.m_280509_(left + 12, infoY + 2, left + cardWidth - 12, infoY + 3,  0x5555FF55);
            guiGraphics.m_280509_(left + 12, infoY + 21, left + cardWidth - 12, infoY + 22, 0x5555FF55);
            drawScaledCenteredString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.all_done_header"), this.f_96543_ / 2.0f, infoY + 7, 0xFF55FF55, 0.85f);
        } else {
            // currentStage is shown plus one, so stage 0 appears as 1; the quest title is appended
            // after the header text.
            net.minecraft.network.chat.Component stageTitle = net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.quest_header", packet.currentStage + 1).m_7220_(packet.questTitle);
            drawScaledString(guiGraphics, stageTitle, left + 14, infoY, 0xFFFFB020, 0.84f, true);

            // A 20-pixel item box with a 1-pixel border. The 16-pixel item inside is offset by 2
            // to center it.
            int slotX = left + 14, slotY = infoY + 11, slotSize = 20;
            guiGraphics.m_280509_(slotX, slotY, slotX + slotSize, slotY + slotSize, 0xCC12141A);
            int slotBorder = 0xFF424754;
            guiGraphics.m_280509_(slotX, slotY, slotX + slotSize, slotY + 1, slotBorder);
            guiGraphics.m_280509_(slotX, slotY + slotSize - 1, slotX + slotSize, slotY + slotSize, slotBorder);
            guiGraphics.m_280509_(slotX, slotY, slotX + 1, slotY + slotSize, slotBorder);
            guiGraphics.m_280509_(slotX + slotSize - 1, slotY, slotX + slotSize, slotY + slotSize, slotBorder);

            // The item and its decorations are skipped when requiredItem's m_41619_ check reports
            // true; the empty box is still drawn.
            if (!packet.requiredItem.m_41619_()) {
                guiGraphics.m_280480_(packet.requiredItem, slotX + 2, slotY + 2);
                guiGraphics.m_280370_(this.f_96547_, packet.requiredItem, slotX + 2, slotY + 2);
            }

            int textStartX = slotX + slotSize + 6;
            net.minecraft.network.chat.Component reqText = net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.req_item", packet.requiredCount, packet.requiredItem.m_41786_());
            drawScaledString(guiGraphics, reqText, textStartX, infoY + 12, 0xFFFFFFFF, 0.80f, true);

            // The progress line depends on acceptance: not accepted shows a status line, and
            // accepted shows ready or still needed.
            if (packet.isAccepted) {
                if (packet.heldCount >= packet.requiredCount) {
                    net.minecraft.network.chat.Component progressText = net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.progress_ready", packet.heldCount, packet.requiredCount);
                    drawScaledString(guiGraphics, progressText, textStartX, infoY + 22, 0xFF55FF55, 0.80f, true);
                } else {
                    // Example: holding 3 of a required 10 shows 3, 10 and 7 remaining.
                    int remaining = packet.requiredCount - packet.heldCount;
                    net.minecraft.network.chat.Component progressText = net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.progress_need", packet.heldCount, packet.requiredCount, remaining);
                    drawScaledString(guiGraphics, progressText, textStartX, infoY + 22, 0xFFFFDD44, 0.80f, true);
                }
            } else {
                net.minecraft.network.chat.Component progressText = net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.status_unaccepted");
                drawScaledString(guiGraphics, progressText, textStartX, infoY + 22, 0xFFAAAAAA, 0.80f, true);
            }

            net.minecraft.network.chat.Component rewardText = net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.reward_text", packet.rewardExp);
            drawScaledString(guiGraphics, rewardText, left + 14, infoY + 34, 0xFF55FF55, 0.80f, true);
        }

        // Must match hireSectionY in init, so the hire text sits right above the hire buttons at
        // hireSectionY + 16.
        int hireSectionY = packet.isAllCompleted ? infoY + 24 : infoY + 46;

        guiGraphics.m_280509_(left + 12, hireSectionY, left + cardWidth - 12, hireSectionY + 1, 0x33888888);

        // Compact hiring status text layout
        float hireTextX = left + 14;
        float hireTextY = hireSectionY + 4;

        // Three cases: no hire at all shows the player's money, a hire by this player shows time
        // left, and a hire by anyone else shows the busy text.
        if (!packet.isHired) {
            // Wealth is one bronze count split as 100 per gold and 10 per silver: 1234 bronze
            // gives 12 gold, 3 silver and 4 bronze.
            int g = packet.playerWealthBronze / 100;
            int s = (packet.playerWealthBronze % 100) / 10;
            int b = packet.playerWealthBronze % 10;
            // The unhired header also shows the raw bronze total next to the split.
            String wealthFormatted = String.format("§6%d Vàng §7%d Bạc §e%d Đồng §8(§e%d Đồng§8)", g, s, b, packet.playerWealthBronze);
            net.minecraft.network.chat.Component hireHeader = net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.hire_header", wealthFormatted);
            drawScaledString(guiGraphics, hireHeader, hireTextX, hireTextY, 0xFFFFB833, 0.78f, true);
        } else if (packet.isHiredByMe) {
            long daysLeft = packet.hireRemainingTicks / 24000L;
            long hoursLeft = (packet.hireRemainingTicks % 24000L) / 1000L;

            int g = packet.playerWealthBronze / 100;
            int s = (packet.playerWealthBronze % 100) / 10;
            int b = packet.playerWealthBronze % 10;
            String wealthFormatted = String.format("§6%d Vàng §7%d Bạc §e%d Đồng", g, s, b);

            net.minecraft.network.chat.Component hireHeader;
            if (packet.isInGracePeriod) {
                hireHeader = net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.hire_grace").m_130946_(" §8(" + wealthFormatted + "§8)");
            } else {
                hireHeader = net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.hire_active", daysLeft, hoursLeft).m_130946_(" §8(" + wealthFormatted + "§8)");
            }
            drawScaledString(guiGraphics, hireHeader, hireTextX, hireTextY, 0xFF5CD67C, 0.78f, true);
        } else {
            // Reached when the NPC is hired but not by this player; no hire buttons were added in
            // that case either, since they need no hire or a grace period.
            net.minecraft.network.chat.Component hireHeader = net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.hire_busy");
            drawScaledString(guiGraphics, hireHeader, hireTextX, hireTextY, 0xFFFF5555, 0.78f, true);
        }

        if (packet.isHiredByMe && !packet.isInGracePeriod && !packet.isAllCompleted) {
            int extY = hireSectionY + 16 + 16 + 6;
            int sepY = extY + 16 + 4;
            guiGraphics.m_280509_(left + 16, sepY, left + cardWidth - 16, sepY + 1, 0x22888888);
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Renders the unified companion card.
     * Uses Minecraft font wrapping and scaling.
     */
    private void renderCompanionSlate(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The slate has a fixed layout from the card top: title, status panels, skill slots,
        // stance row, then contract row. The y offsets must match initCompanionWidgets.
        int cardWidth  = getCardWidth();
        int cardHeight = getCardHeight();
        int left = (this.f_96543_ - cardWidth)  / 2;
        int top  = (this.f_96544_ - cardHeight) / 2;
        int padX = 26, padY = 18;

        // Draw the HUD frame texture around the card
        guiGraphics.m_280411_(HUD_TEXTURE, left - padX, top - padY, cardWidth + padX * 2, cardHeight + padY * 2, 0, 0, 1024, 552, 1024, 552);

        // Title header
        drawScaledString(guiGraphics, packet.npcDisplayName, left + 14, top + 6, 0xFFEBD296, 0.88f, true);
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.companion_subtitle"), left + 14, top + 16, 0xFFA0A8B4, 0.66f, true);

        // The badge is placed 190 pixels left of the card's right edge so it sits on the title
        // line.
        if (packet.isCreativePreview) {
            drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.creative_preview_badge"), left + cardWidth - 190, top + 7, 0xFFA0B0C0, 0.62f, true);
        }
        guiGraphics.m_280509_(left + 12, top + 26, left + cardWidth - 12, top + 27, 0x44888888);

        // With the modal open, only the header and the popup are drawn. Status panels, slot boxes
        // and hover tooltips are all skipped.
        if (confirmingLockSlot != -1) {
            renderModalPopup(guiGraphics, mouseX, mouseY);
            return;
        }

        // ── 1. Side-by-Side Status Frames (y=29 to y=79) ──
        int colW = (cardWidth - 26) / 2;
        // Two panels share the card with 6 pixels between them: a 392 card gives colW = 183, the
        // left panel spans left + 10 to 193, and the right panel starts at 199.
        int leftColX = left + 10;
        int rightColX = left + 16 + colW;
        int panelY = top + 29;
        int panelH = 50;

        // -- Left Column: Vitals Panel --
        guiGraphics.m_280509_(leftColX, panelY, leftColX + colW, panelY + panelH, 0xD014181A);
        drawFrameBorder(guiGraphics, leftColX, panelY, colW, panelH, 0xFF3A414E);
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.vitals_header"), leftColX + 5, panelY + 3, 0xFFC5A059, 0.70f, true);

        // -- Health Bar --
        int barX = leftColX + 5;
        int barY = panelY + 12;
        int barW = colW - 10;
        int barH = 8;
        
        // Dark Health track axis
        guiGraphics.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF382024);
        guiGraphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF1A0A0C);
        
        // maxHp is raised to at least 1 so a zero maximum cannot divide by zero, and the ratio is
        // clamped to 0 to 1. Example: 15 of 20 HP on a 173-pixel bar fills 129 pixels.
        float hpRatio = Math.max(0.0f, Math.min(1.0f, packet.currentHp / Math.max(1.0f, packet.maxHp)));
        int fillW = (int)(barW * hpRatio);
        // The fill, highlight and shadow are skipped at zero width, so an empty bar shows only the
        // dark track.
        if (fillW > 0) {
            guiGraphics.m_280509_(barX, barY, barX + fillW, barY + barH, 0xFF8B1E22); // HP fill
            guiGraphics.m_280509_(barX, barY, barX + fillW, barY + 1, 0xFFB22D32); // Inner glass highlight
            guiGraphics.m_280509_(barX, barY + barH - 1, barX + fillW, barY + barH, 0xFF4A1012); // Inner glass shadow
        }

        drawScaledCenteredString(guiGraphics, 
            net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.vitals_hp_format", (int) packet.currentHp, (int) packet.maxHp), 
            barX + barW / 2.0f, barY + 1, 0xFFF5EEDD, 0.62f);

        // The companion day count feeds the damage bonus shown on the next line.
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.vitals_companion_days", packet.growthDays), leftColX + 5, panelY + 22, 0xFF9A9EAA, 0.64f, true);
        
        // The bonus is growthDays * dailyDamageBonus with one decimal: 4 days at 0.25 shows "
        // (+1.0)". No text is shown before the first day.
        String dmgBonusStr = packet.growthDays > 0
            ? String.format(java.util.Locale.ROOT, " §6(+%.1f)", packet.growthDays * packet.dailyDamageBonus)
            : "";
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.vitals_attack_damage", String.format(java.util.Locale.ROOT, "%.1f", packet.attackDamage), dmgBonusStr), leftColX + 5, panelY + 31, 0xFF9A9EAA, 0.64f, true);

        // A contract in its grace period shows an expired line in place of the time left.
        if (packet.isInGracePeriod) {
            drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.vitals_contract_expired"), leftColX + 5, panelY + 40, 0xFFE0E0E0, 0.64f, true);
        } else {
            // Remaining ticks are split at 24000 per day and 1000 per hour: 50000 ticks gives 2
            // days and 2 hours.
            long d = packet.hireRemainingTicks / 24000L;
            long h = (packet.hireRemainingTicks % 24000L) / 1000L;
            net.minecraft.network.chat.Component timeComp = net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.vitals_contract_label").m_7220_(
                net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.vitals_contract_time", d, h).m_130948_(
                    net.minecraft.network.chat.Style.f_131099_.m_178520_(0xFF8DB87C)
                )
            );
            drawScaledString(guiGraphics, timeComp, leftColX + 5, panelY + 40, 0xFF9A9EAA, 0.64f, true);
        }

        // -- Right Column: Friendship Panel --
        guiGraphics.m_280509_(rightColX, panelY, rightColX + colW, panelY + panelH, 0xD014181A);
        drawFrameBorder(guiGraphics, rightColX, panelY, colW, panelH, 0xFF3A414E);
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.friendship_header"), rightColX + 5, panelY + 3, 0xFFC5A059, 0.70f, true);

        // Friendship Bar
        int fBarX = rightColX + 5;
        int fBarY = panelY + 12;
        int fBarW = colW - 10;
        int fBarH = 8;
        
        guiGraphics.m_280509_(fBarX - 1, fBarY - 1, fBarX + fBarW + 1, fBarY + fBarH + 1, 0xFF3E3218);
        guiGraphics.m_280509_(fBarX, fBarY, fBarX + fBarW, fBarY + fBarH, 0xFF1C1608);
        
        // Friendship is read on a 0 to 100 scale and clamped, so values above 100 fill the bar
        // exactly.
        float fRatio = Math.max(0.0f, Math.min(1.0f, packet.friendship / 100.0f));
        int fFillW = (int)(fBarW * fRatio);
        if (fFillW > 0) {
            guiGraphics.m_280509_(fBarX, fBarY, fBarX + fFillW, fBarY + fBarH, 0xFFB8860B);
            guiGraphics.m_280509_(fBarX, fBarY, fBarX + fFillW, fBarY + 1, 0xFFD4AF37);
            guiGraphics.m_280509_(fBarX, fBarY + fBarH - 1, fBarX + fFillW, fBarY + fBarH, 0xFF6E4F06);
        }

        // The label shows friendship with one decimal and the tier name from getTierName.
        drawScaledCenteredString(guiGraphics, 
            net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.friendship_bar_format", String.format(java.util.Locale.ROOT, "%.1f", packet.friendship), getTierName(packet.friendship)), 
            fBarX + fBarW / 2.0f, fBarY + 1, 0xFFF5EEDD, 0.62f);

        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.friendship_gain_hint"), rightColX + 5, panelY + 22, 0xFFEAE4D6, 0.60f, true);
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.friendship_bonus_hint"), rightColX + 5, panelY + 31, 0xFFEAE4D6, 0.60f, true);
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.friendship_tip").m_130940_(net.minecraft.ChatFormatting.YELLOW), rightColX + 5, panelY + 40, 0xFFFFDF50, 0.58f, true);

        // ── 2. Divider beneath Status panels at y = top + 82 ──
        guiGraphics.m_280509_(left + 12, top + 82, left + cardWidth - 12, top + 83, 0x44888888);

        // ── Section header for Skills below the status panels ──
        int skillsY = top + 85;
        // Uses the cleaned name from getNpcName and not the raw display name from the title line.
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.skills_header", getNpcName()), left + 12, skillsY, 0xFFC5A059, 0.70f, true);
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.skills_warning"), left + cardWidth - 180, skillsY + 1, 0xFFC48458, 0.58f, true);

        // ── 3. Switchable Skill Boxes Grid (y = skillsY + 10) ──
        int totalSlotW = cardWidth - 20;
        // Must match the slot geometry in initCompanionWidgets, where the cycler and lock buttons
        // are placed inside these boxes.
        int slotGap = 3;
        int slotW = (totalSlotW - slotGap * 3) / 4;
        int slotY = skillsY + 10;
        int slotH = 48;

        // Each slot is drawn in one of three states: locked (learned), choosing, or closed by
        // friendship. The same checks decide which buttons init added.
        for (int i = 0; i < 4; i++) {
            int sx = left + 10 + i * (slotW + slotGap);
            boolean isLocked = packet.skillLocked[i];
            boolean slotUnlocked = packet.isCreativePreview || packet.friendship >= EpicNpcEntity.getRequiredFriendshipForSlot(i);

            // Labels follow the CANDIDATES order; any index above 2 is labeled passive.
            net.minecraft.network.chat.Component slotLabel = switch (i) {
                case 0 -> net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.slot_guard");
                case 1 -> net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.slot_dodge");
                case 2 -> net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.slot_weapon");
                default -> net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.slot_passive");
            };

            // A learned slot shows the server's skill through findCandidate, never the local
            // cycler choice.
            if (isLocked) {
                // -- Locked (Permanently Learned) --
                // Dark background
                guiGraphics.m_280509_(sx, slotY, sx + slotW, slotY + slotH, 0xD0181C24);
                // Accent outline
                drawFrameBorder(guiGraphics, sx, slotY, slotW, slotH, 0xFF96783C);

                drawScaledString(guiGraphics, slotLabel, sx + 4, slotY + 2, 0xFFCDAF64, 0.60f, true);

                SkillCandidate cand = findCandidate(i, packet.skillIds[i]);
                if (cand != null) {
                    // The 32x32 icon texture is scaled down to 22x22 pixels.
                    guiGraphics.m_280411_(cand.icon, sx + 4, slotY + 12, 22, 22, 0, 0, 32, 32, 32, 32);
                    drawScaledString(guiGraphics, cand.getName(), sx + 29, slotY + 12, 0xFFF5EBD2, 0.65f, true);
                    drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.skill_locked_badge"), sx + 29, slotY + 24, 0xFF7DAA6A, 0.58f, true);
                    drawScaledString(guiGraphics, cand.getDesc(), sx + 4, slotY + 37, 0xFFA0A8B4, 0.54f, true);
                }
            } else if (slotUnlocked) {
                // -- Selecting carousel mode --
                guiGraphics.m_280509_(sx, slotY, sx + slotW, slotY + slotH, 0xD014171E);
                // A choosing slot shows the cycler's candidate; the "<", ">" and lock buttons from
                // init are drawn over it.
                drawFrameBorder(guiGraphics, sx, slotY, slotW, slotH, 0xFF68768A);

                // Inner glossy glass tint
                guiGraphics.m_280509_(sx + 1, slotY + 1, sx + slotW - 1, slotY + 2, 0x44C5A059); // Top highlight tint

                drawScaledString(guiGraphics, slotLabel.m_6881_().m_7220_(net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.slot_selecting_suffix")), sx + 4, slotY + 2, 0xFFD8CEBA, 0.60f, true);

                // getCandidate clamps the index, so the box always shows a valid candidate of a
                // non-empty list.
                SkillCandidate cand = getCandidate(i, selectedCandidateIndex[i]);
                if (cand != null) {
                    guiGraphics.m_280411_(cand.icon, sx + 4, slotY + 12, 22, 22, 0, 0, 32, 32, 32, 32);

                    // Name beside the icon
                    drawScaledString(guiGraphics, cand.getName(), sx + 29, slotY + 9, 0xFFF5F0E6, 0.64f, true);

                    // Counter indicator between the cycle buttons
                    String counterStr = (selectedCandidateIndex[i] + 1) + "/" + CANDIDATES[i].size();
                    // The counter is centered in the strip between the "<" at sx + 29 and the ">"
                    // at sx + slotW - 14, at the same width as the lock button.
                    drawScaledCenteredString(guiGraphics, net.minecraft.network.chat.Component.m_237113_(counterStr), sx + 29 + (slotW - 31) / 2f, slotY + 21, 0xFFB5AEA2, 0.58f);
                }
            } else {
                // -- Locked By Friendship --
                guiGraphics.m_280509_(sx, slotY, sx + slotW, slotY + slotH, 0xAA101216); // Translucent minimal tint
                // A slot closed by friendship shows a placeholder and the required friendship,
                // with no buttons.
                drawFrameBorder(guiGraphics, sx, slotY, slotW, slotH, 0xFF2E323B);

                drawScaledString(guiGraphics, slotLabel, sx + 4, slotY + 2, 0xFF666A75, 0.60f, true);
                // Faded placeholder icon box
                guiGraphics.m_280509_(sx + 4, slotY + 12, sx + 26, slotY + 34, 0x55000000);
                drawScaledCenteredString(guiGraphics, net.minecraft.network.chat.Component.m_237113_("?"), sx + 15, slotY + 16, 0xFF555A65, 0.85f);

                drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.slot_locked_text"), sx + 29, slotY + 14, 0xFF777C88, 0.62f, true);
                // The threshold is cast to int for display, so a fractional requirement shows
                // rounded down.
                int req = (int)EpicNpcEntity.getRequiredFriendshipForSlot(i);
                drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.skill_req_friendship_val", req), sx + 29, slotY + 24, 0xFFB89060, 0.54f, true);
            }
        }

        // Divider beneath Slot boxes at y = top + 146
        guiGraphics.m_280509_(left + 12, top + 146, left + cardWidth - 12, top + 147, 0x44888888);

        // ── 5. Stance command section at y = top + 148 ──
        int stanceY = top + 148;
        // The header sits 10 pixels above the stance row built in init at top + 158.
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.commands_header"), left + 12, stanceY, 0xFFC5A059, 0.66f, true);

        // ── 6. Contract extension header below stance buttons at y = top + 178 ──
        int extY = top + 178;
        
        // Compact integer string conversion for balances
        int g = packet.playerWealthBronze / 100;
        // Same split as the dialogue layout: hundreds are gold, tens silver, ones bronze.
        int s = (packet.playerWealthBronze % 100) / 10;
        int b = packet.playerWealthBronze % 10;
        
        // No raw bronze total here, unlike the unhired dialogue header.
        String wealthFormatted = String.format("§6%d Vàng §7%d Bạc §e%d Đồng", g, s, b);
        drawScaledString(guiGraphics, net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.extend_header", wealthFormatted), left + 12, extY, 0xFFC5A059, 0.66f, true);

        // -- Live Status Tooltip Overlays on Hover! --
        if (confirmingLockSlot == -1) {
            // Check if hovering either status panel frame
            if (mouseX >= leftColX && mouseX <= leftColX + colW && mouseY >= panelY && mouseY <= panelY + panelH) {
                // Hover tests include both edges, so the pixel just past a panel's right or bottom
                // border still counts.
                guiGraphics.m_280677_(this.f_96547_, java.util.List.of(
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_vitals_header"),
                    net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.tooltip_vitals_hp", (int) packet.currentHp, (int) packet.maxHp),
                    net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.tooltip_vitals_dmg", String.format(java.util.Locale.ROOT, "%.1f", packet.attackDamage), dmgBonusStr),
                    net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.tooltip_vitals_growth", packet.growthDays),
                    net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.tooltip_vitals_growth_note", String.format(java.util.Locale.ROOT, "%.2f", packet.dailyDamageBonus), String.format(java.util.Locale.ROOT, "%.0f", packet.maxDamage))
                ), java.util.Optional.empty(), mouseX, mouseY);
            }

            // The mood and combat behavior lines use the same friendship value, but getMoodQuote
            // and getCombatBehaviorText switch at different thresholds.
            if (mouseX >= rightColX && mouseX <= rightColX + colW && mouseY >= panelY && mouseY <= panelY + panelH) {
                guiGraphics.m_280677_(this.f_96547_, java.util.List.of(
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_friendship_actions"),
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_friendship_feed"),
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_friendship_meat"),
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_friendship_golden_apple"),
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_friendship_notch_apple"),
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_friendship_combat"),
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_friendship_extend"),
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_friendship_penalty"),
                    net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.tooltip_friendship_mood", getMoodQuote(packet.friendship).getString()),
                    net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.tooltip_friendship_combat_behavior", getCombatBehaviorText(packet.friendship, packet.maxDamage).getString()),
                    net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_friendship_milestones")
                ), java.util.Optional.empty(), mouseX, mouseY);
            }

            // Individual Hover Tooltips on the skill slots
            for (int i = 0; i < 4; i++) {
                int sx = left + 10 + i * (slotW + slotGap);
                // Each slot's tooltip follows the same three-state rule as the slot drawing above.
                if (mouseX >= sx && mouseX <= sx + slotW && mouseY >= slotY && mouseY <= slotY + slotH) {
                    SkillCandidate cand = null;
                    boolean slotUnlocked = packet.isCreativePreview || packet.friendship >= EpicNpcEntity.getRequiredFriendshipForSlot(i);
                    // A learned slot describes the server's skill; a choosing slot describes the
                    // cycler's current candidate.
                    if (packet.skillLocked[i]) {
                        cand = findCandidate(i, packet.skillIds[i]);
                    } else if (slotUnlocked) {
                        cand = getCandidate(i, selectedCandidateIndex[i]);
                    }

                    // The last tooltip line shows the learned badge for a locked slot, or the lock
                    // prompt as a hint for a slot still being chosen.
                    if (cand != null) {
                        guiGraphics.m_280677_(this.f_96547_, java.util.List.of(
                            cand.getName().m_6881_().m_130948_(net.minecraft.network.chat.Style.f_131099_.m_178520_(0xFFC5A059)),
                            cand.getDesc().m_6881_().m_130940_(net.minecraft.ChatFormatting.GRAY),
                            packet.skillLocked[i]
                                ? net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.skill_locked_badge").m_130940_(net.minecraft.ChatFormatting.DARK_GREEN)
                                : net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.skill_lock_btn").m_130940_(net.minecraft.ChatFormatting.GOLD)
                        ), java.util.Optional.empty(), mouseX, mouseY);
                    } else if (!slotUnlocked) {
                        // Slots closed by friendship have no candidate, so they show the
                        // requirement instead.
                        int req = (int)EpicNpcEntity.getRequiredFriendshipForSlot(i);
                        guiGraphics.m_280677_(this.f_96547_, java.util.List.of(
                            net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.tooltip_slot_locked"),
                            net.minecraft.network.chat.Component.m_237110_("gui.nicelight_epic_combatants.tooltip_slot_req", req)
                        ), java.util.Optional.empty(), mouseX, mouseY);
                    }
                }
            }
        }
    }

    /**
     * Renders the “Are you sure?” skill lock popup modal overlay.
     */
    private void renderModalPopup(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280262_(); // Flush underlying rendering

        // Dark scrim over full screen
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xD8000000);

        // Modal box
        int modalW = 280;
        // Must match the modal size in initCompanionWidgets, where both buttons sit at modalY + 96
        // inside this box.
        int modalH = 126;
        int modalX = (this.f_96543_ - modalW) / 2;
        int modalY = (this.f_96544_ - modalH) / 2;

        // Main modal backing
        guiGraphics.m_280509_(modalX, modalY, modalX + modalW, modalY + modalH, 0xFF14171E); // Deep dark slate
        // A 1-pixel outline is drawn with drawFrameBorder, plus light and dark 1-pixel lines just
        // inside the top and bottom.
        drawFrameBorder(guiGraphics, modalX, modalY, modalW, modalH, 0xFFC5A059);
        
        // Glossy highlight
        guiGraphics.m_280509_(modalX + 1, modalY + 1, modalX + modalW - 1, modalY + 2, 0x33FFFFFF); // Top white edge glow
        guiGraphics.m_280509_(modalX + 1, modalY + modalH - 2, modalX + modalW - 1, modalY + modalH - 1, 0x44000000); // Bottom black shadow

        // Header Bar 
        guiGraphics.m_280509_(modalX + 2, modalY + 2, modalX + modalW - 2, modalY + 20, 0xFF1C222C);
        guiGraphics.m_280509_(modalX + 6, modalY + 20, modalX + modalW - 6, modalY + 21, 0xFF3E3218); // Header divider
        // The title is centered in the 18-pixel header bar above the divider.
        drawScaledCenteredString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.modal_confirm_title"), modalX + modalW / 2.0f, modalY + 6, 0xFFEBD296, 0.82f);

        // Candidate Card Details
        SkillCandidate cand = getCandidate(confirmingLockSlot, selectedCandidateIndex[confirmingLockSlot]);
        // The card shows the same candidate the confirm button will lock, read from the cycler
        // index of confirmingLockSlot.
        if (cand != null) {
            int cardX = modalX + 14, cardY = modalY + 26, cardW = modalW - 28, cardH = 34;
            guiGraphics.m_280509_(cardX, cardY, cardX + cardW, cardY + cardH, 0xFF0E1116);
            drawFrameBorder(guiGraphics, cardX, cardY, cardW, cardH, 0xFF4A402A);

            guiGraphics.m_280411_(cand.icon, cardX + 5, cardY + 5, 24, 24, 0, 0, 32, 32, 32, 32);
            drawScaledString(guiGraphics, cand.getName(), cardX + 34, cardY + 6, 0xFFF5EBD2, 0.70f, true);
            drawScaledString(guiGraphics, cand.getDesc(), cardX + 34, cardY + 18, 0xFFA0A8B4, 0.58f, true);

            // Warning lines
            drawScaledCenteredString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.modal_confirm_msg1"), modalX + modalW / 2.0f, modalY + 66, 0xFFEAE4D6, 0.66f);
            // The warning lines are drawn only with a candidate. Without one, the popup shows just
            // its header and buttons.
            drawScaledCenteredString(guiGraphics, net.minecraft.network.chat.Component.m_237115_("gui.nicelight_epic_combatants.modal_confirm_warning"), modalX + modalW / 2.0f, modalY + 78, 0xFFD48458, 0.60f);
        }

        guiGraphics.m_280262_(); // Post-modal flush
    }


    @Override
    public void m_7379_() {
        // A completion card sends its claim on close, so closing with Escape still claims once.
        if (packet.isCompletion) {
            claimReward();
        } else {
            // Other dialogue cards send "epicquest close <entityId>"; the hired slate sends
            // nothing on close.
            if (!packet.isHiredByMe && net.minecraft.client.Minecraft.m_91087_().f_91074_ != null) {
                net.minecraft.client.Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("epicquest close " + packet.entityId);
            }
        }
        // The base close runs last, after any command has been sent.
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        // Returning false from this override keeps a single-player game running while the screen
        // is open.
        return false;
    }

    /**
     * A button with its own flat drawing: the fill, a 1-pixel border and centered scaled text,
     * with colors chosen by the f_93623_ flag and hover.
     */
    public static class GoldTrimButton extends Button {
        /**
         * Not final, so the stance buttons can be recolored in place through setAccentColor.
         */
        private int accentColor;
        /**
         * Text scale for the label only. The button's clickable area stays at its full size.
         */
        private final float textScale;

        public GoldTrimButton(int x, int y, int width, int height, net.minecraft.network.chat.Component message,
                              net.minecraft.client.gui.components.Button.OnPress onPress, int accentColor, float textScale) {
            super(x, y, width, height, message, onPress, net.minecraft.client.gui.components.Button.f_252438_);
            this.accentColor = accentColor;
            this.textScale = textScale;
        }

        public void setAccentColor(int accentColor) {
            this.accentColor = accentColor;
        }

        @Override
        public void m_87963_(net.minecraft.client.gui.GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.m_91087_();
            // Hover counts only while f_93623_ is true, so a disabled button never shows hover
            // colors.
            boolean hovered = this.m_198029_() && this.f_93623_;

            // Disabled buttons get a flat translucent fill. Active ones get a lighter fill when
            // hovered.
            if (!this.f_93623_) {
                guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0x99101216);
            } else {
                if (hovered) {
                    guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0xEE2A2518);
                } else {
                    guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0xEE1A1D24);
                }
            }

            // The border follows the same state order as the fill: disabled, then hovered, then
            // normal.
            int borderColor;
            if (!this.f_93623_) {
                borderColor = 0xFF30333C;
            } else if (hovered) {
                borderColor = 0xFFC29B38;
            } else {
                borderColor = 0xFF424754;
            }

            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, borderColor);
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, borderColor);
            guiGraphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, borderColor);
            guiGraphics.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, borderColor);

            // The 1-pixel top highlight is drawn only on active buttons that are not hovered.
            if (this.f_93623_ && !hovered) {
                guiGraphics.m_280509_(this.m_252754_() + 1, this.m_252907_() + 1, this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + 2, 0x18FFFFFF);
            }

            // The accent color is used only in the normal state; disabled and hovered states use
            // fixed text colors.
            int textColor;
            if (!this.f_93623_) {
                textColor = 0xFF888888;
            } else if (hovered) {
                textColor = 0xFFFFFFFF;
            } else {
                textColor = accentColor;
            }

            // Scaled text is centered on the button by working in scaled space, where both center
            // coordinates are divided by the scale.
            if (this.textScale != 1.0f) {
                guiGraphics.m_280168_().m_85836_();
                float invScale = 1.0f / this.textScale;
                guiGraphics.m_280168_().m_85841_(this.textScale, this.textScale, 1.0f);
                
                float centerX = (this.m_252754_() + (this.f_93618_ / 2.0f)) * invScale;
                // The label height is taken as 9 pixels times the scale: an 18-pixel button at y =
                // 100 and scale 0.85 gives (100 + 5.175) / 0.85, about 123.7, drawn at 123.
                float centerY = (this.m_252907_() + ((this.f_93619_ - 9.0f * this.textScale) / 2.0f)) * invScale;
                
                guiGraphics.m_280653_(minecraft.f_91062_, this.m_6035_(), (int) centerX, (int) centerY, textColor);
                guiGraphics.m_280168_().m_85849_();
            } else {
                // At scale 1 the label is taken as 8 pixels high: a 20-pixel button at y = 100
                // draws text at 106.
                int centerY = this.m_252907_() + (this.f_93619_ - 8) / 2;
                guiGraphics.m_280653_(minecraft.f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, centerY, textColor);
            }
        }
    }
}
