/*
 * Drives the paint rules on a live server level. Each test spawns sturdy floating mobs and applies
 * paint through ColorStateManager's hit, hitBlack, hitWhite, carapace and paint calls. It then
 * reads the attached ColorData, or the creature's health and effects. Burns, black fuses and
 * expiry are advanced by ticking the whole server, so each expected time is the game time at the
 * hit plus a ColorConfig span. The one test that changes a config value sets it back in a finally
 * block.
 */
package dev.torlania.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import dev.torlania.ColorConfig;
import dev.torlania.Host;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.registry.ColorRegistries;
import io.redspace.ironsspellbooks.api.events.ModifySpellLevelEvent;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Jobs B1-B6: paint on creatures, started as spells, entities and the host start it. */
class PaintFlowTest {
    /**
     * Shared white mix for the white tests; b6 expects each base colour's component to hold
     * exactly one stack equal to WHITE.of(color).
     */
    private static final WhitePaint WHITE = new WhitePaint(1.0, 0.07, 0.08);

    /**
     * Every test spawns into the level returned by Host.level(); the x offsets keep one test's
     * mobs from overlapping.
     */
    private final ServerLevel level = Host.level();
    /**
     * The red colour spell, passed as the source spell for most hits whatever base colour they
     * paint.
     */
    private final AbstractSpell red = ColorRegistries.RED.get();

    /** A sturdy mob (1000 health, no armour) floating at the given spot. */
    private <T extends Mob> T mob(EntityType<T> type, double x) {
        // 1000 health with zero armour turns each damage check into an exact subtraction from 1000
        // and keeps burns and blasts from killing the mob. No gravity at y 100 keeps it in place
        // while the server ticks.
        T mob = type.create(level);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        mob.getAttribute(Attributes.ARMOR).setBaseValue(0);
        mob.setHealth(1000);
        mob.setNoGravity(true);
        mob.moveTo(x, 100, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    private Husk husk(double x) {
        return mob(EntityType.HUSK, x);
    }

    /**
     * getData attaches an empty ColorData when none exists, so tests that must prove nothing was
     * painted check hasData instead of calling this.
     */
    private static ColorData paint(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    /**
     * Runs full server ticks, so entity ticking and paint timers such as burns, fuses and expiry
     * all advance together.
     */
    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) level.getServer().tickServer();
    }

    /** Red with green, then blue: the third colour lights the fuse. */
    private static void rgb(LivingEntity target, LivingEntity caster) {
        // One call lays a red stack of 1.0 plus a second colour, green at 0.07, with no damage;
        // the blue hit that follows adds the third colour.
        ColorStateManager.hit(target, caster, caster, ColorRegistries.RED.get(), BaseColor.RED, 1.0, 0f,
                1, BaseColor.GREEN, 0.07);
        ColorStateManager.hit(target, caster, caster, ColorRegistries.BLUE.get(), BaseColor.BLUE, 0.08, 0f);
        // Left in the air, the hits' knockback would carry it off before the blast.
        target.setDeltaMovement(Vec3.ZERO);
    }

    @Test
    void b1ColourSpellLevelIsClampedAfterEveryOtherHandler() {
        Husk ringed = husk(0);
        // Adds 3 to the husk's spell level; checking for this husk keeps the listener, which stays
        // on the global bus, from changing other entities' levels.
        NeoForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ModifySpellLevelEvent.class, e -> {
            if (e.getEntity() == ringed) e.setLevel(e.getLevel() + 3);
        });
        // 5 + 3 = 8 comes back as 5, while 1 + 3 = 4 is kept, so the colour spell caps the level
        // after the listener has run. The portrait spell still returns 1, and a null entity at
        // level 0 is raised to 1.
        assertEquals(5, red.getLevelFor(5, ringed));
        assertEquals(4, red.getLevelFor(1, ringed));
        assertEquals(1, ColorRegistries.PORTRAIT_SPELL.get().getLevelFor(1, ringed));
        assertEquals(1, red.getLevelFor(0, null));
    }

    @Test
    void b2HitDamagesThenPaintsOneStack() {
        Husk target = husk(0);
        Husk caster = husk(5);
        // 4 damage from 1000 leaves 996. The expiry is checked against the current game time
        // because no tick runs between the hit and the check.
        ColorStateManager.hit(target, caster, caster, red, BaseColor.RED, 1.0, 4f);
        // The direct damage is not scaled again by damageMultiplier (the spell's damage() already is).
        assertEquals(996, target.getHealth(), 1e-4);
        ColorData d = paint(target);
        assertEquals(ColorState.RED, d.state());
        assertEquals(List.of(1.0), d.component(BaseColor.RED).stacks());
        assertEquals(caster.getUUID(), d.caster);
        assertEquals(level.getGameTime() + ColorConfig.DURATION.get(), d.expiresAt);

        Husk stained = husk(-5);
        // One black stack of power 2.5 with 3 damage, leaving 997.
        ColorStateManager.hitBlack(stained, caster, caster, red, 2.5, 3f, 1);
        assertEquals(997, stained.getHealth(), 1e-4);
        assertEquals(1, paint(stained).blackStacks);
        assertEquals(2.5, paint(stained).blackPower, 1e-9);
        // A single black stack already displays as black, but isBlack stays false; the load test
        // in PaintSurfacesTest shows that 2 stacks are not enough and 3 are.
        assertEquals(ColorState.BLACK, paint(stained).display());
        assertFalse(paint(stained).isBlack());
    }

    @Test
    void friendlyFireAndRefusedDamagePaintNothing() {
        Mob master = mob(ColorRegistries.MASTER.get(), 0);
        Mob apprentice = mob(ColorRegistries.APPRENTICE.get(), 3);
        // The master's hit on the apprentice neither hurts it nor attaches paint data.
        ColorStateManager.hit(apprentice, master, master, red, BaseColor.RED, 1.0, 4f);
        assertEquals(1000, apprentice.getHealth());
        assertFalse(apprentice.hasData(ColorRegistries.COLORS));

        Husk guarded = husk(6);
        // An invulnerable target refuses the damage, and the paint is dropped along with it.
        guarded.setInvulnerable(true);
        ColorStateManager.hit(guarded, master, master, red, BaseColor.RED, 1.0, 4f);
        assertEquals(ColorState.NONE, paint(guarded).state());
    }

    @Test
    void deadOrKilledTargetIsNotPaintedAndZeroStacksOnlyStrike() {
        Husk caster = husk(5);
        Husk dead = husk(0);
        // A zero-health target gets no paint data at all.
        dead.setHealth(0);
        ColorStateManager.hit(dead, caster, caster, red, BaseColor.RED, 1.0, 4f);
        assertFalse(dead.hasData(ColorRegistries.COLORS));

        Husk killed = husk(-3);
        // 2000 damage outlasts the 1000 health, and the killing hit leaves no paint state.
        ColorStateManager.hit(killed, caster, caster, red, BaseColor.RED, 1.0, 2000f);
        assertFalse(killed.isAlive());
        assertEquals(ColorState.NONE, paint(killed).state());

        Husk struck = husk(3);
        // A trailing stack count of 0 still deals the 4 damage but paints nothing.
        ColorStateManager.hit(struck, caster, caster, red, BaseColor.RED, 1.0, 4f, 0);
        assertEquals(996, struck.getHealth(), 1e-4);
        assertEquals(ColorState.NONE, paint(struck).state());
    }

    @Test
    void nonFinitePotencyAddsNothingAndASecondColourMustDiffer() {
        Husk caster = husk(5);
        // NaN and infinite potencies for the second colour are rejected, so each target stays
        // plain red instead of mixing to yellow.
        for (double bad : new double[] {Double.NaN, Double.POSITIVE_INFINITY}) {
            Husk target = husk(0);
            ColorStateManager.hit(target, caster, caster, red, BaseColor.RED, 1.0, 0f, 1, BaseColor.GREEN, bad);
            assertEquals(ColorState.RED, paint(target).state());
        }
        Husk stained = husk(3);
        // A NaN black power still counts the stack but contributes 0 power.
        ColorStateManager.hitBlack(stained, caster, caster, red, Double.NaN, 0f, 1);
        assertEquals(1, paint(stained).blackStacks);
        assertEquals(0, paint(stained).blackPower);

        Husk same = husk(-3);
        // Naming red as the second colour of a red hit adds no second stack; the 2.0 potency is
        // never applied.
        ColorStateManager.hit(same, caster, caster, red, BaseColor.RED, 1.0, 0f, 1, BaseColor.RED, 2.0);
        assertEquals(List.of(1.0), paint(same).component(BaseColor.RED).stacks());
    }

    @Test
    void b3MixesAndTheThirdColourCollapsesToBlack() {
        Husk caster = husk(10);
        BaseColor[][] pairs = {{BaseColor.RED, BaseColor.GREEN}, {BaseColor.RED, BaseColor.BLUE},
                {BaseColor.GREEN, BaseColor.BLUE}};
        ColorState[] mixes = {ColorState.YELLOW, ColorState.MAGENTA, ColorState.CYAN};
        // Two different colours on one target give the matching mix: red and green yellow, red and
        // blue magenta, green and blue cyan.
        for (int i = 0; i < pairs.length; i++) {
            Husk target = husk(i * 3);
            ColorStateManager.hit(target, caster, caster, red, pairs[i][0], 0.5, 0f);
            ColorStateManager.hit(target, caster, caster, red, pairs[i][1], 0.5, 0f);
            assertEquals(mixes[i], paint(target).state());
        }
        Husk third = husk(-3);
        rgb(third, caster);
        ColorData d = paint(third);
        assertTrue(d.isBlack());
        // The fuse is set when the third colour lands, so detonateAt is the current time plus
        // BLACK_DELAY.
        assertEquals(level.getGameTime() + ColorConfig.BLACK_DELAY.get(), d.detonateAt);
        // (R + 12 (G + B)) x 3 = (1 + 12 x 0.15) x 3
        assertEquals(8.4, d.collapsePower, 1e-9);
    }

    @Test
    void b3WhiteStageTurnsTheThirdColourWhite() {
        // WHITE_STAGE is a static config value; the finally block switches it back so later tests
        // see the black collapse again.
        ColorConfig.WHITE_STAGE.set(true);
        try {
            Husk caster = husk(5);
            Husk target = husk(0);
            rgb(target, caster);
            ColorData d = paint(target);
            assertEquals(ColorState.WHITE, d.state());
            assertFalse(d.isBlack());
            // In the white stage the expiry uses WHITE_DURATION instead of DURATION.
            assertEquals(level.getGameTime() + ColorConfig.WHITE_DURATION.get(), d.expiresAt);
        } finally {
            ColorConfig.WHITE_STAGE.set(false);
        }
    }

    @Test
    void b4RedBurnsEveryTwentyTicks() {
        Husk target = husk(0);
        Husk caster = husk(5);
        ColorStateManager.hit(target, caster, caster, red, BaseColor.RED, 1.0, 0f);
        // The first burn falls exactly DOT_INTERVAL ticks after the hit, not earlier.
        tick(ColorConfig.DOT_INTERVAL.get() - 1);
        assertEquals(1000, target.getHealth(), 1e-4);
        tick(1);
        // 1.0 x damageMultiplier 0.7
        assertEquals(999.3, target.getHealth(), 1e-4);
        // This wait is a fixed 20 ticks, so the second burn down to 998.6 assumes DOT_INTERVAL is
        // 20.
        tick(20);
        assertEquals(998.6, target.getHealth(), 1e-4);
    }

    @Test
    void redStopsBurningWhenThePaintExpires() {
        Husk target = husk(0);
        // With no caster or attacker the paint still burns.
        ColorStateManager.hit(target, null, null, red, BaseColor.RED, 1.0, 0f);
        tick(ColorConfig.DURATION.get());
        float after = target.getHealth();
        assertEquals(ColorState.NONE, paint(target).state());
        // Forty more ticks would hold two more burns if the paint were still live; the unchanged
        // health shows that it stopped.
        tick(40);
        assertEquals(after, target.getHealth());
        // Burns at +20 ... +180: the paint expires at +200 before that tick's burn.
        assertEquals(1000 - 9 * 0.7, after, 1e-3);
    }

    @Test
    void b5BlackDetonatesAfterFortyTicksAndDazes() {
        Husk caster = husk(10);
        Husk target = husk(0);
        // Closer than the 3 blocks at which the next test's player blast hurts a neighbour, so an
        // unhurt bystander shows that a husk's collapse stays on itself.
        Husk bystander = husk(1.5);
        rgb(target, caster);
        tick(ColorConfig.BLACK_DELAY.get() - 1);
        assertEquals(1000, target.getHealth(), 1e-4);
        assertTrue(paint(target).isBlack());
        // The fuse fires on the BLACK_DELAY-th tick: 8.4 x 0.7 = 5.88, times 1.08 is about 6.35,
        // leaving about 993.65.
        tick(1);
        // 8.4 x 0.7, raised by its own blue 0.08
        assertEquals(1000 - 8.4 * 0.7 * 1.08, target.getHealth(), 1e-3);
        assertTrue(target.hasEffect(MobEffects.BLINDNESS));
        // Confusion lasts BLACK_DAZE ticks, with one tick of slack, and the paint is cleared once
        // the fuse has fired.
        assertEquals(ColorConfig.BLACK_DAZE.get(), target.getEffect(MobEffects.CONFUSION).getDuration(), 1);
        assertTrue(paint(target).isEmpty());
        // A husk does not blast its neighbours.
        assertEquals(1000, bystander.getHealth());
        assertFalse(bystander.hasEffect(MobEffects.BLINDNESS));
    }

    @Test
    void ownCollapseHurtsWithoutDaze() {
        Husk self = husk(0);
        // A husk that paints itself still takes the collapse damage but is not blinded.
        rgb(self, self);
        tick(ColorConfig.BLACK_DELAY.get());
        assertTrue(self.getHealth() < 1000);
        assertFalse(self.hasEffect(MobEffects.BLINDNESS));
    }

    @Test
    void b5PlayersAndCarapaceBearersBlastTheirNeighbours() {
        Husk caster = husk(50);
        // A real ServerPlayer at the origin is the collapsing target; its blast reaches the husk 3
        // blocks away but not the one 9 blocks away.
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "p"));
        player.moveTo(0, 100, 0);
        player.setNoGravity(true);
        level.addFreshEntity(player);
        Husk near = husk(3);
        Husk far = husk(9);
        rgb(player, caster);

        // Two artists are allies; without AI they keep still.
        Mob bearer = mob(ColorRegistries.APPRENTICE.get(), 30);
        Mob ally = mob(ColorRegistries.MASTER.get(), 27);
        bearer.setNoAi(true);
        ally.setNoAi(true);
        // The apprentice gets a red carapace of 1.0 before it is stained, which makes its collapse
        // blast its neighbours too.
        ColorStateManager.carapace(bearer, red, BaseColor.RED, 1.0);
        Husk byBearer = husk(33);
        rgb(bearer, caster);
        assertTrue(paint(bearer).isBlack());

        tick(ColorConfig.BLACK_DELAY.get());
        // The husk near the player carries no paint, so its loss is exactly 5.88 with no blue
        // raise.
        float blast = (float) (8.4 * 0.7);
        assertEquals(1000 - blast, near.getHealth(), 1e-3);
        assertTrue(near.hasEffect(MobEffects.BLINDNESS));
        assertEquals(1000, far.getHealth());
        // The bearer's power: its own red 1.0 and the caster's red 1.0 count too.
        assertTrue(byBearer.getHealth() < 1000);
        assertTrue(byBearer.hasEffect(MobEffects.CONFUSION));
        // The master 3 blocks from the bearer is spared both damage and daze, while the husk 3
        // blocks on the other side is hurt and dazed.
        assertEquals(1000, ally.getHealth());
        assertFalse(ally.hasEffect(MobEffects.CONFUSION));
    }

    @Test
    void b6WhitePaintsAllThreeAndStopsHealing() {
        Husk target = husk(0);
        Husk caster = husk(5);
        // hitWhite deals its 4 damage and lays one white stack on every base colour.
        ColorStateManager.hitWhite(target, caster, caster, red, BaseColor.RED, WHITE, 4f, 1);
        assertEquals(996, target.getHealth(), 1e-4);
        ColorData d = paint(target);
        assertEquals(ColorState.WHITE, d.state());
        for (BaseColor color : BaseColor.values())
            assertEquals(List.of(WHITE.of(color)), d.component(color).stacks());
        // While white paint is live, healing is cancelled, so heal(3) leaves 996.
        target.heal(3);
        assertEquals(996, target.getHealth(), 1e-4);

        // d is the same attached instance, so after one more green hit it already reports the
        // collapse to black.
        ColorStateManager.hit(target, caster, caster, red, BaseColor.GREEN, 0.07, 0f);
        assertTrue(d.isBlack());
    }

    @Test
    void whiteCarapaceAndLapsedWhiteStillHeal() {
        Husk bearer = husk(0);
        // A white carapace shows as WHITE but, unlike a white hit, does not stop healing: 990 + 3
        // = 993.
        ColorStateManager.carapace(bearer, red, BaseColor.RED, WHITE);
        assertEquals(ColorState.WHITE, paint(bearer).state());
        bearer.setHealth(990);
        bearer.heal(3);
        assertEquals(993, bearer.getHealth(), 1e-4);
        // A self-hit on a white carapace only extends it.
        ColorStateManager.paint(bearer, bearer, red, BaseColor.GREEN, 0.07, 1);
        assertFalse(paint(bearer).isBlack());

        Husk lapsed = husk(5);
        // A white hit with no caster and no damage, left until DURATION runs out.
        ColorStateManager.hitWhite(lapsed, null, null, red, BaseColor.RED, WHITE, 0f, 1);
        tick(ColorConfig.DURATION.get());
        assertNull(paint(lapsed).caster);
        float before = lapsed.getHealth();
        // Once the white paint has lapsed, healing works again and health rises by the full 3.
        lapsed.heal(3);
        assertEquals(before + 3, lapsed.getHealth(), 1e-4);
    }
}
