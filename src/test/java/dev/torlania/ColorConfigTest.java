/*
 * Checks the server config's default values and its rarity multiplier, including how the
 * multiplier behaves after live `set()` calls. The second test restores the values it changes,
 * because the first test reads the same static config.
 */
package dev.torlania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import org.junit.jupiter.api.Test;

/** Job A2: the server config's defaults, live set(), and the rarity multiplier. */
class ColorConfigTest {
    @Test
    void a2DefaultsAndMultiplier() {
        assertEquals(4.0, ColorConfig.DIRECT.get());
        assertEquals(200, ColorConfig.DURATION.get());
        assertFalse(ColorConfig.WHITE_STAGE.get());
        // The entries are indexed by `SpellRarity` ordinal, so the loop expects exactly five
        // rarities in enum order.
        double[] expected = {1, 1.3, 1.7, 2.2, 2.8};
        for (SpellRarity rarity : SpellRarity.values())
            assertEquals(expected[rarity.ordinal()], ColorConfig.multiplier(rarity), 1e-9);
    }

    @Test
    void a2MultiplierStaysStrictlyIncreasingAfterSet() {
        try {
            // UNCOMMON is set to 0.5, below COMMON's 1.0, and `multiplier` lifts it to just above
            // its predecessor: 1.0 + 0.001 = 1.001.
            ColorConfig.RARITY[1].set(0.5);
            // EPIC is set to 1.7, which equals RARE, so it is lifted to 1.701. LEGENDARY's 2.8 is
            // already higher and stays as it is.
            ColorConfig.RARITY[3].set(1.7);
            assertEquals(1.001, ColorConfig.multiplier(SpellRarity.UNCOMMON), 1e-9);
            assertEquals(1.701, ColorConfig.multiplier(SpellRarity.EPIC), 1e-9);
            assertEquals(2.8, ColorConfig.multiplier(SpellRarity.LEGENDARY), 1e-9);
        } finally {
            ColorConfig.RARITY[1].set(1.3);
            ColorConfig.RARITY[3].set(2.2);
        }
    }
}
