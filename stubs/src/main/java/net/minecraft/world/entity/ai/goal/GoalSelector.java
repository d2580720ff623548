// Stand-in for Minecraft's GoalSelector (host): only the members this project calls.
package net.minecraft.world.entity.ai.goal;

import java.util.*;

/** Runs goals by priority (the mob does a full selection every other tick): a goal starts when it can be used and its flags are free or held by a worse, interruptable goal. */
public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public GoalSelector() { }
    public GoalSelector(Object profiler) { }

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    public Set<WrappedGoal> m_148105_() { return availableGoals; }

    public void m_25373_() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        for (WrappedGoal w : goals) {
            if (w.m_7620_() && !w.m_8045_()) {
                w.m_8041_();
                lockedFlags.values().removeIf(x -> x == w);
            }
        }
        goals.sort(Comparator.comparingInt(WrappedGoal::m_26012_));
        for (WrappedGoal w : goals) {
            if (w.m_7620_()) continue;
            boolean free = true;
            for (Goal.Flag f : w.m_7684_()) {
                WrappedGoal holder = lockedFlags.get(f);
                if (holder != null && !holder.m_26002_(w)) { free = false; break; }
            }
            if (!free || !w.m_8036_()) continue;
            for (Goal.Flag f : w.m_7684_()) {
                WrappedGoal holder = lockedFlags.get(f);
                if (holder != null) holder.m_8041_();
                lockedFlags.put(f, w);
            }
            w.m_8056_();
        }
        m_186081_(true);
    }
    /** Ticks the running goals: all of them, or only those that need every tick. */
    public void m_186081_(boolean all) {
        for (WrappedGoal w : new ArrayList<>(availableGoals))
            if (w.m_7620_() && (all || w.m_26015_().m_183429_())) w.m_8037_();
    }
}
