// Stand-in for Minecraft's SoundInstance: a sound the client plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent standinSound();
}
