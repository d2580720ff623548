// Stand-in for Minecraft's MenuType (host): a registered kind of menu that can make its client-side menu.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.registries.ForgeRegistries;

public class MenuType<T extends AbstractContainerMenu> {
    /** MERCHANT */
    public static final MenuType<MerchantMenu> f_39975_ = reg("merchant", MerchantMenu::new);
    /** SMITHING */
    public static final MenuType<SmithingMenu> f_39977_ = reg("smithing", SmithingMenu::new);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    /** create: the menu as the client side builds it. */
    public T m_39985_(int containerId, Inventory inventory) { return constructor.m_39994_(containerId, inventory); }

    private static <T extends AbstractContainerMenu> MenuType<T> reg(String id, MenuSupplier<T> supplier) {
        MenuType<T> type = new MenuType<>(supplier);
        ForgeRegistries.MENU_TYPES.register(new ResourceLocation("minecraft", id), type);
        return type;
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int containerId, Inventory inventory);
    }
}
