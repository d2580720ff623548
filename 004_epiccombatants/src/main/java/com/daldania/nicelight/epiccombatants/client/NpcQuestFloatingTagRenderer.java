/*
 * Draws, on the client, a small pill-shaped tag above an EpicNpcEntity showing the item its
 * current quest stage requires and how many of it mc.f_91074_ holds. onRenderNameTag filters the
 * entity through a chain of early returns and picks the quest entry from NpcQuestManager by combo
 * tier. It then lays out prefix text, an item icon and a count label in one row centred on the
 * origin. countPlayerItem supplies the held count, and fillQuad draws the background and border
 * rectangles. The label colours and the border switch between two schemes on whether that count
 * reaches requiredCount.
 */
package com.daldania.nicelight.epiccombatants.client;

import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.entity.npc.NpcBazaarMerchant;
import com.daldania.nicelight.epiccombatants.quest.NpcQuestManager;
import com.daldania.nicelight.epiccombatants.quest.QuestEntry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "nicelight_epic_combatants", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class NpcQuestFloatingTagRenderer {

    /**
     * Passed as the light value to every quad, text run and item draw below, so the whole tag uses
     * the same light value wherever the NPC stands.
     */
    private static final int FULL_BRIGHT = 15728880;

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        // Each check before the pose work is an early return, so an entity that fails any of them
        // gets no tag and the pose stack is never touched.
        if (!(event.getEntity() instanceof EpicNpcEntity npc)) return;

        // Exclude the BazaarMerchant
        if (npc instanceof NpcBazaarMerchant) return;

        if (!npc.m_6084_() || npc.m_20145_() || npc.isDeparting()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        // Distance culling (20 blocks)
        double distSq = mc.f_91063_.m_109153_().m_90583_().m_82557_(npc.m_20182_());
        // The squared distance is compared against 20 * 20 = 400, which avoids a square root; an
        // NPC 21 blocks away gives 441 and is skipped.
        if (distSq > 400) return;

        // Only show floating quest tag once the NPC's quest has been accepted
        if (!npc.isQuestAccepted()) return;
        List<QuestEntry> quests = NpcQuestManager.getQuestsForNpc(npc);
        // Combo tier counts from 1 while the list counts from 0: tier 1 selects quests.get(0), and
        // a tier of 0 or one past the list's end returns before get could throw.
        int stage = npc.getComboTier() - 1;
        if (stage < 0 || stage >= quests.size()) return;

        QuestEntry currentQuest = quests.get(stage);
        // A stage whose requiredItem is null or Items.f_41852_ has nothing to count, so no tag is
        // drawn for it.
        if (currentQuest.requiredItem == null || currentQuest.requiredItem == Items.f_41852_) {
            return;
        }

        ItemStack reqStack = new ItemStack(currentQuest.requiredItem);
        int reqCount = currentQuest.requiredCount;

        // Count what player has
        int heldCount = countPlayerItem(mc.f_91074_, reqStack);
        // Meeting the count exactly is enough: holding 8 of 8 gives the green OK label and border,
        // while 7 of 8 gives the gold one.
        boolean hasEnough = heldCount >= reqCount;

        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource bufferSource = event.getMultiBufferSource();

        // Matched by the m_85849_ call at the end of the method, with no return between them.
        poseStack.m_85836_();

        // Float 0.45 block above name tag
        float heightOffset = npc.m_278726_() + 0.45f;
        poseStack.m_85837_(0.0, heightOffset, 0.0);

        // Billboard: Rotate to face the player's camera
        poseStack.m_252781_(mc.m_91290_().m_253208_());

        // Compact dimensions
        float scale = 0.025f;
        poseStack.m_85841_(-scale, -scale, scale);

        Font font = mc.f_91062_;

        // Build label strings
        Component prefixText = Component.m_237113_("§e").m_7220_(reqStack.m_41786_()).m_130946_("§e: ");
        Component countText;
        if (hasEnough) {
            countText = Component.m_237113_("§a[ §f" + heldCount + "§a/§f" + reqCount + " §aOK ]");
        } else {
            countText = Component.m_237113_("§6[ §e" + heldCount + "§7/§6" + reqCount + " §6]");
        }

        int prefixWidth = font.m_92852_(prefixText);
        int countWidth = font.m_92852_(countText);

        int iconSize = 10;
        int gap = 3;

        // With prefixWidth 40 and countWidth 30, rectWidth is 40 + 3 + 10 + 3 + 30 = 86.
        int rectWidth = prefixWidth + gap + iconSize + gap + countWidth;
        int rectHeight = 12;

        // Halving centres the row on the origin: a width of 86 spans -43 to 43, and the height of
        // 12 spans -6 to 6.
        float startX = -rectWidth / 2.0f;
        float startY = -rectHeight / 2.0f;

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer background = bufferSource.m_6299_(RenderType.m_269058_());

        // ── Draw Pill Container ──
        float px = 4.5f;
        float py = 2.5f;
        int bgColor = 0xAA0C0D14; // dark semi-transparent (0xAA = 170/255 opacity)
        // The pill extends px and py past the content rectangle, so for the 86-wide row it runs
        // from -47.5 to 47.5 across and from -8.5 to 8.5 down.
        fillQuad(background, matrix, startX - px, startY - py, startX + rectWidth + px, startY + rectHeight + py, bgColor, FULL_BRIGHT);

        // Subtle outline border
        int borderColor = hasEnough ? 0xFF55FF55 : 0xFFD4AF37;
        float thickness = 0.8f;
        // Each border strip is thickness wide and lies inside the pill's outer edge, so the border
        // does not enlarge the pill.
        fillQuad(background, matrix, startX - px, startY - py, startX + rectWidth + px, startY - py + thickness, borderColor, FULL_BRIGHT); // Top
        fillQuad(background, matrix, startX - px, startY + rectHeight + py - thickness, startX + rectWidth + px, startY + rectHeight + py, borderColor, FULL_BRIGHT); // Bottom
        fillQuad(background, matrix, startX - px, startY - py, startX - px + thickness, startY + rectHeight + py, borderColor, FULL_BRIGHT); // Left
        fillQuad(background, matrix, startX + rectWidth + px - thickness, startY - py, startX + rectWidth + px, startY + rectHeight + py, borderColor, FULL_BRIGHT); // Right

        // ── Draw Text Labels ──
        float textY = startY + 2.0f;

        // Draw Prefix
        font.m_272077_(prefixText, startX, textY, 0xFFFFFFFF, false, matrix, bufferSource, Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);

        // Draw 3D Item Icon
        float itemX = startX + prefixWidth + gap + iconSize / 2.0f;
        // The icon is centred in its slot after the prefix and gap: with prefixWidth 40 and startX
        // -43, itemX = -43 + 40 + 3 + 5 = 5, and itemY is 0, the row's vertical centre.
        float itemY = startY + rectHeight / 2.0f;

        poseStack.m_85836_();
        poseStack.m_252880_(itemX, itemY, -0.05f);
        poseStack.m_85841_(9.0f, -9.0f, -9.0f);
        mc.m_91291_().m_269128_(reqStack, ItemDisplayContext.GUI, FULL_BRIGHT, OverlayTexture.f_118083_, poseStack, bufferSource, npc.m_9236_(), npc.m_19879_());
        poseStack.m_85849_();

        // Draw count
        float countStartX = startX + prefixWidth + gap + iconSize + gap;
        // countStartX is built from the same terms as rectWidth, so the count begins right after
        // the icon slot's trailing gap: -43 + 40 + 3 + 10 + 3 = 13 in the running example.
        font.m_272077_(countText, countStartX, textY, 0xFFFFFFFF, false, matrix, bufferSource, Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);

        poseStack.m_85849_();
    }

    /**
     * Returns 0 for a null player or when target.m_41619_() holds. Otherwise it sums the sizes of
     * the non-empty stacks in both lists whose item matches target's, so stacks of 64 and 10 give
     * 74.
     */
    private static int countPlayerItem(Player player, ItemStack target) {
        if (player == null || target.m_41619_()) return 0;
        int count = 0;
        // Main Inventory
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(target.m_41720_())) {
                count += stack.m_41613_();
            }
        }
        // Offhand
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_() && stack.m_150930_(target.m_41720_())) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Unpacks color as ARGB bytes scaled to 0..1, so 0xFF55FF55 gives a = 1, r = 85/255, g = 1 and
     * b = 85/255. It then emits the rectangle's four corners with that colour and light.
     */
    private static void fillQuad(VertexConsumer consumer, Matrix4f matrix, float x1, float y1, float x2, float y2, int color, int light) {
        float a = ((color >> 24) & 0xFF) / 255.0f;
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        // Corners go (x1,y2), (x2,y2), (x2,y1), (x1,y1), one loop around the rectangle, all at the
        // same z of 0.01.
        consumer.m_252986_(matrix, x1, y2, 0.01f).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_252986_(matrix, x2, y2, 0.01f).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_252986_(matrix, x2, y1, 0.01f).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
        consumer.m_252986_(matrix, x1, y1, 0.01f).m_85950_(r, g, b, a).m_85969_(light).m_5752_();
    }
}
