/*
 * Exercises the crushing maw spell. It checks the spell's limits and its reach and damage scaling.
 * It then opens a maw at a point with three husks in reach and one beyond it, and checks the drag,
 * the first bite at tick 14 and red's second bite by tick 34. Meanwhile each colour kind's bite is
 * applied straight to its catch through CrushingMawSpell.bite and checked at once. Two spawners
 * are used: still, floating husks for direct bites and the caster, and husks that keep AI but
 * cannot walk, as the maw's catch.
 */
package dev.torlania.gametest;

import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.entity.CrushingMaw;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.MawHold;
import dev.torlania.spell.CrushingMawSpell;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class MawGameTests {
    /**
     * No AI and no gravity keep these husks fixed at height 2. Max health is set before setHealth,
     * which clamps to the maximum.
     */
    private static Husk husk(GameTestHelper helper, double x, double z) {
        var husk = helper.spawn(EntityType.HUSK, new Vec3(x, 2.0, z));
        husk.setNoAi(true);
        husk.setNoGravity(true);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        husk.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        husk.setHealth(1000);
        return husk;
    }

    private static ColorData paint(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    /**
     * Success is signalled at tick 36, within the 120-tick timeout.
     */
    @GameTest(template = "arena", batch = "maw", timeoutTicks = 120)
    public static void crushingMawDragsBitesAndAddsItsColour(GameTestHelper helper) {
        ColorGameTests.initializeIronConfig(helper.getLevel());
        var level = helper.getLevel();
        var spell = ColorRegistries.MAW_SPELL.get();
        // A cooldown of 800 ticks is 40 seconds at 20 ticks per second.
        helper.assertTrue(spell.getMaxLevel() == 5 && spell.getSpellCooldown() == 800 && !spell.mobCastable(),
                "Five levels, 40 s, for players");

        // A husk casts the maw in this test
        var caster = husk(helper, 10.5, 2.5);
        // Red's reach is 3.5 at level 1 and 5.5 at level 5, which is 0.5 more per level. Blue's
        // 4.9 is 3.5 × 1.4, and white's 4.76 is 3.5 × 1.36. The tolerance absorbs floating-point
        // error.
        helper.assertTrue(Math.abs(spell.radius(1, caster, CrushingMawSpell.Kind.RED) - 3.5) < 1.0e-6
                        && Math.abs(spell.radius(5, caster, CrushingMawSpell.Kind.RED) - 5.5) < 1.0e-6
                        && Math.abs(spell.radius(1, caster, CrushingMawSpell.Kind.BLUE) - 4.9) < 1.0e-6
                        && Math.abs(spell.radius(1, caster, CrushingMawSpell.Kind.WHITE) - 4.76) < 1.0e-6,
                "Reach 3.5 at level 1 and 5.5 at level 5; blue 40% more, white 36%");
        // The maw's common damage must be twice the red stroke's common damage. The
        // legendary-to-common ratio must be 2.8.
        helper.assertTrue(Math.abs(spell.damage(SpellRarity.LEGENDARY, caster)
                                / spell.damage(SpellRarity.COMMON, caster) - 2.8) < 1.0e-4
                        && Math.abs(spell.damage(SpellRarity.COMMON, caster)
                                - 2.0f * ColorRegistries.RED.get().damage(SpellRarity.COMMON, caster)) < 1.0e-4,
                "Twice a stroke's blow, growing with the level as the strokes' does");

        // The maw opens at a world position, and entity positions are absolute, so the point is
        // converted once and used for both.
        var point = helper.absoluteVec(new Vec3(10.5, 2.0, 10.5));
        // Three in reach and one beyond it
        var caught = new ArrayList<Husk>();
        // Each of the three stands 2.5 blocks from the point. The far one stands 6 blocks away,
        // past the 3.5 reach asserted for level 1.
        for (var p : new double[][]{{8.0, 10.5}, {13.0, 10.5}, {10.5, 13.0}}) {
            caught.add(zombie(helper, p[0], p[1]));
        }
        var far = zombie(helper, 10.5, 16.5);

        // The maw drags its catch to the point and bites
        var bite = spell.bite(caster, SpellRarity.COMMON, CrushingMawSpell.Kind.RED, BaseColor.RED, null, null);
        var maw = CrushingMaw.open(level, caster, point, bite);
        // twice() is true for red, which the tick-34 check relies on.
        helper.assertTrue(maw.caught().containsAll(caught) && !maw.caught().contains(far) && maw.twice(),
                "It catches the three in reach");

        // By tick 14 each caught husk must be within 1.5 blocks of the point horizontally. Its
        // health loss must equal one bite within 0.01, and it must carry exactly one red stack.
        helper.runAfterDelay(14L, () -> {
            for (var zombie : caught) {
                helper.assertTrue(Math.hypot(zombie.getX() - point.x, zombie.getZ() - point.z) < 1.5,
                        "Dragged to the point: " + Math.hypot(zombie.getX() - point.x, zombie.getZ() - point.z));
                helper.assertTrue(Math.abs(1000 - zombie.getHealth() - bite.damage()) < 0.01
                                && paint(zombie).component(BaseColor.RED).count() == 1,
                        "Bitten, with a stack of red: " + (1000 - zombie.getHealth()));
            }
            helper.assertTrue(far.getHealth() == 1000 && paint(far).isEmpty(), "Not one out of reach");
        });

        // By tick 34 the total dealt must reach 1.5 bites, the first bite plus a half-strength
        // second. It gets 1.5 health of slack above that.
        helper.runAfterDelay(34L, () -> {
            for (var zombie : caught) {
                double dealt = 1000 - zombie.getHealth();
                helper.assertTrue(dealt >= bite.damage() * 1.5 - 0.01
                                && dealt < bite.damage() * 1.5 + 1.5,
                        "Red bites again for half: " + dealt);
            }
        });

        // Each colour's bite, given straight to its catch: green holds it still,
        // black finishes off what it leaves below a tenth of its health
        var green = husk(helper, 3.5, 3.5);
        var dying = husk(helper, 5.5, 3.5);
        var lasting = husk(helper, 7.5, 3.5);
        var stuckA = husk(helper, 3.5, 6.5);
        var stuckB = husk(helper, 4.5, 6.5);
        var white = husk(helper, 7.5, 6.5);
        // The bite is applied directly to the listed targets with the caster as both source
        // arguments. No maw is opened, so the results can be checked in the same tick.
        CrushingMawSpell.bite(level, caster, caster,
                spell.bite(caster, SpellRarity.COMMON, CrushingMawSpell.Kind.GREEN, BaseColor.GREEN, null, null),
                List.of(green), false);
        var held = green.getEffect(ColorRegistries.PAINT_HOLD);
        // 30 ticks is the 1.5 s in the message. A movement speed of 0 shows the hold pins the
        // husk.
        helper.assertTrue(held != null && held.getDuration() == 30
                        && green.getAttributeValue(Attributes.MOVEMENT_SPEED) == 0,
                "Green holds it still for 1.5 s");

        // With max health at 1000, a tenth is 100. The dying husk starts at that line, so any
        // damage puts it below. The lasting husk starts at 200, so it lives unless the bite takes
        // more than 100.
        dying.setHealth(100);
        lasting.setHealth(200);
        CrushingMawSpell.bite(level, caster, caster,
                spell.bite(caster, SpellRarity.COMMON, CrushingMawSpell.Kind.BLACK, BaseColor.RED, null, null),
                List.of(dying, lasting), false);
        helper.assertTrue(!dying.isAlive() && lasting.isAlive(),
                "Black finishes off what it leaves below a tenth of its health, and only that");

        // The caster is hurt so that the yellow bite's healing shows
        caster.setHealth(500);

        // Cyan lays both colours and sticks what it catches together
        var cyan = spell.bite(caster, SpellRarity.COMMON, CrushingMawSpell.Kind.CYAN, BaseColor.GREEN,
                BaseColor.BLUE, null);
        // Cyan is built from green and blue. Both targets must be stuck and the first must read as
        // cyan.
        CrushingMawSpell.bite(level, caster, caster, cyan, List.of(stuckA, stuckB), false);
        helper.assertTrue(MawHold.stuck(level, stuckA)
                        && MawHold.stuck(level, stuckB)
                        && paint(stuckA).state() == ColorState.CYAN,
                "Cyan lays both colours and sticks the catch together");

        var yellow = spell.bite(caster, SpellRarity.COMMON, CrushingMawSpell.Kind.YELLOW, BaseColor.RED,
                BaseColor.GREEN, null);
        var bitten = husk(helper, 9.5, 6.5);
        CrushingMawSpell.bite(level, caster, caster, yellow, List.of(bitten), false);
        // The caster's gain over 500 must equal 30% of the yellow bite's damage.
        helper.assertTrue(Math.abs(caster.getHealth() - 500 - yellow.damage() * 0.3) < 0.01,
                "Yellow heals the caster for 30% of the bite: " + (caster.getHealth() - 500.0f));

        // White lays white paint and the other colours' bites at 90%
        var whiteBite = spell.bite(caster, SpellRarity.COMMON, CrushingMawSpell.Kind.WHITE, BaseColor.BLUE, null,
                spell.whitePaint(SpellRarity.COMMON, caster));
        // White's hold lasts 27 ticks, which is 90% of green's 30. Its second bite of 0.45 is 90%
        // of red's half. swallows must also be true.
        CrushingMawSpell.bite(level, caster, caster, whiteBite, List.of(white), false);
        helper.assertTrue(paint(white).state() == ColorState.WHITE
                        && white.getEffect(ColorRegistries.PAINT_HOLD).getDuration() == 27
                        && Math.abs(whiteBite.secondBite() - 0.45) < 1.0e-9
                        && whiteBite.swallows(),
                "White: white paint, and red's, green's and blue's at 90%");
        // Succeeds at tick 36, after the tick-34 assertions have run.
        helper.runAfterDelay(36L, helper::succeed);
    }

    /**
     * Keeps AI and gravity, unlike the husk helper. A base movement speed of 0 stops it walking,
     * so only the maw can move it to the point.
     */
    private static Husk zombie(GameTestHelper helper, double x, double z) {
        var zombie = helper.spawn(EntityType.HUSK, new Vec3(x, 2.0, z));
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        zombie.setHealth(1000);
        zombie.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        return zombie;
    }
}
