// Stand-in for Epic Fight's PlayerEventListener: listeners by event type and id; standinTrigger runs them.
package yesman.epicfight.world.entity.eventlistener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class PlayerEventListener {
    private final Map<EventType<?>, Map<UUID, Consumer<?>>> listeners = new HashMap<>();

    public <T> void addEventListener(EventType<T> type, UUID id, Consumer<T> listener) {
        listeners.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(id, listener);
    }

    public void removeListener(EventType<?> type, UUID id) {
        Map<UUID, Consumer<?>> byId = listeners.get(type);
        if (byId != null) byId.remove(id);
    }

    @SuppressWarnings("unchecked")
    public <T> void standinTrigger(EventType<T> type, T event) {
        Map<UUID, Consumer<?>> byId = listeners.get(type);
        if (byId != null) for (Consumer<?> c : byId.values()) ((Consumer<T>) c).accept(event);
    }

    public static final class EventType<T> {
        public static final EventType<SkillCastEvent> SKILL_CAST_EVENT = new EventType<>();
    }
}
