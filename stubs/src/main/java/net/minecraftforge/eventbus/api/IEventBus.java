// Stand-in for Forge's IEventBus (event bus): listener registration and posting.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods, an object its instance ones. */
    void register(Object target);
    void unregister(Object target);
    <T extends Event> void addListener(Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);
    <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer);
    /** Returns true when the event was canceled. */
    boolean post(Event event);
}
