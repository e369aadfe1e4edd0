// Stand-in for Minecraft's FormattedCharSequence: a line of styled text, ready to draw (here: its plain text).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
