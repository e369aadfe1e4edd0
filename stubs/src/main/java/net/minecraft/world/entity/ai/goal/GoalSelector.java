// Stand-in for Minecraft's GoalSelector: runs a mob's goals by priority, one goal per flag at a time.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public GoalSelector() {
    }

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal wrapped : List.copyOf(availableGoals)) {
            if (!filter.test(wrapped.getGoal())) continue;
            if (wrapped.isRunning()) wrapped.stop();
            availableGoals.remove(wrapped);
        }
        lockedFlags.values().removeIf(w -> !availableGoals.contains(w));
    }

    private boolean goalCanBeReplacedForAllFlags(WrappedGoal goal) {
        for (Goal.Flag flag : goal.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && !holder.canBeReplacedBy(goal)) return false;
        }
        return true;
    }

    /** Stops goals that may not go on, starts the best usable ones, then ticks all running goals. */
    public void tick() {
        // Minecraft also stops goals that hold a disabled flag, but this stub has no disabled
        // flags.
        for (WrappedGoal goal : sorted()) {
            if (goal.isRunning() && !goal.canContinueToUse()) {
                goal.stop();
            }
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().isRunning());
        for (WrappedGoal goal : sorted()) {
            if (!goal.isRunning() && goalCanBeReplacedForAllFlags(goal) && goal.canUse()) {
                for (Goal.Flag flag : goal.getFlags()) {
                    WrappedGoal previous = lockedFlags.get(flag);
                    if (previous != null && previous != goal) {
                        previous.stop();
                        lockedFlags.values().removeIf(w -> w == previous);
                    }
                    lockedFlags.put(flag, goal);
                }
                goal.start();
            }
        }
        // Every running goal ticks on each call here. In Minecraft the mob selects goals only
        // every other tick, and between those ticks it ticks just the goals whose
        // requiresUpdateEveryTick is true.
        for (WrappedGoal goal : List.copyOf(availableGoals)) {
            if (goal.isRunning()) goal.tick();
        }
    }

    private List<WrappedGoal> sorted() {
        List<WrappedGoal> list = new ArrayList<>(availableGoals);
        list.sort((a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        return list;
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }
}
