package dev.torlania.spell;

import dev.torlania.core.BaseColor;

/**
 * The red colour spell.
 */
public final class RedSpell extends BaseColorSpell {

    /**
     * Binds this spell to the red base colour under the name "red".
     */
    public RedSpell() {
        super(BaseColor.RED, "red");
    }
}
