// Stand-in for Forge's CapabilityProvider (capabilities): base of Entity and ItemStack; gathers providers via AttachCapabilitiesEvent.
package net.minecraftforge.common.capabilities;

import java.util.*;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private Map<ResourceLocation, ICapabilityProvider> caps = new LinkedHashMap<>();
    private ICapabilityProvider parent;
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) { this.baseClass = baseClass; }

    protected final void gatherCapabilities() { gatherCapabilities(null); }

    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities(ICapabilityProvider parent) {
        this.parent = parent;
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>(baseClass, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        caps = new LinkedHashMap<>(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!valid) return LazyOptional.empty();
        if (parent != null) {
            LazyOptional<T> r = parent.getCapability(cap, side);
            if (r.isPresent()) return r;
        }
        for (ICapabilityProvider p : caps.values()) {
            LazyOptional<T> r = p.getCapability(cap, side);
            if (r.isPresent()) return r;
        }
        return LazyOptional.empty();
    }

    /**
     * Only clears the flag here; Forge's provider also runs the invalidation listeners gathered
     * when the capabilities were attached.
     */
    public void invalidateCaps() { valid = false; }

    public void reviveCaps() { valid = true; }

    /** Each serializable provider under its id. */
    public CompoundTag serializeCaps() {
        CompoundTag tag = new CompoundTag();
        if (parent instanceof INBTSerializable<?> s) tag.m_128365_("Parent", s.serializeNBT());
        caps.forEach((id, p) -> {
            if (p instanceof INBTSerializable<?> s) tag.m_128365_(id.toString(), s.serializeNBT());
        });
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeCaps(CompoundTag tag) {
        if (tag == null) return;
        if (parent instanceof INBTSerializable s && tag.m_128441_("Parent")) s.deserializeNBT(tag.m_128423_("Parent"));
        caps.forEach((id, p) -> {
            Tag t = tag.m_128423_(id.toString());
            if (p instanceof INBTSerializable s && t != null) s.deserializeNBT(t);
        });
    }
}
