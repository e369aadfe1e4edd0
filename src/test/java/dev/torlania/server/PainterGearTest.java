/*
 * Checks the painter gear in a live server level: helpers make husks, players, stone floors and
 * worn curios, and each test then starts a cast or calls PaintDash, MawHold or ColorStateManager
 * directly. After that it ticks the server and reads back health, paint data, effects, ground
 * splashes, puddles and cooldowns. Time moves only through tick, which runs the whole server one
 * step at a time, so every duration asserted here is a count of those steps. Cooldown cuts are
 * read either from a real cast or by posting SpellCooldownAddedEvent.Pre and reading what its
 * listeners left.
 */
package dev.torlania.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import dev.torlania.entity.artist.MadArtist;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.ColorDashSpell;
import dev.torlania.spell.CrushingMawSpell;
import dev.torlania.spell.GreenSpell;
import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.damage.DamageSources;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Jobs B17-B22: the Flourish stroke, the dried coat, the maw's hold and clumps, and the painter trinkets. */
class PainterGearTest {
    /**
     * Each test instance asks Host for the level, and all helpers below build into it.
     */
    private final ServerLevel level = Host.level();

    private void tick(int ticks) {
        // Runs the whole server rather than only this level, so strokes, holds, clumps and effects
        // all move on by the same count. The timings in the tests count these calls.
        for (int i = 0; i < ticks; i++) level.getServer().tickServer();
    }

    /** A still, floating husk with 1000 health and no armour. */
    private Husk husk(double x, double z) {
        return Host.husk(level, x, z);
    }

    /** A floating husk that moves only when pushed: AI on (a mob without AI is never moved), no speed. */
    private Husk loose(double x, double z) {
        Husk husk = husk(x, z);
        husk.setNoAi(false);
        // With no speed of its own, the only things that can move it are pushes such as the
        // stroke's carry or a clump's pull.
        husk.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        return husk;
    }

    /** A loose husk at the start of row z, looking along +x. */
    private Husk runner(BaseColor color, double z) {
        Husk runner = loose(0.5, z);
        // The stored ordinal is the colour a stroke takes. A red runner here leaves a red stack on
        // what it passes.
        runner.setData(ColorRegistries.LAST_COLOR, color.ordinal());
        // Yaw -90 points along +x. Body, head and pitch are all set, so the stroke runs straight
        // down the row.
        runner.setYRot(-90);
        runner.setXRot(0);
        runner.yHeadRot = -90;
        return runner;
    }

    private void floor(int fromX, int toX, int fromZ, int toZ) {
        // Both ends are inclusive and the stone goes in at y=1, under creatures standing at y=2.
        // For example, floor(0, 11, 40, 40) lays twelve blocks on row z=40.
        for (int x = fromX; x <= toX; x++)
            for (int z = fromZ; z <= toZ; z++)
                level.setBlockAndUpdate(new BlockPos(x, 1, z), Blocks.STONE.defaultBlockState());
    }

    /** The live ground splashes along row z (the store is kept per dimension, across levels). */
    private long splashesOnRow(double z) {
        // Counts every live splash whose z lies less than one block from the row's z. Rows used in
        // these tests are ten or more blocks apart, so they don't count each other's splashes.
        return BlockPaint.active(level).stream().filter(p -> Math.abs(p.z() - z) < 1).count();
    }

    private ServerPlayer player() {
        // A random UUID makes each call a separate player with its own magic data and curios.
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "painter"));
        player.setPos(0.5, 2, 0.5);
        level.addFreshEntity(player);
        return player;
    }

    private static void wear(LivingEntity wearer, String slot, Item item) {
        // Writes slot 0 of the named curio slot, and a null item clears it. Either orElseThrow
        // fails the test if the wearer has no curios inventory or lacks that slot type.
        CuriosApi.getCuriosInventory(wearer).orElseThrow().getStacksHandler(slot).orElseThrow().getStacks()
                .setStackInSlot(0, item == null ? ItemStack.EMPTY : new ItemStack(item));
    }

    private static ColorData paint(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    private static MagicData magic(LivingEntity caster) {
        return MagicData.getPlayerMagicData(caster);
    }

    private static ColorDashSpell dash() {
        return (ColorDashSpell) ColorRegistries.DASH.get();
    }

    private static int cooldownFor(Player caster, AbstractSpell spell, int ticks) {
        // Asks the cooldown listeners what they would make of a cooldown of this many ticks,
        // without casting. For example, 320 in gives 240 out while a blue latch is held.
        return NeoForge.EVENT_BUS.post(new SpellCooldownAddedEvent.Pre(ticks, spell, caster, CastSource.SPELLBOOK))
                .getEffectiveCooldown();
    }

    // ------------------------------------------------------------------ B17 Flourish

    @Test
    void b17FlourishStrokeCarriesPaintsAndStrikesOnTicksAndBlueCutsTheCooldown() {
        // Ground under x 0 to 11 on row z=40, so the run from x=0.5 to about 8.5 has stone to
        // splash.
        floor(0, 11, 40, 40);
        Husk runner = runner(BaseColor.RED, 40.5);
        Husk passed = husk(4.5, 40.5);
        Husk aside = husk(4.5, 44.5);
        // Reads the expected blow for the same rarity and caster before the cast, so the health
        // check below compares like with like.
        float blow = dash().damage(SpellRarity.COMMON, runner);
        dash().onCast(level, 1, runner, CastSource.MOB, new MagicData(true));
        tick(12);
        // The carry took the runner about eight blocks, from 0.5 to near 8.5.
        assertEquals(8.5, runner.getX(), 1.0);
        assertNull(PaintDash.active(runner));
        // Struck once and painted once, though the swept boxes of several ticks held it.
        assertEquals(blow, 1000 - passed.getHealth(), 1e-3);
        assertEquals(1, paint(passed).component(BaseColor.RED).count());
        // This husk stands four blocks off the row, outside the stroke's path, so it keeps its
        // full health and no paint.
        assertTrue(paint(aside).isEmpty() && aside.getHealth() == 1000);
        // At least seven of the roughly eight blocks passed over got a splash.
        assertTrue(splashesOnRow(40.5) >= 7);

        // A player's blue stroke through the cast flow: level 1 keeps 320 ticks, blue takes a quarter off.
        ServerPlayer player = player();
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        // The full cast path is used here, so the cooldown is set just as a real cast sets it.
        assertTrue(dash().attemptInitiateCast(ItemStack.EMPTY, 1, level, player, CastSource.SPELLBOOK, true, "mainhand"));
        // 320 less a quarter (80) leaves 240.
        assertEquals(240, magic(player).getPlayerCooldowns().getCooldownRemaining(dash()));
    }

    @Test
    void b17PlayerLatchOutlastsTheCarryAndTheCutEndsWithIt() {
        ServerPlayer player = player();
        // Starts a blue stroke straight on the player, with no cast, so only the latch and its
        // cooldown hook are tested.
        PaintDash.start(player, dash(), BaseColor.BLUE, 1, 0.08, 0, new Vec3(1, 0, 0), null, 1, false);
        tick(14);
        // After 14 ticks the latch still holds, although the carry is over.
        assertNotNull(PaintDash.active(player));
        // While the latch holds, the dash's 320 is cut to 240.
        assertEquals(240, cooldownFor(player, dash(), 320));
        // Other spells are never cut.
        assertEquals(320, cooldownFor(player, ColorRegistries.RED.get(), 320));
        tick(1);
        // Released on the 15th tick.
        assertNull(PaintDash.active(player));
        // Once released, the same 320 passes through uncut.
        assertEquals(320, cooldownFor(player, dash(), 320));
    }

    @Test
    void b17DeadCasterIsReleasedAtOnceAndTouchesNothing() {
        Husk runner = runner(BaseColor.RED, 0.5);
        Husk ahead = husk(1.5, 0.5);
        PaintDash.start(runner, dash(), BaseColor.RED, 1, 1, 5, new Vec3(1, 0, 0), null, 0, false);
        // The runner dies after the stroke starts but before any tick runs it.
        runner.setHealth(0);
        tick(4);
        assertNull(PaintDash.active(runner));
        // The husk one block ahead gets neither paint nor harm, so the dead runner's stroke did
        // nothing.
        assertTrue(paint(ahead).isEmpty() && ahead.getHealth() == 1000);
    }

    @Test
    void b17StrokeOverADeepDropPaintsNoGround() {
        // No floor is laid on row 30.5, so the stroke runs with nothing underneath.
        Husk runner = runner(BaseColor.GREEN, 30.5);
        PaintDash.start(runner, dash(), BaseColor.GREEN, 1, 0.07, 0, new Vec3(1, 0, 0), null, 0, false);
        tick(10);
        // The runner did travel more than seven blocks, so the zero below comes from the missing
        // ground and not from a stroke that never moved.
        assertTrue(runner.getX() > 7);
        assertEquals(0, splashesOnRow(30.5));
    }

    @Test
    void b17WhiteStrokeWhitensAndABlackStrokeStainsAndLaysArmedPuddles() {
        floor(0, 11, 50, 52);
        Husk whiteRunner = runner(BaseColor.RED, 60.5);
        Husk whitened = husk(3.5, 60.5);
        ColorDashSpell spell = dash();
        // Passing whitePaint makes this stroke whiten what it hits instead of painting it red.
        PaintDash.start(whiteRunner, spell, BaseColor.RED, 1, 1, 0, new Vec3(1, 0, 0),
                spell.whitePaint(SpellRarity.COMMON, whiteRunner), 0, false);

        MadArtist mad = ColorRegistries.MAD.get().create(level);
        // All goals and targets are removed, and the speed is set to 0, so the artist neither
        // wanders nor turns before the cast.
        mad.goalSelector.removeAllGoals(goal -> true);
        mad.targetSelector.removeAllGoals(goal -> true);
        mad.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0);
        mad.setPos(0.5, 2, 51.5);
        mad.setYRot(-90);
        mad.setXRot(0);
        mad.yHeadRot = -90;
        level.addFreshEntity(mad);
        Husk stained = husk(4.5, 51.5);
        // Green is set as the last colour, yet the asserts below find black stacks and puddles,
        // not green paint.
        mad.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        spell.onCast(level, 1, mad, CastSource.MOB, new MagicData(true));
        // Both strokes run during the same twelve ticks.
        tick(12);

        assertEquals(ColorState.WHITE, paint(whitened).state());
        // The artist's stroke leaves one black stain, no coloured stacks and no harm.
        assertEquals(1, paint(stained).blackStacks);
        assertEquals(0, paint(stained).totalStacks());
        assertTrue(stained.getHealth() == 1000);
        // Counts puddles owned by the artist at stage 3 whose block sits at z=51, y=1, which is
        // the floored row under the run.
        long armed = BlackPuddles.all(level).entrySet().stream()
                .filter(e -> mad.getUUID().equals(e.getValue().owner()) && e.getValue().stage() == 3)
                .filter(e -> e.getKey().getZ() == 51 && e.getKey().getY() == 1)
                .count();
        // A stripe, and an armed puddle, for each block of the eight-block run.
        assertTrue(armed >= 7, "armed puddles under the run: " + armed);
    }

    // ------------------------------------------------------------------ B18 dried coat

    @Test
    void b18BlackStrokeDriesACoatThatStripsAndRefusesHarm() {
        MadArtist mad = ColorRegistries.MAD.get().create(level);
        mad.setPos(0.5, 2, 0.5);
        // Floats with no floor, so the cast's effects can be read without a landing getting in the
        // way.
        mad.setNoGravity(true);
        level.addFreshEntity(mad);
        mad.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        // One harmful and one helpful effect are put on first, to see which kind the coat removes.
        mad.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        mad.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 600));
        dash().onCast(level, 2, mad, CastSource.MOB, new MagicData(true));
        MobEffectInstance coat = mad.getEffect(ColorRegistries.DRIED_COAT);
        assertNotNull(coat);
        // The coat lasts exactly what immunity gives for spell level 2 and this caster.
        assertEquals(dash().immunity(2, mad), coat.getDuration());
        // The coat strips the harmful weakness and keeps the helpful strength.
        assertFalse(mad.hasEffect(MobEffects.WEAKNESS));
        assertTrue(mad.hasEffect(MobEffects.DAMAGE_BOOST));
        // New harm is refused through MobEffectEvent.Applicable; help still lands.
        assertFalse(mad.addEffect(new MobEffectInstance(MobEffects.POISON, 100)));
        assertFalse(mad.hasEffect(MobEffects.POISON));
        assertTrue(mad.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100)));
    }

    @Test
    void b18CoatOfNoTicksStripsNothingAndAWornOffCoatLetsHarmIn() {
        Husk husk = husk(0.5, 0.5);
        husk.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 600));
        // A coat of zero ticks does nothing: no coat is added and no effect is stripped.
        PaintDash.coat(husk, 0);
        assertTrue(husk.hasEffect(MobEffects.WEAKNESS));
        assertFalse(husk.hasEffect(ColorRegistries.DRIED_COAT));

        PaintDash.coat(husk, 5);
        assertFalse(husk.hasEffect(MobEffects.WEAKNESS));
        // Six ticks outlast the five-tick coat.
        tick(6);
        assertFalse(husk.hasEffect(ColorRegistries.DRIED_COAT));
        // With the coat gone, poison can be added again.
        assertTrue(husk.addEffect(new MobEffectInstance(MobEffects.POISON, 100)));
    }

    // ------------------------------------------------------------------ B19 maw hold and clumps

    private static CrushingMawSpell maw() {
        return (CrushingMawSpell) ColorRegistries.MAW_SPELL.get();
    }

    private void bite(LivingEntity caster, CrushingMawSpell.Kind kind, BaseColor color, BaseColor second,
            List<LivingEntity> held) {
        // Builds a common-rarity bite from the kind and colours, then applies it to the held list
        // only, with no search for targets.
        CrushingMawSpell.bite(level, caster, caster,
                maw().bite(caster, SpellRarity.COMMON, kind, color, second, null), held, false);
    }

    @Test
    void b19GreenBiteHoldsAndCancelsBlowsAndCyanBiteClumps() {
        // The caster stands well away from the others, so nothing it does on its own reaches them.
        Husk caster = husk(20.5, 20.5);
        Husk held = husk(0.5, 0.5);
        Husk victim = husk(1.5, 0.5);
        bite(caster, CrushingMawSpell.Kind.GREEN, BaseColor.GREEN, null, List.of(held));
        // A green bite holds its catch for 30 ticks.
        assertEquals(30, held.getEffect(ColorRegistries.PAINT_HOLD).getDuration());
        assertEquals(0, held.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // A push given to a held husk is wiped out on the next tick: no sideways motion is left,
        // and no upward motion.
        held.setDeltaMovement(0.5, 0.5, 0.5);
        tick(1);
        assertEquals(0, held.getDeltaMovement().horizontalDistance(), 1e-9);
        assertTrue(held.getDeltaMovement().y <= 0);
        // Blows dealt by a held creature are refused, and the victim keeps all its health.
        assertFalse(victim.hurt(level.damageSources().mobAttack(held), 5));
        assertEquals(1000, victim.getHealth());
        // A further 30 ticks makes 31 in all, past the 30-tick hold, so its blows land again.
        tick(30);
        assertFalse(MawHold.held(held));
        assertTrue(victim.hurt(level.damageSources().mobAttack(held), 5));

        // Cyan sticks its catch together: each is drawn back toward the other.
        Husk a = loose(0.5, 10.5);
        Husk b = loose(3.5, 10.5);
        bite(caster, CrushingMawSpell.Kind.CYAN, BaseColor.GREEN, BaseColor.BLUE, List.of(a, b));
        assertTrue(MawHold.stuck(level, a) && MawHold.stuck(level, b));
        tick(5);
        // The pair started three blocks apart. After five ticks the gap is under 2.5.
        assertTrue(b.getX() - a.getX() < 2.5);
    }

    @Test
    void b19HeldCreatureStillTakesItsOwnRedPaint() {
        Husk caster = husk(20.5, 20.5);
        Husk held = husk(0.5, 0.5);
        // A full red stack of 1.0, owned by the caster.
        ColorStateManager.paint(held, caster, ColorRegistries.RED.get(), BaseColor.RED, 1, 1);
        // The hold is added straight away for 40 ticks, so it still holds after the 21 ticks
        // below.
        held.addEffect(new MobEffectInstance(ColorRegistries.PAINT_HOLD, 40));
        tick(21);
        // Still held, and its red stack of 1.0 has dealt its 0.7 for the first second.
        assertTrue(MawHold.held(held));
        assertEquals(0.7, 1000 - held.getHealth(), 1e-3);
    }

    @Test
    void b19ClumpSnapsBackAStrayBeyondFourBlocksAndFallsApartWithOneLeft() {
        Husk a = husk(0.5, 0.5);
        Husk c = husk(10.5, 0.5);
        // Sticks the pair together for 100 ticks. One tick later the snap has happened.
        MawHold.stick(level, List.of(a, c), 100);
        tick(1);
        // a is 10 blocks from c: placed a block from it, on its own side; then c is near enough to stay.
        assertEquals(9.5, a.getX(), 1e-6);
        assertEquals(10.5, c.getX(), 1e-6);

        Husk d = husk(0.5, 10.5);
        Husk e = husk(3.5, 10.5);
        MawHold.stick(level, List.of(d, e), 100);
        // Killing e leaves d as the only living member, and the clump falls apart on the next
        // tick.
        e.kill();
        tick(1);
        assertFalse(MawHold.stuck(level, d));
    }

    @Test
    void b19NoClumpOfOneOrForNoTicksAndClumpsExpire() {
        Husk a = loose(0.5, 0.5);
        Husk b = loose(3.5, 0.5);
        // A single creature forms no clump, and a clump lasting zero ticks is not made either.
        MawHold.stick(level, List.of(a), 100);
        MawHold.stick(level, List.of(a, b), 0);
        assertFalse(MawHold.stuck(level, a));
        MawHold.stick(level, List.of(a, b), 3);
        // A three-tick clump has ended after three ticks.
        tick(3);
        assertFalse(MawHold.stuck(level, a));
        a.setPos(0.5, 2, 0.5);
        b.setPos(3.5, 2, 0.5);
        b.setDeltaMovement(Vec3.ZERO);
        tick(2);
        // After the clump ends, b stays where it was put, so no pull is left behind.
        assertEquals(3.5, b.getX(), 1e-9);
    }

    // ------------------------------------------------------------------ B20 belt

    @Test
    void b20BeltTriplesColourManaAndPaintsBlack() {
        ServerPlayer wearer = player();
        // Raises the mana cap so that setting the mana to 1000 holds.
        wearer.getAttribute(AttributeRegistry.MAX_MANA).setBaseValue(1000);
        wear(wearer, "belt", ColorItems.DRIED_PAINT_BELT.get());
        AbstractSpell red = ColorRegistries.RED.get();
        magic(wearer).setMana(1000);
        assertTrue(red.attemptInitiateCast(ItemStack.EMPTY, 1, level, wearer, CastSource.SPELLBOOK, true, "mainhand"));
        // A colour spell with the belt costs three times its level-1 cost.
        assertEquals(1000 - 3 * red.getManaCost(1), magic(wearer).getMana(), 1e-3);
        AbstractSpell fire = SpellRegistry.FIREBOLT_SPELL.get();
        magic(wearer).setMana(1000);
        assertTrue(fire.attemptInitiateCast(ItemStack.EMPTY, 1, level, wearer, CastSource.SPELLBOOK, true, "mainhand"));
        // Firebolt costs its normal amount, so the tripling does not reach this spell.
        assertEquals(1000 - fire.getManaCost(1), magic(wearer).getMana(), 1e-3);

        // A green stroke of 0.07 lands as one black stain worth 12 x 0.07 x 3.
        Husk target = husk(5.5, 5.5);
        GreenSpell green = (GreenSpell) ColorRegistries.GREEN.get();
        // A green paint of strength 0.07 from the belted wearer turns into a black stain, not a
        // green stack.
        ColorStateManager.paint(target, wearer, green, BaseColor.GREEN, 0.07, 1);
        assertEquals(1, paint(target).blackStacks);
        assertEquals(2.52, paint(target).blackPower, 1e-9);
        assertEquals(0, paint(target).totalStacks());
    }

    @Test
    void b20ManaThatCoversOnlyTheUnbeltedCostIsRefused() {
        ServerPlayer wearer = player();
        AbstractSpell red = ColorRegistries.RED.get();
        // Twice the cost is enough without the belt, but it falls short of the belted three times.
        magic(wearer).setMana(2 * red.getManaCost(1));
        assertTrue(red.canBeCastedBy(1, CastSource.SPELLBOOK, magic(wearer), wearer).isSuccess());
        wear(wearer, "belt", ColorItems.DRIED_PAINT_BELT.get());
        assertFalse(red.canBeCastedBy(1, CastSource.SPELLBOOK, magic(wearer), wearer).isSuccess());
        // A scroll spends no mana, so the belt does not stand in its way.
        assertTrue(red.canBeCastedBy(1, CastSource.SCROLL, magic(wearer), wearer).isSuccess());
    }

    // ------------------------------------------------------------------ B21 easel

    @Test
    void b21EaselDoublesThePortraitsLifeAndHalvesItsCooldown() {
        // Stone under the painter and the sitter, who is four blocks away along +x.
        floor(-2, 8, -2, 3);
        ServerPlayer painter = player();
        // The painter faces +x, toward the sitter.
        painter.setYRot(-90);
        painter.setXRot(0);
        painter.yHeadRot = -90;
        Husk sitter = husk(4.5, 0.5);
        AbstractSpell portrait = ColorRegistries.PORTRAIT_SPELL.get();
        wear(painter, "back", ColorItems.TRAVEL_EASEL.get());
        magic(painter).setMana(1000);
        assertTrue(portrait.attemptInitiateCast(ItemStack.EMPTY, 1, level, painter, CastSource.SPELLBOOK, true, "mainhand"));
        // 31 ticks let the cast finish before the cooldown and the portraits are counted.
        tick(31);
        // 1800 unworn, halved by the easel to 900, give or take one tick.
        assertEquals(900, magic(painter).getPlayerCooldowns().getCooldownRemaining(portrait), 1);
        assertEquals(2, PainterCurios.portraits(painter));
        AABB around = sitter.getBoundingBox().inflate(8);
        // Only the portraits within eight blocks of the sitter are counted, and removed ones are
        // left out.
        assertEquals(1, level.getEntitiesOfClass(PortraitEntity.class, around, p -> !p.isRemoved()).size());
        tick(700);
        // Still standing 731 ticks after the cast began.
        assertEquals(1, level.getEntitiesOfClass(PortraitEntity.class, around, p -> !p.isRemoved()).size());
        tick(520);
        // Gone by tick 1251, which sets the doubled life somewhere in between.
        assertEquals(0, level.getEntitiesOfClass(PortraitEntity.class, around, p -> !p.isRemoved()).size());
    }

    @Test
    void b21EaselLeavesOtherCooldownsAndNeverCutsBelowOneTick() {
        ServerPlayer painter = player();
        AbstractSpell portrait = ColorRegistries.PORTRAIT_SPELL.get();
        assertEquals(1800, cooldownFor(painter, portrait, 1800));
        wear(painter, "back", ColorItems.TRAVEL_EASEL.get());
        // The easel leaves other spells' cooldowns as they are.
        assertEquals(1800, cooldownFor(painter, ColorRegistries.DESATURATION.get(), 1800));
        double was = ColorConfig.EASEL_COOLDOWN.get();
        // With a factor of 0.05, a one-tick cooldown would fall below one, and it is held at one.
        // The finally block restores the setting for later tests.
        ColorConfig.EASEL_COOLDOWN.set(0.05);
        try {
            assertEquals(1, cooldownFor(painter, portrait, 1));
        } finally {
            ColorConfig.EASEL_COOLDOWN.set(was);
        }
    }

    // ------------------------------------------------------------------ B22 abyssal eye

    @Test
    void b22AbyssalEyeAddsATenthToSpellDamageOnPaintedTargets() {
        ServerPlayer wearer = player();
        wear(wearer, "charm", ColorItems.ABYSSAL_EYE.get());
        Husk painted = husk(3.5, 0.5);
        Husk plain = husk(5.5, 0.5);
        ColorStateManager.paint(painted, wearer, ColorRegistries.GREEN.get(), BaseColor.GREEN, 1, 1);
        AbstractSpell fire = SpellRegistry.FIREBOLT_SPELL.get();
        // Spell damage of 10 on a painted target becomes 11 with the eye, and stays 10 on the
        // plain one.
        DamageSources.applyDamage(painted, 10, fire.getDamageSource(wearer));
        DamageSources.applyDamage(plain, 10, fire.getDamageSource(wearer));
        assertEquals(11, 1000 - painted.getHealth(), 1e-3);
        assertEquals(10, 1000 - plain.getHealth(), 1e-3);
    }

    @Test
    void b22EyeSkipsBlowsThatAreNoSpellFadedPaintAndTheWearerItself() {
        ServerPlayer wearer = player();
        wear(wearer, "charm", ColorItems.ABYSSAL_EYE.get());
        AbstractSpell fire = SpellRegistry.FIREBOLT_SPELL.get();
        Husk punched = husk(3.5, 0.5);
        Husk faded = husk(5.5, 0.5);
        for (Husk husk : List.of(punched, faded))
            ColorStateManager.paint(husk, wearer, ColorRegistries.GREEN.get(), BaseColor.GREEN, 1, 1);
        // A melee blow is no spell, so the painted husk takes the plain 10.
        punched.hurt(level.damageSources().mobAttack(wearer), 10);
        assertEquals(10, 1000 - punched.getHealth(), 1e-3);
        // Sets the paint to expire at the current game time, so it counts as faded by the time the
        // spell lands.
        paint(faded).expiresAt = level.getGameTime();
        DamageSources.applyDamage(faded, 10, fire.getDamageSource(wearer));
        assertEquals(10, 1000 - faded.getHealth(), 1e-3);

        ColorStateManager.paint(wearer, wearer, ColorRegistries.GREEN.get(), BaseColor.GREEN, 1, 1);
        assertTrue(PainterCurios.painted(wearer));
        float before = wearer.getHealth();
        // The wearer's own spell on its painted self gets no tenth: 2 in, 2 taken.
        wearer.hurt(fire.getDamageSource(wearer), 2);
        assertEquals(2, before - wearer.getHealth(), 1e-3);
    }
}
