/*
 * Equips a boss with a weapon and a four-piece armor set chosen by its numeric id, resolving items
 * by namespace:path through ForgeRegistries.ITEMS. setupWeapon and setupArmor are independent
 * static calls on the same BossEntity, and setupWeapon also writes boss.combatStyle. Ids 21 to 40
 * each map to their own weapon and armor base name. Other ids fall back to one shared weapon and
 * to a fixed vanilla armor set. Both methods pass 0.0f to m_21409_ for the slots they handle.
 */
package com.daldania.nicelight;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class AdvancedBossLogic {
    /**
     * Picks a weapon id and a combat style from bossId. For 21 to 40 combatStyle equals bossId, so
     * code reading combatStyle sees the same number as the id. Example: bossId 24 gives
     * simplyswords:stormbringer and combatStyle 24.
     */
    public static void setupWeapon(BossEntity boss, int bossId) {
        String weaponItem = "";
        switch (bossId) {
            case 21 -> { weaponItem = "simplyswords:awakened_lichblade"; boss.combatStyle = 21; }
            case 22 -> { weaponItem = "simplyswords:wickpiercer"; boss.combatStyle = 22; }
            case 23 -> { weaponItem = "simplyswords:whisperwind"; boss.combatStyle = 23; }
            case 24 -> { weaponItem = "simplyswords:stormbringer"; boss.combatStyle = 24; }
            case 25 -> { weaponItem = "simplyswords:shadowsting"; boss.combatStyle = 25; }
            case 26 -> { weaponItem = "simplyswords:brimstone_claymore"; boss.combatStyle = 26; }
            case 27 -> { weaponItem = "simplyswords:stars_edge"; boss.combatStyle = 27; }
            case 28 -> { weaponItem = "simplyswords:soulstealer"; boss.combatStyle = 28; }
            case 29 -> { weaponItem = "simplyswords:toxic_longsword"; boss.combatStyle = 29; }
            case 30 -> { weaponItem = "simplyswords:sunfire"; boss.combatStyle = 30; }
            case 31 -> { weaponItem = "simplyswords:mjolnir"; boss.combatStyle = 31; }
            case 32 -> { weaponItem = "simplyswords:frostfall"; boss.combatStyle = 32; }
            case 33 -> { weaponItem = "simplyswords:hearthflame"; boss.combatStyle = 33; }
            case 34 -> { weaponItem = "simplyswords:thunderbrand"; boss.combatStyle = 34; }
            case 35 -> { weaponItem = "simplyswords:magiblade"; boss.combatStyle = 35; }
            case 36 -> { weaponItem = "simplyswords:enigma"; boss.combatStyle = 36; }
            case 37 -> { weaponItem = "efn:crimson_moon"; boss.combatStyle = 37; }
            case 38 -> 
            { weaponItem = "simplyswords:decaying_relic"; boss.combatStyle = 38; }
            case 39 -> { weaponItem = "simplyswords:caelestis"; boss.combatStyle = 39; }
            case 40 -> { weaponItem = "simplyswords:arcanethyst"; boss.combatStyle = 40; }
            // Any id outside 21 to 40, including the above-100 ids BossRenderer treats as NPCs,
            // gets the id-21 weapon and combat style 21. This means weaponItem is never left empty
            // here.
            default -> 
            {
            	weaponItem = "simplyswords:awakened_lichblade";
            	boss.combatStyle = 21;
            }
        }
        
        try {
            if (!weaponItem.isEmpty()){
            // Splitting on ':' yields [namespace, path], and every entry above has exactly one
            // colon, so parts[1] exists. Example: "efn:crimson_moon" gives namespace efn and path
            // crimson_moon.
            String[] parts = weaponItem.split(":");
            ItemStack weapon = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(parts[0], parts[1])));
            boss.m_8061_(EquipmentSlot.MAINHAND, weapon);
            boss.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
        }
        } 
        catch (Exception e) 
        { 
        	// A failure during lookup or equipping is printed and the main-hand slot is left as it
        	// was. combatStyle is already set above either way.
        	e.printStackTrace();
        }
    }

    /**
     * Maps bossId to an armor base name and appends _helmet, _chestplate, _leggings and _boots to
     * form the four item ids. Each piece is equipped only if the registry returns a non-null Item.
     * Example: bossId 22 looks up dungeons_and_combat:monarch_helmet through
     * dungeons_and_combat:monarch_boots.
     */
    public static void setupArmor(BossEntity boss, int bossId) {
        String baseArmor = "";
        // There is no default case, so ids outside 21 to 40 leave baseArmor empty and take the
        // fixed set in the else branch.
        switch (bossId) {
            case 21 -> baseArmor = "dungeons_and_combat:mantle_of_the_demon_king";
            case 22 -> baseArmor = "dungeons_and_combat:monarch";
            case 23 -> baseArmor = "dungeons_and_combat:molten_knight";
            case 24 -> baseArmor = "dungeons_and_combat:cursed_molten_blazing";
            case 25 -> baseArmor = "dungeons_and_combat:acid_molten_blazing";
            case 26 -> baseArmor = "dungeons_and_combat:fire_dragonsteel";
            case 27 -> baseArmor = "dungeons_and_combat:ice_dragonsteel";
            case 28 -> baseArmor = "dungeons_and_combat:lightning_dragonsteel";
            case 29 -> baseArmor = "dungeons_and_combat:red_dragon";
            case 30 -> baseArmor = "dungeons_and_combat:black_dragon";
            case 31 -> baseArmor = "dungeons_and_combat:electric_dragon";
            case 32 -> baseArmor = "dungeons_and_combat:amethyst_dragon";
            case 33 -> baseArmor = "dungeons_and_combat:sapphire_dragon"; 
            case 34 -> baseArmor = "dungeons_and_combat:white_dragon";
            case 35 -> baseArmor = "dungeons_and_combat:oni_slayer";
            case 36 -> baseArmor = "dungeons_and_combat:forgotten_knight";
            case 37 -> baseArmor = "dungeons_and_combat:royal_steel"; 
            case 38 -> baseArmor = "dungeons_and_combat:titan"; 
            case 39 -> baseArmor = "dungeons_and_combat:dark_metal";
            case 40 -> baseArmor = "dungeons_and_combat:sunleia_armor";
        }

        if (!baseArmor.isEmpty()) {
            try {
                String[] parts = baseArmor.split(":");
                String namespace = parts[0];
                String path = parts[1];

                Item head = ForgeRegistries.ITEMS.getValue(new ResourceLocation(namespace, path + "_helmet"));
                Item chest = ForgeRegistries.ITEMS.getValue(new ResourceLocation(namespace, path + "_chestplate"));
                Item legs = ForgeRegistries.ITEMS.getValue(new ResourceLocation(namespace, path + "_leggings"));
                Item feet = ForgeRegistries.ITEMS.getValue(new ResourceLocation(namespace, path + "_boots"));

                if (head != null) boss.m_8061_(EquipmentSlot.HEAD, new ItemStack(head));
                if (chest != null) boss.m_8061_(EquipmentSlot.CHEST, new ItemStack(chest));
                if (legs != null) boss.m_8061_(EquipmentSlot.LEGS, new ItemStack(legs));
                if (feet != null) boss.m_8061_(EquipmentSlot.FEET, new ItemStack(feet));
            } 
            catch (Exception e) {
            }
        }
        else 
        {
            // Fallback set for ids without a table entry: four fixed Items constants, one per
            // slot, with no registry lookup.
            boss.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42480_));
            boss.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42481_));
            boss.m_8061_(EquipmentSlot.LEGS, new ItemStack(Items.f_42482_));
            boss.m_8061_(EquipmentSlot.FEET, new ItemStack(Items.f_42483_));
        }

        // Runs after either branch, so all four slots get 0.0f even when a modded piece was
        // missing and its slot was left unchanged.
        boss.m_21409_(EquipmentSlot.HEAD, 0.0f);
        boss.m_21409_(EquipmentSlot.CHEST, 0.0f);
        boss.m_21409_(EquipmentSlot.LEGS, 0.0f);
        boss.m_21409_(EquipmentSlot.FEET, 0.0f);
    }
}
