// Stand-in for Minecraft's ItemCooldowns (host): per-item cooldowns counted down by tick().
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>(); // item -> {total, remaining}

    /** addCooldown */
    public void m_41524_(Item item, int ticks) { cooldowns.put(item, new int[] {ticks, ticks}); }
    /** removeCooldown */
    public void m_41527_(Item item) { cooldowns.remove(item); }
    /** isOnCooldown */
    public boolean m_41519_(Item item) { return m_41521_(item, 0.0F) > 0.0F; }
    /** getCooldownPercent */
    public float m_41521_(Item item, float partialTicks) {
        int[] c = cooldowns.get(item);
        return c == null || c[0] <= 0 ? 0.0F : Math.max(0.0F, (c[1] - partialTicks) / c[0]);
    }
    /** tick: one tick off every cooldown; finished ones go. */
    public void m_41518_() { cooldowns.values().removeIf(c -> --c[1] <= 0); }
}
