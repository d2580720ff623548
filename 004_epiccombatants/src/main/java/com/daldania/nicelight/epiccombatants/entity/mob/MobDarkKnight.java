/*
 * Declares a mob fixed to CombatStyle.UCHIGATANA, armed through resolveWeapon with three ids
 * ending in "minecraft:iron_sword". The constructor's settings are written again after the super
 * call in m_6518_. Both places must list the same ids in the same order.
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

public class MobDarkKnight extends EpicCombatMobEntity {
    public MobDarkKnight(EntityType<? extends EpicCombatMobEntity> entityType, Level level) {
        super(entityType, level);
        // "§c" is placed before the entity-type component by building the literal first and
        // appending with m_7220_.
        this.m_6593_(Component.m_237113_("§c").m_7220_(Component.m_237115_(entityType.m_20675_())));
        this.m_20340_(true);
        this.setCombatStyle(CombatStyle.UCHIGATANA);
        // The ids are passed in this order: a cdmoveset id, an epicfight id, then a minecraft: id.
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("cdmoveset:katana", "epicfight:uchigatana", "minecraft:iron_sword"));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        // Because super is called first, the two lines below win over any style or item it set
        // during this call.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        this.setCombatStyle(CombatStyle.UCHIGATANA);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("cdmoveset:katana", "epicfight:uchigatana", "minecraft:iron_sword"));
        return data;
    }

    /**
     * Must not collide with the key of any other class in this package.
     */
    @Override
    public String getConfigEntityId() {
        return "mob_dark_knight";
    }
}
