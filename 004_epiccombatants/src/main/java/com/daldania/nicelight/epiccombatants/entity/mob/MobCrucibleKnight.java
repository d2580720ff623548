/*
 * Sets up a mob that always uses CombatStyle.GREATSWORD and hands resolveWeapon four candidate
 * item ids for its main hand. The same style and weapon are applied in the constructor and again
 * after the super call in m_6518_. Keep both copies of the id list identical when editing.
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

public class MobCrucibleKnight extends EpicCombatMobEntity {
    public MobCrucibleKnight(EntityType<? extends EpicCombatMobEntity> entityType, Level level) {
        super(entityType, level);
        // m_7220_ appends the entity-type component after the "§c" literal, so the order of the
        // two parts is literal first, type second.
        this.m_6593_(Component.m_237113_("§c").m_7220_(Component.m_237115_(entityType.m_20675_())));
        this.m_20340_(true);
        this.setCombatStyle(CombatStyle.GREATSWORD);
        // The ids reach resolveWeapon in this order: two fantasy_weapons ids, then an epicfight
        // id, with a minecraft: id last.
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("fantasy_weapons:weapon_crucible_greatsword", "fantasy_weapons:weapon_knight_greatsword", "epicfight:iron_greatsword", "minecraft:iron_sword"));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        // Calling super before the two setters means this class's style and weapon are the last
        // ones written during m_6518_.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        this.setCombatStyle(CombatStyle.GREATSWORD);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("fantasy_weapons:weapon_crucible_greatsword", "fantasy_weapons:weapon_knight_greatsword", "epicfight:iron_greatsword", "minecraft:iron_sword"));
        return data;
    }

    /**
     * The returned key must stay distinct from the other mob classes' keys.
     */
    @Override
    public String getConfigEntityId() {
        return "mob_crucible_knight";
    }
}
