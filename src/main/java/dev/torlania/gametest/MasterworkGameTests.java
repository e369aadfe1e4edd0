/*
 * Game tests on the NeoForge game-test framework, checking colour paint, black stacks and four
 * Legendary or colour spells against real entities in a server level. Each test first sets up
 * Iron's config, then spawns husks through `husk`, which pins them in place with 1000 health and
 * no armour so any damage can be read as 1000 minus health. `paint` reads the `COLORS` attachment
 * and `stroke` lays one colour through `ColorStateManager.hit`, so assertions can look at the
 * paint directly. Checks that must wait for a fuse, a rain or a dash are scheduled with
 * `runAfterDelay` or `onEachTick`, timed from `ColorConfig` values, and the test only passes once
 * the last scheduled step calls `succeed`.
 */
package dev.torlania.gametest;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.ReactionMath;
import dev.torlania.entity.BlackRain;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.entity.artist.ArtistEntity;
import dev.torlania.entity.artist.MasterArtist;
import dev.torlania.network.ColorNetwork;
import dev.torlania.network.ColorSyncPayload;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlackPuddles;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.Carapace;
import dev.torlania.server.ColorDataSerializer;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.PaintDash;
import dev.torlania.spell.BaseColorSpell;
import dev.torlania.spell.BlackDropletsSpell;
import dev.torlania.spell.ColorDashSpell;
import dev.torlania.spell.DesaturationSpell;
import dev.torlania.spell.MasterpiecePortraitSpell;
import dev.torlania.spell.RedSpell;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.capabilities.magic.ImpulseCastData;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for black stacks, Desaturation, Black Droplets, Masterpiece
 * Portrait, Flourish, and the Master Artist that casts them.
 */
@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class MasterworkGameTests {

    /**
     * Black lands in stacks: two are only a stain, the third lights the fuse,
     * and ordinary paint of all three colours lays all three at once.
     */
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void blackComesInThreeStacks(GameTestHelper helper) {
        // Iron's config is set up before any spell is fetched or cast; every test in this class
        // starts the same way.
        ColorGameTests.initializeIronConfig(helper.getLevel());

        // Four husks at the corners of the 7x7 floor: `one` takes the pure-black path, `two`
        // reaches black through three colours, `three` shows a stain drying, and `painter` is
        // credited with all the paint and must come out unblinded.
        Husk one = husk(helper, 1.5, 1.5);
        Husk painter = husk(helper, 5.5, 5.5);
        Husk two = husk(helper, 1.5, 5.5);
        Husk three = husk(helper, 5.5, 1.5);

        // The Black Droplets spell is only passed to `blacken` as the source of the stacks; it is
        // never cast in this test.
        BlackDropletsSpell droplets = ColorRegistries.DROPLETS.get();

        // One stack: a stain. No harm, no fuse.
        helper.assertTrue(ColorStateManager.blacken(one, painter, droplets, 30.0, 1), "A stack of black lands");
        // `stained` is read once and checked again after later `blacken` and `stroke` calls, so
        // these assertions hold only while those calls change this same attachment object in
        // place.
        ColorData stained = paint(one);
        // With one stack, `display()` already reports BLACK while `state()` stays NONE, so what
        // clients see and what the paint counts as are kept apart; health still at 1000 shows a
        // stain does no damage.
        helper.assertTrue(stained.blackStacks == 1 && !stained.isBlack()
                && stained.display() == ColorState.BLACK && stained.state() == ColorState.NONE
                && one.getHealth() == 1000.0F, "One stack: a stain, no harm, no fuse");

        // A colour under the black is still a colour.
        stroke(one, painter, BaseColor.RED, 2.0, 0.0F);
        // The stroke has zero damage, so only the paint changes: red's count becomes 1 and the
        // black stack count is left at 1.
        helper.assertTrue(stained.state() == ColorState.RED && stained.component(BaseColor.RED).count() == 1
                && stained.blackStacks == 1, "Colours still land on a creature stained with black");

        // A second stack: still only a stain.
        ColorStateManager.blacken(one, painter, droplets, 30.0, 1);
        // Two stacks still leave `isBlack()` false; the fuse only lights at three.
        helper.assertTrue(stained.blackStacks == 2 && !stained.isBlack(), "Two stacks: still only a stain");

        // The count is paint and is saved with the paint.
        ColorDataSerializer codec = new ColorDataSerializer();
        // A full round trip through `ColorDataSerializer`: written with the entity's registry
        // access, then read back onto the same entity. `blackPower` must come back as the 30.0
        // passed to `blacken`.
        ColorData read = codec.read(one, codec.write(stained, one.registryAccess()), one.registryAccess());
        helper.assertTrue(read.blackStacks == 2 && read.blackPower == 30.0
                && read.blackExpiresAt == stained.blackExpiresAt && read.component(BaseColor.RED).count() == 1,
                "The stain is saved with the creature");

        // And a client told how stained it is, not merely that it is painted.
        ColorSyncPayload sync = ColorNetwork.snapshot(one, stained);
        // Here the state is RED but the payload's state is the BLACK ordinal, so the snapshot
        // carries the displayed colour, along with the stack count 2 and a grey flag of false.
        helper.assertTrue(sync.black() == 2 && sync.state() == ColorState.BLACK.ordinal() && !sync.gray(),
                "Clients are told how black it is");

        // The third stack lights the fuse - exactly as the third colour did.
        ColorStateManager.blacken(one, painter, droplets, 30.0, 1);
        // Expected collapse power is the energy of the colours under the black (the potency-2.0
        // red stroke), scaled by `COLLAPSE`, plus the black's own power of 30. Because red is
        // present the result is above 30, which the next check asserts.
        double expected = ReactionMath.energy(stained, ColorConfig.ENERGY_SCALE.get())
                * ColorConfig.COLLAPSE.get() + 30.0;
        // The fuse time is checked on the same tick as the third stack, so `detonateAt` must equal
        // the current game time plus `BLACK_DELAY`.
        helper.assertTrue(stained.isBlack() && stained.blackStacks == 3
                        && stained.detonateAt == one.level().getGameTime() + ColorConfig.BLACK_DELAY.get(),
                "The third stack lights the usual fuse");
        // The 1e-9 tolerance only allows for floating-point rounding, so the formula must match
        // exactly in structure.
        helper.assertTrue(Math.abs(stained.collapsePower - expected) < 1.0e-9 && expected > 30.0,
                "Its power: what the colours under it are worth plus the black's own, " + stained.collapsePower);

        // Nothing lands beneath a lit fuse.
        helper.assertTrue(!ColorStateManager.blacken(one, painter, droplets, 30.0, 1), "Burning: nothing more lands");

        // A fuse lit by pure black survives a save too.
        ColorData afterSave = codec.read(one, codec.write(stained, one.registryAccess()), one.registryAccess());
        // Saving mid-fuse must keep both the detonation tick and the power, so a reload does not
        // reset or weaken a lit fuse.
        helper.assertTrue(afterSave.isBlack() && afterSave.detonateAt == stained.detonateAt
                        && afterSave.collapsePower == stained.collapsePower,
                "A fuse lit by black alone survives a save");

        // Three colours and an ordinary spell: the mix points at black, and
        // lays all three stacks at once.
        stroke(two, painter, BaseColor.RED, 1.0, 0.0F);
        // Green at potency 0.07 after red at 1.0 gives two colours, which the next check expects
        // to mix to YELLOW with no black stacks.
        stroke(two, painter, BaseColor.GREEN, 0.07, 0.0F);
        // Zero black stacks with two colours shows black comes only from the third colour, not
        // from a count of strokes.
        helper.assertTrue(paint(two).state() == ColorState.YELLOW && paint(two).blackStacks == 0,
                "Two colours have no black in them");
        // Blue, the third base colour, turns the mix black.
        stroke(two, painter, BaseColor.BLUE, 0.08, 0.0F);
        // The third colour sets `blackStacks` straight to 3 and lights the fuse, just as three
        // `blacken` calls did for `one`.
        helper.assertTrue(paint(two).isBlack() && paint(two).blackStacks == 3,
                "The third colour makes the mix black: ordinary paint lays all three stacks at once");

        // A stain that never catches dries.
        ColorStateManager.blacken(three, painter, droplets, 30.0, 1);
        // The expiry field is set directly to two ticks ahead so the stain dries well within the
        // 5-tick check below, instead of after its configured lifetime.
        paint(three).blackExpiresAt = three.level().getGameTime() + 2;
        // `one`'s health is taken now, before its fuse fires, as the baseline for measuring the
        // detonation.
        float before = one.getHealth();
        // After 5 ticks the expired stain must have cleared both its stack count and the rest of
        // its paint.
        helper.runAfterDelay(5L, () -> helper.assertTrue(
                paint(three).blackStacks == 0 && paint(three).isEmpty(), "A stain that never caught dries"));

        // Three ticks past `BLACK_DELAY`, counted from the tick `one` and `two` went black, both
        // fuses have had time to fire.
        helper.runAfterDelay(ColorConfig.BLACK_DELAY.get() + 3, () -> {
            double dealt = before - one.getHealth();
            // Expected damage is collapse power times `DAMAGE_SCALE`; the check allows from 0.01
            // below it up to 6.0 above it.
            double expectedDamage = expected * ColorConfig.DAMAGE_SCALE.get();
            helper.assertTrue(dealt > expectedDamage - 0.01 && dealt < expectedDamage + 6.0,
                    "The detonation: " + dealt + " for " + expectedDamage);
            // After the detonation `one` carries no paint at all, black stacks included.
            helper.assertTrue(paint(one).isEmpty(), "and the creature is clean");
            // Both routes to black are checked: `one` through three `blacken` calls and `two`
            // through three colours.
            for (Husk victim : List.of(one, two)) {
                // About three ticks into the daze, blindness must still have more than
                // `BLACK_DAZE` minus 10 ticks left, while nausea may be at most `BLACK_DAZE`.
                MobEffectInstance blind = victim.getEffect(MobEffects.BLINDNESS);
                MobEffectInstance sick = victim.getEffect(MobEffects.CONFUSION);
                helper.assertTrue(blind != null && sick != null
                                && blind.getDuration() > ColorConfig.BLACK_DAZE.get() - 10
                                && sick.getDuration() <= ColorConfig.BLACK_DAZE.get(),
                        "Black blinds and sickens for five seconds, whichever way it was reached");
            }
            // The painter stood nearby but is not one of the victims, so the blinding lands only
            // on the creatures that went black.
            helper.assertTrue(painter.getEffect(MobEffects.BLINDNESS) == null, "Not the one who painted");
            // Success is called only here, after every delayed check has run.
            helper.succeed();
        });
    }

    /**
     * Spawns a husk at relative (3,2,3) and then moves it to the given column at height 2, so
     * callers set only x and z in structure coordinates.
     */
    private static Husk husk(GameTestHelper helper, double x, double z) {
        // `helper.spawn` takes structure-relative coordinates; `absoluteVec` below converts the
        // chosen spot into world coordinates.
        Husk mob = helper.spawn(EntityType.HUSK, 3, 2, 3);
        // No AI and no gravity keep the husk exactly where it was put, so positions and health
        // readings are not disturbed by wandering or falling.
        mob.setNoAi(true);
        mob.setNoGravity(true);
        mob.setPos(helper.absoluteVec(new Vec3(x, 2, z)));
        // Maximum health is raised before health is set, because `setHealth` clamps to the current
        // maximum; in the other order the husk would keep its vanilla health.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        // Zero armour lets the damage checks compare health lost straight against the expected
        // damage.
        mob.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        mob.setHealth(1000.0F);
        return mob;
    }

    /**
     * Reads the paint attachment; the tests assume every living entity has one to read.
     */
    private static ColorData paint(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    /**
     * Paints one stroke: the colour's spell is looked up by its lowercased enum name, and the
     * caster is passed both as the attacker and as the direct source.
     */
    private static void stroke(LivingEntity target, LivingEntity caster, BaseColor color, double potency, float damage) {
        // `Locale.ROOT` keeps the lowercased name the same under any system locale, so the spell
        // lookup does not depend on where the server runs.
        ColorStateManager.hit(target, caster, caster, ColorRegistries.spell(color.name().toLowerCase(Locale.ROOT)),
                color, potency, damage);
    }

    /**
     * A masterwork has one level, and it is Legendary; there is no scroll of
     * it below Legendary; it costs the given mana and cooldown at any level;
     * and bonus levels do not make a second level.
     */
    private static void masterwork(GameTestHelper helper, BaseColorSpell spell, int baseMana, int cooldownSeconds) {
        // `getRarity(7)` asks for a level past the only one, and it must still report Legendary.
        helper.assertTrue(spell.getMaxLevel() == 1 && spell.getMinRarity() == SpellRarity.LEGENDARY.getValue()
                        && spell.getRarity(1) == SpellRarity.LEGENDARY
                        && spell.getRarity(7) == SpellRarity.LEGENDARY,
                spell.getSpellName() + " has one level and it is Legendary");
        // `getMinLevelForRarity` returns 0 for every rarity below Legendary, meaning no level of
        // the spell exists there, and 1 at Legendary.
        for (SpellRarity rarity : SpellRarity.values()) {
            helper.assertTrue(spell.getMinLevelForRarity(rarity)
                            == (rarity == SpellRarity.LEGENDARY ? 1 : 0),
                    "No scroll of it below Legendary: " + rarity);
        }
        // The mana cost is asked at level 1 and level 5 and must be the same; the cooldown is in
        // ticks, so seconds are multiplied by 20.
        helper.assertTrue(spell.getManaCost(1) == baseMana && spell.getManaCost(5) == baseMana
                        && spell.getSpellCooldown() == cooldownSeconds * 20,
                spell.getSpellName() + " costs " + spell.getManaCost(1) + " mana, cooldown " + spell.getSpellCooldown());
        // Asking for level 9 with bonus levels still yields level 1, so extra spell levels never
        // go past the single level.
        helper.assertTrue(spell.getLevelFor(9, null) == 1, "Bonus levels do not make a second level");
    }

    /**
     * Desaturation draws the colours out of a creature, for mana and a buff
     * for each colour drawn, and leaves the creature grey.
     */
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void desaturationDrainsPaint(GameTestHelper helper) {
        // Iron's config is set up before the Desaturation spell is fetched and used.
        ColorGameTests.initializeIronConfig(helper.getLevel());

        // The spell is called in two ways: `drain` is called directly with a chosen rarity, and
        // `onCast` finds its own target near the end.
        DesaturationSpell spell = ColorRegistries.DESATURATION.get();

        // The caster sits in the middle with a husk on each side, each given its own paint so
        // every colour's drain can be checked separately.
        Husk caster = husk(helper, 3.5, 3.5);
        Husk clean = husk(helper, 1.5, 1.5);
        Husk redPainted = husk(helper, 3.5, 1.5);
        Husk greenPainted = husk(helper, 5.5, 1.5);
        Husk bluePainted = husk(helper, 1.5, 5.5);
        Husk allThree = husk(helper, 3.5, 5.5);
        Husk burning = husk(helper, 5.5, 5.5);

        // Desaturation has five levels, unlike the single-level masterworks, but its mana cost is
        // the same 180 at every level; its cooldown of 400 ticks is 20 seconds.
        helper.assertTrue(spell.getMaxLevel() == 5 && spell.getManaCost(1) == 180 && spell.getManaCost(5) == 180
                        && spell.getSpellCooldown() == 400,
                "Five levels, 180 mana at each, 20 s");

        // The mana drawn never goes past the caster's own pool.
        MagicData drawing = new MagicData(true);
        // The caster's own maximum mana, used to check that a drain cannot push mana past it.
        double reservoir = caster.getAttributeValue(AttributeRegistry.MAX_MANA);
        // Starting 20 below the maximum means any drain larger than 20 would overflow unless
        // clamped.
        drawing.setMana((float) reservoir - 20.0F);
        // The drained husk is a fresh, clean one spawned inline and never used again.
        spell.drain(caster, husk(helper, 1.5, 3.5), SpellRarity.COMMON, drawing);
        // Mana ends at exactly the maximum, so the surplus from the drain is discarded rather than
        // stored.
        helper.assertTrue(drawing.getMana() == (float) reservoir,
                "Drawn mana never overfills the caster: " + drawing.getMana() + " of " + reservoir);
        // The cap is then raised to 10000 so none of the later drains runs into it and their mana
        // can be read exactly.
        caster.getAttribute(AttributeRegistry.MAX_MANA).setBaseValue(10000.0);

        // The starting mana of 10 is added to what the next drain gives, making 325 in the check
        // below.
        drawing.setMana(10.0F);
        // Anything is a target but oneself.
        helper.assertTrue(DesaturationSpell.drainable(caster, clean) && !DesaturationSpell.drainable(caster, caster),
                "Any creature but oneself");

        // A clean one has no colours to give, so all of it is mana.
        helper.assertTrue(spell.drain(caster, clean, SpellRarity.RARE, drawing).isEmpty(),
                "Nothing to draw out of a clean creature");
        // A clean target at RARE gives 315 mana, the same as `mana(3, false)`, so RARE lines up
        // with level 3; adding the starting 10 gives 325.
        helper.assertTrue(drawing.getMana() == 325.0F && DesaturationSpell.mana(3, false) == 315,
                "So all of it is mana: " + drawing.getMana());
        // With no colour drawn, the caster receives no effect at all.
        helper.assertTrue(caster.getActiveEffects().isEmpty(), "and there is no buff");

        // Drained, the creature is grey for a while.
        ColorData grey = paint(clean);
        // `grayUntil` is the current time plus `GRAY_TICKS`, which is 600 ticks, or 30 seconds.
        helper.assertTrue(ColorStateManager.isGray(clean)
                        && grey.grayUntil == clean.level().getGameTime() + ColorConfig.GRAY_TICKS.get()
                        && ColorConfig.GRAY_TICKS.get() == 600,
                "Grey for thirty seconds");
        // The sync payload carries the grey flag, separate from the colour state.
        helper.assertTrue(ColorNetwork.snapshot(clean, grey).gray(), "Clients are told to draw it grey");
        // Grey must survive a save and load like the rest of the paint.
        ColorDataSerializer codec = new ColorDataSerializer();
        // The round trip uses the same serializer as in the black-stack test, this time checking
        // only the grey time.
        ColorData reloaded = codec.read(clean, codec.write(grey, clean.registryAccess()), clean.registryAccess());
        helper.assertTrue(reloaded.grayUntil == grey.grayUntil, "Grey is saved with the creature");
        // ...and there is nothing left to drain until it is painted again.
        helper.assertTrue(!DesaturationSpell.drainable(caster, clean), "A grey creature has nothing more to give");
        // A light green stroke on the grey husk checks that painting lifts the grey.
        stroke(clean, caster, BaseColor.GREEN, 0.07, 0.0F);
        // One stroke ends grey at once, sets the state to GREEN and makes the husk a valid drain
        // target again.
        helper.assertTrue(!ColorStateManager.isGray(clean) && grey.state() == ColorState.GREEN
                && DesaturationSpell.drainable(caster, clean), "Any paint brings its colours back");

        // Drawing one out takes only that one, grants its buff, and gives
        // somewhat less mana.
        stroke(redPainted, caster, BaseColor.RED, 1.0, 0.0F);
        // Red is stroked twice, yet the drain below still gives back a set with red once, since it
        // reports which colours were drawn, not how many stacks.
        stroke(redPainted, caster, BaseColor.RED, 1.0, 0.0F);
        // Attack damage before the drain, as the baseline for the Crimson Fury bonus.
        double damage = caster.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Mana is zeroed so the mana gained can be read directly after the drain.
        drawing.setMana(0.0F);
        // At EPIC the drain returns exactly the set of colours it took out.
        helper.assertTrue(spell.drain(caster, redPainted, SpellRarity.EPIC, drawing).equals(EnumSet.of(BaseColor.RED)),
                "Red is drawn out");
        // Drawing out a colour also leaves the creature with zero stacks and grey, like a clean
        // drain.
        helper.assertTrue(paint(redPainted).totalStacks() == 0 && ColorStateManager.isGray(redPainted),
                "and the creature is grey and clean");
        // Crimson Fury's amplifier is 3 at EPIC, the fourth rarity; its duration is still the full
        // `DRAIN_BUFF_TICKS` because it is read on the same tick.
        MobEffectInstance fury = caster.getEffect(ColorRegistries.CRIMSON_FURY);
        helper.assertTrue(fury != null && fury.getAmplifier() == 3
                        && fury.getDuration() == ColorConfig.DRAIN_BUFF_TICKS.get(),
                "Crimson Fury at the spell's level");
        // With amplifier 3, that is level 4 at 8% a level: 1 + 0.08 × 4 = 1.32 times the earlier
        // attack damage.
        helper.assertTrue(Math.abs(caster.getAttributeValue(Attributes.ATTACK_DAMAGE) - damage * 1.32) < 1.0e-6,
                "Melee damage +8% a level");
        // The EPIC drain of one colour gives 270 mana, which is less than `mana(4, false)` for the
        // same level with nothing drawn.
        helper.assertTrue(drawing.getMana() == Math.round(270.0)
                        && drawing.getMana() < DesaturationSpell.mana(4, false),
                "and a little less mana: " + drawing.getMana());

        // Green carries its slow with it.
        stroke(greenPainted, caster, BaseColor.GREEN, 0.2, 0.0F);
        // A green stroke at potency 0.2 puts the `paint_slow` modifier on the husk's movement
        // speed.
        helper.assertTrue(greenPainted.getAttribute(Attributes.MOVEMENT_SPEED)
                .getModifier(TorlaNia.id("paint_slow")) != null, "Green slows");
        // Movement speed before the drain, as the baseline for Verdant Stride.
        double speed = caster.getAttributeValue(Attributes.MOVEMENT_SPEED);
        helper.assertTrue(spell.drain(caster, greenPainted, SpellRarity.COMMON, drawing).equals(EnumSet.of(BaseColor.GREEN)),
                "Green is drawn out");
        // Draining green also removes the slow it had laid, so the target does not keep a leftover
        // modifier.
        helper.assertTrue(greenPainted.getAttribute(Attributes.MOVEMENT_SPEED)
                .getModifier(TorlaNia.id("paint_slow")) == null, "with what it was doing to the creature");
        // At COMMON, Verdant Stride raises the caster's speed to 1.05 times what it was.
        helper.assertTrue(caster.hasEffect(ColorRegistries.VERDANT_STRIDE)
                        && Math.abs(caster.getAttributeValue(Attributes.MOVEMENT_SPEED) - speed * 1.05) < 1.0e-6,
                "Verdant Stride: speed");

        // Blue grants spell power to every school.
        stroke(bluePainted, caster, BaseColor.BLUE, 0.08, 0.0F);
        // Spell power before the drain, as the baseline for Azure Clarity.
        double power = caster.getAttributeValue(AttributeRegistry.SPELL_POWER);
        helper.assertTrue(spell.drain(caster, bluePainted, SpellRarity.LEGENDARY, drawing).equals(EnumSet.of(BaseColor.BLUE)),
                "Blue is drawn out");
        // At LEGENDARY, Azure Clarity adds 0.25 to the caster's spell power attribute.
        helper.assertTrue(Math.abs(caster.getAttributeValue(AttributeRegistry.SPELL_POWER) - power - 0.25) < 1.0e-6,
                "Azure Clarity: spell power of every school");

        // All three at once is all three effects.
        for (BaseColor color : BaseColor.values()) {
            // One light stroke of each base colour; with all three on it, the husk goes black.
            stroke(allThree, caster, color, 0.1, 0.0F);
        }
        // Clearing the caster's earlier buffs means the effect count below comes only from this
        // drain.
        caster.removeAllEffects();
        // A drain of a black creature reports all three colours and grants all three buffs.
        helper.assertTrue(spell.drain(caster, allThree, SpellRarity.COMMON, drawing).size() == 3
                        && caster.getActiveEffects().size() == 3,
                "All three colours (burning black by now) give all three");

        // A creature that is about to go off can be drained all the same, and
        // the fuse goes with the paint.
        for (BaseColor color : BaseColor.values()) {
            // Three colours light the fuse; the extra red stroke afterwards adds paint on top of a
            // burning creature.
            stroke(burning, caster, color, 0.1, 0.0F);
        }
        stroke(burning, caster, BaseColor.RED, 0.1, 0.0F);
        // Effects are cleared again so the drain below starts from a bare caster.
        caster.removeAllEffects();
        helper.assertTrue(paint(burning).isBlack(), "A creature about to go off");
        Set<BaseColor> drained = spell.drain(caster, burning, SpellRarity.COMMON, drawing);
        // Draining a lit creature removes the fuse with the paint: it is no longer black and turns
        // grey.
        helper.assertTrue(drained.size() == 3 && !paint(burning).isBlack() && ColorStateManager.isGray(burning),
                "Black is all three too, and the fuse is drawn out with it");
        // Health is taken right after the drain and compared once the old fuse would have fired.
        float burningHealth = burning.getHealth();

        // The cast finds its own target.
        Husk target = husk(helper, 5.5, 3.5);
        // The new target is two blocks east of the caster on the same row, and the caster looks at
        // its eyes so the cast can find it.
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        // A separate `MagicData` starting at zero mana, so after the cast its mana is exactly what
        // the drain gave.
        MagicData cast = new MagicData(true);
        cast.setMana(0.0F);
        // `checkPreCastConditions` must find the target the caster is looking at before `onCast`
        // is called.
        helper.assertTrue(spell.checkPreCastConditions(helper.getLevel(), 2, caster, cast), "The spell finds its target");
        spell.onCast(helper.getLevel(), 2, caster, CastSource.SPELLBOOK, cast);
        // A clean target drained at level 2 gives exactly `mana(2, false)`.
        helper.assertTrue(ColorStateManager.isGray(target) && cast.getMana() == DesaturationSpell.mana(2, false),
                "and drains it");
        // Once the target is grey it no longer counts as a target, so the precondition fails.
        helper.assertTrue(!spell.checkPreCastConditions(helper.getLevel(), 2, caster, new MagicData(true)),
                "A grey creature is no target");

        // Grey expires by itself.
        paint(target).grayUntil = target.level().getGameTime() + 2;
        // `grayUntil` was set two ticks ahead, so after 5 ticks the grey has worn off and no paint
        // is left.
        helper.runAfterDelay(5L, () -> helper.assertTrue(!ColorStateManager.isGray(target)
                && paint(target).isEmpty(), "The grey wears off by itself"));

        // Five ticks past `BLACK_DELAY` from the drain, the fuse it removed would already have
        // gone off.
        helper.runAfterDelay(ColorConfig.BLACK_DELAY.get() + 5, () -> {
            // The drained fuse never goes off.
            helper.assertTrue(burning.getHealth() == burningHealth
                            && !burning.hasEffect(MobEffects.BLINDNESS),
                    "The drained fuse never goes off");
            helper.succeed();
        });
    }

    // ---- Black Droplets: painted rain ---------------------------------------

    private static Map<BlockPos, BlackPuddles.Puddle> here(GameTestHelper helper, ServerLevel level) {
        BlockPos centre = helper.absolutePos(new BlockPos(3, 1, 3));
        Map<BlockPos, BlackPuddles.Puddle> near = new HashMap<>();
        BlackPuddles.all(level).forEach((pos, puddle) -> {
            if (pos.distSqr(centre) <= 400.0) {
                near.put(pos, puddle);
            }
        });
        return near;
    }

    /**
     * Black Droplets rains a stack of black a hit on whoever stands under it,
     * but not on its caster or on anyone under a roof, and leaves painted
     * puddles that blacken an enemy stepping on them.
     */
    @GameTest(template = "empty", batch = "masterwork_rain", timeoutTicks = 400)
    public static void blackDropletsRainAndTraps(GameTestHelper helper) {
        // Iron's config is set up before the masterwork spell is fetched.
        ColorGameTests.initializeIronConfig(helper.getLevel());
        ServerLevel level = helper.getLevel();

        BlackDropletsSpell spell = ColorRegistries.DROPLETS.get();
        // Black Droplets must be a single-level Legendary spell costing 600 mana with a 120-second
        // cooldown.
        masterwork(helper, spell, 600, 120);

        // The caster stands in the rain but must stay unpainted, `soaked` two blocks west is the
        // enemy to be hit, and `inside` is the one the roof will shelter.
        Husk caster = husk(helper, 4.5, 3.5);
        Husk soaked = husk(helper, 2.5, 3.5);
        Husk inside = husk(helper, 5.5, 5.5);

        // At spell power 1.0 (100%) the rain has radius 9 and power 30.
        helper.assertTrue(Math.abs(spell.radius(caster) - 9.0F) < 1.0e-6 && Math.abs(spell.power(caster) - 30.0) < 1.0e-6,
                "Radius 9 and power 30 at 100% spell power");
        // Doubling spell power doubles both values, to radius 18 and power 60.
        caster.getAttribute(ColorRegistries.POWER).setBaseValue(2.0);
        helper.assertTrue(Math.abs(spell.radius(caster) - 18.0F) < 1.0e-6 && Math.abs(spell.power(caster) - 60.0) < 1.0e-6,
                "Both grow with spell power");
        // ...but never past the widest area entity Iron's allows.
        caster.getAttribute(ColorRegistries.POWER).setBaseValue(10.0);
        // At ten times the spell power the radius would be 90 but is held at 32.
        helper.assertTrue(spell.radius(caster) == 32.0F, "but the rain is never wider than Iron's area entities allow");
        // Spell power goes back to 1.0 so the cast below uses the base numbers.
        caster.getAttribute(ColorRegistries.POWER).setBaseValue(1.0);

        // The rain lands where the caster looked, and is the caster's own.
        Vec3 target = helper.absoluteVec(new Vec3(1.5, 2, 1.5));
        // The caster looks at a ground point in the structure's corner, where the cast should
        // place the rain.
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, target);
        spell.onCast(level, 1, caster, CastSource.SPELLBOOK, new MagicData(true));

        // The rain is searched for within 8 blocks of the floor centre, which includes where the
        // caster looked.
        java.util.List<BlackRain> made = level.getEntitiesOfClass(BlackRain.class,
                new AABB(helper.absolutePos(new BlockPos(3, 1, 3))).inflate(8.0));
        // Exactly one rain entity per cast.
        helper.assertTrue(made.size() == 1, "The cast makes one rain: " + made.size());
        helper.assertTrue(made.get(0).getRadius() == 9.0F && made.get(0).getOwner() == caster,
                "of radius 9, the caster's own: " + made.get(0).getRadius());
        // Within half a block of the point looked at.
        helper.assertTrue(made.get(0).position().distanceTo(target) < 0.5,
                "on the ground where the caster looked: " + made.get(0).position() + " for " + target);
        // The cast rain is removed, so only the hand-built rain below paints anything and the
        // puddle counts stay predictable.
        made.get(0).discard();

        // Build a roof over one of them, then drop the real rain.
        helper.setBlock(5, 4, 5, Blocks.STONE);
        // The rain is built by hand at the floor centre instead of by casting, so its radius can
        // be set to 3 to match the footprint counted below.
        BlackRain rain = new BlackRain(ColorRegistries.RAIN.get(), level);
        rain.moveTo(helper.absoluteVec(new Vec3(3.5, 2, 3.5)));
        // The caster is the owner, the radius is 3, and the power of 30 is the same black power
        // the damage check below expects.
        rain.configure(caster, 3.0F, 60, 30.0);
        level.addFreshEntity(rain);
        // The stone block placed over `inside`'s column shelters it, while `soaked` has open sky.
        helper.assertTrue(rain.sheltered(inside) && !rain.sheltered(soaked), "A roof keeps the rain off");

        // How many columns lie under the rain.
        int[] footprint = {0};
        // Counts the columns of the 7x7 floor within radius 3 of its centre, (x−3)² + (z−3)² ≤ 9:
        // 7 + 5 + 5 + 5 + 5 + 1 + 1 = 29. A one-element array holds the count so the lambda below
        // can read it.
        for (int x = 0; x < 7; x++) {
            for (int z = 0; z < 7; z++) {
                if ((x - 3) * (x - 3) + (z - 3) * (z - 3) <= 9) {
                    footprint[0]++;
                }
            }
        }

        // Eight ticks in, the rain has landed a single stack on `soaked`.
        helper.runAfterDelay(8L, () -> {
            helper.assertTrue(paint(soaked).blackStacks == 1 && !paint(soaked).isBlack(), "First a stain");
        });
        // By 30 ticks a second stack has landed, still with no damage.
        helper.runAfterDelay(30L, () -> {
            helper.assertTrue(paint(soaked).blackStacks == 2 && soaked.getHealth() == 1000.0F,
                    "then a second, a second later");
        });
        // By 50 ticks the third stack has lit the fuse.
        helper.runAfterDelay(50L, () -> helper.assertTrue(paint(soaked).isBlack(), "and the third lights the fuse"));

        // What it left: most of the blocks under it painted all over, and
        // nothing anywhere else.
        helper.runAfterDelay(70L, () -> {
            // By 70 ticks the rain has removed itself.
            helper.assertTrue(rain.isRemoved(), "The rain is over");
            int painted = 0;
            int slight = 0;
            for (Map.Entry<BlockPos, BlackPuddles.Puddle> entry : here(helper, level).entrySet()) {
                // Every puddle must lie within a squared distance of 17 of the floor centre, a
                // little past the rain's radius of 3.
                helper.assertTrue(entry.getKey().distSqr(helper.absolutePos(new BlockPos(3, 1, 3))) <= 17.0,
                        "Paint only under the rain: " + entry.getKey());
                // Only ARMED puddles count as painted all over; any other stage counts as only
                // partly painted.
                if (entry.getValue().stage() == BlackPuddles.ARMED) {
                    painted++;
                } else {
                    slight++;
                }
            }
            // For example, 20 ARMED puddles out of the 29 columns gives a share of about 0.69.
            double share = (double) painted / footprint[0];
            // No puddle may be partly painted, and the painted share must fall strictly between
            // 40% and 97% of the columns.
            helper.assertTrue(slight == 0 && share > 0.40 && share < 0.97,
                    "About 70% of the blocks under it are painted all over: " + painted + " of " + footprint[0]);
        });

        // And the enemy, having been the one under it, goes off.
        helper.runAfterDelay(50 + ColorConfig.BLACK_DELAY.get() + 3, () -> {
            // `soaked` carried no colours, so its collapse power is just the rain's black power of
            // 30, times `DAMAGE_SCALE`.
            double expected = 30.0 * ColorConfig.DAMAGE_SCALE.get();
            helper.assertTrue(1000.0F - soaked.getHealth() > expected - 0.01
                            && soaked.hasEffect(MobEffects.BLINDNESS) && soaked.hasEffect(MobEffects.CONFUSION),
                    "The enemy goes off as anything black does, blind and reeling");
            // The caster stood under its own rain and has no paint and no damage.
            helper.assertTrue(caster.getHealth() == 1000.0F && paint(caster).isEmpty(),
                    "The caster stood in the rain untouched");
            helper.assertTrue(inside.getHealth() == 1000.0F && paint(inside).isEmpty(),
                    "So did the one under the roof");

            // Find a fully painted puddle, not the roof, to step on.
            BlockPos trap = null;
            {
                // Searches the nearby puddles for an ARMED one that is not the stone roof over
                // `inside`, which the rain may also have painted.
                for (Map.Entry<BlockPos, BlackPuddles.Puddle> entry : here(helper, level).entrySet()) {
                    if (entry.getValue().stage() == BlackPuddles.ARMED
                            && !entry.getKey().equals(helper.absolutePos(new BlockPos(5, 4, 5)))) {
                        trap = entry.getKey();
                        break;
                    }
                }
            }
            helper.assertTrue(trap != null, "There is a trap to step on");
            // Copied into a final local so the nested lambdas can use the found position.
            BlockPos stepped = trap;

            // The caster drops onto the trap, and its own paint leaves it be.
            caster.setPos(stepped.getX() + 0.5, stepped.getY() + 1, stepped.getZ() + 0.5);
            // Speed 0 keeps the caster from walking off the trap once its AI is back on.
            caster.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
            // AI and gravity are switched back on so the caster drops onto the block and ticks as
            // a normal mob standing on it.
            caster.setNoAi(false);
            caster.setNoGravity(false);
            helper.runAfterDelay(5L, () -> {
                // `getOnPos` must be the trap block itself, so the puddle check really applies to
                // this caster.
                helper.assertTrue(caster.onGround() && caster.getOnPos().equals(stepped),
                        "The painter stands on the trap");
                // The trap stays at stage 3 and the caster stays clean, so the owner's own puddles
                // do not go off under it.
                helper.assertTrue(paint(caster).isEmpty() && BlackPuddles.stage(level, stepped) == 3,
                        "and walks on it freely");
                // The caster is lifted three blocks, weightless and still, so it no longer stands
                // on the trap when the new husk arrives.
                caster.setNoAi(true);
                caster.setNoGravity(true);
                caster.setPos(caster.getX(), caster.getY() + 3.0, caster.getZ());

                // A fresh husk stands on the trap in the caster's place.
                Husk lurker = EntityType.HUSK.create(level);
                // The new husk is put in the caster's old spot, one block above the trap.
                lurker.setPos(stepped.getX() + 0.5, stepped.getY() + 1, stepped.getZ() + 0.5);
                // Maximum health first, then health, because of the clamp noted in `husk`.
                lurker.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
                lurker.setHealth(1000.0F);
                // Speed 0 keeps the husk on the trap.
                lurker.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
                level.addFreshEntity(lurker);

                // `succeedWhen` keeps re-running the checks every tick until they pass or the
                // 400-tick timeout runs out.
                helper.succeedWhen(() -> {
                    // Either a lit fuse or health already lost counts, so the check passes
                    // whichever of the two is seen first.
                    helper.assertTrue(paint(lurker).isBlack() || lurker.getHealth() < 1000.0F,
                            "An enemy that steps on it gets all three stacks at once");
                    // Stepping on the trap uses it up and its stage drops to 0.
                    helper.assertTrue(BlackPuddles.stage(level, stepped) == 0,
                            "and the paint is spent");
                    // The husk is removed once the checks pass, so it does not linger in the
                    // level.
                    lurker.discard();
                });
            });
        });
    }

    // ---- Masterpiece Portrait: a picture with a sitter ----------------------

    /**
     * Masterpiece Portrait paints a likeness of its sitter that holds the
     * sitter on a leash. The portrait wears the caster's paint like a
     * carapace, and black on it goes off on the sitter.
     */
    @GameTest(template = "empty", batch = "masterwork_portrait", timeoutTicks = 400)
    public static void masterpiecePortraitHoldsItsSitter(GameTestHelper helper) {
        // Iron's config is set up before the portrait spell is fetched.
        ColorGameTests.initializeIronConfig(helper.getLevel());
        ServerLevel level = helper.getLevel();

        MasterpiecePortraitSpell spell = ColorRegistries.PORTRAIT_SPELL.get();
        // Masterpiece Portrait must be a single-level Legendary spell costing 450 mana with a
        // 90-second cooldown.
        masterwork(helper, spell, 450, 90);

        // The sitter stands three blocks north of the painter on the same x, in the painter's line
        // of sight once it looks.
        Husk painter = husk(helper, 3.5, 5.5);
        Husk sitter = husk(helper, 3.5, 2.5);
        // An 80-block-wide box around the floor centre, used to count portrait entities.
        AABB around = new AABB(helper.absolutePos(new BlockPos(3, 2, 3))).inflate(40.0);

        // The leash shortens and the portrait's health grows with power; the
        // leash stops at three blocks.
        helper.assertTrue(spell.leash(painter) == 8.0F && spell.health(painter) == 40.0F,
                "Leash 8, health 40 at 100% spell power");
        // Spell power 2.0 halves the leash to 4 and doubles health to 80.
        painter.getAttribute(ColorRegistries.POWER).setBaseValue(2.0);
        helper.assertTrue(spell.leash(painter) == 4.0F && spell.health(painter) == 80.0F,
                "Twice the power: half the leash, twice the health");
        // At four times the power, halving again would give 2 blocks, so the check expects the
        // leash to stop at 3.
        painter.getAttribute(ColorRegistries.POWER).setBaseValue(4.0);
        helper.assertTrue(spell.leash(painter) == 3.0F, "The leash stops at three blocks");
        // Spell power goes back to 1.0 for the casts below.
        painter.getAttribute(ColorRegistries.POWER).setBaseValue(1.0);

        // Bosses are immune.
        helper.assertTrue(EntityType.WITHER.is(MasterpiecePortraitSpell.IMMUNE)
                && !EntityType.HUSK.is(MasterpiecePortraitSpell.IMMUNE), "Bosses do not sit for portraits");

        // One portrait of one sitter at a time: a second replaces the first.
        painter.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        // The painter looks at the sitter's eyes so the cast's target search finds it.
        painter.lookAt(EntityAnchorArgument.Anchor.EYES, sitter.getEyePosition());
        // The same `MagicData` is used for both casts below.
        MagicData magic = new MagicData(true);
        // The precondition must find a sitter before `onCast` is called.
        helper.assertTrue(spell.checkPreCastConditions(level, 1, painter, magic), "The spell finds its sitter");
        spell.onCast(level, 1, painter, CastSource.SPELLBOOK, magic);

        // Counts portraits in the box around the floor.
        java.util.List<PortraitEntity> pictures = level.getEntitiesOfClass(PortraitEntity.class, around);
        helper.assertTrue(pictures.size() == 1, "One portrait");
        // The first portrait is kept so the second cast can be seen to remove it.
        PortraitEntity first = pictures.get(0);
        // The portrait's paint attachment, kept for the coat checks below.
        ColorData portraitPaint = paint(first);
        // The portrait stands within 0.01 of the sitter's position and records both its sitter and
        // its owner.
        helper.assertTrue(first.position().distanceTo(sitter.position()) < 0.01
                        && first.sitter() == sitter && first.owner() == painter,
                "It stands where the sitter stood");
        // A fresh portrait is at full health, and both its health and leash match the spell's
        // values at 100% power.
        helper.assertTrue(first.getMaxHealth() == 40.0F && first.getHealth() == 40.0F
                        && first.leash() == 8.0F, "Health and leash from the spell");
        // The portrait's bounding box copies the sitter's width and height.
        helper.assertTrue(first.getBbWidth() == sitter.getBbWidth()
                        && first.getBbHeight() == sitter.getBbHeight(), "As big as the sitter");
        // The likeness holds the entity type id and an `nbt` compound with the `UUID` left out, so
        // the picture does not copy the sitter's identity.
        helper.assertTrue(first.likeness().getString("id").equals("minecraft:husk")
                        && first.likeness().contains("nbt")
                        && !first.likeness().getCompound("nbt").contains("UUID"),
                "It knows whose likeness it is");

        // Painted in the caster's own colour, worn like a Carapace's coat.
        helper.assertTrue(portraitPaint.carapace && portraitPaint.state() == ColorState.GREEN
                        && portraitPaint.component(BaseColor.GREEN).count() == 1,
                "Painted in the caster's last colour, worn like a carapace");
        // Neither another portrait nor the caster itself can be made to sit.
        helper.assertTrue(!MasterpiecePortraitSpell.sits(painter, first)
                        && !MasterpiecePortraitSpell.sits(painter, painter),
                "Neither a portrait nor oneself can sit");
        // A picture cannot be desaturated for mana.
        helper.assertTrue(!DesaturationSpell.drainable(sitter, first) && !DesaturationSpell.drainable(painter, first),
                "and there is nothing to drain from a picture");

        // A second cast on the same sitter with the same `MagicData`.
        spell.onCast(level, 1, painter, CastSource.SPELLBOOK, magic);
        // The first portrait is gone and one portrait remains, so a sitter has at most one
        // portrait at a time.
        helper.assertTrue(first.isRemoved() && level.getEntitiesOfClass(PortraitEntity.class, around).size() == 1,
                "A second portrait of the same sitter replaces the first");
        // Every portrait is removed with `vanish` so the next part starts with none.
        level.getEntitiesOfClass(PortraitEntity.class, around).forEach(PortraitEntity::vanish);

        // A fresh portrait with a three-block leash for the rest of the test.
        double potency = spell.potency(BaseColor.GREEN, SpellRarity.LEGENDARY, painter);
        // A portrait is made directly with a 3-block leash, health 40 and 1000 as its last
        // argument; the timed-fade check at the end shows a value of 5 running out within 8 ticks.
        PortraitEntity portrait = PortraitEntity.paint(level, painter, sitter, BaseColor.GREEN, potency, 40.0F, 3.0F, 1000);
        // The portrait's position is the anchor that every leash distance is measured from.
        Vec3 spot = portrait.position();

        // Holds the expected blast damage and the sitter's health, recorded in one delayed step
        // and read in a later one.
        double[] beforeBlast = {0.0, 0.0};
        // After two ticks, a sitter still standing on the portrait's spot must not have been
        // moved.
        helper.runAfterDelay(2L, () -> {
            helper.assertTrue(sitter.position().distanceTo(spot) < 0.01,
                    "Inside the leash the sitter is left alone");
            // The sitter is moved 4.5 blocks east, past the 3-block leash.
            sitter.setPos(spot.x + 4.5, spot.y, spot.z);
        });
        helper.runAfterDelay(4L, () -> {
            // The pull points back west (x velocity below −0.1), and `hurtMarked` flags the
            // velocity change so it is sent to clients.
            helper.assertTrue(sitter.getDeltaMovement().x < -0.1 && sitter.hurtMarked,
                    "Past the leash it is pulled back: " + sitter.getDeltaMovement());
            sitter.setDeltaMovement(Vec3.ZERO);
            // Velocity is zeroed and the sitter is moved to 9 blocks east, too far for a pull to
            // bring it back within a tick.
            sitter.setPos(spot.x + 9.0, spot.y, spot.z);
        });
        helper.runAfterDelay(6L, () -> {
            // At that distance the sitter is placed right on the rim, 3 blocks out, within 0.05.
            helper.assertTrue(Math.abs(sitter.position().distanceTo(spot) - 3.0) < 0.05,
                    "Flung farther, it is set back on the rim: " + sitter.position().distanceTo(spot));
            // The sitter goes back to the spot before the damage checks.
            sitter.setPos(spot);

            // The painter's paint lands without its blow, and neither the
            // painter nor a cactus can hurt the portrait.
            float healthBefore = portrait.getHealth();
            // The painter's red stroke carries 10 damage, but that damage must not reach its own
            // portrait.
            stroke(portrait, painter, BaseColor.RED, 1.0, 10.0F);
            // The red is added on top of the green coat, the coat flag stays set, and health is
            // unchanged.
            helper.assertTrue(portrait.getHealth() == healthBefore && paint(portrait).component(BaseColor.RED).count() == 1
                            && paint(portrait).carapace,
                    "The painter's paint is added without the blow");
            // `hurt` returns false for the painter's melee and for cactus damage, and health stays
            // the same.
            helper.assertTrue(!portrait.hurt(level.damageSources().mobAttack(painter), 10.0F)
                            && !portrait.hurt(level.damageSources().cactus(), 10.0F)
                            && portrait.getHealth() == healthBefore,
                    "The painter cannot hurt it, nor can a cactus");
            // The summed strength of the green and red components, taken before the sitter's hit,
            // feeds `Carapace.resist` and `Carapace.thorns`.
            double greenStrength = paint(portrait).component(BaseColor.GREEN).sum();
            double redStrength = paint(portrait).component(BaseColor.RED).sum();
            // Clearing the sitter's invulnerability ticks lets any returned damage register at
            // once.
            sitter.invulnerableTime = 0;
            float sitterBefore = sitter.getHealth();
            // The sitter is the one attacker whose hit is accepted.
            helper.assertTrue(portrait.hurt(level.damageSources().mobAttack(sitter), 10.0F),
                    "Its sitter can");
            // Green takes some of the blow off, and red gives some back.
            double taken = healthBefore - portrait.getHealth();
            // For example, if `resist` gives 0.2, the portrait takes 10 × 0.8 = 8 of the 10
            // damage.
            helper.assertTrue(Math.abs(taken - 10.0 * (1.0 - Carapace.resist(greenStrength))) < 0.01
                            && taken < 10.0,
                    "Green: it takes less, " + taken);
            // The sitter must lose health. When it picked up no paint, the loss must equal the
            // damage taken times `thorns(red)`; when it did pick up paint, only the drop in health
            // is checked.
            helper.assertTrue(sitter.getHealth() < sitterBefore
                            && (!paint(sitter).isEmpty()
                                || Math.abs(sitterBefore - sitter.getHealth() - taken
                                        * Carapace.thorns(redStrength)) < 0.01),
                    "Red: the attacker takes some back: " + (sitterBefore - sitter.getHealth())
                            + " for " + taken * Carapace.thorns(redStrength)
                            + ", paint " + paint(sitter).state());

            // An enemy's paint lands with its blow.
            portrait.invulnerableTime = 0;
            // Health before the enemy's blow.
            float portraitBefore = portrait.getHealth();
            // Green and red on the portrait mix to YELLOW at this point.
            helper.assertTrue(paint(portrait).state() == ColorState.YELLOW,
                    "Green and the painter's red on it so far");
            // The sitter strokes blue with 4 damage: the third colour, arriving as an enemy's
            // blow.
            stroke(portrait, sitter, BaseColor.BLUE, 0.08, 4.0F);
            // The blow lands, unlike the painter's, and the blue turns the mix black.
            helper.assertTrue(portrait.getHealth() < portraitBefore && paint(portrait).isBlack(),
                    "An enemy's paint lands with its blow, and it is paint all the same: the third colour, Black");

            // Note what the black should deal to the sitter when it goes off.
            paint(sitter).clear();
            // The expected blast on the sitter is the portrait's collapse power times
            // `DAMAGE_SCALE`, recorded now while the fuse is lit.
            beforeBlast[0] = paint(portrait).collapsePower * ColorConfig.DAMAGE_SCALE.get();
            // The sitter's health right before the fuse fires.
            beforeBlast[1] = sitter.getHealth();
        });
        // The fuse was lit at tick 6, so it has fired by `BLACK_DELAY` plus three ticks later.
        helper.runAfterDelay(6 + ColorConfig.BLACK_DELAY.get() + 3, () -> {
            // The portrait survives its own fuse with more than half of its 40 health left.
            helper.assertTrue(portrait.isAlive() && portrait.getHealth() > 20.0F,
                    "The portrait does not blow up");
            // Its sitter did, wherever it stood.
            double blast = beforeBlast[1] - sitter.getHealth();
            // The sitter takes the blast within ±0.01 of the expected value, and that value must
            // be above 1.
            helper.assertTrue(beforeBlast[0] > 1.0 && blast > beforeBlast[0] - 0.01 && blast < beforeBlast[0] + 0.01,
                    "Its sitter does, wherever it stands: " + blast + " for " + beforeBlast[0]);
            // Blindness and nausea land on the sitter, not on the portrait.
            helper.assertTrue(sitter.hasEffect(MobEffects.BLINDNESS) && sitter.hasEffect(MobEffects.CONFUSION)
                            && !portrait.hasEffect(MobEffects.BLINDNESS),
                    "and it is the sitter that is blinded");
            // After the burst the picture is back in its first coat.
            ColorData mended = paint(portrait);
            // After the burst the coat is back to a single green stack with the coat flag set.
            helper.assertTrue(mended.carapace && mended.state() == ColorState.GREEN && mended.totalStacks() == 1,
                    "and the portrait is back in its first coat");

            // Blue on the portrait throws its sitter back.
            stroke(portrait, painter, BaseColor.BLUE, 0.08, 0.0F);
            // Velocities are zeroed and the two are placed 1.5 blocks to either side of the
            // portrait, so any push that follows comes from the portrait's pulse.
            sitter.setDeltaMovement(Vec3.ZERO);
            painter.setDeltaMovement(Vec3.ZERO);
            sitter.setPos(spot.x + 1.5, spot.y, spot.z);
            painter.setPos(spot.x - 1.5, spot.y, spot.z);
        });
        // Blue works on the portrait's pulse, so the check waits one `PORTRAIT_PULSE` cadence plus
        // two ticks after the blue stroke.
        int cadence = ColorConfig.PORTRAIT_PULSE.get();
        helper.runAfterDelay(6 + ColorConfig.BLACK_DELAY.get() + 3 + cadence + 2, () -> {
            // The sitter is pushed east, away from the portrait (x velocity above 0.1).
            helper.assertTrue(sitter.getDeltaMovement().x > 0.1,
                    "Blue: the sitter is thrown back from the picture: " + sitter.getDeltaMovement());
            // The painter, 1.5 blocks on the other side, gets no horizontal push.
            helper.assertTrue(painter.getDeltaMovement().horizontalDistanceSqr() < 1.0e-6,
                    "The painter is not");
            // The sitter is moved 17 blocks east, far past the 3-block leash.
            sitter.setPos(spot.x + 3.0 + 12.0 + 2.0, spot.y, spot.z);
        });
        helper.runAfterDelay(6 + ColorConfig.BLACK_DELAY.get() + 3 + cadence + 5, () -> {
            // Three ticks later the portrait has removed itself.
            helper.assertTrue(portrait.isRemoved(), "Teleported far away, the sitter is free: the rope snaps");
            sitter.setPos(spot);
            // The sitter is restored to full health before the last portraits are made from it.
            sitter.setHealth(1000.0F);

            // Destroyed, it is gone.
            PortraitEntity doomed = PortraitEntity.paint(level, painter, sitter, BaseColor.RED, 1.0, 40.0F, 3.0F, 1000);
            // 1000 damage from the sitter is far more than the 40 health, so `hurt` succeeds and
            // the portrait is removed.
            helper.assertTrue(doomed.hurt(level.damageSources().mobAttack(sitter), 1000.0F) && doomed.isRemoved(),
                    "Destroyed, it is gone");

            // Counterspell takes it down.
            PortraitEntity countered = PortraitEntity.paint(level, painter, sitter, BaseColor.RED, 1.0, 40.0F, 3.0F, 1000);
            // Counterspell is triggered by calling `onAntiMagic` directly, with null for the magic
            // data.
            countered.onAntiMagic(null);
            helper.assertTrue(countered.isRemoved(), "Counterspell takes it down");

            // And it fades when its time is up, and does not outlive its
            // sitter.
            PortraitEntity brief = PortraitEntity.paint(level, painter, sitter, BaseColor.RED, 1.0, 40.0F, 3.0F, 5);
            // The portrait's lifetime of 5 has run out by 8 ticks.
            helper.runAfterDelay(8L, () -> {
                helper.assertTrue(brief.isRemoved(), "It fades when its time is up");
                PortraitEntity orphan = PortraitEntity.paint(level, painter, sitter, BaseColor.BLUE, 1.0, 40.0F, 3.0F, 1000);
                // Killing the sitter must remove its portrait within three ticks.
                sitter.kill();
                helper.runAfterDelay(3L, () -> {
                    helper.assertTrue(orphan.isRemoved(), "and does not outlive its sitter");
                    // Success is called only in this innermost step, after every earlier check has
                    // run.
                    helper.succeed();
                });
            });
        });
    }

    // ---- Flourish: a dash that paints the ground it crossed -----------------

    /**
     * Flourish dashes the caster along its look, eight blocks (farther when
     * green), painting whoever it passes and the ground under the run. A red
     * dash also strikes, and a blue one cuts the spell's cooldown.
     */
    @GameTest(template = "runway", batch = "masterwork_dash", timeoutTicks = 200)
    public static void flourishDashesAndPaints(GameTestHelper helper) {
        // Iron's config is set up before the dash spell is fetched.
        ColorGameTests.initializeIronConfig(helper.getLevel());
        ServerLevel level = helper.getLevel();

        // Flourish is checked both by calling its number methods directly and by real casts from a
        // mock player and a husk.
        ColorDashSpell spell = ColorRegistries.DASH.get();

        // The runner starts at x 1.5 and will face +x. `leftSide` is on its line, `rightSide` is
        // one block off it, and `farAway` is three blocks to the side.
        Husk runner = husk(helper, 1.5, 3.5);
        Husk leftSide = husk(helper, 4.5, 3.5);
        Husk rightSide = husk(helper, 6.5, 4.5);
        Husk farAway = husk(helper, 4.5, 6.5);

        // Five levels, 80 mana and 16 seconds, and the colour's own numbers.
        helper.assertTrue(spell.getMaxLevel() == 5 && spell.getManaCost(1) == 80 && spell.getManaCost(5) == 80
                        && spell.baseCooldown() == 320 && spell.getSpellCooldown() == 320,
                "Five levels, 80 mana at each, 16 s at the first");
        // Cooldown by level is 320 − 40 × (level − 1): 320, 280, 240, 200, 160 ticks.
        for (int lvl = 1; lvl <= 5; lvl++) {
            helper.assertTrue(spell.cooldownTicks(lvl) == 320 - (lvl - 1) * 40,
                    "Two seconds less a level: " + spell.cooldownTicks(lvl));
        }
        // COMMON stands for level 1 in all the calls below.
        SpellRarity plain = SpellRarity.COMMON;
        // Only green's run changes: 12 blocks against red and blue's 8.
        helper.assertTrue(spell.distance(BaseColor.RED, plain, runner) == 8.0
                        && spell.distance(BaseColor.BLUE, plain, runner) == 8.0
                        && Math.abs(spell.distance(BaseColor.GREEN, plain, runner) - 12.0) < 1.0e-6,
                "8 blocks; green 12 at level 1 and 100% spell power");
        // Blue takes a quarter off the cooldown.
        helper.assertTrue(Math.abs(spell.cooldownCut(plain, runner) - 0.25) < 1.0e-6,
                "Blue takes a quarter off at level 1 and 100% spell power");
        // Green's run and blue's cut grow with rarity.
        double[] greenByRarity = {12, 13.2, 14.8, 16.8, 19.2};
        // Expected blue cooldown cuts, indexed by rarity ordinal from COMMON to LEGENDARY, the
        // same way as the green table above it.
        double[] blueByRarity = {0.25, 0.325, 0.425, 0.55, 0.7};
        // Every rarity is checked against both tables and against red's fixed 8 blocks.
        for (SpellRarity rarity : SpellRarity.values()) {
            helper.assertTrue(Math.abs(spell.distance(BaseColor.GREEN, rarity, runner) - greenByRarity[rarity.ordinal()]) < 1.0e-6,
                    "Green at " + rarity + ": " + spell.distance(BaseColor.GREEN, rarity, runner));
            helper.assertTrue(Math.abs(spell.cooldownCut(rarity, runner) - blueByRarity[rarity.ordinal()]) < 1.0e-6,
                    "Blue at " + rarity + ": " + spell.cooldownCut(rarity, runner));
            // ...and the others' run does not move at all.
            helper.assertTrue(spell.distance(BaseColor.RED, rarity, runner) == 8.0,
                    "A red or a blue dash is 8 blocks at any level");
        }
        // A red dash strikes one and a half times as hard as a red stroke.
        RedSpell red = ColorRegistries.RED.get();
        for (SpellRarity rarity : SpellRarity.values()) {
            // The dash's damage at each rarity is 1.5 times `RedSpell.damage` at the same rarity,
            // within 0.0001.
            helper.assertTrue(Math.abs(spell.damage(rarity, runner) - red.damage(rarity, runner) * 1.5f) < 0.0001,
                    "Red strikes one and a half times as hard as a stroke of its level");
        }
        // Spell power lengthens green's run and deepens blue's cut.
        runner.getAttribute(ColorRegistries.POWER).setBaseValue(2.0);
        // Doubling spell power takes green to 16 blocks and the blue cut to 0.5, while red still
        // runs 8.
        helper.assertTrue(Math.abs(spell.distance(BaseColor.GREEN, plain, runner) - 16.0) < 1.0e-6
                        && Math.abs(spell.cooldownCut(plain, runner) - 0.5) < 1.0e-6
                        && spell.distance(BaseColor.RED, plain, runner) == 8.0,
                "Twice the spell power: green 16 blocks, blue half the cooldown, and the others' run no longer");
        // ...up to a cap.
        runner.getAttribute(ColorRegistries.POWER).setBaseValue(10.0);
        // At ten times the spell power both are held at their caps: 24 blocks and a three-quarter
        // cut.
        helper.assertTrue(spell.distance(BaseColor.GREEN, plain, runner) == 24.0
                        && spell.cooldownCut(plain, runner) == 0.75,
                "Both stop somewhere: 24 blocks, three quarters");
        // Spell power goes back to 1.0 before the real casts.
        runner.getAttribute(ColorRegistries.POWER).setBaseValue(1.0);

        // Each level takes two seconds off...
        helper.assertTrue(spell.cooldown(320, 1, BaseColor.RED, runner) == 320
                        && spell.cooldown(320, 3, BaseColor.GREEN, runner) == 240
                        && spell.cooldown(320, 5, BaseColor.RED, runner) == 160,
                "By level: 16, 12 and 8 seconds");
        // ...and blue goes on top of it, more with every level, and on top of
        // the caster's own cooldown reduction.
        helper.assertTrue(spell.cooldown(320, 1, BaseColor.BLUE, runner) == 240
                        && spell.cooldown(320, 3, BaseColor.BLUE, runner) == 138
                        && spell.cooldown(160, 5, BaseColor.BLUE, runner) == 24,
                "Blue on top of that, more with every level, and on top of the caster's own cooldown reduction: "
                 + spell.cooldown(320, 3, BaseColor.BLUE, runner));

        // A player's cast starts a dash in its last colour, tells its client
        // the impulse, and the cut is applied to the cooldown Iron's keeps.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // The player's last colour is blue, so its cast dashes blue.
        player.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        MagicData magic = new MagicData(true);
        // A yaw of −90 with zero pitch faces the +x axis, so the impulse below is (1, 0, 0).
        player.setYRot(-90.0f);
        player.setXRot(0.0f);
        // The cast is at level 4 from a spellbook.
        spell.onCast(level, 4, player, CastSource.SPELLBOOK, magic);
        // The cast leaves `ImpulseCastData` in the `MagicData` for the client; if it is any other
        // type, `told` is null and the check below fails.
        ImpulseCastData told = magic.getAdditionalCastData() instanceof ImpulseCastData impulse ? impulse : null;
        // `PaintDash.active` returns the dash running for this entity, or null once it is over.
        PaintDash.Dash running = PaintDash.active(player);
        helper.assertTrue(running != null && running.color == BaseColor.BLUE && running.level == 4,
                "A player's cast starts a dash in its last colour");
        // And their client is told.
        helper.assertTrue(told != null && told.hasImpulse
                        && Math.abs(told.x - 1.0f) < 0.0001 && Math.abs(told.y) < 0.0001 && Math.abs(told.z) < 0.0001,
                "and its client is told the speed: a block a tick the way it looks, for 8 ticks");
        // A cooldown event for this spell at 320 ticks, posted on NeoForge's bus like one from
        // Iron's, so the mod's listener can change it.
        SpellCooldownAddedEvent.Pre timed = new SpellCooldownAddedEvent.Pre(320, spell, player, CastSource.SPELLBOOK);
        NeoForge.EVENT_BUS.post(timed);
        // The level scales the cooldown by its share of 320 and blue then cuts it: level 4 is
        // 200/320 of 320 = 200, less 55% = 90. The same rule gives 240 × 0.575 = 138 at level 3,
        // and 160 × 160/320 × 0.3 = 24 at level 5.
        helper.assertTrue(timed.getEffectiveCooldown() == 90, "Level 4, blue: 10 s less 55%, got "
                + timed.getEffectiveCooldown());
        // The same event for the red spell must pass through unchanged.
        SpellCooldownAddedEvent.Pre unrelated = new SpellCooldownAddedEvent.Pre(320, red, player, CastSource.SPELLBOOK);
        NeoForge.EVENT_BUS.post(unrelated);
        helper.assertTrue(unrelated.getEffectiveCooldown() == 320, "Other spells' cooldowns are left alone");
        // The mock player is removed before the mob dash.
        player.discard();

        // A mob's red dash: eight blocks in a straight line along its look.
        runner.setNoAi(false);
        // Speed 0 keeps the husk's AI, now switched on, from walking it around; only the dash
        // moves it.
        runner.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.0);
        // Red is the husk's last colour, so the dash strikes as it paints.
        runner.setData(ColorRegistries.LAST_COLOR, BaseColor.RED.ordinal());
        runner.setYRot(-90.0f);
        runner.setXRot(0.0f);
        // The head yaw is set along with the body yaw so the look direction also faces +x.
        runner.yHeadRot = -90.0f;

        // The starting position the run is measured from.
        Vec3 start = runner.position();
        // Any block patch painted during the run expires at or after this tick, which picks out
        // the patches this dash laid.
        long stillWet = level.getGameTime() + ColorConfig.BLOCK_PAINT_TICKS.get();
        // At level 3, RARE matches the cast below, and this is the damage each husk passed should
        // take.
        float hurtFor = spell.damage(SpellRarity.RARE, runner);
        spell.onCast(level, 3, runner, CastSource.MOB, new MagicData(true));
        PaintDash.Dash running2 = PaintDash.active(runner);
        // The dash runs at (1, 0, 0): one block a tick along +x.
        helper.assertTrue(running2 != null && running2.color == BaseColor.RED && running2.level == 3
                        && running2.velocity.distanceTo(new Vec3(1, 0, 0)) < 1.0e-4,
                "The dash is on, a block a tick");

        // Twelve ticks is enough for an 8-tick run to finish.
        helper.runAfterDelay(12L, () -> {
            Vec3 travelled = runner.position().subtract(start);
            // Drift off the line is measured as the sum of the z and y offsets from the start.
            double straight = Math.abs(runner.getZ() - start.z) + Math.abs(runner.getY() - start.y);
            // The run covers between 7.9 and 9.4 blocks along x, with drift under 0.2.
            helper.assertTrue(travelled.x > 7.9 && travelled.x < 9.4 && straight < 0.2,
                    "It carried the caster 8 blocks, straight: " + travelled.x);
            // The dash is over and the husk keeps no speed above 0.2 afterwards.
            helper.assertTrue(PaintDash.active(runner) == null && runner.getDeltaMovement().length() < 0.2,
                    "and is over; the caster does not sail on");

            // Whoever it passed was painted, and the one off to the side was not.
            for (Husk walked : List.of(leftSide, rightSide)) {
                // `leftSide` on the line and `rightSide` a block off it are both painted with one
                // red stack.
                helper.assertTrue(paint(walked).state() == ColorState.RED
                                && paint(walked).component(BaseColor.RED).count() == 1,
                        "Whoever it brushed past is painted");
                // Health lost by each of the two husks passed.
                double struck = 1000.0F - walked.getHealth();
                // Damage is accepted from just under `hurtFor` up to 3 above it.
                helper.assertTrue(struck > hurtFor - 0.01 && struck < hurtFor + 3.0f,
                        "and, the dash being red, struck: " + struck + " for " + hurtFor);
            }
            // Three blocks to the side, the husk is neither painted nor hurt.
            helper.assertTrue(paint(farAway).isEmpty() && farAway.getHealth() == 1000.0F,
                    "Three blocks to the side is out of its way");

            // The ground under the run is painted.
            long ahead = BlockPaint.active(level).stream()
                    .filter(patch -> patch.expiresAt() >= stillWet && Math.abs(patch.z() - start.z) < 1.0)
                    .count();
            // At least three block patches laid during the run lie within a block of the run's z
            // line.
            helper.assertTrue(ahead >= 3, "The ground under the run is painted");

            // Reset the two for the next run.
            for (Husk walked : List.of(leftSide, rightSide)) {
                // Health and paint are reset so the green run can be judged on its own.
                walked.setHealth(1000.0F);
                paint(walked).clear();
            }

            // Then a green dash along the same line.
            runner.setPos(start);
            // The runner goes back to the start with no speed and faces +x again, now with green.
            runner.setDeltaMovement(Vec3.ZERO);
            runner.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
            runner.setYRot(-90.0f);
            runner.setXRot(0.0f);
            runner.yHeadRot = -90.0f;
            // A level-1 green dash, which should carry 12 blocks.
            spell.onCast(level, 1, runner, CastSource.MOB, new MagicData(true));
        });
        // Twelve ticks after the green cast.
        helper.runAfterDelay(24L, () -> {
            Vec3 travelled = runner.position().subtract(start);
            // Between 11.9 and 13.9 blocks: the longer green run.
            helper.assertTrue(travelled.x > 11.9 && travelled.x < 13.9,
                    "A green dash carries half as far again: " + travelled.x);
            // Green, so no strike.
            helper.assertTrue(paint(leftSide).state() == ColorState.GREEN && paint(rightSide).state() == ColorState.GREEN
                            && leftSide.getHealth() == 1000.0F && rightSide.getHealth() == 1000.0F,
                    "and paints without striking: " + leftSide.getHealth());
            // The tooltip asks the spell about a level, and the cooldown it
            // reads right after has to be that level's.
            List<MutableComponent> five = spell.getUniqueInfo(5, runner);
            // `getUniqueInfo` for level 5 returns four lines, and right after it
            // `getSpellCooldown` reports level 5's 160 ticks instead of the base 320.
            helper.assertTrue(five.size() == 4 && spell.getSpellCooldown() == 160,
                    "Asked right after the value lines of level 5, the cooldown is level 5's");
            // The runner is removed once its checks are done.
            runner.discard();
        });
        // A moment later the spell's own cooldown is back.
        helper.runAfterDelay(27L, () -> {
            // The server thread sleeps 40 ms of real time before checking, on top of the ticks
            // since the tooltip was asked for; the interrupt flag is set again if the sleep is
            // interrupted.
            try {
                Thread.sleep(40L);
            } catch (InterruptedException woken) {
                Thread.currentThread().interrupt();
            }
            // By now `getSpellCooldown` is back to the spell's own 320.
            helper.assertTrue(spell.getSpellCooldown() == 320, "and a moment later the spell's own again");
            helper.succeed();
        });
    }

    // ---- the Master Artist casts them ---------------------------------------

    /**
     * The Master Artist knows and casts Desaturation, Masterpiece Portrait and
     * Flourish, but not Black Droplets.
     */
    @GameTest(template = "empty", batch = "masterwork_mob", timeoutTicks = 900)
    public static void masterArtistCastsTheNewSpells(GameTestHelper helper) {
        // Iron's config is set up before the master is spawned.
        ColorGameTests.initializeIronConfig(helper.getLevel());
        ServerLevel level = helper.getLevel();

        // Clear away artists left over from earlier tests.
        for (ArtistEntity orphan : level.getEntitiesOfClass(ArtistEntity.class, new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(128.0))) {
            // Artists left within 128 blocks by other tests are removed so they cannot cast or get
            // in the way here.
            orphan.discard();
        }

        // The master stands at the north end of the floor with the target husk four blocks south
        // of it.
        MasterArtist master = helper.spawn(ColorRegistries.MASTER.get(), 3, 2, 1);
        Husk target = husk(helper, 3.5, 5.5);
        // The box used to look for portraits and rain called by the master.
        AABB around = new AABB(helper.absolutePos(new BlockPos(3, 2, 3))).inflate(40.0);
        // The repertoire is a list of spell lists; neither of its first two lists may hold Black
        // Droplets.
        List<List<AbstractSpell>> known = MasterArtist.repertoire();
        helper.assertTrue(!known.get(0).contains(ColorRegistries.DROPLETS.get())
                     && !known.get(1).contains(ColorRegistries.DROPLETS.get()),
                "Black Droplets is not in what the master knows");

        // Ask for each spell in turn until what it does shows.
        java.util.List<AbstractSpell> next = List.of(ColorRegistries.DESATURATION.get(),
                ColorRegistries.PORTRAIT_SPELL.get(), ColorRegistries.DASH.get());
        // Each spell to be tried must be in the first list.
        for (AbstractSpell spell : next) {
            helper.assertTrue(known.get(0).contains(spell), spell.getSpellName() + " is");
        }
        // `done` counts the spells whose effect has been seen; it is held in an array so the tick
        // lambda can change it.
        int[] done = {0};
        // Each tick either records that the current spell worked or asks the master to cast it.
        helper.onEachTick(() -> {
            // Once all three have shown, the handler does nothing more.
            if (done[0] >= next.size()) {
                return;
            }
            // Each index has its own sign of success: a grey target or any drain buff, then any
            // portrait in the box, then a running dash.
            boolean lands = switch (done[0]) {
                // A grey target or any drain buff on the master.
                case 0 -> ColorStateManager.isGray(target) || master.hasEffect(ColorRegistries.CRIMSON_FURY)
                        || master.hasEffect(ColorRegistries.VERDANT_STRIDE)
                        || master.hasEffect(ColorRegistries.AZURE_CLARITY);
                case 1 -> !level.getEntitiesOfClass(PortraitEntity.class, around).isEmpty();
                default -> PaintDash.active(master) != null;
            };
            // When the current spell's effect shows, the counter moves on and nothing is cast on
            // that tick.
            if (lands) {
                done[0]++;
                return;
            }
            // The target is set again every tick, so the master is always aimed at the husk.
            master.setTarget(target);
            // A new cast starts only when the master is not already casting, so a cast in progress
            // is not cut off; casts are at level 1.
            if (!master.isCasting()) {
                master.initiateCastSpell(next.get(done[0]), 1);
            }
        });
        // Passes once all three spells have shown, or fails at the 900-tick timeout with the count
        // reached.
        helper.succeedWhen(() -> {
            helper.assertTrue(done[0] >= next.size(),
                    "Cast so far: " + done[0] + " of 3 (Desaturation, Masterpiece Portrait, Flourish)");
            // Portraits made by the master are removed before the check for rain.
            level.getEntitiesOfClass(PortraitEntity.class, around).forEach(PortraitEntity::vanish);
            // No Black Droplets rain may have appeared anywhere in the box.
            helper.assertTrue(level.getEntitiesOfClass(BlackRain.class, around).isEmpty(),
                    "and no rain was called");
            // The master is removed so it does not carry over into other tests.
            master.discard();
        });
    }
}
