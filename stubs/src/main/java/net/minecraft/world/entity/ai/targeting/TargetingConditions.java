// Stand-in for Minecraft's TargetingConditions (host): only the members this project calls.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class TargetingConditions {
    public static final TargetingConditions f_26872_ = m_148352_();
    private final boolean combat;
    private double range = -1.0;
    private boolean checkLineOfSight = true, testInvisible = true;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean combat) { this.combat = combat; }

    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }
    public TargetingConditions m_148355_() { TargetingConditions c = copy(); c.checkLineOfSight = false; return c; }
    public TargetingConditions m_26883_(double range) { TargetingConditions c = copy(); c.range = range; return c; }
    public TargetingConditions m_26893_() { TargetingConditions c = copy(); c.testInvisible = false; return c; }
    public TargetingConditions m_26888_(Predicate<LivingEntity> selector) { TargetingConditions c = copy(); c.selector = selector; return c; }
    private TargetingConditions copy() {
        TargetingConditions c = new TargetingConditions(combat);
        c.range = range; c.checkLineOfSight = checkLineOfSight; c.testInvisible = testInvisible; c.selector = selector;
        return c;
    }

    public boolean m_26885_(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.m_142066_()) return false;
        if (target instanceof Player p && (p.m_5833_() || combat && p.m_7500_())) return false;
        if (selector != null && !selector.test(target)) return false;
        // With no attacker, Minecraft's combat conditions still reject targets on peaceful
        // difficulty, but here such a target passes.
        if (attacker == null) return true;
        if (combat && (!attacker.m_6779_(target) || attacker.m_7307_(target))) return false;
        if (range > 0.0) {
            // The factor is a flat 0.7 for invisible targets, whereas Minecraft's factor also
            // depends on worn armour and head items.
            double r = Math.max(range * (testInvisible && target.m_20145_() ? 0.7 : 1.0), 2.0);
            if (attacker.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) > r * r) return false;
        }
        return !checkLineOfSight || !(attacker instanceof Mob) || attacker.m_142582_(target);
    }
}
