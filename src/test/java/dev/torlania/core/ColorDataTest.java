/*
 * Checks the pure paint rules with no level involved. It covers per-colour stacks and how the
 * weakest is replaced, mixing of base colours into states and the white collapse with and without
 * a stage delay, black stacks and the black fuse, and white paint that paints all three colours.
 * Ticks and durations are plain numbers passed in.
 */
package dev.torlania.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The paint rules of core/ that jobs B2, B3 and B7 rest on. */
class ColorDataTest {
    @Test
    void b2StacksPerColourAndWeakestReplaced() {
        ColorComponent red = new ColorComponent();
        assertTrue(red.add(1.0));
        assertTrue(red.add(2.8));
        assertTrue(red.add(1.7));
        // Three stacks: 1.0 + 2.8 + 1.7 = 5.5.
        assertEquals(5.5, red.sum(), 1e-9);
        // With three stacks held, 1.0 is no stronger than the weakest stack, which is also 1.0, so
        // it is refused.
        assertFalse(red.add(1.0));
        // 2.2 replaces the weakest 1.0, leaving the count at 3 and the sum at 2.8 + 1.7 + 2.2 =
        // 6.7.
        assertTrue(red.add(2.2));
        assertEquals(3, red.count());
        assertEquals(6.7, red.sum(), 1e-9);
        // Both NaN and zero are rejected outright rather than stored.
        assertThrows(IllegalArgumentException.class, () -> red.add(Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> red.add(0));
    }

    @Test
    void b3MixingFollowsTheColourBits() {
        ColorData data = new ColorData();
        assertEquals(ColorState.RED, data.hit(BaseColor.RED, 1, 0, 200, 0).after());
        // Even a potency of 0.07 enters yellow when added to red.
        assertTrue(data.hit(BaseColor.GREEN, .07, 0, 200, 0).entered(ColorState.YELLOW));
        ColorData.Transition third = data.hit(BaseColor.BLUE, .08, 0, 200, 0);
        assertEquals(ColorState.WHITE, third.after());
        assertTrue(third.collapse());
        assertEquals(ColorState.MAGENTA, ColorState.of(BaseColor.RED, BaseColor.BLUE));
        assertEquals(ColorState.CYAN, ColorState.fromCounts(0, 1, 2));

        ColorData stage = new ColorData();
        stage.hit(BaseColor.RED, 1, 0, 200, 60);
        stage.hit(BaseColor.GREEN, 1, 0, 200, 60);
        // With a stage delay of 60, white entered at tick 10 does not collapse and expires at 10 +
        // 60 = 70. A further hit at tick 20 collapses it.
        ColorData.Transition white = stage.hit(BaseColor.BLUE, 1, 10, 200, 60);
        assertFalse(white.collapse());
        assertEquals(70, stage.expiresAt);
        assertTrue(stage.hit(BaseColor.RED, 1, 20, 200, 60).collapse());
    }

    @Test
    void b7BlackStacksAndFuse() {
        ColorData data = new ColorData();
        assertFalse(data.addBlack(0, 100, 2));
        assertFalse(data.addBlack(0, 100, 3, true));
        // Only the third add returns true, and it brings the count to three stacks.
        assertTrue(data.addBlack(0, 100, 1));
        assertEquals(3, data.blackStacks);
        assertEquals(5, data.blackPower, 1e-9);
        assertEquals(ColorState.BLACK, data.display());
        // Expiring at tick 100, the end set by the adds, clears every black stack.
        assertTrue(data.expire(100));
        assertEquals(0, data.blackStacks);

        data.hit(BaseColor.RED, 1, 0, 200, 0);
        data.beginBlack(10, 40, 4);
        // The second call at tick 20 keeps the first fuse, which ends at 10 + 40 = 50, instead of
        // pushing it to 60.
        data.beginBlack(20, 40, 9);
        assertEquals(50, data.detonateAt);
        assertEquals(ColorState.BLACK, data.state());
        // While the fuse is lit, a green hit leaves the state black, and black cannot be added.
        assertEquals(ColorState.BLACK, data.hit(BaseColor.GREEN, 1, 30, 200, 0).after());
        assertFalse(data.addBlack(30, 100, 1));
    }

    @Test
    void b6WhitePaintPaintsAllThreeAndRejectsBadPotency() {
        ColorData data = new ColorData();
        ColorData.Transition white = data.white(new WhitePaint(1, .07, .08), 0, 200, 1);
        assertEquals(ColorState.WHITE, white.after());
        assertTrue(data.white(new WhitePaint(1, 1, 1), 0, 200, 1).collapse());
        assertThrows(IllegalArgumentException.class, () -> new WhitePaint(1, Double.POSITIVE_INFINITY, 1));
        assertThrows(IllegalArgumentException.class, () -> new WhitePaint(1, 1, 1).scaled(-1));
    }
}
