/*
 * Builds a mob with CombatStyle.UCHIGATANA whose main-hand item comes from resolveWeapon, given
 * five ids, the longest list in this package. The constructor applies the style and weapon, and
 * the m_6518_ override reapplies them after the superclass has run. The two id lists must stay
 * identical.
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

public class MobEclipseRonin extends EpicCombatMobEntity {
    public MobEclipseRonin(EntityType<? extends EpicCombatMobEntity> entityType, Level level) {
        super(entityType, level);
        // m_7220_ joins the entity-type component onto the "§c" literal, so the literal is first
        // in the result.
        this.m_6593_(Component.m_237113_("§c").m_7220_(Component.m_237115_(entityType.m_20675_())));
        this.m_20340_(true);
        this.setCombatStyle(CombatStyle.UCHIGATANA);
        // The five ids go in this order: three fantasy_weapons ids, then "epicfight:uchigatana",
        // then "minecraft:iron_sword".
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("fantasy_weapons:weapon_rivers_of_blood", "fantasy_weapons:weapon_black_katana", "fantasy_weapons:weapon_nagakiba", "epicfight:uchigatana", "minecraft:iron_sword"));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        // super runs first and its data is returned unchanged. The lines after it override any
        // style or item it assigned.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        this.setCombatStyle(CombatStyle.UCHIGATANA);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("fantasy_weapons:weapon_rivers_of_blood", "fantasy_weapons:weapon_black_katana", "fantasy_weapons:weapon_nagakiba", "epicfight:uchigatana", "minecraft:iron_sword"));
        return data;
    }

    /**
     * Key for this mob type, distinct from every other class in the package.
     */
    @Override
    public String getConfigEntityId() {
        return "mob_eclipse_ronin";
    }
}
