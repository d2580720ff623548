/*
 * Creates a mob fixed to CombatStyle.GREATSWORD, although most of its candidate weapons are
 * battleaxe ids, with "minecraft:iron_axe" last. Both the constructor and m_6518_ set the style
 * and pass the same four ids to resolveWeapon. Changing one list without the other makes the two
 * paths disagree.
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

public class MobGoldenHorns extends EpicCombatMobEntity {
    public MobGoldenHorns(EntityType<? extends EpicCombatMobEntity> entityType, Level level) {
        super(entityType, level);
        // The "§c" literal leads, and the entity-type component is appended to it by m_7220_.
        this.m_6593_(Component.m_237113_("§c").m_7220_(Component.m_237115_(entityType.m_20675_())));
        this.m_20340_(true);
        this.setCombatStyle(CombatStyle.GREATSWORD);
        // Two fantasy_weapons battleaxe ids come first, then an epicfight greatsword id, then a
        // minecraft: axe id.
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("fantasy_weapons:weapon_golden_horns_battleaxe", "fantasy_weapons:weapon_golden_execution_battleaxe", "epicfight:iron_greatsword", "minecraft:iron_axe"));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        // Setting the style and weapon after super means that, within this call, this class's
        // values are the ones left in place.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        this.setCombatStyle(CombatStyle.GREATSWORD);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("fantasy_weapons:weapon_golden_horns_battleaxe", "fantasy_weapons:weapon_golden_execution_battleaxe", "epicfight:iron_greatsword", "minecraft:iron_axe"));
        return data;
    }

    /**
     * Fixed key in the mob_ plus snake_case form used by every class here.
     */
    @Override
    public String getConfigEntityId() {
        return "mob_golden_horns";
    }
}
