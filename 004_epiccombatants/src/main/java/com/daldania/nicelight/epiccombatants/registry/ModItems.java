/*
 * Declares the mod's items and its one creative tab through two Forge deferred registers under the
 * nicelight_epic_combatants namespace: spawn eggs for the combatant entities, four currency coins
 * and a coin pouch. Every entry is a supplier, so nothing is built until each register is attached
 * to the mod event bus and its registry event fires. The tab reads the item RegistryObjects only
 * inside its own suppliers, and the tab's contents are requested after items exist. Each of the 23
 * items registered here is listed exactly once in the tab.
 */
package com.daldania.nicelight.epiccombatants.registry;

import com.daldania.nicelight.epiccombatants.item.CoinPouchItem;
import com.daldania.nicelight.epiccombatants.item.CurrencyCoinItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    /**
     * Must stay above the item fields, since static initialisers run top to bottom and each field
     * below calls ITEMS.register. Names become nicelight_epic_combatants:<name>, and
     * DeferredRegister rejects a second registration with the same name, so each string here must
     * be unique.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "nicelight_epic_combatants");
    /**
     * A separate register from ITEMS that must also be attached to the event bus; if it is not,
     * the items still exist but the tab never appears.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "nicelight_epic_combatants");

    // Spawn Eggs
    public static final RegistryObject<Item> EPIC_NPC_SPAWN_EGG = ITEMS.register("epic_npc_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.EPIC_NPC, 0x385D7C, 0xC2A649, new Item.Properties()));

    /**
     * Each ForgeSpawnEggItem is handed the entity as a RegistryObject rather than a resolved
     * EntityType, which lets the egg be constructed here while the type is resolved later. The two
     * ints are the egg's base and spot colours, written as 0xRRGGBB.
     */
    public static final RegistryObject<Item> EPIC_COMBAT_MOB_SPAWN_EGG = ITEMS.register("epic_combat_mob_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.EPIC_COMBAT_MOB, 0x7A2222, 0x1F1F1F, new Item.Properties()));

    public static final RegistryObject<Item> NPC_KATANA_MASTER_SPAWN_EGG = ITEMS.register("npc_katana_master_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.NPC_KATANA_MASTER, 0xD4AF37, 0x2C3E50, new Item.Properties()));

    public static final RegistryObject<Item> NPC_CRUSADER_PALADIN_SPAWN_EGG = ITEMS.register("npc_crusader_paladin_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.NPC_CRUSADER_PALADIN, 0xEEEEEE, 0x990000, new Item.Properties()));

    public static final RegistryObject<Item> NPC_ROYAL_BERSERKER_SPAWN_EGG = ITEMS.register("npc_royal_berserker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.NPC_ROYAL_BERSERKER, 0x8E44AD, 0xF39C12, new Item.Properties()));

    public static final RegistryObject<Item> NPC_SHADOW_ASSASSIN_SPAWN_EGG = ITEMS.register("npc_shadow_assassin_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.NPC_SHADOW_ASSASSIN, 0x2C3E50, 0x8E44AD, new Item.Properties()));

    public static final RegistryObject<Item> NPC_IMPERIAL_LANCER_SPAWN_EGG = ITEMS.register("npc_imperial_lancer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.NPC_IMPERIAL_LANCER, 0x27AE60, 0xF1C40F, new Item.Properties()));

    public static final RegistryObject<Item> NPC_BAZAAR_MERCHANT_SPAWN_EGG = ITEMS.register("npc_bazaar_merchant_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.NPC_BAZAAR_MERCHANT, 0x16A085, 0xF39C12, new Item.Properties()));

    // Per-entity mob spawn eggs
    public static final RegistryObject<Item> MOB_DARK_KNIGHT_SPAWN_EGG = ITEMS.register("mob_dark_knight_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MOB_DARK_KNIGHT, 0x1A1A1A, 0x990000, new Item.Properties()));

    public static final RegistryObject<Item> MOB_BLOOD_RONIN_SPAWN_EGG = ITEMS.register("mob_blood_ronin_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MOB_BLOOD_RONIN, 0x800000, 0x111111, new Item.Properties()));

    public static final RegistryObject<Item> MOB_DREAD_BERSERKER_SPAWN_EGG = ITEMS.register("mob_dread_berserker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MOB_DREAD_BERSERKER, 0x330000, 0xE74C3C, new Item.Properties()));

    public static final RegistryObject<Item> MOB_SHADOW_STALKER_SPAWN_EGG = ITEMS.register("mob_shadow_stalker_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MOB_SHADOW_STALKER, 0x0A0A0A, 0x555555, new Item.Properties()));

    public static final RegistryObject<Item> MOB_CUMAN_VANGUARD_SPAWN_EGG = ITEMS.register("mob_cuman_vanguard_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MOB_CUMAN_VANGUARD, 0x5D4037, 0xF57C00, new Item.Properties()));

    public static final RegistryObject<Item> MOB_DRAGONSLAYER_SPAWN_EGG = ITEMS.register("mob_dragonslayer_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MOB_DRAGONSLAYER, 0x4A148C, 0xD50000, new Item.Properties()));

    public static final RegistryObject<Item> MOB_GOLDEN_HORNS_SPAWN_EGG = ITEMS.register("mob_golden_horns_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MOB_GOLDEN_HORNS, 0xFFD700, 0x8B4513, new Item.Properties()));

    public static final RegistryObject<Item> MOB_DARK_LORD_SPAWN_EGG = ITEMS.register("mob_dark_lord_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MOB_DARK_LORD, 0x0D0D0D, 0x9C27B0, new Item.Properties()));

    public static final RegistryObject<Item> MOB_CRUCIBLE_KNIGHT_SPAWN_EGG = ITEMS.register("mob_crucible_knight_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MOB_CRUCIBLE_KNIGHT, 0xB8860B, 0x3E2723, new Item.Properties()));

    /**
     * The tab below names its items one by one rather than iterating ITEMS, so any new egg needs
     * both a register call here and a matching output line there.
     */
    public static final RegistryObject<Item> MOB_ECLIPSE_RONIN_SPAWN_EGG = ITEMS.register("mob_eclipse_ronin_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MOB_ECLIPSE_RONIN, 0x880E4F, 0xE91E63, new Item.Properties()));

    // Coins
    public static final RegistryObject<Item> BRONZE_COIN = ITEMS.register("bronze_coin",
            () -> new CurrencyCoinItem(CurrencyCoinItem.CoinType.BRONZE, new Item.Properties()));

    /**
     * The coin items share one class and differ only in the CurrencyCoinItem.CoinType constant
     * given to the constructor; the four registrations use BRONZE, SILVER, GOLD and PLATINUM once
     * each.
     */
    public static final RegistryObject<Item> SILVER_COIN = ITEMS.register("silver_coin",
            () -> new CurrencyCoinItem(CurrencyCoinItem.CoinType.SILVER, new Item.Properties()));

    public static final RegistryObject<Item> GOLD_COIN = ITEMS.register("gold_coin",
            () -> new CurrencyCoinItem(CurrencyCoinItem.CoinType.GOLD, new Item.Properties()));

    public static final RegistryObject<Item> PLATINUM_COIN = ITEMS.register("platinum_coin",
            () -> new CurrencyCoinItem(CurrencyCoinItem.CoinType.PLATINUM, new Item.Properties()));

    /**
     * The pouch also supplies the tab's icon stack below, so removing or renaming this field
     * breaks the icon supplier as well as the first tab entry.
     */
    public static final RegistryObject<Item> COIN_POUCH = ITEMS.register("coin_pouch",
            () -> new CoinPouchItem(new Item.Properties()));

    // Tabs
    public static final RegistryObject<CreativeModeTab> COMBATANTS_TAB = CREATIVE_MODE_TABS.register("combatants_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.nicelight_epic_combatants"))
                    .m_257737_(() -> new ItemStack((ItemLike) COIN_POUCH.get()))
                    .m_257501_((params, output) -> {
                        // This lambda runs when the tab's contents are built, not when the class
                        // loads, so each get() here sees an item that is already registered.
                        // Entries reach output in the order of these calls: the pouch first, then
                        // the coins, then the eggs.
                        output.m_246326_((ItemLike) COIN_POUCH.get());
                        output.m_246326_((ItemLike) BRONZE_COIN.get());
                        output.m_246326_((ItemLike) SILVER_COIN.get());
                        output.m_246326_((ItemLike) GOLD_COIN.get());
                        output.m_246326_((ItemLike) PLATINUM_COIN.get());
                        // The generic NPC egg is listed right after the coins, so it comes before
                        // the six named NPC eggs rather than among them.
                        output.m_246326_((ItemLike) EPIC_NPC_SPAWN_EGG.get());

                        // NPC Spawn Eggs
                        output.m_246326_((ItemLike) NPC_KATANA_MASTER_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) NPC_CRUSADER_PALADIN_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) NPC_ROYAL_BERSERKER_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) NPC_SHADOW_ASSASSIN_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) NPC_IMPERIAL_LANCER_SPAWN_EGG.get());
                        // With the generic egg above, all seven NPC-side eggs registered earlier
                        // are now in the tab.
                        output.m_246326_((ItemLike) NPC_BAZAAR_MERCHANT_SPAWN_EGG.get());

                        // Mob Spawn Eggs
                        output.m_246326_((ItemLike) EPIC_COMBAT_MOB_SPAWN_EGG.get());
                        // The generic mob egg comes first, then the ten named mob eggs, in the
                        // same order as their registrations.
                        output.m_246326_((ItemLike) MOB_DARK_KNIGHT_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) MOB_BLOOD_RONIN_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) MOB_DREAD_BERSERKER_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) MOB_SHADOW_STALKER_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) MOB_CUMAN_VANGUARD_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) MOB_DRAGONSLAYER_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) MOB_GOLDEN_HORNS_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) MOB_DARK_LORD_SPAWN_EGG.get());
                        output.m_246326_((ItemLike) MOB_CRUCIBLE_KNIGHT_SPAWN_EGG.get());
                        // This is the last entry, so output holds 23 items: one for each ITEMS
                        // registration, none repeated.
                        output.m_246326_((ItemLike) MOB_ECLIPSE_RONIN_SPAWN_EGG.get());
                    })
                    .m_257652_());
}
