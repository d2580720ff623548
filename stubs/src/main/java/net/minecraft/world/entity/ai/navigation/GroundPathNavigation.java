// Stand-in for Minecraft's GroundPathNavigation (host): only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors, canFloat;

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void m_26477_(boolean v) { canOpenDoors = v; }
    public void m_7008_(boolean v) { canFloat = v; }
}
