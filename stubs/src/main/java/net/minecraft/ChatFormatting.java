// Stand-in for Minecraft's ChatFormatting: text colours and format flags.
package net.minecraft;

public enum ChatFormatting {
    DARK_PURPLE('5', 0xAA00AA),
    GRAY('7', 0xAAAAAA),
    DARK_GRAY('8', 0x555555),
    RED('c', 0xFF5555),
    BOLD('l'),
    ITALIC('o');

    private final char code;
    private final Integer color;

    ChatFormatting(char code, int color) {
        this.code = code;
        this.color = color;
    }

    ChatFormatting(char code) {
        this.code = code;
        this.color = null;
    }

    public boolean isColor() {
        return color != null;
    }

    /** The RGB colour, or null for a format flag. */
    public Integer getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
