// Stand-in for Minecraft's TicketType (Fabric intermediary class_3230, host): only the members 002_asyncloader calls.
package net.minecraft;

import java.util.Comparator;

public class class_3230<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    private class_3230(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    public static <T> class_3230<T> method_20628(String name, Comparator<T> comparator, long timeout) {
        return new class_3230<>(name, comparator, timeout);
    }

    @Override public String toString() { return name; }
}
