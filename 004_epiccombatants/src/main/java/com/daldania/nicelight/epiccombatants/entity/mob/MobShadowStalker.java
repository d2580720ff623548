/*
 * Declares a mob with CombatStyle.DAGGER, the only dagger style in this package, armed through
 * resolveWeapon with three ids. The constructor and m_6518_ carry duplicate style and weapon
 * settings. The m_6518_ copy runs after super, so it is the last one written.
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

public class MobShadowStalker extends EpicCombatMobEntity {
    public MobShadowStalker(EntityType<? extends EpicCombatMobEntity> entityType, Level level) {
        super(entityType, level);
        // m_7220_ puts the entity-type component after the "§c" literal, in that order.
        this.m_6593_(Component.m_237113_("§c").m_7220_(Component.m_237115_(entityType.m_20675_())));
        this.m_20340_(true);
        this.setCombatStyle(CombatStyle.DAGGER);
        // The ids are passed as a magistuarmory id, then an epicfight dagger, then
        // "minecraft:iron_sword" last.
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("magistuarmory:iron_stylet", "epicfight:iron_dagger", "minecraft:iron_sword"));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        // super is called before the setters, and its returned data is passed back untouched.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        this.setCombatStyle(CombatStyle.DAGGER);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("magistuarmory:iron_stylet", "epicfight:iron_dagger", "minecraft:iron_sword"));
        return data;
    }

    /**
     * Returns this class's own key, distinct from the other nine classes' keys.
     */
    @Override
    public String getConfigEntityId() {
        return "mob_shadow_stalker";
    }
}
