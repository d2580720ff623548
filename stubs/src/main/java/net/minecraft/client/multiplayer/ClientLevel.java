// Stand-in for Minecraft's ClientLevel: the client's view of a level. In the one-JVM stand-in it shows the
// entities of the server level it mirrors (if any) besides its own; local sounds are recorded.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level mirrored;
    /** Every local sound played: the sound events, in order. */
    public final List<SoundEvent> standinLocalSounds = new ArrayList<>();

    public ClientLevel(Level mirrored) {
        super(mirrored.m_46472_(), true);
        this.mirrored = mirrored;
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        List<Entity> all = new ArrayList<>(standinEntities());
        if (mirrored != null) all.addAll(mirrored.standinEntities());
        return all;
    }

    /** playLocalSound */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        standinLocalSounds.add(sound);
    }
}
