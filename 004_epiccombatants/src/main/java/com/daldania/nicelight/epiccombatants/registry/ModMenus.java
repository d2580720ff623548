/*
 * Registers the coin pouch's menu type. IForgeMenuType.create takes a CoinPouchMenu constructor
 * that also receives a data buffer, so the server can send extra data to the client when the menu
 * opens.
 */
package com.daldania.nicelight.epiccombatants.registry;

import com.daldania.nicelight.epiccombatants.menu.CoinPouchMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "nicelight_epic_combatants");

    public static final RegistryObject<MenuType<CoinPouchMenu>> COIN_POUCH_MENU = MENUS.register("coin_pouch_menu",
            () -> IForgeMenuType.create(CoinPouchMenu::new));
}
