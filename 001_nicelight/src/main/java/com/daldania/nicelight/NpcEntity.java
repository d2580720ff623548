/*
 * Defines a pathfinding mob that ignores all damage, floats, looks at players and wanders. It
 * dresses itself in one of five armor sets, chosen by the number in its own registry name.
 * setupArmor runs in the constructor and again from m_8119_ while f_19797_ is at most 20, and each
 * run looks up four items by name.
 */
package com.daldania.nicelight;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class NpcEntity extends PathfinderMob {
    
    public NpcEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_274367_(1.0F);
        setupArmor();
    }
    
    private void setupArmor() {
        // Stays 1 when the key is missing, lacks the "npc_" prefix, or has a non-numeric
        // remainder; for example "npc_x" throws in parseInt, the empty catch swallows it and 1 is
        // kept.
        int npcId = 1;
        
        try {
            net.minecraft.resources.ResourceLocation entityKey = ForgeRegistries.ENTITY_TYPES.getKey(this.m_6095_());
            if (entityKey != null && entityKey.m_135815_().startsWith("npc_")) {
                // For example "npc_3" becomes "3", then 3, which the switch below maps to the
                // "hero" set.
                npcId = Integer.parseInt(entityKey.m_135815_().replace("npc_", ""));
            }
        } catch (Exception e) {
            
        }
        
        // Ids outside 1 to 5 leave this empty, so no items are looked up, though the four slot
        // calls at the end still run.
        String armorSet = "";
        switch (npcId) {
            case 1: armorSet = "fantasy_armor:redeemer"; break;
            case 2: armorSet = "fantasy_armor:forgotten_trace"; break;
            case 3: armorSet = "fantasy_armor:hero"; break;
            case 4: armorSet = "fantasy_armor:ronin"; break;
            case 5: armorSet = "fantasy_armor:wandering_wizard"; break;
        }
        
        if (!armorSet.isEmpty()) {
            try {
                String[] parts = armorSet.split(":");
                String namespace = parts[0];
                String name = parts[1];
                
                // Each item name is the set name plus a piece suffix; "hero" gives
                // fantasy_armor:hero_helmet, hero_chestplate, hero_leggings and hero_boots.
                net.minecraft.world.item.Item helmet = ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(namespace, name + "_helmet"));
                net.minecraft.world.item.Item chestplate = ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(namespace, name + "_chestplate"));
                net.minecraft.world.item.Item leggings = ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(namespace, name + "_leggings"));
                net.minecraft.world.item.Item boots = ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(namespace, name + "_boots"));
                
                // A slot is filled only when its lookup returned non-null, so a set missing one
                // piece still equips the others.
                if (helmet != null) this.m_8061_(EquipmentSlot.HEAD, new ItemStack(helmet));
                if (chestplate != null) this.m_8061_(EquipmentSlot.CHEST, new ItemStack(chestplate));
                if (leggings != null) this.m_8061_(EquipmentSlot.LEGS, new ItemStack(leggings));
                if (boots != null) this.m_8061_(EquipmentSlot.FEET, new ItemStack(boots));
                
            } catch (Exception e) {
                
            }
        }
        
        // Runs whether or not any armor was found, passing 0.0F for each of the four armor slots.
        this.m_21409_(EquipmentSlot.HEAD, 0.0F);
        this.m_21409_(EquipmentSlot.CHEST, 0.0F);
        this.m_21409_(EquipmentSlot.LEGS, 0.0F);
        this.m_21409_(EquipmentSlot.FEET, 0.0F);
    }

    /**
     * The empty body means the superclass version of this hook never runs for this entity.
     */
    @Override
    protected void m_213945_(net.minecraft.util.RandomSource random, net.minecraft.world.DifficultyInstance difficulty) {
    }
    
    /**
     * After the superclass step, repeats the whole armor lookup while f_19797_ is 20 or less;
     * after that the equipment is left alone.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        
        if (this.f_19797_ <= 20) {
            setupArmor();
        }
    }

    /**
     * Adds three attribute values, 100.0, 0.3 and 1.0, to the base builder from Mob.m_21552_.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22278_, 1.0D); 
    }
    
    @Override
    protected void m_8099_() {
        // FloatGoal gets priority 0, ahead of LookAtPlayerGoal (range 8.0) and RandomStrollGoal
        // (speed modifier 1.0).
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(2, new RandomStrollGoal(this, 1.0D));

    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returns false for every source and amount without calling super, so the parent's damage
        // handling never runs.
        return false; 
    }
}
