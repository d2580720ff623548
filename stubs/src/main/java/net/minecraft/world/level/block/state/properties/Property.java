// Stand-in for Minecraft's block-state Property (host): only the members this project calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) { this.name = name; this.values = values; }
    public String m_61708_() { return name; }
    public List<T> m_6908_() { return values; }
    /** The value a block's default state starts with. */
    public T standinDefault() { return values.get(0); }
    @Override public String toString() { return name; }
}
