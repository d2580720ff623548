// Stand-in for Minecraft's SoundManager: sounds are recorded, not played; a played sound stays active until stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Every sound played, in order. */
    public final List<SoundInstance> standinPlayed = new ArrayList<>();
    private final List<SoundInstance> active = new ArrayList<>();

    public void m_120367_(SoundInstance sound) { // play
        standinPlayed.add(sound);
        active.add(sound);
    }

    public void m_120399_(SoundInstance sound) { active.remove(sound); } // stop

    public boolean m_120403_(SoundInstance sound) { return active.contains(sound); } // isActive
}
