/*
 * Registers the BossSpawnProcessor structure processor type under the nicelight namespace. The
 * entry stays pending until register attaches PROCESSORS to an event bus.
 */
package com.daldania.nicelight;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class StructureRegistry {
    public static final DeferredRegister<StructureProcessorType<?>> PROCESSORS =
            DeferredRegister.create(Registries.f_256983_, "nicelight");

    /**
     * The inner lambda implements StructureProcessorType, and its single method returns
     * BossSpawnProcessor.CODEC.
     */
    public static final RegistryObject<StructureProcessorType<BossSpawnProcessor>> BOSS_SPAWN_PROCESSOR =
            PROCESSORS.register("boss_spawn_processor", () -> () -> BossSpawnProcessor.CODEC);

    public static void register(IEventBus bus) {
        PROCESSORS.register(bus);
    }
}
