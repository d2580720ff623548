/*
 * Defines a mob using CombatStyle.GREATSWORD, with three item ids handed to resolveWeapon for the
 * main hand. The same style and weapon are applied in the constructor and again, after super, in
 * m_6518_. Any edit must touch both copies.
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

public class MobDreadBerserker extends EpicCombatMobEntity {
    public MobDreadBerserker(EntityType<? extends EpicCombatMobEntity> entityType, Level level) {
        super(entityType, level);
        // The "§c" literal is built first, and the entity-type component is appended with m_7220_.
        this.m_6593_(Component.m_237113_("§c").m_7220_(Component.m_237115_(entityType.m_20675_())));
        this.m_20340_(true);
        this.setCombatStyle(CombatStyle.GREATSWORD);
        // Unlike the other lists, an epicfight id comes first here. It is followed by a
        // magistuarmoryaddon id, with "minecraft:diamond_sword" last.
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("epicfight:iron_greatsword", "magistuarmoryaddon:steel_german_greatsword", "minecraft:diamond_sword"));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        // The super result is returned unmodified. The style and weapon written after it are the
        // last ones set in this call.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        this.setCombatStyle(CombatStyle.GREATSWORD);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("epicfight:iron_greatsword", "magistuarmoryaddon:steel_german_greatsword", "minecraft:diamond_sword"));
        return data;
    }

    /**
     * Distinct key for this class, following the mob_ prefix pattern.
     */
    @Override
    public String getConfigEntityId() {
        return "mob_dread_berserker";
    }
}
