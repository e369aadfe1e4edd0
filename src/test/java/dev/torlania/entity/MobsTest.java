/*
 * Drives the artist mobs and the amalgam boss on a server level from `Host`, ticking the whole
 * server and checking health, paint data, targets, trades, saved tags and the entities that fights
 * spawn. A static listener records every entity that joins any level, and `joined` and
 * `joinedTypes` filter that record to this test's level, so tests can count the bolts, rain,
 * portraits or amalgams a fight produced. Before each test the server is stopped, the record is
 * emptied and a 65x65 stone floor is laid at y 0, with mobs placed at y 1. The last group of tests
 * builds the sketchbook's five-block figure that raises the amalgam.
 */
package dev.torlania.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import dev.torlania.Host;
import dev.torlania.core.ColorData;
import dev.torlania.entity.artist.ApprenticeArtist;
import dev.torlania.entity.artist.ArtistEntity;
import dev.torlania.entity.artist.MadArtist;
import dev.torlania.entity.artist.MasterArtist;
import dev.torlania.core.ColorState;
import dev.torlania.item.SketchbookItem;
import dev.torlania.network.BlockPaintPayload;
import dev.torlania.registry.ColorItems;
import dev.torlania.server.BlockPaint;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import dev.torlania.registry.ColorRegistries;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs D1-D6: the three artists, their alarm and trades, and the Colorful Amalgam. */
class MobsTest {
    /** Every entity that joins a level, in order. */
    private static final List<Entity> JOINED = Collections.synchronizedList(new ArrayList<>());

    static {
        // Registered once when the class loads and never removed, so the record grows across tests
        // until `floor()` empties it.
        NeoForge.EVENT_BUS.addListener(EntityJoinLevelEvent.class, e -> JOINED.add(e.getEntity()));
    }

    /**
     * Each test instance gets a new level, since JUnit creates a new instance for each test.
     */
    private final ServerLevel level = Host.level();

    /** Terrain paint and puddles are kept per dimension in static maps, which a server clears when it stops. */
    @BeforeEach
    void floor() {
        // The stop comes first so that per-dimension state left by an earlier test on this server
        // is gone before the floor is laid.
        level.getServer().stopServer();
        JOINED.clear();
        // The floor spans x and z from -32 to 32, which covers the 32-block alarm radius around
        // the origin.
        for (int x = -32; x <= 32; x++)
            for (int z = -32; z <= 32; z++) level.setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
    }

    @AfterEach
    void stop() {
        level.getServer().stopServer();
    }

    private void tick(int ticks) {
        // `tickServer` advances the whole server, so mobs, projectiles and timers all move
        // together.
        for (int i = 0; i < ticks; i++) level.getServer().tickServer();
    }

    /** A mob as its spawn egg makes it: created, placed, its spawn finished, then added. */
    private <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        // Placed at y 1, standing on the stone floor at y 0, with yaw and pitch 0.
        mob.moveTo(x, 1, z, 0, 0);
        // Finalising with `SPAWN_EGG` before adding runs the mob's own spawn setup, which the
        // equipment and trade checks below depend on.
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.SPAWN_EGG, null);
        level.addFreshEntity(mob);
        return mob;
    }

    /** A still husk with 1000 health and no armour. */
    private Husk husk(double x, double z) {
        Husk husk = EntityType.HUSK.create(level);
        husk.moveTo(x, 1, z, 0, 0);
        // Without AI the husk stays where it is put, unless a blow or a push moves it.
        husk.setNoAi(true);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        husk.getAttribute(Attributes.ARMOR).setBaseValue(0);
        husk.setHealth(1000);
        level.addFreshEntity(husk);
        return husk;
    }

    private ServerPlayer player(double x, double z) {
        // A new random UUID each time, so several players can exist in one test without clashing.
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "p"));
        player.moveTo(x, 1, z, 0, 0);
        // 1000 health keeps the player alive through the long fight tests, so damage can be seen
        // without a death.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        player.setHealth(1000);
        level.addFreshEntity(player);
        return player;
    }

    private static ColorData paint(Entity e) {
        // The paint attachment the mod keeps on each entity.
        return e.getData(ColorRegistries.COLORS);
    }

    private Set<EntityType<?>> joinedTypes() {
        Set<EntityType<?>> types = new HashSet<>();
        // A copy is iterated, because the listener may add to the list while this loops. Only this
        // test's level counts.
        for (Entity e : List.copyOf(JOINED)) if (e.level() == level) types.add(e.getType());
        return types;
    }

    private long joined(EntityType<?> type) {
        return List.copyOf(JOINED).stream().filter(e -> e.level() == level && e.getType() == type).count();
    }

    // ------------------------------------------------------------------ D1-D3 the artists

    @Test
    void d1ApprenticeDressesInDyesFightsWithStrokesAndSellsDyes() {
        ApprenticeArtist apprentice = spawn(ColorRegistries.APPRENTICE.get(), 0.5, 0.5);
        Husk husk = husk(6.5, 0.5);
        // A blow from the husk gives the apprentice a reason to fight it, since husks carry no AI
        // here.
        apprentice.hurt(level.damageSources().mobAttack(husk), 1);
        tick(100);

        // After 100 ticks the apprentice has kept the husk as its target, and its bolts have both
        // hurt and painted it.
        assertSame(husk, apprentice.getTarget());
        assertTrue(husk.getHealth() < 1000);
        assertFalse(paint(husk).isEmpty());
        assertTrue(joinedTypes().contains(ColorRegistries.BOLT.get()));

        // `previous` starts as null, so the first piece passes. Each later piece must differ from
        // the one before it, and every piece must carry a dye.
        Integer previous = null;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            DyedItemColor dye = apprentice.getItemBySlot(slot).get(DataComponents.DYED_COLOR);
            assertNotNull(dye);
            assertNotEquals(previous, dye.rgb());
            previous = dye.rgb();
        }
        assertTrue(apprentice.getItemBySlot(EquipmentSlot.MAINHAND).getItem() instanceof DyeItem);

        // Every offer sells four of a dye for one emerald with 12 uses, and six distinct dyes must
        // appear across the offers.
        Set<Object> colours = new HashSet<>();
        for (MerchantOffer offer : apprentice.getOffers()) {
            assertTrue(offer.getResult().getItem() instanceof DyeItem);
            assertEquals(4, offer.getResult().getCount());
            assertTrue(ItemStack.matches(new ItemStack(Items.EMERALD, 1), offer.getBaseCostA()));
            assertEquals(12, offer.getMaxUses());
            colours.add(offer.getResult().getItem());
        }
        assertEquals(6, colours.size());
    }

    @Test
    void d2MasterCastsFromItsNineSpellsAndSellsItsWares() {
        List<List<io.redspace.ironsspellbooks.api.spells.AbstractSpell>> repertoire = MasterArtist.repertoire();
        // The repertoire holds eight spells in its first list and only `CARAPACE` in the second,
        // nine in all.
        assertEquals(8, repertoire.get(0).size());
        assertEquals(List.of(ColorRegistries.CARAPACE.get()), repertoire.get(1));

        MasterArtist master = spawn(ColorRegistries.MASTER.get(), 0.5, 0.5);
        Husk husk = husk(6.5, 0.5);
        // The husk strikes back now and then: a neutral wizard's anger at a mob runs out in 400-799 ticks.
        for (int i = 0; i < 1200; i++) {
            if (i % 100 == 0) {
                master.invulnerableTime = 0;
                master.hurt(level.damageSources().mobAttack(husk), 1);
            }
            tick(1);
        }

        assertTrue(husk.getHealth() < 1000);
        Set<EntityType<?>> cast = joinedTypes();
        // Keeps only the four paint-spell entity types, and at least three of them must have
        // appeared during the fight.
        cast.retainAll(Set.of(ColorRegistries.BOLT.get(), ColorRegistries.ARC.get(), ColorRegistries.SPRAY.get(), ColorRegistries.PORTRAIT.get()));
        assertTrue(cast.size() >= 3, cast.toString());

        assertTrue(master.getItemBySlot(EquipmentSlot.MAINHAND).is(ColorItems.GREAT_BRUSH.get()));
        assertTrue(master.getItemBySlot(EquipmentSlot.OFFHAND).is(ColorItems.RAINBOW_PALETTE.get()));
        // The master's `MIX` attribute starts at 0.33.
        assertEquals(0.33, master.getAttribute(ColorRegistries.MIX).getBaseValue(), 1e-9);
        MerchantOffer paint = master.getOffers().get(0);
        assertTrue(paint.getResult().is(ColorItems.WONDER_PAINT.get()));
        // Offer 0 is wonder paint costing 5 to 8. Offers 1 to 3 are scrolls whose spells belong to
        // the mod's school.
        assertTrue(paint.getBaseCostA().getCount() >= 5 && paint.getBaseCostA().getCount() <= 8);
        for (int i = 1; i <= 3; i++) {
            var scroll = ISpellContainer.get(master.getOffers().get(i).getResult()).getSpellAtIndex(0).getSpell();
            assertSame(ColorRegistries.SCHOOL.get(), scroll.getSchoolType());
        }
    }

    @Test
    void d3MadArtistHuntsPlayersPaintsBlackAndRainsOnce() {
        MadArtist mad = spawn(ColorRegistries.MAD.get(), 0.5, 0.5);
        ServerPlayer player = player(6.5, 0.5);
        boolean black = false, hunted = false;
        // Over 900 ticks the flags are OR-ed, because black paint and the targeting may come and
        // go during the fight.
        for (int i = 0; i < 900; i++) {
            // The player stands his ground against every push.
            player.moveTo(6.5, 1, 0.5);
            player.setDeltaMovement(Vec3.ZERO);
            tick(1);
            black |= paint(player).isBlack();
            hunted |= mad.getTarget() == player;
        }

        assertTrue(hunted);
        assertTrue(player.getHealth() < 1000);
        assertTrue(black);
        // Exactly one rain entity joins during the whole run.
        assertEquals(1, joined(ColorRegistries.RAIN.get()));
        assertTrue(mad.getItemBySlot(EquipmentSlot.MAINHAND).is(ColorItems.GREAT_BRUSH.get()));
        // The mad artist's helmet carries the mod's `BLACK` dye.
        assertEquals(ColorItems.BLACK, mad.getItemBySlot(EquipmentSlot.HEAD).get(DataComponents.DYED_COLOR).rgb());
    }

    // ------------------------------------------------------------------ D4 the alarm

    @Test
    void d4OneBlowTurnsEveryArtistWithinThirtyTwoBlocks() {
        MasterArtist master = spawn(ColorRegistries.MASTER.get(), 0.5, 0.5);
        // The near apprentice is 10 blocks from the master, while the far one stands 40 blocks
        // away along z, beyond the 32-block alarm.
        ApprenticeArtist near = spawn(ColorRegistries.APPRENTICE.get(), 10.5, 0.5);
        ApprenticeArtist far = spawn(ColorRegistries.APPRENTICE.get(), 0.5, 40.5);
        ServerPlayer player = player(12.5, 0.5);
        ServerPlayer trader = player(-2.5, 0.5);
        // The trade is set up here so the assertions below can see that the alarm ends it.
        master.setTradingPlayer(trader);

        // `hurt` returning true means the blow landed, and the alarm is raised in the same call,
        // with no tick needed.
        assertTrue(near.hurt(level.damageSources().playerAttack(player), 1));

        for (ArtistEntity artist : List.of(master, near)) {
            assertSame(player, artist.getTarget());
            assertTrue(artist.isHostileTowards(player));
        }
        assertNull(master.getTradingPlayer());
        assertNull(far.getTarget());
        assertFalse(far.isHostileTowards(player));
    }

    @Test
    void d4CreativePlayersAndFellowArtistsSetOffNoAlarm() {
        MasterArtist master = spawn(ColorRegistries.MASTER.get(), 0.5, 0.5);
        ApprenticeArtist struck = spawn(ColorRegistries.APPRENTICE.get(), 5.5, 0.5);
        ServerPlayer creative = player(8.5, 0.5);
        // Creative mode is set after the player has joined, and the blow is then expected to raise
        // no alarm.
        creative.setGameMode(GameType.CREATIVE);

        assertTrue(struck.hurt(level.damageSources().playerAttack(creative), 1));
        assertNull(master.getTarget());
        // The invulnerability frames from the first blow are cleared, so the master's blow
        // actually lands. A fellow artist's blow also leaves the master without a target.
        struck.invulnerableTime = 0;
        assertTrue(struck.hurt(level.damageSources().mobAttack(master), 1));
        assertNull(master.getTarget());
    }

    @Test
    void d4AMobsBlowTurnsTheArtistsOnItWithoutAnger() {
        MasterArtist master = spawn(ColorRegistries.MASTER.get(), 0.5, 0.5);
        ApprenticeArtist apprentice = spawn(ColorRegistries.APPRENTICE.get(), 5.5, 0.5);
        Husk husk = husk(2.5, 0.5);
        // The husk hits the master, and the apprentice 5 blocks away turns on the husk.
        assertTrue(husk.doHurtTarget(master));
        assertSame(husk, apprentice.getTarget());
        // It is a target only: no persistent anger is stored and the apprentice is not hostile,
        // unlike the player case above.
        assertNull(apprentice.getPersistentAngerTarget());
        assertFalse(apprentice.isHostileTowards(husk));
    }

    // ------------------------------------------------------------------ D5 trading

    @Test
    void d5RightClickOpensTradesAndOffersAreSaved() {
        ApprenticeArtist apprentice = spawn(ColorRegistries.APPRENTICE.get(), 0.5, 0.5);
        ServerPlayer player = player(2.5, 0.5);

        // `CONSUME` and a set trading player mean the trade screen was opened for this player.
        assertEquals(InteractionResult.CONSUME, apprentice.interact(player, InteractionHand.MAIN_HAND));
        assertSame(player, apprentice.getTradingPlayer());
        // Records one use of offer 2, which must survive the save and load below.
        apprentice.notifyTrade(apprentice.getOffers().get(2));

        CompoundTag saved = new CompoundTag();
        // Saves without the type id and loads into a fresh apprentice that never joins the level.
        apprentice.saveWithoutId(saved);
        ApprenticeArtist loaded = ColorRegistries.APPRENTICE.get().create(level);
        loaded.load(saved);

        assertEquals(apprentice.getOffers().size(), loaded.getOffers().size());
        for (int i = 0; i < apprentice.getOffers().size(); i++) {
            MerchantOffer was = apprentice.getOffers().get(i), is = loaded.getOffers().get(i);
            assertTrue(ItemStack.matches(was.getResult(), is.getResult()));
            assertTrue(ItemStack.matches(was.getBaseCostA(), is.getBaseCostA()));
            assertEquals(was.getMaxUses(), is.getMaxUses());
            assertEquals(was.getUses(), is.getUses());
        }
        // Besides matching offer by offer, the reloaded offer 2 must show the one use recorded
        // earlier.
        assertEquals(1, loaded.getOffers().get(2).getUses());
    }

    @Test
    void d5AMastersScrollOffersComeBackWithTheirSpells() {
        MasterArtist master = spawn(ColorRegistries.MASTER.get(), 0.5, 0.5);
        CompoundTag saved = new CompoundTag();
        // The offers are read before the save, and the tag is written afterwards.
        master.getOffers();
        master.saveWithoutId(saved);
        MasterArtist loaded = ColorRegistries.MASTER.get().create(level);
        loaded.load(saved);
        for (int i = 1; i <= 3; i++) {
            // The first spell slot of each scroll result, offers 1 to 3, must be equal after the
            // reload.
            assertEquals(ISpellContainer.get(master.getOffers().get(i).getResult()).getSpellAtIndex(0),
                    ISpellContainer.get(loaded.getOffers().get(i).getResult()).getSpellAtIndex(0));
        }
    }

    @Test
    void d5NoTradeWithAPlayerTheArtistIsHostileTo() {
        ApprenticeArtist apprentice = spawn(ColorRegistries.APPRENTICE.get(), 0.5, 0.5);
        ServerPlayer player = player(2.5, 0.5);
        // A player's blow makes the apprentice hostile, and `interact` then returns `PASS` without
        // opening trades.
        apprentice.hurt(level.damageSources().playerAttack(player), 1);

        assertEquals(InteractionResult.PASS, apprentice.interact(player, InteractionHand.MAIN_HAND));
        assertNull(apprentice.getTradingPlayer());
    }

    @Test
    void d5SoldOutOffersRestockOnARightClickOnlyOnceTheIntervalHasPassed() {
        ApprenticeArtist apprentice = spawn(ColorRegistries.APPRENTICE.get(), 0.5, 0.5);
        ServerPlayer player = player(2.5, 0.5);
        MerchantOffer offer = apprentice.getOffers().get(0);
        // Uses the offer up to its maximum, leaving it sold out.
        for (int i = 0; i < offer.getMaxUses(); i++) apprentice.notifyTrade(offer);

        // A right-click right after selling out does not restock it yet.
        apprentice.interact(player, InteractionHand.MAIN_HAND);
        assertTrue(offer.isOutOfStock());
        // After 2400 ticks the next right-click restocks: the uses drop to 0 and one restock is
        // counted for the day.
        tick(2400);
        apprentice.interact(player, InteractionHand.MAIN_HAND);
        assertEquals(0, offer.getUses());
        assertEquals(1, apprentice.getRestocksToday());
    }

    // ------------------------------------------------------------------ D6 the Colorful Amalgam

    private ColorfulAmalgam amalgam() {
        return spawn(ColorRegistries.AMALGAM.get(), 0.5, 0.5);
    }

    /** A lethal blow from the player. */
    private void bringDown(ColorfulAmalgam amalgam, ServerPlayer by) {
        // Clears the invulnerability frames, so back-to-back lethal blows each land.
        amalgam.invulnerableTime = 0;
        amalgam.hurt(level.damageSources().playerAttack(by), 100000);
    }

    @Test
    void d6AmalgamFightsThenTurnsBlackThenWhiteThenBurstsAtDeath() {
        ColorfulAmalgam amalgam = amalgam();
        ServerPlayer player = player(8.5, 0.5);
        // Waits up to 300 ticks, stopping as soon as the player first loses health.
        for (int i = 0; i < 300 && player.getHealth() == 1000; i++) tick(1);
        assertSame(player, amalgam.getTarget());
        assertTrue(player.getHealth() < 1000);
        assertFalse(paint(player).isEmpty());

        bringDown(amalgam, player);
        // The first lethal blow starts a `TRANSFORM` instead of killing: health is held at 1 and
        // further blows are refused.
        assertEquals(ColorfulAmalgam.Action.TRANSFORM, amalgam.action());
        assertEquals(1f, amalgam.getHealth());
        assertFalse(amalgam.hurt(level.damageSources().playerAttack(player), 50));
        // After 60 ticks the amalgam is BLACK, back at 500 health and with 20 armour.
        tick(60);
        assertEquals(ColorfulAmalgam.Phase.BLACK, amalgam.phase());
        assertEquals(500f, amalgam.getHealth());
        assertEquals(20, amalgam.getAttributeValue(Attributes.ARMOR), 1e-9);

        // The second lethal blow takes it to WHITE with 25 armour, after another 60 ticks.
        bringDown(amalgam, player);
        tick(60);
        assertEquals(ColorfulAmalgam.Phase.WHITE, amalgam.phase());
        assertEquals(25, amalgam.getAttributeValue(Attributes.ARMOR), 1e-9);

        // The third blow kills it for real. The bolt count just before the death is kept, to
        // measure the burst.
        bringDown(amalgam, player);
        assertTrue(amalgam.isDeadOrDying());
        long gobs = joined(ColorRegistries.BOLT.get());
        // The body stays for 59 ticks with no experience dropped, and is removed on the 60th.
        tick(59);
        assertFalse(amalgam.isRemoved());
        assertEquals(0, joined(EntityType.EXPERIENCE_ORB));
        tick(1);
        assertTrue(amalgam.isRemoved());
        // The burst must add at least `BURST_GOBS` bolts once the body is gone.
        assertTrue(joined(ColorRegistries.BOLT.get()) - gobs >= ColorfulAmalgam.BURST_GOBS);
        // The held-back drops fall only now: the experience, and the loot table's five stacks flung up from the centre.
        assertEquals(150, level.getEntitiesOfClass(ExperienceOrb.class, amalgam.getBoundingBox().inflate(4)).get(0).getValue());
        List<ItemEntity> loot = level.getEntitiesOfClass(ItemEntity.class, amalgam.getBoundingBox().inflate(2));
        assertEquals(5, loot.size());
        assertTrue(loot.stream().anyMatch(item -> item.getItem().is(ColorItems.AMALGAM_WHITE.get())));
        // Every one of the five loot stacks leaves with an upward speed of at least 0.3.
        assertTrue(loot.stream().allMatch(item -> item.getDeltaMovement().y >= 0.3));
    }

    /** An amalgam at the origin facing +x (yaw 270), without AI: it acts only when told to. */
    private ColorfulAmalgam facingEast() {
        // Yaw 270 points along +x, so husks placed at x 4.5 stand 4 blocks ahead of it.
        ColorfulAmalgam amalgam = amalgam();
        amalgam.setNoAi(true);
        amalgam.setYRot(270);
        return amalgam;
    }

    private void act(ColorfulAmalgam amalgam, ColorfulAmalgam.Action action) {
        // `begin` must accept the action, and `blow(action)` gives the ticks until the blow lands,
        // so ticking that many runs the action to its hit.
        assertTrue(amalgam.begin(action));
        tick(amalgam.blow(action));
    }

    @Test
    void d6SlamHitsAllAroundThePointAheadAndHitsHarderWhenBlack() {
        ColorfulAmalgam amalgam = facingEast();
        // The slam lands on a point about 4 blocks ahead, at (4.5, 0.5). The rim husk stands 5.7
        // blocks from that point and the beyond husk 8 blocks, so the slam's reach lies between
        // the two.
        Husk centre = husk(4.5, 0.5), rim = husk(4.5, 6.2), beyond = husk(4.5, 8.5);
        act(amalgam, ColorfulAmalgam.Action.SLAM);
        // In COLOR phase the slam lands after 28 ticks, and in BLACK phase after 19.
        assertEquals(28, amalgam.blow(ColorfulAmalgam.Action.SLAM));
        assertEquals(1000 - ColorfulAmalgam.SLAM_DAMAGE, centre.getHealth(), 1e-3);
        // A slam gives the centre husk two paint stacks, where a melee blow gives one.
        assertEquals(2, paint(centre).totalStacks());
        assertTrue(rim.getHealth() < 1000);
        // The rim husk is thrown along +z, away from the impact point.
        assertTrue(rim.getDeltaMovement().z > 0);
        assertEquals(1000, beyond.getHealth());

        ColorfulAmalgam black = facingEast();
        black.setPhase(ColorfulAmalgam.Phase.BLACK);
        // The black amalgam is moved to z 20.5, clear of the first group of husks, and faces +x as
        // before.
        black.moveTo(0.5, 1, 20.5, 270, 0);
        Husk struck = husk(4.5, 20.5);
        act(black, ColorfulAmalgam.Action.SLAM);
        assertEquals(19, black.blow(ColorfulAmalgam.Action.SLAM));
        // The black phase multiplies slam damage by 1.3.
        assertEquals(1000 - ColorfulAmalgam.SLAM_DAMAGE * 1.3, struck.getHealth(), 1e-3);
    }

    @Test
    void d6MeleeSweepsOnlyWhatIsInFrontAndThrowLaunchesAGiantBall() {
        ColorfulAmalgam amalgam = facingEast();
        // One husk is 4 blocks ahead and one 4 blocks behind, and the sweep hits only the one in
        // front.
        Husk front = husk(4.5, 0.5), behind = husk(-3.5, 0.5);
        act(amalgam, ColorfulAmalgam.Action.MELEE);
        assertEquals(1000 - ColorfulAmalgam.MELEE_DAMAGE, front.getHealth(), 1e-3);
        assertEquals(1, paint(front).totalStacks());
        assertEquals(1000, behind.getHealth());

        // Sixty ticks pass before the throw, the same gap the other tests leave between one action
        // and the next.
        tick(60);
        Husk far = husk(16.5, 0.5);
        amalgam.setTarget(far);
        act(amalgam, ColorfulAmalgam.Action.THROW);
        PaintBolt ball = level.getEntitiesOfClass(PaintBolt.class, amalgam.getBoundingBox().inflate(8)).get(0);
        assertSame(amalgam, ball.getOwner());
        // The thrown ball is a `PaintBolt` whose width is 0.2 scaled by `BALL_SCALE`.
        assertEquals(0.2 * ColorfulAmalgam.BALL_SCALE, ball.getBbWidth(), 1e-6);
        // Thirty ticks give the ball time to cover the 16 blocks to the far husk.
        tick(30);
        assertTrue(far.getHealth() < 1000);
        assertFalse(paint(far).isEmpty());
    }

    @Test
    void d6SpellsCoatItselfPaintItsTargetAndRainOnlyWhenBlack() {
        ColorfulAmalgam amalgam = facingEast();
        Husk husk = husk(8.5, 0.5);
        amalgam.setTarget(husk);
        // In COLOR phase the droplet rain is refused and the carapace is accepted. The portrait is
        // refused straight after that cast and accepted once it has played out and 60 more ticks
        // have passed.
        assertFalse(amalgam.cast(ColorfulAmalgam.Spell.DROPLETS));
        assertTrue(amalgam.cast(ColorfulAmalgam.Spell.CARAPACE));
        assertFalse(amalgam.cast(ColorfulAmalgam.Spell.PORTRAIT));
        tick(amalgam.blow(ColorfulAmalgam.Action.CAST));
        assertTrue(amalgam.armoured());

        tick(60);
        assertTrue(amalgam.cast(ColorfulAmalgam.Spell.PORTRAIT));
        tick(amalgam.blow(ColorfulAmalgam.Action.CAST));
        assertEquals(1, joined(ColorRegistries.PORTRAIT.get()));

        tick(60);
        // Switching to BLACK unlocks the droplet spell, which leaves a `BlackRain` over the target
        // that is owned by the amalgam.
        amalgam.setPhase(ColorfulAmalgam.Phase.BLACK);
        assertTrue(amalgam.cast(ColorfulAmalgam.Spell.DROPLETS));
        tick(amalgam.blow(ColorfulAmalgam.Action.CAST));
        BlackRain rain = level.getEntitiesOfClass(BlackRain.class, husk.getBoundingBox().inflate(1)).get(0);
        assertSame(amalgam, rain.getOwner());
    }

    @Test
    void d6WardBlocksOnlyProjectilesAndMagicAtThePhaseChance() {
        ColorfulAmalgam amalgam = facingEast();
        amalgam.setPhase(ColorfulAmalgam.Phase.WHITE);
        ServerPlayer player = player(4.5, 0.5);
        int magicLanded = 0, blowsLanded = 0;
        // Over 200 rounds the health is reset to 500, so the repeated hits never bring the amalgam
        // down and start a transform.
        for (int i = 0; i < 200; i++) {
            amalgam.invulnerableTime = 0;
            amalgam.setHealth(500);
            if (amalgam.hurt(level.damageSources().indirectMagic(player, player), 1)) magicLanded++;
            amalgam.invulnerableTime = 0;
            if (amalgam.hurt(level.damageSources().playerAttack(player), 1)) blowsLanded++;
        }
        // Every melee blow lands, while indirect magic lands only between 60 and 140 times, which
        // brackets a block chance of about one half.
        assertEquals(200, blowsLanded);
        assertTrue(magicLanded > 60 && magicLanded < 140, "landed " + magicLanded);
    }

    @Test
    void d6ImmuneToFireFrostWitherAndPoisonButNotToTheVoid() {
        ColorfulAmalgam amalgam = facingEast();
        // Fire, freeze and wither damage are refused, and poison cannot be applied, while slowness
        // can.
        assertFalse(amalgam.hurt(level.damageSources().onFire(), 10));
        assertFalse(amalgam.hurt(level.damageSources().freeze(), 10));
        assertFalse(amalgam.hurt(level.damageSources().wither(), 10));
        assertFalse(amalgam.addEffect(new MobEffectInstance(MobEffects.POISON, 100)));
        assertTrue(amalgam.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100)));
        // Frozen ticks are wiped at once, and health stays at the full 500.
        amalgam.setTicksFrozen(100);
        assertEquals(0, amalgam.getTicksFrozen());
        assertEquals(500, amalgam.getHealth());

        // `kill()` ends it at once, without any transformation: it dies still in the COLOR phase.
        amalgam.kill();
        assertTrue(amalgam.isDeadOrDying());
        assertEquals(ColorfulAmalgam.Phase.COLOR, amalgam.phase());
    }

    @Test
    void d6FootprintsAlternateSidesEveryStrideInThePhaseColour() {
        ColorfulAmalgam amalgam = facingEast();
        // The amalgam gets its AI back so the navigation can walk it toward x 16.5 over 60 ticks.
        amalgam.setNoAi(false);
        int before = BlockPaint.active(level).size();
        for (int i = 0; i < 60; i++) {
            amalgam.getNavigation().moveTo(16.5, 1, 0.5, 1);
            tick(1);
        }
        // Only the terrain paint added during the walk is compared.
        List<BlockPaintPayload> prints = BlockPaint.active(level).subList(before, BlockPaint.active(level).size());
        double walked = amalgam.getX() - 0.5;
        // One print per stride walked, with a tolerance of one either way.
        assertEquals((int) (walked / ColorfulAmalgam.TRAIL_STRIDE), prints.size(), 1);
        for (int i = 1; i < prints.size(); i++) {
            // A negative product means two consecutive prints lie on opposite sides of the walking
            // line at z 0.5.
            assertTrue((prints.get(i).z() - 0.5) * (prints.get(i - 1).z() - 0.5) < 0);
        }
        for (BlockPaintPayload print : prints) {
            // The print's state is a `ColorState` ordinal, and in COLOR phase it must be RED,
            // GREEN or BLUE.
            assertTrue(Set.of(ColorState.RED, ColorState.GREEN, ColorState.BLUE).contains(ColorState.values()[print.state()]));
        }
    }

    @Test
    void d6FightThrowsAtFarFoesStrikesNearOnesAndCoatsItselfWhenItsSpellIsDue() {
        ColorfulAmalgam thrower = amalgam();
        Husk far = husk(16.5, 0.5);
        thrower.setTarget(far);
        // The brawler fights 21 blocks south of the thrower, so the two fights stay apart. Its
        // husk is 4 blocks away, while the thrower's is 16.
        ColorfulAmalgam brawler = spawn(ColorRegistries.AMALGAM.get(), 0.5, -20.5);
        Husk near = husk(4.5, -20.5);
        brawler.setTarget(near);
        List<ColorfulAmalgam.Action> thrown = new ArrayList<>(), struck = new ArrayList<>();
        boolean coated = false, rained = false;
        for (int i = 0; i < 400; i++) {
            tick(1);
            // An action tick of 1 marks the first tick of a new action, so each action is recorded
            // once.
            if (thrower.actionTick() == 1) thrown.add(thrower.action());
            if (brawler.actionTick() == 1) struck.add(brawler.action());
            coated |= brawler.casting() == ColorfulAmalgam.Spell.CARAPACE;
            rained |= thrower.casting() == ColorfulAmalgam.Spell.DROPLETS || brawler.casting() == ColorfulAmalgam.Spell.DROPLETS;
        }
        assertEquals(ColorfulAmalgam.Action.THROW, thrown.get(0));
        assertTrue(Set.of(ColorfulAmalgam.Action.MELEE, ColorfulAmalgam.Action.SLAM).contains(struck.get(0)));
        assertTrue(coated);
        // Black rain is a spell of the black phase only.
        assertFalse(rained);
    }

    @Test
    void d6PreysOnAnyMobButAnotherAmalgam() {
        ColorfulAmalgam amalgam = amalgam();
        // A second amalgam, without AI, 12 blocks away, must never become a target, even after 40
        // ticks.
        spawn(ColorRegistries.AMALGAM.get(), 12.5, 0.5).setNoAi(true);
        tick(40);
        assertNull(amalgam.getTarget());
        Husk husk = husk(-10.5, 0.5);
        tick(40);
        // A husk added afterwards is taken as the target within 40 ticks.
        assertSame(husk, amalgam.getTarget());
    }

    @Test
    void d6RegeneratesFasterInLaterPhases() {
        ColorfulAmalgam amalgam = facingEast();
        amalgam.setHealth(400);
        tick(40);
        // In the COLOR phase it regains 1 health in 40 ticks, from 400 to 401. In the WHITE phase
        // it regains 3 in the same time, from 401 to 404.
        assertEquals(401, amalgam.getHealth(), 1e-3);
        amalgam.setPhase(ColorfulAmalgam.Phase.WHITE);
        tick(40);
        assertEquals(404, amalgam.getHealth(), 1e-3);
    }

    @Test
    void d6BossBarShowsHealthAndPhaseToThePlayersWhoSeeIt() throws Exception {
        ColorfulAmalgam amalgam = amalgam();
        // The player stands 30 blocks away and still receives the bar.
        ServerPlayer player = player(30.5, 0.5);
        // The bar is a private field, read here by reflection.
        var field = ColorfulAmalgam.class.getDeclaredField("bar");
        field.setAccessible(true);
        ServerBossEvent bar = (ServerBossEvent) field.get(amalgam);
        assertEquals(amalgam.getUUID(), bar.getId());
        assertTrue(bar.getPlayers().contains(player));

        amalgam.hurt(level.damageSources().generic(), 100);
        tick(1);
        // The bar's progress is health divided by the 500 maximum, updated within a tick.
        assertEquals(amalgam.getHealth() / 500f, bar.getProgress(), 1e-6);
        amalgam.setPhase(ColorfulAmalgam.Phase.BLACK);
        // The phase change alone turns the bar purple, with no tick.
        assertEquals(BossEvent.BossBarColor.PURPLE, bar.getColor());

        amalgam.setCustomName(Component.literal("Smudge"));
        assertEquals("Smudge", bar.getName().getString());

        // Discarding the player takes him off the bar at once.
        player.discard();
        assertFalse(bar.getPlayers().contains(player));
    }

    @Test
    void d6PhaseIsSavedAndTheOldBlackFlagStillLoads() {
        ColorfulAmalgam amalgam = facingEast();
        amalgam.setPhase(ColorfulAmalgam.Phase.WHITE);
        CompoundTag tag = new CompoundTag();
        amalgam.saveWithoutId(tag);
        ColorfulAmalgam loaded = ColorRegistries.AMALGAM.get().create(level);
        loaded.load(tag);
        assertEquals(ColorfulAmalgam.Phase.WHITE, loaded.phase());
        assertEquals(25, loaded.getAttributeValue(Attributes.ARMOR), 1e-9);

        // A tag with the old boolean `Black` flag and no `Phase` loads as the BLACK phase.
        tag.remove("Phase");
        tag.putBoolean("Black", true);
        loaded = ColorRegistries.AMALGAM.get().create(level);
        loaded.load(tag);
        assertEquals(ColorfulAmalgam.Phase.BLACK, loaded.phase());
    }

    // ------------------------------------------------------------------ A15 the sketchbook

    /** The five-block figure: green heart at (0, 2, 0), white above, black below, red west, blue east. */
    private void figure() {
        level.setBlockAndUpdate(new BlockPos(0, 2, 0), Blocks.GREEN_TERRACOTTA.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 3, 0), Blocks.WHITE_TERRACOTTA.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 1, 0), Blocks.BLACK_TERRACOTTA.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(-1, 2, 0), Blocks.RED_TERRACOTTA.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(1, 2, 0), Blocks.BLUE_TERRACOTTA.defaultBlockState());
    }

    private InteractionResult click(ServerPlayer player, BlockPos pos) {
        ItemStack book = player.getItemInHand(InteractionHand.MAIN_HAND);
        return book.useOn(new UseOnContext(level, player, InteractionHand.MAIN_HAND, book,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    private ServerPlayer reader(List<Component> messages) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "r")) {
            @Override
            public void displayClientMessage(Component message, boolean actionBar) {
                messages.add(message);
            }
        };
        player.moveTo(0.5, 1, 6.5, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ColorItems.MADMANS_SKETCHBOOK.get()));
        level.addFreshEntity(player);
        return player;
    }

    @Test
    void a15SketchbookOnTheFigureRaisesTheAmalgamFacingItsReader() {
        level.setDifficulty(Difficulty.EASY);
        figure();
        ServerPlayer player = reader(new ArrayList<>());

        // Clicking one of the figure's blocks, here the blue arm, answers `CONSUME`.
        assertEquals(InteractionResult.CONSUME, click(player, new BlockPos(1, 2, 0)));

        // All five blocks of the figure are cleared.
        for (BlockPos pos : List.of(new BlockPos(0, 1, 0), new BlockPos(0, 2, 0), new BlockPos(0, 3, 0), new BlockPos(-1, 2, 0), new BlockPos(1, 2, 0)))
            assertTrue(level.getBlockState(pos).isAir());
        ColorfulAmalgam amalgam = level.getEntitiesOfClass(ColorfulAmalgam.class, new AABB(-5, 0, -5, 5, 8, 5)).get(0);
        // The amalgam rises at the centre of the lowest block, the black one, at (0.5, 1, 0.5).
        assertEquals(new Vec3(0.5, 1, 0.5), amalgam.position());
        // Yaw 0 faces +z, toward the reader standing at z 6.5.
        assertEquals(0, amalgam.getYRot(), 1e-3);
        // The sketchbook is used up.
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
    }

    @Test
    void a15OnPeacefulTheSketchbookOnlyWarns() {
        level.setDifficulty(Difficulty.PEACEFUL);
        figure();
        List<Component> messages = new ArrayList<>();
        ServerPlayer player = reader(messages);

        // On Peaceful the click fails with one message, and it leaves the figure, the world and
        // the book untouched.
        assertEquals(InteractionResult.FAIL, click(player, new BlockPos(0, 3, 0)));
        assertEquals(1, messages.size());
        assertEquals(Blocks.GREEN_TERRACOTTA, level.getBlockState(new BlockPos(0, 2, 0)).getBlock());
        assertEquals(0, joined(ColorRegistries.AMALGAM.get()));
        assertEquals(1, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());
    }

    @Test
    void a15OnlyTheFiveBlocksOfAWholeFigureAnswer() {
        level.setDifficulty(Difficulty.EASY);
        figure();
        // A stone touching the heart on its south side is not part of the figure, so clicking it
        // passes.
        level.setBlockAndUpdate(new BlockPos(0, 2, 1), Blocks.STONE.defaultBlockState());
        ServerPlayer player = reader(new ArrayList<>());
        // A block touching the heart from another side is no part of the figure.
        assertEquals(InteractionResult.PASS, click(player, new BlockPos(0, 2, 1)));
        // With the red arm turned blue the figure is no longer whole, so even clicking the heart
        // passes.
        level.setBlockAndUpdate(new BlockPos(-1, 2, 0), Blocks.BLUE_TERRACOTTA.defaultBlockState());
        assertEquals(InteractionResult.PASS, click(player, new BlockPos(0, 2, 0)));
        assertEquals(0, joined(ColorRegistries.AMALGAM.get()));
    }

    @Test
    void a15WithNoReaderTheAmalgamFacesAlongTheFigure() {
        level.setDifficulty(Difficulty.EASY);
        level.setBlockAndUpdate(new BlockPos(0, 2, 0), Blocks.GREEN_TERRACOTTA.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 3, 0), Blocks.WHITE_TERRACOTTA.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 1, 0), Blocks.BLACK_TERRACOTTA.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 2, -1), Blocks.RED_TERRACOTTA.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(0, 2, 1), Blocks.BLUE_TERRACOTTA.defaultBlockState());
        ItemStack book = new ItemStack(ColorItems.MADMANS_SKETCHBOOK.get());
        BlockPos heart = new BlockPos(0, 2, 0);

        // No player is given, so the facing has to come from the figure's own layout.
        book.useOn(new UseOnContext(level, null, InteractionHand.MAIN_HAND, book,
                new BlockHitResult(Vec3.atCenterOf(heart), Direction.UP, heart, false)));

        // Blue lies south, so the amalgam faces clockwise of south: west.
        ColorfulAmalgam amalgam = level.getEntitiesOfClass(ColorfulAmalgam.class, new AABB(-5, 0, -5, 5, 8, 5)).get(0);
        // The amalgam must face along `Direction.WEST`'s yaw.
        assertEquals(Direction.WEST.toYRot(), amalgam.getYRot(), 1e-3);
        assertTrue(book.isEmpty());
    }

    @Test
    void a15UsedInTheAirTheSketchbookOpensOnlyOnTheClient() {
        ServerPlayer player = reader(new ArrayList<>());
        int[] opened = {0};
        // The opener is swapped for a counter and restored in the `finally`, so the static hook
        // stays as it was for other tests.
        Runnable before = SketchbookItem.opener;
        SketchbookItem.opener = () -> opened[0]++;
        try {
            // Used with a server level the book opens nothing. Used with a client level it opens
            // the page exactly once.
            player.getItemInHand(InteractionHand.MAIN_HAND).use(level, player, InteractionHand.MAIN_HAND);
            assertEquals(0, opened[0]);
            player.getItemInHand(InteractionHand.MAIN_HAND).use(new ClientLevel(Level.OVERWORLD, Difficulty.EASY), player, InteractionHand.MAIN_HAND);
            assertEquals(1, opened[0]);
        } finally {
            SketchbookItem.opener = before;
        }
    }
}
