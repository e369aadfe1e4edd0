// Stand-in for Minecraft's Style: a text colour plus bold and italic flags (immutable).
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final Boolean italic;

    private Style(Integer color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    /** The RGB colour, or null when none is set. */
    public Integer getColor() {
        return color;
    }

    public boolean isItalic() {
        return italic == Boolean.TRUE;
    }

    public Style withColor(int rgb) {
        return new Style(rgb & 0xFFFFFF, bold, italic);
    }

    public Style withColor(ChatFormatting formatting) {
        return formatting.isColor() ? new Style(formatting.getColor(), bold, italic) : this;
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value);
    }

    /** This style with the formatting applied: a colour replaces the colour, a flag is switched on. */
    public Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            default -> withColor(formatting);
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(s.color, color) && Objects.equals(s.bold, bold)
                && Objects.equals(s.italic, italic);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + "}";
    }
}
