package com.daldania.nicelight.events;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.BossEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Replaces boss bars whose names start with zero-width spaces with a framed bar. The number of
 * those leading characters is the boss id.
 */
@Mod.EventBusSubscriber(modid = "nicelight", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ClientBossHudEvent {

    // Lưu trữ tiến độ thanh khiên (Key: BossID, Value: Progress từ 0.0 đến 1.0)
    private static final Map<Integer, Float> shieldProgressMap = new HashMap<>();
    // Pass number in which each shield value was last stored (Key: BossID)
    private static final Map<Integer, Integer> shieldPassMap = new HashMap<>();
    private static int passCount = 0;
    /**
     * Caches whether each frame texture could be opened. Failures are cached too, so a texture
     * that was missing once is not checked again.
     */
    private static final Map<ResourceLocation, Boolean> readableTextures = new HashMap<>();

    /**
     * currentY is where the next custom frame goes. lastVanillaY is the previous bar's event y and
     * is used to spot the start of a new pass.
     */
    private static int currentY = -1;
    private static int lastVanillaY = -1;

    @SubscribeEvent
    public static void onRenderBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        int vanillaY = event.getY();
        BossEvent bossEvent = event.getBossEvent();
        String nameStr = bossEvent.m_18861_().getString();

        // Kiểm tra xem đây có phải là thanh khiên không
        // Cách nhận diện: tên có chứa "Shield"
        boolean isShield = nameStr != null && nameStr.contains("Shield");

        if (nameStr == null) return;

        // --- LOGIC TÍNH TOÁN Y ---
        // Chỉ tính toán Y cho thanh máu chính, không tính cho thanh khiên
        if (!isShield) {
            // A y no larger than the last one means the list restarted from the top, so reset.
            // Otherwise keep the larger of the game's y and our own 64 px step, since the game
            // moves only 5 px after a custom bar.
            if (lastVanillaY == -1 || vanillaY <= lastVanillaY) {
                currentY = vanillaY;
                passCount++;
            } else {
                if (vanillaY > currentY) {
                    currentY = vanillaY;
                }
            }
            lastVanillaY = vanillaY;
        }

        // --- GIẢI MÃ ID (Đọc số ẩn từ tên) ---
        int bossId = 0;
        // Counts leading U+200B characters only, so three markers give id 3. Zero means an
        // ordinary bar, which is left to the game.
        for (int i = 0; i < nameStr.length(); i++) {
            char c = nameStr.charAt(i);
            if (c == '\u200B') bossId++;
            else break;
        }

        // --- XỬ LÝ RIÊNG CHO THANH KHIÊN ---
        if (bossId > 0 && bossId <= 40 && isShield) {
            // Đây là thanh khiên -> Chỉ lưu dữ liệu và dấu hiệu rồi ẩn đi
            shieldProgressMap.put(bossId, bossEvent.m_142717_());
            shieldPassMap.put(bossId, passCount);
            // The shield bar is hidden and takes no space. Its value is read when the main bar
            // with the same id draws, so if the shield bar comes after that bar, the value shown
            // is one frame old. Entries are never removed here.
            event.setCanceled(true);
            event.setIncrement(0); // Không được đẩy vị trí của thanh bên dưới
            return;
        }

        // --- VẼ THANH MÁU CHÍNH ---
        if (bossId > 0 && bossId <= 40) {

            // Tắt thanh mặc định
            event.setCanceled(true);

            Minecraft mc = Minecraft.m_91087_();
            GuiGraphics guiGraphics = event.getGuiGraphics();
            int screenWidth = mc.m_91268_().m_85445_();

            // Vị trí gốc (Tọa độ đỉnh trên của thanh)
            int y = currentY + 19;

            PoseStack poseStack = guiGraphics.m_280168_();
            // Pushed before the z steps below and popped at the end, so the added 40 in z does not
            // carry into later drawing.
            poseStack.m_85836_(); // Lưu trạng thái ma trận

            // Tọa độ và kích thước khung
            int frameWidth = 256;
            int frameHeight = 64;
            // For example, a 480 px wide window gives x = (480 - 256) / 2 = 112.
            int x = (screenWidth - frameWidth) / 2;
            // The frame top is currentY - 1, since y adds 19 and this subtracts 20.
            int frameY = y - 20;

            BossHudConfig.Dimensions dim = BossHudConfig.getDimensions(bossId);

            int fillX = x + dim.fillX;
            int fillY = frameY + dim.fillY;
            int maxFillWidth = dim.fillWidth;
            int fillHeight = dim.fillHeight;
            // Moves the fill one pixel below the configured fillY, so it starts at frameY + 30.
            fillY = fillY + 1;

            float rawProgress = bossEvent.m_142717_();
            // NaN would pass through the clamp below unchanged, so it becomes 0 first.
            if (Float.isNaN(rawProgress)) rawProgress = 0.0f;
            float progress = Math.min(1.0f, Math.max(0.0f, rawProgress));

            // For example, progress 0.5 fills 88 of 176 px.
            int fillWidth = (int) (maxFillWidth * progress);
            int color = dim.color;

            String textureName;
            // Ids below 21 use the texture numbered one lower, so id 5 loads boss_bar_4.png.
            if (bossId >= 21) {
                textureName = "boss_bar_" + bossId + ".png";
            } else {
                textureName = "boss_bar_" + (bossId - 1) + ".png";
            }

            ResourceLocation frameLoc = new ResourceLocation("nicelight", "textures/gui/boss_bars/" + textureName);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

            // Without a readable texture, drawn rectangles stand in for the frame.
            if (canReadTexture(mc, frameLoc)) {
                guiGraphics.m_280163_(frameLoc, x, frameY, 0.0F, 0.0F, frameWidth, frameHeight, frameWidth, frameHeight);
            } else {
                drawFallbackFrame(guiGraphics, x, frameY, frameWidth, frameHeight);
            }

            // 3. Vẽ nền thanh máu: z +10
            poseStack.m_252880_(0.0F, 0.0F, 10.0F);
            // Each layer is raised 10 in z over the one before, so the background, fill, name and
            // shield draw over the frame in that order.
            guiGraphics.m_280509_(fillX, fillY, fillX + maxFillWidth, fillY + fillHeight, 0xFF1A1A1A);

            // 3. Vẽ thanh máu: z +10
            poseStack.m_252880_(0.0F, 0.0F, 10.0F);
            if (fillWidth > 0) {
                guiGraphics.m_280509_(fillX, fillY, fillX + fillWidth, fillY + fillHeight, color);
            }

            // 3. Vẽ tên Boss: z +10
            poseStack.m_252880_(0.0F, 0.0F, 10.0F);
            // The markers are stripped so they don't count toward the width used for centring.
            String cleanName = nameStr.replace("\u200B", "");
            int textWidth = mc.f_91062_.m_92895_(cleanName);
            guiGraphics.m_280056_(mc.f_91062_, cleanName, x + (frameWidth - textWidth) / 2, frameY + 12, 0xFFFFFF, true);

            // --- TÍCH HỢP THANH KHIÊN (BOSS SHIELD) ---
            // Kiểm tra xem có dữ liệu khiên lưu từ trước không
            poseStack.m_252880_(0.0F, 0.0F, 10.0F);
            Integer shieldPass = shieldPassMap.get(bossId);
            // A shield not stored in this pass or the one before is gone, so its value is dropped.
            if (shieldPass == null || shieldPass < passCount - 1) {
                shieldProgressMap.remove(bossId);
                shieldPassMap.remove(bossId);
            }
            float shieldProgress = shieldProgressMap.getOrDefault(bossId, -1.0f);
            // -1 marks that no shield was seen for this id, and then no shield line is drawn.
            boolean hasShield = shieldProgress >= 0.0f;
            if (hasShield) {
                float shieldProg = Math.min(1.0f, Math.max(0.0f, shieldProgress));
                int shieldFillWidth = (int)(maxFillWidth * shieldProg);
                // The shield is a 1 px line directly under the fill.
                int shieldY = fillY + fillHeight;
                int shieldHeight = 1;
                guiGraphics.m_280509_(fillX, shieldY, fillX + maxFillWidth, shieldY + shieldHeight, 0xFF444444);

                if (shieldFillWidth > 0) {
                    guiGraphics.m_280509_(fillX, shieldY,
                            fillX + shieldFillWidth, shieldY + shieldHeight, dim.shieldColor);
                }
            }

            // --- KẾT THÚC LỆNH VẼ ---
            RenderSystem.enableDepthTest();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            poseStack.m_85849_(); // Trả lại trạng thái ma trận

            // Cập nhật tọa độ cho thanh kế tiếp
            currentY += 64;

            // Yêu cầu game đẩy thanh boss tiếp theo xuống 5px
            event.setIncrement(5);
        }
    }

    private static boolean canReadTexture(Minecraft mc, ResourceLocation location) {
        return readableTextures.computeIfAbsent(location, key -> {
            try {
                Optional<Resource> resource = mc.m_91098_().m_213713_(key);
                if (resource.isEmpty()) {
                    return false;
                }

                // Opening and closing the stream shows the resource can be read, not just found.
                try (InputStream ignored = resource.get().m_215507_()) {
                    return true;
                }
            } catch (Exception ignored) {
                return false;
            }
        });
    }

    /**
     * Nested bands are inset 2, 4 and 8 px between y + 22 and y + 42. The innermost band, y + 30
     * to y + 34, is where the 4 px fill lands.
     */
    private static void drawFallbackFrame(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        guiGraphics.m_280509_(x, y + 22, x + width, y + 42, 0xCC080808);
        guiGraphics.m_280509_(x + 2, y + 24, x + width - 2, y + 40, 0xFF1A1A1A);
        guiGraphics.m_280509_(x + 4, y + 26, x + width - 4, y + 38, 0xFF3A0606);
        guiGraphics.m_280509_(x + 8, y + 30, x + width - 8, y + 34, 0xFF140000);
    }
}
