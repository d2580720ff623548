/*
 * Client screen for the coin pouch menu. It draws the four stored coin counts, a deposit-all
 * button and one withdraw row per coin type, and each button sends a ServerboundPouchActionPacket
 * to the server. It also draws a grid of cells behind the player inventory. Counts are read from
 * getStored on the menu every frame, so the screen holds no coin state of its own. formatCompact
 * shortens large counts on the panel, while hover tooltips show the exact grouped figure.
 */
package com.daldania.nicelight.epiccombatants.client;

import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;
import com.daldania.nicelight.epiccombatants.menu.CoinPouchMenu;
import com.daldania.nicelight.epiccombatants.network.ModMessages;
import com.daldania.nicelight.epiccombatants.network.ServerboundPouchActionPacket;
import com.daldania.nicelight.epiccombatants.registry.ModItems;

import java.text.NumberFormat;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class CoinPouchScreen extends AbstractContainerScreen<CoinPouchMenu> {

    /**
     * Locale.US grouping gives comma separators whatever the player's locale, so 1234567 becomes
     * "1,234,567"; the panel and the tooltips share this formatter.
     */
    private static final NumberFormat FMT = NumberFormat.getInstance(Locale.US);

    public CoinPouchScreen(CoinPouchMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The background uses f_97726_ and f_97727_ as the panel width and height (176 by 186),
        // and f_97731_ is the y at which the inventory label is drawn.
        this.f_97726_ = 176;
        this.f_97727_ = 186;
        this.f_97731_ = 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // x and y are the panel's top-left corner. The deposit-all button placed from them sends
        // action 0 with zero type and amount, and it spans x+94 to x+168 and y+4 to y+16.
        int x = f_97735_;
        int y = f_97736_;

        // Deposit all button (top right).
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("gui.nicelight_epic_combatants.coin_pouch_deposit_all"),
                btn -> ModMessages.sendToServer(new ServerboundPouchActionPacket(0, 0, 0))
        ).m_252987_(x + 94, y + 4, 74, 12)
         .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.nicelight_epic_combatants.coin_pouch_deposit_all_tooltip")))
         .m_253136_());

        // Transfer rows: per type — 3 fixed buttons (1, 16, 64) + MAX button.
        int[] coinTypeIndices = {3, 2, 1, 0}; // rows top to bottom: platinum, gold, silver, bronze
        for (int i = 0; i < 4; i++) {
            // Copied into an effectively final local so each lambda captures its own row's coin
            // index instead of the loop counter.
            final int typeIndex = coinTypeIndices[i];
            // Rows sit 19 pixels apart from y+19 (i=0 gives y+19, i=3 gives y+76), one pixel below
            // the coin icons at y+18, 37, 56 and 75. Each button sends action 1 with the row's
            // type index and a count of 1, 16 or 64, and the * button sends -1 in place of a
            // count. The four buttons run from x+94 to x+168 with two-pixel gaps.
            int rowY = y + 18 + i * 19 + 1;

            // Fixed amount 1
            this.m_142416_(Button.m_253074_(
                    Component.m_237113_("1"),
                    btn -> ModMessages.sendToServer(new ServerboundPouchActionPacket(1, typeIndex, 1))
            ).m_252987_(x + 94, rowY, 16, 14).m_253136_());

            // Fixed amount 16
            this.m_142416_(Button.m_253074_(
                    Component.m_237113_("16"),
                    btn -> ModMessages.sendToServer(new ServerboundPouchActionPacket(1, typeIndex, 16))
            ).m_252987_(x + 112, rowY, 18, 14).m_253136_());

            // Fixed amount 64
            this.m_142416_(Button.m_253074_(
                    Component.m_237113_("64"),
                    btn -> ModMessages.sendToServer(new ServerboundPouchActionPacket(1, typeIndex, 64))
            ).m_252987_(x + 132, rowY, 18, 14).m_253136_());

            // MAX (* button)
            this.m_142416_(Button.m_253074_(
                    Component.m_237113_("*"),
                    btn -> ModMessages.sendToServer(new ServerboundPouchActionPacket(1, typeIndex, -1))
            ).m_252987_(x + 152, rowY, 16, 14)
             .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.nicelight_epic_combatants.coin_pouch_withdraw_max")))
             .m_253136_());
        }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;

        // Dark background
        g.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xF5181410);
        g.m_280637_(x, y, f_97726_, f_97727_, 0xFF8D6B3C);
        g.m_280637_(x + 1, y + 1, f_97726_ - 2, f_97727_ - 2, 0xFF352617);

        // Coins info panel (top section) background (76px high)
        g.m_280509_(x + 6, y + 17, x + f_97726_ - 6, y + 93, 0xD0100D0A);
        g.m_280637_(x + 6, y + 17, f_97726_ - 12, 76, 0xFF4A3821);

        // Platinum
        long plat = f_97732_.getStored(CurrencyCoinItem.CoinType.PLATINUM);
        g.m_280480_(new ItemStack((ItemLike) ModItems.PLATINUM_COIN.get()), x + 10, y + 18);
        // The count starts at x+30, beside the icon and five pixels below its top, and uses
        // formatCompact so large values fit the panel.
        g.m_280056_(f_96547_, formatCompact(plat), x + 30, y + 23, 0xFF55FFFF, true);

        // Gold
        long gold = f_97732_.getStored(CurrencyCoinItem.CoinType.GOLD);
        g.m_280480_(new ItemStack((ItemLike) ModItems.GOLD_COIN.get()), x + 10, y + 37);
        g.m_280056_(f_96547_, formatCompact(gold), x + 30, y + 42, 0xFFFFD700, true);

        // Silver
        long silver = f_97732_.getStored(CurrencyCoinItem.CoinType.SILVER);
        g.m_280480_(new ItemStack((ItemLike) ModItems.SILVER_COIN.get()), x + 10, y + 56);
        g.m_280056_(f_96547_, formatCompact(silver), x + 30, y + 61, 0xFFFFFFFF, true);

        // Bronze
        long bronze = f_97732_.getStored(CurrencyCoinItem.CoinType.BRONZE);
        g.m_280480_(new ItemStack((ItemLike) ModItems.BRONZE_COIN.get()), x + 10, y + 75);
        g.m_280056_(f_96547_, formatCompact(bronze), x + 30, y + 80, 0xFFE59866, true);

        // Main 3x9 grid slots (y position = topPos + 103)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Cells are 18 pixels wide at an 18-pixel pitch, so neighbours touch. Columns run
                // from x+7 to x+169, and rows start at y+103, 121 and 139.
                int slotX = x + 7 + col * 18;
                int slotY = y + 103 + row * 18;
                g.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0xFF2A231C);
                g.m_280637_(slotX, slotY, 18, 18, 0xFF554433);
            }
        }

        // Hotbar (y = topPos + 103 + 54 + 4 = topPos + 161)
        for (int col = 0; col < 9; col++) {
            int slotX = x + 7 + col * 18;
            // Sits 4 pixels under the third grid row, which ends at y+157.
            int slotY = y + 161;
            g.m_280509_(slotX, slotY, slotX + 18, slotY + 18, 0xFF2A231C);
            g.m_280637_(slotX, slotY, 18, 18, 0xFF554433);
        }
    }

    /**
     * Picks a unit by size. Below 10,000,000 it returns the exact grouped count, negatives
     * included. Above that it uses millions, billions or trillions with two decimals: 12,345,678
     * gives "12.35M" and 2,500,000,000 gives "2.50B". Values of 10^15 and above stay in T, so
     * 1,500,000,000,000,000 gives "1500.00T".
     */
    public static String formatCompact(long amount) {
        if (amount < 10_000_000L) {
            return FMT.format(amount);
        } else if (amount < 1_000_000_000L) {
            return String.format(Locale.US, "%.2fM", amount / 1_000_000.0);
        } else if (amount < 1_000_000_000_000L) {
            return String.format(Locale.US, "%.2fB", amount / 1_000_000_000.0);
        } else {
            return String.format(Locale.US, "%.2fT", amount / 1_000_000_000_000.0);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Title at x=8, y=6
        guiGraphics.m_280614_(f_96547_, this.f_96539_, 8, 6, 0xFFFFD700, true);
        // Player inventory label
        guiGraphics.m_280614_(f_96547_, this.f_169604_, 8, this.f_97731_, 0xFFC0A070, true);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The tooltips are drawn after the super render and m_280072_, so they come last in the
        // frame.
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        m_280072_(g, mouseX, mouseY);

        // Hover tooltips for coin panel icons
        int x = f_97735_;
        int y = f_97736_;
        // Each band spans 19 pixels, inclusive, starting at an icon top (y+18, 37, 56 or 75); the
        // last band ends at y+93, the bottom of the coin panel. The x range, x+10 to x+90, covers
        // both the icon and its count.
        if (mouseX >= x + 10 && mouseX <= x + 90) {
            if (mouseY >= y + 18 && mouseY <= y + 36) {
                long plat = f_97732_.getStored(CurrencyCoinItem.CoinType.PLATINUM);
                // The tooltip shows the exact count even when the panel shows it compacted, for
                // example 12,345,678 instead of 12.35M. The § codes color the coin name and switch
                // the number to white.
                g.m_280557_(f_96547_, Component.m_237113_("§b").m_7220_(Component.m_237115_("item.nicelight_epic_combatants.platinum_coin")).m_130946_(": §f" + FMT.format(plat)), mouseX, mouseY);
            } else if (mouseY >= y + 37 && mouseY <= y + 55) {
                long gold = f_97732_.getStored(CurrencyCoinItem.CoinType.GOLD);
                g.m_280557_(f_96547_, Component.m_237113_("§e").m_7220_(Component.m_237115_("item.nicelight_epic_combatants.gold_coin")).m_130946_(": §f" + FMT.format(gold)), mouseX, mouseY);
            } else if (mouseY >= y + 56 && mouseY <= y + 74) {
                long silver = f_97732_.getStored(CurrencyCoinItem.CoinType.SILVER);
                g.m_280557_(f_96547_, Component.m_237113_("§f").m_7220_(Component.m_237115_("item.nicelight_epic_combatants.silver_coin")).m_130946_(": §f" + FMT.format(silver)), mouseX, mouseY);
            } else if (mouseY >= y + 75 && mouseY <= y + 93) {
                long bronze = f_97732_.getStored(CurrencyCoinItem.CoinType.BRONZE);
                g.m_280557_(f_96547_, Component.m_237113_("§6").m_7220_(Component.m_237115_("item.nicelight_epic_combatants.bronze_coin")).m_130946_(": §f" + FMT.format(bronze)), mouseX, mouseY);
            }
        }
    }
}
