// Stand-in for Minecraft's DistanceManager (Fabric intermediary class_3204, host): keeps the chunk tickets it is given.
package net.minecraft;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class class_3204 {
    public record Ticket(class_3230<?> type, long pos, int level, Object argument) {}

    /** Tickets currently held (added and not yet removed). */
    public final Set<Ticket> standinTickets = ConcurrentHashMap.newKeySet();

    public <T> void method_17290(class_3230<T> type, class_1923 pos, int level, T argument) {
        standinTickets.add(new Ticket(type, pos.method_8324(), level, argument));
    }

    public <T> void method_20444(class_3230<T> type, class_1923 pos, int level, T argument) {
        standinTickets.remove(new Ticket(type, pos.method_8324(), level, argument));
    }
}
