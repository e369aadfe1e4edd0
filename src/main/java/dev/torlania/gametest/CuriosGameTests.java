/*
 * Game tests that build small scenes of inert husks, mock players and a cow, then check what four
 * painter's curios and the Spiraling Despair spell do to them. Every test first calls
 * ColorGameTests.initializeIronConfig on the level. Curios go on inside a delayed task, and their
 * effects are asserted a couple of ticks later, so wearing and checking never share a tick. Damage
 * is read as 1000 minus current health on purpose-built husks. The two tests that need allies
 * create a scoreboard team and remove it before succeeding.
 */
package dev.torlania.gametest;

import dev.torlania.ColorConfig;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.entity.DespairBolt;
import dev.torlania.entity.PaintBolt;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.entity.artist.MadArtist;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.CurrentTrail;
import dev.torlania.server.PainterCurios;
import dev.torlania.spell.GreenSpell;
import dev.torlania.spell.MasterpiecePortraitSpell;
import dev.torlania.spell.SpiralingDespairSpell;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.damage.DamageSources;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Game tests for the painters' curios and the Spiraling Despair spell.
 */
@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class CuriosGameTests {
    /**
     * Spawns a husk that never moves: AI and gravity are off, and the spawn spot 3,2,3 is replaced
     * by the given column at height 2 in test-relative coordinates. Max health becomes 1000 and
     * armor 0, so a test can read the damage dealt as 1000 minus health with no armor reduction in
     * between.
     */
    private static Husk husk(GameTestHelper h, double x, double z) {
        Husk mob = h.spawn(EntityType.HUSK, 3, 2, 3);
        mob.setNoAi(true);
        mob.setNoGravity(true);
        mob.setPos(h.absoluteVec(new Vec3(x, 2, z)));
        // Max health must be raised before setHealth, because health is clamped to the current
        // maximum; reversing the two lines would leave the husk at its default maximum instead of
        // 1000.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D);
        mob.getAttribute(Attributes.ARMOR).setBaseValue(0.0D);
        mob.setHealth(1000.0F);
        return mob;
    }

    /**
     * Reads the colour attachment the tests inspect for per-colour stack counts, the overall paint
     * state, black stacks and the carapace flag.
     */
    private static ColorData paint(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    /**
     * Builds a one-item stack and tests it against an item tag parsed from a namespaced string
     * such as "curios:charm"; this is how the slot tests check which curio slot an item is tagged
     * for.
     */
    private static boolean tagged(Item item, String tag) {
        return new ItemStack(item).is(TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)));
    }

    /** Puts a stack into slot zero of the named curio slot. */
    private static void wear(ICuriosItemHandler curios, String slot, ItemStack stack) {
        // Calls get() on the optional slot handler, so it throws if the entity has no slot of that
        // name. It overwrites index 0 outright, which is why passing ItemStack.EMPTY takes a curio
        // off again, as the easel test does.
        curios.getStacksHandler(slot).get().getStacks().setStackInSlot(0, stack);
    }

    /** A mock survival player at the given spot, wearing nothing. */
    private static Player wearer(GameTestHelper h, double x, double z) {
        // Survival mode keeps the mock player vulnerable, so the blows in the canvas test lower
        // its health. The spot is relative to the test structure, at height 2.
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(h.absoluteVec(new Vec3(x, 2, z)));
        return player;
    }

    /**
     * Each painter's curio goes into its own slot, which players have, and into no other of them.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void paintersCuriosHaveTheirSlots(GameTestHelper h) {
        // Runs before anything reads config values or spell data, as in every other test here.
        ColorGameTests.initializeIronConfig(h.getLevel());
        Player player = wearer(h, 3.5, 3.5);
        // orElse(null) lets a missing curios inventory show up as a failed assertion with a
        // message rather than an exception.
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(player).orElse(null);
        h.assertTrue(curios != null, "A player has curios");

        // Each entry pairs an Item at index 0 with its slot name at index 1; the casts in the
        // loops below depend on that order.
        List<Object[]> slots = List.of(
                new Object[]{ColorItems.TRAVEL_EASEL.get(), "back"},
                new Object[]{ColorItems.ABYSSAL_EYE.get(), "charm"},
                new Object[]{ColorItems.CURRENT_BRACELET.get(), "bracelet"},
                new Object[]{ColorItems.TORMENTED_CANVAS.get(), "necklace"});

        // The Battle Brushes are checked only for the charm tag. They are not in the list, so the
        // exclusivity loop below does not cover them.
        h.assertTrue(tagged(ColorItems.BATTLE_BRUSHES.get(), "curios:charm"), "The Battle Brushes are a charm too");

        for (Object[] pair : slots) {
            Item item = (Item) pair[0];
            String slot = (String) pair[1];
            // Three conditions per item: it carries its slot's tag, a player has a slot of that
            // name, and it cannot stack beyond one.
            h.assertTrue(tagged(item, "curios:" + slot) && curios.getStacksHandler(slot).isPresent()
                    && new ItemStack(item).getMaxStackSize() == 1, item + " goes into the " + slot + " slot, which players have");
            for (Object[] other : slots) {
                // Reference comparison skips only the item's own entry, so each item is checked
                // against the three other slot tags.
                if (other != pair) {
                    h.assertTrue(!tagged(item, "curios:" + other[1]), item + " goes into no other of them");
                }
            }
        }

        // Baseline with nothing worn: no easel, a one-portrait limit, and portrait lifetime equal
        // to the configured PORTRAIT_TICKS value.
        h.assertTrue(!PainterCurios.easel(player) && PainterCurios.portraits(player) == 1
                        && PainterCurios.portraitTicks(player) == ColorConfig.PORTRAIT_TICKS.get(),
                "Nothing worn, nothing changes");
        // All four go on in one tick and are checked two ticks later
        h.runAfterDelay(1L, () -> {
            for (Object[] pair : slots) {
                // All four stacks go on at tick 1; the check waits until tick 3 so the wear is
                // seen in a later tick than it happened.
                wear(curios, (String) pair[1], new ItemStack((Item) pair[0]));
            }
        });
        h.runAfterDelay(3L, () -> {
            for (Object[] pair : slots) {
                h.assertTrue(PainterCurios.worn(player, (Item) pair[0]), pair[0] + " is worn");
            }
            h.succeed();
        });
    }

    /**
     * Wearing the easel lets a player keep two portraits, makes them stand longer and halves the
     * portrait spell's cooldown.
     */
    @GameTest(template = "empty", batch = "curios_easel", timeoutTicks = 100)
    public static void easelKeepsTwoPortraits(GameTestHelper h) {
        // Three sitters stand in a row at z 1.5 and the painter at z 6.0. Sitter a is painted
        // three times over the test, b twice, and c twice.
        ColorGameTests.initializeIronConfig(h.getLevel());
        ServerLevel level = h.getLevel();
        Player painter = wearer(h, 3.5, 6.0);
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(painter).orElseThrow();
        Husk a = husk(h, 1.5, 1.5);
        Husk b = husk(h, 3.5, 1.5);
        Husk c = husk(h, 5.5, 1.5);
        MasterpiecePortraitSpell spell = ColorRegistries.PORTRAIT_SPELL.get();
        // One green Legendary potency is computed up front and reused for every portrait the
        // painter makes, so the painted portraits differ only in sitter and timing.
        double potency = spell.potency(BaseColor.GREEN, SpellRarity.LEGENDARY, painter);
        AABB around = new AABB(h.absolutePos(new BlockPos(3, 2, 3))).inflate(30.0D);
        // The supplier queries again on each call, keeping only live portraits whose owner is this
        // very painter; the counts below always reflect the current world.
        Supplier<List<PortraitEntity>> mine = () -> level.getEntitiesOfClass(PortraitEntity.class, around,
                p -> p.owner() == painter && !p.isRemoved());

        // Without it: a player keeps one portrait, and the cooldown is left as it is
        SpellCooldownAddedEvent.Pre cooldown = new SpellCooldownAddedEvent.Pre(1800, spell, painter, CastSource.SPELLBOOK);
        NeoForge.EVENT_BUS.post(cooldown);
        // 1800 ticks at 20 per second is 90 s and 600 ticks is 30 s, the two figures in the
        // message.
        h.assertTrue(cooldown.getEffectiveCooldown() == 1800 && PainterCurios.portraitTicks(painter) == 600,
                "Without the easel: 90 s, 30 s");
        PortraitEntity first = PortraitEntity.paint(level, painter, a, BaseColor.GREEN, potency,
                40.0F, 3.0F, 1000);
        PortraitEntity second = PortraitEntity.paint(level, painter, b, BaseColor.GREEN, potency,
                40.0F, 3.0F, 1000);
        // Painting b after a removes the portrait of a at once, so the painter's count never
        // exceeds one without the easel.
        h.assertTrue(first.isRemoved() && !second.isRemoved() && mine.get().size() == 1,
                "One portrait at a time: the new one takes the old one's place");

        // The limit is a player's: a mob painter keeps as many as it paints
        Husk mob = husk(h, 5.5, 5.5);
        // A husk paints a and c. The painter's portrait of a is already gone, so these checks
        // concern only the limit, and the painter's portrait of b must survive too.
        List<PortraitEntity> hers = List.of(
                PortraitEntity.paint(level, mob, a, BaseColor.RED, 1.0D, 40.0F, 3.0F, 1000),
                PortraitEntity.paint(level, mob, c, BaseColor.RED, 1.0D, 40.0F, 3.0F, 1000));
        h.assertTrue(hers.stream().noneMatch(Entity::isRemoved) && !second.isRemoved(),
                "A mob painter is not held to it");
        // The husk's portraits are removed so sitters a and c carry no other painter's portrait
        // when the wearer paints them later.
        hers.forEach(PortraitEntity::vanish);

        // The easel goes on
        h.runAfterDelay(1L, () -> wear(curios, "back", new ItemStack(ColorItems.TRAVEL_EASEL.get())));
        // A one-element-per-portrait array lets the later delayed tasks read portraits created in
        // this one, since lambdas can capture only effectively final locals.
        PortraitEntity[] made = new PortraitEntity[2];
        h.runAfterDelay(3L, () -> {
            // Checked at tick 3, two ticks after the easel went on at tick 1.
            h.assertTrue(PainterCurios.easel(painter) && PainterCurios.portraits(painter) == 2, "Worn: two portraits");
            h.assertTrue(PainterCurios.portraitTicks(painter) == 1200,
                    "A portrait stands 60 s: " + PainterCurios.portraitTicks(painter));
            SpellCooldownAddedEvent.Pre halved = new SpellCooldownAddedEvent.Pre(1800, spell, painter, CastSource.SPELLBOOK);
            NeoForge.EVENT_BUS.post(halved);
            // The same 1800-tick request now comes out at 900 ticks, half, which is 45 s.
            h.assertTrue(halved.getEffectiveCooldown() == 900, "and comes back in 45 s: " + halved.getEffectiveCooldown());
            // Only the portrait spell's cooldown is changed
            SpellCooldownAddedEvent.Pre other = new SpellCooldownAddedEvent.Pre(1800,
                    ColorRegistries.DESATURATION.get(), painter, CastSource.SPELLBOOK);
            NeoForge.EVENT_BUS.post(other);
            h.assertTrue(other.getEffectiveCooldown() == 1800, "Other spells' cooldowns are left alone");
            // The scroll's info shows the longer time
            List<String> told = spell.getUniqueInfo(1, painter).stream().map(line -> line.getString()).toList();
            // The expected text is made with the same tick formatter, so the check follows its
            // formatting of 1200 ticks rather than a hand-written string.
            String time = Utils.timeFromTicks(1200.0F, 1);
            h.assertTrue(told.stream().anyMatch(line -> line.contains(time)),
                    "The scroll tells the longer time: " + told);
            // With the limit at two, painting c leaves the portrait of b standing beside the new
            // one.
            made[0] = PortraitEntity.paint(level, painter, c, BaseColor.GREEN, potency,
                    40.0F, 3.0F, 1000);
            h.assertTrue(!second.isRemoved() && !made[0].isRemoved() && mine.get().size() == 2,
                    "A second sitter: both portraits stand");
        });
        // The third takes the oldest's place
        h.runAfterDelay(5L, () -> {
            // A third sitter, a, pushes out the portrait of b, the oldest, while c's stays.
            made[1] = PortraitEntity.paint(level, painter, a, BaseColor.GREEN, potency,
                    40.0F, 3.0F, 1000);
            h.assertTrue(second.isRemoved() && !made[0].isRemoved() && !made[1].isRemoved() && mine.get().size() == 2,
                    "A third: the oldest goes");
        });
        // Another portrait of a sitter already painted: that one stays, and the oldest of the rest goes
        h.runAfterDelay(7L, () -> {
            // Painting a again adds a second portrait of the same sitter. The one removed is
            // made[0] of c, the oldest of the rest, not made[1], the earlier portrait of a.
            PortraitEntity twin = PortraitEntity.paint(level, painter, a, BaseColor.GREEN, potency,
                    40.0F, 3.0F, 1000);
            h.assertTrue(made[0].isRemoved() && !made[1].isRemoved() && !twin.isRemoved() && mine.get().size() == 2
                    && twin.sitter() == a && made[1].sitter() == a,
                    "Two portraits of the same sitter: the first stays, the oldest of the rest goes");
            // It stands a pace to the side of the first, level with the sitter
            double apart = twin.position().subtract(made[1].position()).horizontalDistance();
            // 1.2 blocks horizontally from the first portrait of a, at the sitter's exact height.
            h.assertTrue(Math.abs(apart - 1.2) < 0.01
                            && Math.abs(twin.getY() - a.getY()) < 1.0E-6,
                    "The second stands a pace to the side of the first, on the ground: " + apart);
            h.assertTrue(level.noCollision(twin.getBoundingBox()), "and in nothing solid");
            // Another painter's portrait of the sitter replaces the wearer's ones
            Husk rival = husk(h, 1.5, 5.5);
            // A portrait of a by the rival removes both of the painter's portraits of a in one go.
            PortraitEntity theirs = PortraitEntity.paint(level, rival, a, BaseColor.RED, 1.0D,
                    40.0F, 3.0F, 1000);
            h.assertTrue(made[1].isRemoved() && twin.isRemoved() && !theirs.isRemoved(),
                    "A portrait of the sitter by another painter takes the place of the wearer's");
            theirs.vanish();
            // The easel comes off at tick 7, and its effects are checked to be undone at tick 9.
            wear(curios, "back", ItemStack.EMPTY);
        });
        h.runAfterDelay(9L, () -> {
            h.assertTrue(!PainterCurios.easel(painter) && PainterCurios.portraits(painter) == 1
                    && PainterCurios.portraitTicks(painter) == 600, "Taken off, as before");
            // Without the easel a second portrait of the same sitter replaces the first
            PortraitEntity one = PortraitEntity.paint(level, painter, b, BaseColor.GREEN, potency,
                    40.0F, 3.0F, 1000);
            // Without the easel the limit is back to one, so a second portrait of b replaces the
            // first.
            PortraitEntity other = PortraitEntity.paint(level, painter, b, BaseColor.GREEN, potency,
                    40.0F, 3.0F, 1000);
            h.assertTrue(one.isRemoved() && !other.isRemoved() && mine.get().size() == 1,
                    "Without it a second portrait of the same sitter takes the first one's place");
            // Leftover portraits are removed before succeeding.
            mine.get().forEach(PortraitEntity::vanish);
            h.succeed();
        });
    }

    /**
     * Worn, the Abyssal Eye adds a tenth to spell damage on painted targets, black stains included;
     * unpainted targets and blows that are no spell are left as they were.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void abyssalEyeBitesIntoThePainted(GameTestHelper h) {
        // Five husks: before gives the baseline firebolt damage, painted and plain give the worn
        // results, punched takes a melee blow, and stained carries only black.
        ColorGameTests.initializeIronConfig(h.getLevel());
        Player wearer = wearer(h, 3.5, 5.5);
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(wearer).orElseThrow();
        Husk before = husk(h, 1.5, 1.5);
        Husk painted = husk(h, 3.5, 1.5);
        Husk plain = husk(h, 5.5, 1.5);
        Husk punched = husk(h, 1.5, 3.5);
        Husk stained = husk(h, 5.5, 3.5);
        GreenSpell green = ColorRegistries.GREEN.get();
        // punched is painted as well, so the unchanged melee result shows the eye ignoring blows
        // that are no spell, not targets that are unpainted.
        for (Husk husk : List.of(before, painted, punched)) {
            ColorStateManager.paint(husk, wearer, green, BaseColor.GREEN, 1.0D, 1);
        }
        // A stain of black counts among the painted
        ColorStateManager.blacken(stained, wearer, ColorRegistries.DROPLETS.get(), 10.0D, 1);
        h.assertTrue(PainterCurios.painted(painted) && PainterCurios.painted(stained) && !PainterCurios.painted(plain),
                "Paint of any kind, black among it, counts; none does not");

        // The firebolt's damage before the charm is worn
        AbstractSpell fire = SpellRegistry.FIREBOLT_SPELL.get();
        // The baseline blow lands before the eye is worn. With armor at zero, base is whatever the
        // firebolt damage source deals after the game's own adjustments.
        DamageSources.applyDamage(before, 10.0F, fire.getDamageSource(wearer));
        float base = 1000.0F - before.getHealth();
        h.assertTrue(base > 0.0F, "The firebolt lands: " + base);

        // Worn: a tenth more on the painted and the stained, the same on the plain
        h.runAfterDelay(1L, () -> wear(curios, "charm", new ItemStack(ColorItems.ABYSSAL_EYE.get())));
        h.runAfterDelay(3L, () -> {
            // All three firebolts come from the same source and amount as the baseline, so any
            // difference comes from the eye.
            DamageSources.applyDamage(painted, 10.0F, fire.getDamageSource(wearer));
            DamageSources.applyDamage(plain, 10.0F, fire.getDamageSource(wearer));
            DamageSources.applyDamage(stained, 10.0F, fire.getDamageSource(wearer));
            // A plain melee blow is no spell, so the eye leaves it alone
            punched.hurt(h.getLevel().damageSources().playerAttack(wearer), 10.0F);

            float more = 1000.0F - painted.getHealth();
            float same = 1000.0F - plain.getHealth();
            float stain = 1000.0F - stained.getHealth();
            float punch = 1000.0F - punched.getHealth();
            // If base were 10, painted and stained would have to lose 11, and plain 10.
            h.assertTrue(Math.abs(more - base * 1.1F) < 0.01D,
                    "Painted: a tenth more, " + more + " for " + base);
            h.assertTrue(Math.abs(stain - base * 1.1F) < 0.01D,
                    "a stain of black too: " + stain);
            h.assertTrue(Math.abs(same - base) < 0.01D,
                    "Not painted: as much as ever, " + same);
            h.assertTrue(Math.abs(punch - 10.0F) < 0.01D,
                    "A blow that is no spell: as much as ever, " + punch);
            h.succeed();
        });
    }

    /**
     * The bracelet lays a trail of the wearer's last colour under a sprinter on the ground, a mark per
     * block; enemies on it are painted, allies run faster.
     */
    @GameTest(template = "empty", batch = "curios_current", timeoutTicks = 120)
    public static void braceletLeavesACurrent(GameTestHelper h) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        ServerLevel level = h.getLevel();
        Player runner = wearer(h, 3.5, 3.5);
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(runner).orElseThrow();
        Husk enemy = husk(h, 1.5, 1.5);
        Husk friend = husk(h, 5.5, 5.5);
        // A cow is neither on the runner's team nor a hostile mob, so it shows the trail doing
        // nothing to a bystander.
        Cow cow = h.spawn(EntityType.COW, 1, 2, 5);
        cow.setNoAi(true);
        cow.setNoGravity(true);
        cow.setPos(h.absoluteVec(new Vec3(1.5, 2, 5.5)));
        // The runner and the friend share a team
        ServerScoreboard scoreboard = level.getScoreboard();
        String name = "torlania_current";
        // A team left over from an earlier run under this name is removed first, so the test
        // starts from a fresh team.
        if (scoreboard.getPlayerTeam(name) != null) {
            scoreboard.removePlayerTeam(scoreboard.getPlayerTeam(name));
        }
        PlayerTeam team = scoreboard.addPlayerTeam(name);
        // Friendly fire off for the team the runner and friend share.
        team.setAllowFriendlyFire(false);
        scoreboard.addPlayerToTeam(runner.getScoreboardName(), team);
        scoreboard.addPlayerToTeam(friend.getScoreboardName(), team);

        // LAST_COLOR holds a colour ordinal; -1, set below, stands for no stroke yet.
        runner.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        runner.setSprinting(true);
        // Sprinting and on the ground are both required; each is switched off once below to show
        // no mark is laid.
        runner.setOnGround(true);
        // The block under the runner's feet, one below the spawn height of 2.
        BlockPos floor = h.absolutePos(new BlockPos(3, 1, 3));

        // Without the bracelet: sprinting lays nothing
        CurrentTrail.step(runner);
        h.assertTrue(CurrentTrail.at(level, floor) == null, "Not worn: no trail");
        h.runAfterDelay(1L, () -> wear(curios, "bracelet", new ItemStack(ColorItems.CURRENT_BRACELET.get())));
        long[] laid = new long[1];
        h.runAfterDelay(3L, () -> {
            // Walking, not running: no trail
            runner.setSprinting(false);
            CurrentTrail.step(runner);
            h.assertTrue(CurrentTrail.at(level, floor) == null, "Walking: no trail");
            // Running, but no stroke yet: no colour to leave
            runner.setSprinting(true);
            // Running with the bracelet worn, but without a last colour, still lays nothing.
            runner.setData(ColorRegistries.LAST_COLOR, -1);
            CurrentTrail.step(runner);
            h.assertTrue(CurrentTrail.at(level, floor) == null, "No stroke yet: no colour to leave");

            runner.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
            CurrentTrail.step(runner);
            CurrentTrail.Mark mark = CurrentTrail.at(level, floor);
            h.assertTrue(mark != null && mark.color() == BaseColor.BLUE && mark.owner() == runner,
                    "Sprinting: a mark of the last stroke's colour on the block underfoot");
            // The mark expires CURRENT_TICKS after the tick it was laid; 160 ticks is eight
            // seconds.
            h.assertTrue(mark.expiresAt() == level.getGameTime() + ColorConfig.CURRENT_TICKS.get()
                            && ColorConfig.CURRENT_TICKS.get() == 160,
                    "It lasts eight seconds");
            // What it lays is as strong as a first-level stroke of its colour
            double common = ColorRegistries.BLUE.get().potency(BaseColor.BLUE, SpellRarity.COMMON, runner);
            h.assertTrue(Math.abs(mark.potency() - common) < 1.0E-9,
                    "Its stack is as strong as a first-level stroke's");

            // Less than a block on: no new mark
            runner.setPos(runner.position().add(0.6, 0.0, 0.0));
            CurrentTrail.step(runner);
            h.assertTrue(CurrentTrail.at(level, floor.east()) == null, "Less than a block on: no new mark");
            runner.setPos(runner.position().add(0.6, 0.0, 0.0));
            CurrentTrail.step(runner);
            h.assertTrue(CurrentTrail.at(level, floor.east()) != null, "A block on: the next one");

            // In the air: none
            runner.setOnGround(false);
            // Another 1.2 puts the runner over floor.east(2), but airborne, so nothing is laid
            // there.
            runner.setPos(runner.position().add(1.2, 0.0, 0.0));
            CurrentTrail.step(runner);
            h.assertTrue(CurrentTrail.at(level, floor.east(2)) == null, "In the air: none");

            // Marks under an enemy, a friend and a cow
            for (LivingEntity walker : List.of(enemy, friend, cow)) {
                // Marks go straight into the block 0.2 below each walker's feet, skipping the
                // sprint rules, all owned by the runner in blue.
                CurrentTrail.lay(level, BlockPos.containing(walker.getX(), walker.getY() - 0.2, walker.getZ()),
                        BaseColor.BLUE, runner);
            }
            laid[0] = level.getGameTime();
        });
        h.runAfterDelay(12L, () -> {
            // Checked at tick 12, nine ticks after the marks were laid: one blue stack on the
            // enemy.
            h.assertTrue(paint(enemy).component(BaseColor.BLUE).count() == 1, "An enemy on it takes a stack of its colour");
            // The friend gets speed at amplifier 0, the lowest level, and no paint.
            h.assertTrue(friend.hasEffect(MobEffects.MOVEMENT_SPEED)
                            && friend.getEffect(MobEffects.MOVEMENT_SPEED).getAmplifier() == 0
                            && paint(friend).isEmpty(),
                    "A friend runs faster on it and is not painted");
            h.assertTrue(!cow.hasEffect(MobEffects.MOVEMENT_SPEED) && paint(cow).isEmpty(), "A cow is neither");
        });
        // An enemy standing on it gets no second stack within two seconds
        h.runAfterDelay(37L, () -> {
            // At tick 37 the enemy still has one stack, though it stands on the mark throughout.
            h.assertTrue(paint(enemy).component(BaseColor.BLUE).count() == 1, "Not another stack before two seconds are out");
        });
        // By tick 53, 50 ticks after laying and well inside the 160-tick life of the mark, a
        // second stack has landed.
        h.runAfterDelay(53L, () -> {
            h.assertTrue(paint(enemy).component(BaseColor.BLUE).count() == 2,
                    "Two seconds on, the next: " + paint(enemy).component(BaseColor.BLUE).count());
            // The team is removed so later runs and tests do not inherit it.
            scoreboard.removePlayerTeam(team);
            h.succeed();
        });
    }

    /**
     * Worn, the Tormented Canvas raises a decoy of the wearer when a blow takes them under 30% health;
     * it draws off the mob that was after the wearer and is gone after ten seconds.
     */
    @GameTest(template = "empty", batch = "curios_canvas", timeoutTicks = 260)
    public static void tormentedCanvasRaisesADecoy(GameTestHelper h) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        ServerLevel level = h.getLevel();
        Player wearer = wearer(h, 3.5, 4.5);
        // A bare player with no canvas shows what happens without it.
        Player bare = wearer(h, 1.5, 4.5);
        // Yaw 0 faces south, toward +z, so behind means 1.5 blocks toward -z in the check below.
        wearer.setYRot(0.0F);
        wearer.yBodyRot = 0.0F;
        // The decoy takes the colour of the wearer's last stroke
        wearer.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        ICuriosItemHandler curios = CuriosApi.getCuriosInventory(wearer).orElseThrow();
        Husk hunter = husk(h, 5.5, 1.5);
        Husk idle = husk(h, 1.5, 1.5);
        // Only the hunter chases the wearer; idle's null target afterwards shows the decoy pulls
        // only the mob that was after the wearer.
        hunter.setTarget(wearer);
        AABB around = new AABB(h.absolutePos(new BlockPos(3, 2, 3))).inflate(20.0D);
        Supplier<List<PortraitEntity>> decoys = () -> level.getEntitiesOfClass(PortraitEntity.class, around,
                p -> p.decoy() && !p.isRemoved());

        // Without the canvas nothing stands up, however low the player falls
        DamageSource generic = level.damageSources().generic();
        // 20 minus 16 leaves 4, well under 30%, yet with no canvas nothing stands up.
        bare.hurt(generic, 16.0F);
        h.assertTrue(bare.getHealth() == 4.0F && decoys.get().isEmpty(), "Without the canvas nothing stands up");

        h.runAfterDelay(1L, () -> wear(curios, "necklace", new ItemStack(ColorItems.TORMENTED_CANVAS.get())));
        PortraitEntity[] copy = new PortraitEntity[1];
        h.runAfterDelay(3L, () -> {
            // Above thirty per cent: nothing
            wearer.invulnerableTime = 0;
            // 20 minus 5 leaves 15, which is 75%, so no decoy.
            wearer.hurt(generic, 5.0F);
            h.assertTrue(wearer.getHealth() == 15.0F && decoys.get().isEmpty(),
                    "Above 30% nothing happens");

            // Below it: a copy stands a pace behind, in the colour of the last stroke
            wearer.invulnerableTime = 0;
            // 15 minus 10 leaves 5, which is 25% and below 30%, so exactly one decoy appears.
            wearer.hurt(generic, 10.0F);
            List<PortraitEntity> made = decoys.get();
            h.assertTrue(wearer.getHealth() == 5.0F && made.size() == 1, "Below it, a copy: " + made.size());
            copy[0] = made.get(0);
            PortraitEntity decoy = copy[0];
            // The decoy belongs to the wearer, has no sitter, and its likeness data holds a
            // "player" UUID.
            h.assertTrue(decoy.owner() == wearer && decoy.sitter() == null && decoy.likeness().hasUUID("player"),
                    "It is a likeness of the wearer, with no one to hold");
            h.assertTrue(decoy.getMaxHealth() == 40.0F && decoy.getHealth() == 40.0F,
                    "with a portrait's health: " + decoy.getMaxHealth());
            Vec3 behind = wearer.position().add(0.0D, 0.0D, -1.5D);
            h.assertTrue(Math.abs(decoy.getX() - behind.x) < 1.0E-2D && Math.abs(decoy.getZ() - behind.z) < 1.0E-2D
                            && Math.abs(decoy.getY() - wearer.getY()) < 1.0E-2D,
                    "a pace behind the wearer, on the ground: " + decoy.position());
            // Green comes from the LAST_COLOR set earlier, and the carapace flag is set on the
            // decoy's paint.
            h.assertTrue(paint(decoy).state() == ColorState.GREEN && paint(decoy).carapace,
                    "in the colour of the wearer's last stroke");
            h.assertTrue(hunter.getTarget() == decoy && idle.getTarget() == null,
                    "The mob that was after the wearer is after the copy");
            Item canvas = ColorItems.TORMENTED_CANVAS.get();
            // The canvas item goes on cooldown; CANVAS_COOLDOWN is asserted to be 1800 ticks,
            // which is 90 s.
            h.assertTrue(wearer.getCooldowns().isOnCooldown(canvas)
                            && ColorConfig.CANVAS_COOLDOWN.get() == 1800,
                    "and the canvas rests for 90 s");

            // While the canvas rests, another blow raises no second copy
            wearer.invulnerableTime = 0;
            // 5 minus 1 leaves 4, still below 30%, but the cooldown blocks a second decoy.
            wearer.hurt(generic, 1.0F);
            h.assertTrue(decoys.get().size() == 1, "Hurt again meanwhile: no second copy");
            // sidesWith shows the decoy counts as the wearer's ally and not the hunter's.
            h.assertTrue(!decoy.sidesWith(hunter) && decoy.sidesWith(wearer), "It is the wearer's side");
        });
        // Seven seconds later: still standing, still drawing
        h.runAfterDelay(153L, () -> h.assertTrue(!copy[0].isRemoved() && hunter.getTarget() == copy[0],
                "Seven seconds on it still stands, and still draws the mob"));
        // After ten seconds it is gone and the mob is let go
        h.runAfterDelay(3 + ColorConfig.CANVAS_TICKS.get() + 5, () -> {
            h.assertTrue(copy[0].isRemoved() && ColorConfig.CANVAS_TICKS.get() == 200,
                    "Ten seconds and it is gone");
            h.assertTrue(hunter.getTarget() == null, "and the mob it drew off is let go");
            h.succeed();
        });
    }

    /**
     * The decoy stands a pace behind on whatever is there, a slab or a step, and where the wearer
     * does when a wall is behind.
     */
    @GameTest(template = "empty", timeoutTicks = 40)
    public static void tormentedCanvasDecoyStandsOnTheGround(GameTestHelper h) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        ServerLevel level = h.getLevel();
        BlockState slab = Blocks.STONE_SLAB.defaultBlockState();
        BlockState stone = Blocks.STONE.defaultBlockState();
        // Rows z 2 and 3 are both filled, because the spot 1.5 blocks behind a wearer at z 4.5 is
        // z 3.0, on the line between those two rows.
        for (int z = 2; z <= 3; z++) {
            // A wall two blocks high
            h.setBlock(new BlockPos(1, 2, z), stone);
            h.setBlock(new BlockPos(1, 3, z), stone);
            // A slab
            h.setBlock(new BlockPos(3, 2, z), slab);
            // A step
            h.setBlock(new BlockPos(5, 2, z), stone);
        }
        // Expected rise per column: 0 for the wall, which is not used, 0.5 onto the slab and 1.0
        // onto the full block.
        double[] rise = {0.0D, 0.5D, 1.0D};
        double[] x = {1.5D, 3.5D, 5.5D};
        for (int i = 0; i < 3; i++) {
            Player wearer = wearer(h, x[i], 4.5D);
            wearer.setYRot(0.0F);
            wearer.yBodyRot = 0.0F;
            // Calls the decoy factory directly, so no blow or worn canvas is needed to test where
            // it stands.
            PortraitEntity decoy = PainterCurios.decoy(level, wearer);
            // Column 0 has a two-high wall behind, so the decoy must take the wearer's exact
            // position; the others sit 1.5 behind and raised by rise[i].
            Vec3 expected = i == 0 ? wearer.position()
                    : wearer.position().add(0.0D, rise[i], -1.5D);
            String[] named = {"A wall behind: it stands where the wearer does", "On the slab", "On the step"};
            h.assertTrue(decoy.position().distanceTo(expected) < 1.0E-6,
                    named[i] + ": " + decoy.position().subtract(h.absoluteVec(Vec3.ZERO)));
            // The collision check is skipped for the wall column, where the decoy stands in the
            // wearer's own place.
            h.assertTrue(i == 0 || level.noCollision(decoy.getBoundingBox()), "inside nothing solid");
            decoy.vanish();
        }
        h.succeed();
    }

    /**
     * How each paint of the spiral changes its damage, reach and push, and what a strike of each does.
     */
    @GameTest(template = "empty", batch = "curios_spiral_paints", timeoutTicks = 40)
    public static void spiralingDespairColoursAddTheirOwn(GameTestHelper h) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        ServerLevel level = h.getLevel();
        SpiralingDespairSpell spell = ColorRegistries.SPIRAL.get();
        Husk caster = husk(h, 0.5, 0.5);
        // Damage is given before the configured damage scale
        double scale = ColorConfig.DAMAGE_SCALE.get();
        // Expected base damage after scaling; spell.damage returns the value before the scale, so
        // each check multiplies by scale.
        double base = 16.0D * scale;
        h.assertTrue(Math.abs(spell.damage(caster) * scale - base) < 1.0E-9D
                        && Math.abs(spell.bounceRadius(caster, null) - 3.0D) < 1.0E-9D,
                "16 (11.2) and 3 blocks at 100%");
        // Red is 1.3 times base.
        h.assertTrue(Math.abs(spell.damage(caster, SpiralingDespairSpell.Paint.RED) * scale - base * 1.3D) < 1.0E-9D,
                "Red: 30% more damage");
        // Blue leaves damage alone and multiplies reach by 1.3: 3 times 1.3 is 3.9.
        h.assertTrue(Math.abs(spell.bounceRadius(caster, SpiralingDespairSpell.Paint.BLUE) - 3.9D) < 1.0E-9D
                        && spell.damage(caster, SpiralingDespairSpell.Paint.BLUE) == spell.damage(caster),
                "Blue: 30% farther, no more damage");
        h.assertTrue(spell.push(SpiralingDespairSpell.Paint.GREEN) == 1.0D
                        && spell.push(SpiralingDespairSpell.Paint.RED) == 0.0D
                        && spell.push(SpiralingDespairSpell.Paint.BLUE) == 0.0D,
                "Green alone pushes");
        // White: all three effects, each at 90%
        h.assertTrue(Math.abs(spell.damage(caster, SpiralingDespairSpell.Paint.WHITE) * scale - base * 1.27D) < 1.0E-9D
                        && Math.abs(spell.bounceRadius(caster, SpiralingDespairSpell.Paint.WHITE) - 3.81D) < 1.0E-9D
                        && Math.abs(spell.push(SpiralingDespairSpell.Paint.WHITE) - 0.9D) < 1.0E-9D,
                "White: all three at 90% of their strength");

        // Reach grows with spell power, but never drops below three blocks
        caster.getAttribute(ColorRegistries.POWER).setBaseValue(1.5D);
        // Power 1.5 adds five tenths, and a third of a block for each: 3 + 5/3 = 4.65; with blue,
        // 4.65 × 1.3 = 6.045.
        h.assertTrue(Math.abs(spell.bounceRadius(caster, null) - 4.65D) < 1.0E-9D
                        && Math.abs(spell.bounceRadius(caster, SpiralingDespairSpell.Paint.BLUE) - 6.045D) < 1.0E-9D,
                "A third of a block more for every 10% of spell power: 4.65 at 150%, "
                        + spell.bounceRadius(caster, null));
        // Power 0.5 would give 3 − 5/3, about 1.33, but reach stays at 3.
        caster.getAttribute(ColorRegistries.POWER).setBaseValue(0.5D);
        h.assertTrue(Math.abs(spell.bounceRadius(caster, null) - 3.0D) < 1.0E-9D,
                "never less than three blocks");
        // Power goes back to 100% so the damage figures below are the base ones.
        caster.getAttribute(ColorRegistries.POWER).setBaseValue(1.0D);

        // A strike of each paint on its own husk, the bolt a block to the west
        Husk red = husk(h, 1.5, 2.5);
        Husk green = husk(h, 3.5, 2.5);
        Husk white = husk(h, 5.5, 2.5);
        // One bolt serves every strike; it is moved one block west of each target first, giving
        // the strike a direction.
        DespairBolt bolt = new DespairBolt(ColorRegistries.DESPAIR_BOLT.get(), level);
        Function<Husk, Vec3> west = target -> target.position().add(-1.0D, 0.0D, 0.0D);
        bolt.setPos(west.apply(red));
        spell.strike(level, caster, bolt, SpiralingDespairSpell.Paint.RED, BaseColor.RED, red, west.apply(red));
        bolt.setPos(west.apply(green));
        spell.strike(level, caster, bolt, SpiralingDespairSpell.Paint.GREEN, BaseColor.GREEN, green, west.apply(green));
        bolt.setPos(west.apply(white));
        spell.strike(level, caster, bolt, SpiralingDespairSpell.Paint.WHITE, BaseColor.BLUE, white, west.apply(white));
        // Red deals 1.3 × base and lays one red stack whose sum equals a Common red stroke's
        // potency from the caster.
        h.assertTrue(Math.abs(1000.0F - red.getHealth() - base * 1.3D) < 0.01D
                        && paint(red).component(BaseColor.RED).count() == 1
                        && Math.abs(paint(red).component(BaseColor.RED).sum()
                                - ColorRegistries.RED.get().potency(BaseColor.RED, SpellRarity.COMMON, caster)) < 1.0E-9D,
                "Red: 14.56 and a stack as strong as a first-level stroke's: " + (1000.0F - red.getHealth()));
        // Push is read along +x, away from a bolt that sat to the west.
        double pushed = green.getDeltaMovement().x;
        // Red does not push, so red's horizontal speed serves as the reference for ordinary hit
        // knockback.
        double hurt = red.getDeltaMovement().horizontalDistance();
        h.assertTrue(Math.abs(1000.0F - green.getHealth() - base) < 0.01D
                        && paint(green).component(BaseColor.GREEN).count() == 1,
                "Green: 11.2 and a stack of green");
        // Green pushes the target away from the bolt, well beyond the knockback of a plain hit
        h.assertTrue(pushed > 0.9D && pushed > hurt + 0.4D,
                "Green throws it on, away from where the spiral came from: " + pushed + " against " + hurt);
        // The colour passed is blue, but white paint puts the target in the WHITE state, deals
        // 1.27 × base and still pushes east.
        h.assertTrue(Math.abs(1000.0F - white.getHealth() - base * 1.27D) < 0.01D
                        && paint(white).state() == ColorState.WHITE && white.getDeltaMovement().x > 0.8D,
                "White: 14.22, white paint, and a push: " + (1000.0F - white.getHealth()));
        // A black painter's strike
        MadArtist mad = h.spawn(ColorRegistries.MAD.get(), 1, 2, 5);
        mad.setNoAi(true);
        Husk struck = husk(h, 3.5, 5.5);
        Husk near = husk(h, 4.5, 5.5);
        // struck stands at 3.5, near at 4.5, 1.0 away, and away at 6.5001, just over 3 blocks
        // away.
        Husk away = husk(h, 6.5001, 5.5);
        // The black damage the MadArtist deals, scaled, for comparing with what struck loses.
        double black = spell.damage(mad, SpiralingDespairSpell.Paint.BLACK) * scale;
        bolt.setPos(struck.position().add(-1.0D, 0.0D, 0.0D));
        spell.strike(level, mad, bolt, SpiralingDespairSpell.Paint.BLACK, BaseColor.RED,
                struck, struck.position().add(-1.0D, 0.0D, 0.0D));
        // Black shows in blackStacks, while totalStacks stays 0.
        h.assertTrue(Math.abs(1000.0F - struck.getHealth() - black) < 0.01D && paint(struck).blackStacks == 1
                        && paint(struck).totalStacks() == 0,
                "Black: the blow and a stack of black: " + (1000.0F - struck.getHealth()) + " for " + black);
        // The blast: half damage a block away, none just beyond its radius
        h.assertTrue(Math.abs(1000.0F - near.getHealth() - black / 2.0D) < 0.01D
                        && away.getHealth() == 1000.0F,
                "It goes off: half on one a block away, nothing just beyond the rebound radius");
        // The black strike leaves struck moving upward at 0.5 or more.
        h.assertTrue(struck.getDeltaMovement().y >= 0.5D, "and it is flung up: " + struck.getDeltaMovement().y);

        // A cast takes the caster's last colour; a black painter's is black
        caster.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        // Both casters face yaw 90, toward -x, with zero pitch, so each bolt starts flat and
        // level.
        caster.setYRot(90.0F);
        caster.setXRot(0.0F);
        spell.onCast(level, 1, caster, CastSource.SPELLBOOK, new MagicData(true));
        mad.setYRot(90.0F);
        mad.setXRot(0.0F);
        spell.onCast(level, 1, mad, CastSource.SPELLBOOK, new MagicData(true));
        AABB around = new AABB(h.absolutePos(new BlockPos(3, 2, 3))).inflate(6.0D);
        // Bolts are split by owner identity, so each cast is checked separately.
        List<DespairBolt> cast = level.getEntitiesOfClass(DespairBolt.class, around, b -> b.getOwner() == caster);
        List<DespairBolt> blackCast = level.getEntitiesOfClass(DespairBolt.class, around, b -> b.getOwner() == mad);
        h.assertTrue(cast.size() == 1 && cast.get(0).paint() == SpiralingDespairSpell.Paint.GREEN
                        && blackCast.size() == 1 && blackCast.get(0).paint() == SpiralingDespairSpell.Paint.BLACK
                        && blackCast.get(0).look() == ColorState.BLACK,
                "A cast is in the last colour; a black painter's is black");
        // Both bolts are discarded so they fly no further once the test ends.
        cast.forEach(Entity::discard);
        blackCast.forEach(Entity::discard);
        h.succeed();
    }

    /**
     * Spiraling Despair: one Legendary level, 400 mana, 45 s, players only; its bolt leaps from
     * creature to creature within reach, allies included, passing over the caster and the painted.
     */
    @GameTest(template = "runway", batch = "curios_spiral", timeoutTicks = 200)
    public static void spiralingDespairLeapsBetweenCreaturesIncludingAllies(GameTestHelper h) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        ServerLevel level = h.getLevel();
        SpiralingDespairSpell spell = ColorRegistries.SPIRAL.get();
        // getMinRarity returns a number, so it is compared with the Legendary rarity's value.
        h.assertTrue(spell.getMaxLevel() == 1 && spell.getMinRarity() == SpellRarity.LEGENDARY.getValue()
                        && spell.getRarity(1) == SpellRarity.LEGENDARY,
                "One level, and it is Legendary");
        // 900 ticks is 45 s, and mobCastable is false.
        h.assertTrue(spell.getManaCost(1) == 400 && spell.getSpellCooldown() == 900 && !spell.mobCastable(),
                "400 mana, 45 s, for players");
        h.assertTrue(spell.getSchoolType() == ColorRegistries.SCHOOL.get(), "Color Magic");

        // Reach is 3.9. first to friend is √5 ≈ 2.24, friend to second 2.5, second to third 2.5,
        // but third to far is 5.0, out of reach. painted is 2.0 from first and is skipped for its
        // paint.
        Husk caster = husk(h, 1.5, 3.5);
        Husk first = husk(h, 5.5, 3.5);
        Husk second = husk(h, 8.0, 3.5);
        Husk third = husk(h, 10.5, 3.5);
        Husk painted = husk(h, 5.5, 5.5);
        Husk friend = husk(h, 6.5, 1.5);
        Husk far = husk(h, 15.5, 3.5);

        // The caster and the friend share a team; the spiral strikes the friend all the same
        ServerScoreboard scoreboard = level.getScoreboard();
        String name = "torlania_spiral";
        if (scoreboard.getPlayerTeam(name) != null) {
            scoreboard.removePlayerTeam(scoreboard.getPlayerTeam(name));
        }
        PlayerTeam team = scoreboard.addPlayerTeam(name);
        team.setAllowFriendlyFire(false);
        scoreboard.addPlayerToTeam(caster.getScoreboardName(), team);
        scoreboard.addPlayerToTeam(friend.getScoreboardName(), team);

        // One husk already wears green; the caster's last colour is blue
        ColorStateManager.paint(painted, caster, ColorRegistries.GREEN.get(), BaseColor.GREEN, 1.0D, 1);
        // The blue last colour decides the bolt's paint, and with it the 3.9 reach checked next.
        caster.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());

        h.assertTrue(Math.abs(spell.bounceRadius(caster, SpiralingDespairSpell.Paint.BLUE) - 3.9D) < 1.0E-9D,
                "Blue leaps 3.9 blocks at 100%: " + spell.bounceRadius(caster, SpiralingDespairSpell.Paint.BLUE));

        // Cast at the first husk
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, first.getEyePosition());
        spell.onCast(level, 1, caster, CastSource.SPELLBOOK, new MagicData(true));
        // A 12-block box around x 8 covers every husk, so it would find any stray bolt.
        AABB area = new AABB(h.absolutePos(new BlockPos(8, 2, 3))).inflate(12.0D);
        List<DespairBolt> bolts = level.getEntitiesOfClass(DespairBolt.class, area);
        h.assertTrue(bolts.size() == 1 && bolts.get(0).getType() == ColorRegistries.DESPAIR_BOLT.get()
                        && bolts.get(0).paint() == SpiralingDespairSpell.Paint.BLUE
                        && bolts.get(0).look() == ColorState.BLUE,
                "A spiral of paint flies, in the caster's last colour");
        // The cast creates no PaintBolt, only the single DespairBolt.
        h.assertTrue(level.getEntitiesOfClass(PaintBolt.class, area).isEmpty(), "and no stroke's drop");
        DespairBolt bolt = bolts.get(0);

        // Two seconds on, it has struck the four within reach in turn
        double dealt = spell.damage(caster, SpiralingDespairSpell.Paint.BLUE) * ColorConfig.DAMAGE_SCALE.get();
        // By tick 40, each of the four in reach has taken one blow and one blue stack.
        h.runAfterDelay(40L, () -> {
            for (Husk hit : List.of(first, friend, second, third)) {
                h.assertTrue(Math.abs(1000.0F - hit.getHealth() - dealt) < 0.01D,
                        "It strikes each in turn: " + (1000.0F - hit.getHealth()) + " for " + dealt);
                h.assertTrue(paint(hit).component(BaseColor.BLUE).count() == 1,
                        "and lays one stack of its paint on each");
            }
            h.assertTrue(painted.getHealth() == 1000.0F && paint(painted).component(BaseColor.BLUE).count() == 0,
                    "Not on one that wore paint already");
            h.assertTrue(caster.getHealth() == 1000.0F && paint(caster).isEmpty(), "The caster itself is not selected");
            h.assertTrue(far.getHealth() == 1000.0F && paint(far).isEmpty(), "Nor on one beyond its reach");
            // With no one left in reach it is gone
            h.assertTrue(bolt.isRemoved() && bolt.struck() == 4, "With no one left in reach it is gone: " + bolt.struck());
            // The team is removed before succeeding, as in the bracelet test.
            scoreboard.removePlayerTeam(team);
            h.succeed();
        });
    }

}
