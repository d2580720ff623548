// Stand-in for Forge's IForgeMenuType (menus): a MenuType whose client menu is built from extra data.
package net.minecraftforge.common.extensions;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

public interface IForgeMenuType {
    Map<MenuType<?>, IContainerFactory<?>> FACTORIES = new WeakHashMap<>();

    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        MenuType<T> type = new MenuType<>((id, inv) -> factory.create(id, inv, null));
        FACTORIES.put(type, factory);
        return type;
    }

    /** The extra-data factory of a type made by create(), or null. */
    @SuppressWarnings("unchecked")
    static <T extends AbstractContainerMenu> IContainerFactory<T> standinFactory(MenuType<T> type) {
        return (IContainerFactory<T>) FACTORIES.get(type);
    }
}
