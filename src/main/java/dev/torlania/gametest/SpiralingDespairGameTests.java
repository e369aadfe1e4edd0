/*
 * Game tests for the spiraling despair spell and its bolt. Each test spawns still, 1000-health
 * targets along a runway, then either casts the real spell or builds a bolt by hand and ticks it
 * directly. It then checks health lost, paint stacks, knockback and strike counts. The helpers
 * target, caster, bolt and launch build the fixtures, and assertStruckOnce compares each victim's
 * loss with the spell's blue damage times the configured damage scale. Tests that change config
 * values or scoreboard teams restore them in finally blocks. Tests with many or spread-out
 * fixtures first wait in a sequence until spatial queries can see every fixture.
 */
package dev.torlania.gametest;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorComponent;
import dev.torlania.core.ColorState;
import dev.torlania.entity.DespairBolt;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.ColorStateManager;
import dev.torlania.spell.SpiralingDespairSpell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Registers these tests under the torlania namespace; because prefixing is off, templates such as
 * runway, arena and empty are named without the class name in front.
 */
@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class SpiralingDespairGameTests {
    /**
     * Spawns at a fixed block and then calls setPos, so callers can place the mob at fractional
     * relative coordinates such as 6.1 or 8.8. With no AI and no gravity, the mob stays where it
     * is put at height 2.
     */
    private static <T extends Mob> T target(GameTestHelper h, EntityType<T> type, double x, double z) {
        T mob = h.spawn(type, 3, 2, 3);
        mob.setNoAi(true);
        mob.setNoGravity(true);
        mob.setPos(h.absoluteVec(new Vec3(x, 2, z)));
        // Zero armour keeps damage unreduced, so a test can read one strike as 1000 minus the
        // current health.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.getAttribute(Attributes.ARMOR).setBaseValue(0);
        mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        // The maximum is raised first because setHealth clamps to the current maximum health; in
        // the reverse order the mob would keep its default maximum.
        mob.setHealth(1000);
        return mob;
    }

    /**
     * Mock survival caster two blocks west of the first target column at x 5.5. Remembering blue
     * makes real casts through onCast pick blue paint, which matches assertStruckOnce.
     */
    private static Player caster(GameTestHelper h) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(h.absoluteVec(new Vec3(1.5, 2, 3.5)));
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        return player;
    }

    /**
     * Expected loss is the spell's blue damage for this caster times DAMAGE_SCALE. Since every
     * target starts at 1000, a loss within .01 of that value means exactly one strike, with no
     * second hit and no miss. Only blue bolts fit this check.
     */
    private static void assertStruckOnce(GameTestHelper h, Player caster, List<? extends LivingEntity> targets) {
        double damage = ColorRegistries.SPIRAL.get().damage(caster, SpiralingDespairSpell.Paint.BLUE)
                * ColorConfig.DAMAGE_SCALE.get();
        for (LivingEntity target : targets) {
            h.assertTrue(Math.abs(1000 - target.getHealth() - damage) < .01,
                    "Each target takes one strike: " + target.getType() + " lost "
                            + (1000 - target.getHealth()) + " instead of " + damage);
            h.assertTrue(target.getData(ColorRegistries.COLORS).component(BaseColor.BLUE).count() == 1,
                    "Each target receives exactly one stack of blue paint");
        }
    }

    private static DespairBolt bolt(GameTestHelper h, Player caster, LivingEntity first) {
        return bolt(h, caster, first, SpiralingDespairSpell.Paint.BLUE);
    }

    /**
     * Builds a bolt one block west of the first target's box centre, flying in +x, so the first
     * manual tick reaches that target.
     */
    private static DespairBolt bolt(GameTestHelper h, Player caster, LivingEntity first,
                                    SpiralingDespairSpell.Paint paint) {
        DespairBolt bolt = new DespairBolt(ColorRegistries.DESPAIR_BOLT.get(), h.getLevel());
        // Paints with ordinal 0 to 2 take the BaseColor with the same ordinal; any later paint,
        // such as white or black, is given RED as its colour.
        bolt.configure(caster, paint, paint.ordinal() < 3 ? BaseColor.values()[paint.ordinal()] : BaseColor.RED);
        bolt.setNoGravity(true);
        bolt.setPos(first.getBoundingBox().getCenter().add(-1, 0, 0));
        bolt.shoot(new Vec3(1, 0, 0));
        return bolt;
    }

    /**
     * Casts the real spell from a creative-mode scroll at power 1 and then 2,
     * each time against three grounded husks with their goals removed.
     */
    @GameTest(template = "runway",
            batch = "spiral_grounded_combat", timeoutTicks = 90)
    public static void spiralChainsOnGroundedEnemiesAndAfterAKillingHit(GameTestHelper h) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        Player player = h.makeMockPlayer(GameType.CREATIVE);
        player.setPos(h.absoluteVec(new Vec3(1.5, 2, 3.5)));
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());

        // Each call sets the caster's power, spawns three fresh husks 2.5 blocks apart, aims,
        // casts and checks the result 16 ticks later. The run at tick 2 is checked at tick 18 and
        // its husks are discarded there, so the run at tick 22 starts on an empty runway.
        java.util.function.IntConsumer cast = power -> {
            player.getAttribute(ColorRegistries.POWER).setBaseValue(power);
        List<Mob> mobs = new ArrayList<>();
        for (double x : new double[]{5.5, 8.0, 10.5}) {
            Husk mob = h.spawn(EntityType.HUSK, 3, 2, 3);
            mob.setPos(h.absoluteVec(new Vec3(x, 2, 3.5)));
            // Goals are cleared and speed zeroed, but AI and gravity stay on, unlike target(), so
            // the husks fall to and stand on the floor.
            mob.goalSelector.removeAllGoals(goal -> true);
            mob.targetSelector.removeAllGoals(goal -> true);
            mob.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
            mob.getAttribute(Attributes.ARMOR).setBaseValue(0);
            mobs.add(mob);
        }
        player.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                mobs.getFirst().getEyePosition());

        ColorRegistries.SPIRAL.get().onCast(h.getLevel(), 1, player,
                CastSource.SCROLL, new MagicData(true));
        // The scroll cast spawns the bolt itself; it is found as the only DespairBolt owned by the
        // player within three blocks of the player.
        List<DespairBolt> bolts = h.getLevel().getEntitiesOfClass(DespairBolt.class,
                player.getBoundingBox().inflate(3), b -> b.getOwner() == player);
        h.assertTrue(bolts.size() == 1, "The scroll launches one actual, server-ticked projectile");
        DespairBolt bolt = bolts.getFirst();
        h.runAfterDelay(16, () -> {
            h.assertTrue(bolt.struck() == 3 && bolt.isRemoved(),
                    "Creative scroll cast at power " + power + " chains through all three grounded enemies: " + bolt.struck());
            // Husks start at 20 health. If one strike deals 20 or more, the expected value clamps
            // to 0, so a killed husk still passes; struck() must then still reach 3, meaning the
            // chain continues past a killing hit.
            double remaining = Math.max(0, 20 - ColorRegistries.SPIRAL.get().damage(player, SpiralingDespairSpell.Paint.BLUE)
                    * ColorConfig.DAMAGE_SCALE.get());
            for (Mob mob : mobs) {
                h.assertTrue(Math.abs(mob.getHealth() - remaining) < .01,
                        "The real cast damages every grounded enemy exactly once");
                // Dead husks are exempt; only survivors must be on the ground.
                h.assertTrue(!mob.isAlive() || mob.onGround(),
                        "The surviving enemies are actually standing on the floor");
                mob.discard();
            }
            // Only the second, power-2 run finishes the test.
            if (power == 2) h.succeed();
        });
        };
        h.runAfterDelay(2, () -> cast.accept(1));
        h.runAfterDelay(22, () -> cast.accept(2));
    }

    @GameTest(template = "runway",
            batch = "spiral_creative_golems", timeoutTicks = 50)
    public static void spiralScrollChainsThroughNeutralGolems(GameTestHelper h) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        Player player = h.makeMockPlayer(GameType.CREATIVE);
        player.setPos(h.absoluteVec(new Vec3(1.5, 2, 3.5)));
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        // Golems are 2.5 blocks apart and no golem has a target before the cast, so the chain must
        // work on creatures that never attacked the caster.
        IronGolem first = target(h, EntityType.IRON_GOLEM, 5.5, 3.5);
        IronGolem second = target(h, EntityType.IRON_GOLEM, 8.0, 3.5);
        IronGolem third = target(h, EntityType.IRON_GOLEM, 10.5, 3.5);
        player.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, first.getEyePosition());
        ColorRegistries.SPIRAL.get().onCast(h.getLevel(), 1, player, CastSource.SCROLL, new MagicData(true));
        List<DespairBolt> bolts = h.getLevel().getEntitiesOfClass(DespairBolt.class,
                player.getBoundingBox().inflate(3), b -> b.getOwner() == player);
        h.assertTrue(bolts.size() == 1, "A real creative-mode scroll launches one projectile");
        DespairBolt bolt = bolts.getFirst();
        h.runAfterDelay(25, () -> {
            assertStruckOnce(h, player, List.of(first, second, third));
            h.assertTrue(bolt.struck() == 3 && bolt.isRemoved(), "The spell chains through all three neutral golems");
            h.assertTrue(first.getTarget() == null && second.getTarget() == null && third.getTarget() == null,
                    "No aggression is required for either the first hit or rebounds");
            h.succeed();
        });
    }

    @GameTest(template = "runway",
            batch = "spiral_neutral_targets", timeoutTicks = 80)
    public static void spiralHitsPaintedFirstTargetAndBouncesThroughCows(GameTestHelper h) {
        Player caster = caster(h);
        // The first cow carries green paint before the cast, yet the check still expects one
        // strike and one blue stack on it, so existing paint does not block the first hit. Spacing
        // along x is 1.0, 2.3 and 1.7 blocks.
        Cow first = target(h, EntityType.COW, 5.5, 3.5);
        Cow passive = target(h, EntityType.COW, 6.5, 3.5);
        Husk enemy = target(h, EntityType.HUSK, 8.8, 3.5);
        Cow anotherPassive = target(h, EntityType.COW, 10.5, 3.5);
        ColorStateManager.paint(first, caster, ColorRegistries.GREEN.get(), BaseColor.GREEN, .1, 1);
        caster.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, first.getEyePosition());
        ColorRegistries.SPIRAL.get().onCast(h.getLevel(), 1, caster, CastSource.SPELLBOOK, new MagicData(true));
        h.runAfterDelay(30, () -> {
            assertStruckOnce(h, caster, List.of(first, passive, enemy, anotherPassive));
            h.succeed();
        });
    }

    @GameTest(template = "runway",
            batch = "spiral_close_targets", timeoutTicks = 40)
    public static void spiralHitsTargetsWhoseHitboxesAlreadyContainIt(GameTestHelper h) {
        Player caster = caster(h);
        // The second husk is only 0.6 blocks from the first, so the next flight segment starts
        // very close to it.
        Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
        Husk second = target(h, EntityType.HUSK, 6.1, 3.5);
        Husk third = target(h, EntityType.HUSK, 8.6, 3.5);
        DespairBolt bolt = bolt(h, caster, first);
        bolt.tick();
        h.assertTrue(bolt.struck() == 1 && bolt.chasing() == second, "The first strike chooses the close neighbour");
        // Moves the second husk so that the bolt, lowered by half the husk's height, sits just
        // inside its box before the next tick.
        second.setPos(bolt.position().add(.1, -second.getBbHeight() * .5, 0));
        h.assertTrue(second.getBoundingBox().inflate(bolt.getHitDetectionInflation()).contains(bolt.position()),
                "The next flight segment starts inside the second target's hitbox");
        bolt.tick();
        h.assertTrue(bolt.struck() == 2, "Starting inside a hitbox counts as a hit immediately, without overshooting");
        // Sixteen more ticks are enough for the chain to end; without the test, a bolt trapped
        // inside a hitbox would keep striking or never finish.
        for (int i = 0; i < 16 && !bolt.isRemoved(); i++) bolt.tick();
        assertStruckOnce(h, caster, List.of(first, second, third));
        h.assertTrue(bolt.isRemoved() && bolt.struck() == 3, "The chain finishes instead of oscillating inside a hitbox");
        h.succeed();
    }

    @GameTest(template = "runway",
            batch = "spiral_turning", timeoutTicks = 40)
    public static void spiralTurnsAndNeverHitsTheSameTargetTwice(GameTestHelper h) {
        Player caster = caster(h);
        // The second husk is 2.5 blocks in +z from the first, and the third is 2.5 blocks in -x
        // from the second. The bolt must turn twice, and the first husk, about 3.54 blocks from
        // the third, must not be struck again.
        Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
        Husk second = target(h, EntityType.HUSK, 5.5, 6);
        Husk third = target(h, EntityType.HUSK, 3, 6);
        DespairBolt bolt = bolt(h, caster, first);
        for (int i = 0; i < 20 && !bolt.isRemoved(); i++) bolt.tick();
        assertStruckOnce(h, caster, List.of(first, second, third));
        h.assertTrue(bolt.isRemoved() && bolt.struck() == 3, "It turns twice and never returns to a previous target");
        h.succeed();
    }

    @GameTest(template = "runway",
            batch = "spiral_radius_bounds", timeoutTicks = 40)
    public static void spiralBlueReallyReachesFartherAndIncludesTheBoundary(GameTestHelper h) {
        Player caster = caster(h);
        // paint, power, distance to the second target, expected strikes
        Object[][] cases = {
                {SpiralingDespairSpell.Paint.GREEN, 1.0, 3.10, 1},
                {SpiralingDespairSpell.Paint.BLUE, 1.0, 3.10, 2},
                {SpiralingDespairSpell.Paint.BLUE, 1.0, 3.90, 2},
                {SpiralingDespairSpell.Paint.BLUE, 1.0, 3.9001, 1},
                {SpiralingDespairSpell.Paint.GREEN, 1.5, 4.65, 2},
                {SpiralingDespairSpell.Paint.GREEN, 0.5, 3.00, 2},
                {SpiralingDespairSpell.Paint.WHITE, 1.0, 3.81, 2},
                {SpiralingDespairSpell.Paint.WHITE, 1.0, 3.82, 1},
                {SpiralingDespairSpell.Paint.BLUE, 1.5, 6.045, 2},
        };
        for (Object[] row : cases) {
            SpiralingDespairSpell.Paint paint = (SpiralingDespairSpell.Paint) row[0];
            double power = (double) row[1];
            double distance = (double) row[2];
            int hits = (int) row[3];
            // Power is set on the shared caster and is never reset, so each row must set its own
            // value.
            caster.getAttribute(ColorRegistries.POWER).setBaseValue(power);
            Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
            Husk second = target(h, EntityType.HUSK, 5.5 + distance, 3.5);
            DespairBolt bolt = bolt(h, caster, first, paint);
            // The 25-tick cap bounds the loop; a row passes only if the bolt has removed itself by
            // then.
            for (int i = 0; i < 25 && !bolt.isRemoved(); i++) bolt.tick();
            h.assertTrue(bolt.isRemoved() && bolt.struck() == hits,
                    paint + " at " + power + " power and " + distance + " blocks: "
                            + bolt.struck() + " hits, expected " + hits);
            // The second husk's health drops exactly when two strikes are expected, so the radius
            // affects real damage.
            h.assertTrue((second.getHealth() < 1000) == (hits == 2),
                    "The extra radius changes actual damage, not just the tooltip");
            // Both husks are discarded so the next row cannot bounce to leftovers.
            first.discard();
            second.discard();
        }
        h.succeed();
    }

    @GameTest(template = "runway",
            batch = "spiral_green_flight", timeoutTicks = 40)
    public static void spiralGreenShovesEveryTargetAlongItsIncomingDirection(GameTestHelper h) {
        Player caster = caster(h);
        // Runs with knockback resistance 0 and 1, expecting the same shove both times.
        for (double resistance : new double[]{0, 1}) {
            Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
            Husk second = target(h, EntityType.HUSK, 5.5, 6.0);
            for (Mob mob : List.of(first, second)) mob.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(resistance);
            DespairBolt bolt = bolt(h, caster, first, SpiralingDespairSpell.Paint.GREEN);
            // The bolt is offset 0.35 in +z, so it strikes off-centre. The first check still
            // expects a shove of at least 0.99 in pure +x, so the shove follows the bolt's flight,
            // not the line from the impact to the mob's centre.
            bolt.setPos(bolt.position().add(0, 0, .35));
            bolt.tick();
            Vec3 velocity = first.getDeltaMovement();
            h.assertTrue(velocity.x >= .99 && Math.abs(velocity.z) < .01,
                    "First green hit pushes east, resistance " + resistance + ": " + velocity);
            // Horizontal direction from the first impact towards the second target.
            Vec3 toSecond = second.getBoundingBox().getCenter().subtract(bolt.position());
            Vec3 incoming = new Vec3(toSecond.x, 0, toSecond.z).normalize();
            for (int i = 0; i < 20 && !bolt.isRemoved(); i++) bolt.tick();
            velocity = second.getDeltaMovement();
            // The rebound travels from the first husk in +z to the second, so the second husk's
            // horizontal velocity must point along that new direction (dot above .999) with length
            // at least 0.99.
            h.assertTrue(bolt.struck() == 2 && velocity.horizontalDistance() >= .99
                            && new Vec3(velocity.x, 0, velocity.z).normalize().dot(incoming) > .999,
                    "The rebound turns and shoves along its new incoming direction, resistance "
                            + resistance + ": " + velocity);
            for (Mob mob : List.of(first, second)) {
                h.assertTrue(mob.getData(ColorRegistries.COLORS).component(BaseColor.GREEN).count() == 1,
                        "One Common-strength green stack");
                mob.discard();
            }
        }
        // A single white strike checks that its shove is 0.9 in x, not the 1.0 seen for green.
        Husk white = target(h, EntityType.HUSK, 5.5, 3.5);
        DespairBolt bolt = bolt(h, caster, white, SpiralingDespairSpell.Paint.WHITE);
        bolt.tick();
        h.assertTrue(Math.abs(white.getDeltaMovement().x - .9) < 1.0e-6,
                "White's magic shove is 0.9, not 1.0: " + white.getDeltaMovement());
        h.assertTrue(white.getData(ColorRegistries.COLORS).state() == ColorState.WHITE,
                "The white shove lays white paint");
        h.succeed();
    }

    @GameTest(template = "runway",
            batch = "spiral_green_movement", timeoutTicks = 60)
    public static void spiralGreenCastActuallyMovesItsVictims(GameTestHelper h) {
        Player caster = caster(h);
        // The remembered green makes the real cast below use green paint.
        caster.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
        Husk second = target(h, EntityType.HUSK, 8.0, 3.5);
        for (Mob mob : List.of(first, second)) {
            // AI is turned back on with every goal removed and speed zero, so any change in x
            // comes from the spell's shove and not from walking. Knockback resistance stays at 1
            // from target().
            mob.setNoAi(false);
            mob.goalSelector.removeAllGoals(goal -> true);
            mob.targetSelector.removeAllGoals(goal -> true);
            mob.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        }
        double startFirst = first.getX();
        double startSecond = second.getX();
        caster.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                first.getEyePosition());
        DespairBolt bolt = launch(h, caster);
        h.assertTrue(bolt.paint() == SpiralingDespairSpell.Paint.GREEN, "The actual cast uses the remembered green");
        h.runAfterDelay(15, () -> {
            h.assertTrue(bolt.struck() == 2 && bolt.isRemoved(), "A real green cast strikes both enemies");
            // Each husk must move more than half a block in +x within 15 ticks, even with full
            // knockback resistance.
            h.assertTrue(first.getX() > startFirst + .5 && second.getX() > startSecond + .5,
                    "Both knockback-resistant victims actually move: " + (first.getX() - startFirst)
                            + ", " + (second.getX() - startSecond));
            for (Mob mob : List.of(first, second)) {
                ColorComponent component = mob.getData(ColorRegistries.COLORS).component(BaseColor.GREEN);
                // The single green stack must equal the palette's green potency at COMMON rarity
                // for this caster, within 1e-9.
                h.assertTrue(component.count() == 1
                                && Math.abs(component.sum() - ColorRegistries.GREEN.get()
                                .potency(BaseColor.GREEN, SpellRarity.COMMON, caster)) < 1.0e-9,
                        "One green stack, at the strength of a first-level green stroke");
            }
            h.succeed();
        });
    }

    @GameTest(template = "runway",
            batch = "spiral_impact_sight", timeoutTicks = 40)
    public static void spiralSelectsOnlyTargetsVisibleFromTheImpact(GameTestHelper h) {
        Player caster = caster(h);
        Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
        // The hidden husk is 2.5 blocks from the first, nearer than the visible one at 3.4 blocks
        // in +z, but the stone block at relative (6, 2, 3) lies between it and the first husk.
        Husk hidden = target(h, EntityType.HUSK, 8.0, 3.5);
        Husk visible = target(h, EntityType.HUSK, 5.5, 6.9);
        h.setBlock(new net.minecraft.core.BlockPos(6, 2, 3), Blocks.STONE);
        DespairBolt bolt = bolt(h, caster, first);
        bolt.tick();
        h.assertTrue(bolt.chasing() == visible, "The nearer creature behind a low wall is not visible from the impact");
        for (int i = 0; i < 20 && !bolt.isRemoved(); i++) bolt.tick();
        assertStruckOnce(h, caster, List.of(first, visible));
        // The hidden husk must have full health and no paint at all.
        h.assertTrue(hidden.getHealth() == 1000 && hidden.getData(ColorRegistries.COLORS).isEmpty(), "No hit through a wall");
        h.succeed();
    }

    @GameTest(template = "runway",
            batch = "spiral_moving_target", timeoutTicks = 40)
    public static void spiralFollowsAMovingTargetAndSkipsNewPaint(GameTestHelper h) {
        Player caster = caster(h);
        Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
        Husk second = target(h, EntityType.HUSK, 8.0, 3.5);
        DespairBolt bolt = bolt(h, caster, first);
        bolt.tick();
        // After the first strike, the chased husk moves 1.7 blocks in +z; the bolt must still
        // reach it and strike it once.
        second.setPos(second.position().add(0, 0, 1.7));
        for (int i = 0; i < 20 && !bolt.isRemoved(); i++) bolt.tick();
        assertStruckOnce(h, caster, List.of(first, second));
        first.discard();
        second.discard();

        first = target(h, EntityType.HUSK, 5.5, 3.5);
        second = target(h, EntityType.HUSK, 8.0, 3.5);
        bolt = bolt(h, caster, first);
        bolt.tick();
        // The second husk is painted green after the bolt has already struck the first, and must
        // then be skipped: full health and no blue stack.
        ColorStateManager.paint(second, caster, ColorRegistries.GREEN.get(), BaseColor.GREEN, .1, 1);
        for (int i = 0; i < 20 && !bolt.isRemoved(); i++) bolt.tick();
        h.assertTrue(second.getHealth() == 1000
                        && second.getData(ColorRegistries.COLORS).component(BaseColor.BLUE).count() == 0,
                "A creature painted while the spiral was flying is no longer an eligible rebound");
        h.succeed();
    }

    @GameTest(template = "runway",
            batch = "spiral_allies", timeoutTicks = 40)
    public static void spiralHitsTeammatesOnInitialFlightAndRebounds(GameTestHelper h) {
        Player caster = caster(h);
        net.minecraft.server.ServerScoreboard scoreboard = h.getLevel().getScoreboard();
        var team = scoreboard.addPlayerTeam("spiral_friendly_fire");
        scoreboard.addPlayerToTeam(caster.getScoreboardName(), team);
        try {
            // The same chain is expected with friendly fire off and on.
            for (boolean friendlyFire : new boolean[]{false, true}) {
                team.setAllowFriendlyFire(friendlyFire);
                Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
                Husk friend = target(h, EntityType.HUSK, 6.5, 3.5);
                Husk enemy = target(h, EntityType.HUSK, 8.8, 3.5);
                scoreboard.addPlayerToTeam(friend.getScoreboardName(), team);
                DespairBolt bolt = bolt(h, caster, first);
                for (int i = 0; i < 20 && !bolt.isRemoved(); i++) bolt.tick();
                assertStruckOnce(h, caster, List.of(first, friend, enemy));
                h.assertTrue(bolt.struck() == 3, "The chain includes allies with friendly fire " + friendlyFire);
                // Second pass: the friend moves to x 4 and the bolt restarts at x 3, 2.5 blocks
                // west of the first husk's centre, so the friend lies in the opening flight path
                // and is hit first.
                friend.setPos(h.absoluteVec(new Vec3(4, 2, 3.5)));
                for (Mob mob : List.of(first, friend, enemy)) {
                    // Health and paint are reset so that assertStruckOnce can check the second
                    // pass alone.
                    mob.setHealth(1000);
                    mob.getData(ColorRegistries.COLORS).clear();
                }
                bolt = bolt(h, caster, first);
                bolt.setPos(first.getBoundingBox().getCenter().add(-2.5, 0, 0));
                bolt.tick();
                h.assertTrue(friend.getHealth() < 1000 && first.getHealth() == 1000,
                        "An ally can be the first victim too");
                for (int i = 0; i < 20 && !bolt.isRemoved(); i++) bolt.tick();
                assertStruckOnce(h, caster, List.of(first, friend, enemy));
                for (Mob mob : List.of(first, friend, enemy)) mob.discard();
            }
        } finally {
            // The team lives on the level's shared scoreboard, so it is removed even if an
            // assertion throws.
            scoreboard.removePlayerTeam(team);
        }
        h.succeed();
    }

    @GameTest(template = "runway",
            batch = "spiral_black_all_targets", timeoutTicks = 40)
    public static void spiralBlackBlastsPeacefulMobsAndAlliesAndLaunchesItsVictim(GameTestHelper h) {
        Player caster = caster(h);
        Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
        // Around the first husk, the enemy is 1.0 away, the golem 1.4 and the cow and friend 1.5
        // each. The husk called outside is 3.1 away, just past the three-block rebound radius this
        // test assumes.
        Husk enemy = target(h, EntityType.HUSK, 6.5, 3.5);
        Cow cow = target(h, EntityType.COW, 5.5, 5);
        Husk friend = target(h, EntityType.HUSK, 5.5, 2);
        IronGolem golem = target(h, EntityType.IRON_GOLEM, 6.9, 3.5);
        Husk outside = target(h, EntityType.HUSK, 5.5, 6.6);
        net.minecraft.server.ServerScoreboard scoreboard = h.getLevel().getScoreboard();
        var team = scoreboard.addPlayerTeam("spiral_black_allies");
        team.setAllowFriendlyFire(false);
        scoreboard.addPlayerToTeam(caster.getScoreboardName(), team);
        scoreboard.addPlayerToTeam(friend.getScoreboardName(), team);
        try {
            DespairBolt bolt = bolt(h, caster, first, SpiralingDespairSpell.Paint.BLACK);
            bolt.tick();
            // Black's direct hit must deal 11.2 and the blast exactly half, 5.6, to every creature
            // nearby, including the peaceful cow, the neutral golem and the teammate with friendly
            // fire off.
            h.assertTrue(Math.abs(1000 - first.getHealth() - 11.2) < .01,
                    "Black has no extra +30% direct damage");
            for (Mob mob : List.of(enemy, cow, friend, golem)) {
                h.assertTrue(Math.abs(1000 - mob.getHealth() - 5.6) < .01,
                        "All creatures inside the rebound radius receive half damage: " + mob.getType());
            }
            h.assertTrue(outside.getHealth() == 1000, "No blast damage outside the three-block rebound radius");
            h.assertTrue(first.getDeltaMovement().y >= .5, "Black launches the victim upwards at 0.5");
            h.assertTrue(first.getData(ColorRegistries.COLORS).blackStacks == 1,
                    "Black lays one stack of black, not its underlying RGB colour");
            // The bolt is discarded after the first tick so that rebounds do not change the blast
            // damage being measured.
            bolt.discard();
        } finally {
            scoreboard.removePlayerTeam(team);
        }
        h.succeed();
    }

    /**
     * Each row is power, expected rebound radius, configured base radius and
     * configured growth. Cows are placed just inside, exactly at and just
     * outside the expected radius.
     */
    @GameTest(template = "runway",
            batch = "spiral_black_blast_radius", timeoutTicks = 100)
    public static void spiralBlackBlastUsesTheReboundRadius(GameTestHelper h) {
        Player caster = caster(h);
        SpiralingDespairSpell spell = ColorRegistries.SPIRAL.get();
        // Each row adds three steps to one sequence: spawn, wait, then test. The per-row targets
        // list is filled by the first step and read by the later steps.
        net.minecraft.gametest.framework.GameTestSequence sequence = h.startSequence();
        // The expected radii fit the base plus growth times power above 1, never below the base.
        // With base 3.0 and growth 3.3, power 1.5 gives 3 + 0.5 × 3.3 = 4.65 and power 2.0 gives
        // 6.3; power 0.5 stays at 3.0. With base 4.0 and growth 2.0, power 1.5 gives 5.0.
        double[][] cases = {
                {0.5, 3.0, 3.0, 3.3},
                {1.0, 3.0, 3.0, 3.3},
                {1.5, 4.65, 3.0, 3.3},
                {2.0, 6.3, 3.0, 3.3},
                {1.5, 5.0, 4.0, 2.0},
        };
        for (double[] row : cases) {
            List<Mob> targets = new ArrayList<>();
            sequence.thenExecute(() -> {
                targets.add(target(h, EntityType.HUSK, 5.5, 3.5));
                // Cows are placed 0.2 inside the radius, exactly at it, and 0.0001 past it,
                // measured along x from the direct victim.
                for (double distance : new double[]{row[1] - .2, row[1], row[1] + .0001}) {
                    targets.add(target(h, EntityType.COW, 5.5 + distance, 3.5));
                }
            })
                    // Wait until every fixture is found by spatial queries.
                    .thenWaitUntil(() -> h.assertTrue(h.getLevel().getEntitiesOfClass(Mob.class,
                                    h.getBounds().inflate(1)).containsAll(targets),
                            "All blast fixtures must be accessible to spatial queries across chunk boundaries"))
                    .thenExecute(() -> {
            // The config values are global, so the originals are saved here and put back in the
            // finally block.
            double originalRadius = ColorConfig.SPIRAL_BOUNCE.get();
            double originalGrowth = ColorConfig.SPIRAL_BOUNCE_POWER.get();
            try {
                ColorConfig.SPIRAL_BOUNCE.set(row[2]);
                ColorConfig.SPIRAL_BOUNCE_POWER.set(row[3]);
                caster.getAttribute(ColorRegistries.POWER).setBaseValue(row[0]);
                h.assertTrue(Math.abs(spell.bounceRadius(caster, SpiralingDespairSpell.Paint.BLACK) - row[1]) < 1.0e-9,
                        "Expected black rebound radius: " + row[1]);
                double direct = spell.damage(caster, SpiralingDespairSpell.Paint.BLACK)
                        * ColorConfig.DAMAGE_SCALE.get();
                DespairBolt bolt = bolt(h, caster, targets.getFirst(), SpiralingDespairSpell.Paint.BLACK);
                bolt.tick();
                h.assertTrue(bolt.struck() == 1 && Math.abs(1000 - targets.getFirst().getHealth() - direct) < .01,
                        "The direct victim takes one full hit, without an extra half hit");
                // Index 1 and 2 are the inside and boundary cows; both must take exactly half of
                // the direct damage.
                for (Mob near : targets.subList(1, 3)) {
                    h.assertTrue(Math.abs(1000 - near.getHealth() - direct * .5) < .01,
                            "Black blasts for 50% inside and exactly at radius " + row[1]
                                    + " with power " + row[0] + ": " + (1000 - near.getHealth()));
                }
                // The last target is the cow just past the radius.
                h.assertTrue(targets.getLast().getHealth() == 1000,
                        "No blast damage just outside radius " + row[1]);
                // All three cows, the outside one included, must carry no paint, since blast
                // damage does not paint.
                for (Mob near : targets.subList(1, 4)) {
                    h.assertTrue(near.getData(ColorRegistries.COLORS).isEmpty(),
                            "Splash damage does not paint the next rebound targets");
                }
                h.assertTrue(targets.getFirst().getDeltaMovement().y >= .5,
                        "The explosion does not replace the upward launch");
                bolt.discard();
            } finally {
                ColorConfig.SPIRAL_BOUNCE.set(originalRadius);
                ColorConfig.SPIRAL_BOUNCE_POWER.set(originalGrowth);
                // The row's fixtures are removed so the next row's blast cannot reach them.
                targets.forEach(Entity::discard);
            }
        });
        }
        sequence.thenSucceed();
    }

    /**
     * Each end takes its own strike plus the middle victim's half-damage
     * explosion; the middle takes its own strike plus both neighbours'
     * explosions.
     */
    @GameTest(template = "runway",
            batch = "spiral_black_chain_blasts", timeoutTicks = 60)
    public static void spiralBlackExplodesAtEveryRebound(GameTestHelper h) {
        Player caster = caster(h);
        Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
        Cow second = target(h, EntityType.COW, 8.0, 3.5);
        IronGolem third = target(h, EntityType.IRON_GOLEM, 10.5, 3.5);
        // The three victims are 2.5 blocks apart and the two ends are 5.0 apart. The expected
        // totals need each end to be inside the middle victim's blast but outside the other end's.
        List<net.minecraft.world.entity.PathfinderMob> targets = List.of(first, second, third);
        h.startSequence()
                .thenWaitUntil(() -> h.assertTrue(h.getLevel().getEntitiesOfClass(Mob.class,
                                h.getBounds().inflate(1)).containsAll(targets),
                        "Every black chain fixture must be accessible to spatial queries"))
                .thenExecute(() -> {
        DespairBolt bolt = bolt(h, caster, first, SpiralingDespairSpell.Paint.BLACK);
        // Up to 25 ticks for three strikes; each strike also sets off a blast around its victim.
        for (int i = 0; i < 25 && !bolt.isRemoved(); i++) bolt.tick();
        h.assertTrue(bolt.isRemoved() && bolt.struck() == 3,
                "All three creatures receive exactly one direct strike");
        double direct = ColorRegistries.SPIRAL.get()
                .damage(caster, SpiralingDespairSpell.Paint.BLACK) * ColorConfig.DAMAGE_SCALE.get();
        // Each end takes direct × 1.5, its own strike plus the middle victim's blast. The middle
        // takes direct × 2, its own strike plus both ends' blasts.
        h.assertTrue(Math.abs(1000 - first.getHealth() - direct * 1.5) < .01
                        && Math.abs(1000 - third.getHealth() - direct * 1.5) < .01,
                "Each end takes its own full strike and the middle victim's 50% explosion");
        h.assertTrue(Math.abs(1000 - second.getHealth() - direct * 2) < .01,
                "The middle takes one full strike and both neighbouring 50% explosions");
        for (Mob mob : targets) {
            // Blasts add no black stacks, so each victim has exactly the one stack from its own
            // direct strike.
            h.assertTrue(mob.getData(ColorRegistries.COLORS).blackStacks == 1,
                    "Only direct strikes lay black stacks");
            h.assertTrue(mob.getDeltaMovement().y >= .5,
                    "Every direct victim is still launched upwards");
        }
                })
                .thenSucceed();
    }

    @GameTest(template = "runway",
            batch = "spiral_black_ally_paint", timeoutTicks = 40)
    public static void spiralBlackDamagesAndPaintsAnAlliedFirstVictim(GameTestHelper h) {
        Player caster = caster(h);
        Cow friend = target(h, EntityType.COW, 5.5, 3.5);
        net.minecraft.server.ServerScoreboard scoreboard = h.getLevel().getScoreboard();
        var team = scoreboard.addPlayerTeam("spiral_black_ally_paint");
        team.setAllowFriendlyFire(false);
        scoreboard.addPlayerToTeam(caster.getScoreboardName(), team);
        scoreboard.addPlayerToTeam(friend.getScoreboardName(), team);
        try {
            DespairBolt bolt = bolt(h, caster, friend, SpiralingDespairSpell.Paint.BLACK);
            bolt.tick();
            // With a single target, the bolt ends after its one strike.
            h.assertTrue(bolt.isRemoved() && bolt.struck() == 1
                            && Math.abs(1000 - friend.getHealth() - 11.2) < .01,
                    "Black directly damages even a peaceful ally with friendly fire disabled");
            h.assertTrue(friend.getData(ColorRegistries.COLORS).blackStacks == 1
                            && friend.getDeltaMovement().y >= .5,
                    "Friendly-fire guards must not silently suppress the black stack or the launch");
        } finally {
            scoreboard.removePlayerTeam(team);
        }
        h.succeed();
    }

    @GameTest(template = "runway",
            batch = "spiral_portrait_targets", timeoutTicks = 40)
    public static void spiralCanHitAndBounceToItsCastersPortrait(GameTestHelper h) {
        Player caster = caster(h);
        // The decoy portrait belongs to the caster at relative x 5.5. The BLUE damage-source check
        // confirms that ordinary attacks from the caster are still refused, so a strike landing
        // here comes from the spiral's own handling.
        PortraitEntity portrait = PortraitEntity.decoy(h.getLevel(), caster,
                h.absoluteVec(new Vec3(5.5, 2, 3.5)), BaseColor.RED, .1, 1000, 80);
        ColorStateManager.desaturate(portrait);
        h.assertTrue(portrait.sidesWith(caster), "This is the caster's own portrait");
        h.assertTrue(!portrait.hurt(ColorRegistries.BLUE.get().getDamageSource(caster), 10),
                "Other attacks retain the portrait's friendly protection");

        DespairBolt bolt = bolt(h, caster, portrait);
        for (int i = 0; i < 12 && !bolt.isRemoved(); i++) bolt.tick();
        assertStruckOnce(h, caster, List.of(portrait));
        h.assertTrue(bolt.struck() == 1, "The initial flight can strike the caster's portrait");

        // Health is reset and the portrait moved 2.5 blocks past a husk, so the second pass checks
        // that a rebound can also reach it.
        portrait.setHealth(1000);
        ColorStateManager.desaturate(portrait);
        portrait.setPos(h.absoluteVec(new Vec3(8, 2, 3.5)));
        Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
        bolt = bolt(h, caster, first);
        for (int i = 0; i < 16 && !bolt.isRemoved(); i++) bolt.tick();
        assertStruckOnce(h, caster, List.of(first, portrait));
        h.assertTrue(bolt.struck() == 2, "An unpainted portrait is eligible for a rebound as well");
        h.succeed();
    }

    @GameTest(template = "runway",
            batch = "spiral_player_targets", timeoutTicks = 40)
    public static void spiralChainsThroughPlayersIncludingTeammates(GameTestHelper h) {
        Player caster = caster(h);
        Cow first = target(h, EntityType.COW, 5.5, 3.5);
        // The second mock player gets the same 1000 health, no gravity and knockback resistance as
        // target() gives mobs, and is added to the level so the bolt can find it.
        Player other = h.makeMockPlayer(GameType.SURVIVAL);
        other.setPos(h.absoluteVec(new Vec3(8, 2, 3.5)));
        other.setNoGravity(true);
        other.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        other.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(1);
        other.setHealth(1000);
        h.getLevel().addFreshEntity(other);

        net.minecraft.server.ServerScoreboard scoreboard = h.getLevel().getScoreboard();
        var team = scoreboard.addPlayerTeam("spiral_player_targets");
        team.setAllowFriendlyFire(true);
        scoreboard.addPlayerToTeam(caster.getScoreboardName(), team);
        scoreboard.addPlayerToTeam(other.getScoreboardName(), team);
        try {
            DespairBolt bolt = bolt(h, caster, first);
            for (int i = 0; i < 20 && !bolt.isRemoved(); i++) bolt.tick();
            assertStruckOnce(h, caster, List.of(first, other));
            // The caster ends with no paint, so the chain does not turn back to its own caster.
            h.assertTrue(bolt.struck() == 2 && caster.getData(ColorRegistries.COLORS).isEmpty(),
                    "Players and teammates are eligible, but the projectile does not return to its caster");
        } finally {
            scoreboard.removePlayerTeam(team);
            // The extra player is discarded in the finally block as well, so it cannot outlive a
            // failed test.
            other.discard();
        }
        h.succeed();
    }

    /** The configured limit includes the first struck victim. */
    @GameTest(template = "arena",
            batch = "spiral_target_limit", timeoutTicks = 80)
    public static void spiralCountsItsFirstHitTowardsTheConfigurableLimit(GameTestHelper h) {
        Player caster = caster(h);
        List<Mob> targets = new ArrayList<>();
        // Twenty-four husks in a 6 by 4 grid with 1.5-block spacing on the arena template, more
        // than either limit tested.
        for (int z = 0; z < 4; z++) {
            for (int x = 0; x < 6; x++) {
                targets.add(target(h, EntityType.HUSK, 5.5 + x * 1.5, 3.5 + z * 1.5));
            }
        }
        h.startSequence()
                // Wait until every fixture is found by spatial queries.
                .thenWaitUntil(() -> h.assertTrue(h.getLevel().getEntitiesOfClass(Mob.class,
                                h.getBounds().inflate(1)).containsAll(targets),
                        "All 24 fixtures must be accessible to spatial queries before testing the target cap"))
                .thenExecute(() -> {
        int original = ColorConfig.SPIRAL_HOPS.get();
        try {
            // A limit of 20 leaves four husks unstruck, and a limit of 2 stops after one rebound;
            // both counts include the first victim.
            for (int limit : new int[]{20, 2}) {
                ColorConfig.SPIRAL_HOPS.set(limit);
                // Health and paint are reset before each limit so that the painted count reflects
                // only this run.
                for (Mob mob : targets) {
                    mob.setHealth(1000);
                    mob.getData(ColorRegistries.COLORS).clear();
                }
                DespairBolt bolt = bolt(h, caster, targets.getFirst());
                // A cap of 100 ticks bounds a 20-strike chain; the run passes only if the bolt
                // removed itself.
                for (int i = 0; i < 100 && !bolt.isRemoved(); i++) bolt.tick();
                long painted = targets.stream().filter(m ->
                        m.getData(ColorRegistries.COLORS).component(BaseColor.BLUE).count() == 1).count();
                h.assertTrue(bolt.isRemoved() && bolt.struck() == limit && painted == limit,
                        "The first hit is included in the limit " + limit + ": "
                                + painted + " painted, " + bolt.struck() + " struck");
            }
        } finally {
            // The global hop limit is restored even when an assertion fails.
            ColorConfig.SPIRAL_HOPS.set(original);
        }
        }).thenSucceed();
    }

    @GameTest(template = "runway",
            batch = "spiral_attacking_neutral", timeoutTicks = 40)
    public static void spiralBouncesToNeutralMobsRegardlessOfAggression(GameTestHelper h) {
        Player caster = caster(h);
        Husk first = target(h, EntityType.HUSK, 5.5, 3.5);
        Cow peaceful = target(h, EntityType.COW, 6.5, 3.5);
        Wolf wolf = target(h, EntityType.WOLF, 8.0, 3.5);
        // The wolf targets the caster while the cow is peaceful; both must be struck alike.
        wolf.setTarget(caster);

        DespairBolt bolt = bolt(h, caster, first);
        for (int i = 0; i < 20 && !bolt.isRemoved(); i++) bolt.tick();
        assertStruckOnce(h, caster, List.of(first, peaceful, wolf));
        h.succeed();
    }

    @GameTest(template = "runway",
            batch = "spiral_block_impact", timeoutTicks = 40)
    public static void spiralPaintsABlockAndDisappears(GameTestHelper h) {
        Player caster = caster(h);
        // Stone fills relative block (5, 2, 3). The bolt starts half a block west of it at
        // mid-block height and flies in +x, so one tick brings it to the face at x 5.0.
        h.setBlock(new net.minecraft.core.BlockPos(5, 2, 3), Blocks.STONE);
        DespairBolt bolt = new DespairBolt(ColorRegistries.DESPAIR_BOLT.get(), h.getLevel());
        bolt.configure(caster, SpiralingDespairSpell.Paint.BLUE, BaseColor.BLUE);
        bolt.setNoGravity(true);
        bolt.setPos(h.absoluteVec(new Vec3(4.5, 2.5, 3.5)));
        bolt.shoot(new Vec3(1, 0, 0));
        bolt.tick();
        Vec3 impact = h.absoluteVec(new Vec3(5.0, 2.5, 3.5));
        h.assertTrue(bolt.isRemoved() && bolt.struck() == 0, "A block ends the projectile, without an entity strike");
        // Some active block paint must have the blue state within two blocks of the impact point
        // (squared distance under 4).
        h.assertTrue(BlockPaint.active(h.getLevel()).stream().anyMatch(p -> p.state() == dev.torlania.core.ColorState.BLUE.ordinal()
                && new Vec3(p.x(), p.y(), p.z()).distanceToSqr(impact) < 4), "Blue paint remains on the impacted block");
        h.succeed();
    }

    /**
     * Casts from the spellbook at level 1 and returns the bolt, asserting that exactly one bolt
     * owned by the caster is within three blocks of it.
     */
    private static DespairBolt launch(GameTestHelper h, Player caster) {
        ColorRegistries.SPIRAL.get().onCast(h.getLevel(), 1, caster, CastSource.SPELLBOOK, new MagicData(true));
        List<DespairBolt> bolts = h.getLevel().getEntitiesOfClass(DespairBolt.class,
                caster.getBoundingBox().inflate(3), b -> b.getOwner() == caster);
        h.assertTrue(bolts.size() == 1, "A cast launches exactly one spiral");
        return bolts.getFirst();
    }

    /**
     * Checks the remembered colour, the white chance and the equipped dried
     * paint belt, which produces black even at a 100% white chance.
     */
    @GameTest(template = "empty",
            batch = "spiral_paint_selection", timeoutTicks = 40)
    public static void spiralUsesWhiteChanceAndTheActualDriedPaintBelt(GameTestHelper h) {
        Player caster = caster(h);
        caster.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        DespairBolt bolt = launch(h, caster);
        h.assertTrue(bolt.paint() == SpiralingDespairSpell.Paint.GREEN
                        && bolt.color() == BaseColor.GREEN,
                "Without a white chance it retains the remembered green");
        bolt.discard();

        caster.getAttribute(ColorRegistries.WHITE).setBaseValue(1);
        bolt = launch(h, caster);
        h.assertTrue(bolt.paint() == SpiralingDespairSpell.Paint.WHITE
                        && bolt.look() == dev.torlania.core.ColorState.WHITE,
                "100% white chance produces white");
        bolt.discard();

        caster.getAttribute(ColorRegistries.WHITE).setBaseValue(.33);
        // A fixed seed makes the 600 white rolls repeat the same way on every run.
        caster.getRandom().setSeed(497);
        int whites = 0;
        for (int i = 0; i < 600; i++) {
            bolt = launch(h, caster);
            if (bolt.paint() == SpiralingDespairSpell.Paint.WHITE) whites++;
            else h.assertTrue(bolt.paint() == SpiralingDespairSpell.Paint.GREEN,
                    "A failed white roll keeps the remembered colour");
            bolt.discard();
        }
        // At 33%, 600 casts average 198 white; the test accepts 151 to 244.
        h.assertTrue(whites > 150 && whites < 245,
                "The palette's 33% chance is used: " + whites + " white casts out of 600");

        // Puts the dried paint belt in the first belt slot of the caster's Curios inventory while
        // the white chance is back at 100%.
        var curios = CuriosApi.getCuriosInventory(caster).orElseThrow();
        curios.getStacksHandler("belt").orElseThrow().getStacks()
                .setStackInSlot(0, new ItemStack(ColorItems.DRIED_PAINT_BELT.get()));
        caster.getAttribute(ColorRegistries.WHITE).setBaseValue(1);
        h.runAfterDelay(2, () -> {
            DespairBolt black = launch(h, caster);
            h.assertTrue(black.paint() == SpiralingDespairSpell.Paint.BLACK
                            && black.look() == dev.torlania.core.ColorState.BLACK,
                    "The equipped belt produces black even at 100% white chance");
            Husk victim = target(h, EntityType.HUSK, 3.5, 3.5);
            // Calls strike directly with BLACK paint but a GREEN colour. The expected loss uses
            // the one-argument damage(caster) times the scale, and the victim must get one black
            // stack.
            ColorRegistries.SPIRAL.get().strike(h.getLevel(), caster, black,
                    SpiralingDespairSpell.Paint.BLACK, BaseColor.GREEN,
                    victim, victim.position().add(-1, 0, 0));
            h.assertTrue(Math.abs(1000 - victim.getHealth() - ColorRegistries.SPIRAL.get()
                            .damage(caster) * ColorConfig.DAMAGE_SCALE.get()) < .01,
                    "A real belt adds no +30% to the spiral's direct damage");
            h.assertTrue(victim.getData(ColorRegistries.COLORS).blackStacks == 1,
                    "A real belt cast lays one black stack");
            black.discard();
            h.succeed();
        });
    }
}
