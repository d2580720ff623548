// Stand-in for DataFixerUpper's Codec (library not served): reads and writes a value in a DynamicOps format.
package com.mojang.serialization;

import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    /** A codec that stores nothing and always gives the supplied value. */
    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<>() {
            @Override public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return DataResult.success(value.get()); }
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A v) { return DataResult.success(ops.emptyMap()); }
        };
    }
    static <A> Codec<A> unit(A value) { return unit(() -> value); }
}
