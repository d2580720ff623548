/*
 * Defines a mob with a fixed combat style, CombatStyle.UCHIGATANA, and a main-hand weapon picked
 * by CombatStyle.resolveWeapon from three item ids. The constructor sets the style and weapon, and
 * the m_6518_ override sets them again. The two lists of ids are identical, so change them
 * together.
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

public class MobBloodRonin extends EpicCombatMobEntity {
    public MobBloodRonin(EntityType<? extends EpicCombatMobEntity> entityType, Level level) {
        super(entityType, level);
        // The literal "§c" component comes first, and the entity type's component is appended with
        // m_7220_, so the code sits in front of the type text.
        this.m_6593_(Component.m_237113_("§c").m_7220_(Component.m_237115_(entityType.m_20675_())));
        this.m_20340_(true);
        this.setCombatStyle(CombatStyle.UCHIGATANA);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("magistuarmoryaddon:steel_scimitar", "epicfight:uchigatana", "minecraft:iron_sword"));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        // super runs first, so the style and weapon written after it replace anything it assigned.
        // The data it returns is passed back unchanged.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        this.setCombatStyle(CombatStyle.UCHIGATANA);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("magistuarmoryaddon:steel_scimitar", "epicfight:uchigatana", "minecraft:iron_sword"));
        return data;
    }

    /**
     * The ten classes here each return a distinct key: the class name in snake_case with a mob_
     * prefix.
     */
    @Override
    public String getConfigEntityId() {
        return "mob_blood_ronin";
    }
}
