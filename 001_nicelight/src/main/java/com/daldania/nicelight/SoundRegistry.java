/*
 * Declares the mod's boss_music sound event through a deferred register. register attaches that
 * register to an event bus, and BOSS_MUSIC only holds a value after that bus has run its
 * registration.
 */
package com.daldania.nicelight;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SoundRegistry {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "nicelight");

    public static final RegistryObject<SoundEvent> BOSS_MUSIC = SOUNDS.register("boss_music", () -> SoundEvent.m_262824_(new ResourceLocation("nicelight", "boss_music")));

    public static void register(IEventBus eventBus) {
        SOUNDS.register(eventBus);
    }
}
