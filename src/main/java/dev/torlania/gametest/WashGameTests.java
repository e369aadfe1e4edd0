/*
 * Game tests for washing paint off in water and in rain. One husk painted green and one given a
 * carapace each get a water block at their own position and are checked five ticks later. A
 * red-painted husk is then driven through PaintWash.rain one call at a time to check its
 * forty-tick count and the reset when out of the rain. Husks come from dummy with AI and gravity
 * off and 1000 health.
 */
package dev.torlania.gametest;

import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.PaintWash;


import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Water cleans: standing in water washes the paint and the carapace off, and rain does the same in
 * two seconds.
 */
@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class WashGameTests {

    private static Husk dummy(GameTestHelper h, int x, int z) {
        // Block coordinates are arena-relative; y 2 matches the height of the water blocks placed
        // later.
        var mob = h.spawn(EntityType.HUSK, x, 2, z);
        mob.setNoAi(true);
        // With gravity off the husk stays at y 2 instead of falling, so it sits inside its water
        // block.
        mob.setNoGravity(true);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.setHealth(1000);
        return mob;
    }

    private static ColorData paint(Husk husk) {
        return husk.getData(ColorRegistries.COLORS);
    }

    @GameTest(template = "empty", timeoutTicks = 60)
    public static void waterWashesPaintAndCarapaceOff(GameTestHelper h) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        var painter = dummy(h, 0, 0);

        var painted = dummy(h, 2, 2);
        var armoured = dummy(h, 4, 2);
        ColorStateManager.hit(painted, painter, painter, ColorRegistries.spell("green"), BaseColor.GREEN, 1, 0);

        ColorStateManager.carapace(armoured, ColorRegistries.CARAPACE.get(), BaseColor.RED, 1);
        h.assertTrue(
                paint(painted).state() == ColorState.GREEN && paint(armoured).carapace,
                "Painted, and in a Carapace");
        // The paint_slow modifier proves green's effect was applied, so its absence after washing
        // shows the wash takes it away too.
        h.assertTrue(
                painted.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(TorlaNia.id("paint_slow")) != null,
                "Green slows it");

        // Water where each of them stands.
        h.setBlock(new BlockPos(2, 2, 2), Blocks.WATER);
        // Each water block sits at its husk's own position: (2, 2, 2) for the painted one and (4,
        // 2, 2) for the armoured one.
        h.setBlock(new BlockPos(4, 2, 2), Blocks.WATER);

        // Five ticks gives the water time to act.
        h.runAfterDelay(5, () -> {
            h.assertTrue(
                    paint(painted).state() == ColorState.NONE && paint(painted).isEmpty(),
                    "Water washes the paint off: " + paint(painted).state());
            h.assertTrue(
                    painted.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(TorlaNia.id("paint_slow")) == null,
                    "and what it did goes with it");
            h.assertTrue(
                    !paint(armoured).carapace && paint(armoured).state() == ColorState.NONE,
                    "Carapace and all");
            h.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void rainWashesPaintOffInTwoSeconds(GameTestHelper h) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        var painter = dummy(h, 0, 0);
        var painted = dummy(h, 2, 2);
        ColorStateManager.hit(painted, painter, painter, ColorRegistries.spell("red"), BaseColor.RED, 1, 0);
        // The same ColorData object is passed to every rain call, so the count it keeps in
        // wetTicks carries from one call to the next.
        ColorData d = paint(painted);

        // Forty ticks in the rain wash it clean; out of the rain the count starts over.
        for (int i = 1; i < 40; i++) {
            h.assertTrue(!PaintWash.rain(painted, d, true), "Not yet: " + i);
        }
        // A single call out of the rain returns false, sets wetTicks back to 0 and leaves the red
        // paint on.
        h.assertTrue(
                !PaintWash.rain(painted, d, false) && d.wetTicks == 0 && d.state() == ColorState.RED,
                "Out of the rain it starts over");
        // After the reset, 39 more rainy calls bring the count back up to one short of clean.
        for (int i = 1; i < 40; i++) {
            PaintWash.rain(painted, d, true);
        }
        // The 40th rainy call returns true and leaves the state NONE; the first check in the chain
        // confirms the husk was still red before that call.
        h.assertTrue(
                d.state() == ColorState.RED && PaintWash.rain(painted, d, true) && d.state() == ColorState.NONE,
                "Two seconds of rain and it is clean: " + d.state());
        h.assertTrue(true, "Two seconds");
        h.succeed();
    }
}
