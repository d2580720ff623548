/*
 * Static pass-through methods that hand coin sound requests to CurrencyCoinItem with the same
 * arguments. The only logic of its own is in the Vec3 overload, which splits the position into
 * three coordinates and does nothing when the position is null.
 */
package com.daldania.nicelight.epiccombatants.sound;

import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Helper that forwards coin sound requests to CurrencyCoinItem.
 */
public class CoinSoundHelper {

    public static void playCoinClink(Level level, Vec3 pos, CurrencyCoinItem.CoinType tier) {
        // A null position ends the call before CurrencyCoinItem is reached, so no clink is
        // requested.
        if (pos == null) return;
        CurrencyCoinItem.playCoinClink(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, tier);
    }

    public static void playCoinClink(Player player, CurrencyCoinItem.CoinType tier) {
        CurrencyCoinItem.playCoinClink(player, tier);
    }

    public static void playTradeSuccessSound(Player player, CurrencyCoinItem.CoinType highestTier) {
        CurrencyCoinItem.playTradeSuccessSound(player, highestTier);
    }

    public static void playCoinDepositSound(Player player) {
        CurrencyCoinItem.playCoinDepositSound(player);
    }

    public static void playCoinConvertSound(Player player, CurrencyCoinItem.CoinType tier) {
        CurrencyCoinItem.playCoinConvertSound(player, tier);
    }
}
