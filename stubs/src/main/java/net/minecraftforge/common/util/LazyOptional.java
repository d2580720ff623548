// Stand-in for Forge's LazyOptional (capabilities): a lazily resolved, invalidatable optional value.
package net.minecraftforge.common.util;

import java.util.*;
import java.util.function.*;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final Supplier<? extends T> supplier;
    private T value;
    private boolean resolved;
    private boolean valid = true;
    private final List<Consumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(Supplier<? extends T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier::get);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    /**
     * A supplier that returns null leaves this optional empty here, and isPresent resolves the
     * value to find out; Forge's LazyOptional throws IllegalStateException on a null value, and
     * its isPresent checks only the supplier and the valid flag.
     */
    private T get() {
        if (!valid || supplier == null) return null;
        if (!resolved) {
            value = supplier.get();
            resolved = true;
        }
        return value;
    }

    public boolean isPresent() { return get() != null; }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        T v = get();
        if (v != null) consumer.accept(v);
    }

    public <U> LazyOptional<U> lazyMap(NonNullFunction<? super T, ? extends U> mapper) {
        return isPresent() ? new LazyOptional<>(() -> mapper.apply(get())) : empty();
    }

    public <U> Optional<U> map(NonNullFunction<? super T, ? extends U> mapper) {
        T v = get();
        return v == null ? Optional.empty() : Optional.ofNullable(mapper.apply(v));
    }

    public Optional<T> filter(Predicate<? super T> predicate) { return resolve().filter(predicate); }
    public Optional<T> resolve() { return Optional.ofNullable(get()); }
    public T orElse(T other) { T v = get(); return v != null ? v : other; }
    public T orElseGet(Supplier<? extends T> other) { T v = get(); return v != null ? v : other.get(); }

    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
        T v = get();
        if (v == null) throw exceptionSupplier.get();
        return v;
    }

    public void addListener(NonNullConsumer<LazyOptional<T>> listener) {
        if (isPresent()) listeners.add(listener::accept);
        else listener.accept(this);
    }

    public void invalidate() {
        if (this == EMPTY || !valid) return;
        valid = false;
        listeners.forEach(l -> l.accept(this));
    }
}
