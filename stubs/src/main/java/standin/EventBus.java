// Stand-in for Forge's event bus implementation (host): listeners by type, priority, cancel and generic filter.
package standin;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.*;

/**
 * Matches each posted event against every listener by its class and generic type, then calls the
 * matches by priority and then by the order in which they were added; unlike Forge's bus, dispatch
 * never sets the event's phase.
 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Type generic, EventPriority priority, boolean receiveCanceled,
                            Object owner, Consumer<Event> call, long seq) {}

    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long seq;

    public EventBus(String name) { this.name = name; }

    @Override public String toString() { return "EventBus[" + name + "]"; }

    @Override
    public void register(Object target) {
        boolean isStatic = target instanceof Class<?>;
        Class<?> cls = isStatic ? (Class<?>) target : target.getClass();
        Set<String> seen = new HashSet<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = isStatic ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != isStatic) continue;
                if (!seen.add(m.getName() + Arrays.toString(m.getParameterTypes()))) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
                m.setAccessible(true);
                Object receiver = isStatic ? null : target;
                Type generic = null;
                if (GenericEvent.class.isAssignableFrom(params[0]) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                    generic = pt.getActualTypeArguments()[0];
                    if (generic instanceof ParameterizedType gp) generic = gp.getRawType();
                    if (!(generic instanceof Class<?>)) generic = null;
                }
                add(params[0], generic, sub.priority(), sub.receiveCanceled(), target, e -> invoke(m, receiver, e));
            }
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try {
            m.invoke(receiver, e);
        } catch (InvocationTargetException ex) {
            throw sneaky(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <X extends Throwable> RuntimeException sneaky(Throwable t) throws X { throw (X) t; }

    @Override
    public void unregister(Object target) {
        listeners.removeIf(l -> l.owner() == target);
    }

    @Override public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, consumer); }
    @Override public <T extends Event> void addListener(EventPriority p, Consumer<T> consumer) { addListener(p, false, consumer); }
    @Override public <T extends Event> void addListener(EventPriority p, boolean rc, Consumer<T> consumer) {
        addListener(p, rc, resolve(consumer), consumer);
    }
    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(EventPriority p, boolean rc, Class<T> type, Consumer<T> consumer) {
        add(type, null, p, rc, consumer, e -> ((Consumer<Event>) (Consumer<?>) consumer).accept(e));
    }
    @SuppressWarnings("unchecked")
    @Override public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> filter, Consumer<T> consumer) {
        add(resolve(consumer), filter, EventPriority.NORMAL, false, consumer, e -> ((Consumer<Event>) (Consumer<?>) consumer).accept(e));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> resolve(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == null || type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type))
            throw new IllegalStateException("Cannot resolve the event type of listener " + consumer);
        return (Class<T>) type;
    }

    private synchronized void add(Class<?> type, Type generic, EventPriority p, boolean rc, Object owner, Consumer<Event> call) {
        listeners.add(new Listener(type, generic, p, rc, owner, call, seq++));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching = new ArrayList<>();
        for (Listener l : listeners) {
            if (!l.type().isInstance(event)) continue;
            if (l.generic() != null && !(event instanceof GenericEvent<?> g && l.generic().equals(g.getGenericType()))) continue;
            matching.add(l);
        }
        matching.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::seq));
        for (Listener l : matching) {
            if (event.isCanceled() && !l.receiveCanceled()) continue;
            l.call().accept(event);
        }
        return event.isCanceled();
    }
}
