// Stand-in for Minecraft's MenuScreens: screen constructors by menu type; the host opens a menu's screen with standinOpen.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.MerchantMenu;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        // Registering a type twice silently replaces the first constructor here, whereas the
        // game's MenuScreens throws on a duplicate.
        SCREENS.put(type, constructor);
    }

    /** Opens the screen registered for the menu's type (a MerchantMenu gets a MerchantScreen) on the client; null if none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen standinOpen(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return null;
        Inventory inventory = mc.f_91074_.m_150109_();
        ScreenConstructor constructor = SCREENS.get(type);
        Screen screen = constructor != null ? (Screen) constructor.m_96214_(menu, inventory, title)
                : menu instanceof MerchantMenu merchant ? new MerchantScreen(merchant, inventory, title) : null;
        if (screen == null) return null;
        mc.f_91074_.f_36096_ = menu;
        mc.m_91152_(screen);
        return screen;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
