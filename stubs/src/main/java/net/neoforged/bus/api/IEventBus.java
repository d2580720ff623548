// Stand-in for NeoForge's IEventBus (event bus): listeners by event type, called in the order they were added.
package net.neoforged.bus.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;

/**
 * Unlike NeoForge's bus, there are no priorities, no cancellation handling and no register(Object)
 * subscription; every matching listener runs in the order it was added.
 */
public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    <T extends Event> T post(T event);

    static IEventBus create() {
        record Listener(Class<?> type, Consumer<Object> consumer) {}
        List<Listener> listeners = new CopyOnWriteArrayList<>();
        return new IEventBus() {
            @Override public <T extends Event> void addListener(Consumer<T> listener) {
                add(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()), listener);
            }

            @Override public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
                add(eventType, listener);
            }

            @SuppressWarnings("unchecked")
            private void add(Class<?> type, Consumer<?> listener) {
                if (type == TypeResolver.Unknown.class) throw new IllegalArgumentException("Cannot resolve the event type of " + listener);
                listeners.add(new Listener(type, (Consumer<Object>) listener));
            }

            @Override public <T extends Event> T post(T event) {
                for (Listener l : listeners) if (l.type().isInstance(event)) l.consumer().accept(event);
                return event;
            }
        };
    }
}
