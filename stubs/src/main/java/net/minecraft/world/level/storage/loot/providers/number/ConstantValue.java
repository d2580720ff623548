// Stand-in for Minecraft's ConstantValue (host): a fixed loot number.
package net.minecraft.world.level.storage.loot.providers.number;

public class ConstantValue implements NumberProvider {
    private final float value;

    ConstantValue(float value) { this.value = value; }

    /** The fixed number. */
    public float standinValue() { return value; }

    /** exactly */
    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }
}
