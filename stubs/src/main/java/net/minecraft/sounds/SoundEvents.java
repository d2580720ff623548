// Stand-in for Minecraft's SoundEvents (host): the sounds this project names, by SRG field (ids are the field names).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}
    /**
     * Unlike the game, which registers each sound in the sound event registry as it is made, this
     * only builds the object, so no registry gains an entry and two calls with one name give two
     * distinct objects.
     */
    private static SoundEvent of(String name) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", name)); }
    private static Holder.Reference<SoundEvent> holder(String name) {
        // The reference is built here with its value already bound, not taken from a registry as
        // the game's references are.
        return new Holder.Reference<>(ResourceKey.m_135785_(Registries.SOUND_EVENT, new ResourceLocation("minecraft", name)), of(name));
    }
    public static final Holder.Reference<SoundEvent> f_11689_ = holder("f_11689_");
    public static final Holder.Reference<SoundEvent> f_12490_ = holder("f_12490_");
    public static final SoundEvent f_11668_ = of("f_11668_");
    public static final SoundEvent f_11669_ = of("f_11669_");
    public static final SoundEvent f_11671_ = of("f_11671_");
    public static final SoundEvent f_11677_ = of("f_11677_");
    public static final SoundEvent f_11678_ = of("f_11678_");
    public static final SoundEvent f_11738_ = of("f_11738_");
    public static final SoundEvent f_11750_ = of("f_11750_");
    public static final SoundEvent f_11757_ = of("f_11757_");
    public static final SoundEvent f_11850_ = of("f_11850_");
    public static final SoundEvent f_11851_ = of("f_11851_");
    public static final SoundEvent f_11852_ = of("f_11852_");
    public static final SoundEvent f_11859_ = of("f_11859_");
    public static final SoundEvent f_11871_ = of("f_11871_");
    public static final SoundEvent f_11891_ = of("f_11891_");
    public static final SoundEvent f_11893_ = of("f_11893_");
    public static final SoundEvent f_11894_ = of("f_11894_");
    public static final SoundEvent f_11897_ = of("f_11897_");
    public static final SoundEvent f_11912_ = of("f_11912_");
    public static final SoundEvent f_11913_ = of("f_11913_");
    public static final SoundEvent f_11932_ = of("f_11932_");
    public static final SoundEvent f_11936_ = of("f_11936_");
    public static final SoundEvent f_11977_ = of("f_11977_");
    public static final SoundEvent f_11983_ = of("f_11983_");
    public static final SoundEvent f_12008_ = of("f_12008_");
    public static final SoundEvent f_12018_ = of("f_12018_");
    public static final SoundEvent f_12019_ = of("f_12019_");
    public static final SoundEvent f_12052_ = of("f_12052_");
    public static final SoundEvent f_12089_ = of("f_12089_");
    public static final SoundEvent f_12090_ = of("f_12090_");
    public static final SoundEvent f_12275_ = of("f_12275_");
    public static final SoundEvent f_12313_ = of("f_12313_");
    public static final SoundEvent f_12314_ = of("f_12314_");
    public static final SoundEvent f_12317_ = of("f_12317_");
    public static final SoundEvent f_12346_ = of("f_12346_");
    public static final SoundEvent f_12347_ = of("f_12347_");
    public static final SoundEvent f_12363_ = of("f_12363_");
    public static final SoundEvent f_12496_ = of("f_12496_");
    public static final SoundEvent f_12497_ = of("f_12497_");
    public static final SoundEvent f_12509_ = of("f_12509_");
    public static final SoundEvent f_12513_ = of("f_12513_");
    public static final SoundEvent f_12516_ = of("f_12516_");
    public static final SoundEvent f_12520_ = of("f_12520_");
    public static final SoundEvent f_12558_ = of("f_12558_");
    public static final SoundEvent f_12563_ = of("f_12563_");
    public static final SoundEvent f_144243_ = of("f_144243_");
}
