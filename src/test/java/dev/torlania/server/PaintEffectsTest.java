/*
 * Exercises the server-side paint logic in ColorStateManager on live entities: black painters,
 * desaturation, color effects on attributes, color-magic damage scaling, lifesteal, client sync
 * and the paint's lifecycle. A lowest-priority damage listener stores each entity's final incoming
 * damage in INCOMING, so tests read the amount left after every other handler. Each test lays a
 * stone floor, spawns entities into the shared level, paints them with stroke() or direct
 * ColorStateManager calls, and moves time forward with tick(). After each test the local client is
 * disconnected and the visual receiver is reset to a no-op, so payloads do not leak into later
 * tests.
 */
package dev.torlania.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.mojang.authlib.GameProfile;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.WhitePaint;
import dev.torlania.Host;
import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.network.ColorNetwork;
import dev.torlania.network.ColorSyncPayload;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.BaseColorSpell;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.damage.DamageSources;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Jobs B7-B12: black painters, desaturation, paint on attributes, colour-school damage, lifesteal, sync and lifecycle. */
class PaintEffectsTest {
    /** The damage each creature is last dealt, as the host's hurt has it once every handler has run. */
    private static final Map<Entity, Float> INCOMING = Collections.synchronizedMap(new WeakHashMap<>());

    static {
        // LOWEST priority records the amount after all other listeners have changed it. false
        // skips canceled events, so a canceled hit leaves the previous value. Weak keys let
        // removed entities drop out of the map.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, LivingIncomingDamageEvent.class,
                e -> INCOMING.put(e.getEntity(), e.getAmount()));
    }

    private final ServerLevel level = Host.level();

    @BeforeEach
    void floor() {
        // A 33 by 33 stone floor at y = -1 around the origin, redone before each test; flag 3
        // updates neighbors and clients.
        for (int x = -16; x <= 16; x++)
            for (int z = -16; z <= 16; z++) level.setBlock(new BlockPos(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
    }

    @AfterEach
    void disconnect() {
        NetworkRegistry.disconnectLocalClient();
        // Resets the receiver so payloads from later tests are not added to this test's list.
        ColorNetwork.visualReceiver = p -> {};
    }

    private <T extends LivingEntity> T spawn(EntityType<T> type) {
        T entity = type.create(level);
        // Adding the entity runs the level-join handling; the restore test depends on this to
        // reapply slowdowns.
        level.addFreshEntity(entity);
        return entity;
    }

    private ServerPlayer player() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "painter"));
        level.addFreshEntity(player);
        return player;
    }

    private static ColorData colors(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    private static AbstractSpell spell(BaseColor color) {
        // Resolves by the lower-cased enum name, so RED becomes "red".
        return ColorRegistries.spell(color.name().toLowerCase());
    }

    /** Paints as a stroke does: a hit of no damage, then one stack. */
    private static void stroke(LivingEntity target, Entity caster, BaseColor color, double potency) {
        // The caster is both the attacker and the direct source, with zero damage.
        ColorStateManager.hit(target, caster, caster, spell(color), color, potency, 0);
    }

    private void tick(int ticks) {
        // Each tickServer call moves game time forward by one tick.
        for (int i = 0; i < ticks; i++) level.getServer().tickServer();
    }

    @Test
    void b7BlackPaintersStainBlackAndStrikeHarder() {
        BaseColorSpell red = ColorRegistries.RED.get();
        ColorfulAmalgam amalgam = spawn(ColorRegistries.AMALGAM.get());
        amalgam.setBlack(true);
        ServerPlayer belted = player();
        // Puts the belt into slot 0 of the player's belt curio slot, which makes the player a
        // black painter.
        CuriosApi.getCuriosInventory(belted).orElseThrow().getStacksHandler("belt").orElseThrow().getStacks()
                .setStackInSlot(0, new ItemStack(ColorItems.DRIED_PAINT_BELT.get()));
        // Three kinds of black painter: the MAD artist, an amalgam flagged black, and the belted
        // player.
        for (LivingEntity painter : List.of(spawn(ColorRegistries.MAD.get()), amalgam, belted)) {
            float damage = red.damage(SpellRarity.COMMON, painter);
            // Black painters deal 4 × 0.7 × spell power × 1.3, so a spell power of 1 gives 3.64.
            assertEquals(4 * 0.7 * red.getSpellPower(1, painter) * 1.3, damage, 1e-4);
            Husk target = spawn(EntityType.HUSK);
            ColorStateManager.hit(target, painter, painter, red, BaseColor.GREEN, 0.07, damage);
            // The husk receives exactly that amount, with no further scaling.
            assertEquals(damage, INCOMING.get(target), 1e-4);
            ColorData paint = colors(target);
            // The true state stays NONE while the display shows BLACK; the stain is tracked apart
            // from the color.
            assertEquals(ColorState.NONE, paint.state());
            assertEquals(ColorState.BLACK, paint.display());
            assertEquals(1, paint.blackStacks);
            // A 0.07 potency stain adds 0.07 × 12 × 3 = 2.52 of black power.
            assertEquals(0.07 * 12 * 3, paint.blackPower, 1e-9);
        }
        // A husk is not a black painter, so blackDamage returns its 4 unchanged.
        assertEquals(4f, ColorStateManager.blackDamage(spawn(EntityType.HUSK), 4f));
    }

    @Test
    void b7ThirdStainLightsTheFuseWithTheSummedPowerAndWhitePaintStainsToo() {
        LivingEntity artist = spawn(ColorRegistries.MAD.get());
        Husk target = spawn(EntityType.HUSK);
        // A MAD artist's three strokes make the husk black.
        for (int i = 0; i < 3; i++) stroke(target, artist, BaseColor.RED, 1.0);
        ColorData paint = colors(target);
        assertTrue(paint.isBlack());
        // The fuse is set for 40 ticks after the third stain.
        assertEquals(level.getGameTime() + 40, paint.detonateAt);
        // After three strokes of potency 1.0, the collapse power is 9.0.
        assertEquals(9.0, paint.collapsePower, 1e-9);

        Husk whitened = spawn(EntityType.HUSK);
        ColorStateManager.whiten(whitened, artist, spell(BaseColor.BLUE), BaseColor.BLUE, new WhitePaint(1, 0.07, 0.08), 1);
        assertEquals(ColorState.NONE, colors(whitened).state());
        // Whitening by a black painter also stains, here with 2.88 of black power, which equals
        // 0.08 × 12 × 3 with 0.08 the third WhitePaint value.
        assertEquals(0.08 * 12 * 3, colors(whitened).blackPower, 1e-9);
        // On itself a black painter lays its colour, not black.
        ColorStateManager.paint(artist, artist, spell(BaseColor.RED), BaseColor.RED, 1.0, 1);
        assertEquals(ColorState.RED, colors(artist).display());
    }

    @Test
    void b8DesaturationLeavesTheCreatureGreyUntilItLapses() {
        ServerPlayer painter = player();
        Husk husk = spawn(EntityType.HUSK);
        stroke(husk, painter, BaseColor.RED, 1.0);
        stroke(husk, painter, BaseColor.GREEN, 0.07);
        // Red and green paint desaturate into exactly those two colors, and the state is cleared.
        assertEquals(EnumSet.of(BaseColor.RED, BaseColor.GREEN), ColorStateManager.desaturate(husk));
        assertEquals(ColorState.NONE, colors(husk).state());
        assertTrue(ColorStateManager.isGray(husk));
        // The grey lasts exactly 600 ticks: it is still there after 599 and gone at 600.
        tick(599);
        assertTrue(ColorStateManager.isGray(husk));
        tick(1);
        assertFalse(ColorStateManager.isGray(husk));
    }

    @Test
    void b8BlackGivesEveryColourAndFreshPaintEndsTheGrey() {
        Husk husk = spawn(EntityType.HUSK);
        stroke(husk, spawn(ColorRegistries.MAD.get()), BaseColor.BLUE, 0.08);
        // A black stain desaturates into every BaseColor.
        assertEquals(EnumSet.allOf(BaseColor.class), ColorStateManager.desaturate(husk));
        stroke(husk, player(), BaseColor.BLUE, 0.08);
        // Fresh paint from a player who is not a black painter ends the grey.
        assertFalse(ColorStateManager.isGray(husk));

        Husk unpainted = spawn(EntityType.HUSK);
        assertFalse(ColorStateManager.isGray(unpainted));
        // isGray does not create the COLORS attachment on an unpainted creature.
        assertFalse(unpainted.hasData(ColorRegistries.COLORS));
        unpainted.kill();
        // Desaturating a dead, unpainted creature gives an empty set.
        assertTrue(ColorStateManager.desaturate(unpainted).isEmpty());
    }

    @Test
    void b9GreenSlowsMagentaCutsArmourCyanRoots() {
        ServerPlayer painter = player();
        Husk husk = spawn(EntityType.HUSK);
        double speed = husk.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double jump = husk.getAttributeValue(Attributes.JUMP_STRENGTH);
        stroke(husk, painter, BaseColor.GREEN, 0.07);
        // Green of potency 0.07 scales speed by 0.93.
        assertEquals(speed * 0.93, husk.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // Gives the husk some motion so the root's zeroing can be seen.
        husk.setDeltaMovement(0.3, 0.2, 0.3);
        stroke(husk, painter, BaseColor.BLUE, 0.08);
        // Green with blue roots the husk.
        assertTrue(ColorStateManager.rooted(husk));
        assertEquals(0, husk.getAttributeValue(Attributes.MOVEMENT_SPEED));
        assertEquals(0, husk.getAttributeValue(Attributes.JUMP_STRENGTH));
        assertEquals(new Vec3(0, 0, 0), husk.getDeltaMovement());
        // speedUnheld is the speed without the root: 1 − 0.07 × (1 + 2.5 × 0.08) = 0.916 of the
        // base.
        assertEquals(speed * (1 - 0.07 * (1 + 2.5 * 0.08)), ColorStateManager.speedUnheld(husk), 1e-9);
        // Within 30 ticks the root ends, leaving the combined slowdown and the full jump strength.
        tick(30);
        assertFalse(ColorStateManager.rooted(husk));
        assertEquals(speed * (1 - 0.07 * (1 + 2.5 * 0.08)), husk.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(jump, husk.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);

        Husk magenta = spawn(EntityType.HUSK);
        double armor = magenta.getAttributeValue(Attributes.ARMOR);
        stroke(magenta, painter, BaseColor.RED, 1.0);
        stroke(magenta, painter, BaseColor.BLUE, 0.08);
        // Red with blue cuts armor to 0.92 of its value.
        assertEquals(armor * 0.92, magenta.getAttributeValue(Attributes.ARMOR), 1e-9);
    }

    @Test
    void b9RootWaitsForItsCooldownIsShortOnBossesAndNeverComesFromOneself() {
        ServerPlayer painter = player();
        Husk husk = spawn(EntityType.HUSK);
        stroke(husk, painter, BaseColor.GREEN, 0.07);
        stroke(husk, painter, BaseColor.BLUE, 0.08);
        tick(30);
        // This blue stroke comes while the root is cooling down, so it does not root.
        stroke(husk, painter, BaseColor.BLUE, 0.08);
        assertFalse(ColorStateManager.rooted(husk));
        // At 200 ticks after the first root, a green stroke roots again.
        tick(170);
        stroke(husk, painter, BaseColor.GREEN, 0.07);
        assertTrue(ColorStateManager.rooted(husk));

        LivingEntity wither = spawn(EntityType.WITHER);
        stroke(wither, painter, BaseColor.GREEN, 0.07);
        stroke(wither, painter, BaseColor.BLUE, 0.08);
        // A boss such as the wither is rooted for only 15 ticks.
        assertEquals(level.getGameTime() + 15, colors(wither).rootedUntil);

        ColorStateManager.paint(painter, painter, spell(BaseColor.GREEN), BaseColor.GREEN, 0.07, 1);
        ColorStateManager.paint(painter, painter, spell(BaseColor.BLUE), BaseColor.BLUE, 0.08, 1);
        // A creature's paint on itself never roots it.
        assertFalse(ColorStateManager.rooted(painter));
    }

    @Test
    void b9ShredLapsesWithThePaintAndCarapacesAreNotSlowed() {
        ServerPlayer painter = player();
        Husk husk = spawn(EntityType.HUSK);
        double armor = husk.getAttributeValue(Attributes.ARMOR);
        stroke(husk, painter, BaseColor.RED, 1.0);
        stroke(husk, painter, BaseColor.BLUE, 0.08);
        // 200 ticks let the paint lapse, and the armor cut goes with it.
        tick(200);
        assertEquals(ColorState.NONE, colors(husk).state());
        assertEquals(armor, husk.getAttributeValue(Attributes.ARMOR), 1e-9);

        LivingEntity bearer = spawn(EntityType.HUSK);
        double speed = bearer.getAttributeValue(Attributes.MOVEMENT_SPEED);
        // A carapace marks its bearer but leaves green's slowdown off.
        ColorStateManager.carapace(bearer, spell(BaseColor.GREEN), BaseColor.GREEN, 0.07);
        assertTrue(colors(bearer).carapace);
        assertEquals(speed, bearer.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void b10ColourDamageFallsOnLeatherAndSheepAndRisesWithBlue() {
        ServerPlayer painter = player();
        AbstractSpell red = spell(BaseColor.RED);
        Husk husk = spawn(EntityType.HUSK);
        husk.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        husk.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
        // Blue of potency 0.4 is applied before the color hit.
        stroke(husk, painter, BaseColor.BLUE, 0.4);
        DamageSources.applyDamage(husk, 10, red.getDamageSource(painter));
        // The two leather pieces give 0.625 and blue's 0.4 gives 1.4, so 10 becomes 8.75.
        assertEquals(10 * 0.625 * 1.4, INCOMING.get(husk), 1e-4);
        // Blue amplifies colour magic only.
        husk.invulnerableTime = 0;
        DamageSources.applyDamage(husk, 10, SpellRegistry.FIREBOLT_SPELL.get().getDamageSource(painter));
        // Firebolt is not color magic, so blue leaves its 10 unchanged.
        assertEquals(10, INCOMING.get(husk), 1e-4);

        Sheep sheep = spawn(EntityType.SHEEP);
        DamageSources.applyDamage(sheep, 10, red.getDamageSource(painter));
        // Sheep take a tenth of color damage, so 10 becomes 1.
        assertEquals(1, INCOMING.get(sheep), 1e-4);
    }

    @Test
    void b10BodyLeatherCoversAllBlueIsCappedCarapaceAndLapsedPaintAreNotAmplified() {
        ServerPlayer painter = player();
        AbstractSpell red = spell(BaseColor.RED);
        LivingEntity horse = spawn(EntityType.HORSE);
        horse.setItemSlot(EquipmentSlot.BODY, new ItemStack(Items.LEATHER_HORSE_ARMOR));
        DamageSources.applyDamage(horse, 10, red.getDamageSource(painter));
        // Leather horse armor in the body slot cuts 10 to 2.5.
        assertEquals(2.5, INCOMING.get(horse), 1e-4);

        Husk blue = spawn(EntityType.HUSK);
        for (int i = 0; i < 3; i++) stroke(blue, painter, BaseColor.BLUE, 5);
        DamageSources.applyDamage(blue, 1, red.getDamageSource(painter));
        // Three potency-5 blue strokes raise 1 to just 3, capped far below what uncapped potency
        // would give.
        assertEquals(3, INCOMING.get(blue), 1e-4);
        tick(200);
        DamageSources.applyDamage(blue, 1, red.getDamageSource(painter));
        // Once the paint lapses, color damage is not amplified, and the 200 ticks have also ended
        // the hurt cooldown.
        assertEquals(1, INCOMING.get(blue), 1e-4);

        LivingEntity bearer = spawn(EntityType.HUSK);
        ColorStateManager.carapace(bearer, spell(BaseColor.BLUE), BaseColor.BLUE, 0.4);
        DamageSources.applyDamage(bearer, 10, red.getDamageSource(painter));
        // A blue carapace of potency 0.4 cuts 10 to 4.
        assertEquals(10 * (1 - 0.6), INCOMING.get(bearer), 1e-4);
    }

    @Test
    void b11ThePainterOfAYellowCreatureDrinksAFifthOfItsBlows() {
        ServerPlayer painter = player();
        painter.setHealth(10);
        Husk husk = spawn(EntityType.HUSK);
        // Red plus green makes the husk yellow.
        stroke(husk, painter, BaseColor.RED, 1.0);
        stroke(husk, painter, BaseColor.GREEN, 0.07);
        husk.invulnerableTime = 0;
        float before = husk.getHealth();
        husk.hurt(level.damageSources().playerAttack(painter), 5);
        // The painter heals by a fifth of the health the husk lost; a loss of 5 would take it from
        // 10 to 11.
        assertEquals(10 + 0.2 * (before - husk.getHealth()), painter.getHealth(), 1e-4);
    }

    @Test
    void b11NoLifestealForOthersForOtherColoursOrLapsedPaint() {
        ServerPlayer painter = player();
        ServerPlayer other = player();
        painter.setHealth(10);
        other.setHealth(10);
        Husk yellow = spawn(EntityType.HUSK);
        stroke(yellow, painter, BaseColor.RED, 1.0);
        stroke(yellow, painter, BaseColor.GREEN, 0.07);
        yellow.invulnerableTime = 0;
        yellow.hurt(level.damageSources().playerAttack(other), 5);
        // Only the creature's painter heals, so a different attacker gains nothing.
        assertEquals(10, other.getHealth());

        Husk red = spawn(EntityType.HUSK);
        stroke(red, painter, BaseColor.RED, 1.0);
        red.invulnerableTime = 0;
        red.hurt(level.damageSources().playerAttack(painter), 5);
        // Red paint alone gives no lifesteal.
        assertEquals(10, painter.getHealth());

        tick(200);
        float health = painter.getHealth();
        // Once 200 ticks have passed the yellow has lapsed, and the hurt cooldown is long over.
        yellow.hurt(level.damageSources().playerAttack(painter), 5);
        assertEquals(health, painter.getHealth());
    }

    @Test
    void b12TrackersLoginAndDimensionChangeReceiveThePaint() {
        List<ColorSyncPayload> seen = new ArrayList<>();
        // The viewer joins only through placeNewPlayer, so the login sync can be observed.
        ServerPlayer viewer = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "viewer"));
        NetworkRegistry.connectLocalClient(p -> p == viewer, Runnable::run);
        ColorNetwork.visualReceiver = seen::add;
        Husk husk = spawn(EntityType.HUSK);
        stroke(husk, spawn(EntityType.HUSK), BaseColor.RED, 1.0);
        // The viewer's own paint is set straight on its ColorData, which sends nothing.
        viewer.getData(ColorRegistries.COLORS).hit(BaseColor.BLUE, 0.08, level.getGameTime(), 200, 0);

        // Login sends two payloads: the tracked husk's red, then the viewer's own blue second.
        level.getServer().getPlayerList().placeNewPlayer(viewer);
        assertEquals(2, seen.size());
        assertEquals(ColorState.RED.ordinal(), seen.stream().filter(p -> p.uuid().equals(husk.getUUID())).findFirst().orElseThrow().state());
        assertEquals(ColorState.BLUE.ordinal(), seen.get(1).state());

        ServerLevel nether = new ServerLevel(level.getServer(), Level.NETHER);
        // A new nether level is registered so the viewer has a dimension to move to.
        level.getServer().addLevel(nether);
        seen.clear();
        viewer.teleportTo(nether, 0, 64, 0, 0, 0);
        // Changing dimension resends only the viewer's own paint, tagged with the nether's id.
        assertEquals(1, seen.size());
        assertEquals(viewer.getUUID(), seen.get(0).uuid());
        assertEquals(Level.NETHER.location(), seen.get(0).dimension());
    }

    @Test
    void b12ARestoredCreatureIsSlowedAgainAndDeathWipesThePaint() {
        ServerPlayer painter = player();
        Husk husk = spawn(EntityType.HUSK);
        double speed = husk.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double jump = husk.getAttributeValue(Attributes.JUMP_STRENGTH);
        stroke(husk, painter, BaseColor.GREEN, 0.07);
        // The saved tag carries the green paint to the new husk.
        CompoundTag saved = husk.saveWithoutId(new CompoundTag());
        Husk loaded = EntityType.HUSK.create(level);
        loaded.load(saved);
        // A loaded creature that has not joined a level is not yet slowed.
        assertEquals(speed, loaded.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // The original is removed before the copy with the same UUID is added.
        husk.discard();
        level.addFreshEntity(loaded);
        // Joining the level reapplies the 0.93 slowdown.
        assertEquals(speed * 0.93, loaded.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);

        List<ColorSyncPayload> seen = new ArrayList<>();
        ServerPlayer viewer = player();
        NetworkRegistry.connectLocalClient(p -> p == viewer, Runnable::run);
        ColorNetwork.visualReceiver = seen::add;
        stroke(loaded, painter, BaseColor.BLUE, 0.08);
        // Rooting here lets the check after death show that both the root and its attribute
        // changes are removed.
        assertTrue(ColorStateManager.rooted(loaded));
        // Death clears the state, the caster and the root, restores speed and jump, and sends a
        // final NONE payload.
        loaded.kill();
        assertEquals(ColorState.NONE, colors(loaded).state());
        assertNull(colors(loaded).caster);
        assertEquals(0, colors(loaded).rootedUntil);
        assertEquals(speed, loaded.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(jump, loaded.getAttributeValue(Attributes.JUMP_STRENGTH), 1e-9);
        assertEquals(ColorState.NONE.ordinal(), seen.get(seen.size() - 1).state());
    }
}
