/*
 * Registers the mod's entity types under the nicelight namespace: forty boss types boss_1 to
 * boss_40 and ten types npc_1 to npc_10, all built with BossEntity::new. Each static field adds a
 * supplier to the DeferredRegister ENTITY_TYPES as the class initialises. The types are only built
 * after register(eventBus) has attached that register to the bus and the registry event fires.
 * Because bosses and NPCs share one entity class, other code tells them apart by registry path, as
 * BossRenderer does with the npc_ prefix.
 */
package com.daldania.nicelight;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BossRegistry 
{
	/**
	 * Must stay declared above every RegistryObject field. Static fields initialise in textual
	 * order, so a field placed above this one would call register on a null ENTITY_TYPES and fail
	 * during class loading.
	 */
	public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "nicelight");
	
	/**
	 * Each name becomes the registry path nicelight:<name>. BossRenderer falls back to
	 * textures/entity/<name>.png when bossId selects no other skin, so changing the string can
	 * also change the texture.
	 */
	public static final RegistryObject<EntityType<BossEntity>> BOSS_1 = buildBoss("boss_1");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_2 = buildBoss("boss_2");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_3 = buildBoss("boss_3");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_4 = buildBoss("boss_4");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_5 = buildBoss("boss_5");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_6 = buildBoss("boss_6");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_7 = buildBoss("boss_7");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_8 = buildBoss("boss_8");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_9 = buildBoss("boss_9");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_10 = buildBoss("boss_10");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_11 = buildBoss("boss_11");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_12 = buildBoss("boss_12");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_13 = buildBoss("boss_13");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_14 = buildBoss("boss_14");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_15 = buildBoss("boss_15");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_16 = buildBoss("boss_16");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_17 = buildBoss("boss_17");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_18 = buildBoss("boss_18");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_19 = buildBoss("boss_19");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_20 = buildBoss("boss_20");
    
    public static final RegistryObject<EntityType<BossEntity>> BOSS_21 = buildBoss("boss_21");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_22 = buildBoss("boss_22");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_23 = buildBoss("boss_23");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_24 = buildBoss("boss_24");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_25 = buildBoss("boss_25");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_26 = buildBoss("boss_26");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_27 = buildBoss("boss_27");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_28 = buildBoss("boss_28");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_29 = buildBoss("boss_29");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_30 = buildBoss("boss_30");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_31 = buildBoss("boss_31");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_32 = buildBoss("boss_32");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_33 = buildBoss("boss_33");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_34 = buildBoss("boss_34");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_35 = buildBoss("boss_35");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_36 = buildBoss("boss_36");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_37 = buildBoss("boss_37");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_38 = buildBoss("boss_38");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_39 = buildBoss("boss_39");
    public static final RegistryObject<EntityType<BossEntity>> BOSS_40 = buildBoss("boss_40");
	
    /**
     * The supplier runs later, when the registry event builds the type, not when buildBoss is
     * called. m_20712_ receives the same name used as the registry path. Boss types use
     * MobCategory.MONSTER and pass 1.0F and 2.0F to m_20699_.
     */
    private static RegistryObject<EntityType<BossEntity>> buildBoss(String name) 
    {
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.m_20704_(BossEntity::new, MobCategory.MONSTER)
                .m_20699_(1.0F, 2.0F).m_20712_(name));
    }
    
    /**
     * Declared below buildBoss but still initialised after ENTITY_TYPES, since only field order
     * matters for static initialisation.
     */
    public static final RegistryObject<EntityType<BossEntity>> NPC_1 = buildNpc("npc_1");
    public static final RegistryObject<EntityType<BossEntity>> NPC_2 = buildNpc("npc_2");
    public static final RegistryObject<EntityType<BossEntity>> NPC_3 = buildNpc("npc_3");
    public static final RegistryObject<EntityType<BossEntity>> NPC_4 = buildNpc("npc_4");
    public static final RegistryObject<EntityType<BossEntity>> NPC_5 = buildNpc("npc_5");
    public static final RegistryObject<EntityType<BossEntity>> NPC_6 = buildNpc("npc_6");
    public static final RegistryObject<EntityType<BossEntity>> NPC_7 = buildNpc("npc_7");
    public static final RegistryObject<EntityType<BossEntity>> NPC_8 = buildNpc("npc_8");
    public static final RegistryObject<EntityType<BossEntity>> NPC_9 = buildNpc("npc_9");
    public static final RegistryObject<EntityType<BossEntity>> NPC_10 = buildNpc("npc_10");

    /**
     * Same builder chain as buildBoss, but with MobCategory.CREATURE and the extra m_20702_(20)
     * and m_20717_(2) calls. NPC types therefore differ from bosses in category and in those two
     * settings.
     */
    private static RegistryObject<EntityType<BossEntity>> buildNpc(String name) {
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.m_20704_(BossEntity::new, MobCategory.CREATURE)
                .m_20699_(1.0F, 2.0F).m_20702_(20).m_20717_(2).m_20712_(name));
    }
	
	/**
	 * Has to be called with the mod event bus during setup. Without it none of the fifty types is
	 * registered, and every RegistryObject here stays unresolved.
	 */
	public static void register(IEventBus eventBus) 
	{
		ENTITY_TYPES.register(eventBus);
	}
}
