/*
 * Game tests for the mixed paint states and the effects paint has on creatures, spells and the
 * ground: Cyan's root, Magenta's armour cut, Yellow's life steal, White's block on healing,
 * Black's extra damage, the black and white dash, the white Carapace and the white portrait. Each
 * test spawns frozen husks with 1000 health and no armour, paints them through ColorStateManager,
 * and asserts on the live ColorData, attributes and health. Checks that depend on time are
 * scheduled with runAfterDelay and compare against the game time captured at the start. Config
 * values that a test changes are put back in a finally block so that later tests in the same run
 * see the defaults.
 */
package dev.torlania.gametest;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.ReactionMath;
import dev.torlania.core.WhitePaint;
import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.entity.artist.MadArtist;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlackPuddles;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.ColorReactions;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.PaintDash;
import dev.torlania.spell.BaseColorSpell;
import dev.torlania.spell.ColorCarapaceSpell;
import dev.torlania.spell.ColorDashSpell;
import dev.torlania.spell.MasterpiecePortraitSpell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the mixed colours and the effects of paint.
 */
@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class MixGameTests {

    /**
     * Spawns a husk and moves it to (x, 2, z) in the test's own coordinates. With no AI and no
     * gravity it stays where it is put. Max health is raised to 1000 and armour set to 0, so each
     * point of damage shows straight on its health unless a test gives it armour.
     */
    private static Husk husk(GameTestHelper h, double x, double z) {
        Husk mob = h.spawn(EntityType.HUSK, 3, 2, 3);
        mob.setNoAi(true);
        mob.setNoGravity(true);
        mob.setPos(h.absoluteVec(new Vec3(x, 2, z)));
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        mob.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        // Comes after the max health change, because setHealth clamps to the current maximum and
        // would otherwise stop at the husk's default of 20.
        mob.setHealth(1000.0F);
        return mob;
    }

    /**
     * The tests keep this object and read it again after later hits, so they rely on it being the
     * entity's live paint record rather than a copy taken at the time of the call.
     */
    private static ColorData paint(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    /**
     * Tolerance of one thousandth, used for float health and for doubles that are built from
     * several multiplications.
     */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 1.0E-3;
    }

    /**
     * Looks up the spell registered under the colour's lower-case name; for example, GREEN becomes
     * "green". Locale.ROOT keeps that lower-casing the same under any default locale. The cast
     * throws if the registered spell is not a BaseColorSpell.
     */
    private static BaseColorSpell stroke(BaseColor color) {
        return (BaseColorSpell) ColorRegistries.spell(color.name().toLowerCase(Locale.ROOT));
    }

    /** Paints the target with the caster's own stroke of the colour. */
    private static void hit(LivingEntity target, LivingEntity caster, BaseColor color,
                            double potency, float damage) {
        // Hands the caster in for both of the entity roles that ColorStateManager.hit takes, so
        // the paint and the blow both count as the caster's own.
        ColorStateManager.hit(target, caster, caster, stroke(color), color, potency, damage);
    }

    /** A melee blow with the invulnerability timer spent, so it always lands. */
    private static void punch(LivingEntity target, LivingEntity attacker, float damage) {
        // Vanilla treats a hurt that arrives during the invulnerability window as taking only its
        // excess over the last blow. Clearing the timer makes each punch count in full, even
        // several in one tick.
        target.invulnerableTime = 0;
        target.hurt(target.damageSources().mobAttack(attacker), damage);
    }

    private static boolean modified(LivingEntity entity, Holder<Attribute> attribute,
                                    String id) {
        // Modifiers are looked up by an id in the mod's own namespace, so "paint_root" here names
        // the same modifier the paint code adds.
        return entity.getAttribute(attribute).getModifier(TorlaNia.id(id)) != null;
    }

    /** The white paint the tests' white strokes lay. */
    private static final WhitePaint WHITE = new WhitePaint(2.0, 0.1, 0.2);

    /**
     * Cyan roots its target for a short while, with a wait before it can be
     * rooted again.
     */
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void cyanSticksItsTargetToTheGround(GameTestHelper h) {
        // Each test prepares the level through the same helper the other colour tests use, before
        // it reads any spell numbers.
        ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        // Four husks at the corners keep their roles apart: the target that gets rooted, the
        // painter, a Carapace bearer, and one that forms Cyan with its own Carapace.
        Husk target = husk(h, 1.5, 1.5);
        Husk caster = husk(h, 5.5, 5.5);
        Husk bearer = husk(h, 1.5, 5.5);
        Husk self = husk(h, 5.5, 1.5);
        BaseColorSpell green = stroke(BaseColor.GREEN);

        // The checks below use these exact defaults: 30 ticks of root, a 200-tick wait, 40 ticks
        // cut per unit of spell power above 100%, a floor of 40, and half the root for bosses. A
        // server with other values fails here, before any of the derived numbers.
        h.assertTrue(ColorConfig.CYAN_ROOT.get() == 30 && ColorConfig.CYAN_ROOT_COOLDOWN.get() == 200
                        && ColorConfig.CYAN_ROOT_CUT.get() == 40 && ColorConfig.CYAN_ROOT_MIN.get() == 40
                        && ColorConfig.CYAN_ROOT_BOSS.get() == 0.5,
                "A second and a half; ten seconds; two tenths less for every 10% of " +
                        "spell power; two at the least; bosses half");
        // The wait shortens with spell power, to two seconds at the least.
        double[][] cooldowns = {{0.5, 200}, {1.0, 200}, {1.1, 196}, {1.5, 180},
                {2.0, 160}, {5.0, 40}, {10.0, 40}};
        // Traces the wait through the table. Below 100% power it stays at 200. At 1.1 it is 200 −
        // 40 × 0.1 = 196; at 1.5 it is 180; at 2.0 it is 160. At 5.0 the formula gives 40, which
        // is also the floor, and at 10.0 it stays clamped at 40.
        for (double[] row : cooldowns) {
            caster.getAttribute(ColorRegistries.POWER).setBaseValue(row[0]);
            h.assertTrue(ColorReactions.rootCooldown(green, caster) == (int) row[1],
                    "At " + row[0] + " spell power: " + ColorReactions.rootCooldown(green, caster)
                            + " ticks, expected " + row[1]);
        }
        // Back to 100%, so the root the caster lays later in this test starts the plain 200-tick
        // wait.
        caster.getAttribute(ColorRegistries.POWER).setBaseValue(1.0);
        // Paint with no caster behind it falls back to the base 200 ticks. A non-boss is held for
        // the full 30 ticks.
        h.assertTrue(ColorReactions.rootCooldown(green, null) == 200
                        && ColorReactions.rootTicks(target) == 30,
                "Paint with nobody behind it: ten seconds. Anyone but a boss: " +
                        "the whole time");

        // Every time stamp asserted below is measured from this tick. The hits that follow happen
        // within this same tick, so they stamp times relative to it.
        long now = level.getGameTime();
        // Green on its own holds nobody.
        hit(target, caster, BaseColor.GREEN, 0.1, 0f);
        // Green on its own: the zero time stamps mean no root has been applied and no wait has
        // started.
        ColorData d = paint(target);
        h.assertTrue(!ColorStateManager.rooted(target)
                        && d.rootedUntil == 0 && d.rootAgainAt == 0,
                "Green alone holds nobody");

        // Make it drift, so the moment of the root shows.
        target.setDeltaMovement(0.5, 0.3, 0.5);
        // Blue on green makes it Cyan, and stops it.
        hit(target, caster, BaseColor.BLUE, 0.1, 0f);
        // Turning Cyan zeroes the velocity at once, and marks the husk hurt, which in vanilla
        // makes the server send the motion change to clients.
        h.assertTrue(target.getDeltaMovement().equals(Vec3.ZERO) && target.hurtMarked,
                "Whatever way it was going, it stops: " + target.getDeltaMovement());
        // Both are given motion again. The delayed checks can then tell a held creature, which is
        // stopped every tick, from a free one, which keeps its motion.
        target.setDeltaMovement(0.5, 0.3, 0.5);
        caster.setDeltaMovement(0.5, 0.0, 0.5);

        // It is stuck on the very tick it turns Cyan.
        h.assertTrue(d.state() == ColorState.CYAN && ColorStateManager.rooted(target)
                        && d.rootedUntil == now + 30 && d.rootAgainAt == now + 200,
                "The paint that makes it Cyan sticks it: until +"
                        + (d.rootedUntil - now) + ", not again before +"
                        + (d.rootAgainAt - now));
        // Both movement speed and jump strength get a "paint_root" modifier of −1.0, which, as the
        // next assertion shows, brings each value to exactly zero.
        h.assertTrue(modified(target, Attributes.MOVEMENT_SPEED, "paint_root")
                        && modified(target, Attributes.JUMP_STRENGTH, "paint_root")
                        && target.getAttribute(Attributes.MOVEMENT_SPEED)
                        .getModifier(TorlaNia.id("paint_root")).amount() == -1.0
                        && target.getAttribute(Attributes.JUMP_STRENGTH)
                        .getModifier(TorlaNia.id("paint_root")).amount() == -1.0,
                "It has neither its speed nor its jump");
        // Zero on both attributes is what actually keeps the creature in place, on top of the
        // velocity being cleared.
        h.assertTrue(target.getAttributeValue(Attributes.MOVEMENT_SPEED) == 0.0
                        && target.getAttributeValue(Attributes.JUMP_STRENGTH) == 0.0,
                "none of either: " + target.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // Cyan's own slow is still there under the root.
        AttributeModifier slow = target.getAttribute(Attributes.MOVEMENT_SPEED)
                .getModifier(TorlaNia.id("paint_slow"));
        // The root sits on top of Cyan's ordinary slow, not in place of it. The slow's size is
        // checked against ReactionMath.slow with the Cyan strength and the slow cap from config,
        // and it must be deeper than 10%.
        h.assertTrue(slow != null
                        && near(-slow.amount(), ReactionMath.slow(d, ColorConfig.CYAN.get(),
                        ColorConfig.SLOW_CAP.get()))
                        && -slow.amount() > 0.1,
                "Cyan's deeper slow is under it, as before");
        // What it would walk at were it not held: its base speed with only the slow.
        double walks = target.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
        // speedUnheld is the base speed times one plus the slow's (negative) amount, leaving out
        // the root. For the caster, which is not held, it equals the live attribute value.
        h.assertTrue(near(ColorStateManager.speedUnheld(target), walks * (1.0 + slow.amount()))
                        && ColorStateManager.speedUnheld(target) > 0.0
                        && ColorStateManager.speedUnheld(caster)
                        == caster.getAttributeValue(Attributes.MOVEMENT_SPEED),
                "What it would walk at were it not held (a held player's view is kept at this): "
                        + ColorStateManager.speedUnheld(target));
        // It is held on a patch of cyan on the ground under it.
        long dries = now + ColorConfig.BLOCK_PAINT_TICKS.get();
        // The root also lays a Cyan patch of block paint within one block of the target. It
        // expires BLOCK_PAINT_TICKS after the tick the root began.
        h.assertTrue(BlockPaint.active(level).stream().anyMatch(patch -> patch.state()
                        == ColorState.CYAN.ordinal() && patch.expiresAt() == dries
                        && target.position().distanceTo(
                        new Vec3(patch.x(), patch.y(), patch.z())) < 1.0),
                "What holds it is on the ground under it: a patch of cyan");

        // More of the same neither holds it longer nor starts the wait again.
        hit(target, caster, BaseColor.GREEN, 0.1, 0f);
        // A further stroke that keeps it Cyan changes neither time stamp. The root is not extended
        // and the wait is not restarted.
        h.assertTrue(d.rootedUntil == now + 30 && d.rootAgainAt == now + 200,
                "More paint neither holds it longer nor starts the wait again");

        // A Carapace bearer is not stuck.
        ColorStateManager.carapace(bearer, ColorRegistries.CARAPACE.get(),
                BaseColor.GREEN, 0.1);
        // Green from the bearer's own Carapace plus the caster's blue makes Cyan, but a Carapace
        // bearer never gets a root time stamp or the root modifier.
        hit(bearer, caster, BaseColor.BLUE, 0.1, 0f);
        h.assertTrue(paint(bearer).carapace && paint(bearer).state() == ColorState.CYAN
                        && !ColorStateManager.rooted(bearer)
                        && paint(bearer).rootedUntil == 0
                        && !modified(bearer, Attributes.MOVEMENT_SPEED, "paint_root"),
                "A Carapace bearer in Cyan is not stuck");

        // Nobody sticks themselves.
        hit(self, caster, BaseColor.GREEN, 0.1, 0f);
        // The caster's green first, then the self husk's own blue Carapace, so the Cyan is
        // completed by the creature itself. The zero rootAgainAt shows that no root was even
        // attempted.
        ColorStateManager.carapace(self, ColorRegistries.CARAPACE.get(),
                BaseColor.BLUE, 0.1);
        h.assertTrue(paint(self).state() == ColorState.CYAN
                        && !ColorStateManager.rooted(self)
                        && paint(self).rootAgainAt == 0,
                "Nobody sticks themselves");

        // Two ticks later the held target has lost all of its motion. The free caster, with no
        // gravity and no AI, keeps more than 0.4 of its 0.5 sideways speed.
        h.runAfterDelay(2, () -> {
            Vec3 held = target.getDeltaMovement();
            h.assertTrue(held.x == 0 && held.z == 0 && held.y == 0,
                    "Held, it goes nowhere sideways and nowhere up: " + held);
            // Falling is allowed; a creature that is not held keeps its motion.
            target.setDeltaMovement(0.5, -0.3, 0.5);
            h.assertTrue(caster.getDeltaMovement().x > 0.4,
                    "(nobody stops a creature that is not held: "
                            + caster.getDeltaMovement() + ")");
            caster.setDeltaMovement(Vec3.ZERO);
        });
        // By tick 4 the sideways part has been cleared again, but the downward part below −0.2
        // survives. The root cancels horizontal and upward motion only.
        h.runAfterDelay(4, () -> {
            Vec3 falling = target.getDeltaMovement();
            h.assertTrue(falling.x == 0 && falling.z == 0 && falling.y < -0.2,
                    "It may fall: " + falling);
            target.setDeltaMovement(Vec3.ZERO);
        });
        // A one-element array, so the lambda at tick 28 can hand a value to the lambda at tick 31.
        final double[] unheld = {0};
        // Tick 28 is just before the root's end at now + 30.
        h.runAfterDelay(28, () -> {
            h.assertTrue(ColorStateManager.rooted(target)
                            && target.getAttributeValue(Attributes.MOVEMENT_SPEED) == 0.0,
                    "Still held a tick and a half before the time is up");
            // Other modifiers added while it is held count again once it is let go.
            AttributeInstance speed = target.getAttribute(Attributes.MOVEMENT_SPEED);
            // Three modifiers, one of each operation (flat add, add multiplied by base, add
            // multiplied by total), are added while the creature is held. They show that the root
            // keeps speed at zero whatever else is on it, and that they take effect again on
            // release.
            speed.addTransientModifier(new AttributeModifier(TorlaNia.id("test_added"),
                    0.05, AttributeModifier.Operation.ADD_VALUE));
            speed.addTransientModifier(new AttributeModifier(TorlaNia.id("test_base"),
                    0.2, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
            speed.addTransientModifier(new AttributeModifier(TorlaNia.id("test_whole"),
                    0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            h.assertTrue(speed.getValue() == 0.0, "(still held, whatever else is on its speed)");
            // What it would walk at unheld, reckoned while it is held.
            unheld[0] = ColorStateManager.speedUnheld(target);
        });
        // Tick 31 is after the root's end at now + 30. The released speed matches the value
        // reckoned while held to within 1e-9, so speedUnheld combines modifiers exactly as the
        // attribute does once the root is gone.
        h.runAfterDelay(31, () -> {
            h.assertTrue(unheld[0] > 0
                            && Math.abs(target.getAttributeValue(Attributes.MOVEMENT_SPEED)
                            - unheld[0]) < 1e-9,
                    "Let go, it walks at the very speed that was reckoned for it "
                            + "while it was held: "
                            + target.getAttributeValue(Attributes.MOVEMENT_SPEED) + ", "
                            + unheld[0]);
            // The extra modifiers are removed, so the checks that follow see only what the paint
            // put on the speed.
            for (String extra : List.of("test_added", "test_base", "test_whole")) {
                target.getAttribute(Attributes.MOVEMENT_SPEED)
                        .removeModifier(TorlaNia.id(extra));
            }
            // Release resets rootedUntil to 0 and removes both root modifiers, but rootAgainAt
            // stays set, and the next step relies on it.
            h.assertTrue(!ColorStateManager.rooted(target)
                            && d.rootedUntil == 0
                            && !modified(target, Attributes.MOVEMENT_SPEED, "paint_root")
                            && !modified(target, Attributes.JUMP_STRENGTH, "paint_root"),
                    "After a second and a half it lets go");
            // Still Cyan after release, the creature is only slowed; speed and jump are both above
            // zero again.
            h.assertTrue(d.state() == ColorState.CYAN
                            && modified(target, Attributes.MOVEMENT_SPEED, "paint_slow")
                            && target.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.0
                            && target.getAttributeValue(Attributes.JUMP_STRENGTH) > 0.0,
                    "and the creature is only slowed, the way Cyan slows");

            // The tick that the rest of this callback measures from.
            long later = level.getGameTime();
            // Paint within the ten seconds does not stick it again.
            hit(target, caster, BaseColor.BLUE, 0.1, 0f);
            // The wait from the first root still runs to now + 200, so a fresh Cyan stroke does
            // not hold it.
            h.assertTrue(!ColorStateManager.rooted(target) && d.rootAgainAt == now + 200,
                    "Paint within the ten seconds does not stick it again");
            // Setting the end of the wait one tick ahead and then exactly to now checks the
            // boundary. A root is allowed once the game time reaches rootAgainAt, not only after
            // it has passed.
            d.rootAgainAt = later + 1;
            hit(target, caster, BaseColor.GREEN, 0.1, 0f);
            h.assertTrue(!ColorStateManager.rooted(target), "Not a tick before the wait is over");
            d.rootAgainAt = later;
            hit(target, caster, BaseColor.BLUE, 0.1, 0f);
            // A new root restamps both times from this tick: held until later + 30, and waiting
            // until later + 200.
            h.assertTrue(ColorStateManager.rooted(target)
                            && d.rootedUntil == later + 30 && d.rootAgainAt == later + 200,
                    "On the tick it is over, paint sticks it again");

            // Desaturation clears the state to NONE but leaves both the root and its modifiers in
            // place. It also leaves the wait's end where it was.
            ColorStateManager.desaturate(target);
            h.assertTrue(d.state() == ColorState.NONE && ColorStateManager.rooted(target)
                            && target.getAttributeValue(Attributes.MOVEMENT_SPEED) == 0.0
                            && d.rootAgainAt == later + 200,
                    "Desaturation does not free it, and does not let it be stuck the sooner");

            // A painter with more spell power waits less; death lets go.
            paint(bearer).clear();
            // At 200% power the table above gives 200 − 40 × 1.0 = 160, so the new wait ends at
            // later + 160. The root itself is still 30 ticks.
            caster.getAttribute(ColorRegistries.POWER).setBaseValue(2.0);
            hit(bearer, caster, BaseColor.GREEN, 0.1, 0f);
            hit(bearer, caster, BaseColor.BLUE, 0.1, 0f);
            h.assertTrue(ColorStateManager.rooted(bearer)
                            && paint(bearer).rootedUntil == later + 30
                            && paint(bearer).rootAgainAt == later + 160,
                    "A painter with 200% spell power may stick it again in eight seconds: +"
                            + (paint(bearer).rootAgainAt - later));
            // Death resets the root's end and removes the root's modifier.
            bearer.kill();
            h.assertTrue(paint(bearer).rootedUntil == 0
                            && !modified(bearer, Attributes.MOVEMENT_SPEED, "paint_root"),
                    "Death lets go");
            h.succeed();
        });
    }

    /** Cyan holds a boss for half as long. */
    @GameTest(template = "arena", batch = "mix_boss", timeoutTicks = 200)
    public static void cyanHoldsBossesHalfAsLong(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        // Clear any amalgam left in the arena.
        level.getEntitiesOfClass(ColorfulAmalgam.class,
                        new AABB(h.absolutePos(new BlockPos(10, 2, 10))).inflate(40))
                .forEach(old -> old.discard());
        ColorfulAmalgam boss = h.spawn(ColorRegistries.AMALGAM.get(), 10, 2, 10);
        boss.setNoAi(true);
        Husk caster = husk(h, 3.5, 3.5);
        // A boss is held for 30 × 0.5 = 15 ticks, while the husk keeps the full 30.
        h.assertTrue(ColorReactions.rootTicks(boss) == 15
                        && ColorReactions.rootTicks(caster) == 30,
                "Three quarters of a second for a boss");

        long now = level.getGameTime();
        // Green and then blue, painted straight through ColorStateManager.paint, turn the boss
        // Cyan within this tick.
        ColorStateManager.paint(boss, caster, ColorRegistries.GREEN.get(),
                BaseColor.GREEN, 0.1, 1);
        ColorStateManager.paint(boss, caster, ColorRegistries.BLUE.get(),
                BaseColor.BLUE, 0.1, 1);
        ColorData d = paint(boss);
        // Only the hold is halved for a boss. The wait before it can be rooted again is the same
        // 200 ticks.
        h.assertTrue(d.state() == ColorState.CYAN && ColorStateManager.rooted(boss)
                        && d.rootedUntil == now + 15 && d.rootAgainAt == now + 200,
                "The Colorful Amalgam is stuck until +" + (d.rootedUntil - now)
                        + ", and not again for the same ten seconds");
        h.assertTrue(boss.getAttributeValue(Attributes.MOVEMENT_SPEED) == 0.0,
                "It does not walk");

        // Tick 13 is inside the 15-tick hold, and tick 16 is just past it, so the two checks
        // bracket the end of the root.
        h.runAfterDelay(13, () -> h.assertTrue(ColorStateManager.rooted(boss),
                "Still held near the end of it"));
        h.runAfterDelay(16, () -> {
            h.assertTrue(!ColorStateManager.rooted(boss)
                            && boss.getAttributeValue(Attributes.MOVEMENT_SPEED) > 0.0,
                    "and free after it");
            boss.discard();
            caster.discard();
            h.succeed();
        });
    }

    /**
     * Magenta takes off a share of its target's armour, by blue's share, and
     * nothing more: no blast, nobody round it hurt.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void magentaTakesArmourOff(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        Husk target = husk(h, 1.5, 1.5);
        Husk caster = husk(h, 5.5, 5.5);
        Husk bystander = husk(h, 2.5, 1.5);
        Husk dried = husk(h, 1.5, 5.5);
        Husk half = husk(h, 5.5, 1.5);
        // The three husks whose armour is measured get 20 armour; the bystander and the caster
        // keep none.
        for (Husk armoured : List.of(target, dried, half)) {
            armoured.getAttribute(Attributes.ARMOR).setBaseValue(20.0);
        }
        // A share of 1.0 means the armour cut equals blue's paint sum exactly, which the numbers
        // below depend on.
        h.assertTrue(ColorConfig.MAGENTA_ARMOR.get() == 1.0,
                "Armour goes by the very share blue adds");

        // The armour sees the blow: 20 of it lets 4 of a 10 blow through.
        punch(target, caster, 10f);
        h.assertTrue(near(target.getHealth(), 996),
                "(20 armour lets 4 of a blow of 10 through: " + target.getHealth() + ")");

        // How much armour is taken is reckoned from what blue amounts to.
        hit(target, caster, BaseColor.BLUE, 0.25, 0f);
        ColorData d = paint(target);
        // Blue alone is not Magenta, so there is no modifier and armorShred reads 0.
        h.assertTrue(target.getArmorValue() == 20 && !modified(target, Attributes.ARMOR, "paint_armor")
                        && ColorStateManager.armorShred(d, level.getGameTime()) == 0,
                "Blue alone takes no armour");

        // Red on blue is Magenta, and Magenta takes blue's share of the armour
        // and nothing else: no blast.
        hit(target, caster, BaseColor.RED, 1.0, 0f);
        // Blue 0.25 then red makes Magenta. The modifier is −0.25 multiplied on the total, so 20 ×
        // 0.75 = 15 armour remains.
        AttributeModifier shred =
                target.getAttribute(Attributes.ARMOR).getModifier(TorlaNia.id("paint_armor"));
        h.assertTrue(d.state() == ColorState.MAGENTA
                        && shred != null && near(shred.amount(), -0.25)
                        && near(target.getAttributeValue(Attributes.ARMOR), 15)
                        && shred.operation()
                        == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL,
                "Red on blue is Magenta: +25% Color Magic damage, -25% armour: "
                        + target.getAttributeValue(Attributes.ARMOR));
        h.assertTrue(near(ColorStateManager.armorShred(d, level.getGameTime()),
                        d.component(BaseColor.BLUE).sum()),
                "The share is blue's own");
        // The red hit deals 0 damage here, so the target stays at 996 from the punch. The
        // bystander beside it is neither hurt nor painted.
        h.assertTrue(bystander.getHealth() == 1000.0
                        && paint(bystander).isEmpty() && near(target.getHealth(), 996),
                "Nothing bursts: neither the target nor whoever stands beside it is hurt");

        // More blue takes more of the armour; red takes none of it.
        hit(target, caster, BaseColor.BLUE, 0.25, 0f);
        // A second 0.25 of blue raises blue's sum to 0.5, so the cut is 50% and 20 becomes 10.
        h.assertTrue(near(target.getAttributeValue(Attributes.ARMOR), 10),
                "A second stack of blue: half the armour is gone: "
                        + target.getAttributeValue(Attributes.ARMOR));
        // Red adds to red's component only, which plays no part in the cut.
        hit(target, caster, BaseColor.RED, 2.0, 0f);
        h.assertTrue(near(target.getAttributeValue(Attributes.ARMOR), 10),
                "More red changes nothing of it");

        // Blue past every cap takes every point: the armour bottoms at zero and
        // no deeper, and a blow that the armour once turned lands in full.
        hit(target, caster, BaseColor.BLUE, 3.0, 0f);
        // A blue sum above 2 would give more than the whole armour, but armorShred is clamped at
        // 1.0, so the armour stops at exactly 0.
        h.assertTrue(d.component(BaseColor.BLUE).sum() > 2
                        && target.getAttributeValue(Attributes.ARMOR) == 0
                        && ColorStateManager.armorShred(d, level.getGameTime()) == 1.0,
                "Blue past every cap takes all the armour and no more: "
                        + target.getAttributeValue(Attributes.ARMOR));
        float before = target.getHealth();
        punch(target, caster, 10f);
        // With no armour the full 10 lands, where 4 landed at the start.
        h.assertTrue(near(before - target.getHealth(), 10),
                "With no armour left the same blow lands whole: "
                        + (before - target.getHealth()));

        // Out of Magenta, the armour is back.
        hit(target, caster, BaseColor.GREEN, 0.1, 0f);
        // Green on top of Magenta makes all three colours, which is Black. The modifier is removed
        // and the armour is back at 20.
        h.assertTrue(d.isBlack() && target.getArmorValue() == 20
                        && !modified(target, Attributes.ARMOR, "paint_armor"),
                "No longer Magenta: the armour is back");

        // It is not permanent: when the paint runs out, the armour goes back.
        hit(dried, caster, BaseColor.RED, 1.0, 0f);
        hit(dried, caster, BaseColor.BLUE, 0.5, 0f);
        h.assertTrue(near(dried.getAttributeValue(Attributes.ARMOR), 10), "(another, in Magenta)");
        paint(dried).expiresAt = level.getGameTime() + 2;

        // A half share takes half as much.
        ColorConfig.MAGENTA_ARMOR.set(0.5);
        // The share is put back in finally, so a failed assertion cannot leave 0.5 in place for
        // later tests.
        try {
            hit(half, caster, BaseColor.RED, 1.0, 0f);
            hit(half, caster, BaseColor.BLUE, 0.5, 0f);
            // At half the share, blue 0.5 gives a cut of 0.25, so 20 becomes 15.
            h.assertTrue(near(half.getAttributeValue(Attributes.ARMOR), 15),
                    "At half the share, half as much armour: "
                            + half.getAttributeValue(Attributes.ARMOR));
        } finally {
            ColorConfig.MAGENTA_ARMOR.set(1.0);
        }
        // Cleared, so the half husk's paint does not carry past this test.
        paint(half).clear();

        // Four ticks is past the dried husk's expiry at +2. By then its paint has been removed
        // and, with it, the armour modifier.
        h.runAfterDelay(4, () -> {
            h.assertTrue(paint(dried).state() == ColorState.NONE
                            && dried.getArmorValue() == 20
                            && !modified(dried, Attributes.ARMOR, "paint_armor"),
                    "Dried paint gives the armour back");
            h.succeed();
        });
    }

    /**
     * Yellow heals whoever painted it, by a fifth of what the creature takes
     * from them, and nobody else.
     */
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void yellowFeedsWhoeverPaintedIt(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        Husk target = husk(h, 1.5, 1.5);
        Husk painter = husk(h, 5.5, 5.5);
        Husk other = husk(h, 1.5, 5.5);
        Husk plain = husk(h, 5.5, 1.5);
        Husk bystander = husk(h, 2.5, 1.5);
        Husk bearer = husk(h, 3.5, 3.5);

        // A fifth of what the painter deals is returned to the painter as health.
        h.assertTrue(ColorConfig.YELLOW_LIFESTEAL.get() == 0.2, "A fifth");

        // Yellow by the painter's hand: red to lead, green to bring it up.
        painter.setHealth(500);
        // At 500 of 1000 health, any healing shows on both possible beneficiaries.
        other.setHealth(500);
        // Red leads and green follows, which makes Yellow. Each of the two spell hits deals 4, so
        // the target goes from 1000 to 992, and the painter is recorded as the caster.
        hit(target, painter, BaseColor.RED, 1.0, 4f);
        hit(target, painter, BaseColor.GREEN, 0.1, 4f);
        ColorData d = paint(target);
        h.assertTrue(d.state() == ColorState.YELLOW
                        && painter.getUUID().equals(d.caster)
                        && near(target.getHealth(), 992),
                "Yellow, by the painter's hand");
        // The two hits landed before the paint was Yellow, so neither of them paid anything back.
        h.assertTrue(painter.getHealth() == 500.0,
                "The blows that made it Yellow fed nobody: it was not Yellow yet");
        h.assertTrue(bystander.getHealth() == 1000.0 && paint(bystander).isEmpty(),
                "Nothing flashes: whoever stands beside is not hurt");

        // Each of the painter's own blows feeds them a fifth of what they landed.
        punch(target, painter, 10f);
        // The husks have no armour, so the punch takes the full 10 (992 to 982) and the painter
        // gains 10 × 0.2 = 2, reaching 502.
        h.assertTrue(near(target.getHealth(), 982) && near(painter.getHealth(), 502),
                "A blow of the painter's own hand for 10 heals them 2: "
                        + painter.getHealth());
        // Another's blow feeds neither of them.
        punch(target, other, 10f);
        // A punch from a husk that is not the recorded caster takes 10 more (972) but heals
        // nobody.
        h.assertTrue(near(target.getHealth(), 972) && other.getHealth() == 500.0
                        && near(painter.getHealth(), 502),
                "Somebody else's blow feeds neither of them");
        // A spell hit from the painter counts as well: 5 damage (972 to 967) heals 1, reaching
        // 503.
        hit(target, painter, BaseColor.RED, 1.0, 5f);
        h.assertTrue(near(target.getHealth(), 967) && near(painter.getHealth(), 503),
                "A spell of the painter's for 5 heals them 1: " + painter.getHealth());

        // A creature that is only red feeds nobody.
        hit(plain, painter, BaseColor.RED, 1.0, 0f);
        // Red alone is not Yellow, so the punch takes 10 (990) and the painter stays at 503.
        punch(plain, painter, 10f);
        h.assertTrue(near(plain.getHealth(), 990) && near(painter.getHealth(), 503),
                "A creature that is only red feeds nobody");

        // Paint running dry this very tick is not paint: no blow onto it feeds
        // its painter.
        hit(plain, painter, BaseColor.GREEN, 0.1, 0f);
        // Green on red made this husk Yellow. Setting the expiry to the current tick shows that
        // paint ending this tick no longer counts.
        paint(plain).expiresAt = level.getGameTime();
        punch(plain, painter, 10f);
        h.assertTrue(near(painter.getHealth(), 503),
                "Nor does one whose paint is over this very tick");
        // The husk is cleared so its paint plays no further part in this test.
        paint(plain).clear();

        // A Carapace bearer feeds nobody who strikes it.
        ColorStateManager.carapace(bearer, ColorRegistries.CARAPACE.get(),
                BaseColor.GREEN, 0.1);
        // The bearer's green Carapace plus a tiny amount of red from the other husk makes Yellow,
        // with the other husk recorded as its painter.
        hit(bearer, other, BaseColor.RED, 1.0e-4, 0f);
        h.assertTrue(paint(bearer).carapace && paint(bearer).state() == ColorState.YELLOW
                        && other.getUUID().equals(paint(bearer).caster),
                "(a Carapace bearer, Yellow by another's hand)");
        // Punching its own Yellow does not heal that painter when the Yellow sits on a Carapace.
        // The 0.01 margin covers float noise at 500.
        punch(bearer, other, 10f);
        h.assertTrue(bearer.getHealth() < 1000 && other.getHealth() < 500 + 0.01,
                "Its attacker is not healed: " + other.getHealth());
        // Both are cleared so their paint does not feed into the timed check below.
        paint(bearer).clear();
        paint(other).clear();

        // What the red burns heals whoever painted it, read off what the ticks
        // actually take.
        float fed = painter.getHealth();
        // Health before the wait. The burn's healing is then read off what the ticks actually
        // took, not from the config.
        float left = target.getHealth();
        // Waiting DOT_INTERVAL plus two ticks lets at least one tick of the target's red burn
        // land, and the assertion requires more than 1 point burnt.
        h.runAfterDelay(ColorConfig.DOT_INTERVAL.get() + 2, () -> {
            float burnt = left - target.getHealth();
            h.assertTrue(burnt > 1f && near(painter.getHealth() - fed, burnt * 0.2),
                    "What the red burns heals the painter by a fifth of it: "
                            + (painter.getHealth() - fed) + " of " + burnt);

            // The one who painted it last holds it: another stroke passes it on.
            hit(target, other, BaseColor.GREEN, 0.1, 0f);
            // A green stroke from the other husk keeps the target Yellow and makes that husk the
            // recorded caster; only the latest painter is kept.
            h.assertTrue(paint(target).state() == ColorState.YELLOW
                            && other.getUUID().equals(paint(target).caster),
                    "(somebody else paints it now)");
            // Health readings before two punches, one from the former painter and one from the new
            // one, to show which of them is fed.
            float mine = painter.getHealth();
            float theirs = other.getHealth();
            punch(target, painter, 10f);
            h.assertTrue(near(painter.getHealth(), mine) && other.getHealth() == theirs,
                    "The one who painted it before is fed no more");
            punch(target, other, 10f);
            // The new painter gains 10 × 0.2 = 2 from its own punch.
            h.assertTrue(near(other.getHealth(), theirs + 2),
                    "and the one who painted it last is: " + (other.getHealth() - theirs));
            h.succeed();
        });
    }

    /**
     * White paint stops its carrier healing, unless it wears it as a Carapace.
     * Colours heal as they always have, and the gift can be switched off.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void whiteStopsHealing(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        Husk target = husk(h, 1.5, 1.5);
        Husk caster = husk(h, 5.5, 5.5);
        Husk yellow = husk(h, 1.5, 5.5);
        Husk bearer = husk(h, 5.5, 1.5);
        Husk free = husk(h, 3.5, 3.5);
        // The red stroke is the spell that carries the white paint in the hitWhite calls below.
        BaseColorSpell red = stroke(BaseColor.RED);
        h.assertTrue(ColorConfig.WHITE_NO_HEAL.get(), "On unless the server says otherwise");

        // At 500 health there is room to show whether a heal of 50 lands.
        for (Husk hurt : List.of(target, yellow, bearer, free)) {
            hurt.setHealth(500);
        }
        h.assertTrue(!ColorStateManager.healless(target), "(nothing on it yet)");

        // Painted white by another's hand.
        ColorStateManager.hitWhite(target, caster, caster, red, BaseColor.RED, WHITE, 0f, 1);
        // White laid by another creature's hand makes the target unable to heal.
        h.assertTrue(paint(target).state() == ColorState.WHITE
                        && ColorStateManager.healless(target),
                "White by another's hand");
        // The heal of 50 is cancelled entirely; health stays at 500.
        target.heal(50);
        h.assertTrue(target.getHealth() == 500,
                "It cannot be healed: " + target.getHealth());
        // Regeneration V should mend nothing while it is White.
        target.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 4));

        // A creature in two colours heals as ever.
        hit(yellow, caster, BaseColor.RED, 1.0, 0f);
        // Red then green makes Yellow. Only White blocks healing, so this husk reaches 550.
        hit(yellow, caster, BaseColor.GREEN, 0.1, 0f);
        yellow.heal(50);
        h.assertTrue(!ColorStateManager.healless(yellow)
                        && near(yellow.getHealth(), 550),
                "A creature in two colours heals as ever: " + yellow.getHealth());

        // A white Carapace does not stop its bearer healing.
        ColorStateManager.carapace(bearer, ColorRegistries.CARAPACE.get(),
                BaseColor.RED, WHITE);
        // A White that is the bearer's own Carapace does not block its healing: 500 becomes 550.
        bearer.heal(50);
        h.assertTrue(paint(bearer).carapace
                        && paint(bearer).state() == ColorState.WHITE
                        && !ColorStateManager.healless(bearer)
                        && near(bearer.getHealth(), 550),
                "A white Carapace does not stop its bearer healing");

        // Switched off, White heals like any other paint.
        ColorConfig.WHITE_NO_HEAL.set(false);
        // The setting is put back in finally, so a failed assertion cannot leave White's block
        // switched off for later tests.
        try {
            // With the setting off, the same White paint blocks nothing, and the heal lands in
            // full.
            ColorStateManager.hitWhite(free, caster, caster, red, BaseColor.RED, WHITE, 0f, 1);
            free.heal(50);
            h.assertTrue(paint(free).state() == ColorState.WHITE
                            && !ColorStateManager.healless(free)
                            && near(free.getHealth(), 550),
                    "Switched off, White heals like any paint");
        } finally {
            ColorConfig.WHITE_NO_HEAL.set(true);
        }
        // Cleared, so this husk's White plays no further part in the test.
        paint(free).clear();

        // After 30 ticks of Regeneration V the target is still White and below 500, so none of the
        // effect's healing got through while the paint burnt it.
        h.runAfterDelay(30, () -> {
            h.assertTrue(paint(target).state() == ColorState.WHITE && target.getHealth() < 500,
                    "Half a minute of Regeneration V mends nothing of it while its red burns: "
                            + target.getHealth());
            // End the paint on this very tick.
            target.removeEffect(MobEffects.REGENERATION);
            // Expiring the paint on this very tick lifts the block at once.
            paint(target).expiresAt = level.getGameTime();
            h.assertTrue(!ColorStateManager.healless(target),
                    "Not a tick longer than the paint lasts");
            // Health just before the heal, so the full 50 can be checked against it.
            float now = target.getHealth();
            target.heal(50);
            h.assertTrue(near(target.getHealth(), now + 50),
                    "With the White gone it heals again: " + target.getHealth());
            h.succeed();
        });
    }

    /** Black paint strikes 30% harder, whatever the spell. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void blackPaintStrikesHarder(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        Husk plain = husk(h, 1.5, 1.5);
        Husk target = husk(h, 5.5, 5.5);
        // The mad artist is a caster that paints black, while a husk does not. Without AI it stays
        // in place.
        MadArtist mad = h.spawn(ColorRegistries.MAD.get(), 3, 2, 3);
        mad.setNoAi(true);

        h.assertTrue(ColorConfig.BLACK_DAMAGE.get() == 1.3
                        && ColorStateManager.paintsBlack(mad)
                        && !ColorStateManager.paintsBlack(plain),
                "By 30%");
        // blackDamage multiplies only for a caster that paints black: 10 × 1.3 = 13. A plain
        // caster or a null one gets the damage back unchanged.
        h.assertTrue(ColorStateManager.blackDamage(plain, 10f) == 10f
                        && near(ColorStateManager.blackDamage(mad, 10f), 13)
                        && ColorStateManager.blackDamage(null, 10f) == 10f,
                "A red stroke for 10 is a black one for 13: "
                        + ColorStateManager.blackDamage(mad, 10f));

        // Every damaging spell, at every rarity, comes out 30% larger for the
        // black caster. The plain caster is given the same spell power.
        List<BaseColorSpell> blows = List.of(stroke(BaseColor.RED), stroke(BaseColor.GREEN),
                stroke(BaseColor.BLUE), ColorRegistries.BROAD.get(),
                ColorRegistries.SPRAY_SPELL.get());
        // For each spell and rarity, the plain husk's power is scaled by the ratio of the two
        // casters' spell power, so both reach the same spell power. Any difference left in damage
        // then comes from the black multiplier alone, which must be exactly 1.3.
        for (BaseColorSpell spell : blows) {
            for (SpellRarity rarity : SpellRarity.values()) {
                plain.getAttribute(ColorRegistries.POWER).setBaseValue(
                        spell.getSpellPower(1, mad) / spell.getSpellPower(1, plain)
                                * plain.getAttributeValue(ColorRegistries.POWER));
                float coloured = spell.damage(rarity, plain);
                float black = spell.damage(rarity, mad);
                h.assertTrue(coloured > 0
                                && Math.abs(black - coloured * 1.3f) < 0.0001,
                        spell.getSpellName() + " at " + rarity + ": "
                                + black + " black, " + coloured + " in colour");
            }
        }
        // Back to 100%, so the plain husk's power does not carry over.
        plain.getAttribute(ColorRegistries.POWER).setBaseValue(1.0);

        // The hit actually deals what was reckoned, and leaves one stack behind.
        var red = stroke(BaseColor.RED);
        // The damage the spell reckons for the mad artist already includes the 1.3.
        float damage = red.damage(SpellRarity.EPIC, mad);
        ColorStateManager.hit(target, mad, mad, red, BaseColor.RED, red.potency(
                SpellRarity.EPIC, mad), damage);
        // Health falls by exactly that damage, so the hit does not multiply a second time. The
        // black stack is counted in blackStacks apart from the colour stacks, which stay at 0.
        h.assertTrue(near(target.getHealth(), 1000 - damage)
                        && paint(target).blackStacks == 1
                        && paint(target).totalStacks() == 0,
                "It lands for that much and leaves its stack of black: "
                        + target.getHealth());

        mad.discard();
        h.succeed();
    }

    /**
     * A black flourish runs its usual distance without a blow, blackens the
     * ground it crosses, and puts the Dried Coat on its caster.
     */
    @GameTest(template = "runway", batch = "mix_dash", timeoutTicks = 200)
    public static void blackFlourishBlackensTheGroundAndDriesOnTheCaster(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        // The dash spell is shared by the black and the white flourish tests.
        ColorDashSpell spell = ColorRegistries.DASH.get();
        // The near husk is on the run's row and gets brushed. The walker starts three blocks off
        // the row until it is moved onto a puddle, and the plain husk is used only for the
        // coat-length numbers.
        Husk near = husk(h, 4.5, 3.5);
        Husk walker = husk(h, 4.5, 6.5);
        Husk plain = husk(h, 1.5, 6.5);

        // The coat grows with every level.
        h.assertTrue(ColorConfig.DASH_BLACK_IMMUNITY.get() == 30
                        && ColorConfig.DASH_BLACK_IMMUNITY_LEVEL.get() == 10
                        && ColorConfig.DASH_BLACK_IMMUNITY_MAX.get() == 160,
                "A second and a half, half a second a level, eight seconds at the most");
        // At 100% power the coat lasts 30 + 10 × level: 40 ticks at level 1, up to 80 at level 5.
        int[] coats = {40, 50, 60, 70, 80};
        for (int lvl = 1; lvl <= 5; lvl++) {
            h.assertTrue(spell.immunity(lvl, plain) == coats[lvl - 1],
                    "Level " + lvl + " at 100% spell power: "
                            + spell.immunity(lvl, plain) + " ticks");
        }
        // Levels outside one to five are clamped, so level 0 gives level 1's 40 ticks and level 9
        // gives level 5's 80.
        h.assertTrue(spell.immunity(0, plain) == 40
                        && spell.immunity(9, plain) == 80,
                "The level is one of the five");
        // And with the caster's spell power.
        plain.getAttribute(ColorRegistries.POWER).setBaseValue(1.5);
        // Spell power scales the result: at 150%, 40 becomes 60 and 80 becomes 120.
        h.assertTrue(spell.immunity(1, plain) == 60
                        && spell.immunity(5, plain) == 120,
                "It grows with spell power: half as long again at 150%");
        plain.getAttribute(ColorRegistries.POWER).setBaseValue(3.0);
        // At 300%, level 1 gives 120, but level 5 would give 240 and is capped at 160.
        h.assertTrue(spell.immunity(1, plain) == 120
                        && spell.immunity(5, plain) == 160,
                "and stops at eight seconds");
        // Back to 100%, so the plain husk's power does not carry over.
        plain.getAttribute(ColorRegistries.POWER).setBaseValue(1.0);

        MadArtist mad = h.spawn(ColorRegistries.MAD.get(), 3, 2, 3);
        // With every goal removed and its speed at zero, the mad artist moves only through the
        // dash.
        mad.goalSelector.removeAllGoals(goal -> true);
        mad.targetSelector.removeAllGoals(goal -> true);
        // It starts on the same row as the near husk (z 3.5), three blocks before it.
        mad.setPos(h.absoluteVec(new Vec3(1.5, 2, 3.5)));
        mad.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
        // The remembered colour is the paint the dash is mixed in.
        mad.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        // A yaw of −90 faces +x, so the dash runs along x and its velocity shows in velocity.x.
        mad.setYRot(-90.0F);
        mad.setXRot(0.0F);
        mad.yHeadRot = -90.0F;
        mad.yBodyRot = -90.0F;
        // Harm it is carrying, which the coat clears at once, while a gift
        // (Strength) is carried through it.
        mad.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 600));
        // Weakness and slowness stand for harm the coat should clear, and Strength for a gift it
        // should leave alone.
        mad.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        mad.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600));
        // The start position, from which the distance run is measured.
        Vec3 from = mad.position();
        // The floor and the row the run goes along.
        int floor = h.absolutePos(new BlockPos(0, 1, 0)).getY();
        // Relative z 3 is the row under both the mad artist and the near husk.
        int row = h.absolutePos(new BlockPos(0, 1, 3)).getZ();
        // What a stack of the green it is mixed in is worth.
        double worth = ColorStateManager.worth(BaseColor.GREEN,
                spell.potency(BaseColor.GREEN, spell.getRarity(2), mad));
        // The coat it draws over itself, at the level it is cast at.
        int lasts = spell.immunity(2, mad);
        // Paint laid this tick dries BLOCK_PAINT_TICKS from now. Puddles and patches from the run
        // must last at least that long.
        long dries = level.getGameTime() + ColorConfig.BLOCK_PAINT_TICKS.get();

        // The run does not depend on the colour it was mixed in.
        for (BaseColor mixed : List.of(BaseColor.RED, BaseColor.BLUE, BaseColor.GREEN)) {
            // Casting once for each remembered colour shows that a black dash carries the colour
            // but stays the same run: black, no white, no blue share, no damage, and 8 blocks over
            // PaintDash.TICKS.
            mad.setData(ColorRegistries.LAST_COLOR, mixed.ordinal());
            spell.onCast(level, 2, mad, CastSource.MOB, new MagicData(true));
            PaintDash.Dash begun = PaintDash.active(mad);
            h.assertTrue(begun != null && begun.color == mixed && begun.black()
                            && begun.white() == null && begun.blue() == 0
                            && begun.damage() == 0
                            && near(begun.velocity.x * PaintDash.TICKS, 8.0),
                    "A black dash mixed in " + mixed + ": no blow, nothing off the "
                            + "cooldown, no farther than a dash goes");
        }
        // The last cast in the loop used green, which for a coloured dash adds to the distance.
        // The black dash still covers 8 blocks.
        PaintDash.Dash dash = PaintDash.active(mad);
        h.assertTrue(near(dash.velocity.x * PaintDash.TICKS, 8.0),
                "and no farther than a dash goes, though the paint it was mixed in "
                        + "was green: " + (dash.velocity.x * PaintDash.TICKS));
        // It puts the Dried Coat on its caster.
        MobEffectInstance dried = mad.getEffect(ColorRegistries.DRIED_COAT);
        // At level 2 and 100% power the coat lasts 30 + 10 × 2 = 50 ticks, and the Dried Coat
        // effect on the caster has exactly that duration.
        h.assertTrue(lasts == Math.round(50 * spell.getSpellPower(1, mad))
                        && dried != null && dried.getDuration() == lasts,
                "The Dried Coat is on, for what level 2 gives: " + lasts);
        // The coat removed the two harmful effects the mad artist carried and left Strength in
        // place.
        h.assertTrue(!mad.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                        && !mad.hasEffect(MobEffects.WEAKNESS)
                        && mad.hasEffect(MobEffects.DAMAGE_BOOST),
                "What harmed the caster is gone; what helped it stays");
        // addEffect returns false for poison and blindness while the coat is on, so harmful
        // effects are refused outright.
        h.assertTrue(!mad.addEffect(new MobEffectInstance(MobEffects.POISON, 100))
                        && !mad.hasEffect(MobEffects.POISON)
                        && !mad.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100)),
                "Nothing harmful takes while it lasts");
        // A beneficial effect such as Regeneration is still accepted.
        h.assertTrue(mad.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100)),
                "Anything else does");
        // What the coat shields from is the caster's alone.
        h.assertTrue(!plain.hasEffect(ColorRegistries.DRIED_COAT)
                        && plain.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100))
                        && plain.removeEffect(MobEffects.WEAKNESS),
                "(whoever has no coat is weakened like anyone)");

        // Twelve ticks later the run has covered between 7.9 and 9.4 blocks along x from where it
        // began.
        h.runAfterDelay(12, () -> {
            double run = mad.position().subtract(from).x;
            h.assertTrue(run > 7.9 && run < 9.4, "It ran its 8 blocks: " + run);
            // Whoever it brushed past wears a stack of black and is not struck.
            h.assertTrue(paint(near).blackStacks == 1 && paint(near).totalStacks() == 0
                            && near.getHealth() == 1000.0,
                    "Whoever it brushed past wears a stack of black and is not struck: "
                            + near.getHealth());

            // The puddles it laid.
            List<Map.Entry<BlockPos, BlackPuddles.Puddle>> mine = BlackPuddles.all(level).entrySet()
                    .stream()
                    .filter(entry -> mad.getUUID().equals(entry.getValue().owner()))
                    .toList();
            // Puddles in the ARMED stage are the blocks the mad artist ran over; any earlier stage
            // counts as only stained.
            List<BlockPos> armed = mine.stream()
                    .filter(entry -> entry.getValue().stage() == BlackPuddles.ARMED)
                    .map(Map.Entry::getKey).toList();
            List<Map.Entry<BlockPos, BlackPuddles.Puddle>> stained = mine.stream()
                    .filter(entry -> entry.getValue().stage() < BlackPuddles.ARMED)
                    .toList();
            // Between 6 and 10 blocks were run over, each on the floor and on the run's own row.
            h.assertTrue(armed.size() >= 6 && armed.size() <= 10
                            && armed.stream().allMatch(
                            p -> p.getY() == floor && p.getZ() == row),
                    "The blocks it ran over are black all over: " + armed.size());
            // The blocks beside those it ran over are stained.
            h.assertTrue(stained.size() >= 10
                            && stained.stream().allMatch(entry -> entry.getValue().stage() >= 1
                            && entry.getKey().getY() == floor
                            && Math.abs(entry.getKey().getZ() - row) <= 1
                            && armed.stream().anyMatch(
                            armedPos -> Math.abs(armedPos.getX() - entry.getKey().getX()) <= 1)),
                    "and those round them are stained: " + stained.size());
            // Each puddle's power equals the worth of one green stack at the cast's rarity, and
            // none dries before the block paint does.
            h.assertTrue(mine.stream().allMatch(entry ->
                            near(entry.getValue().power(), worth)
                                    && entry.getValue().expiresAt() >= dries),
                    "Each is worth a stack of the paint it was mixed in, and dries "
                            + "like paint on blocks");
            // The run also left at least three black patches of block paint along its row.
            h.assertTrue(BlockPaint.active(level).stream()
                            .filter(patch -> patch.expiresAt() >= dries
                                    && patch.state() == ColorState.BLACK.ordinal()
                                    && Math.abs(patch.z() - from.z) < 1.0)
                            .count() >= 3,
                    "The paint it threw about is black");

            // A block black all over blackens whoever steps on it.
            BlockPos trap = armed.get(armed.size() / 2);
            // The walker is moved to the middle armed block, standing on its top face.
            walker.setPos(trap.getX() + 0.5, trap.getY() + 1, trap.getZ() + 0.5);
            // With gravity off, the walker would not land by itself, so it is set as standing on
            // the ground.
            walker.setOnGround(true);
            // The caster is standing on its own puddles, yet it has not gone black.
            h.assertTrue(!paint(mad).isBlack() && paint(mad).blackStacks == 0,
                    "Its own black does nothing to the caster standing on it");
            // Three ticks later, the walker has gone black, with a collapse power equal to the
            // puddle's worth. The block's stage is back at 0, so the puddle was spent.
            h.runAfterDelay(3, () -> {
                h.assertTrue(paint(walker).isBlack()
                                && near(paint(walker).collapsePower, worth),
                        "Whoever steps on a block it blackened all over goes black: "
                                + paint(walker).collapsePower);
                h.assertTrue(BlackPuddles.stage(level, trap) == 0, "and that block is spent");
                // With the coat removed, weakness is accepted again.
                mad.removeEffect(ColorRegistries.DRIED_COAT);
                h.assertTrue(mad.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100)),
                        "Without the coat, harm takes again");
                // What the scroll tells.
                List<MutableComponent> lines = spell.getUniqueInfo(2, mad);
                // Level 2's extra info has exactly two lines: the distance and the black coat.
                h.assertTrue(lines.size() == 2
                                && lines.get(0).getContents() instanceof TranslatableContents far
                                && far.getKey().equals("ui.torlania.dash.distance")
                                && lines.get(1).getContents() instanceof TranslatableContents coat
                                && coat.getKey().equals("ui.torlania.dash.black"),
                        "Its scroll says how far, and how long the coat holds");
                try {
                    Thread.sleep(40);
                } catch (InterruptedException signal) {
                    Thread.currentThread().interrupt();
                }
                // Clear what was laid, so no puddle survives into a later test.
                for (Map.Entry<BlockPos, BlackPuddles.Puddle> entry : mine) {
                    // Each puddle this test laid is removed from the store, so none is left for a
                    // later test on the same level.
                    clear(level, entry.getKey());
                }
                mad.discard();
                walker.discard();
                h.succeed();
            });
        });
    }

    /** Removes a puddle from the level's private store of active puddles. */
    private static void clear(ServerLevel level, BlockPos pos) {
        // Reaches into BlackPuddles' static ACTIVE field, a map from each dimension to its puddles
        // by position, and removes the given block's entry. A dimension with no map is left as it
        // is.
        try {
            var field = BlackPuddles.class.getDeclaredField("ACTIVE");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            var all = (Map<?, Map<BlockPos, ?>>) field.get(null);
            Map<BlockPos, ?> puddles = all.get(level.dimension());
            if (puddles != null) {
                puddles.remove(pos);
            }
        } catch (ReflectiveOperationException thrown) {
            // Any reflective failure becomes an unchecked exception, so the test fails rather than
            // going on with puddles still in place.
            throw new IllegalStateException(thrown);
        }
    }

    /**
     * A white flourish runs farther like green, comes off its cooldown sooner
     * like blue and strikes like red, each at four fifths; it paints white and
     * blackens nothing.
     */
    @GameTest(template = "runway", batch = "mix_dash", timeoutTicks = 200)
    public static void whiteFlourishHasAllThreeGifts(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        ColorDashSpell spell = ColorRegistries.DASH.get();
        // The caster and the near husk share the row at z 3.5. The far husk is three blocks to the
        // side, off the run's path.
        Husk caster = husk(h, 1.5, 3.5);
        Husk near = husk(h, 4.5, 3.5);
        Husk far = husk(h, 4.5, 6.5);
        h.assertTrue(ColorConfig.WHITE_SELF.get() == 0.8,
                "Four fifths");
        SpellRarity common = SpellRarity.COMMON;
        // At the common rarity a share of 0.8 turns the plain 8 blocks into 11.2, and a share of
        // 1.0 gives exactly the distance green gives.
        h.assertTrue(near(spell.distance(0.8, common, caster), 11.2)
                        && near(spell.distance(0.0, common, caster), 8)
                        && near(spell.distance(1.0, common, caster),
                        spell.distance(BaseColor.GREEN, common, caster)),
                "Four fifths of what green adds to the run: "
                        + spell.distance(0.8, common, caster));
        // Four fifths of what blue takes off the cooldown.
        h.assertTrue(spell.cooldown(320, 1, 0.8, caster) == 256
                        && spell.cooldown(320, 1, 0.0, caster) == 320
                        && spell.cooldown(320, 1, 1.0, caster)
                        == spell.cooldown(320, 1, BaseColor.BLUE, caster),
                "Four fifths of what blue takes off the cooldown: "
                        + spell.cooldown(320, 1, 0.8, caster));

        // Stand it still, so that it moves by the dash alone.
        caster.setNoAi(false);
        // Speed at zero, so any movement comes from the dash alone.
        caster.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
        // A white attribute of 1.0, which the later checks rely on to make the cast white.
        caster.getAttribute(ColorRegistries.WHITE).setBaseValue(1.0);
        caster.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        caster.setYRot(-90.0F);
        caster.setXRot(0.0F);
        caster.yHeadRot = -90.0F;
        Vec3 from = caster.position();
        long dries = level.getGameTime() + ColorConfig.BLOCK_PAINT_TICKS.get();

        // The damage and white paint are reckoned before the cast, for comparison with what the
        // dash holds.
        float damage = spell.damage(common, caster);
        WhitePaint white = spell.whitePaint(common, caster);
        spell.onCast(level, 1, caster, CastSource.MOB, new MagicData(true));
        PaintDash.Dash dash = PaintDash.active(caster);
        // The dash holds the white paint reckoned before the cast, a blue share of exactly 0.8,
        // and four fifths of the reckoned damage. It is not black.
        h.assertTrue(dash != null && !dash.black() && white.equals(dash.white())
                        && dash.blue() == 0.8
                        && near(dash.damage(), damage * 0.8),
                "A white dash: " + (dash == null ? null : dash.white()));
        // Its velocity is set so that PaintDash.TICKS ticks of it cover 11.2 blocks.
        h.assertTrue(near(dash.velocity.x * PaintDash.TICKS, 11.2),
                "It is set to run 11.2 blocks: " + (dash.velocity.x * PaintDash.TICKS));
        // The Dried Coat belongs to the black dash only.
        h.assertTrue(!caster.hasEffect(ColorRegistries.DRIED_COAT),
                "No coat: that is the black one's");

        h.runAfterDelay(12, () -> {
            double run = caster.position().subtract(from).x;
            // After 12 ticks the run has covered between 11.1 and 12.7 blocks along x.
            h.assertTrue(run > 11.1 && run < 12.7, "and ran them: " + run);
            // Whoever it brushed is White, each colour at the strength the cast gives it.
            ColorData d = paint(near);
            // The brushed husk has all three colours, one stack each, and is White, not Black.
            h.assertTrue(d.state() == ColorState.WHITE && d.totalStacks() == 3
                            && !d.isBlack(),
                    "Whoever it brushed past is White: " + d.state());
            // Each colour on it equals what the white paint gives that colour, not four fifths of
            // that amount.
            for (BaseColor color : BaseColor.values()) {
                h.assertTrue(near(d.component(color).sum(), white.of(color)),
                        "with " + color + " at the strength the cast gives it, not "
                                + "four fifths of it: " + d.component(color).sum());
            }
            // The brushed husk is struck for 0.8 of the dash's damage, with no armour to reduce
            // it.
            h.assertTrue(near(near.getHealth(), 1000 - damage * 0.8),
                    "and struck for four fifths of a red dash's blow: "
                            + near.getHealth());
            h.assertTrue(paint(far).isEmpty() && far.getHealth() == 1000.0,
                    "Three blocks to the side is out of its way");

            // The run paints the ground white and lays no puddle.
            h.assertTrue(BlockPaint.active(level).stream()
                            .filter(patch -> patch.expiresAt() >= dries
                                    && patch.state() == ColorState.WHITE.ordinal()
                                    && Math.abs(patch.z() - from.z) < 1.0)
                            .count() >= 3,
                    "The ground under the run is painted white");
            // No puddle anywhere is owned by this caster.
            h.assertTrue(BlackPuddles.all(level).values().stream()
                            .noneMatch(puddle -> caster.getUUID().equals(puddle.owner())),
                    "Nothing is blackened");
            h.succeed();
        });
    }

    /** A Carapace cast with white paint is White as well as a shell. */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void whiteCarapaceHasAllThreeGifts(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        ColorCarapaceSpell spell =
                ColorRegistries.CARAPACE.get();
        Husk bearer = husk(h, 1.5, 1.5);
        Husk enemy = husk(h, 5.5, 5.5);
        Husk attacker = husk(h, 1.5, 5.5);
        Husk lucky = husk(h, 5.5, 1.5);
        // A white attribute of 1.0 makes the Carapace white. The remembered colour is blue, to
        // show below that the cast leaves it unchanged.
        bearer.getAttribute(ColorRegistries.WHITE).setBaseValue(1.0);
        bearer.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        long now = level.getGameTime();

        // Level 2 from a spellbook. The checks below compare against the uncommon rarity.
        spell.onCast(level, 2, bearer, CastSource.SPELLBOOK, new MagicData(true));
        ColorData d = paint(bearer);
        // Three colours, a stack each, and no black.
        h.assertTrue(d.carapace && d.state() == ColorState.WHITE
                        && d.totalStacks() == 3 && !d.isBlack()
                        && d.blackStacks == 0,
                "White, and a Carapace: " + d.state());
        // Each of the three colours is at 0.8 of the spell's potency for that colour at the
        // uncommon rarity.
        for (BaseColor color : BaseColor.values()) {
            h.assertTrue(near(d.component(color).sum(), 0.8
                            * spell.potency(color, SpellRarity.UNCOMMON, bearer)),
                    color + " at four fifths of what the cast gives it: "
                            + d.component(color).sum());
        }
        // It lasts as long as a Carapace, and its colours do not work on the bearer.
        h.assertTrue(d.expiresAt == now + ColorConfig.CARAPACE_DURATION.get(),
                "It lasts as long as a Carapace does: " + (d.expiresAt - now));
        // The bearer's own white Carapace neither slows it nor blocks its healing.
        h.assertTrue(!modified(bearer, Attributes.MOVEMENT_SPEED, "paint_slow")
                        && !ColorStateManager.healless(bearer),
                "Its green does not slow the bearer, its White does not stop it healing");
        // The white cast leaves the remembered colour at blue.
        h.assertTrue(bearer.getData(ColorRegistries.LAST_COLOR)
                        == BaseColor.BLUE.ordinal(),
                "The remembered colour is the bearer's own still");

        // Whoever strikes it by hand may be smeared with its paint; the chance
        // is made certain here.
        double smear = ColorConfig.CARAPACE_SMEAR.get();
        // The smear chance is forced to 1.0 so the punch always smears. The original value is
        // restored in finally.
        ColorConfig.CARAPACE_SMEAR.set(1.0);
        try {
            punch(bearer, attacker, 5f);
        } finally {
            ColorConfig.CARAPACE_SMEAR.set(smear);
        }
        ColorData smeared = paint(attacker);
        // The attacker comes away White with three stacks, each matching the bearer's own, but it
        // is not a Carapace.
        h.assertTrue(smeared.state() == ColorState.WHITE && !smeared.isBlack()
                        && smeared.totalStacks() == 3 && !smeared.carapace,
                "Whoever strikes it by hand may come away White: " + smeared.state());
        for (BaseColor color : BaseColor.values()) {
            h.assertTrue(near(smeared.component(color).sum(),
                            d.component(color).sum()),
                    "in the bearer's own paint: " + color);
        }
        // Cleared, so the attacker is bare for the enemy's White later in the test.
        smeared.clear();

        // Without white, one colour at its whole strength.
        lucky.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        // The lucky husk's white attribute is never raised, so its Carapace is a single blue stack
        // at the full uncommon potency.
        spell.onCast(level, 2, lucky, CastSource.SPELLBOOK, new MagicData(true));
        h.assertTrue(paint(lucky).carapace && paint(lucky).state() == ColorState.BLUE
                        && paint(lucky).totalStacks() == 1
                        && near(paint(lucky).component(BaseColor.BLUE).sum(),
                spell.potency(BaseColor.BLUE, SpellRarity.UNCOMMON, lucky)),
                "No chance of white paint: one colour, at its whole strength");
        // Cleared, so the lucky husk is bare for the enemy's White later in the test.
        paint(lucky).clear();

        h.runAfterDelay(10, () -> {
            // A Carapace on one already wearing one only lasts longer.
            long later = level.getGameTime();
            // After 10 ticks the expiry is unchanged, since it is stored as an absolute game tick.
            h.assertTrue(d.expiresAt == now + ColorConfig.CARAPACE_DURATION.get(),
                    "(ten ticks on, it has ten ticks less to last)");
            // Casting again on a White that is the bearer's own keeps it White, not Black, and
            // moves the expiry to a full Carapace duration from this tick.
            spell.onCast(level, 2, bearer, CastSource.SPELLBOOK, new MagicData(true));
            h.assertTrue(d.carapace && d.state() == ColorState.WHITE
                            && !d.isBlack() && d.totalStacks() == 3,
                    "Cast again, white again, it does not set its bearer off: "
                            + d.state());
            h.assertTrue(d.expiresAt == later + ColorConfig.CARAPACE_DURATION.get(),
                    "It only lasts longer: " + (d.expiresAt - later));

            // Cast again in one colour, it stays the white Carapace it was.
            d.expiresAt = later + 5;
            // With the white attribute at 0 this cast would be a single blue stack, yet the
            // existing white Carapace stays and is only extended from its nearly spent +5.
            bearer.getAttribute(ColorRegistries.WHITE).setBaseValue(0.0);
            spell.onCast(level, 2, bearer, CastSource.SPELLBOOK, new MagicData(true));
            h.assertTrue(d.carapace && d.state() == ColorState.WHITE && !d.isBlack()
                            && d.totalStacks() == 3
                            && d.expiresAt == later + ColorConfig.CARAPACE_DURATION.get(),
                    "Cast again in one colour, it stays the white Carapace it was, and "
                            + "lasts longer: " + d.state());

            // Anyone else's paint on the White lights the fuse.
            float before = bearer.getHealth();
            // Another creature's red on the bearer's White turns it Black, with the Carapace still
            // on and no damage dealt at once.
            hit(bearer, enemy, BaseColor.RED, 1.0, 0f);
            h.assertTrue(d.isBlack() && d.carapace && bearer.getHealth() == before,
                    "Anyone else's paint on it lights the fuse, as paint on White does");

            // A Carapace cast over an enemy's White lights the fuse, a white one too.
            d.clear();
            // The loop runs the same check twice: the lucky husk casts with no white, and the
            // attacker, whose white attribute is set to 1.0, casts a white Carapace.
            for (Husk whitened : List.of(lucky, attacker)) {
                paint(whitened).clear();
                // The enemy's red stroke lays White on it before its own Carapace is cast.
                ColorStateManager.hitWhite(whitened, enemy, enemy,
                        stroke(BaseColor.RED), BaseColor.RED, WHITE, 0f, 1);
                whitened.getAttribute(ColorRegistries.WHITE)
                        .setBaseValue(whitened == attacker ? 1.0 : 0.0);
                // A Carapace cast over White from another hand turns it Black in both cases.
                spell.onCast(level, 2, whitened, CastSource.SPELLBOOK, new MagicData(true));
                h.assertTrue(paint(whitened).isBlack(),
                        "A Carapace cast over an enemy's White lights the fuse"
                                + (whitened == attacker ? ", a white one too" : ""));
                paint(whitened).clear();
            }
            h.succeed();
        });
    }

    /** The white Masterpiece is painted in all three colours, at a legendary strength. */
    @GameTest(template = "empty", batch = "mix_portrait", timeoutTicks = 100)
    public static void whitePortraitWearsAllThreeColours(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        MasterpiecePortraitSpell spell =
                ColorRegistries.PORTRAIT_SPELL.get();
        // The painter stands three blocks from the sitter, along z.
        Husk painter = husk(h, 3.5, 5.5);
        Husk sitter = husk(h, 3.5, 2.5);
        // Clear portraits other tests have left.
        AABB around = new AABB(h.absolutePos(new BlockPos(3, 2, 3))).inflate(40);
        // Portraits left within 40 blocks by earlier tests are removed first, so the count below
        // finds only the new one.
        level.getEntitiesOfClass(PortraitEntity.class, around)
                .forEach(PortraitEntity::vanish);
        painter.getAttribute(ColorRegistries.WHITE).setBaseValue(1.0);
        painter.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        // The painter looks at the sitter's eyes, so the precast check finds the sitter.
        painter.lookAt(EntityAnchorArgument.Anchor.EYES,
                sitter.getEyePosition());
        MagicData magic = new MagicData(true);
        h.assertTrue(spell.checkPreCastConditions(level, 1, painter, magic),
                "The spell finds its sitter");

        spell.onCast(level, 1, painter, CastSource.SPELLBOOK, magic);
        // Exactly one portrait exists after the cast.
        List<PortraitEntity> made = level.getEntitiesOfClass(PortraitEntity.class, around);
        h.assertTrue(made.size() == 1, "One portrait");
        PortraitEntity portrait = made.get(0);
        ColorData coat = paint(portrait);
        // Painted in all three colours at the strength the cast gives.
        h.assertTrue(coat.carapace && coat.state() == ColorState.WHITE
                        && coat.totalStacks() == 3 && !coat.isBlack(),
                "It is painted white: " + coat.state());
        // Unlike the Carapace, each colour is at the full legendary potency, not four fifths of
        // it.
        for (BaseColor color : BaseColor.values()) {
            h.assertTrue(near(coat.component(color).sum(),
                            spell.potency(color, SpellRarity.LEGENDARY, painter)),
                    color + " at the strength the cast gives it: "
                            + coat.component(color).sum());
        }
        // The portrait's paint goes only on the portrait; the sitter is unpainted and unhurt.
        h.assertTrue(paint(sitter).isEmpty() && sitter.getHealth() == 1000.0,
                "The sitter is not painted by it");

        // Without white, the portrait wears the caster's last colour.
        painter.getAttribute(ColorRegistries.WHITE).setBaseValue(0.0);
        // A second cast leaves again exactly one portrait, a different entity, so the first is
        // gone. Without white, it wears a single stack of the remembered green.
        spell.onCast(level, 1, painter, CastSource.SPELLBOOK, magic);
        made = level.getEntitiesOfClass(PortraitEntity.class, around);
        h.assertTrue(made.size() == 1 && made.get(0) != portrait
                        && paint(made.get(0)).state() == ColorState.GREEN
                        && paint(made.get(0)).totalStacks() == 1,
                "No chance of white paint: the caster's last colour");
        // Vanishing the new portrait leaves none for a later test.
        made.forEach(PortraitEntity::vanish);
        h.succeed();
    }
}
