/*
 * Registers the mod's sound events: NPC reactions, guide and legion voice lines, and a coin sound.
 * Every one goes through the same helper, so each registry name and its sound location are the
 * same dotted string under nicelight_epic_combatants.
 */
package com.daldania.nicelight.epiccombatants.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    /**
     * Must stay above the sound fields, since static initialisers run top to bottom and each field
     * calls registerSound, which would otherwise see a null SOUND_EVENTS.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "nicelight_epic_combatants");

    // NPC Core
    public static final RegistryObject<SoundEvent> NPC_GREETING = registerSound("npc.greeting");
    public static final RegistryObject<SoundEvent> NPC_AGREE = registerSound("npc.agree");
    public static final RegistryObject<SoundEvent> NPC_REFUSE = registerSound("npc.refuse");
    public static final RegistryObject<SoundEvent> NPC_RETREAT = registerSound("npc.retreat");
    public static final RegistryObject<SoundEvent> NPC_ESCORT = registerSound("npc.escort");
    public static final RegistryObject<SoundEvent> NPC_LAST_STAND = registerSound("npc.last_stand");
    public static final RegistryObject<SoundEvent> NPC_HURT = registerSound("npc.hurt");
    public static final RegistryObject<SoundEvent> NPC_DEATH = registerSound("npc.death");

    // Extended voice lines
    public static final RegistryObject<SoundEvent> NPC_VOICE_GUIDE_START = registerSound("npc.voice.guide_start");
    public static final RegistryObject<SoundEvent> NPC_VOICE_GUIDE_ARRIVED = registerSound("npc.voice.guide_arrived");
    public static final RegistryObject<SoundEvent> NPC_VOICE_GUIDE_FALLBACK = registerSound("npc.voice.guide_fallback");
    public static final RegistryObject<SoundEvent> NPC_VOICE_GUIDE_RESUME = registerSound("npc.voice.guide_resume");
    public static final RegistryObject<SoundEvent> NPC_VOICE_GUIDE_ON_WAY = registerSound("npc.voice.guide_on_way");

    /**
     * The Java name and the string are independent. These constants start with LEGION_ but
     * register under npc.voice; code finds them by the constant, and resource files find them by
     * the string.
     */
    public static final RegistryObject<SoundEvent> LEGION_MARCH_ORDER = registerSound("npc.voice.legion_order");
    public static final RegistryObject<SoundEvent> LEGION_MARCH_CHANT = registerSound("npc.voice.legion_chant");

    // Item Core
    public static final RegistryObject<SoundEvent> COIN_CLINK = registerSound("item.coin_clink");

    /**
     * The name serves both as the DeferredRegister key and as the ResourceLocation path. For
     * example, "npc.hurt" becomes nicelight_epic_combatants:npc.hurt, and the event plays nothing
     * unless sounds.json has that exact key.
     */
    private static RegistryObject<SoundEvent> registerSound(String name) {
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("nicelight_epic_combatants", name)));
    }
}
