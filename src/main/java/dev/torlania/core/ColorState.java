package dev.torlania.core;

/**
 * The color state of a subject. The ordinal is the bitmask of its base colors
 * (red 1, green 2, blue 4); BLACK stands apart.
 */
public enum ColorState {
    /**
     * Declaration order equals the bitmask: YELLOW 3 = red|green, MAGENTA 5 = red|blue, CYAN 6 =
     * green|blue, WHITE 7. Reordering breaks of() and fromCounts().
     */
    NONE(0),
    RED(0xED2438),
    GREEN(0x23D64B),
    YELLOW(0xFFD52A),
    BLUE(0x2865FF),
    MAGENTA(0xFF24DF),
    CYAN(0x08EDFF),
    WHITE(0xFFFAF2),
    BLACK(0x090610);

    public final int rgb;

    ColorState(int rgb) {
        this.rgb = rgb;
    }

    /** The state two hits leave behind ({@code second == null} for a single hit). */
    public static ColorState of(BaseColor first, BaseColor second) {
        // Example: of(RED, BLUE) = 1|4 = 5, MAGENTA. of(RED, RED) stays RED.
        return values()[(1 << first.ordinal()) | (second == null ? 0 : 1 << second.ordinal())];
    }

    /** The state made of the base colors that still hold stacks. */
    public static ColorState fromCounts(int red, int green, int blue) {
        // The mask is at most 7, so BLACK is never returned here.
        return values()[(red > 0 ? 1 : 0) | (green > 0 ? 2 : 0) | (blue > 0 ? 4 : 0)];
    }
}
