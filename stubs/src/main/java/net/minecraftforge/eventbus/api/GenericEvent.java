// Stand-in for Forge's GenericEvent (event bus): an event listeners filter by its generic type.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Type;

public class GenericEvent<T> extends Event {
    private final Class<T> type;

    public GenericEvent() { this(null); }
    public GenericEvent(Class<T> type) { this.type = type; }

    public Type getGenericType() { return type; }
}
