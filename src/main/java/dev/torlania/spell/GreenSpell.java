/*
 * Passes BaseColor.GREEN and the id "green" to the shared colour-spell base.
 */
package dev.torlania.spell;

import dev.torlania.core.BaseColor;

/**
 * The green colour spell.
 */
public final class GreenSpell extends BaseColorSpell {

    public GreenSpell() {
        super(BaseColor.GREEN, "green");
    }
}
