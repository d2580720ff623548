/*
 * Creates a mob that fights with CombatStyle.LONGSWORD and receives one of four listed items in
 * the main hand via resolveWeapon. The style and weapon are written in the constructor and
 * rewritten in m_6518_ after the superclass call. The two id lists are duplicates that need to
 * change together.
 */
package com.daldania.nicelight.epiccombatants.entity.mob;

import com.daldania.nicelight.epiccombatants.entity.CombatStyle;
import com.daldania.nicelight.epiccombatants.entity.EpicCombatMobEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public class MobDarkLord extends EpicCombatMobEntity {
    public MobDarkLord(EntityType<? extends EpicCombatMobEntity> entityType, Level level) {
        super(entityType, level);
        // The literal "§c" component is the head, and m_7220_ attaches the entity-type component
        // after it.
        this.m_6593_(Component.m_237113_("§c").m_7220_(Component.m_237115_(entityType.m_20675_())));
        this.m_20340_(true);
        this.setCombatStyle(CombatStyle.LONGSWORD);
        // The order runs from two fantasy_weapons ids, to an epicfight id, to
        // "minecraft:diamond_sword" as the last entry.
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("fantasy_weapons:weapon_dark_lord_sword", "fantasy_weapons:weapon_dark_cover_sword", "epicfight:iron_longsword", "minecraft:diamond_sword"));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        // super's returned data is passed through unchanged. The assignments that follow override
        // any style or item super set, since they run after it.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        this.setCombatStyle(CombatStyle.LONGSWORD);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("fantasy_weapons:weapon_dark_lord_sword", "fantasy_weapons:weapon_dark_cover_sword", "epicfight:iron_longsword", "minecraft:diamond_sword"));
        return data;
    }

    /**
     * One distinct key per class; this one pairs the mob_ prefix with the class name.
     */
    @Override
    public String getConfigEntityId() {
        return "mob_dark_lord";
    }
}
