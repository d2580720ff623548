// Stand-in for Minecraft's MobEffectInstance (host): only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;
    private final MobEffect effect;
    private int duration, amplifier;
    private boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) { this(effect, duration, amplifier, ambient, visible, visible); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
        this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }
    public MobEffectInstance(MobEffectInstance o) { this(o.effect, o.duration, o.amplifier, o.ambient, o.visible, o.showIcon); }

    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    public boolean m_267577_() { return duration == INFINITE_DURATION; }
    public String m_19576_() { return effect.m_19481_(); }

    /** Merges a new instance of the same effect: stronger or longer wins. */
    public boolean m_19558_(MobEffectInstance o) {
        boolean changed = false;
        if (o.amplifier > amplifier) { amplifier = o.amplifier; duration = o.duration; changed = true; }
        else if (o.amplifier == amplifier && (o.m_267577_() || !m_267577_() && o.duration > duration)) { duration = o.duration; changed = true; }
        if (o.ambient != ambient) { ambient = o.ambient; changed = true; }
        if (o.visible != visible) { visible = o.visible; changed = true; }
        // Unlike the game, a change in whether the icon shows is never merged, and a weaker but
        // longer instance is dropped rather than kept hidden underneath.
        return changed;
    }
    /** One tick: false once it has run out. */
    public boolean m_19552_(LivingEntity entity, Runnable onChange) {
        // The entity and callback go unused, so unlike the game no effect is applied while the
        // instance runs.
        if (m_267577_()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    public CompoundTag m_19555_(CompoundTag t) {
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        t.m_128359_("Id", String.valueOf(id));
        t.m_128405_("Amplifier", amplifier);
        t.m_128405_("Duration", duration);
        t.m_128379_("Ambient", ambient);
        t.m_128379_("ShowParticles", visible);
        t.m_128379_("ShowIcon", showIcon);
        return t;
    }
    public static MobEffectInstance m_19560_(CompoundTag t) {
        MobEffect e = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(t.m_128461_("Id")));
        if (e == null) return null;
        return new MobEffectInstance(e, t.m_128451_("Duration"), t.m_128451_("Amplifier"), t.m_128471_("Ambient"), t.m_128471_("ShowParticles"), t.m_128471_("ShowIcon"));
    }

    /**
     * Orders by amplifier alone, highest first, whereas the game compares ambience, duration and
     * colour instead.
     */
    @Override public int compareTo(MobEffectInstance o) { return Integer.compare(o.amplifier, amplifier); }
    @Override public String toString() { return m_19576_() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
