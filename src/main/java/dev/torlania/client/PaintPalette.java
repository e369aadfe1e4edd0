package dev.torlania.client;

import dev.torlania.core.ColorState;

/**
 * Hand-picked light, base and dark paint tones for each colour state.
 */
public final class PaintPalette {

    /**
     * Colours are 0xRRGGBB with no alpha byte.
     */
    public record Tones(int light, int base, int dark) {
    }

    /** Indexed by {@link ColorState#ordinal()}. */
    private static final Tones[] TONES = {
            // NONE: no paint.
            new Tones(0x000000, 0x000000, 0x000000),
            new Tones(0xFF5A4F, 0xD8262F, 0x8F1227),
            new Tones(0x7BE35A, 0x2FB344, 0x1B7140),
            new Tones(0xFFF07A, 0xF5C42A, 0xC27D14),
            new Tones(0x5AA2FF, 0x2A62E0, 0x1B3A9C),
            new Tones(0xFF7AE6, 0xE22FC4, 0x9A1B96),
            new Tones(0x8AF5F0, 0x1FC9D6, 0x148A9E),
            new Tones(0xFFFFFF, 0xEEF0EE, 0xC3C9D2),
            new Tones(0x4D3478, 0x191329, 0x0C0914),
    };

    public static final int BLACK_MID = 0x32235A;
    public static final int BLACK_DEEP = 0x040207;

    public static Tones of(ColorState state) {
        // Row order must follow ColorState declaration order; a state without a row throws
        // ArrayIndexOutOfBoundsException.
        return TONES[state.ordinal()];
    }

    /** Base tone of the state whose rgb matches the colour; any other colour is
     *  returned unchanged. */
    public static int base(int rgb) {
        ColorState swatch = state(rgb);
        return swatch == null ? rgb : of(swatch).base;
    }

    /** null for colors that match no state. */
    public static ColorState state(int rgb) {
        // NONE is skipped, so its rgb never matches. If two states share an rgb, the first
        // declared wins.
        for (ColorState state : ColorState.values()) {
            if (state != ColorState.NONE && state.rgb == rgb) {
                return state;
            }
        }
        return null;
    }

    private PaintPalette() {
    }
}
