// Stand-in for Minecraft's EntityDataSerializer (host): the kind of a synched value (nothing is sent over a wire).
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final String name;
    EntityDataSerializer(String name) { this.name = name; }
    @Override public String toString() { return name; }
}
