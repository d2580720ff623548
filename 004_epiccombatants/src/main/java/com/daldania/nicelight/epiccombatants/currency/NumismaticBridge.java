/*
 * Reads and spends Numismatic Overhaul money for this mod, expressing it in the mod's bronze units
 * by dividing or multiplying by a configured exchange rate. Every public money call first checks
 * isActive, which needs the other mod to be loaded and the bridge to be enabled in ModConfig.
 * Money is read from two sources, inventory coins through CurrencyHelper and the purse through
 * methods looked up by reflection, and spending drains the purse before the inventory. The loaded
 * flag and the reflected methods are static and are filled on first use, then reused.
 */
package com.daldania.nicelight.epiccombatants.currency;

import com.daldania.nicelight.epiccombatants.config.ModConfig;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import tallestred.numismaticoverhaul.currency.CurrencyHelper;

/**
 * Optional compatibility bridge for Numismatic Overhaul currency.
 */
public class NumismaticBridge {
    private static final Logger LOGGER = LogManager.getLogger(NumismaticBridge.class);
    private static final String MOD_ID = "numismaticoverhaul";
    /**
     * Null means not yet checked; the first isModLoaded call stores the ModList answer and later
     * calls reuse it.
     */
    private static Boolean isLoaded = null;

    public static boolean isModLoaded() {
        if (isLoaded == null) {
            isLoaded = ModList.get().isLoaded(MOD_ID);
        }
        return isLoaded;
    }

    public static boolean isActive() {
        if (!isModLoaded()) {
            return false;
        }
        try {
            ModConfig cfg = ModConfig.getInstance();
            return cfg.global.enable_numismatic_bridge;
        } catch (Throwable t) {
            return true; 
        }
    }

    public static int getExchangeRate() {
        try {
            ModConfig cfg = ModConfig.getInstance();
            int rate = cfg.global.numismatic_exchange_rate;
            // Zero or negative rates fall back to 100 raw units per bronze coin, which also keeps
            // the division in getConvertedWealth from dividing by zero.
            return rate > 0 ? rate : 100;
        } catch (Throwable t) {
            return 100;
        }
    }

    public static long getConvertedWealth(Player player) {
        if (!isActive() || player == null) {
            return 0L;
        }
        try {
            long rawMoney = NumismaticBridgeImpl.getRawMoney(player);
            if (rawMoney <= 0) return 0L;
            
            int rate = getExchangeRate();
            // Integer division drops the remainder: at rate 100, 250 raw units count as 2 bronze
            // and the other 50 are ignored.
            return rawMoney / rate;
        } catch (Throwable t) {
            LOGGER.warn("[NicelightEpicCombatants] Failed to read Numismatic Overhaul currency: {}", t.getMessage());
            return 0L;
        }
    }

    public static boolean deduceConvertedWealth(Player player, long bronzeCost) {
        if (!isActive() || player == null || bronzeCost <= 0) {
            return false;
        }
        try {
            int rate = getExchangeRate();
            // Converts back to raw units; for example, 3 bronze at rate 100 needs 300.
            long rawNeeded = bronzeCost * rate;
            return NumismaticBridgeImpl.deduceRawMoney(player, rawNeeded);
        } catch (Throwable t) {
            LOGGER.warn("[NicelightEpicCombatants] Failed to deduct Numismatic Overhaul currency: {}", t.getMessage());
            return false;
        }
    }

    private static class NumismaticBridgeImpl {
        private static Method getHolderMethod = null;
        private static Method getValueMethod = null;
        private static Method modifyMethod = null;
        private static boolean reflectionInitialized = false;

        private static void initPurseReflection() {
            if (reflectionInitialized) {
                return;
            }
            // Set before the lookups so that a failed lookup is not retried on later calls. The
            // methods then stay null and the purse is treated as absent.
            reflectionInitialized = true;
            try {
                Class<?> attacherClass = Class.forName("tallestred.numismaticoverhaul.cap.CurrencyHolderAttacher");
                getHolderMethod = attacherClass.getMethod("getExampleHolderUnwrap", Entity.class);

                Class<?> holderClass = Class.forName("tallestred.numismaticoverhaul.cap.CurrencyHolder");
                getValueMethod = holderClass.getMethod("getValue");
                modifyMethod = holderClass.getMethod("modify", long.class);
            } catch (Throwable t) {
                LOGGER.debug("[NicelightEpicCombatants] Purse capability reflection not available: {}", t.getMessage());
            }
        }

        private static Object getPurseHolder(Player player) {
            initPurseReflection();
            if (getHolderMethod == null || player == null) return null;
            try {
                // The receiver is null because the holder getter is invoked as a static method.
                return getHolderMethod.invoke(null, player);
            } catch (Throwable ignored) {
                return null;
            }
        }

        private static long getPurseValue(Object holder) {
            if (holder == null || getValueMethod == null) return 0L;
            try {
                Object result = getValueMethod.invoke(holder);
                // Only a Long result counts; any other result or a failed call reads as an empty
                // purse.
                if (result instanceof Long val) return val;
            } catch (Throwable ignored) {
            }
            return 0L;
        }

        private static void modifyPurse(Object holder, long amount) {
            if (holder == null) return;
            // Throws instead of returning quietly so that a purse that can be seen but not changed
            // is never counted as paid; deduceRawMoney catches this.
            if (modifyMethod == null) throw new IllegalStateException("Purse modify method not available");
            try {
                modifyMethod.invoke(holder, amount);
            } catch (Throwable t) {
                throw new IllegalStateException("Purse modify failed", t);
            }
        }

        private static long getRawMoney(Player player) {
            // Each source is read in its own try, so a failure in one adds nothing and the other
            // still counts.
            long total = 0;
            // Inventory coins
            try {
                total += CurrencyHelper.getMoneyInInventory(player, false);
            } catch (Throwable ignored) {}

            // Purse coins
            try {
                Object holder = getPurseHolder(player);
                if (holder != null) {
                    total += getPurseValue(holder);
                }
            } catch (Throwable ignored) {}

            return total;
        }

        private static boolean deduceRawMoney(Player player, long rawNeeded) {
            if (rawNeeded <= 0) return true;

            // Checks the combined balance first, so nothing is taken unless the purse and
            // inventory together cover the cost.
            long totalAvailable = getRawMoney(player);

            if (totalAvailable < rawNeeded) {
                return false;
            }

            long remaining = rawNeeded;

            // Take from the purse first, then from inventory coins
            try {
                Object holder = getPurseHolder(player);
                if (holder != null) {
                    long inPurse = getPurseValue(holder);
                    // For example, needing 300 with 120 in the purse takes all 120 and leaves 180
                    // for the inventory; with 400 in the purse it takes 300 and stops there.
                    if (inPurse >= remaining) {
                        modifyPurse(holder, -remaining);
                        return true;
                    } else if (inPurse > 0) {
                        modifyPurse(holder, -inPurse);
                        // remaining drops only after modifyPurse returns, so if the purse change
                        // throws, the full amount is still asked of the inventory.
                        remaining -= inPurse;
                    }
                }
            } catch (Throwable ignored) {}

            if (remaining > 0) {
                try {
                    // The method's result is whatever the inventory deduction reports.
                    return CurrencyHelper.deduceFromInventory(player, remaining);
                } catch (Throwable t) {
                    LOGGER.error("[NicelightEpicCombatants] Error deducting from inventory in Numismatic Overhaul: {}", t.getMessage());
                    return false;
                }
            }
            return true;
        }
    }
}
