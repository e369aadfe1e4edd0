/*
 * Game tests that summon each painted figure for a mock survival player and then check, after a
 * fixed delay, that husks placed in its path lost health and carry paint of the expected color.
 * Each test sets up two scenes side by side in one arena. Casters come from painter, which
 * initialises the spell config and faces the player along positive z. Targets come from husk,
 * which gives them 1000 health and no armor, so any hit shows as health below 1000. The delayed
 * check in the second and third tests discards the entities it left behind before succeeding.
 */
package dev.torlania.gametest;

import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.entity.GiantFist;
import dev.torlania.entity.PaintBolt;
import dev.torlania.entity.PaintSerpent;
import dev.torlania.entity.PaintWave;
import dev.torlania.entity.PaintedDeity;
import dev.torlania.entity.PaintedWyvern;
import dev.torlania.entity.StormMaster;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.BaseColorSpell;
import dev.torlania.spell.CastPaint;
import dev.torlania.spell.GiantFistSpell;
import dev.torlania.spell.GroundswellSpell;
import dev.torlania.spell.PaintedDeitySpell;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The painted figures: the giant fist, the wave, the serpent, the storm, the god and the wyvern,
 * each summoned for a painter and checked against husks in the arena.
 */
@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class PaintedFigureGameTests {

    /**
     * Spawns at arena-relative coordinates, always at y 2, with AI off so it stays where it was
     * placed.
     */
    private static Husk husk(GameTestHelper h, double x, double z) {
        var mob = h.spawn(EntityType.HUSK, new Vec3(x, 2, z));
        mob.setNoAi(true);
        // The maximum is raised before setHealth, because health is capped at the current maximum
        // and would otherwise stay at the husk's default.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.getAttribute(Attributes.ARMOR).setBaseValue(0);
        mob.setHealth(1000);
        return mob;
    }

    private static Player painter(GameTestHelper h, double x, double z) {
        // The config is initialised before any spell object is used, so every test that builds a
        // painter gets it first.
        ColorGameTests.initializeIronConfig(h.getLevel());
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // setPos takes world coordinates, so the relative vector is converted first; h.spawn in
        // husk takes relative ones directly.
        player.setPos(h.absoluteVec(new Vec3(x, 2, z)));
        // Yaw 0 faces positive z, so each target placed at a larger z is straight ahead of its
        // caster.
        player.setYRot(0);
        player.setYHeadRot(0);
        // Stores RED's ordinal as the last color; the wyvern check below expects red paint on its
        // target, and that summon is given no color of its own.
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.RED.ordinal());
        return player;
    }

    private static ColorData paint(LivingEntity e) {
        return e.getData(ColorRegistries.COLORS);
    }

    @GameTest(template = "arena", timeoutTicks = 60)
    public static void giantFistPunchesAndWaveRunsOver(GameTestHelper h) {
        Player caster = painter(h, 3.5, 2.5);
        var punched = husk(h, 3.5, 6.5);
        GiantFistSpell fistSpell = (GiantFistSpell) ColorRegistries.FIST_SPELL.get();
        // Ticks run at 20 a second: 200 ticks is 10 s, and 80 and 160 are 4 s and 8 s.
        h.assertTrue(
                fistSpell.getSpellCooldown() == 200
                        && ((PaintedDeitySpell) ColorRegistries.DEITY_SPELL.get()).ticks(SpellRarity.COMMON) == 80
                        && ((PaintedDeitySpell) ColorRegistries.DEITY_SPELL.get()).ticks(SpellRarity.LEGENDARY) == 160,
                "The fist every 10 s; the god stands 4 s, 8 s at the top level");
        // The fist is aimed at the husk's own position, with damage worked out from the caster at
        // common rarity.
        GiantFist.summon(
                h.getLevel(),
                caster,
                CastPaint.of(fistSpell, caster, SpellRarity.COMMON, BaseColor.RED, null, null, false),
                fistSpell.damage(SpellRarity.COMMON, caster),
                2.5F,
                punched.position());

        // The second scene sits 7 blocks along x, far enough from the fist that each husk can only
        // be hit by its own figure.
        Player surfer = painter(h, 10.5, 2.5);
        var swept = husk(h, 10.5, 7.5);
        GroundswellSpell waveSpell = (GroundswellSpell) ColorRegistries.WAVE_SPELL.get();
        // The wave starts at the surfer, who faces positive z, so the husk 5 blocks ahead lies in
        // its path.
        PaintWave.summon(
                h.getLevel(),
                surfer,
                CastPaint.of(waveSpell, surfer, SpellRarity.COMMON, BaseColor.GREEN, null, null, false),
                waveSpell.damage(SpellRarity.COMMON, surfer),
                10);

        h.runAfterDelay(14, () -> {
            // An exact count of 1 means a second hit from the same figure would also fail the
            // check.
            h.assertTrue(
                    punched.getHealth() < 1000 && paint(punched).component(BaseColor.RED).count() == 1,
                    "The fist from the sky strikes and paints crimson: " + punched.getHealth());
            h.assertTrue(
                    swept.getHealth() < 1000 && paint(swept).component(BaseColor.GREEN).count() == 1,
                    "The wave runs it over and paints it verdant: " + swept.getHealth());
            h.succeed();
        });
    }

    @GameTest(template = "arena", timeoutTicks = 80)
    public static void serpentSpitsAndStormMixes(GameTestHelper h) {
        Player caster = painter(h, 2.5, 2.5);
        var foe = husk(h, 4.5, 8.5);
        // The serpent is placed 4 blocks short of the foe on the same x line.
        PaintSerpent.summon(
                h.getLevel(),
                caster,
                (BaseColorSpell) ColorRegistries.SERPENT_SPELL.get(),
                SpellRarity.COMMON,
                h.absoluteVec(new Vec3(4.5, 2, 4.5)));

        Player lord = painter(h, 13.5, 2.5);
        StormMaster storm = StormMaster.summon(
                h.getLevel(),
                lord,
                (BaseColorSpell) ColorRegistries.STORM_SPELL.get(),
                h.absoluteVec(new Vec3(13.5, 2, 11.5)));
        // Put an unmoving husk where the first tornado stands.
        Vec3 first = storm.tornado(0, 1.0F);
        // The tornado position is already in world coordinates, so the husk is created and placed
        // with moveTo instead of h.spawn.
        var held = (Husk) EntityType.HUSK.create(h.getLevel());
        held.moveTo(first.x, first.y, first.z);
        // A movement speed of 0 keeps it from walking off while its AI stays on, unlike the husks
        // made by husk.
        held.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        held.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        held.setHealth(1000);
        h.getLevel().addFreshEntity(held);
        // The starting height is kept so the lift check below can compare against it.
        double startY = held.getY();

        h.runAfterDelay(60, () -> {
            // Stacks of all three colors are summed, so the check passes whichever heads' paint
            // landed, as long as there are at least two.
            int stacks = paint(foe).component(BaseColor.RED).count()
                    + paint(foe).component(BaseColor.GREEN).count()
                    + paint(foe).component(BaseColor.BLUE).count();
            h.assertTrue(stacks >= 2, "The heads spit their paints at the husk: " + stacks + " stacks");
            h.assertTrue(
                    paint(held).component(BaseColor.RED).count() > 0 && held.getHealth() < 1000,
                    "The crimson tornado strikes and paints what it holds");
            // Passes if the husk has risen more than half a block, or is still moving up at the
            // moment of the check.
            h.assertTrue(
                    held.getY() > startY + 0.5 || held.getDeltaMovement().y > 0,
                    "and lifts it: " + (held.getY() - startY));
            held.discard();
            h.succeed();
        });
    }

    @GameTest(template = "arena", timeoutTicks = 60)
    public static void godTurnsShotsBackAndWyvernShoots(GameTestHelper h) {
        Player caster = painter(h, 4.5, 4.5);
        var archer = husk(h, 4.5, 12.5);
        PaintedDeitySpell spell = (PaintedDeitySpell) ColorRegistries.DEITY_SPELL.get();
        // The god is cast with blue paint, at common rarity.
        PaintedDeity.summon(
                h.getLevel(),
                caster,
                CastPaint.of(spell, caster, SpellRarity.COMMON, BaseColor.BLUE, null, null, false),
                40);
        // The arrow starts 3 blocks in front of the caster at chest height and moves back toward
        // them at 0.5 blocks a tick; with gravity off it stays level.
        Arrow arrow = new Arrow(EntityType.ARROW, h.getLevel());
        // The archer is made the owner first, so an owner of caster later shows that the god took
        // the arrow over.
        arrow.setOwner(archer);
        arrow.setPos(caster.getX(), caster.getY() + 1.0, caster.getZ() + 3.0);
        arrow.setNoGravity(true);
        arrow.setDeltaMovement(0, 0, -0.5);
        h.getLevel().addFreshEntity(arrow);

        Player rider = painter(h, 14.5, 4.5);
        var target = husk(h, 14.5, 10.5);
        // The wyvern is summoned for the rider alone, with no target passed in; the husk 6 blocks
        // ahead is hit only if it shoots where the rider looks.
        PaintedWyvern.summon(h.getLevel(), rider, (BaseColorSpell) ColorRegistries.WYVERN_SPELL.get());

        h.runAfterDelay(30, () -> {
            // The arrow now belongs to the painter, and flies away the way they look.
            h.assertTrue(
                    arrow.getOwner() == caster && (arrow.isRemoved() || arrow.getDeltaMovement().z > 0),
                    "The arrow is turned back, now the painter's");
            // The wyvern holds its painter up and shoots.
            h.assertTrue(rider.hasEffect(MobEffects.SLOW_FALLING), "The wyvern holds its painter up");
            h.assertTrue(
                    target.getHealth() < 1000 && paint(target).component(BaseColor.RED).count() > 0,
                    "and shoots where they look: " + target.getHealth());
            // Bolts the rider fired are looked up within the test bounds widened by 40 blocks and
            // removed before the test ends.
            for (PaintBolt b : h.getLevel()
                    .getEntitiesOfClass(PaintBolt.class, h.getBounds().inflate(40), b -> b.getOwner() == rider)) {
                b.discard();
            }
            arrow.discard();
            h.succeed();
        });
    }
}
