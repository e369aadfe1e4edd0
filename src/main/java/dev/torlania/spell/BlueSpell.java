package dev.torlania.spell;

import dev.torlania.core.BaseColor;

/** The blue base color spell. */
public final class BlueSpell extends BaseColorSpell {
    /**
     * Uses the defaults: 1 second cooldown, 12 mana plus 1 per level, levels 1 to 5.
     */
    public BlueSpell() {
        super(BaseColor.BLUE, "blue");
    }
}
