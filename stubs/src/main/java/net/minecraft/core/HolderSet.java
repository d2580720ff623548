// Stand-in for Minecraft's HolderSet (host): only the members this project calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> standinContents();

    default Stream<Holder<T>> stream() { return standinContents().stream(); }
    default int size() { return standinContents().size(); }
    default boolean contains(Holder<T> h) { return standinContents().contains(h); }
    @Override default Iterator<Holder<T>> iterator() { return standinContents().iterator(); }

    /** direct(List) */
    static <T> Direct<T> m_205800_(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }
    /** direct(Holder...) */
    @SafeVarargs
    static <T> Direct<T> m_205809_(Holder<T>... holders) { return new Direct<>(List.of(holders)); }

    class Direct<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;
        Direct(List<Holder<T>> contents) { this.contents = contents; }
        @Override public List<Holder<T>> standinContents() { return contents; }
    }
}
