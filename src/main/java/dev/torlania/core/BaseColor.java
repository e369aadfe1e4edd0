package dev.torlania.core;

/** The three primary colors; the bits that combine into the states. */
public enum BaseColor {
    /**
     * Order matters: the ordinal is the bit index in ColorState (red 1, green 2, blue 4) and the
     * index into ColorData's components.
     */
    RED, GREEN, BLUE
}
