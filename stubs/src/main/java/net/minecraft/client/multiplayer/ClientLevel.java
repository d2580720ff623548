// Stand-in for Minecraft's ClientLevel: the client's view of a level. It holds its own copy of each entity of the
// server level it mirrors (as the game's entity packets would make and update them) besides the client's player;
// local sounds are recorded.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level mirrored;
    /** The client's copy of each server entity it shows. */
    private final Map<Entity, Entity> copies = new IdentityHashMap<>();
    /** Every local sound played: the sound events, in order. */
    public final List<SoundEvent> standinLocalSounds = new ArrayList<>();

    public ClientLevel(Level mirrored) {
        super(mirrored.m_46472_(), true);
        this.mirrored = mirrored;
    }

    /** The server level this client level shows. */
    public Level standinMirrored() { return mirrored; }

    /** Host hook: the client's player joins this level. */
    public void standinAddPlayer(LocalPlayer player) {
        player.m_284535_(this);
        entities.add(player);
    }

    /** Host hook, once per client tick (the game's entity packets): each entity of the mirrored level gets a copy here,
     *  made with its type in this level with the same id and UUID, and the copy follows it; a copy whose entity has
     *  left is removed. Players are not copied (their type makes none; the client's own is its LocalPlayer). */
    public void standinSync() {
        List<Entity> present = mirrored.standinEntities();
        copies.entrySet().removeIf(e -> {
            if (present.contains(e.getKey())) return false;
            e.getValue().m_146870_();
            return true;
        });
        for (Entity e : present) {
            if (e instanceof Player) continue;
            Entity copy = copies.get(e);
            if (copy == null) {
                copy = e.m_6095_().m_20615_(this);
                if (copy == null) continue;
                copy.standinSetId(e.m_19879_());
                copy.m_20084_(e.m_20148_());
                copies.put(e, copy);
                entities.add(copy);
            }
            copy.standinFollow(e);
        }
    }

    /** tickEntities: each entity here but the client's player ticks on the client. */
    public void standinTickEntities() {
        for (Entity e : standinEntities()) if (!(e instanceof LocalPlayer) && !e.m_213877_()) e.m_8119_();
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        return standinEntities();
    }

    /** playLocalSound */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        standinLocalSounds.add(sound);
    }
}
