/*
 * Holds the potency a white paint gives each base color. Every value must be finite and positive,
 * which matches what ColorComponent.add accepts.
 */
package dev.torlania.core;

/** Potency of the three base colors carried by a white paint. */
public record WhitePaint(double red, double green, double blue) {
    public WhitePaint {
        for (double value : new double[]{red, green, blue}) {
            if (!Double.isFinite(value) || value <= 0) {
                throw new IllegalArgumentException("Invalid potency");
            }
        }
    }

    /**
     * Builds through the validating constructor, so a factor ≤ 0, or a product that overflows to
     * infinity, throws.
     */
    public WhitePaint scaled(double factor) {
        return new WhitePaint(red * factor, green * factor, blue * factor);
    }

    public double of(BaseColor color) {
        return switch (color) {
            case RED -> red;
            case GREEN -> green;
            case BLUE -> blue;
        };
    }
}
