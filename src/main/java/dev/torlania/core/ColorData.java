package dev.torlania.core;

import java.util.UUID;

/**
 * Colors, the black this entity is DOING, the black it RECEIVES, and the gray phase.
 */
public final class ColorData {
    /** The three base-color components; their stacks, not a bitmask, define the state. */
    private final ColorComponent[] components = {new ColorComponent(), new ColorComponent(), new ColorComponent()};
    /**
     * One expiry shared by all three components; they expire together.
     */
    public long expiresAt;
    public long nextDotAt;

    public long rootedUntil;
    public long rootAgainAt;

    public long blackStartedAt;
    public long detonateAt;
    public double collapsePower;

    public static final int BLACK_STACKS = 3;
    public int blackStacks;
    public long blackExpiresAt;
    public double blackPower;

    /** End tick of the gray phase. */
    public long grayUntil;

    /** Consecutive ticks in the rain; the wash's rain clock. */
    public int wetTicks;

    public UUID caster;

    public boolean carapace;

    /** The spell behind the current colors. */
    public String sourceSpell = "red";

    /** The component for one base color, by reference. */
    public ColorComponent component(BaseColor color) {
        return components[color.ordinal()];
    }

    public ColorState state() {
        // An active detonation makes the state BLACK whatever stacks the components hold.
        return isBlack() ? ColorState.BLACK : ColorState.fromCounts(
                components[0].count(), components[1].count(), components[2].count());
    }

    /** The shown state: black while any received black stacks are held. */
    public ColorState display() {
        return blackStacks > 0 ? ColorState.BLACK : state();
    }

    public int totalStacks() {
        return components[0].count() + components[1].count() + components[2].count();
    }

    public boolean isBlack() {
        // detonateAt > 0 is the only marker of active black, so now + delay must be positive.
        // clear() resets it to 0.
        return detonateAt > 0;
    }

    /** Activating black: full black stacks and the detonation countdown set. */
    public void beginBlack(long now, int delay, double power) {
        // A second call does not restart the countdown.
        if (isBlack()) return;
        blackStacks = BLACK_STACKS;
        blackStartedAt = now;
        detonateAt = now + delay;
        collapsePower = power;
        // Colors stay visible until one tick past detonation, matching visibleUntil().
        this.expiresAt = detonateAt + 1;
    }

    /**
     * Receiving black: +1 stack (capped at {@link #BLACK_STACKS}), a refreshed expiry,
     * and the stronger of the held and the new power.
     *
     * @return true once the black stacks are full.
     */
    public boolean addBlack(long now, int duration, double power) {
        return addBlack(now, duration, power, false);
    }

    /**
     * @param additive accumulate the power instead of taking the max.
     */
    public boolean addBlack(long now, int duration, double power, boolean additive) {
        // While black is active, received black is ignored and reports false.
        if (isBlack()) return false;
        // Receiving black ends the gray phase.
        grayUntil = 0;
        blackStacks = Math.min(BLACK_STACKS, blackStacks + 1);
        blackExpiresAt = now + duration;
        // Invalid power still adds a stack and refreshes the expiry, but leaves the power as it
        // was. Example: held 2, new 3 gives 3, or 5 when additive.
        if (Double.isFinite(power) && power > 0) {
            blackPower = additive ? blackPower + power : Math.max(blackPower, power);
        }
        // True on every call made at the cap, not only the one that fills it.
        return blackStacks >= BLACK_STACKS;
    }

    public boolean isEmpty() {
        return state() == ColorState.NONE && blackStacks == 0 && grayUntil == 0;
    }

    public long visibleUntil() {
        if (isBlack()) return detonateAt + 1;
        // The color expiry counts only while colors are held, and the black expiry only while
        // received stacks remain.
        return Math.max(state() == ColorState.NONE ? 0 : expiresAt, Math.max(blackStacks > 0 ? blackExpiresAt : 0, grayUntil));
    }

    /** @return true when the gray phase, the received black, or the colors expired. */
    public boolean expire(long now) {
        boolean displayChanged = false;
        // Gray is checked before the active-black return, so the gray phase can end even during
        // detonation.
        if (grayUntil > 0 && now >= grayUntil) {
            grayUntil = 0;
            displayChanged = true;
        }
        if (isBlack()) return displayChanged;
        if (blackStacks > 0 && now >= blackExpiresAt) {
            blackStacks = 0;
            blackExpiresAt = 0;
            blackPower = 0;
            displayChanged = true;
            // The caster and source spell are reset only when no colors remain to keep them.
            if (state() == ColorState.NONE) {
                carapace = false;
                caster = null;
                sourceSpell = "red";
            }
        }
        if (state() != ColorState.NONE && now >= expiresAt) {
            clearColors();
            displayChanged = true;
        }
        return displayChanged;
    }

    /** Add a base color and refresh one shared color duration. */
    public Transition hit(BaseColor color, double potency, long now, int duration, int whiteDuration) {
        return hit(color, potency, now, duration, whiteDuration, 1);
    }

    /** Add a base color; {@code stacks} is how many stacks are added at once. */
    public Transition hit(BaseColor color, double potency, long now, int duration, int whiteDuration, int stacks) {
        if (isBlack()) return new Transition(ColorState.BLACK, ColorState.BLACK, false, false);
        grayUntil = 0;
        // Reports a collapse without changing anything here; the colors stay white.
        if (state() == ColorState.WHITE) return new Transition(ColorState.WHITE, ColorState.NONE, false, true);
        ColorState before = state();
        int stacksBefore = component(color).count();
        // A count below 1 still adds one stack.
        int n = Math.max(1, stacks);
        // Stops once white is reached, so the remaining stacks are not spent.
        for (int i = 0; i < n && state() != ColorState.WHITE; i++) {
            component(color).add(potency);
        }
        ColorState after = state();
        // Reaching white sets a fresh expiry of at least one tick, which may shorten it. Otherwise
        // the expiry only extends: expiresAt 100, now 50, duration 20 keeps 100.
        expiresAt = after == ColorState.WHITE ? now + Math.max(1, whiteDuration) : Math.max(expiresAt, now + duration);
        // Replacing a weaker stack leaves the count unchanged, so tierIncreased is false then.
        return new Transition(before, after, stacksBefore != component(color).count(), after == ColorState.WHITE && whiteDuration <= 0);
    }

    /** Add each base color's potency {@code stacks} times; an already white subject collapses instead. */
    public Transition white(WhitePaint paint, long now, int duration, int stacks) {
        if (isBlack()) return new Transition(ColorState.BLACK, ColorState.BLACK, false, false);
        grayUntil = 0;
        ColorState before = state();
        if (before == ColorState.WHITE) return new Transition(ColorState.WHITE, ColorState.NONE, false, true);
        int total = totalStacks();
        int n = Math.max(1, stacks);
        for (BaseColor color : BaseColor.values()) {
            // Every component ends with at least one stack, so the result is always WHITE. Full
            // components keep only stronger potencies.
            for (int i = 0; i < n; i++) component(color).add(paint.of(color));
        }
        expiresAt = Math.max(expiresAt, now + duration);
        // Compares total stacks across all colors.
        return new Transition(before, ColorState.WHITE, total != totalStacks(), false);
    }

    private void clearColors() {
        for (ColorComponent component : components) component.clear();
        nextDotAt = 0;
        expiresAt = 0;
        if (blackStacks == 0) {
            carapace = false;
            caster = null;
            sourceSpell = "red";
        }
    }

    /** Resets everything, including black, gray and the {@link #carapace}. */
    public void clear() {
        for (ColorComponent component : components) component.clear();
        nextDotAt = 0;
        expiresAt = 0;
        collapsePower = 0;
        detonateAt = 0;
        blackStartedAt = 0;
        blackStacks = 0;
        blackExpiresAt = 0;
        blackPower = 0;
        grayUntil = 0;
        caster = null;
        carapace = false;
        sourceSpell = "red";
    }

    public record Transition(ColorState before, ColorState after, boolean tierIncreased,
                             boolean collapse) {
        public boolean entered(ColorState state) {
            // True only on a change into the state. A collapse (WHITE to NONE) enters NONE.
            return this.before != this.after && this.after == state;
        }
    }
}
