// Stand-in for Numismatic Overhaul's CurrencyHelper: money is its coin items in the inventory
// (numismaticoverhaul:bronze_coin 1, silver_coin 100, gold_coin 10000).
package tallestred.numismaticoverhaul.currency;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class CurrencyHelper {
    private static final String[] COINS = {"gold_coin", "silver_coin", "bronze_coin"};
    private static final long[] VALUES = {10000L, 100L, 1L};

    private static long value(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !"numismaticoverhaul".equals(id.m_135827_())) return 0;
        for (int i = 0; i < COINS.length; i++) if (COINS[i].equals(id.m_135815_())) return VALUES[i];
        return 0;
    }

    /**
     * allowPurse is ignored and only coin stacks in the main inventory list are summed, unlike
     * Numismatic Overhaul, whose flag decides whether money bag contents count too.
     */
    public static long getMoneyInInventory(Player player, boolean allowPurse) {
        long total = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) total += value(stack) * stack.m_41613_();
        return total;
    }

    /** Takes coins (largest that fit first, then breaks a larger one) and gives change in coins; false if not enough. */
    public static boolean deduceFromInventory(Player player, long value) {
        if (getMoneyInInventory(player, false) < value) return false;
        List<ItemStack> items = player.m_150109_().f_35974_;
        long remaining = value;
        for (int c = 0; c < COINS.length && remaining > 0; c++) {
            for (ItemStack stack : items) {
                long v = value(stack);
                while (v == VALUES[c] && v <= remaining && !stack.m_41619_()) {
                    stack.m_41774_(1);
                    remaining -= v;
                }
            }
        }
        for (ItemStack stack : items) { // smaller coins did not cover it: break a larger one
            long v = value(stack);
            while (remaining > 0 && v > 0 && !stack.m_41619_()) {
                stack.m_41774_(1);
                remaining -= v;
            }
        }
        long change = -remaining;
        for (int c = 0; c < COINS.length && change > 0; c++) {
            Item coin = ForgeRegistries.ITEMS.getValue(new ResourceLocation("numismaticoverhaul", COINS[c]));
            long n = change / VALUES[c];
            if (coin == null || n == 0) continue;
            change -= n * VALUES[c];
            ItemStack give = new ItemStack(coin, (int) n);
            if (!player.m_150109_().m_36054_(give)) player.m_36176_(give, false);
        }
        return true;
    }
}
