/*
 * Stateless formulas that turn a subject's per-color stack sums from ColorData into reaction
 * magnitudes. Each base color enters through its component's sum().
 */
package dev.torlania.core;

public final class ReactionMath {
    private ReactionMath() {
    }

    /**
     * Red counts at full weight; green and blue are scaled together by controlEnergyScale.
     */
    public static double energy(ColorData data, double controlEnergyScale) {
        return data.component(BaseColor.RED).sum()
                + controlEnergyScale * (data.component(BaseColor.GREEN).sum() + data.component(BaseColor.BLUE).sum());
    }

    public static double yellow(ColorData data, double scale, double coefficient) {
        return coefficient * (data.component(BaseColor.RED).sum()
                + scale * data.component(BaseColor.GREEN).sum());
    }

    public static double magenta(ColorData data, double scale, double coefficient) {
        return coefficient * (data.component(BaseColor.RED).sum()
                + scale * data.component(BaseColor.BLUE).sum());
    }

    /**
     * Example with green sum 0.4, blue sum 0.5 and cyanCoefficient 1: 0.4 × 1.5 = 0.6. The result
     * is then clamped to [0, min(cap, 0.95)].
     */
    public static double slow(ColorData data, double cyanCoefficient, double cap) {
        double base = data.component(BaseColor.GREEN).sum();
        double amplified = base * (1 + cyanCoefficient * data.component(BaseColor.BLUE).sum());
        return Math.max(0, Math.min(Math.min(cap, 0.95), amplified));
    }
}
