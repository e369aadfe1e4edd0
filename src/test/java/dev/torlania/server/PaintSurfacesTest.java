/*
 * Exercises paint beyond a single hit: carapace reactions to blows, projectiles and ticking; paint
 * kept in an entity's saved NBT; terrain splashes held by BlockPaint and pushed to a client; black
 * puddles from BlackPuddles that stain what stands on them; and washing by water or rain. The
 * server is stopped before and after each test because splashes and puddles live in static
 * per-dimension maps. Config changes and swapped network receivers are queued in the undo list and
 * reversed in restore. A local client connected through NetworkRegistry lets tests capture the
 * block-paint and puddle payloads the server sends.
 */
package dev.torlania.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import dev.torlania.ColorConfig;
import dev.torlania.Host;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.entity.PaintBolt;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.entity.artist.MadArtist;
import dev.torlania.network.BlackPuddlePayload;
import dev.torlania.network.BlockPaintPayload;
import dev.torlania.network.ColorNetwork;
import dev.torlania.registry.ColorRegistries;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs B13-B16 and B29: carapace defences, paint saved with the creature, terrain splashes, black puddles, the wash. */
class PaintSurfacesTest {
    private final ServerLevel level = Host.level();
    /**
     * Restore actions queued by set and client, run in the order they were added once each test
     * ends.
     */
    private final List<Runnable> undo = new ArrayList<>();

    /** Splashes and puddles are kept per dimension in static maps; a server before this one would have cleared them on its stop. */
    @BeforeEach
    void freshMaps() {
        level.getServer().stopServer();
    }

    @AfterEach
    void restore() {
        // Undo runs first, so config and receivers are back before the client is disconnected and
        // the stop empties the maps.
        undo.forEach(Runnable::run);
        NetworkRegistry.disconnectLocalClient();
        level.getServer().stopServer();
    }

    private void set(ModConfigSpec.DoubleValue value, double to) {
        // Keeps the current value so restore can put it back; ColorConfig values are static and
        // would otherwise carry into later tests.
        double was = value.get();
        value.set(to);
        undo.add(() -> value.set(was));
    }

    private <T extends Mob> T mob(EntityType<T> type, double x, double y, double z, boolean floating) {
        // No AI keeps the mob where it is placed, and 100 health makes each damage check read as
        // 100 minus the hit. Floating is chosen per call so the puddle tests can let a mob stand
        // on a block.
        T mob = type.create(level);
        mob.setPos(x, y, z);
        mob.setNoAi(true);
        mob.setNoGravity(floating);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        mob.setHealth(100);
        level.addFreshEntity(mob);
        return mob;
    }

    private <T extends Mob> T mob(EntityType<T> type, double x, double z) {
        // Most tests float their mobs at y 1.
        return mob(type, x, 1, z, true);
    }

    private static ColorData paint(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    private void tick(int times) {
        for (int i = 0; i < times; i++) level.getServer().tickServer();
    }

    private ServerPlayer client(List<Object> received) {
        // The player sits at y 200, away from the test mobs, and is the only player the local
        // connection accepts.
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "client"));
        player.setPos(0, 200, 0);
        player.setNoGravity(true);
        level.addFreshEntity(player);
        // Runnable::run handles packets on the calling thread, so each payload reaches the list
        // before the send returns and a test can assert right after it.
        NetworkRegistry.connectLocalClient(p -> p == player, Runnable::run);
        var block = ColorNetwork.blockPaintReceiver;
        var puddle = ColorNetwork.puddleReceiver;
        // Both receivers now append to one list, so splashes and puddle updates arrive in a single
        // combined order; the undo entry restores the old receivers.
        ColorNetwork.blockPaintReceiver = received::add;
        ColorNetwork.puddleReceiver = received::add;
        undo.add(() -> {
            ColorNetwork.blockPaintReceiver = block;
            ColorNetwork.puddleReceiver = puddle;
        });
        return player;
    }

    private <T extends LivingEntity> T reload(T entity, EntityType<T> type) {
        // Round-trips through save and load into a new entity that is never added to the level, so
        // only what NBT carries survives.
        CompoundTag saved = new CompoundTag();
        entity.save(saved);
        T loaded = type.create(level);
        loaded.load(saved);
        return loaded;
    }

    // ---- B13 Carapace -------------------------------------------------------------------------

    @Test
    void b13RedCarapaceThornsAndSmearsAMeleeAttacker() {
        var bearer = mob(EntityType.COW, 0, 0);
        var attacker = mob(EntityType.COW, 1, 0);
        ColorStateManager.carapace(bearer, ColorRegistries.CARAPACE.get(), BaseColor.RED, 1.0);
        set(ColorConfig.CARAPACE_SMEAR, 1.0);
        // With CARAPACE_SMEAR at 1.0 the bearer takes the full 8, and the attacker takes a quarter
        // back: 8 x 0.25 = 2, leaving 98.
        assertTrue(bearer.hurt(bearer.damageSources().mobAttack(attacker), 8));
        assertEquals(92, bearer.getHealth(), 1e-4);
        assertEquals(100 - 8 * 0.25, attacker.getHealth(), 1e-4);
        assertEquals(ColorState.RED, paint(attacker).state());
        // The smear is ordinary paint: the attacker shows red but gains no carapace of its own.
        assertFalse(paint(attacker).carapace);
    }

    @Test
    void b13ArrowHitsAreThornedButNeverSmeared() {
        var bearer = mob(EntityType.COW, 0, 0);
        var archer = mob(EntityType.COW, 1, 0);
        ColorStateManager.carapace(bearer, ColorRegistries.CARAPACE.get(), BaseColor.RED, 1.0);
        set(ColorConfig.CARAPACE_SMEAR, 1.0);
        // Arrow damage is thorned back to the archer who owns the arrow, 2 of the 8, but no paint
        // data reaches it.
        bearer.hurt(bearer.damageSources().arrow(EntityType.ARROW.create(level), archer), 8);
        assertEquals(92, bearer.getHealth(), 1e-4);
        assertEquals(98, archer.getHealth(), 1e-4);
        assertFalse(archer.hasData(ColorRegistries.COLORS));
    }

    @Test
    void b13GreenAndBlueCarapaceCutDamageExceptWhatBypassesInvulnerability() {
        var bearer = mob(EntityType.COW, 0, 0);
        var caster = mob(EntityType.COW, 2, 0);
        ColorStateManager.carapace(bearer, ColorRegistries.CARAPACE.get(), BaseColor.GREEN, 0.07);
        ColorStateManager.carapace(bearer, ColorRegistries.CARAPACE.get(), BaseColor.BLUE, 0.08);
        // Green 0.07 and blue 0.08 together cut a generic hit to 0.79 of its size, so 10 becomes
        // 7.9.
        bearer.hurt(bearer.damageSources().generic(), 10);
        assertEquals(100 - 10 * 0.79, bearer.getHealth(), 1e-4);
        // Resetting invulnerableTime lets the next hurt land instead of being absorbed by the
        // immunity window left by the last hit.
        bearer.invulnerableTime = 0;
        bearer.hurt(ColorRegistries.RED.get().getDamageSource(caster, caster), 10);
        // A spell damage source is cut by a further 0.8: 10 x 0.79 x 0.8 = 6.32, on top of the
        // earlier 7.9, leaving 85.78.
        assertEquals(100 - 7.9 - 10 * 0.79 * 0.8, bearer.getHealth(), 1e-4);
        bearer.invulnerableTime = 0;
        float before = bearer.getHealth();
        // Out-of-world damage ignores the carapace cut, so the full 10 is lost.
        bearer.hurt(bearer.damageSources().fellOutOfWorld(), 10);
        assertEquals(before - 10, bearer.getHealth(), 1e-4);
    }

    @Test
    void b13GreenCarapaceHealsOncePerTwentyTicksWhileInjured() {
        var bearer = mob(EntityType.COW, 0, 0);
        ColorStateManager.carapace(bearer, ColorRegistries.CARAPACE.get(), BaseColor.GREEN, 0.07);
        tick(20);
        // At full health the first twenty ticks heal nothing.
        assertEquals(100, bearer.getHealth(), 1e-4);
        bearer.setHealth(50);
        tick(20);
        // Injured, the bearer regains 6 x 0.07 = 0.42 within the next twenty ticks, leaving 50.42.
        assertEquals(50 + 6 * 0.07, bearer.getHealth(), 1e-4);
    }

    @Test
    void b13BlueCarapaceTurnsAnArrowBackAndDestroysAMagicBolt() {
        var shooter = mob(EntityType.COW, 0, -6);
        Arrow arrow = EntityType.ARROW.create(level);
        arrow.setOwner(shooter);
        // The arrow starts at z -0.5 and flies toward +z, straight at the bearer placed at z 1.0.
        arrow.setPos(0.5, 1.8, -0.5);
        arrow.shoot(0, 0, 1, 1.5F, 0);
        level.addFreshEntity(arrow);
        PaintBolt bolt = ColorRegistries.BOLT.get().create(level);
        bolt.configure(shooter, BaseColor.RED, 1.0, 4);
        bolt.setPos(0.3, 1.5, 0.2);
        // The red paint bolt from the same shooter is also aimed along +z at the bearer.
        bolt.shoot(new Vec3(0, 0, 1));
        level.addFreshEntity(bolt);
        var bearer = mob(EntityType.COW, 0.5, 1.0);
        ColorStateManager.carapace(bearer, ColorRegistries.CARAPACE.get(), BaseColor.BLUE, 1.0);
        bearer.getRandom().setSeed(0); // the first rolls, 0.73 and 0.24, are under the 0.75 cap
        // One tick is enough for both projectiles to reach the blue carapace.
        tick(1);
        assertEquals(100, bearer.getHealth(), 1e-4);
        // A reversed z velocity on an arrow that still exists shows it was turned back, not
        // stopped. The bolt is removed outright and leaves no red stack on the bearer.
        assertTrue(arrow.getDeltaMovement().z < 0 && !arrow.isRemoved());
        assertTrue(bolt.isRemoved());
        assertFalse(bearer.hasData(ColorRegistries.COLORS) && paint(bearer).component(BaseColor.RED).count() > 0);
    }

    @Test
    void b13WhiteCarapaceSmearsWhiteAndKeepsItsOwnStrokes() {
        var bearer = mob(EntityType.COW, 0, 0);
        var attacker = mob(EntityType.COW, 1, 0);
        // A red carapace made with white paint, so the bearer's paint is white.
        ColorStateManager.carapace(bearer, ColorRegistries.CARAPACE.get(), BaseColor.RED, new WhitePaint(1, .07, .08));
        set(ColorConfig.CARAPACE_SMEAR, 1.0);
        bearer.hurt(bearer.damageSources().mobAttack(attacker), 4);
        // The melee smear carries the white onto the attacker.
        assertEquals(ColorState.WHITE, paint(attacker).state());
        tick(5);
        long upkeep = paint(bearer).expiresAt;
        // After 5 ticks, a self-paint with the carapace spell does not blacken, and it restarts
        // the expiry from now, so the expiry moves 5 ticks later than before.
        ColorStateManager.paint(bearer, bearer, ColorRegistries.CARAPACE.get(), BaseColor.GREEN, .07, 1);
        assertFalse(paint(bearer).isBlack());
        assertEquals(upkeep + 5, paint(bearer).expiresAt);
        // The same green from another creature's red spell does collapse the white carapace to
        // black.
        ColorStateManager.paint(bearer, attacker, ColorRegistries.RED.get(), BaseColor.GREEN, .07, 1);
        assertTrue(paint(bearer).isBlack());
    }

    // ---- B14 Saved with the creature ----------------------------------------------------------

    @Test
    void b14BlackPaintersCarapaceSurvivesSaveAndLoad() {
        MadArtist artist = mob(ColorRegistries.MAD.get(), 0, 0);
        ColorStateManager.carapace(artist, ColorRegistries.CARAPACE.get(), BaseColor.RED, 1.0);
        // On this painter the carapace is black at once, with a fuse already set.
        assertTrue(paint(artist).carapace && paint(artist).isBlack());
        MadArtist loaded = reload(artist, ColorRegistries.MAD.get());
        artist.discard();
        // The reloaded copy replaces the original in the level; the original's data stays readable
        // after discard and serves as the reference.
        level.addFreshEntity(loaded);
        assertTrue(paint(loaded).carapace);
        assertEquals(paint(artist).detonateAt, paint(loaded).detonateAt);
        float health = loaded.getHealth();
        // Past the fuse, the carapace's black state ends without the bearer losing any health.
        tick(ColorConfig.BLACK_DELAY.get() + 1);
        assertFalse(paint(loaded).isBlack());
        assertEquals(health, loaded.getHealth(), 1e-4);
    }

    @Test
    void b14LoadKeepsSoundStacksAndAFuseOnlyOnAFullStain() {
        var painter = mob(EntityType.COW, 5, 5);
        var husk = mob(EntityType.HUSK, 0, 0);
        ColorStateManager.paint(husk, painter, ColorRegistries.RED.get(), BaseColor.RED, 1, 1);
        // One red stack of 1, then two black stacks, with the stack count as the last argument.
        ColorStateManager.blacken(husk, painter, ColorRegistries.RED.get(), 5, 2);
        CompoundTag saved = new CompoundTag();
        husk.save(saved);
        // colors is the live compound inside saved, so edits to it change what load reads.
        CompoundTag colors = saved.getCompound("neoforge:attachments").getCompound("torlania:colors");
        ListTag red = new ListTag();
        // Red is replaced with NaN, -1, 2 and 3; of these, load keeps only 2.0.
        for (double power : new double[] {Double.NaN, -1, 2, 3}) red.add(DoubleTag.valueOf(power));
        colors.put("RED", red);
        // A fuse time is written, but with only 2 black stacks the loaded creature is not black.
        colors.putLong("DetonateAt", level.getGameTime() + 40);
        Mob loaded = EntityType.HUSK.create(level);
        loaded.load(saved);
        assertEquals(List.of(2.0), paint(loaded).component(BaseColor.RED).stacks());
        assertEquals(2, paint(loaded).blackStacks);
        assertFalse(paint(loaded).isBlack());
        // Raising BlackStacks to 3 in the same tag and loading again makes the fuse count.
        colors.putInt("BlackStacks", 3);
        loaded.load(saved);
        assertTrue(paint(loaded).isBlack());
    }

    @Test
    void b14CleanCreatureSavesNoPaint() {
        var husk = mob(EntityType.HUSK, 0, 0);
        // Reading the data attaches an empty ColorData, yet the reloaded husk has none, so empty
        // paint is never written to NBT.
        paint(husk);
        assertFalse(reload(husk, EntityType.HUSK).hasData(ColorRegistries.COLORS));
    }

    // ---- B15 Terrain splashes -----------------------------------------------------------------

    @Test
    void b15SplashIsKeptOnTheServerAndSentToClients() {
        List<Object> received = new ArrayList<>();
        client(received);
        // One upward-facing RED splash at (3.5, 1, 3.5).
        BlockPaint.splash(level, new Vec3(3.5, 1, 3.5), new Vec3(0, 1, 0), 1.5F, ColorState.RED);
        List<BlockPaintPayload> active = BlockPaint.active(level);
        assertEquals(1, active.size());
        assertEquals(ColorState.RED.ordinal(), active.get(0).state());
        assertEquals(level.getGameTime() + ColorConfig.BLOCK_PAINT_TICKS.get(), active.get(0).expiresAt());
        // The client received exactly the stored payloads, in the same order, at the moment of the
        // splash.
        assertEquals(active, received);
        // Splashes expire after BLOCK_PAINT_TICKS and then drop out of active.
        tick(ColorConfig.BLOCK_PAINT_TICKS.get());
        assertTrue(BlockPaint.active(level).isEmpty());
    }

    @Test
    void b15LateChunkGetsOnlyItsOwnLiveSplashes() {
        List<Object> received = new ArrayList<>();
        ServerPlayer player = client(received);
        // Green at x 3.5 lies in chunk (0, 0) and blue at x 40 in chunk (2, 0).
        BlockPaint.splash(level, new Vec3(3.5, 1, 3.5), new Vec3(0, 1, 0), 1, ColorState.GREEN);
        BlockPaint.splash(level, new Vec3(40, 1, 3.5), new Vec3(0, 1, 0), 1, ColorState.BLUE);
        // Red is also in chunk (0, 0), but its trailing 0 leaves it no longer live after the
        // single tick.
        BlockPaint.splash(level, new Vec3(4, 1, 4), new Vec3(0, 1, 0), 1, ColorState.RED, 0);
        tick(1);
        // Clears the broadcasts sent when the splashes were made, leaving only what the
        // chunk-watch event triggers.
        received.clear();
        // Posting Sent as if chunk (0, 0) had just reached the player replays that chunk's live
        // splashes, which here is green alone.
        NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Sent(player, new ChunkPos(0, 0), level));
        assertEquals(List.of(ColorState.GREEN.ordinal()),
                received.stream().map(p -> ((BlockPaintPayload) p).state()).toList());
    }

    @Test
    void b15OldestSplashMakesWayPastFiveHundredTwelve() {
        // 513 splashes at x 0 to 512 exceed the 512 cap by one; the first, at x 0, is dropped, so
        // the oldest kept is at x 1.
        for (int i = 0; i < 513; i++) BlockPaint.splash(level, new Vec3(i, 1, 0), new Vec3(0, 1, 0), 1, ColorState.RED);
        List<BlockPaintPayload> active = BlockPaint.active(level);
        assertEquals(512, active.size());
        assertEquals(1.0, active.get(0).x());
        // Stopping the server clears this level's splashes.
        level.getServer().stopServer();
        assertTrue(BlockPaint.active(level).isEmpty());
    }

    // ---- B16 Black puddles --------------------------------------------------------------------

    private Mob standing(double x, double z) {
        // A stone floor at y 0 under the spot lets the husk, placed at y 1 with gravity, land on
        // it.
        level.setBlockAndUpdate(BlockPos.containing(x, 0, z), Blocks.STONE.defaultBlockState());
        var husk = mob(EntityType.HUSK, x, 1, z, false);
        husk.setNoAi(false); // two ticks of its own to settle on the floor, then held still
        tick(2);
        husk.setNoAi(true);
        assertTrue(husk.onGround());
        return husk;
    }

    @Test
    void b16ArmedPuddleBlackensWhoStepsOnItAndIsUsedUp() {
        List<Object> received = new ArrayList<>();
        ServerPlayer owner = client(received);
        var husk = standing(0.5, 0.5);
        // An ARMED puddle owned by the player, with power 30.
        BlackPuddles.coat(level, new BlockPos(0, 0, 0), BlackPuddles.ARMED, owner, 30);
        // Within three ticks the standing husk is stained black with the puddle's 30 as collapse
        // power, and the puddle is spent down to stage 0.
        tick(3);
        assertTrue(paint(husk).isBlack());
        assertEquals(30, paint(husk).collapsePower, 1e-9);
        assertEquals(0, BlackPuddles.stage(level, new BlockPos(0, 0, 0)));
        // Payload stages in send order: 3 when the puddle is coated and 0 when it is used up.
        List<Integer> stages = received.stream().filter(p -> p instanceof BlackPuddlePayload)
                .flatMap(p -> ((BlackPuddlePayload) p).entries().stream()).map(BlackPuddlePayload.Entry::stage).toList();
        assertEquals(List.of(3, 0), stages);
    }

    @Test
    void b16UnarmedPuddlesTheOwnerAndTheAirborneAreSpared() {
        var husk = standing(0.5, 0.5);
        var owner = standing(3.5, 0.5);
        var floating = mob(EntityType.HUSK, 6.5, 1, 0.5, true);
        // Three cases: stage 2 under a plain husk, ARMED under its own owner, and ARMED where no
        // floor was placed and the husk floats at y 1.
        BlackPuddles.coat(level, new BlockPos(0, 0, 0), 2, null, 30);
        BlackPuddles.coat(level, new BlockPos(3, 0, 0), BlackPuddles.ARMED, owner, 30);
        BlackPuddles.coat(level, new BlockPos(6, 0, 0), BlackPuddles.ARMED, null, 30);
        tick(2);
        // None of the three gets paint data, and every puddle keeps its stage.
        for (Mob spared : List.of(husk, owner, floating)) assertFalse(spared.hasData(ColorRegistries.COLORS));
        assertEquals(2, BlackPuddles.stage(level, new BlockPos(0, 0, 0)));
        assertEquals(3, BlackPuddles.stage(level, new BlockPos(3, 0, 0)));
        assertEquals(3, BlackPuddles.stage(level, new BlockPos(6, 0, 0)));
    }

    @Test
    void b16WeakerCoatKeepsTheStrongerUntilItDriesUp() {
        BlockPos pos = new BlockPos(5, 0, 5);
        BlackPuddles.coat(level, pos, 2, null, 30);
        // A stage-1 coat over a stage-2 puddle leaves stage 2.
        BlackPuddles.coat(level, pos, 1, null, 30);
        assertEquals(2, BlackPuddles.stage(level, pos));
        tick(ColorConfig.BLOCK_PAINT_TICKS.get());
        // After BLOCK_PAINT_TICKS the puddle has dried to 0, so a stage-1 coat now takes.
        assertEquals(0, BlackPuddles.stage(level, pos));
        BlackPuddles.coat(level, pos, 1, null, 30);
        assertEquals(1, BlackPuddles.stage(level, pos));
    }

    // ---- B29 Wash -----------------------------------------------------------------------------

    @Test
    void b29WaterWashesPaintAndCarapaceOff() {
        var painter = mob(EntityType.COW, 5, 5);
        var painted = mob(EntityType.HUSK, 0.5, 2.5);
        var armoured = mob(EntityType.HUSK, 2.5, 2.5);
        client(new ArrayList<>());
        // A green hit with no damage both paints the husk and adds the paint_slow speed modifier.
        ColorStateManager.hit(painted, painter, painter, ColorRegistries.GREEN.get(), BaseColor.GREEN, 1, 0);
        ColorStateManager.carapace(armoured, ColorRegistries.CARAPACE.get(), BaseColor.RED, 1);
        assertTrue(painted.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(TorlaNia.id("paint_slow")) != null);
        // Water fills the y 1 blocks in which both husks float.
        level.setBlockAndUpdate(new BlockPos(0, 1, 2), Blocks.WATER.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(2, 1, 2), Blocks.WATER.defaultBlockState());
        // One tick in water clears the paint, removes the slow modifier and strips the carapace.
        tick(1);
        assertTrue(paint(painted).isEmpty());
        assertNull(painted.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(TorlaNia.id("paint_slow")));
        assertFalse(paint(armoured).carapace);
        assertEquals(ColorState.NONE, paint(armoured).state());
    }

    @Test
    void b29FortyTicksOfRainWashPaintOffButNotUnderARoof() {
        var painter = mob(EntityType.COW, 5, 5);
        var outside = mob(EntityType.HUSK, 0.5, 0.5);
        var sheltered = mob(EntityType.HUSK, 3.5, 0.5);
        // Stone at y 5 over the second husk shelters it from the rain.
        level.setBlockAndUpdate(new BlockPos(3, 5, 0), Blocks.STONE.defaultBlockState());
        ColorStateManager.hit(outside, painter, painter, ColorRegistries.BLUE.get(), BaseColor.BLUE, 1, 0);
        ColorStateManager.hit(sheltered, painter, painter, ColorRegistries.BLUE.get(), BaseColor.BLUE, 1, 0);
        // Starts rain with no thunder for 6000 ticks and no clear time.
        level.setWeatherParameters(0, 6000, true, false);
        // One tick short of RAIN_TICKS the paint is still on; the next tick washes it off.
        tick(PaintWash.RAIN_TICKS - 1);
        assertEquals(ColorState.BLUE, paint(outside).state());
        tick(1);
        assertTrue(paint(outside).isEmpty());
        assertEquals(ColorState.BLUE, paint(sheltered).state());
        // Under the roof the wet counter never started.
        assertEquals(0, paint(sheltered).wetTicks);
    }

    @Test
    void b29DryTickRestartsTheRainClock() {
        var painter = mob(EntityType.COW, 5, 5);
        var husk = mob(EntityType.HUSK, 0.5, 0.5);
        ColorStateManager.hit(husk, painter, painter, ColorRegistries.BLUE.get(), BaseColor.BLUE, 1, 0);
        level.setWeatherParameters(0, 6000, true, false);
        tick(PaintWash.RAIN_TICKS - 1);
        // One dry tick resets the counter, so the second run of RAIN_TICKS - 1 wet ticks again
        // falls one tick short.
        level.setWeatherParameters(6000, 0, false, false);
        tick(1);
        level.setWeatherParameters(0, 6000, true, false);
        tick(PaintWash.RAIN_TICKS - 1);
        assertEquals(ColorState.BLUE, paint(husk).state());
    }

    @Test
    void b29PortraitsAreNeverWashed() {
        var painter = mob(EntityType.COW, 5, 5);
        level.setBlockAndUpdate(new BlockPos(0, 1, 0), Blocks.WATER.defaultBlockState());
        // A decoy portrait painted red with a carapace, placed in the water block.
        PortraitEntity decoy = PortraitEntity.decoy(level, painter, new Vec3(0.5, 1, 0.5), BaseColor.RED, 1, 20, 200);
        // Three ticks in water leave both its paint and its carapace in place.
        tick(3);
        assertTrue(decoy.isInWater());
        assertEquals(ColorState.RED, paint(decoy).state());
        assertTrue(paint(decoy).carapace);
    }
}
