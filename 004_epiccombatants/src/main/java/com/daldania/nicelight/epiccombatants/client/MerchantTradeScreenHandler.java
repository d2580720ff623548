/*
 * Adds client-only behaviour to the vanilla merchant screen: a scaled hint line inside the
 * container, a wallet tab drawn above it, and its own handling of clicks on trade rows. The
 * selected offer and the scroll position are read and written on the screen through two reflected
 * int fields, which are looked up once and shared by all handlers. A click on a trade row selects
 * the offer locally, moves cost items between the inventory and the two cost slots at once, and
 * sends one ServerboundQuickTradePacket carrying the trade index and a mode number. Coin amounts
 * come from a mirror filled by updateClientWealth; opening a merchant screen clears its synced
 * flag, so the tab reads the local player until new values arrive.
 */
package com.daldania.nicelight.epiccombatants.client;

import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;
import com.daldania.nicelight.epiccombatants.network.ModMessages;
import com.daldania.nicelight.epiccombatants.network.ServerboundQuickTradePacket;
import com.daldania.nicelight.epiccombatants.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

/**
 * Client-side handler for MerchantScreen: draws a centered hint inside the container,
 * a wallet tab above it, and handles trade selection clicks.
 *
 * Trade selection is sent to the server as a single ServerboundQuickTradePacket.
 */
@Mod.EventBusSubscriber(modid = "nicelight_epic_combatants", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class MerchantTradeScreenHandler {

    /**
     * The hint is a translation key, so its pixel width depends on the active language and is
     * measured each time it is drawn.
     */
    private static final Component HINT_TEXT = Component.m_237115_(
            "gui.nicelight_epic_combatants.trade_click_hint");

    // --- Reflection helpers ---
    private static Field shopItemField = null;
    private static Field scrollOffField = null;
    private static boolean fieldsInitialized = false;

    /**
     * Resolves both fields on the first call only; later calls return at once even if a lookup
     * failed and left a field null, so every reader checks for null and falls back to a default.
     */
    private static void initFields() {
        if (fieldsInitialized) return;
        // The flag is set before any lookup, so a failing lookup is not retried on every frame or
        // click.
        fieldsInitialized = true;
        try {
            // Tries the mapped field name first and the plain name only if that throws; the scroll
            // field below follows the same pattern.
            shopItemField = ObfuscationReflectionHelper.findField(MerchantScreen.class, "f_99117_");
            shopItemField.setAccessible(true);
        } catch (Throwable t) {
            try {
                shopItemField = MerchantScreen.class.getDeclaredField("shopItem");
                shopItemField.setAccessible(true);
            } catch (Throwable ignored) {}
        }
        try {
            scrollOffField = ObfuscationReflectionHelper.findField(MerchantScreen.class, "f_99119_");
            scrollOffField.setAccessible(true);
        } catch (Throwable t) {
            try {
                scrollOffField = MerchantScreen.class.getDeclaredField("scrollOff");
                scrollOffField.setAccessible(true);
            } catch (Throwable ignored) {}
        }
        // Runs only while a field is still null: it collects every non-static int field in
        // declaration order and keeps exact name matches. Otherwise it assigns the first collected
        // field to the selection and the second to the scroll offset.
        if (shopItemField == null || scrollOffField == null) {
            try {
                List<Field> intFields = new ArrayList<>();
                for (Field f : MerchantScreen.class.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                        f.setAccessible(true);
                        intFields.add(f);
                        if (f.getName().equals("shopItem") || f.getName().equals("f_99117_")) {
                            shopItemField = f;
                        } else if (f.getName().equals("scrollOff") || f.getName().equals("f_99119_")) {
                            scrollOffField = f;
                        }
                    }
                }
                if (shopItemField == null && intFields.size() > 0) {
                    shopItemField = intFields.get(0);
                }
                if (scrollOffField == null && intFields.size() > 1) {
                    scrollOffField = intFields.get(1);
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Returns the list scroll offset clamped to 0..size-7, because seven rows are visible; with 10
     * offers and a stored 5, the maximum is 3, so it returns 3. It returns 0 when the field is
     * missing, the read fails, or there are seven offers or fewer.
     */
    private static int getScrollOff(MerchantScreen screen) {
        initFields();
        if (scrollOffField != null) {
            try {
                int val = scrollOffField.getInt(screen);
                MerchantOffers offers = ((MerchantMenu) ((Object) screen.m_6262_())).m_40075_();
                int maxScroll = offers != null && offers.size() > 7 ? offers.size() - 7 : 0;
                return Math.max(0, Math.min(maxScroll, val));
            } catch (Throwable ignored) {}
        }
        return 0;
    }

    /**
     * Writes the selected offer index clamped to 0..size-1, so 4 offers and a value of 9 store 3;
     * an empty or null offer list stores 0. Does nothing if the field could not be found.
     */
    private static void setShopItem(MerchantScreen screen, int val) {
        initFields();
        if (shopItemField != null) {
            try {
                MerchantOffers offers = ((MerchantMenu) ((Object) screen.m_6262_())).m_40075_();
                int max = offers != null && !offers.isEmpty() ? offers.size() - 1 : 0;
                int clamped = Math.max(0, Math.min(max, val));
                shopItemField.setInt(screen, clamped);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Before each frame, a stored selection outside 0..size-1 is reset to 0, so the draw that
     * follows sees an index inside the offer list; a null or empty list skips the check.
     */
    @SubscribeEvent
    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        if ((Object) event.getScreen() instanceof MerchantScreen merchantScreen) {
            MerchantMenu menu = (MerchantMenu) (Object) merchantScreen.m_6262_();
            MerchantOffers offers = menu.m_40075_();
            if (offers == null || offers.isEmpty()) return;

            initFields();
            if (shopItemField != null) {
                try {
                    int cur = shopItemField.getInt(merchantScreen);
                    if (cur < 0 || cur >= offers.size()) {
                        shopItemField.setInt(merchantScreen, 0);
                    }
                } catch (Throwable ignored) {}
            }
        }
    }

    // --- Client Wallet Mirror ---
    private static int clientPlatinum = 0;
    private static int clientGold = 0;
    private static int clientSilver = 0;
    private static int clientBronze = 0;
    /**
     * While false, the mirrored counts are not used and the wallet tab computes them from the
     * local player instead.
     */
    private static boolean wealthSynced = false;

    /**
     * Stores the four coin counts and marks the mirror synced; they are shown until the next
     * merchant screen init clears the flag.
     */
    public static void updateClientWealth(int platinum, int gold, int silver, int bronze) {
        clientPlatinum = platinum;
        clientGold = gold;
        clientSilver = silver;
        clientBronze = bronze;
        wealthSynced = true;
    }

    @SubscribeEvent
    public static void onContainerForeground(ContainerScreenEvent.Render.Foreground event) {
        if ((Object) event.getContainerScreen() instanceof MerchantScreen merchantScreen) {
            GuiGraphics guiGraphics = event.getGuiGraphics();
            Font font = Minecraft.m_91087_().f_91062_;
            if (font == null) return;

            int textWidth = font.m_92852_(HINT_TEXT);
            float maxAvailableWidth = 86.0f; 
            // The hint is shrunk to fit 86 pixels but never enlarged: a 172-pixel text gets scale
            // 0.5, and anything up to 86 pixels keeps 1.
            float scale = Math.min(1.0f, maxAvailableWidth / (float) textWidth);

            PoseStack pose = guiGraphics.m_280168_();
            pose.m_85836_();
            // Moves shrunk text down by half the height it lost from a 9-pixel line, keeping it
            // vertically centred; at scale 0.5 the offset is 6 + 2.25 = 8.25.
            float yOffset = 6 + (9 * (1.0f - scale) / 2.0f);
            pose.m_252880_(49, yOffset, 0);
            pose.m_85841_(scale, scale, 1.0f);
            // The origin was placed at x=49 before scaling, so drawing from minus half the
            // unscaled width centres the text on that point at any scale.
            guiGraphics.m_280614_(font, HINT_TEXT, -textWidth / 2, 0, 0x404040, false);
            pose.m_85849_();
        }
    }

    /**
     * Draws the wallet tab after the screen itself so it sits above the container, and adds the
     * tooltip only while the mouse is over the tab.
     */
    @SubscribeEvent
    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        if ((Object) event.getScreen() instanceof MerchantScreen merchantScreen) {
            double mouseX = event.getMouseX();
            double mouseY = event.getMouseY();
            int leftPos = merchantScreen.getGuiLeft();
            int topPos = merchantScreen.getGuiTop();
            Font font = merchantScreen.getMinecraft().f_91062_;
            if (font == null) return;
            GuiGraphics guiGraphics = event.getGuiGraphics();

            int plat = clientPlatinum;
            int gold = clientGold;
            int silver = clientSilver;
            int bronze = clientBronze;
            // Until updateClientWealth runs after this screen opened, the counts come from
            // CurrencyCoinItem.getCoinBreakdown for the local player, read as platinum, gold,
            // silver and bronze from indices 0 to 3.
            if (!wealthSynced && Minecraft.m_91087_().f_91074_ != null) {
                int[] b = CurrencyCoinItem.getCoinBreakdown(Minecraft.m_91087_().f_91074_);
                plat = b[0];
                gold = b[1];
                silver = b[2];
                bronze = b[3];
            }

            int tabX = leftPos + 68;
            // The tab sits 22 pixels above the container top, but never above y=2, so it stays on
            // screen when the container is near the top edge.
            int tabY = Math.max(2, topPos - 22);
            int tabWidth = 205;
            int tabHeight = 21;

            // The fill is drawn first, then two outlines one pixel apart form a double border over
            // it.
            guiGraphics.m_280509_(tabX, tabY, tabX + tabWidth, tabY + tabHeight, 0xF215110C);
            guiGraphics.m_280637_(tabX, tabY, tabWidth, tabHeight, 0xFF8D6B3C);
            guiGraphics.m_280637_(tabX + 1, tabY + 1, tabWidth - 2, tabHeight - 2, 0xFF2C2216);

            // curX moves left to right: the label width plus 3, then for each coin 17 pixels for
            // the icon and the number's width plus 5 before the next icon. Bronze is last, so
            // nothing advances after it.
            int curX = tabX + 5;
            int textY = tabY + 6;
            int itemY = tabY + 2;

            String label = Component.m_237115_("gui.nicelight_epic_combatants.wallet_tab_label").getString();
            guiGraphics.m_280056_(font, label, curX, textY, 0xFFEEDDAA, true);
            curX += font.m_92895_(label) + 3;

            guiGraphics.m_280480_(new ItemStack((ItemLike) ModItems.PLATINUM_COIN.get()), curX, itemY);
            curX += 17;
            String platStr = String.valueOf(plat);
            guiGraphics.m_280056_(font, platStr, curX, textY, 0xFF55FFFF, true);
            curX += font.m_92895_(platStr) + 5;

            guiGraphics.m_280480_(new ItemStack((ItemLike) ModItems.GOLD_COIN.get()), curX, itemY);
            curX += 17;
            String goldStr = String.valueOf(gold);
            guiGraphics.m_280056_(font, goldStr, curX, textY, 0xFFFFD700, true);
            curX += font.m_92895_(goldStr) + 5;

            guiGraphics.m_280480_(new ItemStack((ItemLike) ModItems.SILVER_COIN.get()), curX, itemY);
            curX += 17;
            String silverStr = String.valueOf(silver);
            guiGraphics.m_280056_(font, silverStr, curX, textY, 0xFFFFFFFF, true);
            curX += font.m_92895_(silverStr) + 5;

            guiGraphics.m_280480_(new ItemStack((ItemLike) ModItems.BRONZE_COIN.get()), curX, itemY);
            curX += 17;
            String bronzeStr = String.valueOf(bronze);
            guiGraphics.m_280056_(font, bronzeStr, curX, textY, 0xFFE59866, true);

            // The hover test includes the tab's edge pixels on all four sides.
            if (mouseX >= tabX && mouseX <= tabX + tabWidth && mouseY >= tabY && mouseY <= tabY + tabHeight) {
                // Each coin counts as ten of the next lower one: 1 platinum, 2 gold, 3 silver and
                // 4 bronze total 1234. The long literals make the sum long, so large counts do not
                // overflow int.
                long totalBronze = plat * 1000L + gold * 100L + silver * 10L + bronze;
                List<Component> tooltip = new ArrayList<>();
                tooltip.add(Component.m_237115_("gui.nicelight_epic_combatants.wallet_tooltip_title"));
                tooltip.add(Component.m_237110_("gui.nicelight_epic_combatants.wallet_tooltip_platinum", plat));
                tooltip.add(Component.m_237110_("gui.nicelight_epic_combatants.wallet_tooltip_gold", gold));
                tooltip.add(Component.m_237110_("gui.nicelight_epic_combatants.wallet_tooltip_silver", silver));
                tooltip.add(Component.m_237110_("gui.nicelight_epic_combatants.wallet_tooltip_bronze", bronze));
                tooltip.add(Component.m_237113_("§8§m------------------------"));
                tooltip.add(Component.m_237110_("gui.nicelight_epic_combatants.wallet_tooltip_total", totalBronze));
                tooltip.add(Component.m_237115_("gui.nicelight_epic_combatants.wallet_tooltip_auto_calc"));
                tooltip.add(Component.m_237115_("gui.nicelight_epic_combatants.wallet_tooltip_auto_convert"));
                event.getGuiGraphics().m_280666_(font, tooltip, (int) mouseX, (int) mouseY);
            }
        }
    }

    // --- Trade Selection ---

    private static int lastSelectedTradeIndex = -1;

    /**
     * Each time a merchant screen opens, this forgets the last selected row, so the first click on
     * any row counts as a new selection. It also clears wealthSynced, so the tab uses the local
     * fallback until fresh values arrive.
     */
    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if ((Object) event.getScreen() instanceof MerchantScreen) {
            lastSelectedTradeIndex = -1;
            wealthSynced = false;
        }
    }

    // --- Client-side item movement ---

    /**
     * Immediately move items in the client's MerchantMenu to match the new trade selection.
     */
    private static void clientMoveItems(MerchantScreen screen, MerchantOffer offer) {
        // Order matters: the cost slots are emptied back into the inventory first, so the new
        // costs go into empty slots and the items just returned can be taken again.
        if (offer == null) return;
        MerchantMenu menu = (MerchantMenu) (Object) screen.m_6262_();
        // Return existing cost items from slots 0-1 to player inventory
        clientReturnSlot(menu, 0);
        clientReturnSlot(menu, 1);
        // Place cost A from player inventory into slot 0
        clientMoveCostToSlot(menu, 0, offer.m_45358_());
        // Place cost B from player inventory into slot 1
        clientMoveCostToSlot(menu, 1, offer.m_45364_());
    }

    /**
     * Moves a cost slot's stack into menu slots 3 to 38 and stops once the stack is empty. The
     * cost slot is set empty after the scan.
     */
    private static void clientReturnSlot(MerchantMenu menu, int slotIndex) {
        Slot slot = menu.m_38853_(slotIndex);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            // The empty-slot check comes first, so an empty slot ahead of a partial match takes
            // the whole remainder as a copy. A matching stack below its limit is topped up: 40
            // items onto a stack of 50 with a limit of 64 moves 14 and leaves 26 for later slots.
            for (int i = 3; i < 39 && !stack.m_41619_(); i++) {
                Slot invSlot = menu.m_38853_(i);
                ItemStack invStack = invSlot.m_7993_();
                if (invStack.m_41619_()) {
                    invSlot.m_5852_(stack.m_41777_());
                    stack.m_41764_(0);
                } else if (ServerboundQuickTradePacket.isMatchingCost(stack, invStack)
                        && invStack.m_41613_() < invSlot.m_5866_(invStack)) {
                    int space = invSlot.m_5866_(invStack) - invStack.m_41613_();
                    int move = Math.min(space, stack.m_41613_());
                    invStack.m_41769_(move);
                    stack.m_41774_(move);
                    invSlot.m_6654_();
                }
            }
            slot.m_5852_(ItemStack.f_41583_);
        }
    }

    /**
     * Pulls up to the cost's count from slots 3 to 38 in slot order, taking only stacks that
     * ServerboundQuickTradePacket.isMatchingCost accepts. For a cost of 20 with matching stacks of
     * 12 and 15, it takes 12, then 8, and leaves 7; with too few matching items the slot gets what
     * there is. A null or empty cost leaves the slot untouched.
     */
    private static void clientMoveCostToSlot(MerchantMenu menu, int targetSlotIndex, ItemStack cost) {
        if (cost == null || cost.m_41619_()) return;
        int needed = cost.m_41613_();
        int moved = 0;
        for (int i = 3; i < 39 && moved < needed; i++) {
            Slot invSlot = menu.m_38853_(i);
            ItemStack invStack = invSlot.m_7993_();
            if (!invStack.m_41619_() && ServerboundQuickTradePacket.isMatchingCost(cost, invStack)) {
                int take = Math.min(needed - moved, invStack.m_41613_());
                Slot targetSlot = menu.m_38853_(targetSlotIndex);
                ItemStack targetStack = targetSlot.m_7993_();
                // The first portion becomes a new stack copied from the inventory item with the
                // taken count; later portions are added to that stack.
                if (targetStack.m_41619_()) {
                    ItemStack newStack = invStack.m_41777_();
                    newStack.m_41764_(take);
                    targetSlot.m_5852_(newStack);
                } else {
                    targetStack.m_41769_(take);
                    targetSlot.m_5852_(targetStack);
                }
                invStack.m_41774_(take);
                // An emptied source slot is set to the empty stack; a partly used one is only
                // marked changed.
                if (invStack.m_41619_()) {
                    invSlot.m_5852_(ItemStack.f_41583_);
                } else {
                    invSlot.m_6654_();
                }
                moved += take;
            }
        }
    }

    @SubscribeEvent
    public static void onScreenMouseClicked(ScreenEvent.MouseButtonPressed.Pre event) {
        if ((Object) event.getScreen() instanceof MerchantScreen merchantScreen) {
            // Only left clicks are handled here; other buttons reach the screen unchanged.
            if (event.getButton() != 0) return;

            int leftPos = merchantScreen.getGuiLeft();
            int topPos = merchantScreen.getGuiTop();
            double mouseX = event.getMouseX();
            double mouseY = event.getMouseY();

            // The hit box runs from leftPos+5 to leftPos+93 inclusive across, and from topPos+16
            // to topPos+156 exclusive down: seven rows of 20 pixels.
            int tradeListLeft = leftPos + 5;
            int tradeListRight = leftPos + 5 + 88;
            int tradeListTop = topPos + 16;
            int tradeListBottom = tradeListTop + 140;

            if (mouseX < tradeListLeft || mouseX > tradeListRight
                    || mouseY < tradeListTop || mouseY >= tradeListBottom) return;

            // A click at topPos+57 is 41 pixels down the list, giving row 2; with a scroll offset
            // of 3 it selects offer 5.
            int rowIndex = (int) ((mouseY - tradeListTop) / 20);
            if (rowIndex < 0 || rowIndex >= 7) return;

            int scrollOff = getScrollOff(merchantScreen);
            int tradeIndex = rowIndex + scrollOff;

            MerchantOffers offers = ((MerchantMenu) (Object) merchantScreen.m_6262_()).m_40075_();
            if (offers == null || offers.isEmpty()) return;
            // A row past the last offer, such as a blank row under a short list, is ignored, and
            // the click passes through to the screen.
            if (tradeIndex < 0 || tradeIndex >= offers.size()) return;

            MerchantOffer offer = offers.get(tradeIndex);
            // There are three outcomes. With tradeAll set, the row is selected, items are moved
            // and mode 2 is sent every time. Otherwise, a row other than the last selection is
            // selected, moved and sent with mode 0, and a repeat click on the same row sends only
            // mode 1 with no local changes. Every branch cancels the event, so the screen does not
            // handle the click a second time.
            boolean tradeAll = Screen.m_96638_();

            if (tradeAll) {
                lastSelectedTradeIndex = tradeIndex;
                ((MerchantMenu) (Object) merchantScreen.m_6262_()).m_40063_(tradeIndex);
                setShopItem(merchantScreen, tradeIndex);
                clientMoveItems(merchantScreen, offer);
                Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                ModMessages.sendToServer(new ServerboundQuickTradePacket(tradeIndex, 2));
                event.setCanceled(true);
            } else if (tradeIndex != lastSelectedTradeIndex) {
                lastSelectedTradeIndex = tradeIndex;
                ((MerchantMenu) (Object) merchantScreen.m_6262_()).m_40063_(tradeIndex);
                setShopItem(merchantScreen, tradeIndex);
                clientMoveItems(merchantScreen, offer);
                Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                ModMessages.sendToServer(new ServerboundQuickTradePacket(tradeIndex, 0));
                event.setCanceled(true);
            } else {
                Minecraft.m_91087_().m_91106_().m_120367_(
                        SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                ModMessages.sendToServer(new ServerboundQuickTradePacket(tradeIndex, 1));
                event.setCanceled(true);
            }
        }
    }
}
