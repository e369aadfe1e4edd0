/*
 * Checks the painter trinkets and the paint blades through the server's own events: each test
 * equips curios or a main-hand blade on a new player, then sets off a melee blow, a spell hit,
 * harm, a sprint or a cast. It then reads paint, health, effects, trail marks, mana, dyes and
 * decoy portraits. The constructor lays stone under every test, and stop posts ServerStoppedEvent
 * afterwards so the trail's static marks don't carry into the next test. Config values changed
 * inside a test are always put back in a finally block.
 */
package dev.torlania.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import dev.torlania.ColorConfig;
import dev.torlania.Host;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.BaseColorSpell;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.damage.DamageSources;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Jobs B23-B28: the painter trinkets and the paint blades, started by the events the host posts. */
class TrinketsTest {
    private final ServerLevel level = Host.level();

    TrinketsTest() {
        // A 17 by 17 stone floor at y=0, from -8 to 8, under creatures standing at y=1.
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++)
                level.setBlockAndUpdate(new BlockPos(x, 0, z), Blocks.STONE.defaultBlockState());
    }

    /** The server stops after each test, as the host's does, so the trail's static marks go with it. */
    @AfterEach
    void stop() {
        // Without this event the trail marks of one test would still be there in the next.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(level.getServer()));
    }

    /** A player at (0.5, 1, 0.5) facing +z, wearing the curios given as slot, item pairs. */
    private ServerPlayer player(Object... worn) {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "painter"));
        // Yaw 0 faces +z.
        player.moveTo(0.5, 1, 0.5, 0, 0);
        level.addFreshEntity(player);
        // The arguments are read as pairs of a slot id and an item, and each item goes into slot 0
        // of that curio slot.
        for (int i = 0; i < worn.length; i += 2)
            CuriosApi.getCuriosInventory(player).orElseThrow()
                .getStacksHandler((String) worn[i]).orElseThrow().getStacks().setStackInSlot(0, new ItemStack((Item) worn[i + 1]));
        return player;
    }

    private Husk husk(double x, double z) {
        Husk husk = EntityType.HUSK.create(level);
        husk.moveTo(x, 1, z, 0, 0);
        level.addFreshEntity(husk);
        return husk;
    }

    /** A husk with 200 health and no armour, so the damage dealt is the damage given. */
    private Husk bareHusk() {
        Husk husk = husk(1.5, 0.5);
        // The max health is raised before the health is set, because setHealth clamps to the max
        // in force at the time.
        husk.getAttribute(Attributes.ARMOR).setBaseValue(0);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        husk.setHealth(200);
        return husk;
    }

    private static ColorData paint(LivingEntity e) {
        return e.getData(ColorRegistries.COLORS);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) level.getServer().tickServer();
    }

    private List<PortraitEntity> portraits() {
        List<PortraitEntity> list = new ArrayList<>();
        // Scans every entity in the level and keeps live portraits, wherever they stand.
        for (var e : level.getAllEntities()) if (e instanceof PortraitEntity p && !p.isRemoved()) list.add(p);
        return list;
    }

    /** A blow from the player with the brushes' chance set to always. */
    private static void sureBlow(ServerPlayer player, LivingEntity target) {
        double chance = ColorConfig.BRUSHES_CHANCE.get();
        ColorConfig.BRUSHES_CHANCE.set(1.0);
        try {
            // The attack runs while the chance is 1.0, and the finally block restores it even if
            // the attack throws.
            player.attack(target);
        } finally {
            ColorConfig.BRUSHES_CHANCE.set(chance);
        }
    }

    private static void fire(ServerPlayer caster, LivingEntity target, AbstractSpell spell, float amount) {
        // Clears the hurt cooldown so that a hit straight after another one still lands.
        target.invulnerableTime = 0;
        DamageSources.applyDamage(target, amount, spell.getDamageSource(caster));
    }

    // ---- B23 Battle Brushes

    @Test
    void b23BrushesPaintTheLastColourOnAMeleeBlow() {
        ServerPlayer player = player("charm", ColorItems.BATTLE_BRUSHES.get());
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.RED.ordinal());
        Husk husk = husk(1.5, 0.5);
        sureBlow(player, husk);
        // One melee blow leaves exactly one red stack of 1.0.
        assertEquals(List.of(1.0), paint(husk).component(BaseColor.RED).stacks());
    }

    @Test
    void b23WhiteRollWhitensButABlackPainterStains() {
        ServerPlayer white = player("charm", ColorItems.BATTLE_BRUSHES.get());
        // With WHITE at 1 the brushes' blow whitens instead of painting a colour.
        white.getAttribute(ColorRegistries.WHITE).setBaseValue(1);
        Husk first = husk(1.5, 0.5);
        sureBlow(white, first);
        assertSame(ColorState.WHITE, paint(first).state());

        // Adding the belt turns the same whitening blow into a single black stain.
        ServerPlayer belted = player("charm", ColorItems.BATTLE_BRUSHES.get(), "belt", ColorItems.DRIED_PAINT_BELT.get());
        belted.getAttribute(ColorRegistries.WHITE).setBaseValue(1);
        Husk second = husk(1.5, 0.5);
        sureBlow(belted, second);
        assertEquals(1, paint(second).blackStacks);
        assertEquals(0, paint(second).totalStacks());
    }

    @Test
    void b23NoRememberedColourPaintsOneStackOfSomeColour() {
        ServerPlayer player = player("charm", ColorItems.BATTLE_BRUSHES.get());
        Husk husk = husk(1.5, 0.5);
        // With no colour remembered, the blow still leaves one stack, of whatever colour the
        // brushes pick.
        sureBlow(player, husk);
        assertEquals(1, paint(husk).totalStacks());
    }

    @Test
    void b23SpellsAndBareHandsNeverPaintThroughTheBrushes() {
        ServerPlayer wearer = player("charm", ColorItems.BATTLE_BRUSHES.get());
        wearer.setData(ColorRegistries.LAST_COLOR, BaseColor.RED.ordinal());
        Husk husk = bareHusk();
        double chance = ColorConfig.BRUSHES_CHANCE.get();
        ColorConfig.BRUSHES_CHANCE.set(1.0);
        try {
            fire(wearer, husk, SpellRegistry.FIREBOLT_SPELL.get(), 5);
            ServerPlayer bare = player();
            bare.setData(ColorRegistries.LAST_COLOR, BaseColor.RED.ordinal());
            husk.invulnerableTime = 0;
            // A bare-handed blow does 1. So 200 - 5 from the firebolt - 1 leaves 194, and no paint
            // at all.
            bare.attack(husk);
        } finally {
            ColorConfig.BRUSHES_CHANCE.set(chance);
        }
        assertEquals(194, husk.getHealth(), 1e-4);
        assertTrue(paint(husk).isEmpty());
    }

    // ---- B24 Tormented Canvas

    @Test
    void b24CanvasRaisesADecoyThatDrawsTheMobs() {
        ServerPlayer player = player("necklace", ColorItems.TORMENTED_CANVAS.get());
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        // Health 7, so the husk's hit below drops the player under the decoy threshold.
        player.setHealth(7);
        Husk husk = husk(0.5, 4.5);
        husk.setTarget(player);
        husk.doHurtTarget(player);

        List<PortraitEntity> decoys = portraits();
        assertEquals(1, decoys.size());
        PortraitEntity decoy = decoys.get(0);
        assertTrue(decoy.decoy());
        // The decoy stands behind the player, who faces +z: 0.5 - 1.5 = -1.0.
        assertEquals(-1.0, decoy.getZ(), 1e-6);
        // Mobs drawn by the decoy switch their target from the player to it.
        assertSame(decoy, husk.getTarget());
        // The decoy wears a blue stack of 0.08 x 2.8 in the wearer's remembered colour.
        assertEquals(List.of(0.08 * 2.8), paint(decoy).component(BaseColor.BLUE).stacks());
        assertTrue(player.getCooldowns().isOnCooldown(ColorItems.TORMENTED_CANVAS.get()));
        // After 201 ticks no decoy is left.
        tick(201);
        assertTrue(portraits().isEmpty());
    }

    @Test
    void b24NoDecoyAboveTheThresholdForTheDeadOrOnCooldown() {
        ServerPlayer healthy = player("necklace", ColorItems.TORMENTED_CANVAS.get());
        // 20 - 14 leaves 6, above the threshold, so no decoy is made.
        healthy.hurt(level.damageSources().generic(), 14);
        assertTrue(portraits().isEmpty());

        ServerPlayer dying = player("necklace", ColorItems.TORMENTED_CANVAS.get());
        // A hit of 20 kills, and the dead raise no decoy.
        dying.hurt(level.damageSources().generic(), 20);
        assertTrue(portraits().isEmpty());

        ServerPlayer twice = player("necklace", ColorItems.TORMENTED_CANVAS.get());
        twice.hurt(level.damageSources().generic(), 16);
        twice.invulnerableTime = 0;
        // The first hit leaves 4 and raises a decoy. The second leaves 3, but the canvas is on
        // cooldown, so only one portrait is found.
        twice.hurt(level.damageSources().generic(), 1);
        assertEquals(1, portraits().size());
    }

    @Test
    void b24DecoyStandsOnTheWearerWhenNoRoomBehind() {
        // A three-block stone column at z=-1 fills the spot behind the player.
        for (int y = 1; y <= 3; y++) level.setBlockAndUpdate(new BlockPos(0, y, -1), Blocks.STONE.defaultBlockState());
        ServerPlayer player = player("necklace", ColorItems.TORMENTED_CANVAS.get());
        player.hurt(level.damageSources().generic(), 16);
        // With no room behind, the decoy is put exactly where the player stands.
        assertEquals(player.position(), portraits().get(0).position());
    }

    // ---- B25 Current Bracelet

    /** One tick per block along +x from x=0.5, sprinting on the floor. */
    private void sprint(ServerPlayer player, int blocks) {
        tick(1);
        player.setSprinting(true);
        // The loop runs blocks + 1 times, putting the player at x=0.5 through x=blocks+0.5. For
        // example, sprint(player, 4) covers blocks 0 to 4.
        for (int i = 0; i <= blocks; i++) {
            player.moveTo(0.5 + i, 1, 0.5, 0, 0);
            tick(1);
        }
    }

    @Test
    void b25TrailPaintsEnemiesAndSpeedsItsOwner() {
        ServerPlayer player = player("bracelet", ColorItems.CURRENT_BRACELET.get());
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        sprint(player, 4);
        // Every block from x=0 to 4 under the run carries a green mark.
        for (int x = 0; x <= 4; x++) assertSame(BaseColor.GREEN, CurrentTrail.at(level, new BlockPos(x, 0, 0)).color());
        Husk husk = husk(2.5, 0.5);
        tick(5);
        // A husk standing on the trail takes one green stack of 0.07 within five ticks.
        assertEquals(List.of(0.07), paint(husk).component(BaseColor.GREEN).stacks());
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED));
    }

    @Test
    void b25NoTrailWithoutARunOrAColourAndOnePerBlock() {
        ServerPlayer walker = player("bracelet", ColorItems.CURRENT_BRACELET.get());
        walker.setData(ColorRegistries.LAST_COLOR, BaseColor.RED.ordinal());
        tick(1);
        walker.moveTo(1.5, 1, 0.5, 0, 0);
        tick(1);
        // Moving without sprinting leaves no mark.
        assertNull(CurrentTrail.at(level, new BlockPos(1, 0, 0)));

        ServerPlayer fresh = player("bracelet", ColorItems.CURRENT_BRACELET.get());
        sprint(fresh, 2);
        // Sprinting with no remembered colour leaves no mark either.
        assertNull(CurrentTrail.at(level, new BlockPos(1, 0, 0)));

        walker.setSprinting(true);
        tick(5);
        // Sprinting in place for five ticks leaves one mark for the one block stood on, not one
        // per tick.
        assertEquals(1, CurrentTrail.all(level).size());
    }

    @Test
    void b25EnemiesStackOncePerIntervalAndTheTrailFades() {
        ServerPlayer player = player("bracelet", ColorItems.CURRENT_BRACELET.get());
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        sprint(player, 2);
        // The player moves off the trail, so any paint after this comes from the marks alone.
        player.moveTo(6.5, 1, 6.5, 0, 0);
        Husk husk = husk(1.5, 0.5);
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(200);
        husk.setHealth(200);
        tick(40);
        // One blue stack after 40 ticks, and the second comes only on the 41st.
        assertEquals(1, paint(husk).component(BaseColor.BLUE).count());
        tick(1);
        assertEquals(2, paint(husk).component(BaseColor.BLUE).count());
        tick(160);
        // A further 160 ticks and the mark at x=1 has faded.
        assertNull(CurrentTrail.at(level, new BlockPos(1, 0, 0)));
    }

    @Test
    void b25NeutralMobsAndADeadOwnersTrailPaintNobody() {
        ServerPlayer player = player("bracelet", ColorItems.CURRENT_BRACELET.get());
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        sprint(player, 3);
        // The cow stands on the trail as a neutral mob.
        Cow cow = EntityType.COW.create(level);
        cow.moveTo(1.5, 1, 0.5, 0, 0);
        level.addFreshEntity(cow);
        // The owner dies before the husk steps onto the trail.
        player.kill();
        Husk husk = husk(2.5, 0.5);
        tick(10);
        assertTrue(paint(cow).isEmpty());
        assertTrue(paint(husk).isEmpty());
    }

    // ---- B26 Rainbow Ring

    @Test
    void b26RainbowRingPaintsFireDamageInRedStacks() {
        ServerPlayer player = player("ring", ColorItems.RAINBOW_RING.get());
        Husk husk = bareHusk();
        fire(player, husk, SpellRegistry.FIREBALL_SPELL.get(), 45);
        // 45 fire damage gives two red stacks of 2.8, and the next 15 adds a third. A fresh target
        // hit for 15 gets none, so the damage left over from one hit counts toward the next.
        assertEquals(List.of(2.8, 2.8), paint(husk).component(BaseColor.RED).stacks());
        fire(player, husk, SpellRegistry.FIREBALL_SPELL.get(), 15);
        assertEquals(3, paint(husk).component(BaseColor.RED).count());
    }

    @Test
    void b26OtherSchoolsAddNothingAndStacksAboveThreeAreLost() {
        ServerPlayer player = player("ring", ColorItems.RAINBOW_RING.get());
        Husk first = bareHusk();
        // Ice damage adds nothing.
        fire(player, first, SpellRegistry.ICICLE_SPELL.get(), 45);
        assertTrue(paint(first).isEmpty());
        fire(player, first, SpellRegistry.FIREBOLT_SPELL.get(), 100);
        // 100 more fire damage fills the stacks, but only three are kept.
        assertEquals(3, paint(first).component(BaseColor.RED).count());
        Husk second = bareHusk();
        fire(player, second, SpellRegistry.FIREBOLT_SPELL.get(), 15);
        assertTrue(paint(second).isEmpty());
    }

    // ---- B27 Flower Ring

    private static boolean cast(AbstractSpell spell, ServerPlayer player, CastSource source) {
        return spell.attemptInitiateCast(ItemStack.EMPTY, 1, player.level(), player, source, true, "mainhand");
    }

    @Test
    void b27FlowerRingPaysTheCastInDyes() {
        ServerPlayer player = player("ring", ColorItems.FLOWER_RING.get());
        // Five red dyes in inventory slot 3.
        player.getInventory().items.set(3, new ItemStack(Items.RED_DYE, 5));
        MagicData.getPlayerMagicData(player).setMana(100);
        assertTrue(cast(ColorRegistries.RED.get(), player, CastSource.SPELLBOOK));
        assertEquals(100, MagicData.getPlayerMagicData(player).getMana());
        // The cast is paid with one dye, and the mana is untouched.
        assertEquals(4, player.getInventory().items.get(3).getCount());
    }

    @Test
    void b27RingPaysTheBeltTripledCostFromHandAndOffhand() {
        ServerPlayer player = player("ring", ColorItems.FLOWER_RING.get(), "belt", ColorItems.DRIED_PAINT_BELT.get());
        player.getInventory().items.set(0, new ItemStack(Items.BLUE_DYE, 1));
        // One blue dye in slot 0 and three green in the offhand.
        player.getInventory().offhand.set(0, new ItemStack(Items.GREEN_DYE, 3));
        MagicData.getPlayerMagicData(player).setMana(100);
        assertTrue(cast(ColorRegistries.spell("broad_stroke"), player, CastSource.SPELLBOOK));
        assertEquals(100, MagicData.getPlayerMagicData(player).getMana());
        assertTrue(player.getInventory().items.get(0).isEmpty());
        // The single blue is used up and one green is taken, and the mana stays at 100.
        assertEquals(2, player.getInventory().offhand.get(0).getCount());
    }

    @Test
    void b27TooFewDyesCreativeAndScrollCastsKeepTheDyes() {
        ServerPlayer poor = player("ring", ColorItems.FLOWER_RING.get(), "belt", ColorItems.DRIED_PAINT_BELT.get());
        poor.getInventory().items.set(0, new ItemStack(Items.RED_DYE, 1));
        MagicData.getPlayerMagicData(poor).setMana(100);
        assertTrue(cast(ColorRegistries.spell("broad_stroke"), poor, CastSource.SPELLBOOK));
        // One dye is too few, so the cast is paid in mana (90 of it) and the dye is kept.
        assertEquals(10, MagicData.getPlayerMagicData(poor).getMana());
        assertEquals(1, poor.getInventory().items.get(0).getCount());

        ServerPlayer creative = player("ring", ColorItems.FLOWER_RING.get());
        // A creative player spends neither mana nor dyes.
        creative.getAbilities().instabuild = true;
        creative.getInventory().items.set(0, new ItemStack(Items.RED_DYE, 1));
        MagicData.getPlayerMagicData(creative).setMana(100);
        assertTrue(cast(ColorRegistries.RED.get(), creative, CastSource.SPELLBOOK));
        assertEquals(100, MagicData.getPlayerMagicData(creative).getMana());
        assertEquals(1, creative.getInventory().items.get(0).getCount());

        ServerPlayer reader = player("ring", ColorItems.FLOWER_RING.get());
        reader.getInventory().items.set(0, new ItemStack(Items.RED_DYE, 1));
        assertTrue(cast(ColorRegistries.RED.get(), reader, CastSource.SCROLL));
        // A scroll cast leaves the dye in place.
        assertEquals(1, reader.getInventory().items.get(0).getCount());
    }

    // ---- B28 Paint blades

    private ServerPlayer wielder(Item blade) {
        ServerPlayer player = player();
        // The blade goes in the main hand, as the bonuses need.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(blade));
        return player;
    }

    @Test
    void b28TrueColourBladeBurnsARedTarget() {
        ServerPlayer player = wielder(ColorItems.TRUE_COLOR_BLADE.get());
        Husk husk = bareHusk();
        ColorStateManager.paint(husk, player, ColorRegistries.RED.get(), BaseColor.RED, 1.0, 1);
        player.attack(husk);
        // The blow itself does 1. The red bonus of 4 and the burning arrive on the next tick.
        assertEquals(199, husk.getHealth(), 1e-4);
        tick(1);
        assertEquals(195, husk.getHealth(), 1e-4);
        assertTrue(husk.getRemainingFireTicks() > 90);
    }

    @Test
    void b28WhiteTargetDrawsAllThreeTrueColourBonuses() {
        ServerPlayer player = wielder(ColorItems.TRUE_COLOR_BLADE.get());
        Husk husk = bareHusk();
        BaseColorSpell red = (BaseColorSpell) ColorRegistries.RED.get();
        ColorStateManager.whiten(husk, player, red, BaseColor.RED, red.whitePaint(SpellRarity.COMMON, player), 1);
        player.attack(husk);
        tick(1);
        // A white target takes the blow's 1 plus 12 more, and also gets fire, poison at amplifier
        // 1 and twice the ice freeze.
        assertEquals(199 - 12, husk.getHealth(), 1e-4);
        assertTrue(husk.getRemainingFireTicks() > 90);
        assertEquals(1, husk.getEffect(MobEffects.POISON).getAmplifier());
        assertEquals(2 * PaintBlades.ICE_FREEZE, husk.getTicksFrozen());
    }

    @Test
    void b28WhiteInkAnswersBlackWithGlowAndWhiteWithWither() {
        ServerPlayer player = wielder(ColorItems.WHITE_INK.get());
        Husk black = bareHusk();
        // A black stain of 1.0, so the ink's answer to black can be compared with its answer to
        // white below.
        ColorStateManager.stain(black, player, ColorRegistries.RED.get(), 1.0, 1, true, 200);
        player.attack(black);
        Husk white = bareHusk();
        BaseColorSpell red = (BaseColorSpell) ColorRegistries.RED.get();
        ColorStateManager.whiten(white, player, red, BaseColor.RED, red.whitePaint(SpellRarity.COMMON, player), 1);
        player.attack(white);
        tick(1);
        // The black target takes 1 plus 6 and glows, while only the white one gets wither and
        // darkness.
        assertEquals(199 - 6, black.getHealth(), 1e-4);
        assertTrue(black.hasEffect(MobEffects.GLOWING));
        assertFalse(black.hasEffect(MobEffects.WITHER));
        assertTrue(white.hasEffect(MobEffects.WITHER));
        assertTrue(white.hasEffect(MobEffects.DARKNESS));
    }

    @Test
    void b28NoBonusOnCleanTargetsSpellsOrAnOffhandBlade() {
        ServerPlayer player = wielder(ColorItems.TRUE_COLOR_BLADE.get());
        Husk clean = bareHusk();
        player.attack(clean);
        Husk red = bareHusk();
        ColorStateManager.paint(red, player, ColorRegistries.RED.get(), BaseColor.RED, 1.0, 1);
        fire(player, red, SpellRegistry.ICICLE_SPELL.get(), 1);
        ServerPlayer offhand = player();
        offhand.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ColorItems.TRUE_COLOR_BLADE.get()));
        red.invulnerableTime = 0;
        offhand.attack(red);
        tick(1);
        // A clean target takes only the blow's 1.
        assertEquals(199, clean.getHealth(), 1e-4);
        // The red husk takes 1 from icicle and 1 from the offhand attacker's empty main hand, 198
        // in all. There is no fire, because neither a spell nor an offhand blade brings the bonus.
        assertEquals(198, red.getHealth(), 1e-4);
        assertEquals(0, red.getRemainingFireTicks());
    }
}
