package dev.torlania.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The stacks of ONE base color (at most {@link #MAX_STACKS}). A new stack adds
 * while there is room; a full component replaces its weakest stack only when the
 * new one is stronger. Weaker stacks simply fall out of the top three.
 */
public final class ColorComponent {
    public static final int MAX_STACKS = 3;

    private final ArrayList<Double> stacks = new ArrayList<>(MAX_STACKS);

    /**
     * @return true if the stack was added or replaced a weaker one.
     */
    public boolean add(double potency) {
        // Rejects NaN, infinities, zero and negatives, so sum() is always finite and non-negative.
        if (!Double.isFinite(potency) || potency <= 0) {
            throw new IllegalArgumentException("Invalid potency");
        }
        if (stacks.size() < MAX_STACKS) {
            stacks.add(potency);
            return true;
        }
        // On ties the first weakest stack is chosen.
        int weakest = 0;
        for (int index = 1; index < stacks.size(); index++) {
            if (stacks.get(index) < stacks.get(weakest)) weakest = index;
        }
        // Equal potency does not replace. Example: stacks [2, 1, 3]; adding 1.5 gives [2, 1.5, 3]
        // and true; adding 1 returns false.
        if (potency > stacks.get(weakest)) {
            stacks.set(weakest, potency);
            return true;
        }
        return false;
    }

    public int count() {
        return stacks.size();
    }

    /** Sum of this component's stacks; feeds the reaction energy/slow math. */
    public double sum() {
        // 0 when there are no stacks.
        return stacks.stream().mapToDouble(Double::doubleValue).sum();
    }

    public List<Double> stacks() {
        // An unmodifiable copy, so callers cannot change the stacks through it.
        return List.copyOf(stacks);
    }

    public void clear() {
        stacks.clear();
    }
}
