/*
 * Builds a mob locked to CombatStyle.SPEAR whose main-hand item comes from resolveWeapon, given
 * four ids. The construction path and the m_6518_ path both set the style and the weapon, with the
 * same arguments. Editing one without the other would give the mob different gear depending on
 * which ran last.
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

public class MobCumanVanguard extends EpicCombatMobEntity {
    public MobCumanVanguard(EntityType<? extends EpicCombatMobEntity> entityType, Level level) {
        super(entityType, level);
        // The "§c" literal is the base component, and the translated entity-type component is
        // appended to it through m_7220_.
        this.m_6593_(Component.m_237113_("§c").m_7220_(Component.m_237115_(entityType.m_20675_())));
        this.m_20340_(true);
        this.setCombatStyle(CombatStyle.SPEAR);
        // Unlike most lists here, the final id is "minecraft:trident" rather than a sword, after
        // two magistuarmory ids and an epicfight spear.
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("magistuarmory:tin_concavehalberd", "magistuarmory:iron_concavehalberd", "epicfight:iron_spear", "minecraft:trident"));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData, @Nullable CompoundTag tag) {
        // The super result is kept in data and returned as is. The style and weapon are reapplied
        // only after super has run.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, spawnGroupData, tag);
        this.setCombatStyle(CombatStyle.SPEAR);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.resolveWeapon("magistuarmory:tin_concavehalberd", "magistuarmory:iron_concavehalberd", "epicfight:iron_spear", "minecraft:trident"));
        return data;
    }

    /**
     * Fixed key for this class, following the mob_ plus snake_case pattern shared by the other
     * classes.
     */
    @Override
    public String getConfigEntityId() {
        return "mob_cuman_vanguard";
    }
}
