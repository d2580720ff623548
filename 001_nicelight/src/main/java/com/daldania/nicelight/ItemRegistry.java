/*
 * Declares every item of the nicelight namespace through one DeferredRegister: five single items,
 * plus two numbered families of 40 each, the da_u_uat tiers and the boss waystones. The
 * RegistryObject fields are only handles until register is called with the mod event bus and the
 * registry is built, which is when the supplier lambdas run.
 */
package com.daldania.nicelight;

import com.daldania.nicelight.item.DaUuatCapItem;
import com.daldania.nicelight.item.DaUuatItem;
import com.daldania.nicelight.item.DragonTokenItem;
import com.daldania.nicelight.item.EndItem;
import com.daldania.nicelight.item.WaystoneItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ItemRegistry {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "nicelight");

    public static final RegistryObject<Item> DA_U_UAT = ITEMS.register("da_u_uat", () -> new DaUuatItem(new Item.Properties()));

    public static final RegistryObject<Item> DRAGON_TOKEN = ITEMS.register("dragon_token", () -> new DragonTokenItem(new Item.Properties()));

    public static final RegistryObject<Item> END = ITEMS.register("end", () -> new EndItem(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> ENTERMIE = ITEMS.register("entermie", () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> EMTERMIRTO = ITEMS.register("emtermirto", () -> new Item(new Item.Properties().m_41497_(Rarity.EPIC)));

    // Khởi tạo trước mảng
    @SuppressWarnings("unchecked")
    public static final RegistryObject<Item>[] DA_U_UATS = new RegistryObject[40];
    static {
        // Index i holds tier i + 1, so DA_U_UATS[0] is da_u_uat_1 and DA_U_UATS[39] is
        // da_u_uat_40. The tier number is used only in the name.
        for (int i = 0; i < 40; i++) {
            final int tier = i + 1;
            DA_U_UATS[i] = ITEMS.register("da_u_uat_" + tier, () -> new DaUuatCapItem(new Item.Properties()));
        }
    }

    /**
     * Same layout as DA_U_UATS: WAYSTONES[i] is boss_(i+1)_waystone. bossId is copied into a final
     * local so each lambda passes its own number to WaystoneItem.
     */
    @SuppressWarnings("unchecked")
    public static final RegistryObject<Item>[] WAYSTONES = new RegistryObject[40];
    static {
        for (int i = 0; i < 40; i++) {
            final int bossId = i + 1;
            WAYSTONES[i] = ITEMS.register("boss_" + bossId + "_waystone",
                    () -> new WaystoneItem(new Item.Properties().m_41499_(3), bossId));
        }
    }

    /**
     * Attaches ITEMS to the given bus. The static blocks above have already queued all entries by
     * the time this class is used here.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
