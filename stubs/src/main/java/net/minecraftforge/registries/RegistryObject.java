// Stand-in for Forge's RegistryObject (registries): a handle filled when its registry's RegisterEvent runs.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Forge's, two handles for the same name are unequal, because equals and hashCode are left
 * as identity.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final IForgeRegistry<?> registry;
    private T value;

    RegistryObject(ResourceLocation name, IForgeRegistry<?> registry) {
        this.name = name;
        this.registry = registry;
    }

    @SuppressWarnings("unchecked")
    private T lookup() {
        if (value == null) value = (T) registry.getValue(name);
        return value;
    }

    @Override public T get() {
        T v = lookup();
        if (v == null) throw new NullPointerException("Registry Object not present: " + name);
        return v;
    }

    public ResourceLocation getId() { return name; }
    public boolean isPresent() { return lookup() != null; }
    @Override public String toString() { return "RegistryObject[" + name + "]"; }
}
