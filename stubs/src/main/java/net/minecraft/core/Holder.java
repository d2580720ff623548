// Stand-in for Minecraft's Holder (host): only the members this project calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> extends Supplier<T> {
    /** value() */
    T m_203334_();
    default T value() { return m_203334_(); }
    @Override default T get() { return m_203334_(); }

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    /** is(ResourceLocation) */
    default boolean m_203373_(ResourceLocation id) {
        return unwrapKey().map(k -> k.m_135782_().equals(id)).orElse(false);
    }
    /** is(TagKey): the value or its id was put in the tag. */
    default boolean m_203656_(TagKey<T> tag) {
        // Membership comes from the tag, by value or id; in Minecraft a direct holder is in no tag
        // and a reference checks its bound tags.
        return tag.standinContains(m_203334_()) || unwrapKey().map(k -> tag.standinContains(k.m_135782_())).orElse(false);
    }

    static <T> Holder<T> direct(T value) { return () -> value; }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        /** key() */
        public ResourceKey<T> m_205785_() { return key; }
        @Override public T m_203334_() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public boolean equals(Object o) { return o instanceof Reference<?> r && r.key.equals(key); }
        @Override public int hashCode() { return key.hashCode(); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
