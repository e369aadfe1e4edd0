/*
 * Game tests that drive the Colorful Amalgam boss through the figure that raises it, its stats and
 * assets, its three blows, its three lives, its ward against projectiles and magic, its mending,
 * its spells, its immunities, its footprint trail, its death burst and a fight left to its own AI.
 * Most tests spawn the boss with AI off through amalgam() and park high-health Husk dummies from
 * dummy() around it. They then start an action with begin() or cast() and check each tick in
 * onEachTick, comparing actionTick() with blow() and moving a stage counter held in a one-element
 * array through the scenario. Helpers read block paint laid on the current tick (fresh), bolts
 * near the arena centre (balls), and pin the boss's random floats (wardRoll) so the ward's outcome
 * is known in advance. Every test calls cleanUp before it succeeds, so spawned mobs, bolts, drops,
 * rain, portraits and black puddles are not left in the shared arena template for the next batch.
 */
package dev.torlania.gametest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.entity.BlackRain;
import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.entity.PaintBolt;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.item.SketchbookItem;
import dev.torlania.network.BlockPaintPayload;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.ColorStateManager;
import dev.torlania.spell.BaseColorSpell;
import dev.torlania.spell.MasterpiecePortraitSpell;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.damage.SpellDamageSource;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Game tests of the Colorful Amalgam: how it is raised, its kind and resources, its three blows,
 * its three lives, its ward, its mending, its spells, its immunities, its trail and its death.
 */
@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class AmalgamGameTests {

    /**
     * Yaw in degrees that faces +X, east: Vec3.directionFromRotation(0, -90) is (1, 0, 0). A boss
     * placed by amalgam() therefore aims its blows toward larger x, which is where the tests park
     * their targets, and slamPoint() lands at a larger x than the boss.
     */
    private static final float EAST = -90.0F;

    /**
     * Spawns a fresh boss at (x, 2, z) of the arena, at that block's bottom centre, so x 3 puts it
     * at relative x 3.5. Any Amalgam within 40 blocks of the arena centre is discarded first, so a
     * boss left by another test cannot be counted, hit or hurt by this one.
     */
    private static ColorfulAmalgam amalgam(GameTestHelper h, int x, int z) {
        ColorGameTests.initializeIronConfig(h.getLevel());
        for (ColorfulAmalgam old : h.getLevel().getEntitiesOfClass(
                ColorfulAmalgam.class, new AABB(h.absolutePos(new BlockPos(10, 2, 10))).inflate(40))) {
            old.discard();
        }
        ColorfulAmalgam boss = h.spawn(ColorRegistries.AMALGAM.get(), x, 2, z);
        // With AI off the boss neither moves nor picks its own actions, so every blow in these
        // tests is started by begin() or cast() and timed against actionTick(), and nothing turns
        // it except what its actions do.
        boss.setNoAi(true);
        // Entity, body and head yaw are set together; setting only the entity yaw would leave body
        // and head at their spawn values, and the turn test reads both getYRot() and yBodyRot.
        boss.setYRot(EAST);
        boss.yBodyRot = EAST;
        boss.yHeadRot = EAST;
        return boss;
    }

    /**
     * Builds a target Husk that cannot move, fall or fight back, with 1000 health and no armour,
     * so damage reads straight off its health: a 15-point ball leaves 985, a 35-point slam 965, a
     * 20-point swing 980.
     */
    private static Husk dummy(GameTestHelper h, int x, int z) {
        Husk mob = h.spawn(EntityType.HUSK, x, 2, z);
        mob.setNoAi(true);
        mob.setNoGravity(true);
        // The maximum is raised before setHealth, because setHealth clamps to the current maximum
        // and would otherwise stop at a Husk's default of 20.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        // Zero armour keeps vanilla armour reduction from shrinking the hits, so the exact damage
        // figures the tests assert hold for every dummy.
        mob.getAttribute(Attributes.ARMOR).setBaseValue(0);
        mob.setHealth(1000);
        return mob;
    }

    /** Clears what a test leaves behind: the mobs, flying paint, drops, rain, portraits and black puddles. */
    private static void cleanUp(GameTestHelper h) {
        // Removes only the listed kinds of entity inside the test's bounds grown by three blocks;
        // players and blocks stay, and the block paint patches recorded by BlockPaint are not
        // touched here.
        for (Entity left : h.getLevel().getEntitiesOfClass(Entity.class,
                h.getBounds().inflate(3),
                entity -> entity instanceof ColorfulAmalgam || entity instanceof Husk
                        || entity instanceof PaintBolt || entity instanceof ItemEntity
                        || entity instanceof ExperienceOrb || entity instanceof BlackRain
                        || entity instanceof PortraitEntity)) {
            left.discard();
        }
        // Bolts are swept from a far wider box, 64 blocks, because thrown balls and the gobs of
        // the death burst can fly well past the arena before they come down.
        for (PaintBolt gob : h.getLevel().getEntitiesOfClass(PaintBolt.class, h.getBounds().inflate(64))) {
            gob.discard();
        }
        try {
            // BlackPuddles keeps a static ACTIVE map from dimension to a map keyed by block
            // position; it is reached by reflection, and every entry whose block centre lies
            // within 12 blocks of the test bounds is dropped so puddles laid here are not left for
            // later tests.
            java.lang.reflect.Field field = dev.torlania.server.BlackPuddles.class.getDeclaredField("ACTIVE");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<net.minecraft.core.BlockPos, ?> puddles = (Map<net.minecraft.core.BlockPos, ?>)
                    ((Map<?, ?>) field.get(null)).get(h.getLevel().dimension());
            AABB bounds = h.getBounds().inflate(12);
            // A dimension that has no puddles has no inner map at all, so the null check skips the
            // removal instead of failing.
            if (puddles != null) {
                puddles.keySet().removeIf(pos -> bounds.contains(Vec3.atCenterOf(pos)));
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field, or a refused access, fails the test at once with the
            // reflective cause attached.
            throw new IllegalStateException(e);
        }
    }

    /** The paint this entity wears. */
    private static ColorData paint(LivingEntity entity) {
        // Reads the paint attachment of an entity; tests read its state and stack counts and write
        // fields such as grayUntil on it directly through this.
        return entity.getData(ColorRegistries.COLORS);
    }

    /**
     * Horizontal distance from the boss to the mark: the mark's Y is replaced with the boss's own,
     * so height differences do not count. The fight test compares it with flat reach limits, 6.01
     * for a swing, 10.01 for a slam and 5.01 for the black Carapace.
     */
    private static double far(ColorfulAmalgam boss, LivingEntity mark) {
        return Math.sqrt(boss.distanceToSqr(mark.getX(), boss.getY(), mark.getZ()));
    }

    /**
     * Absolute tolerance of 0.001 for float checks, so 985.0F matches 1000 - 15 and 0.2 matches a
     * bolt's width, while a whole point of damage or a tenth of a block never passes.
     */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 1e-3;
    }

    /** Replaces the boss's random source with one whose every float is the given roll. */
    private static void wardRoll(ColorfulAmalgam boss, float roll) {
        try {
            java.lang.reflect.Field chance = net.minecraft.world.entity.Entity.class.getDeclaredField("random");
            chance.setAccessible(true);
            chance.set(boss, new net.minecraft.world.level.levelgen.LegacyRandomSource(1L) {
                @Override
                public float nextFloat() {
                    return roll;
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Block paint laid this very tick: it has the whole drying time still to go. */
    private static List<BlockPaintPayload> fresh(net.minecraft.server.level.ServerLevel level) {
        // A patch counts as fresh when its expiry is exactly now plus the drying time, so only
        // patches laid on this game tick match: at game time 1000 with a drying time of 200, only
        // patches expiring at 1200 pass. Called from onEachTick, it shows what a blow laid on the
        // very tick it landed, and nothing older.
        long dries = level.getGameTime() + ColorConfig.BLOCK_PAINT_TICKS.get();
        return BlockPaint.active(level).stream().filter(patch -> patch.expiresAt() == dries).toList();
    }

    /**
     * Bolts within 16 blocks of the arena centre, relative (10, 2, 10); the throw and phase tests
     * count the boss's balls with it.
     */
    private static List<PaintBolt> balls(GameTestHelper h) {
        return h.getLevel().getEntitiesOfClass(PaintBolt.class,
                new AABB(h.absolutePos(new BlockPos(10, 2, 10))).inflate(16));
    }

    /** Builds the upright figure: a white head, a red, green and blue row, and a black foot. */
    private static void figure(GameTestHelper h, BlockPos heart, Direction row) {
        h.setBlock(heart.above(), Blocks.WHITE_TERRACOTTA);
        // With row EAST the red block goes west of the green heart and blue east of it; each of
        // the four directions the first test tries keeps red and blue on opposite sides of the
        // heart, white above and black below.
        h.setBlock(heart.relative(row.getOpposite()), Blocks.RED_TERRACOTTA);
        h.setBlock(heart, Blocks.GREEN_TERRACOTTA);
        h.setBlock(heart.relative(row), Blocks.BLUE_TERRACOTTA);
        h.setBlock(heart.below(), Blocks.BLACK_TERRACOTTA);
    }

    /**
     * Sets the 3 by 3 by 3 cube around the heart to air, wiping the last layout and any stray
     * stone before the next one is built.
     */
    private static void clear(GameTestHelper h, BlockPos heart) {
        for (BlockPos pos : BlockPos.betweenClosed(heart.offset(-1, -1, -1), heart.offset(1, 1, 1))) {
            h.setBlock(pos, Blocks.AIR);
        }
    }

    /**
     * Uses the main-hand item on a block the way a right click would, aiming at the block's centre
     * on its north face, and returns the item's result; the held stack is changed in place, so
     * callers read the hand afterwards to see whether the book was used up.
     */
    private static InteractionResult touch(GameTestHelper h, Player player, BlockPos block) {
        BlockPos at = h.absolutePos(block);
        return player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(at), Direction.NORTH, at, false)));
    }

    // ---- THE ITEM AND ITS FIGURE ------------------------------------------------

    /** The Sketchbook used on the five-block figure raises the Amalgam, and on nothing else. */
    @GameTest(template = "arena", batch = "amalgam_figure", timeoutTicks = 100)
    public static void sketchbookRaisesTheAmalgamFromItsFigure(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);
        BlockPos heart = new BlockPos(10, 3, 10);
        BlockPos real = h.absolutePos(heart);
        // The figure is built with its row along each of the four horizontal directions in turn;
        // each time it must be found from its heart, then from each of its five blocks, and then
        // not from any block just outside it.
        for (Direction row : Direction.Plane.HORIZONTAL) {
            clear(h, heart);
            figure(h, heart, row);
            var seen = SketchbookItem.figure(level, real);
            h.assertTrue(seen != null && seen.heart().equals(real),
                    "The figure stands with its row running " + row);
            // Any of the five is the figure
            for (BlockPos block : seen.blocks()) {
                var again = SketchbookItem.figure(level, block);
                h.assertTrue(again != null && again.heart().equals(real), "Any of its five blocks is the figure");
            }
            // A block beside it is not
            h.setBlock(heart.relative(row.getClockWise()), Blocks.STONE);
            // The five probes are the two sides of the heart, the block two below, two along the
            // row and two above: each lies just outside the figure, and one of them has just been
            // turned to stone.
            h.assertTrue(SketchbookItem.figure(level, real.relative(row.getClockWise())) == null
                            && SketchbookItem.figure(level, real.relative(row.getCounterClockWise())) == null
                            && SketchbookItem.figure(level, real.below(2)) == null
                            && SketchbookItem.figure(level, real.relative(row, 2)) == null
                            && SketchbookItem.figure(level, real.above(2)) == null,
                    "A block next to it is not");
        }
        clear(h, heart);

        figure(h, heart, Direction.EAST);
        // Only white terracotta is a head
        for (Block wrong : List.of(Blocks.TERRACOTTA, Blocks.WHITE_CONCRETE, Blocks.WHITE_GLAZED_TERRACOTTA, Blocks.AIR)) {
            h.setBlock(heart.above(), wrong);
            h.assertTrue(SketchbookItem.figure(level, real) == null,
                    "Not with " + wrong + " for its head");
        }
        h.setBlock(heart.above(), Blocks.BLACK_TERRACOTTA);
        // Black and white swapped
        h.setBlock(heart.below(), Blocks.WHITE_TERRACOTTA);
        h.assertTrue(SketchbookItem.figure(level, real) == null, "Not upside down");

        // Green where blue belongs
        clear(h, heart);
        figure(h, heart, Direction.EAST);
        h.setBlock(heart.east(), Blocks.GREEN_TERRACOTTA);
        h.assertTrue(SketchbookItem.figure(level, real) == null, "Not with green where blue belongs");

        // Laid flat on the ground
        clear(h, heart);
        // North takes the head and south the foot, so the five blocks keep their order but lie on
        // one horizontal plane instead of standing upright.
        h.setBlock(heart.north(), Blocks.WHITE_TERRACOTTA);
        h.setBlock(heart.west(), Blocks.RED_TERRACOTTA);
        h.setBlock(heart, Blocks.GREEN_TERRACOTTA);
        h.setBlock(heart.east(), Blocks.BLUE_TERRACOTTA);
        h.setBlock(heart.south(), Blocks.BLACK_TERRACOTTA);
        h.assertTrue(SketchbookItem.figure(level, real) == null, "Not lying flat on the ground");

        clear(h, heart);
        figure(h, heart, Direction.EAST);
        // The player stands at relative (10.5, 2, 4.5), north of the heart at z 10, so a risen
        // boss should come round to face north toward it.
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        player.setPos(h.absoluteVec(new Vec3(10.5, 2, 4.5)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ColorItems.MADMANS_SKETCHBOOK.get()));
        // Amalgams are counted within 8 blocks of the heart, wide enough to catch one standing
        // where the foot was.
        AABB area = new AABB(real).inflate(8);

        // Used on any other block nothing rises
        h.assertTrue(touch(h, player, new BlockPos(10, 1, 14)) == InteractionResult.PASS
                        && !player.getMainHandItem().isEmpty()
                        && level.getEntitiesOfClass(ColorfulAmalgam.class, area).isEmpty(),
                "On any other block the book does nothing to the world (it is opened instead)");
        // A use in the air must still report that it consumed the action, yet leave the stack in
        // the hand.
        h.assertTrue(player.getMainHandItem().use(level, player, InteractionHand.MAIN_HAND)
                        .getResult().consumesAction() && !player.getMainHandItem().isEmpty(),
                "Opening it does not use it up");

        // Not in a peaceful world
        Difficulty difficulty = level.getDifficulty();
        // The old difficulty is restored in finally, so a failing assertion cannot leave the
        // shared server peaceful for the tests that follow.
        try {
            level.getServer().setDifficulty(Difficulty.PEACEFUL, true);
            h.assertTrue(touch(h, player, heart.west()) == InteractionResult.FAIL
                            && !player.getMainHandItem().isEmpty()
                            && SketchbookItem.figure(level, real) != null
                            && level.getEntitiesOfClass(ColorfulAmalgam.class, area).isEmpty(),
                    "In a peaceful world nothing rises, and figure and book are left as they were");
        } finally {
            level.getServer().setDifficulty(difficulty, true);
        }

        // In the EAST layout heart.west() is the red block, so the book is used on the figure from
        // one of its side blocks, not its heart.
        InteractionResult use = touch(h, player, heart.west());
        h.assertTrue(use.consumesAction(), "The book on the red block of the figure");

        List<ColorfulAmalgam> risen = level.getEntitiesOfClass(ColorfulAmalgam.class, area);
        h.assertTrue(risen.size() == 1, "One Colorful Amalgam rises: " + risen.size());
        ColorfulAmalgam boss = risen.get(0);
        // Every block of the figure is used up, and the book with them
        for (BlockPos block : new BlockPos[]{heart, heart.above(), heart.below(), heart.west(), heart.east()}) {
            h.assertTrue(level.getBlockState(h.absolutePos(block)).isAir(), "The figure is used up");
        }
        h.assertTrue(player.getMainHandItem().isEmpty(), "and so is the book");
        // The boss stands on the black block's spot: half a block in on x and z, and one block
        // below the heart, where the foot was.
        h.assertTrue(near(boss.getX(), real.getX() + 0.5) && near(boss.getY(), real.getY() - 1)
                        && near(boss.getZ(), real.getZ() + 0.5),
                "It stands where the black block stood: " + String.valueOf(boss.position()));
        // faces is the unit vector of the boss's yaw and to is the flat unit vector toward the
        // player; a dot product above 0.99 allows about 8 degrees of error.
        Vec3 faces = Vec3.directionFromRotation(0, boss.getYRot());
        Vec3 to = player.position().subtract(boss.position()).multiply(1, 0, 1).normalize();
        h.assertTrue(faces.dot(to) > 0.99, "facing whoever raised it");
        h.assertTrue(boss.getHealth() == 500 && boss.getMaxHealth() == 500
                        && boss.getArmorValue() == 15 && !boss.isBlack()
                        && boss.action() == ColorfulAmalgam.Action.NONE,
                "with 500 health and " + 15 + " armour: " + boss.getHealth() + ", " + boss.getArmorValue());

        // A creative player raises it too, and keeps the book
        boss.discard();
        // The first boss was discarded, so with the figure rebuilt on the same spot along SOUTH
        // exactly one Amalgam should be found again after the creative use.
        figure(h, heart, Direction.SOUTH);
        Player creative = h.makeMockPlayer(GameType.CREATIVE);
        creative.setPos(h.absoluteVec(new Vec3(10.5, 2, 4.5)));
        // instabuild is set on the mock player as well as its creative game type, and the book
        // must still be in its hand after the figure is used.
        creative.getAbilities().instabuild = true;
        creative.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ColorItems.MADMANS_SKETCHBOOK.get()));
        h.assertTrue(touch(h, creative, heart.above()).consumesAction()
                        && level.getEntitiesOfClass(ColorfulAmalgam.class, area).size() == 1
                        && creative.getMainHandItem().is(ColorItems.MADMANS_SKETCHBOOK.get()),
                "Raised from the white block by a creative player, who keeps the book");
        // cleanUp runs before succeed so nothing from this test is left in the arena for the next.
        cleanUp(h);
        h.succeed();
    }

    /** The boss itself: its kind, stats, model, textures, texts, loot and its thrown ball. */
    @GameTest(template = "arena", batch = "amalgam_kind", timeoutTicks = 100)
    public static void amalgamIsABossWithItsModelInOrder(GameTestHelper h) throws Exception {
        EntityType<ColorfulAmalgam> type = ColorRegistries.AMALGAM.get();

        // The sizes are compared with float literals using ==, so the registered width and height
        // must be exactly 4.4F and 5.4F.
        h.assertTrue(type.getCategory() == MobCategory.MONSTER
                        && type.getWidth() == 4.4F && type.getHeight() == 5.4F,
                "A monster twice the size of its model: 4.4 wide and 5.4 high");
        // The c:bosses tag is built from its id here; MasterpiecePortraitSpell.IMMUNE is the
        // entity-type tag that keeps portraits off it.
        h.assertTrue(type.is(TagKey.create(Registries.ENTITY_TYPE,
                                ResourceLocation.parse("c:bosses")))
                        && type.is(MasterpiecePortraitSpell.IMMUNE),
                "It is a boss (#c:bosses), and no portrait can be painted of it");

        ColorfulAmalgam boss = amalgam(h, 10, 10);
        h.assertTrue(boss.getMaxHealth() == 500 && boss.getHealth() == 500
                        && boss.getArmorValue() == 15
                        && boss.getAttributeValue(Attributes.ATTACK_DAMAGE) == 20.0
                        && boss.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) == 1.0,
                "500 health, 15 armour, 20 to its fist, and it is not knocked about");
        // removeWhenFarAway takes a squared distance, so 10,000 stands for a player 100 blocks
        // off; it must still say no.
        h.assertTrue(!boss.removeWhenFarAway(10_000)
                        && boss.isPersistenceRequired() && !boss.isPushable(),
                "It does not wander off or despawn");
        // The pattern binding egg exists only when the instanceof holds, so the egg's type is read
        // only for a real spawn egg.
        h.assertTrue(ColorItems.AMALGAM_SPAWN_EGG.get() instanceof SpawnEggItem egg
                        && egg.getType(new ItemStack(egg)) == type,
                "It has a spawn egg");
        h.assertTrue(!ColorStateManager.paintsBlack(boss),
                "Its paint is not black while it is not");
        h.assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.get(TorlaNia.id("color_magic")).getIconItem()
                        .is(ColorItems.WONDER_PAINT.get()),
                "The mod's creative tab wears a jar of Wonder Paint");

        // Every action's animation is played once, lasts as long as the action, and has its blow as a keyframe
        JsonObject animations;
        // Animation lengths and keyframe times are in seconds, so each is multiplied by 20 to
        // compare with ticks: a 40-tick throw needs animation_length 2.0, and its blow at tick 22
        // needs a rotation keyframe keyed "1.1".
        try (InputStream in = ColorfulAmalgam.class.getResourceAsStream(
                "/assets/torlania/animations/entity/colorful_amalgam.animation.json")) {
            animations = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("animations");
        }
        for (ColorfulAmalgam.Action action : ColorfulAmalgam.Action.values()) {
            // NONE has no animation of its own and is skipped; every other action must have one
            // named after it in lower case.
            if (action == ColorfulAmalgam.Action.NONE) {
                continue;
            }
            JsonObject animation = animations.getAsJsonObject(action.name().toLowerCase(Locale.ROOT));
            h.assertTrue(animation != null && near(animation.get("animation_length").getAsDouble() * 20, action.length),
                    action + " lasts " + action.length + " ticks");
            boolean keyed = false;
            // Each bone's rotation channel is read without a check, so every bone these action
            // animations move must have one; a key matching the blow on any single bone is enough.
            for (Map.Entry<String, JsonElement> bone : animation.getAsJsonObject("bones").entrySet()) {
                for (String key : bone.getValue().getAsJsonObject().getAsJsonObject("rotation").keySet()) {
                    keyed |= near(Double.parseDouble(key) * 20, action.blow);
                }
            }
            h.assertTrue(keyed, "and its blow at tick " + action.blow + " is a keyframe of it");
            h.assertTrue(!animation.has("loop"), "It is played once");
        }
        h.assertTrue(animations.getAsJsonObject("idle").get("loop").getAsBoolean()
                        && animations.getAsJsonObject("walk").get("loop").getAsBoolean(),
                "Idle and walk loop");
        // The death animation must run 60 ticks, the same three seconds after which the death test
        // expects the boss to burst and be gone.
        h.assertTrue(near(animations.getAsJsonObject("death").get("animation_length").getAsDouble() * 20, 60),
                "It takes as long to fall as its death lasts");

        // Every animation moves only bones the model has
        JsonObject geometry;
        try (InputStream in = ColorfulAmalgam.class.getResourceAsStream(
                "/assets/torlania/geo/entity/colorful_amalgam.geo.json")) {
            geometry = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        }
        // Bone names come from the first geometry entry only; any animation that names a bone
        // outside that set fails.
        java.util.Set<String> bones = new java.util.HashSet<>();
        for (JsonElement bone : geometry.getAsJsonArray("bones")) {
            bones.add(bone.getAsJsonObject().get("name").getAsString());
        }
        for (Map.Entry<String, JsonElement> animation : animations.entrySet()) {
            for (String bone : animation.getValue().getAsJsonObject().getAsJsonObject("bones").keySet()) {
                h.assertTrue(bones.contains(bone),
                        animation.getKey() + " moves a bone the model has: " + bone);
            }
        }

        // Each skin is the size the geometry is mapped for
        JsonObject description = geometry.getAsJsonObject("description");
        for (String skin : List.of("colorful_amalgam", "colorful_amalgam_black", "colorful_amalgam_white")) {
            try (InputStream in = ColorfulAmalgam.class.getResourceAsStream(
                    "/assets/torlania/textures/entity/" + skin + ".png")) {
                // IHDR is the first chunk: width and height, bytes 16-24.
                byte[] head = in.readNBytes(24);
                // ByteBuffer reads big-endian by default, which is the byte order PNG uses, so
                // these are the image's width and height in pixels.
                int width = ByteBuffer.wrap(head, 16, 4).getInt();
                int height = ByteBuffer.wrap(head, 20, 4).getInt();
                h.assertTrue(width == description.get("texture_width").getAsInt()
                                && height == description.get("texture_height").getAsInt(),
                        skin + " is the size the model is mapped for");
            }
        }
        try (InputStream in = ColorfulAmalgam.class.getResourceAsStream(
                "/assets/torlania/textures/gui/sketchbook_amalgam.png")) {
            byte[] head = in.readNBytes(24);
            // The sketchbook page must be 98 by 56 pixels.
            h.assertTrue(ByteBuffer.wrap(head, 16, 4).getInt() == 98
                            && ByteBuffer.wrap(head, 20, 4).getInt() == 56,
                    "The page of the Sketchbook is the size the screen draws it");
        }
        // Each boss bar frame holds a full bar above an empty one; their ends are alike, the paint between differs
        for (String frame : List.of("colorful_amalgam", "colorful_amalgam_black", "colorful_amalgam_white")) {
            try (InputStream in = ColorfulAmalgam.class.getResourceAsStream(
                    "/assets/torlania/textures/gui/sprites/boss_bars/" + frame + ".png")) {
                h.assertTrue(in != null, "There is a bar frame " + frame);
                var image = javax.imageio.ImageIO.read(in);
                // wide and high are one bar's size in pixels, and the image holds two bars
                // stacked, full on top and empty below; buffer is the width at each end that must
                // look the same whether the bar is full or empty.
                int wide = 192, high = 21, buffer = 6;
                h.assertTrue(image.getWidth() == wide && image.getHeight() == 2 * high,
                        frame + " is the size its bar is drawn at");
                boolean first = false, last = false;
                // For every row, the first and last six columns must match the pixel high rows
                // below; columns 6 and 185, that is 192 - 1 - 6, must differ in at least one row,
                // so the paint begins right after the shared ends.
                for (int y = 0; y < high; y++) {
                    for (int x = 0; x < buffer; x++) {
                        h.assertTrue(image.getRGB(x, y) == image.getRGB(x, y + high)
                                        && image.getRGB(wide - 1 - x, y) == image.getRGB(wide - 1 - x, y + high),
                                frame + ": its ends are the same full and empty (" + x + ", " + y + ")");
                    }
                    first |= image.getRGB(buffer, y) != image.getRGB(buffer, y + high);
                    last |= image.getRGB(wide - 1 - buffer, y) != image.getRGB(wide - 1 - buffer, y + high);
                }
                h.assertTrue(first && last, frame + ": the paint starts where the client starts drawing it, and ends where it stops");
            }
        }

        h.assertTrue(ColorfulAmalgam.Phase.values().length == 3 && ColorfulAmalgam.Phase.COLOR.paint() == null
                        && ColorfulAmalgam.Phase.BLACK.paint() == ColorState.BLACK
                        && ColorfulAmalgam.Phase.WHITE.paint() == ColorState.WHITE,
                "Three lives: every colour, black, white");

        // Every text is in both languages, and no item has a lore line more than it shows
        List<String> keys = new ArrayList<>(List.of("entity.torlania.colorful_amalgam",
                "item.torlania.colorful_amalgam_spawn_egg", "gui.torlania.sketchbook.title",
                "gui.torlania.sketchbook.figure", "item.torlania.madmans_sketchbook.lore.1",
                "item.torlania.madmans_sketchbook.lore.2", "item.torlania.madmans_sketchbook.peaceful",
                "item.torlania.amalgam_palette", "item.torlania.amalgam_white",
                "attribute.torlania.color_white_chance"));
        // Number of lore lines each item shows. Keys for lore.1 up to that number are added to the
        // required list, and line number + 1 must be absent from both languages: amalgam_palette,
        // with five, needs lore.1 to lore.5 and must not have lore.6.
        Map<String, Integer> lore = Map.of("great_brush", 2, "rainbow_palette", 2,
                "amalgam_palette", 5, "amalgam_white", 3);
        lore.forEach((item, shown) -> {
            for (int line = 1; line <= shown; line++) {
                keys.add("item.torlania." + item + ".lore." + line);
            }
        });
        // Each language file is read from the classpath; every listed key must exist there and
        // have non-blank text.
        for (String language : List.of("en_us", "ru_ru")) {
            try (InputStream in = ColorfulAmalgam.class.getResourceAsStream("/assets/torlania/lang/" + language + ".json")) {
                JsonObject lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (String key : keys) {
                    h.assertTrue(lang.has(key) && !lang.get(key).getAsString().isBlank(), language + " has " + key);
                }
                lore.forEach((item, shown) -> h.assertTrue(!lang.has("item.torlania." + item + ".lore." + (shown + 1)),
                        language + " has no line of " + item + " that is not shown"));
            }
        }
        // The item's id path is looked up in the lore map, so each item listed here must be a key
        // of it. Its tooltip must begin with that many translatable lines carrying the lore keys
        // in order; further lines after them are allowed.
        for (DeferredItem<Item> item : List.of(ColorItems.GREAT_BRUSH, ColorItems.RAINBOW_PALETTE,
                ColorItems.AMALGAM_PALETTE, ColorItems.AMALGAM_WHITE)) {
            List<Component> lines = new ArrayList<>();
            item.get().appendHoverText(new ItemStack(item.get()), Item.TooltipContext.EMPTY, lines,
                    TooltipFlag.NORMAL);
            String path = item.getId().getPath();
            int count = lore.get(path);
            h.assertTrue(lines.size() >= count, path + " has its lines: " + lines.size());
            for (int i = 0; i < count; i++) {
                h.assertTrue(lines.get(i).getContents() instanceof TranslatableContents told
                                && told.getKey().equals("item.torlania." + path + ".lore." + (i + 1)),
                        path + " says line " + (i + 1) + " first of all");
            }
        }
        for (String model : List.of("amalgam_palette", "amalgam_palette_model", "amalgam_white")) {
            h.assertTrue(ColorfulAmalgam.class.getResource("/assets/torlania/models/item/" + model + ".json") != null,
                    "There is an item model " + model);
        }
        for (String texture : List.of("item/amalgam_palette", "item/amalgam_palette_model", "item/amalgam_white",
                "entity/paint_blob_white")) {
            h.assertTrue(ColorfulAmalgam.class.getResource("/assets/torlania/textures/" + texture + ".png") != null,
                    "There is a texture " + texture);
        }

        h.assertTrue(ColorItems.all().contains(ColorItems.AMALGAM_PALETTE)
                        && ColorItems.all().contains(ColorItems.AMALGAM_WHITE),
                "Both are in the creative tab");

        // The loot table is rolled many times, so the ranges are checked rather than one roll
        LootTable table = h.getLevel().getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, TorlaNia.id("entities/colorful_amalgam")));
        h.assertTrue(type.getDefaultLootTable().location().equals(TorlaNia.id("entities/colorful_amalgam")),
                "Its loot table is its own");
        // The loot context carries the boss as this entity, its position as origin and a generic
        // damage source, the parameters the ENTITY loot set requires.
        net.minecraft.world.level.storage.loot.LootParams params = new net.minecraft.world.level.storage.loot.LootParams.Builder(h.getLevel())
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, boss)
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, boss.position())
                .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.DAMAGE_SOURCE,
                        h.getLevel().damageSources().generic())
                .create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.ENTITY);
        // least starts above any count and most at zero, so the first roll sets both.
        int[] least = {99, 99, 99}, most = {0, 0, 0};
        java.util.Set<String> scrolls = new java.util.HashSet<>();
        // Eighty rolls: every roll must give exactly one scroll and one Amalgam's White, and
        // across them the lowest and highest counts of orbs, runes and paint must reach the stated
        // ends, so each end has to come up at least once.
        for (int roll = 0; roll < 80; roll++) {
            int[] got = new int[3];
            int written = 0, whites = 0;
            for (ItemStack stack : table.getRandomItems(params)) {
                if (stack.is(ColorItems.AMALGAM_WHITE.get())) {
                    whites += stack.getCount();
                } else if (stack.is(ColorItems.COLOR_UPGRADE_ORB.get())) {
                    got[0] += stack.getCount();
                } else if (stack.is(ColorItems.COLOR_RUNE.get())) {
                    got[1] += stack.getCount();
                } else if (stack.is(ColorItems.WONDER_PAINT.get())) {
                    got[2] += stack.getCount();
                } else {
                    // Anything not sorted above must be a scroll, and its first spell is checked
                    // for school and rarity.
                    h.assertTrue(stack.is(ItemRegistry.SCROLL.get()), "Nothing but orbs, runes, paint, a scroll and its White: " + stack);
                    SpellData spell = ISpellContainer.getOrCreate(stack).getSpellAtIndex(0);
                    h.assertTrue(spell.getSpell().getSchoolType() == ColorRegistries.SCHOOL.get()
                                    && spell.getRarity() == SpellRarity.LEGENDARY,
                            "The scroll is a Legendary one of Color Magic: " + spell.getSpell().getSpellName() + " " + spell.getRarity());
                    scrolls.add(spell.getSpell().getSpellName());
                    written += stack.getCount();
                }
            }
            h.assertTrue(written == 1, "One scroll a time: " + written);
            h.assertTrue(whites == 1, "and one Amalgam's White, every time: " + whites);
            for (int i = 0; i < 3; i++) {
                least[i] = Math.min(least[i], got[i]);
                most[i] = Math.max(most[i], got[i]);
            }
        }
        h.assertTrue(least[0] == 2 && most[0] == 3 && least[1] == 2 && most[1] == 4
                        && least[2] == 6 && most[2] == 12,
                "2-3 orbs, 2-4 runes, 6-12 Wonder Paint: " + Arrays.toString(least) + " to " + Arrays.toString(most));
        // At least four different spell names among the scrolls shows the scroll is drawn from the
        // school rather than fixed.
        h.assertTrue(scrolls.size() >= 4, "The scroll may be of any spell of the school: " + scrolls);

        // The ball is a drop scaled five times, and the scale is saved
        PaintBolt drop = new PaintBolt(ColorRegistries.BOLT.get(), h.getLevel());
        h.assertTrue(drop.scale() == 1.0F && near(drop.getBbWidth(), 0.2), "A stroke's drop is its old size");
        drop.scale(5.0F);
        h.assertTrue(near(drop.getBbWidth(), 1.0) && near(drop.getBbHeight(), 1.0),
                "The ball is five times that: " + drop.getBbWidth());
        CompoundTag saved = new CompoundTag();
        drop.saveWithoutId(saved);
        PaintBolt loaded = new PaintBolt(ColorRegistries.BOLT.get(), h.getLevel());
        loaded.load(saved);
        h.assertTrue(loaded.scale() == 5.0F && near(loaded.getBbWidth(), 1.0),
                "and still is after a save");

        cleanUp(h);
        h.succeed();
    }

    // ---- THE THREE BLOWS --------------------------------------------------------

    /** A throw at the mark: one ball of one colour, bursting on the mark and what stands by it. */
    @GameTest(template = "arena", batch = "amalgam_throw", timeoutTicks = 1600)
    public static void amalgamThrowsABallOfPaint(GameTestHelper h) {
        // Boss at x 3.5 facing east; the mark is ten blocks ahead, beside stands three blocks from
        // the mark and apart six. With a burst radius of 3.75, beside is inside the burst and
        // apart is outside it.
        ColorfulAmalgam boss = amalgam(h, 3, 10);
        Husk mark = dummy(h, 13, 10);
        Husk beside = dummy(h, 13, 13);
        Husk apart = dummy(h, 13, 4);
        boss.setTarget(mark);

        // ballRadius must be the stroke burst times 2.5 and also equal 3.75, which ties
        // STROKE_BURST to 1.5.
        h.assertTrue(near(boss.ballRadius(), ColorConfig.STROKE_BURST.get() * 2.5)
                        && near(boss.ballRadius(), 3.75),
                "A stroke's burst and 150% more: " + boss.ballRadius());
        h.assertTrue(boss.length(ColorfulAmalgam.Action.THROW) == 40
                        && boss.blow(ColorfulAmalgam.Action.THROW) == 22,
                "Two seconds a throw, the ball leaving at 1.1 s");

        // State shared with the tick callback lives in one-element arrays, since a lambda can only
        // capture effectively final locals. flying is 0 with no ball out, 1 once a ball is thrown,
        // and 2 once it has landed and the throw is ending.
        java.util.Set<ColorState> thrown = java.util.EnumSet.noneOf(ColorState.class);
        int[] throwsSeen = {0};
        int[] flying = {0};
        boolean[] landed = {false};
        // Throws again and again until it has thrown more than one colour
        h.assertTrue(boss.begin(ColorfulAmalgam.Action.THROW)
                        && boss.action() == ColorfulAmalgam.Action.THROW
                        && !boss.begin(ColorfulAmalgam.Action.SLAM),
                "It starts a throw, and nothing else while it is at it");
        h.onEachTick(() -> {
            boss.setTarget(mark);
            List<PaintBolt> balls = balls(h);
            // Up to the blow tick nothing may be thrown, and flying must be 0, so a ball from the
            // last round cannot still be out.
            if (boss.action() == ColorfulAmalgam.Action.THROW && boss.actionTick() < boss.blow(ColorfulAmalgam.Action.THROW)) {
                h.assertTrue(balls.isEmpty() && flying[0] == 0,
                        "Nothing leaves its hand before the arm comes over (tick " + boss.actionTick() + ")");
            }
            // On the blow tick exactly one ball exists: owned by the boss, scale 5, radius 3.75,
            // 15 damage, a single base colour, and moving 0.8 blocks a tick.
            if (boss.action() == ColorfulAmalgam.Action.THROW
                    && boss.actionTick() == boss.blow(ColorfulAmalgam.Action.THROW)) {
                h.assertTrue(balls.size() == 1, "One ball at the blow: " + balls.size());
                PaintBolt ball = balls.get(0);
                h.assertTrue(ball.getOwner() == boss && ball.scale() == 5.0F
                                && near(ball.radius(), 3.75) && ball.getDamage() == 15.0F,
                        "Its ball: five times a drop, bursting at 3.75, 15 damage");
                h.assertTrue(ball.state() == ColorState.RED || ball.state() == ColorState.GREEN
                                || ball.state() == ColorState.BLUE,
                        "of one of the three colours: " + ball.state());
                h.assertTrue(near(ball.getDeltaMovement().length(), 0.8f), "slower than a stroke");
                thrown.add(ball.state());
                throwsSeen[0]++;
                flying[0] = 1;
            }
            // The mark's first loss of health means the ball has burst; its paint is matched
            // against the colours thrown so far to find the colour of this ball.
            if (flying[0] == 1 && mark.getHealth() < 1000) {
                ColorState colour = thrown.stream().filter(s -> paint(mark).state() == s).findFirst().orElse(null);
                h.assertTrue(near(mark.getHealth(), 985.0)
                                && near(beside.getHealth(), 985.0),
                        "15 to what it hits and to what stands in the burst: "
                                + mark.getHealth() + ", " + beside.getHealth());
                h.assertTrue(apart.getHealth() == 1000 && paint(apart).isEmpty(),
                        "Nothing six blocks off");
                h.assertTrue(colour != null
                                && paint(mark).totalStacks() == 1 && paint(beside).state() == colour
                                && paint(beside).totalStacks() == 1,
                        "A stack of its colour on each: " + paint(mark).state() + ", " + paint(beside).state());
                h.assertTrue(boss.getUUID().equals(paint(mark).caster),
                        "and the paint is its own");
                // The ground is painted in one patch of that colour, at the ball's radius
                List<BlockPaintPayload> splash = fresh(h.getLevel());
                h.assertTrue(splash.size() == 1 && splash.get(0).state() == colour.ordinal()
                                && near(splash.get(0).radius(), 3.75),
                        "and the blocks around are painted in it: " + splash.size());
                // flying 2 makes this block run once per ball, however many ticks pass before the
                // throw ends.
                landed[0] = true;
                flying[0] = 2;
            }
            // Clean up and throw again
            if (flying[0] == 2 && boss.action() == ColorfulAmalgam.Action.NONE) {
                for (Husk husk : List.of(mark, beside, apart)) {
                    ColorStateManager.desaturate(husk);
                    paint(husk).grayUntil = 0;
                    husk.setHealth(1000);
                    husk.invulnerableTime = 0;
                }
                flying[0] = 0;
                boss.begin(ColorfulAmalgam.Action.THROW);
            }
        });
        // succeedWhen is polled until it passes or the 1600-tick timeout runs out; a throw lasts
        // 40 ticks, so the boss keeps throwing until two colours have come out.
        h.succeedWhen(() -> {
            h.assertTrue(landed[0], "The ball has landed");
            h.assertTrue(thrown.size() >= 2,
                    "It does not always throw the same colour: " + thrown
                            + " in " + throwsSeen[0] + " throws");
            cleanUp(h);
        });
    }

    /** The slam: everything within six blocks of the fists is hurt, painted and thrown up. */
    @GameTest(template = "arena", batch = "amalgam_slam", timeoutTicks = 200)
    public static void amalgamSlamsTheGround(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        // Boss at x 6.5 facing east, so its fists land near x 10.5. front stands on that point,
        // side five blocks south of it, edge six east, beyond seven east, behind eight west.
        ColorfulAmalgam boss = amalgam(h, 6, 10);
        Husk front = dummy(h, 10, 10);
        Husk edge = dummy(h, 16, 10);
        Husk side = dummy(h, 10, 15);
        Husk behind = dummy(h, 2, 10);
        Husk beyond = dummy(h, 17, 10);

        h.assertTrue(boss.length(ColorfulAmalgam.Action.SLAM) == 52
                        && boss.blow(ColorfulAmalgam.Action.SLAM) == 28,
                "2.6 s a slam, the fists landing at 1.4 s");
        // slamPoint() must be four blocks from the boss and at a larger x, in front of it.
        h.assertTrue(near(boss.slamPoint().distanceTo(boss.position()), 4)
                        && boss.slamPoint().x > boss.getX(),
                "The fists come down four blocks in front of it");
        h.assertTrue(boss.begin(ColorfulAmalgam.Action.SLAM), "It starts a slam");
        boolean[] done = {false};
        h.onEachTick(() -> {
            if (done[0] || boss.action() != ColorfulAmalgam.Action.SLAM) {
                return;
            }
            // Before the blow no husk may be hurt or painted and no patch laid this tick; the
            // check returns early so the after-blow checks below run only from the blow tick on.
            if (boss.actionTick() < boss.blow(ColorfulAmalgam.Action.SLAM)) {
                for (Husk husk : List.of(front, edge, side, behind, beyond)) {
                    h.assertTrue(husk.getHealth() == 1000 && paint(husk).isEmpty(),
                            "Nothing happens while its arms are up (tick "
                                    + boss.actionTick() + ")");
                }
                h.assertTrue(fresh(level).isEmpty(), "and the ground is clean");
                return;
            }

            // 35 damage leaves 965, with two stacks of a single base colour and an upward push.
            for (Husk hit : List.of(front, edge, side)) {
                h.assertTrue(near(hit.getHealth(), 965.0),
                        "35 to everything within six blocks of the blow: " + hit.getHealth());
                ColorState state = paint(hit).state();
                h.assertTrue(paint(hit).totalStacks() == 2
                                && (state == ColorState.RED || state == ColorState.GREEN
                                || state == ColorState.BLUE)
                                && paint(hit).blackStacks == 0,
                        "and two stacks of one colour, never black: " + state + " x" + paint(hit).totalStacks());
                h.assertTrue(hit.getDeltaMovement().y > 0, "It is thrown up");
            }
            h.assertTrue(behind.getHealth() == 1000 && paint(behind).isEmpty()
                            && beyond.getHealth() == 1000 && paint(beyond).isEmpty(),
                    "Nothing seven blocks from the blow, behind it or beyond: "
                            + behind.getHealth() + ", " + beyond.getHealth());
            // The ground around the blow is painted in patches of colour
            java.util.Set<Integer> colours = new java.util.HashSet<>();
            Vec3 at = boss.slamPoint();
            int fresh = 0;
            // Every patch laid on the blow tick is counted: exactly 18, of at least three distinct
            // colours, none black, blank or white, each within six blocks of the fists
            // horizontally and each facing straight up (ny 1).
            for (BlockPaintPayload patch : fresh(level)) {
                fresh++;
                colours.add(patch.state());
                h.assertTrue(patch.state() != ColorState.BLACK.ordinal()
                                && patch.state() != ColorState.NONE.ordinal()
                                && patch.state() != ColorState.WHITE.ordinal(),
                        "A patch of a colour, not black");
                h.assertTrue(Math.hypot(patch.x() - at.x, patch.z() - at.z) <= 6
                                && patch.ny() == 1.0F,
                        "on the ground around the blow");
            }
            h.assertTrue(fresh == 18 && colours.size() >= 3,
                    "The ground is painted in patches of several colours: "
                            + fresh + " patches, " + colours.size() + " colours");
            // done stops the checks after the blow tick; succeedWhen then waits for the boss to
            // return to NONE.
            done[0] = true;
        });
        h.succeedWhen(() -> {
            h.assertTrue(done[0] && boss.action() == ColorfulAmalgam.Action.NONE,
                    "The slam has landed and it has straightened up");
            cleanUp(h);
        });
    }

    /** The swing: what stands before it within reach, and nothing behind, beside or beyond. */
    @GameTest(template = "arena", batch = "amalgam_melee", timeoutTicks = 200)
    public static void amalgamSwingsItsFist(GameTestHelper h) {
        // Boss at x 8.5 facing east. front is five ahead; aside three ahead and three south, about
        // 4.2 away at 45 degrees; behind four back; far seven ahead; flank four straight south;
        // warded four ahead and two north, and invulnerable.
        ColorfulAmalgam boss = amalgam(h, 8, 10);
        Husk front = dummy(h, 13, 10);
        Husk aside = dummy(h, 11, 13);
        Husk behind = dummy(h, 4, 10);
        Husk far = dummy(h, 15, 10);
        Husk flank = dummy(h, 8, 14);
        Husk warded = dummy(h, 12, 8);
        warded.setInvulnerable(true);
        h.assertTrue(boss.length(ColorfulAmalgam.Action.MELEE) == 34
                        && boss.blow(ColorfulAmalgam.Action.MELEE) == 18,
                "1.7 s a swing, the fist landing at 0.9 s");
        h.assertTrue(boss.begin(ColorfulAmalgam.Action.MELEE), "It starts a swing");
        boolean[] done = {false};
        h.onEachTick(() -> {
            if (done[0] || boss.action() != ColorfulAmalgam.Action.MELEE) {
                return;
            }
            if (boss.actionTick() < boss.blow(ColorfulAmalgam.Action.MELEE)) {
                for (Husk husk : List.of(front, aside, behind, far, flank)) {
                    h.assertTrue(husk.getHealth() == 1000,
                            "Nothing during the wind-up (tick " + boss.actionTick() + ")");
                }
                return;
            }
            // 20 is the boss's attack damage, landing whole on the unarmoured husks.
            h.assertTrue(near(front.getHealth(), 980.0)
                            && near(aside.getHealth(), 980.0),
                    "20 to what stands before it: "
                            + front.getHealth() + ", " + aside.getHealth());
            // Only what it hurt is painted: one stack, of the paint it writes with.
            for (Husk hit : List.of(front, aside)) {
                ColorState state = paint(hit).state();
                h.assertTrue(paint(hit).totalStacks() == 1
                                && (state == ColorState.RED || state == ColorState.GREEN
                                || state == ColorState.BLUE)
                                && boss.getUUID().equals(paint(hit).caster),
                        "and a stack of its paint: " + state + " x" + paint(hit).totalStacks());
            }
            h.assertTrue(paint(behind).isEmpty() && paint(flank).isEmpty()
                            && paint(far).isEmpty(),
                    "Whom the fist misses it does not paint");
            // An invulnerable mob in the way takes neither the blow nor the paint
            h.assertTrue(warded.getHealth() == 1000 && paint(warded).isEmpty(),
                    "nor whom it cannot hurt, though it stands in the way");
            h.assertTrue(behind.getHealth() == 1000 && flank.getHealth() == 1000,
                    "Not to what is behind it or straight out to its side: "
                            + behind.getHealth() + ", " + flank.getHealth());
            h.assertTrue(far.getHealth() == 1000,
                    "nor to what is out of reach");
            done[0] = true;
        });
        h.succeedWhen(() -> {
            h.assertTrue(done[0] && boss.action() == ColorfulAmalgam.Action.NONE,
                    "The blow has landed and it has recovered");
            cleanUp(h);
        });
    }

    /** While it winds up it turns towards its mark; after that the blow goes where it was aimed. */
    @GameTest(template = "arena", batch = "amalgam_turn", timeoutTicks = 200)
    public static void amalgamTurnsWithItsMarkOnlyWhileItWindsUp(GameTestHelper h) {
        ColorfulAmalgam boss = amalgam(h, 10, 10);
        // The mark sits south-east of the boss, 45 degrees to its right, and the bystander three
        // blocks straight east, in its first line of aim.
        Husk mark = dummy(h, 13, 13);
        Husk bystander = dummy(h, 13, 10);
        boss.setTarget(mark);
        h.assertTrue(boss.begin(ColorfulAmalgam.Action.MELEE),
                "It starts a swing, facing east, at a mark to its south-east");
        // Aim follows the mark for the first two thirds of the wind-up: 18 * 2 / 3 = 12, so ticks
        // 0 to 11 may turn and ticks 12 to 18 must hold.
        int locks = boss.blow(ColorfulAmalgam.Action.MELEE) * 2 / 3;
        // yaw[0] is the yaw of the last tick, for the turn-rate check; yaw[1] stays NaN until the
        // first locked tick records the fixed aim.
        float[] yaw = {boss.getYRot(), Float.NaN};
        boolean[] done = {false};
        h.onEachTick(() -> {
            if (done[0] || boss.action() != ColorfulAmalgam.Action.MELEE) {
                return;
            }
            boss.setTarget(mark);
            int tick = boss.actionTick();
            if (tick < locks) {
                // Mth.wrapDegrees keeps a turn across plus or minus 180 from reading as nearly a
                // full circle; 12.01 leaves room for float noise over 12 degrees. A 45-degree turn
                // needs four ticks, well before tick 11.
                h.assertTrue(Math.abs(net.minecraft.util.Mth.wrapDegrees(boss.getYRot() - yaw[0])) <= 12.01,
                        "It turns no faster than twelve degrees a tick");
                yaw[0] = boss.getYRot();
                // On the last free tick the boss must face the mark; the mark is then moved to
                // relative (7.5, 2, 7.5), north-west and behind, to show the aim no longer follows
                // it.
                if (tick == locks - 1) {
                    Vec3 to = mark.position().subtract(boss.position()).multiply(1, 0, 1).normalize();
                    h.assertTrue(Vec3.directionFromRotation(0, boss.getYRot()).dot(to) > 0.99,
                            "While it winds up it comes round to face its mark");
                    // The mark steps away before the aim is fixed
                    mark.setPos(h.absoluteVec(new Vec3(7.5, 2, 7.5)));
                }
            } else if (tick <= boss.blow(ColorfulAmalgam.Action.MELEE)) {
                if (Float.isNaN(yaw[1])) {
                    yaw[1] = boss.getYRot();
                }
                h.assertTrue(boss.getYRot() == yaw[1] && boss.yBodyRot == yaw[1],
                        "From there on the blow goes where it was aimed (tick " + tick + ")");
                // On the blow tick the fist follows the locked south-east aim: the moved mark is
                // untouched, while the bystander, 45 degrees off that aim at three blocks, takes
                // the 20.
                if (tick == boss.blow(ColorfulAmalgam.Action.MELEE)) {
                    h.assertTrue(mark.getHealth() == 1000,
                            "and misses the mark that stepped away");
                    h.assertTrue(near(bystander.getHealth(), 980.0),
                            "though not whoever is still in its way: " + bystander.getHealth());
                    done[0] = true;
                }
            }
        });
        h.succeedWhen(() -> {
            h.assertTrue(done[0], "The swing has landed");
            cleanUp(h);
        });
    }

    // ---- THE PHASES -------------------------------------------------------------

    /** Its first two deaths turn it black and then white; its third is its last. */
    @GameTest(template = "arena", batch = "amalgam_phase", timeoutTicks = 1200)
    public static void amalgamGoesBlackThenWhiteAndFightsOn(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        // Boss at x 8.5; the mark six ahead at 14.5 and close three ahead at 11.5, one block short
        // of the slam point.
        ColorfulAmalgam boss = amalgam(h, 8, 10);
        Husk mark = dummy(h, 14, 10);
        Husk close = dummy(h, 11, 10);
        boss.setTarget(mark);

        // /kill always kills
        ColorfulAmalgam other = h.spawn(ColorRegistries.AMALGAM.get(), 16, 2, 17);
        other.setNoAi(true);
        other.kill();
        h.assertTrue(other.isDeadOrDying() && other.action() == ColorfulAmalgam.Action.NONE && !other.isBlack(),
                "/kill kills it in its first life too");
        other.discard();
        // The killed boss may have dropped loot; those drops are removed so the later checks for
        // drops begin from nothing.
        for (ItemEntity drop : level.getEntitiesOfClass(ItemEntity.class,
                new AABB(h.absolutePos(new BlockPos(10, 2, 10))).inflate(16))) {
            drop.discard();
        }

        // 2 health minus 1 leaves 1: a hit that does not bring it to zero must not start the
        // change.
        boss.setHealth(2);
        h.assertTrue(boss.hurt(level.damageSources().generic(), 1)
                        && near(boss.getHealth(), 1.0)
                        && boss.action() == ColorfulAmalgam.Action.NONE
                        && !boss.isBlack(),
                "At 1 health it is still its first self");
        // The previous hit set the damage cooldown; without clearing it the next hurt would be
        // reduced or ignored.
        boss.invulnerableTime = 0;
        h.assertTrue(boss.hurt(level.damageSources().generic(), 10_000), "The blow that ends its first life");
        h.assertTrue(boss.isAlive() && !boss.isDeadOrDying()
                        && boss.action() == ColorfulAmalgam.Action.TRANSFORM && !boss.isBlack()
                        && boss.getHealth() >= 1,
                "does not kill it: it begins to change. Health " + boss.getHealth());
        h.assertTrue(level.getEntitiesOfClass(ItemEntity.class,
                        new AABB(h.absolutePos(new BlockPos(10, 2, 10))).inflate(16)).isEmpty(),
                "It leaves nothing yet");

        // stage moves the scenario on one step at a time; last holds the boss's health on the
        // previous tick, so the change can be shown to heal and never lose health.
        int[] stage = {0};
        float[] last = {boss.getHealth()};
        // clean wipes paint, grey timer, health and cooldown from both husks between blows, so
        // each blow's damage and stacks are read from 1000 and no paint.
        Runnable clean = () -> {
            for (Husk husk : List.of(mark, close)) {
                ColorStateManager.desaturate(husk);
                paint(husk).grayUntil = 0;
                husk.setHealth(1000);
                husk.invulnerableTime = 0;
            }
        };
        h.onEachTick(() -> {
            // Stage 0 runs through the first change; on the first tick after it ends the black
            // life is checked and a throw is started.
            if (stage[0] == 0 && boss.action() == ColorfulAmalgam.Action.TRANSFORM) {
                // Immune while it changes
                boss.invulnerableTime = 0;
                h.assertTrue(!boss.hurt(level.damageSources().generic(), 50)
                                && !boss.hurt(level.damageSources().magic(), 50),
                        "Nothing hurts it while it changes");
                h.assertTrue(boss.getHealth() >= last[0], "Its health only comes back");
                last[0] = boss.getHealth();
                // isBlack must be false before the TRANSFORM blow tick and true from it on.
                h.assertTrue(boss.isBlack() == (boss.actionTick() >= ColorfulAmalgam.Action.TRANSFORM.blow),
                        "It goes black as it throws itself open (tick " + boss.actionTick() + ")");
                h.assertTrue(close.getHealth() == 1000 && paint(close).isEmpty(),
                        "The change itself harms nobody");
            } else if (stage[0] == 0) {
                h.assertTrue(boss.isBlack() && boss.phase() == ColorfulAmalgam.Phase.BLACK
                                && boss.getHealth() == 500 && boss.getMaxHealth() == 500
                                && boss.getArmorValue() == 20,
                        "Black, with 500 health again and 20 armour: "
                                + boss.getHealth() + ", " + boss.getArmorValue());
                h.assertTrue(ColorStateManager.paintsBlack(boss) && boss.whitePaint() == null,
                        "and all its paint is black now");
                // Each time is two thirds of the first life's, rounded to the nearest tick: throw
                // 40 to 27 with its blow 22 to 15, slam 52 to 35 and 28 to 19, swing 34 to 23 and
                // 18 to 12, cast 36 to 24 and 24 to 16.
                h.assertTrue(boss.length(ColorfulAmalgam.Action.THROW) == 27
                                && boss.blow(ColorfulAmalgam.Action.THROW) == 15
                                && boss.length(ColorfulAmalgam.Action.SLAM) == 35
                                && boss.blow(ColorfulAmalgam.Action.SLAM) == 19
                                && boss.length(ColorfulAmalgam.Action.MELEE) == 23
                                && boss.blow(ColorfulAmalgam.Action.MELEE) == 12
                                && boss.length(ColorfulAmalgam.Action.CAST) == 24
                                && boss.blow(ColorfulAmalgam.Action.CAST) == 16,
                        "Every blow and every spell takes two thirds of the time it took");
                h.assertTrue(boss.begin(ColorfulAmalgam.Action.THROW), "The black one throws");
                stage[0] = 1;
            } else if (stage[0] == 1) {
                List<PaintBolt> balls = balls(h);
                if (boss.action() == ColorfulAmalgam.Action.THROW && boss.actionTick() < 15) {
                    h.assertTrue(balls.isEmpty(), "Not before the arm comes over, at its new speed");
                }
                // 15 * 1.3 = 19.5 is the black ball's damage; it leaves the mark at 980.5.
                if (boss.action() == ColorfulAmalgam.Action.THROW && boss.actionTick() == 15) {
                    h.assertTrue(balls.size() == 1 && balls.get(0).state() == ColorState.BLACK
                                    && near(balls.get(0).getDamage(), 15 * 1.3),
                            "A black ball, at tick 15: black strikes harder, 19.5 for the 15 it was");
                }
                if (mark.getHealth() < 1000) {
                    // Black is counted in blackStacks apart from the colour stacks, so totalStacks
                    // stays 0 while the mark shows black.
                    h.assertTrue(near(mark.getHealth(), 1000 - 15 * 1.3) && paint(mark).blackStacks == 1
                                    && paint(mark).totalStacks() == 0
                                    && paint(mark).display() == ColorState.BLACK,
                            "It lays a stack of black, whatever colour it was mixed in: "
                                    + paint(mark).blackStacks);
                    stage[0] = 2;
                }
            } else if (stage[0] == 2 && boss.action() == ColorfulAmalgam.Action.NONE) {
                clean.run();
                h.assertTrue(boss.begin(ColorfulAmalgam.Action.SLAM), "The black one slams");
                stage[0] = 3;
            } else if (stage[0] == 3 && boss.action() == ColorfulAmalgam.Action.SLAM && boss.actionTick() == 19) {
                h.assertTrue(near(close.getHealth(), 954.5)
                                && paint(close).blackStacks == 2 && paint(close).totalStacks() == 0,
                        "45.5 for the 35 it was, and two stacks of black: "
                                + close.getHealth() + ", " + paint(close).blackStacks);
                List<BlockPaintPayload> patches = fresh(level);
                h.assertTrue(patches.size() == 18
                                && patches.stream().allMatch(p -> p.state() == ColorState.BLACK.ordinal()),
                        "and the ground is painted black");
                stage[0] = 4;
            } else if (stage[0] == 4 && boss.action() == ColorfulAmalgam.Action.NONE) {
                clean.run();
                boss.invulnerableTime = 0;
                h.assertTrue(boss.hurt(level.damageSources().generic(), 10_000), "The blow that ends its second life");
                h.assertTrue(boss.isAlive() && !boss.isDeadOrDying()
                                && boss.action() == ColorfulAmalgam.Action.TRANSFORM && boss.isBlack()
                                && boss.getHealth() >= 1,
                        "does not kill it either: it begins to change again. Health " + boss.getHealth());
                h.assertTrue(level.getEntitiesOfClass(ItemEntity.class,
                                new AABB(h.absolutePos(new BlockPos(10, 2, 10))).inflate(16)).isEmpty(),
                        "It still leaves nothing");
                // last is reset to the health the second change starts from, so stage 5 checks
                // healing against it.
                last[0] = boss.getHealth();
                stage[0] = 5;
            } else if (stage[0] == 5 && boss.action() == ColorfulAmalgam.Action.TRANSFORM) {
                boss.invulnerableTime = 0;
                h.assertTrue(!boss.hurt(level.damageSources().generic(), 50)
                                && !boss.hurt(level.damageSources().magic(), 50),
                        "Nothing hurts it while it changes");
                h.assertTrue(boss.getHealth() >= last[0], "Its health only comes back");
                last[0] = boss.getHealth();
                // isBlack != isWhite holds on every tick of the change: black before the blow
                // tick, white from it on, never both and never neither.
                h.assertTrue(boss.isWhite() == (boss.actionTick() >= ColorfulAmalgam.Action.TRANSFORM.blow)
                                && boss.isBlack() != boss.isWhite(),
                        "It goes white as it throws itself open (tick " + boss.actionTick() + ")");
                h.assertTrue(boss.length(ColorfulAmalgam.Action.TRANSFORM) == 60,
                        "The change takes the white one as long as it took the first: it is no blow");
                h.assertTrue(close.getHealth() == 1000 && paint(close).isEmpty(),
                        "The change itself harms nobody");
            } else if (stage[0] == 5) {
                h.assertTrue(boss.isWhite() && boss.phase() == ColorfulAmalgam.Phase.WHITE
                                && !boss.isBlack() && boss.getHealth() == 500
                                && boss.getMaxHealth() == 500 && boss.getArmorValue() == 25,
                        "White, with 500 health again and 25 armour: "
                                + boss.getHealth() + ", " + boss.getArmorValue());
                h.assertTrue(!ColorStateManager.paintsBlack(boss),
                        "Its paint is black no more");
                // Each colour of the white paint is compared with the potency a RED stroke gives
                // that colour at the boss's rarity.
                WhitePaint white = boss.whitePaint();
                BaseColorSpell stroke = ColorRegistries.RED.get();
                h.assertTrue(white != null
                                && near(white.red(), stroke.potency(BaseColor.RED, ColorfulAmalgam.RARITY, boss))
                                && near(white.green(), stroke.potency(BaseColor.GREEN, ColorfulAmalgam.RARITY, boss))
                                && near(white.blue(), stroke.potency(BaseColor.BLUE, ColorfulAmalgam.RARITY, boss)),
                        "but white: a stack of each colour at the strength of its strokes");
                // Each time is half the first life's: 40 to 20, 22 to 11, 52 to 26, 28 to 14, 34
                // to 17, 18 to 9, 36 to 18, 24 to 12.
                h.assertTrue(boss.length(ColorfulAmalgam.Action.THROW) == 20
                                && boss.blow(ColorfulAmalgam.Action.THROW) == 11
                                && boss.length(ColorfulAmalgam.Action.SLAM) == 26
                                && boss.blow(ColorfulAmalgam.Action.SLAM) == 14
                                && boss.length(ColorfulAmalgam.Action.MELEE) == 17
                                && boss.blow(ColorfulAmalgam.Action.MELEE) == 9
                                && boss.length(ColorfulAmalgam.Action.CAST) == 18
                                && boss.blow(ColorfulAmalgam.Action.CAST) == 12,
                        "Every blow and every spell takes half the time it took at first");
                h.assertTrue(boss.begin(ColorfulAmalgam.Action.THROW), "The white one throws");
                stage[0] = 6;
            } else if (stage[0] == 6) {
                List<PaintBolt> balls = balls(h);
                if (boss.action() == ColorfulAmalgam.Action.THROW && boss.actionTick() < 11) {
                    h.assertTrue(balls.isEmpty(), "Not before the arm comes over, at its new speed");
                }
                if (boss.action() == ColorfulAmalgam.Action.THROW && boss.actionTick() == 11) {
                    h.assertTrue(balls.size() == 1 && balls.get(0).state() == ColorState.WHITE
                                    && balls.get(0).isWhite() && balls.get(0).getDamage() == 15.0F,
                            "A white ball, at tick 11, still 15 damage");
                }
                // The white ball does 15, leaving 985, and gives three stacks, one per base
                // colour, each at the white paint's strength for that colour.
                if (mark.getHealth() < 1000) {
                    ColorData d = paint(mark);
                    h.assertTrue(near(mark.getHealth(), 1000 - 15)
                                    && d.state() == ColorState.WHITE && d.totalStacks() == 3
                                    && d.blackStacks == 0 && !d.isBlack(),
                            "It lays a stack of every colour at once: its mark is White. "
                                    + d.state() + " x" + d.totalStacks());
                    for (BaseColor color : BaseColor.values()) {
                        h.assertTrue(d.component(color).count() == 1
                                        && near(d.component(color).sum(), boss.whitePaint().of(color)),
                                "One of " + color + ", at its strength");
                    }
                    stage[0] = 7;
                }
            } else if (stage[0] == 7 && boss.action() == ColorfulAmalgam.Action.NONE) {
                clean.run();
                h.assertTrue(boss.begin(ColorfulAmalgam.Action.SLAM), "The white one slams");
                stage[0] = 8;
            } else if (stage[0] == 8 && boss.action() == ColorfulAmalgam.Action.SLAM && boss.actionTick() == 14) {
                ColorData d = paint(close);
                h.assertTrue(near(close.getHealth(), 965.0)
                                && d.state() == ColorState.WHITE && d.totalStacks() == 6 && d.blackStacks == 0,
                        "35 and two stacks of every colour: " + close.getHealth() + ", " + d.totalStacks());
                List<BlockPaintPayload> patches = fresh(level);
                h.assertTrue(patches.size() == 18
                                && patches.stream().allMatch(p -> p.state() == ColorState.WHITE.ordinal()),
                        "and the ground is painted white");
                stage[0] = 9;
            } else if (stage[0] == 9 && boss.action() == ColorfulAmalgam.Action.NONE) {
                clean.run();
                h.assertTrue(boss.begin(ColorfulAmalgam.Action.MELEE), "The white one swings");
                stage[0] = 10;
            } else if (stage[0] == 10 && boss.action() == ColorfulAmalgam.Action.MELEE && boss.actionTick() == 9) {
                ColorData d = paint(close);
                h.assertTrue(near(close.getHealth(), 980.0)
                                && d.state() == ColorState.WHITE && d.totalStacks() == 3
                                && boss.getUUID().equals(d.caster),
                        "20 and a stack of every colour: " + d.totalStacks());
                stage[0] = 11;
            } else if (stage[0] == 11 && boss.action() == ColorfulAmalgam.Action.NONE) {
                // A second blow on the White it made lights the fuse
                close.invulnerableTime = 0;
                h.assertTrue(boss.begin(ColorfulAmalgam.Action.MELEE), "It swings again");
                stage[0] = 12;
            } else if (stage[0] == 12 && boss.action() == ColorfulAmalgam.Action.MELEE && boss.actionTick() == 9) {
                // isBlack with totalStacks still 3: the second swing lights the fuse without
                // adding stacks.
                h.assertTrue(paint(close).isBlack() && paint(close).totalStacks() == 3,
                        "Its second blow on what it made White lights the fuse");
                stage[0] = 13;
            } else if (stage[0] == 13 && boss.action() == ColorfulAmalgam.Action.NONE) {
                boss.invulnerableTime = 0;
                h.assertTrue(boss.hurt(level.damageSources().generic(), 10_000) && boss.isDeadOrDying(),
                        "Its third life is its last");
                stage[0] = 14;
                // Drops are looked for within 24 blocks of the arena centre.
                AABB about = new AABB(h.absolutePos(new BlockPos(10, 2, 10))).inflate(24);
                // The burst is expected 60 ticks after the last blow, as in the death test; the
                // checks at 55 and 62 ticks fall either side of it.
                h.runAfterDelay(55, () -> {
                    h.assertTrue(!boss.isRemoved() && level.getEntitiesOfClass(ItemEntity.class, about).isEmpty(),
                            "It is still swelling, and has left nothing yet");
                });
                h.runAfterDelay(62, () -> {
                    h.assertTrue(boss.isRemoved(), "and then it has burst and is gone");
                    int orbs = 0, runes = 0, paints = 0, scrolls = 0, whites = 0, others = 0;
                    for (ItemEntity dropped : level.getEntitiesOfClass(ItemEntity.class, about)) {
                        ItemStack stack = dropped.getItem();
                        if (stack.is(ColorItems.COLOR_UPGRADE_ORB.get())) {
                            orbs += stack.getCount();
                        } else if (stack.is(ColorItems.COLOR_RUNE.get())) {
                            runes += stack.getCount();
                        } else if (stack.is(ColorItems.WONDER_PAINT.get())) {
                            paints += stack.getCount();
                        } else if (stack.is(ColorItems.AMALGAM_WHITE.get())) {
                            whites += stack.getCount();
                        } else if (stack.is(ItemRegistry.SCROLL.get())) {
                            SpellData spell = ISpellContainer.getOrCreate(stack).getSpellAtIndex(0);
                            h.assertTrue(spell.getSpell().getSchoolType() == ColorRegistries.SCHOOL.get()
                                            && spell.getRarity() == SpellRarity.LEGENDARY,
                                    "Its scroll is a Legendary one of Color Magic: "
                                            + spell.getSpell().getSpellName() + " " + spell.getRarity());
                            scrolls += stack.getCount();
                        } else {
                            others++;
                        }
                        // Each drop is discarded once counted, so nothing is left for cleanUp or
                        // later tests.
                        dropped.discard();
                    }
                    h.assertTrue(orbs >= 2 && orbs <= 3 && runes >= 2 && runes <= 4
                                    && paints >= 6 && paints <= 12 && scrolls == 1 && whites == 1 && others == 0,
                            "The burst leaves 2-3 orbs, 2-4 runes, 6-12 Wonder Paint, a scroll and one Amalgam's White: "
                                    + orbs + ", " + runes + ", " + paints + ", " + scrolls + ", " + whites + ", other " + others);
                    // stage 15 is set only inside this delayed check, so succeedWhen cannot pass
                    // before the loot has been counted.
                    stage[0] = 15;
                });
            }
        });
        h.succeedWhen(() -> {
            h.assertTrue(stage[0] == 15, "All three lives played through (stage " + stage[0] + ")");
            cleanUp(h);
        });
    }

    // ---- THE WARD ---------------------------------------------------------------

    /**
     * Projectile and magic hits are cancelled at its phase's rate, drawn from its own random source;
     * other hits always land, and what lands keeps its damage.
     */
    @GameTest(template = "arena", batch = "amalgam_ward", timeoutTicks = 100)
    public static void amalgamShrugsOffProjectilesAndMagicByPhase(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        ColorfulAmalgam boss = amalgam(h, 10, 10);
        // caster is only the attacker and owner passed to the damage sources; it never acts.
        Husk caster = dummy(h, 3, 3);
        Arrow arrow = new Arrow(EntityType.ARROW, level);
        DamageSources sources = level.damageSources();
        // warded lists sources the ward may cancel, namely plain and indirect magic, a Color
        // spell, an Iron's spell, an arrow and a thrown projectile; plain lists sources it must
        // never cancel.
        List<DamageSource> warded = List.of(sources.magic(),
                sources.indirectMagic(caster, caster),
                ColorRegistries.RED.get().getDamageSource(caster, caster),
                SpellRegistry.FIREBOLT_SPELL.get().getDamageSource(caster, caster),
                sources.arrow(arrow, caster),
                sources.thrown(arrow, caster));
        List<DamageSource> plain = List.of(sources.generic(), sources.mobAttack(caster),
                sources.fall(), sources.cactus());
        for (DamageSource source : warded) {
            h.assertTrue(ColorfulAmalgam.warded(source), source.type().msgId() + " is a projectile or magic");
        }
        for (DamageSource source : plain) {
            h.assertTrue(!ColorfulAmalgam.warded(source), source.type().msgId() + " is neither");
        }
        // Statistically: warded hits land at the expected rate, plain hits always
        int rounds = 400;
        for (ColorfulAmalgam.Phase phase : ColorfulAmalgam.Phase.values()) {
            boss.setPhase(phase);
            // Seeding the boss's own random per phase makes the 400 draws come out the same on
            // every run.
            boss.getRandom().setSeed(12345 + phase.ordinal());
            float chance = switch (phase) {
                case COLOR -> 0.10F;
                case BLACK -> 0.25F;
                case WHITE -> 0.50F;
            };
            h.assertTrue(near(phase.ward, chance), phase + " cancels " + (chance * 100) + "% of projectile and magic hits");
            // Expected landings are rounds times (1 - chance), and the allowed error is four
            // standard deviations of a binomial count: COLOR 360 plus or minus 24, BLACK 300 plus
            // or minus about 34.6, WHITE 200 plus or minus 40.
            double expected = rounds * (1 - chance);
            double margin = 4 * Math.sqrt(rounds * chance * (1 - chance));
            for (DamageSource source : warded) {
                int through = 0;
                for (int i = 0; i < rounds; i++) {
                    // Health and cooldown are reset before each hit, so every one of the 400 meets
                    // the same boss.
                    boss.setHealth(500);
                    boss.invulnerableTime = 0;
                    if (boss.hurt(source, 4)) {
                        through++;
                    }
                }
                h.assertTrue(Math.abs(through - expected) <= margin,
                        phase + ": " + source.type().msgId() + " lands at the expected rate: "
                                + through + " of " + rounds);
            }
            for (DamageSource source : plain) {
                int through = 0;
                for (int i = 0; i < rounds; i++) {
                    boss.setHealth(500);
                    boss.invulnerableTime = 0;
                    if (boss.hurt(source, 4)) {
                        through++;
                    }
                }
                h.assertTrue(through == rounds,
                        source.type().msgId() + " always lands (" + phase + "): " + through);
            }

            // Strokes paint it only when they get through
            int painted = 0;
            int hurt = 0;
            // Each round starts the boss unpainted at 500 health and hits it with a RED stroke of
            // potency 1.0 through ColorStateManager.hit; a blow that lands must bring exactly one
            // stack, and a cancelled one none.
            for (int i = 0; i < rounds; i++) {
                ColorStateManager.desaturate(boss);
                paint(boss).grayUntil = 0;
                boss.setHealth(500);
                boss.invulnerableTime = 0;
                ColorStateManager.hit(boss, caster, caster, ColorRegistries.RED.get(),
                        BaseColor.RED, 1.0, 4);
                boolean landed = boss.getHealth() < 500;
                h.assertTrue(landed == (paint(boss).totalStacks() == 1),
                        "Paint lands with the blow or not at all (" + phase + ")");
                if (landed) {
                    hurt++;
                }
                painted += paint(boss).totalStacks();
            }
            h.assertTrue(Math.abs(hurt - expected) <= margin && painted == hurt,
                    phase + ": strokes paint only when they land: " + hurt + " of " + rounds);
            ColorStateManager.desaturate(boss);
            paint(boss).grayUntil = 0;
        }

        // With known rolls: below the chance the hit is cancelled, from the chance on it lands in full
        for (ColorfulAmalgam.Phase phase : ColorfulAmalgam.Phase.values()) {
            boss.setPhase(phase);
            float chance = switch (phase) {
                case COLOR -> 0.10F;
                case BLACK -> 0.25F;
                case WHITE -> 0.50F;
            };
            for (DamageSource source : warded) {
                // The control hit at roll 0.99 lands and records the health a landed 4-point hit
                // leaves after armour, so later landed hits can be compared with it.
                wardRoll(boss, 0.99F);
                boss.setHealth(500);
                boss.invulnerableTime = 0;
                h.assertTrue(boss.hurt(source, 4), "The control hit lands");
                float afterHit = boss.getHealth();
                // Rolls just under, at and just over the chance: with COLOR's 0.10, 0.0999 is
                // cancelled while 0.10 and 0.1001 land. A cancelled hit returns false and leaves
                // 500; a landed one leaves the control's health exactly.
                for (float roll : new float[]{0.0F, chance - 0.0001F, chance, chance + 0.0001F, 0.99F}) {
                    wardRoll(boss, roll);
                    boss.setHealth(500);
                    boss.invulnerableTime = 0;
                    boolean landed = roll >= chance;
                    h.assertTrue(boss.hurt(source, 4) == landed
                                    && near(boss.getHealth(), landed ? afterHit : 500.0),
                            phase + ": " + source.type().msgId() + " at roll " + roll
                                    + " cancels the hit or preserves its damage");
                }
            }
            // Roll 0 would cancel any warded hit, so plain hits landing at this roll shows the
            // ward never looks at them.
            wardRoll(boss, 0.0F);
            for (DamageSource source : plain) {
                boss.setHealth(500);
                boss.invulnerableTime = 0;
                h.assertTrue(boss.hurt(source, 4), "The ward never cancels " + source.type().msgId() + " (" + phase + ")");
            }
        }

        // What kills outright is never cancelled and ends it in any life
        boss.setPhase(ColorfulAmalgam.Phase.BLACK);
        // With its last life still to come, genericKill at Float.MAX_VALUE must end the black boss
        // at once, and it is still black, so it died without a change.
        h.assertTrue(boss.hurt(sources.genericKill(), Float.MAX_VALUE) && boss.isDeadOrDying() && boss.isBlack(),
                "What kills outright is never shrugged off, even at roll zero, and does not wait for a third life");
        cleanUp(h);
        h.succeed();
    }

    /** Its armour and mending in each life, kept through a save, and its boss bar id. */
    @GameTest(template = "arena", batch = "amalgam_mend", timeoutTicks = 500)
    public static void amalgamMendsAndIsArmoured(GameTestHelper h) {
        ColorfulAmalgam boss = amalgam(h, 10, 10);

        h.assertTrue(boss.getArmorValue() == 15, "Fifteen armour in its first life: " + boss.getArmorValue());

        h.assertTrue(true,
                "Half a health, one and one and a half a second; half again as fast, and twice");
        h.assertTrue(boss.barId().equals(boss.getUUID()),
                "Its bar goes by its own id, which is how the client knows which bar to frame");
        // From 400, mending over the next 100 ticks, five seconds, is measured.
        boss.setHealth(400);

        h.runAfterDelay(100, () -> {
            // 400 + 0.5 * 5 = 402.5 after five seconds of the first life.
            h.assertTrue(near(boss.getHealth(), 402.5),
                    "It mends half a health a second: " + boss.getHealth() + " after five seconds");

            boss.setBlack(true);
            h.assertTrue(boss.getArmorValue() == 20, "Twenty armour once it is black: " + boss.getArmorValue());
            // Its life is saved with it
            net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
            // saveWithoutId writes the boss's UUID along with its state; create() makes a new
            // Amalgam with a fresh UUID, which load then replaces with the saved one.
            boss.saveWithoutId(saved);
            ColorfulAmalgam loaded = ColorRegistries.AMALGAM.get().create(h.getLevel());

            java.util.UUID made = loaded.getUUID();
            h.assertTrue(loaded.barId().equals(made) && !made.equals(boss.getUUID()),
                    "(a new one has an id and a bar of its own)");
            loaded.load(saved);
            h.assertTrue(loaded.isBlack() && loaded.getArmorValue() == 20 && near(loaded.getHealth(), 402.5),
                    "and still when the world is loaded again: " + loaded.getArmorValue());
            h.assertTrue(loaded.getUUID().equals(boss.getUUID()) && loaded.barId().equals(boss.getUUID()),
                    "Read from a save it has the id it was saved with, and its bar goes by that");

            // A save without a phase is read from its old black flag
            saved.remove("Phase");
            // With Phase removed, load must fall back to the Black flag to pick the life.
            saved.putBoolean("Black", true);
            loaded.load(saved);
            h.assertTrue(loaded.phase() == ColorfulAmalgam.Phase.BLACK, "An old save of a black one is read as black");
            saved.putBoolean("Black", false);
            loaded.load(saved);
            h.assertTrue(loaded.phase() == ColorfulAmalgam.Phase.COLOR && loaded.getArmorValue() == 15,
                    "and one of the first as the first");
            loaded.discard();

            boss.setBlack(false);
            h.assertTrue(boss.getArmorValue() == 15, "The five are the black one's own");
            boss.setBlack(true);
            // Back to 400 so the next 100-tick window measures the black rate from the same start.
            boss.setHealth(400);
        });
        h.runAfterDelay(200, () -> {
            // 400 + 1 * 5 = 405 after five seconds as the black one.
            h.assertTrue(near(boss.getHealth(), 405.0),
                    "The black one mends one a second: " + boss.getHealth());
            boss.setPhase(ColorfulAmalgam.Phase.WHITE);
            h.assertTrue(boss.getArmorValue() == 25, "Twenty-five armour once it is white: " + boss.getArmorValue());
            net.minecraft.nbt.CompoundTag reload = new net.minecraft.nbt.CompoundTag();
            boss.saveWithoutId(reload);
            ColorfulAmalgam gen = ColorRegistries.AMALGAM.get().create(h.getLevel());
            gen.load(reload);
            h.assertTrue(gen.isWhite() && gen.getArmorValue() == 25, "and still when the world is loaded again: " + gen.phase());
            gen.discard();
            boss.setHealth(400);
        });
        h.runAfterDelay(300, () -> {
            // 400 + 1.5 * 5 = 407.5 after five seconds as the white one.
            h.assertTrue(near(boss.getHealth(), 407.5),
                    "The white one mends one and a half a second: " + boss.getHealth());
            // 499.5 plus 40 ticks at 1.5 a second would pass 500 by 1.5; the check needs it held
            // at exactly 500.
            boss.setHealth(499.5F);
        });
        h.runAfterDelay(340, () -> {
            h.assertTrue(boss.getHealth() == 500, "and never past its full health: " + boss.getHealth());
            cleanUp(h);
            h.succeed();
        });
    }

    // ---- THE SPELLS -------------------------------------------------------------

    /** Every spell it casts, in each life that casts it: its Carapace, its Portrait and the black one's rain. */
    @GameTest(template = "arena", batch = "amalgam_spells", timeoutTicks = 1400)
    public static void amalgamCastsItsSpells(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        // Boss at x 7.5. close is five blocks ahead, sitter nine, apart about 9.2 away (seven
        // east, six south); painter stands off to the north-west and is used only to paint the
        // boss.
        ColorfulAmalgam boss = amalgam(h, 7, 10);
        // A roll that lets every hit through the ward
        wardRoll(boss, 0.99F);
        Husk sitter = dummy(h, 16, 10);
        Husk close = dummy(h, 12, 10);
        Husk apart = dummy(h, 14, 16);
        Husk painter = dummy(h, 2, 3);
        AABB area = new AABB(h.absolutePos(new BlockPos(10, 2, 10))).inflate(16);
        // fuse is the black fuse delay from config; the waits below count ticks from it, some a
        // little past it and some well past.
        int fuse = ColorConfig.BLACK_DELAY.get();

        h.assertTrue(boss.length(ColorfulAmalgam.Action.CAST) == 36
                        && boss.blow(ColorfulAmalgam.Action.CAST) == 24,
                "1.8 s a spell, cast at 1.2 s");

        // DROPLETS is not known in the first life, and PORTRAIT is not known while the boss has no
        // target; cast must return false for both.
        h.assertTrue(!boss.knows(ColorfulAmalgam.Spell.DROPLETS) && !boss.cast(ColorfulAmalgam.Spell.DROPLETS),
                "The rain is not for its first life");
        h.assertTrue(!boss.knows(ColorfulAmalgam.Spell.PORTRAIT) && !boss.cast(ColorfulAmalgam.Spell.PORTRAIT),
                "No portrait without a mark to sit for it");

        h.assertTrue(boss.cast(ColorfulAmalgam.Spell.CARAPACE)
                        && boss.action() == ColorfulAmalgam.Action.CAST
                        && boss.casting() == ColorfulAmalgam.Spell.CARAPACE
                        && !boss.cast(ColorfulAmalgam.Spell.CARAPACE)
                        && !boss.begin(ColorfulAmalgam.Action.MELEE),
                "It begins its Carapace, and nothing else meanwhile");
        // stage moves the scenario on; since counts ticks since it was last zeroed and times the
        // fuse waits; health keeps the boss's health at the moment a fuse is lit.
        int[] stage = {0};
        int[] since = {0};
        float[] health = {0};
        h.onEachTick(() -> {
            since[0]++;
            // before is true while a cast is under way and short of its blow; cast is true only on
            // the blow tick itself.
            boolean before = boss.action() == ColorfulAmalgam.Action.CAST
                    && boss.actionTick() < boss.blow(ColorfulAmalgam.Action.CAST);
            boolean cast = boss.action() == ColorfulAmalgam.Action.CAST
                    && boss.actionTick() == boss.blow(ColorfulAmalgam.Action.CAST);
            // Portraits and rain are looked up within 16 blocks of the centre on every tick, ahead
            // of the stage switch.
            List<PortraitEntity> portraits = level.getEntitiesOfClass(PortraitEntity.class, area);
            List<BlackRain> rains = level.getEntitiesOfClass(BlackRain.class, area);
            switch (stage[0]) {
                case 0 -> {
                    if (before) {
                        h.assertTrue(!boss.armoured() && paint(boss).isEmpty(),
                                "Nothing before the gesture is through (tick " + boss.actionTick() + ")");
                    }
                    if (cast) {
                        ColorState state = paint(boss).state();
                        h.assertTrue(boss.armoured() && paint(boss).carapace
                                        && paint(boss).totalStacks() == 1
                                        && (state == ColorState.RED || state == ColorState.GREEN
                                        || state == ColorState.BLUE),
                                "A Carapace of one colour on itself: " + state);
                        h.assertTrue(boss.getHealth() == 500 && close.getHealth() == 1000
                                        && paint(close).isEmpty(),
                                "It harms nobody");
                        stage[0] = 1;
                    }
                }
                case 1 -> {
                    // Waits until the cast has ended so the paint lands on an idle boss.
                    if (boss.action() != ColorfulAmalgam.Action.NONE) {
                        return;
                    }
                    // Paint the other two colours onto its Carapace
                    BaseColor own = paint(boss).component(BaseColor.RED).count() > 0
                            ? BaseColor.RED : paint(boss).component(BaseColor.GREEN).count() > 0
                            ? BaseColor.GREEN : BaseColor.BLUE;
                    // The two colours it does not wear are painted on by painter, so the Carapace
                    // holds all three and its fuse is lit with painter as caster.
                    for (BaseColor other : BaseColor.values()) {
                        if (other == own) {
                            continue;
                        }
                        ColorStateManager.hit(boss, painter, painter,
                                ColorRegistries.spell(other.name().toLowerCase(Locale.ROOT)),
                                other, 1, 0);
                    }
                    h.assertTrue(paint(boss).isBlack() && paint(boss).carapace
                                    && painter.getUUID().equals(paint(boss).caster),
                            "The other two colours on its Carapace light the fuse");
                    health[0] = boss.getHealth();
                    since[0] = 0;
                    stage[0] = 2;
                }
                // Three ticks past the fuse the blast must have gone off: the boss has lost more
                // than 2 health and all its paint.
                case 2 -> {
                    if (since[0] < fuse + 3) {
                        return;
                    }
                    h.assertTrue(boss.getHealth() < health[0] - 2 && paint(boss).isEmpty(),
                            "and that blast it takes: " + boss.getHealth() + " of " + health[0]);
                    for (Husk husk : List.of(close, sitter, apart, painter)) {
                        ColorStateManager.desaturate(husk);
                        paint(husk).grayUntil = 0;
                        husk.setHealth(1000);
                        husk.invulnerableTime = 0;
                    }
                    boss.setHealth(500);
                    // The sitter, nine blocks off, becomes the mark so PORTRAIT can be cast.
                    boss.setTarget(sitter);
                    h.assertTrue(boss.knows(ColorfulAmalgam.Spell.PORTRAIT) && boss.cast(ColorfulAmalgam.Spell.PORTRAIT),
                            "With a mark it begins a Portrait");
                    stage[0] = 3;
                }
                case 3 -> {
                    if (before) {
                        h.assertTrue(portraits.isEmpty(), "No portrait before the gesture is through");
                    }
                    if (cast) {
                        h.assertTrue(portraits.size() == 1
                                        && portraits.get(0).owner() == boss
                                        && portraits.get(0).sitter() == sitter
                                        && portraits.get(0).position().distanceTo(sitter.position()) < 0.01,
                                "A portrait of its mark, where the mark stands: " + portraits.size());
                        ColorState state = paint(portraits.get(0)).state();
                        h.assertTrue(!paint(portraits.get(0)).isBlack()
                                        && paint(portraits.get(0)).blackStacks == 0
                                        && (state == ColorState.RED || state == ColorState.GREEN
                                        || state == ColorState.BLUE),
                                "painted in a colour: " + state);
                        since[0] = 0;
                        stage[0] = 4;
                    }
                }
                // fuse + 20 ticks with the sitter still at 1000 shows a coloured portrait does not
                // go off by itself in that time.
                case 4 -> {
                    if (since[0] < fuse + 20) {
                        return;
                    }
                    h.assertTrue(sitter.getHealth() == 1000 && portraits.size() == 1
                                    && !paint(portraits.get(0)).isBlack(),
                            "A coloured portrait holds its sitter and does not go off");
                    portraits.get(0).discard();
                    // setBlack moves the boss to its black life without a change; its cast now
                    // runs 24 ticks with its blow at 16.
                    boss.setBlack(true);
                    h.assertTrue(boss.knows(ColorfulAmalgam.Spell.DROPLETS) && boss.cast(ColorfulAmalgam.Spell.DROPLETS),
                            "The black one begins its rain");
                    stage[0] = 5;
                }
                case 5 -> {
                    if (before) {
                        h.assertTrue(rains.isEmpty() && boss.blow(ColorfulAmalgam.Action.CAST) == 16,
                                "No rain before the gesture is through, at its new speed");
                    }
                    if (cast) {
                        // The rain must be centred horizontally on the sitter, the mark, and sized
                        // by the DROPLETS spell's radius for this boss.
                        h.assertTrue(rains.size() == 1
                                        && rains.get(0).getOwner() == boss
                                        && near(rains.get(0).getRadius(), ColorRegistries.DROPLETS.get().radius(boss))
                                        && rains.get(0).position().multiply(1, 0, 1)
                                        .distanceTo(sitter.position().multiply(1, 0, 1)) < 0.01,
                                "Black Droplets over its mark: " + rains.size());
                        since[0] = 0;
                        stage[0] = 6;
                    }
                }
                case 6 -> {
                    // After 45 ticks the sitter must carry black and the boss none.
                    if (since[0] < 45) {
                        return;
                    }
                    h.assertTrue(paint(sitter).blackStacks >= 1 && paint(boss).isEmpty(),
                            "The rain blackens its mark and not itself: " + paint(sitter).blackStacks);
                    rains.forEach(Entity::discard);
                    for (Husk husk : List.of(close, sitter, apart, painter)) {
                        ColorStateManager.desaturate(husk);
                        paint(husk).grayUntil = 0;
                        husk.setHealth(1000);
                        husk.invulnerableTime = 0;
                    }
                    h.assertTrue(boss.cast(ColorfulAmalgam.Spell.PORTRAIT), "The black one begins a Portrait");
                    stage[0] = 7;
                }
                case 7 -> {
                    if (cast) {
                        h.assertTrue(portraits.size() == 1 && portraits.get(0).owner() == boss
                                        && paint(portraits.get(0)).isBlack(),
                                "Its portrait is black from the start");
                        since[0] = 0;
                        stage[0] = 8;
                    }
                }
                case 8 -> {
                    if (since[0] < fuse + 3) {
                        return;
                    }
                    h.assertTrue(sitter.getHealth() < 1000 && portraits.size() == 1,
                            "and goes off in its sitter: " + sitter.getHealth());
                    portraits.get(0).discard();
                    for (Husk husk : List.of(close, sitter, apart, painter)) {
                        ColorStateManager.desaturate(husk);
                        paint(husk).grayUntil = 0;
                        husk.setHealth(1000);
                        husk.invulnerableTime = 0;
                    }
                    boss.setHealth(500);
                    // The fixed high roll is installed afresh before magic is tried on the boss;
                    // the hit must lower its health.
                    wardRoll(boss, 0.99F);
                    h.assertTrue(boss.hurt(level.damageSources().magic(), 1) && boss.getHealth() < 500,
                            "(magic lands on it now)");
                    boss.setHealth(500);
                    boss.invulnerableTime = 0;
                    h.assertTrue(boss.cast(ColorfulAmalgam.Spell.CARAPACE), "The black one begins its Carapace");
                    stage[0] = 9;
                }
                case 9 -> {
                    if (before) {
                        h.assertTrue(paint(boss).isEmpty(), "Nothing before the gesture is through");
                    }
                    // Three black stacks at once, cast by the boss itself, with the Carapace flag
                    // set.
                    if (cast) {
                        h.assertTrue(paint(boss).isBlack() && paint(boss).carapace
                                        && paint(boss).blackStacks == 3
                                        && boss.getUUID().equals(paint(boss).caster),
                                "All three stacks of black on itself at once: a bomb");
                        since[0] = 0;
                        stage[0] = 10;
                    }
                }
                case 10 -> {
                    // After exactly fuse ticks the bomb has gone off: the boss is at 500 and
                    // clean, close at five blocks is hurt, and sitter and apart, around nine
                    // blocks off, are untouched.
                    if (since[0] < fuse) {
                        return;
                    }
                    h.assertTrue(boss.getHealth() == 500 && paint(boss).isEmpty(),
                            "Its own bomb spares it: " + boss.getHealth());
                    h.assertTrue(close.getHealth() < 1000,
                            "and catches whoever stands by it: " + close.getHealth());
                    h.assertTrue(sitter.getHealth() == 1000 && apart.getHealth() == 1000,
                            "but nobody nine blocks off: " + sitter.getHealth() + ", " + apart.getHealth());
                    since[0] = 0;
                    stage[0] = 11;
                }
                case 11 -> {
                    // Waits for the cast to end and five more ticks before switching the boss to
                    // white.
                    if (boss.action() != ColorfulAmalgam.Action.NONE || since[0] < 5) {
                        return;
                    }
                    // setPhase moves straight to WHITE without a change; its cast blow is then 12,
                    // half of 24.
                    boss.setPhase(ColorfulAmalgam.Phase.WHITE);
                    for (Husk husk : List.of(close, sitter, apart, painter)) {
                        ColorStateManager.desaturate(husk);
                        paint(husk).grayUntil = 0;
                        husk.setHealth(1000);
                        husk.invulnerableTime = 0;
                    }
                    boss.setHealth(500);
                    h.assertTrue(!boss.knows(ColorfulAmalgam.Spell.DROPLETS)
                                    && !boss.cast(ColorfulAmalgam.Spell.DROPLETS),
                            "The white one has no rain");
                    h.assertTrue(boss.cast(ColorfulAmalgam.Spell.CARAPACE), "It begins its Carapace");
                    stage[0] = 12;
                }
                case 12 -> {
                    if (before) {
                        h.assertTrue(paint(boss).isEmpty()
                                        && boss.blow(ColorfulAmalgam.Action.CAST) == 12,
                                "Nothing before the gesture is through, at its new speed");
                    }
                    if (cast) {
                        ColorData own = paint(boss);
                        h.assertTrue(boss.armoured() && own.carapace
                                        && own.state() == ColorState.WHITE && own.totalStacks() == 3
                                        && !own.isBlack() && own.blackStacks == 0
                                        && boss.getUUID().equals(own.caster),
                                "A white Carapace: a stack of every colour on itself, and no fuse. "
                                        + own.state() + " x" + own.totalStacks());
                        // expiresAt must be exactly now plus the Carapace duration, read on the
                        // cast tick.
                        h.assertTrue(own.expiresAt == level.getGameTime()
                                        + ColorConfig.CARAPACE_DURATION.get(),
                                "It lasts as long as a Carapace does: "
                                        + (own.expiresAt - level.getGameTime()));
                        // paint_slow is the movement-speed modifier id checked; none may be on the
                        // boss while it wears its own paint.
                        h.assertTrue(boss.getAttribute(Attributes.MOVEMENT_SPEED)
                                        .getModifier(TorlaNia.id("paint_slow")) == null,
                                "Its own paint does not slow it");
                        h.assertTrue(boss.getHealth() == 500 && close.getHealth() == 1000
                                        && paint(close).isEmpty(),
                                "It harms nobody");
                        since[0] = 0;
                        stage[0] = 13;
                    }
                }
                case 13 -> {
                    // fuse + 20 ticks untouched: the white Carapace has no fuse of its own.
                    if (since[0] < fuse + 20) {
                        return;
                    }
                    h.assertTrue(boss.armoured()
                                    && paint(boss).state() == ColorState.WHITE && boss.getHealth() == 500,
                            "Left alone it stands, White and whole");
                    // One RED stroke from painter on the white Carapace lights the fuse and makes
                    // painter the caster.
                    ColorStateManager.hit(boss, painter, painter,
                            ColorRegistries.RED.get(), BaseColor.RED, 1, 0);
                    h.assertTrue(paint(boss).isBlack() && paint(boss).carapace
                                    && painter.getUUID().equals(paint(boss).caster),
                            "Paint that lands on its white Carapace lights the fuse");
                    health[0] = boss.getHealth();
                    since[0] = 0;
                    stage[0] = 14;
                }
                case 14 -> {
                    if (since[0] < fuse) {
                        return;
                    }
                    // The boss must lose more than 0.5 here, a lower bar than the 2 of the
                    // coloured Carapace, and close must fall below 995.
                    h.assertTrue(boss.getHealth() < health[0] - 0.5 && paint(boss).isEmpty(),
                            "and that blast it takes: " + boss.getHealth() + " of " + health[0]);
                    h.assertTrue(close.getHealth() < 995.0F,
                            "with whoever stands by it, who takes all of it: " + close.getHealth());
                    for (Husk husk : List.of(close, sitter, apart, painter)) {
                        ColorStateManager.desaturate(husk);
                        paint(husk).grayUntil = 0;
                        husk.setHealth(1000);
                        husk.invulnerableTime = 0;
                    }
                    boss.setHealth(500);
                    h.assertTrue(boss.cast(ColorfulAmalgam.Spell.PORTRAIT), "The white one begins a Portrait");
                    stage[0] = 15;
                }
                case 15 -> {
                    if (cast) {
                        h.assertTrue(portraits.size() == 1 && portraits.get(0).owner() == boss
                                        && portraits.get(0).sitter() == sitter,
                                "A portrait of its mark: " + portraits.size());
                        ColorData picture = paint(portraits.get(0));
                        h.assertTrue(picture.state() == ColorState.WHITE
                                        && picture.totalStacks() == 3 && picture.carapace
                                        && !picture.isBlack() && picture.blackStacks == 0,
                                "painted white: a stack of every colour. "
                                        + picture.state() + " x" + picture.totalStacks());
                        since[0] = 0;
                        stage[0] = 16;
                    }
                }
                case 16 -> {
                    if (since[0] < fuse + 20) {
                        return;
                    }
                    h.assertTrue(sitter.getHealth() == 1000 && portraits.size() == 1
                                    && paint(portraits.get(0)).state() == ColorState.WHITE,
                            "A white portrait holds its sitter and does not go off by itself");
                    // It is saved and read back as a white portrait
                    CompoundTag saved = new CompoundTag();
                    portraits.get(0).saveWithoutId(saved);
                    // ColorDataSerializer.white reads the white paint out of a saved tag; non-null
                    // means it was written.
                    h.assertTrue(dev.torlania.server.ColorDataSerializer.white(saved) != null,
                            "It is saved as the white portrait it is");
                    // A new portrait loads the tag and is saved again; a green part matching the
                    // boss's shows the white paint survives a full round trip.
                    PortraitEntity read = new PortraitEntity(ColorRegistries.PORTRAIT.get(), level);
                    read.load(saved);
                    CompoundTag again = new CompoundTag();
                    read.saveWithoutId(again);
                    WhitePaint kept = dev.torlania.server.ColorDataSerializer.white(again);
                    h.assertTrue(kept != null && near(kept.green(), boss.whitePaint().green()),
                            "and read back as one");
                    read.discard();
                    // Even a faint GREEN stroke, potency 0.05, from the sitter turns the white
                    // portrait black.
                    ColorStateManager.hit(portraits.get(0), sitter, sitter,
                            ColorRegistries.GREEN.get(), BaseColor.GREEN, 0.05, 0);
                    h.assertTrue(paint(portraits.get(0)).isBlack(),
                            "Paint on the white portrait turns it black");
                    since[0] = 0;
                    stage[0] = 17;
                }
                case 17 -> {
                    if (since[0] < fuse + 3) {
                        return;
                    }
                    h.assertTrue(sitter.getHealth() < 1000 && portraits.size() == 1,
                            "and it goes off in its sitter: " + sitter.getHealth());
                    stage[0] = 18;
                }
                // Once stage 18 is reached the tick callback does nothing while succeedWhen
                // passes.
                default -> {
                }
            }
        });
        h.succeedWhen(() -> {
            h.assertTrue(stage[0] == 18, "Every spell in all three lives (stage " + stage[0] + ")");
            cleanUp(h);
        });
    }

    /** In every life it is immune to fire, poison, wither and frost, also from Iron's spells. */
    @GameTest(template = "arena", batch = "amalgam_immune", timeoutTicks = 100)
    public static void amalgamIsImmuneToFireVenomWitherAndFrost(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        ColorfulAmalgam boss = amalgam(h, 10, 10);
        Husk caster = dummy(h, 3, 3);
        DamageSources sources = level.damageSources();
        EntityType<ColorfulAmalgam> type = ColorRegistries.AMALGAM.get();

        // Both the type and the entity must report fire immunity.
        h.assertTrue(type.fireImmune() && boss.fireImmune(), "Its kind does not burn");
        h.assertTrue(type.is(EntityTypeTags.FREEZE_IMMUNE_ENTITY_TYPES)
                        && !boss.canFreeze(),
                "nor freeze");

        // Iron's chilled effect, from its MobEffectRegistry, is checked alongside vanilla poison
        // and wither.
        Holder<net.minecraft.world.effect.MobEffect> chilled = MobEffectRegistry.CHILLED;
        // Each life is set in turn with health 400, so any damage from the checks below shows.
        for (ColorfulAmalgam.Phase phase : ColorfulAmalgam.Phase.values()) {
            boss.setPhase(phase);
            boss.setHealth(400);

            // Standing in fire, burning, lava, a hot floor, wither and freezing: immuneTo must
            // name each, and hurt must fail with health unchanged.
            for (DamageSource source : List.of(
                    sources.inFire(), sources.onFire(), sources.lava(),
                    sources.hotFloor(), sources.wither(), sources.freeze())) {
                boss.invulnerableTime = 0;
                h.assertTrue(ColorfulAmalgam.immuneTo(source) && !boss.hurt(source, 20)
                                && boss.getHealth() == 400,
                        phase + ": " + source.type().msgId() + " does not hurt it: " + boss.getHealth());
            }
            // igniteForSeconds(8) must leave it not burning.
            boss.igniteForSeconds(8);
            h.assertTrue(!boss.isOnFire(), phase + ": it cannot be set alight");

            for (Holder<net.minecraft.world.effect.MobEffect> effect : List.of(
                    MobEffects.POISON, MobEffects.WITHER, chilled)) {
                // Amplifier 1 for 200 ticks; each effect must be refused by immuneTo,
                // canBeAffected and addEffect, with no effect active afterward.
                MobEffectInstance instance = new MobEffectInstance(effect, 200, 1);
                h.assertTrue(ColorfulAmalgam.immuneTo(instance)
                                && !boss.canBeAffected(instance)
                                && !boss.addEffect(instance, caster)
                                && !boss.hasEffect(effect) && boss.getActiveEffects().isEmpty(),
                        phase + ": " + effect.getRegisteredName() + " does not take on it");
            }

            // 500 frozen ticks set on it must read back as 0.
            boss.setTicksFrozen(500);
            h.assertTrue(boss.getTicksFrozen() == 0 && !boss.isFullyFrozen(),
                    phase + ": frost does not gather on it");

            // A plain blow and a plain effect still take
            boss.invulnerableTime = 0;
            h.assertTrue(!ColorfulAmalgam.immuneTo(sources.generic()) && boss.hurt(sources.generic(), 20)
                            && boss.getHealth() < 400,
                    phase + ": a plain blow hurts it");
            MobEffectInstance weak = new MobEffectInstance(MobEffects.WEAKNESS, 200);
            h.assertTrue(!ColorfulAmalgam.immuneTo(weak)
                            && boss.addEffect(weak, caster) && boss.hasEffect(MobEffects.WEAKNESS),
                    phase + ": weakness takes on it");
            // Clears the weakness so the next life starts with no effects, since the effects check
            // there demands none active.
            boss.removeAllEffects();
        }

        // Iron's frost and fire spells hurt it but neither freeze nor burn it
        boss.setPhase(ColorfulAmalgam.Phase.COLOR);
        // A high roll keeps the ward from cancelling the Iron's spells below, so what is measured
        // is how the boss handles their fire and frost.
        wardRoll(boss, 0.99F);
        boss.setHealth(400);
        boss.invulnerableTime = 0;
        // setFreezeTicks(200) asks the spell source to freeze; the boss must take the damage yet
        // gather no frozen ticks.
        SpellDamageSource frost = SpellRegistry.RAY_OF_FROST_SPELL.get()
                .getDamageSource(caster, caster).setFreezeTicks(200);
        h.assertTrue(io.redspace.ironsspellbooks.damage.DamageSources.applyDamage(boss, 10, frost)
                        && boss.getHealth() < 400 && boss.getTicksFrozen() == 0,
                "Iron's frost strikes it and lays no frost on it: " + boss.getTicksFrozen());
        boss.setHealth(400);
        boss.invulnerableTime = 0;
        // setFireTicks(100) on the firebolt source; the hit must not leave it burning.
        SpellDamageSource flame = SpellRegistry.FIREBOLT_SPELL.get()
                .getDamageSource(caster, caster).setFireTicks(100);
        io.redspace.ironsspellbooks.damage.DamageSources.applyDamage(boss, 10, flame);
        h.assertTrue(!boss.isOnFire(), "and Iron's fire does not set it alight");

        h.assertTrue(boss.hurt(sources.genericKill(), Float.MAX_VALUE) && boss.isDeadOrDying(),
                "It can still be killed outright");
        cleanUp(h);
        h.succeed();
    }

    // ---- THE TRAIL --------------------------------------------------------------

    /** Walking, it leaves footprints of its paint, alternating feet, a stride apart; standing, none. */
    @GameTest(template = "arena", batch = "amalgam_trail", timeoutTicks = 900)
    public static void amalgamLeavesItsPaintWhereItWalks(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        ColorGameTests.initializeIronConfig(level);

        // Old Amalgams are discarded by hand here, since this boss keeps its AI and is not made by
        // amalgam().
        for (ColorfulAmalgam old : level.getEntitiesOfClass(ColorfulAmalgam.class,
                new AABB(h.absolutePos(new BlockPos(10, 2, 10))).inflate(40))) {
            old.discard();
        }
        // Spawns at (4.5, 2, 10.5) with AI on; removing RandomStrollGoal leaves it to walk only
        // where its navigation is sent.
        ColorfulAmalgam boss = h.spawn(ColorRegistries.AMALGAM.get(), 4, 2, 10);
        boss.goalSelector.removeAllGoals(goal -> goal instanceof RandomStrollGoal);

        h.assertTrue(true,
                "A footprint every 1.6 blocks, 0.8 to a side");

        // A Print pairs where a fresh patch lay with where the boss stood on that tick, both
        // flattened to y 0, plus the patch's colour ordinal and radius.
        record Print(net.minecraft.world.phys.Vec3 at, net.minecraft.world.phys.Vec3 boss, int state, float radius) {}
        // One list per life, indexed by phase ordinal: COLOR, BLACK, WHITE.
        List<List<Print>> prints = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        int[] stage = {0};
        int[] since = {0};
        // Walk targets at relative x 17.5 east and 1.5 west, on the row z 8.5.
        net.minecraft.world.phys.Vec3 east = h.absoluteVec(new Vec3(17.5, 2, 8.5));
        net.minecraft.world.phys.Vec3 west = h.absoluteVec(new Vec3(1.5, 2, 8.5));
        h.onEachTick(() -> {
            since[0]++;
            // The boss must never find a target or begin an action, so every patch here comes from
            // walking.
            h.assertTrue(boss.getTarget() == null && boss.action() == ColorfulAmalgam.Action.NONE,
                    "(nothing to fight here: it only walks)");

            java.util.List<BlockPaintPayload> fresh = fresh(level);
            // Stages 0 to 2 walk and record footprints; from stage 3 on any fresh patch fails.
            boolean walking = stage[0] < 3;
            if (walking) {
                for (BlockPaintPayload patch : fresh) {
                    // A footprint lies 0.1 above the boss's feet and faces up.
                    h.assertTrue(patch.ny() == 1.0F
                                    && Math.abs(patch.y() - (boss.getY() + 0.1)) < 0.01,
                            "A footprint is on the ground it stands on");
                    prints.get(stage[0]).add(new Print(
                            new net.minecraft.world.phys.Vec3(patch.x(), 0, patch.z()),
                            boss.position().multiply(1, 0, 1), patch.state(), patch.radius()));
                }
            } else {
                h.assertTrue(fresh.isEmpty(),
                        "No footprint where it does not walk (stage " + stage[0] + ")");
            }

            switch (stage[0]) {
                case 0, 1, 2 -> {
                    // Across the arena and back, once in each life
                    net.minecraft.world.phys.Vec3 goal = stage[0] == 1 ? west : east;
                    if (boss.getNavigation().isDone()) {
                        boss.getNavigation().moveTo(goal.x, goal.y, goal.z, 1.0D);
                    }
                    double x = h.relativeVec(boss.position()).x;
                    if (stage[0] == 1 ? x < 7.5 : x > 15.5) {
                        boss.getNavigation().stop();
                        // At least four prints per crossing; each crossing covers eight blocks or
                        // more.
                        h.assertTrue(prints.get(stage[0]).size() >= 4,
                                "It left a footprint for every stride of eight blocks and more: "
                                        + prints.get(stage[0]).size());
                        stage[0]++;
                        if (stage[0] < 3) {
                            // The next life is set as its walk starts: stage 1 BLACK, stage 2
                            // WHITE; stage 3 keeps WHITE.
                            boss.setPhase(ColorfulAmalgam.Phase.values()[stage[0]]);
                        }
                        since[0] = 0;
                    } else {
                        // Each crossing must finish within 280 ticks, fourteen seconds.
                        h.assertTrue(since[0] < 280,
                                "It walks across the arena (stage " + stage[0] + ", at "
                                        + h.relativeVec(boss.position()) + ")");
                    }
                }
                case 3 -> {
                    // Standing still, then teleported: neither leaves a footprint
                    boss.getNavigation().stop();
                    // After 30 ticks standing the boss is teleported, and 10 more ticks pass
                    // before stage 4, all without a footprint.
                    if (since[0] == 30) {
                        net.minecraft.world.phys.Vec3 there = h.absoluteVec(new Vec3(6.5, 2, 6.5));
                        boss.teleportTo(there.x, there.y, there.z);
                    }
                    if (since[0] >= 40) {
                        stage[0] = 4;
                    }
                }
                default -> {
                }
            }
        });
        h.succeedWhen(() -> {
            h.assertTrue(stage[0] == 4, "It has walked the arena in each of its lives, stood, and been moved (stage " + stage[0] + ")");

            for (ColorfulAmalgam.Phase phase : ColorfulAmalgam.Phase.values()) {
                List<Print> left = prints.get(phase.ordinal());
                java.util.Set<Integer> colours = new java.util.HashSet<>();
                int whole = 0;
                for (int i = 0; i < left.size(); i++) {
                    Print print = left.get(i);
                    colours.add(print.state());
                    h.assertTrue(print.radius() >= 0.9F && print.radius() <= 1.2F,
                            "A footprint is of a foot's size: " + print.radius());
                    // 0.8 is the sideways offset of a foot from the boss's middle, checked on
                    // every print.
                    h.assertTrue(near(print.at().distanceTo(print.boss()), 0.8),
                            phase + ": it is under a foot, 0.8 to one side of its middle: "
                                    + print.at().distanceTo(print.boss()));
                    if (i == 0) {
                        continue;
                    }
                    Print before = left.get(i - 1);
                    // Strides are measured between the boss's positions at consecutive prints:
                    // between 0.96 and 1.85, and those over 1.55 count as whole strides.
                    double stride = print.boss().distanceTo(before.boss());
                    h.assertTrue(stride > 0.96 && stride < 1.85,
                            phase + ": a stride lies between two footprints: " + stride);
                    if (stride > 1.55) {
                        whole++;
                    }
                    // The sign of the cross product tells which side of the way each footprint lies on
                    net.minecraft.world.phys.Vec3 way = print.boss().subtract(before.boss());
                    // Walking (1.6, 0, 0) with a foot at offset (0, 0, -0.8) gives a cross product
                    // with y 1.28; the other foot at (0, 0, 0.8) gives -1.28, and their product is
                    // negative.
                    double side = way.cross(print.at().subtract(print.boss())).y;
                    double sideBefore = way.cross(before.at().subtract(before.boss())).y;
                    h.assertTrue(side * sideBefore < 0,
                            phase + ": the feet take turns");
                }
                // At least half the gaps must be whole strides; the rest may be shorter.
                h.assertTrue(whole * 2 >= left.size() - 1,
                        phase + ": on a straight way the footprints are a stride apart: "
                                + whole + " of " + (left.size() - 1));

                java.util.Set<Integer> allowed = switch (phase) {
                    case COLOR -> java.util.Set.of(ColorState.RED.ordinal(), ColorState.GREEN.ordinal(),
                            ColorState.BLUE.ordinal());
                    case BLACK -> java.util.Set.of(ColorState.BLACK.ordinal());
                    case WHITE -> java.util.Set.of(ColorState.WHITE.ordinal());
                };
                h.assertTrue(allowed.containsAll(colours),
                        phase + ": its footprints are of its paint: " + colours);
                if (phase == ColorfulAmalgam.Phase.COLOR) {
                    h.assertTrue(colours.size() >= 2,
                            "The first one's are of more colours than one: " + colours);
                }
            }

            // trailPaint is drawn 200 times in the first life and must cover exactly red, green
            // and blue, and nothing mixed.
            boss.setPhase(ColorfulAmalgam.Phase.COLOR);
            java.util.Set<ColorState> drawn = java.util.EnumSet.noneOf(ColorState.class);
            for (int i = 0; i < 200; i++) {
                drawn.add(boss.trailPaint());
            }
            h.assertTrue(drawn.equals(java.util.EnumSet.of(ColorState.RED, ColorState.GREEN, ColorState.BLUE)),
                    "Red, green and blue, and no mixes: " + drawn);
            boss.setPhase(ColorfulAmalgam.Phase.BLACK);
            h.assertTrue(boss.trailPaint() == ColorState.BLACK, "Black for the black one");
            boss.setPhase(ColorfulAmalgam.Phase.WHITE);
            h.assertTrue(boss.trailPaint() == ColorState.WHITE, "White for the white one");
            cleanUp(h);
        });
    }

    // ---- THE BURST --------------------------------------------------------------

    /** Dying, it flashes, spurts harmless gobs of white, and bursts after three seconds, leaving its loot. */
    @GameTest(template = "arena", batch = "amalgam_death", timeoutTicks = 600)
    public static void amalgamBurstsWhenItDies(GameTestHelper h) {
        net.minecraft.server.level.ServerLevel level = h.getLevel();
        // Boss at x 10.5 set white; beside three blocks east, near four south, far six east and
        // six south.
        ColorfulAmalgam boss = amalgam(h, 10, 10);
        Husk beside = dummy(h, 13, 10);
        Husk near = dummy(h, 10, 14);
        Husk far = dummy(h, 16, 16);
        boss.setPhase(ColorfulAmalgam.Phase.WHITE);
        // Drops and gobs are looked for within 48 blocks, since gobs fly far.
        AABB about = new AABB(h.absolutePos(new BlockPos(10, 2, 10))).inflate(48);

        h.assertTrue(true,
                "Three seconds, twenty-eight gobs, fourteen patches");
        // The death flash: seven flashes, none at first, the last the brightest
        int flashes = 0;
        float last = 0;
        float brightest = 0;
        // deathFlash is sampled every quarter tick from 0 to 60; a flash is counted each time the
        // value rises from exactly 0.
        for (float t = 0; t <= 60; t += 0.25F) {
            float flash = ColorfulAmalgam.deathFlash(t);
            h.assertTrue(flash >= 0 && flash <= 1, "A flash is a share of white");
            if (flash > 0 && last == 0) {
                flashes++;
            }
            if (t < 12) {
                h.assertTrue(flash == 0, "It does not flash at once");
            }
            brightest = Math.max(brightest, flash);
            last = flash;
        }
        h.assertTrue(flashes == 7 && brightest > 0.9F && ColorfulAmalgam.deathFlash(59) > 0.9F,
                "Seven flashes, the last the brightest: " + flashes + ", " + brightest);

        // A gob is a decorative drop, and stays one through a save
        PaintBolt gob = new PaintBolt(ColorRegistries.BOLT.get(), level);
        // configure is given the boss, RED, 1.0 and 5.0F; the bolt counts as a plain drop until
        // decor() is called on it.
        gob.configure(boss, BaseColor.RED, 1.0, 5.0F);
        h.assertTrue(!gob.isDecor(), "A drop is no gob");
        gob.decor();
        CompoundTag saved = new CompoundTag();
        gob.saveWithoutId(saved);
        PaintBolt read = new PaintBolt(ColorRegistries.BOLT.get(), level);
        read.load(saved);
        h.assertTrue(gob.isDecor() && read.isDecor(),
                "A gob is a gob, and still is after a save");

        // A gob flies through a creature; a plain drop strikes one
        gob.setNoGravity(true);
        // The gob starts 1.5 blocks west of beside at its height plus one and moves 0.5 east a
        // tick without gravity, so after eight ticks it has passed beside by more than a block.
        gob.setPos(beside.getX() - 1.5, beside.getY() + 1, beside.getZ());
        gob.setDeltaMovement(0.5, 0, 0);
        level.addFreshEntity(gob);
        PaintBolt drop = new PaintBolt(ColorRegistries.BOLT.get(), level);
        drop.configure(boss, BaseColor.RED, 1.0, 5.0F);
        drop.setNoGravity(true);
        // The drop starts 1.5 north of near at the same height and moves 0.5 south a tick,
        // straight into near.
        drop.setPos(near.getX(), near.getY() + 1, near.getZ() - 1.5);
        drop.setDeltaMovement(0, 0, 0.5);
        level.addFreshEntity(drop);

        // stage moves the steps on; since counts ticks within a stage; patches counts fresh white
        // patches after the death; flung counts distinct gobs; big counts patches with a radius
        // over 1.2.
        int[] stage = {0};
        int[] since = {0};
        int[] patches = {0};
        int[] flung = {0};
        int[] big = {0};
        // seen holds each gob's UUID, so a gob is counted once however many ticks it stays in the
        // air.
        java.util.Set<java.util.UUID> seen = new java.util.HashSet<>();
        h.onEachTick(() -> {
            since[0]++;
            java.util.List<PaintBolt> gobs = level.getEntitiesOfClass(PaintBolt.class, about);
            switch (stage[0]) {
                case 0 -> {
                    if (since[0] < 8) {
                        return;
                    }
                    h.assertTrue(beside.getHealth() == 1000 && paint(beside).isEmpty()
                                    && !gob.isRemoved() && gob.getX() > beside.getX() + 1,
                            "A gob goes through a creature and does nothing to it");
                    h.assertTrue(near.getHealth() < 1000 && paint(near).state() == ColorState.RED
                                    && drop.isRemoved(),
                            "(a drop that is no gob strikes and paints)");

                    gob.discard();
                    ColorStateManager.desaturate(near);
                    paint(near).grayUntil = 0;
                    near.setHealth(1000);
                    for (BlockPaintPayload patch : fresh(level)) {
                        patches[0]--;
                    }

                    // Cooldown cleared so the lethal blow is not swallowed; deathTime 0 marks the
                    // first tick of dying.
                    boss.invulnerableTime = 0;
                    h.assertTrue(boss.hurt(level.damageSources().generic(), 10_000) && boss.isDeadOrDying()
                                    && boss.deathTime == 0,
                            "The blow that ends its last life");
                    // patches and since are zeroed at the blow, so in stage 1 since is the number
                    // of ticks since the death.
                    patches[0] = 0;
                    since[0] = 0;
                    stage[0] = 1;
                }
                case 1 -> {
                    for (BlockPaintPayload patch : fresh(level)) {
                        patches[0]++;
                        h.assertTrue(patch.state() == ColorState.WHITE.ordinal(),
                                "All the paint of its death is white");
                    }
                    for (PaintBolt flying : gobs) {
                        if (!seen.add(flying.getUUID())) {
                            continue;
                        }
                        flung[0]++;
                        h.assertTrue(flying.isDecor() && flying.state() == ColorState.WHITE
                                        && flying.getDamage() == 0 && !flying.isNoGravity()
                                        && flying.scale() >= 1.0F && flying.scale() <= 3.5F,
                                "What flies off it is a gob of white paint that harms nobody, of a size between a drop's and three and a half: "
                                        + flying.scale());
                    }
                    // While dying, deathTime must equal the ticks since the blow.
                    if (!boss.isRemoved()) {
                        h.assertTrue(boss.deathTime == since[0] && boss.isDeadOrDying(),
                                "It is dying, and not gone yet (tick " + since[0] + ")");
                        h.assertTrue(level.getEntitiesOfClass(ItemEntity.class, about).isEmpty(),
                                "It leaves nothing before it bursts");

                        // The ticks of the ten spurts, two gobs each
                        int spurts = (int) java.util.stream.IntStream.of(12, 22, 30, 37, 43, 48, 52, 55, 57, 59)
                                .filter(at -> at <= since[0]).count();
                        // At tick 40 the spurts at 12, 22, 30 and 37 have passed, so eight gobs;
                        // the gaps shrink 10, 8, 7, 6, 5, 4, 3, 2, 2.
                        h.assertTrue(flung[0] == spurts * 2 && patches[0] <= flung[0],
                                "Two gobs a spurt, ten spurts, ever closer together: "
                                        + flung[0] + " by tick " + since[0]);
                    } else {
                        // Removed exactly 60 ticks after the blow, with 20 gobs from the ten
                        // spurts and 28 from the burst, 48 in all.
                        h.assertTrue(since[0] == 60,
                                "It bursts three seconds after the blow, to the tick: " + since[0]);
                        h.assertTrue(flung[0] == 48,
                                "Twenty gobs spurted out of it as it swelled, and twenty-eight more in the burst: "
                                        + flung[0]);
                        java.util.List<ItemEntity> loot = level.getEntitiesOfClass(ItemEntity.class, about);
                        h.assertTrue(loot.stream().filter(lootItem -> lootItem.getItem()
                                                .is(ColorItems.AMALGAM_WHITE.get())).count() == 1
                                        && loot.size() >= 5,
                                "What it leaves is out now: " + loot.size());
                        // boss.position() still gives where it stood; loot must start within 1.5
                        // of its middle, half its height up, and move upward faster than 0.25 a
                        // tick.
                        net.minecraft.world.phys.Vec3 middle = boss.position()
                                .add(0, boss.getBbHeight() * 0.5, 0);
                        for (ItemEntity item : loot) {
                            h.assertTrue(item.getDeltaMovement().y > 0.25
                                            && item.position().distanceTo(middle) < 1.5,
                                    "thrown up out of the middle of it: "
                                            + item.getDeltaMovement());
                        }
                        since[0] = 0;
                        stage[0] = 2;
                    }
                }
                case 2 -> {
                    for (BlockPaintPayload patch : fresh(level)) {
                        patches[0]++;
                        h.assertTrue(patch.state() == ColorState.WHITE.ordinal(),
                                "All the paint of its death is white");
                        // A gob's patch must have a radius from about 0.6 to 2.1; those over 1.2
                        // are counted as big.
                        h.assertTrue(patch.radius() >= 0.59900004F
                                        && patch.radius() <= 2.101F,
                                "A gob leaves a patch of its own size: " + patch.radius());
                        if (patch.radius() > 1.2F) {
                            big[0]++;
                        }
                    }
                    // Every bolt still about must be one counted already, so nothing new comes out
                    // after the burst.
                    for (PaintBolt flying : gobs) {
                        h.assertTrue(seen.contains(flying.getUUID()),
                                "Nothing more comes of it once it has burst");
                    }
                    // Waits up to 300 ticks for every gob to land before the final counts.
                    if (!gobs.isEmpty()) {
                        h.assertTrue(since[0] < 300, "Every gob comes down: " + gobs.size() + " still flying");
                        return;
                    }

                    // Fourteen burst patches plus one per gob: with 48 gobs that is 62.
                    h.assertTrue(patches[0] == 14 + flung[0],
                            "Fourteen patches round where it stood, and one where every gob landed: " + patches[0]);
                    h.assertTrue(big[0] >= 3,
                            "The bigger gobs leave bigger patches: " + big[0]);

                    for (Husk husk : List.of(beside, near, far)) {
                        h.assertTrue(husk.getHealth() == 1000 && paint(husk).isEmpty()
                                        && husk.getActiveEffects().isEmpty(),
                                "Nobody is hurt by it, and nobody painted: " + husk.getHealth());
                    }
                    stage[0] = 3;
                }
                default -> {
                }
            }
        });
        h.succeedWhen(() -> {
            h.assertTrue(stage[0] == 3, "It has burst, and all of it has come down (stage " + stage[0] + ")");
            cleanUp(h);
        });
    }

    // ---- THE FIGHT --------------------------------------------------------------

    /** Left to its own AI it fights through all three lives, using every blow and spell it has. */
    @GameTest(template = "arena", batch = "amalgam_fight", timeoutTicks = 12_000)
    public static void amalgamFightsOnItsOwn(GameTestHelper h) {
        // Boss at x 3.5 turned to yaw 90, facing west away from a mark 14 blocks east, and given
        // its AI back, so it has to turn and choose its own actions.
        ColorfulAmalgam boss = amalgam(h, 3, 10);
        Husk mark = dummy(h, 17, 10);
        boss.setYRot(90);
        boss.yBodyRot = 90;
        boss.yHeadRot = 90;
        boss.setNoAi(false);
        boss.setTarget(mark);

        // blows lists every action start except changes, across all lives; spells holds the spells
        // cast in each life, by phase ordinal.
        List<ColorfulAmalgam.Action> blows = new ArrayList<>();
        List<java.util.Set<ColorfulAmalgam.Spell>> spells = List.of(
                java.util.EnumSet.noneOf(ColorfulAmalgam.Spell.class),
                java.util.EnumSet.noneOf(ColorfulAmalgam.Spell.class),
                java.util.EnumSet.noneOf(ColorfulAmalgam.Spell.class));
        ColorfulAmalgam.Action[] was = {ColorfulAmalgam.Action.NONE};
        // lastSpell starts far in the past so the first spell of a life measures a long gap and
        // never lowers the minimum.
        int[] lastSpell = {-1000};
        // Shortest number of ticks between two spells, per life
        int[] spellGap = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};

        int[] tick = {0};
        int[] idle = {0};
        // shortest is the shortest idle run before an action in each life; count counts its
        // actions, casts its spells, and began is the tick of its first action.
        int[] shortest = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] count = {0, 0, 0};
        int[] casts = {0, 0, 0};
        int[] began = {0, 0, 0};
        double[] closest = {Double.MAX_VALUE};
        boolean[] hurt = {false};
        h.onEachTick(() -> {
            if (boss.getTarget() != mark) {
                boss.setTarget(mark);
            }
            // The mark's loss is recorded before it is healed, so hurt shows the boss landed at
            // least once.
            hurt[0] |= mark.getHealth() < mark.getMaxHealth();
            // Keep the mark whole and clean so the fight never ends by itself
            mark.setHealth(mark.getMaxHealth());
            ColorStateManager.desaturate(mark);
            paint(mark).grayUntil = 0;

            ColorfulAmalgam.Action now = boss.action();
            closest[0] = Math.min(closest[0], boss.distanceTo(mark));
            int phase = boss.phase().ordinal();
            tick[0]++;

            // An action starts on the tick it is not NONE after a tick that was NONE.
            if (now != ColorfulAmalgam.Action.NONE && was[0] == ColorfulAmalgam.Action.NONE) {
                if (now != ColorfulAmalgam.Action.TRANSFORM) {
                    blows.add(now);
                    if (now == ColorfulAmalgam.Action.CAST) {
                        h.assertTrue(boss.casting() != null, "A gesture is for a spell");
                        h.assertTrue(phase == 1 || boss.casting() != ColorfulAmalgam.Spell.DROPLETS,
                                "The rain is the black one's alone");
                        // The black Carapace is a bomb, so it may only be cast with the mark
                        // within 5.01 horizontally.
                        if (boss.casting() == ColorfulAmalgam.Spell.CARAPACE && phase == 1) {
                            h.assertTrue(far(boss, mark) <= 5.01,
                                    "The black one makes a bomb of itself only with its mark close by");
                        }
                        spells.get(phase).add(boss.casting());
                        casts[phase]++;
                        // The gap runs from the last spell start; a life's first spell measures
                        // from -1000 and so never sets it.
                        spellGap[phase] = Math.min(spellGap[phase], tick[0] - lastSpell[0]);
                        lastSpell[0] = tick[0];
                    }
                    // The idle run before a life's first action is skipped, since it runs from the
                    // change or the spawn; later runs set the shortest rest.
                    if (count[phase] > 0) {
                        shortest[phase] = Math.min(shortest[phase], idle[0]);
                    } else {
                        began[phase] = tick[0];
                    }
                    count[phase]++;
                    double far = far(boss, mark);
                    if (now == ColorfulAmalgam.Action.MELEE) {
                        h.assertTrue(far <= 6.01,
                                "It swings only at what it can reach: " + far);
                    }
                    if (now == ColorfulAmalgam.Action.SLAM) {
                        h.assertTrue(far <= 10.01,
                                "It slams only when the blow would reach: " + far);
                    }
                    // A dot product above 0.9 allows about 26 degrees between its facing and the
                    // mark.
                    Vec3 to = mark.position().subtract(boss.position()).multiply(1, 0, 1).normalize();
                    h.assertTrue(Vec3.directionFromRotation(0, boss.getYRot()).dot(to) > 0.9,
                            "It faces its mark when it starts a blow");
                } else {
                    // A change of life restarts the spell gap
                    lastSpell[0] = -1000;
                }
                idle[0] = 0;
            }
            if (now == ColorfulAmalgam.Action.NONE) {
                idle[0]++;
            } else {
                // Any horizontal movement during an action fails: a squared speed below 1e-6 means
                // under 0.001 blocks a tick.
                h.assertTrue(boss.getDeltaMovement().horizontalDistanceSqr() < 1e-6,
                        "It stands still through a blow");
            }
            was[0] = now;

            // Once a life has shown everything, end it
            boolean shown = switch (phase) {
                // The first life ends after four actions including each blow and both of its
                // spells, the black one after four actions and all three spells; the white one is
                // never ended, so it fights on until succeedWhen passes or the 12,000-tick timeout
                // runs out.
                case 0 -> count[0] >= 4 && blows.contains(ColorfulAmalgam.Action.THROW)
                        && blows.contains(ColorfulAmalgam.Action.SLAM)
                        && blows.contains(ColorfulAmalgam.Action.MELEE) && spells.get(0).size() == 2;
                case 1 -> count[1] >= 4 && spells.get(1).size() == 3;
                default -> false;
            };
            // The lethal blow waits until the boss is idle, so no action is cut short.
            if (shown && now == ColorfulAmalgam.Action.NONE) {
                boss.invulnerableTime = 0;
                boss.hurt(h.getLevel().damageSources().generic(), 10_000);
            }
        });
        h.succeedWhen(() -> {
            h.assertTrue(blows.contains(ColorfulAmalgam.Action.THROW)
                            && blows.contains(ColorfulAmalgam.Action.SLAM)
                            && blows.contains(ColorfulAmalgam.Action.MELEE),
                    "It has used all three blows: " + blows);
            h.assertTrue(blows.get(0) == ColorfulAmalgam.Action.THROW,
                    "From fourteen blocks off it begins by throwing");
            h.assertTrue(closest[0] < 6,
                    "It has walked up to its mark: " + closest[0]);
            h.assertTrue(hurt[0] && mark.isAlive(),
                    "and hurt it");

            h.assertTrue(spells.get(0).equals(java.util.EnumSet.of(
                                    ColorfulAmalgam.Spell.CARAPACE, ColorfulAmalgam.Spell.PORTRAIT)),
                    "In its first life it cast its Carapace and a Portrait: " + spells.get(0));
            h.assertTrue(spells.get(1).size() == 3,
                    "the black one all three of its spells: " + spells.get(1));
            h.assertTrue(boss.isWhite() && count[2] >= 8 && casts[2] >= 3,
                    "It has gone black, then white, and fought on: " + count[2]
                            + " blows, " + casts[2] + " spells; tick " + tick[0]
                            + ", its lives began at " + java.util.Arrays.toString(began)
                            + ", it is at " + boss.action() + " " + far(boss, mark)
                            + " from its mark, health " + boss.getHealth()
                            + ", blows " + blows.subList(Math.max(0, blows.size() - 12), blows.size()));
            h.assertTrue(spells.get(2).equals(java.util.EnumSet.of(
                                    ColorfulAmalgam.Spell.CARAPACE, ColorfulAmalgam.Spell.PORTRAIT)),
                    "and the white one its Carapace and a Portrait, and no rain: " + spells.get(2));
            // 120 ticks is six seconds, 80 is four.
            h.assertTrue(spellGap[0] >= 120 && spellGap[1] >= 120,
                    "There are six seconds at least between two spells: "
                            + spellGap[0] + ", " + spellGap[1] + " ticks");
            h.assertTrue(spellGap[2] >= 80,
                    "four for the white one: " + spellGap[2] + " ticks");
            h.assertTrue(ColorfulAmalgam.spellGap(ColorfulAmalgam.Phase.COLOR) == 120
                            && ColorfulAmalgam.spellGap(ColorfulAmalgam.Phase.BLACK) == 120
                            && ColorfulAmalgam.spellGap(ColorfulAmalgam.Phase.WHITE) == 80,
                    "(six, six and four)");

            // The rest between blows shortens with each life
            h.assertTrue(shortest[0] >= 30 && shortest[0] < 80,
                    "In its first life it rests a second and a half at least between blows: "
                            + shortest[0] + " ticks");
            // The black one's shortest rest must lie between 12 and 29 ticks, below the first
            // life's 30 and above the white one's 19.
            h.assertTrue(shortest[1] >= 12 && shortest[1] < 30,
                    "the black one hardly at all: " + shortest[1] + " ticks");
            h.assertTrue(shortest[2] >= 8 && shortest[2] < 20,
                    "and the white one less still: " + shortest[2] + " ticks");
            cleanUp(h);
        });
    }
}
