/*
 * Mod entry point whose constructor runs once at load. It reads the config, attaches every
 * DeferredRegister to the mod event bus, starts the EpicFight bridge, registers network messages,
 * pre-loads two quest classes and then subscribes the instance to the Forge event bus. The
 * biome-modifier codec register is static state, so its single entry is already queued before the
 * constructor attaches the register to the bus.
 */
package com.daldania.nicelight.epiccombatants;

import com.daldania.nicelight.epiccombatants.config.ConfigSpawnModifier;
import com.daldania.nicelight.epiccombatants.config.ModConfig;
import com.daldania.nicelight.epiccombatants.epicfight.EpicFightBridge;
import com.daldania.nicelight.epiccombatants.network.ModMessages;
import com.daldania.nicelight.epiccombatants.registry.ModEntities;
import com.daldania.nicelight.epiccombatants.registry.ModItems;
import com.daldania.nicelight.epiccombatants.registry.ModMenus;
import com.daldania.nicelight.epiccombatants.registry.ModSounds;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("nicelight_epic_combatants")
public class NicelightEpicCombatants {

    public static final String MODID = "nicelight_epic_combatants";
    /**
     * LogManager.getLogger() with no argument names the logger after this class, and other classes
     * log through this shared instance.
     */
    public static final Logger LOGGER = LogManager.getLogger();

    public static final DeferredRegister<Codec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, MODID);

    /**
     * The entry is created during static initialization, so it is already queued when the
     * constructor calls BIOME_MODIFIER_SERIALIZERS.register(modBus); the supplier hands out
     * ConfigSpawnModifier.CODEC only when the registry event fires.
     */
    public static final RegistryObject<Codec<ConfigSpawnModifier>> CONFIG_SPAWN_MODIFIER_CODEC =
            BIOME_MODIFIER_SERIALIZERS.register("config_spawns",
                    () -> ConfigSpawnModifier.CODEC);

    public NicelightEpicCombatants() {
        // Load config first
        ModConfig.load();
        LOGGER.info("[NicelightEpicCombatants] Config loaded.");

        // One mod bus instance is fetched and reused for every register call and for the bridge.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register all DeferredRegisters
        ModEntities.ENTITY_TYPES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModItems.CREATIVE_MODE_TABS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        BIOME_MODIFIER_SERIALIZERS.register(modBus);

        // Init EpicFight bridge
        EpicFightBridge.init(modBus);

        // Register network messages
        ModMessages.register();

        // Warm up quest classes; failures are only logged
        try {
            // Class.forName loads and statically initializes each class. Catching Throwable also
            // covers a missing class and errors from a static initializer, so a failure only logs
            // a warning and construction continues.
            Class.forName("com.daldania.nicelight.epiccombatants.quest.QuestEntry");
            Class.forName("com.daldania.nicelight.epiccombatants.quest.NpcQuestManager");
        } catch (Throwable t) {
            LOGGER.warn("[NicelightEpicCombatants] Class warm-up notice: ", t);
        }

        // Register this instance on the Forge event bus
        MinecraftForge.EVENT_BUS.register(this);

        // Reached only if nothing above threw, since the try block covers just the class warm-up.
        LOGGER.info("[NicelightEpicCombatants] Initialized mod successfully.");
    }
}
