/*
 * Creates an allied NPC that fights with a spear. Construction sets a name component, the SPEAR
 * style, ALLY aggression, a default spear in the main hand and class armour. The spawn override
 * repeats those four settings once the parent's spawn handling has finished, and getConfigEntityId
 * supplies this class's fixed id.
 */
package com.daldania.nicelight.epiccombatants.entity.npc;

import com.daldania.nicelight.epiccombatants.entity.AggressionMode;
import com.daldania.nicelight.epiccombatants.entity.CombatStyle;
import com.daldania.nicelight.epiccombatants.entity.EpicNpcEntity;
import com.daldania.nicelight.epiccombatants.entity.KnightArmorManager;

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

/**
 * NpcImperialLancer -- Imperial Lancer faction NPC.
 * Default: SPEAR combat style.
 */
public class NpcImperialLancer extends EpicNpcEntity {

    public NpcImperialLancer(EntityType<? extends EpicNpcEntity> type, Level level) {
        super(type, level);
        // The name appends getShortName() to a component that starts with the literal "§6".
        this.m_6593_(Component.m_237113_("§6").m_7220_(this.getShortName()));
        this.m_20340_(true);
        // Default: Spear
        this.setCombatStyle(CombatStyle.SPEAR);
        this.setAggressionMode(AggressionMode.ALLY);
        // Both the main-hand item and the style come from CombatStyle.SPEAR, so the two stay
        // matched; EpicAnimationCatalog maps SPEAR to three attack animations.
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.SPEAR.createDefaultWeapon());
        // Equip Imperial Lancer set
        KnightArmorManager.equipNpcByClass(this);
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag tag) {
        // The parent's spawn logic runs before the overrides, so the spear style, ALLY mode,
        // weapon and armour take precedence over anything it may have set. Its return value is
        // passed back as is.
        SpawnGroupData result = super.m_6518_(level, difficulty, spawnType, spawnData, tag);
        this.setCombatStyle(CombatStyle.SPEAR);
        this.setAggressionMode(AggressionMode.ALLY);
        this.m_8061_(EquipmentSlot.MAINHAND, CombatStyle.SPEAR.createDefaultWeapon());
        KnightArmorManager.equipNpcByClass(this);
        return result;
    }

    @Override
    public String getConfigEntityId() {
        // This id differs from the ids returned by the other four NPC classes.
        return "npc_imperial_lancer";
    }
}
