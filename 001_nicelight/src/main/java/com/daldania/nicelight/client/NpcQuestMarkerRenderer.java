/*
 * Draws a floating quest marker above an NPC or boss entity for the local player: a layered
 * diamond with an exclamation mark, plus the distance in metres. render maps the entity to an NPC
 * index from its registry id or its bossId. It then asks QuestManager, through the player's quest
 * capability, whether to show the marker. The drawing happens inside nested pose pushes, with
 * depth testing turned off when the buffer is a BufferSource. isFirstAvailableNewQuest is a
 * separate public check over the player's progress on lower NPC indices.
 */
package com.daldania.nicelight.client;

import com.daldania.nicelight.BossEntity;
import com.daldania.nicelight.quest.PlayerQuestData;
import com.daldania.nicelight.quest.PlayerQuestProvider;
import com.daldania.nicelight.quest.QuestManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

public final class NpcQuestMarkerRenderer {

    /**
     * Glyphs shared by every call; FRAME is drawn three times in different colours, with BANG on
     * top and outlined.
     */
    private static final Component FRAME = Component.m_237113_("◆");
    private static final Component BANG = Component.m_237113_("!");

    private NpcQuestMarkerRenderer() {}

    /**
     * Returns without drawing when f_91074_ is null, when the entity has no NPC index, or when the
     * player lacks the quest capability or QuestManager declines.
     */
    public static void render(BossEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight, Font font) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        int npcIndex = getNpcIndex(entity);
        if (npcIndex < 0) {
            return;
        }

        boolean shouldShow = minecraft.f_91074_.getCapability(PlayerQuestProvider.PLAYER_QUEST)
                .map(data -> shouldShowForNpc(data, minecraft.f_91074_, npcIndex))
                .orElse(false);
        if (!shouldShow) {
            return;
        }

        float distance = minecraft.f_91074_.m_20270_(entity);
        MultiBufferSource.BufferSource bufferSource = null;
        // When the buffer is a BufferSource, m_109911_ is called on it before depth testing is
        // disabled and again before depth testing is re-enabled; with any other buffer type the
        // depth state is left untouched.
        if (buffer instanceof MultiBufferSource.BufferSource source) {
            bufferSource = source;
            bufferSource.m_109911_();
            RenderSystem.disableDepthTest();
        }

        poseStack.m_85836_();
        // For an entity 1.8 tall, this lifts the marker 1.8*1.6+1.55 = 4.43 blocks.
        double heightOffset = getNpcIndex(entity) >= 0 ? entity.m_20206_() * 1.6D + 1.55D : entity.m_20206_() + 1.55D;
        poseStack.m_85837_(0.0D, heightOffset, 0.0D);
        poseStack.m_252781_(minecraft.m_91290_().m_253208_());

        // The scale grows with distance so the marker stays legible far away, clamped to
        // 0.18..1.35. For example, 2 m gives 0.176, raised to 0.18; 10 m gives 0.24; 150 m gives
        // 1.36, lowered to 1.35. The negative X and Y factors flip the font's axes so the glyphs
        // read upright.
        float markerScale = Math.max(0.18F, Math.min(1.35F, 0.16F + distance * 0.008F));
        poseStack.m_85841_(-markerScale, -markerScale, markerScale);
        int light = 0x00F000F0;

        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, -12.5F, 0.0F);
        poseStack.m_85841_(0.8F, 0.8F, 1.0F);
        Matrix4f diamondMatrix = poseStack.m_85850_().m_252922_();
        // Half of each text width is subtracted so the glyph is centred on the entity's axis.
        float frameX = -font.m_92852_(FRAME) / 2.0F;
        float bangX = -font.m_92852_(BANG) / 2.0F;
        // Three copies offset vertically, drawn dark, then orange, then yellow, give the diamond a
        // shaded edge.
        drawText(font, FRAME, frameX, 1.5F, 0xFF2B1400, 0, diamondMatrix, buffer, light);
        drawText(font, FRAME, frameX, -0.5F, 0xFFFF7A00, 0, diamondMatrix, buffer, light);
        drawText(font, FRAME, frameX, 0.5F, 0xFFFFD42A, 0, diamondMatrix, buffer, light);
        drawOutlined(font, BANG, bangX, -1.0F, 0xFFFFFFFF, 0xFF4A1C00, diamondMatrix, buffer, light);
        poseStack.m_85849_();

        // The distance is truncated, so 12.7 blocks shows as 12m.
        Component distanceText = Component.m_237113_((int) distance + "m");
        poseStack.m_85836_();
        float distX = 6.0F;
        poseStack.m_252880_(distX, -13.85F, 0.0F);
        poseStack.m_85841_(0.3F, 0.3F, 1.0F);
        Matrix4f textMatrix = poseStack.m_85850_().m_252922_();
        font.m_272077_(distanceText, 0.0F, 0.0F, 0xFF55FFFF, true, textMatrix, buffer, Font.DisplayMode.SEE_THROUGH, 0, light);
        poseStack.m_85849_();
        // Pops the outer push made after the height translation; every push must be matched before
        // the buffer handling below.
        poseStack.m_85849_();

        if (bufferSource != null) {
            bufferSource.m_109911_();
            RenderSystem.enableDepthTest();
        }
    }

    private static boolean shouldShowForNpc(PlayerQuestData data, Player player, int npcIndex) {
        return QuestManager.shouldShowMarker(player, data, npcIndex);
    }

    /**
     * Returns true when every NPC index below npcIndex is either finished (progress at or above
     * its quest limit) or unlocked and not abandoned; an npcIndex of 0 or less always returns
     * true. Index 4 is exempt while index 1's progress is below 3 or index 2 is unfinished, so in
     * that case a locked, unfinished index 4 does not block later indices.
     */
    public static boolean isFirstAvailableNewQuest(PlayerQuestData data, int npcIndex) {
        for (int i = 0; i < npcIndex; i++) {
            if (data.getProgress(i) < QuestManager.getQuestLimit(i)) {
                if (i == 4) {
                    if (data.getProgress(1) < 3 || data.getProgress(2) < QuestManager.getQuestLimit(2)) {
                        continue;
                    }
                }
                if (!data.isUnlocked(i) || data.isAbandoned(i)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void drawText(
            Font font,
            Component text,
            float x,
            float y,
            int color,
            int backgroundColor,
            Matrix4f matrix,
            MultiBufferSource buffer,
            int packedLight
    ) {
        font.m_272077_(text, x, y, color, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH, backgroundColor, packedLight);
    }

    /**
     * Four copies shifted one unit left, right, up and down in outlineColor form the outline, and
     * the text in color is drawn over them.
     */
    private static void drawOutlined(
            Font font,
            Component text,
            float x,
            float y,
            int color,
            int outlineColor,
            Matrix4f matrix,
            MultiBufferSource buffer,
            int packedLight
    ) {
        font.m_272077_(text, x - 1.0F, y, outlineColor, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH, 0, packedLight);
        font.m_272077_(text, x + 1.0F, y, outlineColor, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH, 0, packedLight);
        font.m_272077_(text, x, y - 1.0F, outlineColor, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH, 0, packedLight);
        font.m_272077_(text, x, y + 1.0F, outlineColor, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH, 0, packedLight);
        font.m_272077_(text, x, y, color, false, matrix, buffer, Font.DisplayMode.SEE_THROUGH, 0, packedLight);
    }

    /**
     * A registry path "npc_N" in the nicelight namespace gives N - 1, so npc_3 yields 2, and a
     * non-numeric suffix gives -1. Other entities use bossId 101..110, which maps to 0..9.
     * Anything else gets -1, which suppresses the marker.
     */
    private static int getNpcIndex(BossEntity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (id != null && "nicelight".equals(id.m_135827_()) && id.m_135815_().startsWith("npc_")) {
            try {
                return Integer.parseInt(id.m_135815_().substring(4)) - 1;
            } catch (NumberFormatException ignored) {
                return -1;
            }
        }
        // Boss id 101..110 ứng với NPC index 0..9
        if (entity.bossId >= 101 && entity.bossId <= 110) {
            return entity.bossId - 101;
        }
        return -1;
    }
}
