// Stand-in for DataFixerUpper's Codec (library not served): reads a value from data (e.g. a JSON biome modifier).
package com.mojang.serialization;

import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A codec that stores nothing and always gives the supplied value. */
    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<>() {
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return DataResult.success(value.get()); }
        };
    }
}
