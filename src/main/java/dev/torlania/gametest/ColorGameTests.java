/*
 * Game tests for the Color Magic paint spells, items and block paint, run by the game-test
 * framework in the torlania namespace on the empty template. Most tests spawn frozen 1000-health
 * husks with mob or mobAt, paint them through hit, cast or a spell's onCast, and then read the
 * ColorData attachment, health, attribute modifiers or BlockPaint entries. Many read them again
 * from runAfterDelay callbacks, so that server ticks can run fuses, damage over time and expiry.
 * ColorConfig.WHITE_STAGE is global state: the white_stage batch switches it on before its tests
 * and off after them, and the other tests assume it is off.
 */
package dev.torlania.gametest;

import com.google.common.collect.Multimap;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.entity.PaintArc;
import dev.torlania.entity.PaintBolt;
import dev.torlania.entity.PaintSpray;
import dev.torlania.network.BlockPaintPayload;
import dev.torlania.network.ColorNetwork;
import dev.torlania.network.ColorSyncPayload;
import dev.torlania.paint.PaintFaces;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.BlockPaint;
import dev.torlania.server.Carapace;
import dev.torlania.server.ColorDataSerializer;
import dev.torlania.server.ColorStateManager;
import dev.torlania.spell.BaseColorSpell;
import dev.torlania.spell.BroadStrokeSpell;
import dev.torlania.spell.ColorCarapaceSpell;
import dev.torlania.spell.PaintSpraySpell;
import dev.torlania.spell.RedSpell;

import io.netty.buffer.Unpooled;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellAnimations;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.item.curios.CurioBaseItem;
import io.redspace.ironsspellbooks.item.weapons.StaffItem;
import io.redspace.ironsspellbooks.registries.ArmorMaterialRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.spells.EntityCastData;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import top.theillusivec4.curios.api.SlotContext;

/**
 * GameTestHolder registers every GameTest method here under the torlania namespace.
 * PrefixGameTestTemplate(false) makes the framework use template names as written, so "empty" is
 * looked up without the class name in front of it.
 */
@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class ColorGameTests {
    // Posts the datapack sync event once before the default batch runs.
    @BeforeBatch(batch = "defaultBatch")
    public static void initializeIronConfig(ServerLevel level) {
        // The event gets the server's player list and a null player. Every datapack-sync listener
        // on the NeoForge bus runs once before the first test of the default batch, instead of
        // waiting for a player to join.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(level.getServer().getPlayerList(), null));
    }
    /**
     * Spawns a husk at (x, 2, 2) relative to the test origin. With AI and gravity off it neither
     * wanders nor falls, so distances and hits stay where each test puts them. The 1000 health
     * keeps many hits from killing it, and tests compare health against 1000f directly.
     */
    private static Husk mob(GameTestHelper h, int x) {
        Husk mob = h.spawn(EntityType.HUSK, x, 2, 2);
        mob.setNoAi(true);
        mob.setNoGravity(true);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        // Zero armour keeps the husk's natural armour from shrinking damage, so expected losses
        // can be the raw amounts.
        mob.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        // The maximum is raised first because setHealth clamps to the current max health; in the
        // other order the husk would stay at its default maximum.
        mob.setHealth(1000.0f);
        return mob;
    }

    /**
     * Applies one paint hit of the given colour and potency, with the caster in both entity
     * positions. The spell is looked up by the colour's lower-case enum name; Locale.ROOT keeps
     * the lowercasing from depending on the server's default locale. The final 0f is the hit's
     * direct damage, as the sheep test below shows with 10f, so any health lost comes from the
     * paint itself.
     */
    private static void hit(Husk target, Husk caster, BaseColor color, double potency) {
        ColorStateManager.hit(target, caster, caster, ColorRegistries.spell(color.name().toLowerCase(Locale.ROOT)),
                color, potency, 0f);
    }

    @BeforeBatch(batch = "white_stage")
    public static void whiteStageOn(ServerLevel level) {
        // The config value stays set until whiteStageOff runs after the batch, so every test in
        // white_stage sees the White stage enabled.
        ColorConfig.WHITE_STAGE.set(true);
    }

    @AfterBatch(batch = "white_stage")
    public static void whiteStageOff(ServerLevel level) {
        // Turned off after the batch, so other tests see the default; threeColoursGoBlackAtOnce
        // relies on it being off.
        ColorConfig.WHITE_STAGE.set(false);
    }

    @GameTest(template = "empty", batch = "white_stage")
    public static void stacksAndCollapse(GameTestHelper h) {
        // Checks the batch hook really ran before relying on White-stage behaviour below.
        h.assertTrue(ColorConfig.WHITE_STAGE.get(), "This batch runs with the White stage on");
        Husk target = mob(h, 2);
        Husk caster = mob(h, 4);
        double previous = 0;
        // Walks SpellRarity in declaration order and requires each multiplier to exceed the
        // previous one. previous starts at 0, so the first rarity's multiplier must also be
        // positive.
        for (SpellRarity rarity : SpellRarity.values()) {
            double current = ColorConfig.multiplier(rarity);
            h.assertTrue(current > previous, "Strict rarity progression");
            previous = current;
        }

        // Three red hits add three independent stacks: 1.0 + 2.8 + 1.7 = 5.5 in sum with a count
        // of 3, so no hit merged into another.
        hit(target, caster, BaseColor.RED, 1.0);
        hit(target, caster, BaseColor.RED, 2.8);
        hit(target, caster, BaseColor.RED, 1.7);
        ColorData d = target.getData(ColorRegistries.COLORS);
        h.assertTrue(d.component(BaseColor.RED).count() == 3
                && Math.abs(d.component(BaseColor.RED).sum() - 5.5) < 1.0E-4, "Independent potencies");
        // A fourth red hit at 2.2 against three held stacks must replace the weakest one. Dropping
        // 1.0 and adding 2.2 gives 2.8 + 1.7 + 2.2 = 6.7.
        hit(target, caster, BaseColor.RED, 2.2);
        h.assertTrue(Math.abs(d.component(BaseColor.RED).sum() - 6.7) < 1.0E-4, "Replace weakest");

        // Green after red mixes the two. Health is recorded after the first green hit, and a
        // second, slightly stronger green must not lower it, so the mix effect fires only once.
        hit(target, caster, BaseColor.GREEN, 0.1);
        float yellowHealth = target.getHealth();
        hit(target, caster, BaseColor.GREEN, 0.12);
        h.assertTrue(target.getHealth() == yellowHealth, "Yellow does not retrigger");

        // Blue completes all three colours; with the White stage on, the state is WHITE and the
        // three red stacks are still there.
        hit(target, caster, BaseColor.BLUE, 0.1);
        h.assertTrue(d.state() == ColorState.WHITE && d.component(BaseColor.RED).count() == 3,
                "White preserves RGB");
        // Writes the attachment with the serializer and reads it back onto the same entity. State,
        // expiry tick and red sum are compared with exact equality, so the stored form must keep
        // these values unchanged.
        var serializer = new ColorDataSerializer();
        ColorData loaded = serializer.read(target, serializer.write(d, target.registryAccess()), target.registryAccess());
        h.assertTrue(loaded.state() == ColorState.WHITE && loaded.expiresAt == d.expiresAt
                && loaded.component(BaseColor.RED).sum() == d.component(BaseColor.RED).sum(),
                "Persistent attachment roundtrip");

        float before = target.getHealth();
        // A 999-potency blue hit on White must switch to BLACK without damage or an extra stack.
        // totalStacks stays at 6: three red, two green and one blue.
        hit(target, caster, BaseColor.BLUE, 999.0);
        h.assertTrue(target.getHealth() == before && d.state() == ColorState.BLACK && d.totalStacks() == 6,
                "Black charges without immediate damage or new stack");
        // The fuse tick and the collapse power are taken here, and the huge red hit that follows
        // must leave both exactly as they were.
        long deadline = d.detonateAt;
        double collapsePower = d.collapsePower;
        hit(target, caster, BaseColor.RED, 999.0);
        h.assertTrue(d.detonateAt == deadline && d.collapsePower == collapsePower,
                "Extra hits cannot restart fuse");

        // Saves and reloads while Black, so a fuse in progress would still go off after the entity
        // is unloaded.
        ColorData blackSaved = serializer.read(target, serializer.write(d, target.registryAccess()), target.registryAccess());
        h.assertTrue(blackSaved.state() == ColorState.BLACK && blackSaved.detonateAt == deadline
                && blackSaved.collapsePower == collapsePower, "Black persists across unload/restart");

        // Two ticks before BLACK_DELAY the target must still be Black and unhurt. Two ticks after
        // it, the collapse must have hurt it, cleared every stack and removed the paint_slow
        // movement modifier.
        h.runAfterDelay(ColorConfig.BLACK_DELAY.get() - 2, () ->
                h.assertTrue(target.getHealth() == before && d.isBlack(), "Full readable Black hold"));
        h.runAfterDelay(ColorConfig.BLACK_DELAY.get() + 2, () -> {
            h.assertTrue(target.getHealth() < before && d.state() == ColorState.NONE && d.totalStacks() == 0,
                    "Delayed Collapse clears RGB");
            h.assertTrue(target.getAttribute(Attributes.MOVEMENT_SPEED)
                    .getModifier(TorlaNia.id("paint_slow")) == null, "Slow removed");
            // A few ticks later the health must not have dropped again.
            float after = target.getHealth();
            // The health is checked again five ticks later: the same value shows that the collapse
            // did not go off a second time.
            h.runAfterDelay(5, () -> {
                h.assertTrue(target.getHealth() == after, "Exactly one detonation");
                h.succeed();
            });
        });
    }

    // Without the White stage, red, green and blue together turn Black at once.
    @GameTest(template = "empty")
    public static void threeColoursGoBlackAtOnce(GameTestHelper h) {
        // The guard works because whiteStageOff resets the shared config after the white_stage
        // batch.
        h.assertTrue(!ColorConfig.WHITE_STAGE.get(), "The White stage is off unless the server config turns it on");
        Husk target = mob(h, 2);
        Husk caster = mob(h, 4);
        // A third husk at x = 1 takes the simultaneous-hit case, so it cannot disturb the
        // sequential case on target.
        Husk pair = mob(h, 1);
        hit(pair, caster, BaseColor.RED, 1.0);
        // The longer hit overload carries a second colour and potency in the same call. Green and
        // blue land together on a husk that is already red, and the assertion below expects Black
        // at once.
        ColorStateManager.hit(pair, caster, caster, ColorRegistries.GREEN.get(), BaseColor.GREEN, 0.1, 0f, 1, BaseColor.BLUE, 0.1);
        h.assertTrue(pair.getData(ColorRegistries.COLORS).isBlack(),
                "Green and blue landing together on red: Black");

        // The same, one colour after the other.
        target.setHealth(target.getMaxHealth());
        // The attachment is cleared before the sequential case so it starts from no paint at all.
        target.getData(ColorRegistries.COLORS).clear();
        // Red at 1.0 and 2.8, then green at 0.1: two colours give YELLOW, and blackStacks stays 0
        // because the third colour is missing.
        hit(target, caster, BaseColor.RED, 1.0);
        hit(target, caster, BaseColor.RED, 2.8);
        hit(target, caster, BaseColor.GREEN, 0.1);
        ColorData d = target.getData(ColorRegistries.COLORS);
        h.assertTrue(d.state() == ColorState.YELLOW && !d.isBlack() && d.blackStacks == 0,
                "Two colours mix as before");
        float before = target.getHealth();
        // Blue brings in the third colour. The state and the displayed state become BLACK at once,
        // blackStacks is 3, and totalStacks is 4: two red, one green and one blue.
        hit(target, caster, BaseColor.BLUE, 0.1);
        h.assertTrue(d.isBlack() && d.state() == ColorState.BLACK && d.display() == ColorState.BLACK && d.blackStacks == 3,
                "The third colour: Black, at once");
        h.assertTrue(d.totalStacks() == 4 && d.component(BaseColor.BLUE).count() == 1,
                "The stack that completed the three is in it");

        // The power is fixed when Black starts and the usual fuse is lit.
        double expected = (3.8 + ColorConfig.ENERGY_SCALE.get() * 0.2) * ColorConfig.COLLAPSE.get();
        // Worked value: the red stacks sum to 1.0 + 2.8 = 3.8, the green and blue to 0.1 + 0.1 =
        // 0.2. Only the 0.2 is scaled by ENERGY_SCALE, and the total is multiplied by COLLAPSE.
        // detonateAt is compared with the current game time plus BLACK_DELAY, which holds only
        // because nothing has ticked since the blue hit.
        h.assertTrue(Math.abs(d.collapsePower - expected) < 1.0E-6
                && d.detonateAt == target.level().getGameTime() + ColorConfig.BLACK_DELAY.get(),
                "Its power is what the three are worth, fixed now; the usual fuse is lit: "
                        + d.collapsePower + " for " + expected);
        h.assertTrue(target.getHealth() == before, "Nothing goes off yet");
        // The paint_slow modifier from green must stay while the fuse burns; it is only checked
        // for removal after the detonation in stacksAndCollapse.
        h.assertTrue(target.getAttribute(Attributes.MOVEMENT_SPEED)
                .getModifier(TorlaNia.id("paint_slow")) != null, "Green goes on slowing while the fuse burns");

        // Another hit while it burns changes neither the fuse nor the power.
        long deadline = d.detonateAt;
        // A 999-potency red hit during the fuse must not add a stack (total stays 4), re-light the
        // fuse or change the fixed power.
        hit(target, caster, BaseColor.RED, 999.0);
        h.assertTrue(d.detonateAt == deadline && Math.abs(d.collapsePower - expected) < 1.0E-6
                && d.totalStacks() == 4, "Further hits change nothing");

        var serializer = new ColorDataSerializer();
        // A save and reload during the fuse must keep the deadline and the exact power.
        ColorData saved = serializer.read(target, serializer.write(d, target.registryAccess()), target.registryAccess());
        h.assertTrue(saved.isBlack() && saved.detonateAt == deadline && saved.collapsePower == d.collapsePower,
                "It survives a save");

        // BLACK_DELAY - 2 ticks is the last check while the fuse still burns; the callback after
        // it runs two ticks past the deadline.
        h.runAfterDelay(ColorConfig.BLACK_DELAY.get() - 2, () ->
                h.assertTrue(target.getHealth() == before && d.isBlack(), "The fuse burns its full two seconds"));
        h.runAfterDelay(ColorConfig.BLACK_DELAY.get() + 2, () -> {
            double dealt = before - target.getHealth();
            // The accepted loss runs from the scaled collapse power to 25% more, plus 0.01 either
            // way, leaving room for the blue stack's boost. Example: with least = 10, a loss from
            // 9.99 to 12.51 passes.
            double least = expected * ColorConfig.DAMAGE_SCALE.get();
            h.assertTrue(dealt > least - 0.01 && dealt < least * 1.25 + 0.01,
                    "The detonation, with the blue on the creature making it worse: " + dealt + " for " + least);
            h.assertTrue(d.state() == ColorState.NONE && d.isEmpty(), "and the creature is clean");
            // After the detonation the creature must be clean of paint and blinded.
            h.assertTrue(target.hasEffect(MobEffects.BLINDNESS), "Blind and reeling, as after any Black");
            h.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void fiveLevels(GameTestHelper h) {
        // The same level contract is checked for each of the three base colour spells.
        for (String name : new String[]{"red", "green", "blue"}) {
            AbstractSpell spell = ColorRegistries.spell(name);
            h.assertTrue(spell.getMaxLevel() == 5, "Exactly five levels");
            for (int i = 1; i <= 5; i++) {
                // Level i must give rarity values()[i - 1], and that rarity must give back minimum
                // level i, so the five levels and five rarities map one to one in both directions.
                h.assertTrue(spell.getRarity(i) == SpellRarity.values()[i - 1], "Level maps directly to rarity");
                h.assertTrue(spell.getMinLevelForRarity(SpellRarity.values()[i - 1]) == i,
                        "Rarity maps directly to forge level");
                // Each level's tooltip must have exactly three lines even with no caster (null).
                h.assertTrue(spell.getUniqueInfo(i, null).size() == 3,
                        "Damage, effect and duration lines, as on Iron's own scrolls");
            }
            // Levels above the maximum must clamp: rarity at level 10 is LEGENDARY, the effective
            // level at 10 is 5, and at 0 it is 1.
            h.assertTrue(spell.getRarity(10) == SpellRarity.LEGENDARY, "Old over-level scrolls clamp safely");
            h.assertTrue(spell.getLevelFor(10, null) == 5 && spell.getLevelFor(0, null) == 1,
                    "Effective level bounds are enforced through ISS API");
            h.assertTrue(spell.getCastStartAnimation() == SpellAnimations.ONE_HANDED_HORIZONTAL_SWING_ANIMATION,
                    "Reuses ISS swing");
        }
        h.succeed();
    }

    // Blue paint makes only Color school damage worse.
    @GameTest(template = "empty")
    public static void blueSchoolIsolation(GameTestHelper h) {
        // The target carries one blue stack of potency 0.5. Each block below deals 10 through
        // DamageSources.applyDamage from a different kind of source and compares the health lost.
        Husk target = mob(h, 2);
        Husk caster = mob(h, 4);
        hit(target, caster, BaseColor.BLUE, 0.5);

        float before = target.getHealth();
        // Plain melee from the caster must cost exactly 10, so blue does not touch non-spell
        // damage.
        DamageSources.applyDamage(target, 10f, target.damageSources().mobAttack(caster));
        h.assertTrue(Math.abs(before - target.getHealth() - 10f) < 0.001,
                "Blue must not amplify melee");

        before = target.getHealth();
        // Only a Color school spell source expects 15 for 10. setIFrames(0) keeps this hit from
        // leaving invulnerability time that would weaken the next one in the same tick. The
        // failure message prints the blue sum, the cooldown-bypass tag and the school resistance
        // to help find the cause.
        DamageSources.applyDamage(target, 10f, ColorRegistries.RED.get().getDamageSource(caster).setIFrames(0));
        h.assertTrue(Math.abs(before - target.getHealth() - 15f) < 0.001,
                "Blue amplifies Color school; actual=" + (before - target.getHealth())
                        + ", blue=" + target.getData(ColorRegistries.COLORS).component(BaseColor.BLUE).sum()
                        + ", bypass=" + ColorRegistries.RED.get().getDamageSource(caster)
                        .is(DamageTypeTags.BYPASSES_COOLDOWN)
                        + ", resist=" + DamageSources.getResist(target, ColorRegistries.SCHOOL.get()));

        before = target.getHealth();
        // Another spell school's source (ICICLE) must take exactly 10, so the boost is limited to
        // the Color school and not to all spells.
        DamageSources.applyDamage(target, 10f, SpellRegistry.ICICLE_SPELL.get().getDamageSource(caster).setIFrames(0));
        h.assertTrue(Math.abs(before - target.getHealth() - 10f) < 0.001,
                "Other Iron schools stay unchanged");

        before = target.getHealth();
        DamageSources.applyDamage(target, 10f, target.damageSources().cactus());
        h.assertTrue(Math.abs(before - target.getHealth() - 10f) < 0.001,
                "Environmental damage stays unchanged");

        // invulnerableTime is reset because the earlier vanilla hits leave the husk in its
        // post-hit invulnerability, which would cut the arrow's damage.
        target.invulnerableTime = 0;
        before = target.getHealth();
        // The arrow is only built, never added to the level; it serves as the direct entity of the
        // arrow damage source.
        Arrow arrow = new Arrow(EntityType.ARROW, target.level());
        DamageSources.applyDamage(target, 10f, target.damageSources().arrow(arrow, caster));
        h.assertTrue(Math.abs(before - target.getHealth() - 10f) < 0.001,
                "Vanilla projectile damage stays unchanged");
        h.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void legendaryScrollProjectile(GameTestHelper h) {
        Husk target = mob(h, 2);
        Husk caster = mob(h, 4);
        // The caster turns its eyes toward the target so the projectile flies at it.
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        RedSpell spell = ColorRegistries.RED.get();
        // The scroll is built at the lowest level that gives LEGENDARY, while onCast below
        // receives level 1. The potency check can therefore only pass if the cast takes its rarity
        // from the scroll in MagicData rather than from the level argument.
        int scrollLevel = spell.getMinLevelForRarity(SpellRarity.LEGENDARY);
        ItemStack scroll = new ItemStack(ItemRegistry.SCROLL.get());
        ISpellContainer.createScrollContainer(spell, scrollLevel, scroll);
        MagicData magic = new MagicData(true);
        magic.setPlayerCastingItem(scroll);
        spell.onCast(target.level(), 1, caster, CastSource.SCROLL, magic);
        // Five ticks give the projectile time to cover the two blocks between caster and target.
        h.runAfterDelay(5, () -> {
            ColorData d = target.getData(ColorRegistries.COLORS);
            h.assertTrue(d.component(BaseColor.RED).count() == 1,
                    "Legendary projectile adds only ONE stack");
            // The single red stack must equal the legendary potency computed for this caster.
            h.assertTrue(Math.abs(d.component(BaseColor.RED).sum()
                    - spell.potency(SpellRarity.LEGENDARY, caster)) < 1.0E-4,
                    "Potency snapshots actual scroll rarity");
            h.succeed();
        });
    }



    /**
     * Same as mob, but moved along z: the husk is shifted by z - 2, so mobAt(h, x, 5) ends up at
     * relative (x, 2, 5).
     */
    private static Husk mobAt(GameTestHelper h, int x, int z) {
        Husk mob = mob(h, x);
        mob.setPos(mob.getX(), mob.getY(), mob.getZ() + (z - 2));
        return mob;
    }

    private static void cast(AbstractSpell spell, int level, Husk caster) {
        // Casts straight through onCast with CastSource.SPELLBOOK and a fresh MagicData, without a
        // cast time, mana or item in hand.
        spell.onCast(caster.level(), level, caster, CastSource.SPELLBOOK, new MagicData(true));
    }

    // Broad Stroke paints in the caster's remembered colour.
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void broadStrokeUsesLastColor(GameTestHelper h) {
        // Target and bystander stand side by side one block apart in z, and the caster four blocks
        // away in x, so one area hit should reach both.
        Husk target = mobAt(h, 1, 2);
        Husk bystander = mobAt(h, 1, 3);
        Husk caster = mobAt(h, 5, 2);
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        // LAST_COLOR holds the BaseColor ordinal as an int; here it is set to green before the
        // cast.
        caster.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());

        BroadStrokeSpell spell = ColorRegistries.BROAD.get();
        h.assertTrue(spell.getMaxLevel() == 5 && spell.getUniqueInfo(3, null).size() == 3,
                "Same level contract and tooltip shape");
        // Level 3 corresponds to RARE, which is why the potency below is computed for
        // SpellRarity.RARE.
        cast(spell, 3, caster);
        long castAt = target.level().getGameTime();

        h.runAfterDelay(8, () -> {
            double potency = spell.potency(BaseColor.GREEN, SpellRarity.RARE, caster);
            for (Husk mob : new Husk[]{target, bystander}) {
                ColorData d = mob.getData(ColorRegistries.COLORS);
                // Each hit mob must hold two green stacks and nothing else, and their sum must be
                // twice the cast's potency; health under 1000 shows that the area damage landed.
                h.assertTrue(d.component(BaseColor.GREEN).count() == 2 && d.totalStacks() == 2,
                        "Area hit lays exactly TWO stacks of the remembered colour");
                h.assertTrue(Math.abs(d.component(BaseColor.GREEN).sum() - 2.0 * potency) < 1.0E-4,
                        "Both stacks carry the cast's potency");
                h.assertTrue(mob.getHealth() < 1000f, "Area damage");
            }
            // hasData is checked first so that a caster that never got a paint attachment also
            // passes.
            h.assertTrue(!caster.hasData(ColorRegistries.COLORS)
                    || caster.getData(ColorRegistries.COLORS).totalStacks() == 0, "Caster is not painted");
            h.assertTrue(caster.getData(ColorRegistries.LAST_COLOR) == BaseColor.GREEN.ordinal(),
                    "Broad Stroke does not overwrite the remembered colour");
            // The paint left on the ground at the impact.
            Optional<BlockPaintPayload> paint = BlockPaint.active((ServerLevel) target.level()).stream()
                    .filter(p -> target.position().distanceToSqr(p.x(), p.y(), p.z()) < 16.0
                            && p.radius() > 2f)
                    .findFirst();
            h.assertTrue(paint.isPresent() && paint.get().state() == ColorState.GREEN.ordinal(),
                    "Blocks at the impact are painted");
            // The entry's lifetime is measured from the cast tick, not from the impact. The window
            // therefore allows up to 8 ticks for the arc's flight on top of BLOCK_PAINT_TICKS, and
            // one tick of rounding below it.
            long life = paint.get().expiresAt() - castAt;
            h.assertTrue(life > ColorConfig.BLOCK_PAINT_TICKS.get() - 1
                            && life <= ColorConfig.BLOCK_PAINT_TICKS.get() + 8,
                    "Paint on blocks lasts 30 s, life=" + life);
            h.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void broadStrokeRandomWithoutHistory(GameTestHelper h) {
        Husk target = mobAt(h, 1, 2);
        Husk caster = mobAt(h, 5, 2);
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());

        // remembered must return null for a caster whose LAST_COLOR was never set.
        h.assertTrue(BroadStrokeSpell.remembered(caster) == null, "No stroke used yet");
        cast(ColorRegistries.BROAD.get(), 1, caster);
        h.runAfterDelay(8, () -> {
            // Without a remembered colour one colour is picked at random.
            ColorData d = target.getData(ColorRegistries.COLORS);
            // Counts how many colours have at least one stack. Exactly one, with two stacks in
            // total, means one colour was picked and laid twice, whichever it was.
            int colours = 0;
            for (BaseColor color : BaseColor.values())
                if (d.component(color).count() > 0) colours++;
            h.assertTrue(colours == 1 && d.totalStacks() == 2, "One random colour, two stacks");
            h.assertTrue(BroadStrokeSpell.remembered(caster) == null, "A random pick is not remembered");
            h.succeed();
        });
    }

    // A stroke aimed at the floor paints the block it lands on.
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void strokePaintsBlockAndIsRemembered(GameTestHelper h) {
        // The caster looks at the point at its own feet, so the stroke goes into the floor under
        // it.
        Husk caster = mobAt(h, 5, 5);
        Vec3 floor = caster.position();
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, floor);

        cast(ColorRegistries.BLUE.get(), 1, caster);
        // The remembered colour is checked right after cast returns, before any tick, so it must
        // be set during onCast itself.
        h.assertTrue(caster.getData(ColorRegistries.LAST_COLOR) == BaseColor.BLUE.ordinal(),
                "Single-colour stroke is remembered");
        h.runAfterDelay(8, () -> {
            ServerLevel level = (ServerLevel) caster.level();
            // The paint entry must lie within half a block of the aimed point (squared distance
            // under 0.25). A normal y above 0.9 means a face pointing up.
            Optional<BlockPaintPayload> paint = BlockPaint.active(level).stream()
                    .filter(p -> floor.distanceToSqr(p.x(), p.y(), p.z()) < 0.25).findFirst();
            h.assertTrue(paint.isPresent() && paint.get().state() == ColorState.BLUE.ordinal()
                            && paint.get().ny() > 0.9f,
                    "A drop that lands on a block paints its top face");
            // The block just below the aimed point must still be stone, so painting leaves the
            // block state unchanged.
            h.assertTrue(level.getBlockState(BlockPos
                            .containing(floor.x, floor.y - 0.5, floor.z)).is(Blocks.STONE),
                    "The block itself is untouched");

            // Encodes the entry and decodes it again. The pooled buffer is released in finally, so
            // a failed assertion, which throws, does not leak it.
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), level.registryAccess());
            try {
                BlockPaintPayload.CODEC.encode(buffer, paint.get());
                h.assertTrue(paint.get().equals(BlockPaintPayload.CODEC.decode(buffer)),
                        "Block paint packet roundtrip");
            } finally { buffer.release(); }
            h.succeed();
        });
    }

    // A held Paint Spray damages every half second and adds a stack once a second.
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void paintSprayStacksOncePerSecond(GameTestHelper h) {
        // A stone wall behind the target.
        for (int y = 2; y <= 4; y++)
            for (int z = 0; z <= 4; z++)
                h.setBlock(0, y, z, Blocks.STONE);
        // The stone wall at x = 0 stands behind the target, so spray that goes past it hits
        // blocks. aside stands three blocks to the caster's side, out of the cone.
        Husk target = mobAt(h, 2, 2);
        Husk aside = mobAt(h, 4, 5);
        Husk caster = mobAt(h, 4, 2);
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        caster.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        ServerLevel level = (ServerLevel) caster.level();
        PaintSpraySpell spell = ColorRegistries.SPRAY_SPELL.get();

        // A cast time of 100 ticks is the five seconds of the continuous cast.
        h.assertTrue(spell.getCastType() == CastType.CONTINUOUS && spell.getCastTime(1) == 100
                        && spell.getMaxLevel() == 5 && spell.getRarity(5) == SpellRarity.LEGENDARY,
                "A five-second continuous cast with the school's level contract");
        // The tooltip has one more line when a caster is given: the caster's remembered colour
        // decides the effect line.
        h.assertTrue(spell.getUniqueInfo(2, caster).size() == 3 && spell.getUniqueInfo(2, null).size() == 2,
                "Tooltip: damage, the remembered colour's effect, duration");

        // One beat must be SPRAY_DAMAGE times a blue stroke's damage at UNCOMMON (level 2), and
        // above zero.
        float beat = spell.damage(SpellRarity.UNCOMMON, caster);
        h.assertTrue(Math.abs(beat - ColorRegistries.BLUE.get().damage(SpellRarity.UNCOMMON, caster)
                * ColorConfig.SPRAY_DAMAGE.get()) < 1.0E-4 && beat > 0,
                "A beat of the spray is a share of a stroke");
        // The cast is held open and fired by hand, as the engine does while it lasts.
        MagicData data = new MagicData(true);
        // Synced data and initiateCast put the MagicData into an active level-2 cast lasting 100
        // ticks, which onCast needs in order to create the cone and remember it as the cast's
        // entity.
        data.setSyncedData(new SyncedSpellData(caster));
        data.initiateCast(spell, 2, 100, CastSource.SPELLBOOK, "");
        Runnable fire = () -> spell.onCast(level, 2, caster, CastSource.SPELLBOOK, data);
        fire.run();
        // Pattern variables check in one expression that the cast data holds an EntityCastData
        // whose entity is a PaintSpray in the remembered blue.
        h.assertTrue(data.getAdditionalCastData() instanceof EntityCastData cast
                        && cast.getCastingEntity() instanceof PaintSpray cone
                        && cone.color() == BaseColor.BLUE,
                "The cone is the cast's entity and takes the remembered colour");
        PaintSpray spray = (PaintSpray) ((EntityCastData) data.getAdditionalCastData()).getCastingEntity();
        ColorData d = target.getData(ColorRegistries.COLORS);
        // A one-element array, so the delayed lambdas can store the health even though captured
        // locals must be effectively final.
        float[] health = new float[1];

        // Timeline: beats are fired at ticks 0, 10 and 22 and checked at 4, 14 and 26. The beat at
        // 10 must damage without adding a stack; the one at 22, more than 20 ticks after the
        // first, must add the second stack.
        h.runAfterDelay(4, () -> {
            h.assertTrue(d.component(BaseColor.BLUE).count() == 1 && d.totalStacks() == 1,
                    "First beat: one stack, got " + d.totalStacks());
            h.assertTrue(Math.abs(d.component(BaseColor.BLUE).sum()
                            - spell.potency(BaseColor.BLUE, SpellRarity.UNCOMMON, caster)) < 1.0E-6,
                    "The stack carries the cast's potency");
            // After the first beat the target must have lost exactly one beat of damage from its
            // 1000 health.
            h.assertTrue(Math.abs(1000f - target.getHealth() - beat) < 0.001,
                    "And one beat of damage, lost " + (1000f - target.getHealth()));
            h.assertTrue(aside.getHealth() == 1000f && caster.getHealth() == 1000f
                            && (!caster.hasData(ColorRegistries.COLORS)
                                || caster.getData(ColorRegistries.COLORS).totalStacks() == 0),
                    "Nobody outside the cone is touched, the caster least of all");
            h.assertTrue(caster.getData(ColorRegistries.LAST_COLOR) == BaseColor.BLUE.ordinal(),
                    "The spray does not overwrite the remembered colour");
            float radius = ColorConfig.SPRAY_BLOCK_RADIUS.get().floatValue();
            // The cone must leave blue block paint with SPRAY_BLOCK_RADIUS as radius, within 10
            // blocks of the caster (squared distance under 100).
            h.assertTrue(BlockPaint.active(level).stream().anyMatch(p ->
                            p.state() == ColorState.BLUE.ordinal() && p.radius() == radius
                            && caster.position().distanceToSqr(p.x(), p.y(), p.z()) < 100.0),
                    "Blocks in front of the caster are painted");
            health[0] = target.getHealth();
        });
        // Half a second on the same cone fires again.
        h.runAfterDelay(10, () -> fire.run());
        h.runAfterDelay(14, () -> {
            // Exactly one PaintSpray within 4 blocks of the caster, still alive, shows the second
            // onCast reused the existing cone.
            h.assertTrue(level.getEntitiesOfClass(PaintSpray.class,
                                    caster.getBoundingBox().inflate(4)).size() == 1
                            && !spray.isRemoved(),
                    "The same cone fires again; no second one");
            h.assertTrue(target.getHealth() < health[0] && d.totalStacks() == 1,
                    "Half a second on: damage again, but no new stack yet: "
                            + health[0] + " -> " + target.getHealth() + ", stacks " + d.totalStacks());
        });
        h.runAfterDelay(22, () -> fire.run());
        h.runAfterDelay(26, () -> {
            h.assertTrue(d.component(BaseColor.BLUE).count() == 2 && d.totalStacks() == 2,
                    "A second later: the second stack, got " + d.totalStacks());
            // Ending the cast through the MagicData must remove the cone entity right away,
            // checked in the same tick.
            data.resetCastingState();
            h.assertTrue(spray.isRemoved(), "The cone goes when the cast ends");
            h.succeed();
        });
    }

    /**
     * True if any attribute modifier on the stack's component matches the attribute (compared by
     * value), the exact slot group, the operation, and the amount within 1e-9. A stack with no
     * modifiers gives false.
     */
    private static boolean grants(ItemStack stack, Holder<Attribute> attribute, double amount,
                                  AttributeModifier.Operation operation, EquipmentSlotGroup slot) {
        return stack.getAttributeModifiers().modifiers().stream().anyMatch(e ->
                e.attribute().value() == attribute.value() && e.slot() == slot
                        && e.modifier().operation() == operation
                        && Math.abs(e.modifier().amount() - amount) < 1.0E-9);
    }

    private static boolean tagged(Item item, String tag) {
        // Tag membership is checked on a fresh stack of the item; ResourceLocation.parse throws if
        // the tag string is not a valid id.
        return new ItemStack(item).is(TagKey.create(Registries.ITEM,
                ResourceLocation.parse(tag)));
    }

    // The Great Brush: more power and area in the main hand, so strokes burst.
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void greatBrushMakesStrokesBurst(GameTestHelper h) {
        Husk target = mobAt(h, 1, 2);
        Husk bystander = mobAt(h, 1, 3);
        Husk caster = mobAt(h, 5, 2);
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        BaseColorSpell red = ColorRegistries.RED.get();
        ItemStack brush = new ItemStack(ColorItems.GREAT_BRUSH.get());
        // ADD_MULTIPLIED_BASE adds amount times the attribute's base value, so with a base of 1 a
        // +0.30 modifier gives 1.30.
        var base = AttributeModifier.Operation.ADD_MULTIPLIED_BASE;

        h.assertTrue(brush.getItem() instanceof StaffItem && brush.getMaxStackSize() == 1,
                "An Iron's staff");
        h.assertTrue(grants(brush, ColorRegistries.POWER, 0.15, base, EquipmentSlotGroup.MAINHAND),
                "+15% Color Magic power in the main hand");
        h.assertTrue(grants(brush, ColorRegistries.AREA, 0.30, base, EquipmentSlotGroup.MAINHAND),
                "+30% area in the main hand");
        h.assertTrue(tagged(brush.getItem(), "irons_spellbooks:staff")
                        && tagged(brush.getItem(), "minecraft:enchantable/sharp_weapon"),
                "Enchantable like Iron's staves");

        // With no area bonus the burst radius is 0 and the red tooltip has only its three standard
        // lines.
        h.assertTrue(BaseColorSpell.burstRadius(caster) == 0f && red.getUniqueInfo(1, caster).size() == 3,
                "Without a bonus a stroke hits one target");

        // Held in the off hand it grants nothing.
        caster.setItemInHand(InteractionHand.OFF_HAND, brush.copy());
        // Equipment modifiers are applied when the entity ticks and sees its equipment change, so
        // the checks wait a few ticks after each change of hands. The hands get copies of brush,
        // so the original stack is only read.
        h.runAfterDelay(3, () -> {
            h.assertTrue(caster.getAttributeValue(ColorRegistries.AREA) == 1
                    && caster.getAttributeValue(ColorRegistries.POWER) == 1, "Nothing from the off hand");
            caster.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
            caster.setItemInHand(InteractionHand.MAIN_HAND, brush.copy());
        });

        h.runAfterDelay(6, () -> {
            // Main hand worked numbers: area 1 + 1 × 0.30 = 1.30 and power 1 + 1 × 0.15 = 1.15.
            h.assertTrue(Math.abs(caster.getAttributeValue(ColorRegistries.AREA) - 1.30) < 1.0E-9
                            && Math.abs(caster.getAttributeValue(ColorRegistries.POWER) - 1.15) < 1.0E-9,
                    "Main hand: area 130%, power 115%");
            float radius = BaseColorSpell.burstRadius(caster);
            h.assertTrue(Math.abs(radius - ColorConfig.STROKE_BURST.get() * 1.3) < 1.0E-4,
                    "Burst radius = strokeBurstRadius x area, radius=" + radius);
            // With a non-zero burst radius the red tooltip gets a fourth line for the radius.
            h.assertTrue(red.getUniqueInfo(1, caster).size() == 4, "The scroll now shows a radius line");
            h.assertTrue(Math.abs(BroadStrokeSpell.radius(caster) - ColorConfig.BROAD_RADIUS.get() * 1.3) < 1.0E-4,
                    "Broad Stroke radius +30%");
            // The red cast fires at tick 6 at level 1 (COMMON); the results are read at tick 16.
            cast(red, 1, caster);
        });

        h.runAfterDelay(16, () -> {
            double potency = red.potency(SpellRarity.COMMON, caster);
            // Potency must be the RED config value times the COMMON multiplier times 1.15 from the
            // brush's power bonus.
            h.assertTrue(Math.abs(potency
                            - ColorConfig.RED.get() * ColorConfig.multiplier(SpellRarity.COMMON) * 1.15) < 1.0E-6,
                    "Potency carries the +15%");
            // Both husks must carry exactly one red stack of full potency, so the burst hits
            // everything in range once instead of stacking on the aimed target.
            for (Husk mob : new Husk[]{target, bystander}) {
                ColorData d = mob.getData(ColorRegistries.COLORS);
                h.assertTrue(d.component(BaseColor.RED).count() == 1 && d.totalStacks() == 1,
                        "The burst lays ONE stack on everything around, stacks=" + d.totalStacks());
                h.assertTrue(Math.abs(d.component(BaseColor.RED).sum() - potency) < 1.0E-6
                                && mob.getHealth() < 1000f,
                        "Full potency and damage for each");
            }
            h.assertTrue(!caster.hasData(ColorRegistries.COLORS)
                    || caster.getData(ColorRegistries.COLORS).totalStacks() == 0, "The caster is not painted");
            // The ground is painted over the same radius.
            float radius = BaseColorSpell.burstRadius(caster);
            // Block paint near the target must be red and have the same radius as the burst.
            h.assertTrue(BlockPaint.active((ServerLevel) target.level()).stream().anyMatch(p ->
                            target.position().distanceToSqr(p.x(), p.y(), p.z()) < 16.0
                            && Math.abs(p.radius() - radius) < 1.0E-4
                            && p.state() == ColorState.RED.ordinal()),
                    "Blocks painted in the burst radius");
            h.succeed();
        });
    }

    // The Rainbow Palette: a spell book curio whose mix chance adds a second colour.
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void rainbowPaletteCastsMixedColours(GameTestHelper h) {
        Husk target = mobAt(h, 1, 2);
        Husk plain = mobAt(h, 1, 4);
        Husk caster = mobAt(h, 5, 2);
        Husk other = mobAt(h, 5, 4);
        Item item = ColorItems.RAINBOW_PALETTE.get();
        ItemStack stack = new ItemStack(item);

        // The item must be an Iron's SpellBook with 12 slots, and a new stack must already be a
        // spell container of that size.
        h.assertTrue(item instanceof SpellBook book && book.getMaxSpellSlots() == 12,
                "A 12-slot Iron's spell book");
        h.assertTrue(ISpellContainer.isSpellContainer(stack)
                        && ISpellContainer.get(stack).getMaxSpellCount() == 12,
                "A fresh stack has its 12 slots");
        h.assertTrue(tagged(item, "curios:spellbook") && tagged(item, "minecraft:lectern_books"),
                "Goes into the spell book slot and on a lectern");

        // The curio's modifiers are asked for with a SlotContext naming the spellbook slot; the
        // same call with "ring" must return none.
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = ((CurioBaseItem) item).getAttributeModifiers(
                new SlotContext("spellbook", caster, 0, false, true), TorlaNia.id("test"), stack);
        // Compares only attribute and amount, not operation, unlike grants above.
        BiPredicate<Holder<Attribute>, Double> has = (attribute, amount) ->
                modifiers.entries().stream().anyMatch(e -> e.getKey().value() == attribute.value()
                        && Math.abs(e.getValue().amount() - amount) < 1.0E-9);
        h.assertTrue(has.test(ColorRegistries.POWER, 0.1)
                        && has.test(AttributeRegistry.MAX_MANA, 200.0)
                        && has.test(ColorRegistries.MIX, 0.33),
                "+10% power, +200 mana, 33% mix chance while in the spell book slot");
        h.assertTrue(((CurioBaseItem) item).getAttributeModifiers(
                        new SlotContext("ring", caster, 0, false, true), TorlaNia.id("test"), stack).isEmpty(),
                "Nothing in any other slot");

        // A caster with a certain mix chance against one without any.
        h.assertTrue(ColorRegistries.mixChance(caster) == 0, "No chance without the palette");
        // A MIX base of 1.0 makes the second colour certain, so the test does not depend on
        // chance. other keeps the default mix chance of 0 and aims at plain.
        caster.getAttribute(ColorRegistries.MIX).setBaseValue(1.0);
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        other.lookAt(EntityAnchorArgument.Anchor.EYES, plain.getEyePosition());
        BaseColorSpell red = ColorRegistries.RED.get();
        // Both casts are red at level 2, which is why UNCOMMON is used for potency and damage
        // below.
        cast(red, 2, caster);
        cast(red, 2, other);

        h.runAfterDelay(8, () -> {
            ColorData d = target.getData(ColorRegistries.COLORS);
            // The extra colour is green if any green stack exists and blue otherwise; red is the
            // cast's own colour, so these are the only other choices.
            BaseColor second = d.component(BaseColor.GREEN).count() > 0 ? BaseColor.GREEN : BaseColor.BLUE;
            h.assertTrue(d.component(BaseColor.RED).count() == 1
                            && d.component(second).count() == 1 && d.totalStacks() == 2,
                    "The cast colour and ONE other, a stack each; stacks=" + d.totalStacks());
            // Red with green must read YELLOW and red with blue MAGENTA, straight after the hit.
            h.assertTrue(d.state() == (second == BaseColor.GREEN ? ColorState.YELLOW : ColorState.MAGENTA),
                    "The target is in the mixed colour at once: " + d.state());
            h.assertTrue(Math.abs(d.component(second).sum()
                            - red.potency(second, SpellRarity.UNCOMMON, caster)) < 1.0E-9,
                    "The second colour has its own potency at the cast's rarity");
            // The remembered colour stays the spell's own.
            h.assertTrue(caster.getData(ColorRegistries.LAST_COLOR) == BaseColor.RED.ordinal(),
                    "The remembered colour is still the spell's own");

            ColorData e = plain.getData(ColorRegistries.COLORS);
            h.assertTrue(e.totalStacks() == 1 && e.state() == ColorState.RED,
                    "A caster without the chance paints one colour");

            // Which effect to check depends on the random second colour. With green, the loss must
            // equal the stroke's direct damage alone; with blue, the paint_armor modifier must be
            // on the target.
            float direct = red.damage(SpellRarity.UNCOMMON, caster);
            if (second == BaseColor.GREEN) {
                h.assertTrue(Math.abs(target.getHealth() - (1000f - direct)) < 0.01f,
                        "Yellow does nothing of its own to the target, health="
                                + target.getHealth() + ", direct=" + direct);
            } else {
                h.assertTrue(target.getAttribute(Attributes.ARMOR).getModifier(TorlaNia.id("paint_armor")) != null,
                        "Magenta has the target's armour from the mixed hit");
            }

            // A carapace never mixes.
            caster.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
            // The carapace is cast with blue remembered and checked right after the call. Even
            // with a mix chance of 1.0 it must leave exactly one blue stack on the caster.
            cast(ColorRegistries.CARAPACE.get(), 1, caster);
            ColorData self = caster.getData(ColorRegistries.COLORS);
            h.assertTrue(self.totalStacks() == 1 && self.state() == ColorState.BLUE,
                    "Carapace stays one colour");
            h.succeed();
        });
    }

    // The Artist set is compared piece by piece with Iron's Pyromancer set.
    @GameTest(template = "empty", timeoutTicks = 100)
    public static void artistGarbIsASchoolSet(GameTestHelper h) {
        Husk wearer = mobAt(h, 2, 2);
        Item[] pieces = {ColorItems.ARTIST_HELMET.get(), ColorItems.ARTIST_CHESTPLATE.get(),
                ColorItems.ARTIST_LEGGINGS.get(), ColorItems.ARTIST_BOOTS.get()};
        // The four arrays are parallel: index i pairs an Artist piece with its slot, armour tag
        // and Pyromancer counterpart.
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        String[] tags = {"minecraft:head_armor", "minecraft:chest_armor", "minecraft:leg_armor", "minecraft:foot_armor"};
        Item[] reference = {ItemRegistry.PYROMANCER_HELMET.get(), ItemRegistry.PYROMANCER_CHESTPLATE.get(),
                ItemRegistry.PYROMANCER_LEGGINGS.get(), ItemRegistry.PYROMANCER_BOOTS.get()};
        var value = AttributeModifier.Operation.ADD_VALUE;
        var base = AttributeModifier.Operation.ADD_MULTIPLIED_BASE;

        for (int i = 0; i < 4; i++) {
            ItemStack stack = new ItemStack(pieces[i]);
            // bySlot turns the piece's slot into the slot group that its modifiers must be
            // registered under.
            EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slots[i]);
            h.assertTrue(pieces[i] instanceof ArmorItem armor
                            && armor.getEquipmentSlot() == slots[i]
                            && armor.getMaterial().value() == ArmorMaterialRegistry.SCHOOL.get(),
                    "Iron's school robe material, right slot");

            // Each piece must give +125 mana as a flat value, and +10% Color power and +5% spell
            // power as multiples of base, in its own slot group.
            h.assertTrue(grants(stack, AttributeRegistry.MAX_MANA, 125.0, value, group)
                            && grants(stack, ColorRegistries.POWER, 0.1, base, group)
                            && grants(stack, AttributeRegistry.SPELL_POWER, 0.05, base, group),
                    "The bonuses of an Iron's school piece, for Color Magic");
            ItemStack theirs = new ItemStack(reference[i]);
            // Durability and armour value must equal the Pyromancer piece at the same index.
            h.assertTrue(stack.getMaxDamage() == theirs.getMaxDamage()
                            && ((ArmorItem) pieces[i]).getDefense() == ((ArmorItem) reference[i]).getDefense(),
                    "Durability and armour of the matching Pyromancer piece");
            h.assertTrue(tagged(pieces[i], tags[i])
                            && tagged(pieces[i], "minecraft:enchantable/armor")
                            && !tagged(pieces[i], "minecraft:trimmable_armor"),
                    "Enchantable armour, no trims (as Iron's robes)");

            // Index 1 is the chestplate; only that piece may be a spell container, and its
            // container must match the Pyromancer chestplate's slot count, must-equip flag and
            // spell-wheel flag.
            boolean chest = i == 1;
            h.assertTrue(ISpellContainer.isSpellContainer(stack) == chest, "Only the chestplate holds a spell");
            if (chest) {
                var containerData = ISpellContainer.get(stack);
                var theirsData = ISpellContainer.get(theirs);
                h.assertTrue(containerData.getMaxSpellCount() == 1
                                && containerData.getMaxSpellCount() == theirsData.getMaxSpellCount()
                                && containerData.mustEquip() == theirsData.mustEquip()
                                && containerData.isSpellWheel() == theirsData.isSpellWheel(),
                        "One spell slot, exactly like an Iron's chestplate");
            }
            // Each piece is put on the wearer only after its checks, so the set-bonus sums read
            // below cover all four pieces.
            wearer.setItemSlot(slots[i], stack);
        }

        // Every recipe loads and makes its own item.
        RecipeManager recipes = h.getLevel().getRecipeManager();
        for (String name : new String[]{"great_brush", "rainbow_palette", "artist_helmet",
                "artist_chestplate", "artist_leggings", "artist_boots"}) {
            // Each recipe id equals the id of the item it must make; byKey looks the recipe up by
            // that id and getResultItem gives its output.
            Optional<RecipeHolder<?>> recipe = recipes.byKey(TorlaNia.id(name));
            h.assertTrue(recipe.isPresent(), "Recipe loads: " + name);
            ItemStack result = recipe.get().value().getResultItem(h.getLevel().registryAccess());
            h.assertTrue(BuiltInRegistries.ITEM.getKey(result.getItem()).equals(TorlaNia.id(name)),
                    "Recipe makes " + name);
            if (name.equals("artist_chestplate"))
                h.assertTrue(ISpellContainer.get(result).getMaxSpellCount() == 1,
                        "The crafted chestplate has its slot");
        }

        h.runAfterDelay(3, () -> {
            // Full-set worked numbers: power 1 + 4 × 0.10 = 1.40 and spell power 1 + 4 × 0.05 =
            // 1.20, read after three ticks so the equipment changes are applied.
            h.assertTrue(Math.abs(wearer.getAttributeValue(ColorRegistries.POWER) - 1.40) < 1.0E-9,
                    "Full set: +40% Color Magic power, got " + wearer.getAttributeValue(ColorRegistries.POWER));
            h.assertTrue(Math.abs(wearer.getAttributeValue(AttributeRegistry.SPELL_POWER) - 1.20) < 1.0E-9,
                    "Full set: +20% spell power");
            h.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void soundsAreWired(GameTestHelper h) {
        SoundEvent cast = ColorRegistries.CAST_SOUND.get();
        h.assertTrue(ColorRegistries.SCHOOL.get().getCastSound() == cast, "The school's cast sound is the brush");
        // Each listed spell must have the brush cast sound as its finish sound; orElse(null) makes
        // an empty Optional fail the identity check.
        for (String name : new String[]{"red", "green", "blue", "broad_stroke", "color_carapace"})
            h.assertTrue(ColorRegistries.spell(name).getCastFinishSound().orElse(null) == cast,
                    "Brush swish on cast: " + name);
        // Paint Spray has no finish sound; its loop is played on the client.
        h.assertTrue(ColorRegistries.SPRAY_SPELL.get().getCastFinishSound().isEmpty(),
                "Paint Spray is not re-triggered every half second: its loop is the client's");
        SoundEvent impact = ColorRegistries.IMPACT_SOUND.get();
        // Bolt and arc are built without being spawned, only to read their impact sound;
        // orElseThrow fails the test by exception if none is set.
        h.assertTrue(new PaintBolt(ColorRegistries.BOLT.get(), h.getLevel()).getImpactSound().orElseThrow().value() == impact,
                "A stroke lands with a splat");
        h.assertTrue(new PaintArc(ColorRegistries.ARC.get(), h.getLevel()).getImpactSound().orElseThrow().value() == impact,
                "So does Broad Stroke");
        // The registry names must match the ones in sounds.json.
        Registry<SoundEvent> sounds = BuiltInRegistries.SOUND_EVENT;
        // The registry keys are compared with the ids used by the sound definitions.
        h.assertTrue(sounds.getKey(cast).equals(TorlaNia.id("cast.color_magic"))
                        && sounds.getKey(impact).equals(TorlaNia.id("entity.paint.impact"))
                        && sounds.getKey(ColorRegistries.SPRAY_SOUND.get()).equals(TorlaNia.id("spell.paint_spray.loop")),
                "Registered under the names sounds.json uses");
        h.succeed();
    }

    // Plants standing in a splash are painted along with the ground under them.
    @GameTest(template = "empty")
    public static void plantsInPaintArePaintedWhole(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        // absoluteVec turns the relative centre (3.5, 2, 3.5) into world coordinates. middle is
        // the air block that c sits in, just above the platform.
        Vec3 c = h.absoluteVec(new Vec3(3.5, 2, 3.5));
        BlockPos middle = BlockPos.containing(c.x, c.y + 0.5, c.z);
        BiConsumer<BlockPos, BlockState> place = (pos, state) -> level.setBlock(pos, state, 18);
        // rim lies two blocks west and one south of middle; its block centre is √5 ≈ 2.24 from
        // middle's centre, inside the 2.5 radius.
        BlockPos rim = middle.west(2).south();
        place.accept(middle, Blocks.POPPY.defaultBlockState());
        place.accept(middle.east(), Blocks.TALL_GRASS.defaultBlockState());
        place.accept(middle.east().above(),
                Blocks.TALL_GRASS.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
        place.accept(rim, Blocks.RED_MUSHROOM.defaultBlockState());
        place.accept(middle.north(), Blocks.SNOW.defaultBlockState());
        place.accept(middle.south(), Blocks.TORCH.defaultBlockState());
        h.assertTrue(level.getBlockState(middle).is(Blocks.POPPY) && level.getBlockState(rim).is(Blocks.RED_MUSHROOM),
                "Plants are in place");

        // Arguments are centre, surface normal, radius and margin; a radius of 2.5 covers all the
        // placed blocks.
        List<PaintFaces.Face> faces = PaintFaces.find(level, c, new Vec3(0, 1, 0), 2.5f, 0f);

        // The poppy stands on middle.below(), and that block's top face must still be among the
        // painted faces.
        h.assertTrue(faces.stream().anyMatch(f -> f.pos().equals(middle.below()) && f.dir() == Direction.UP),
                "A plant does not shield the ground under it");
        // plants derives the painted plant blocks from the faces found, the centre and the radius;
        // painted tests a position against that list.
        List<PaintFaces.Plant> plants = PaintFaces.plants(level, faces, c, 2.5f);
        Predicate<BlockPos> painted = pos ->
                plants.stream().anyMatch(p -> p.pos().equals(pos));
        h.assertTrue(painted.test(middle) && painted.test(middle.north()),
                "A flower and a thin layer of snow in the middle of the splash");
        h.assertTrue(painted.test(middle.east()) && painted.test(middle.east().above()),
                "Both halves of tall grass");
        // Exactly four plant positions are expected: the poppy, the snow layer and both halves of
        // the tall grass; the torch and the rim mushroom are left out.
        h.assertTrue(!painted.test(middle.south()) && plants.size() == 4,
                "Not a torch: " + plants.size());
        h.assertTrue(faces.stream().anyMatch(f -> f.pos().equals(rim.below())) && !painted.test(rim),
                "Not a plant out among the separate blots at the rim, though the ground under it has paint");
        PaintFaces.Plant flower = plants.stream().filter(p -> p.pos().equals(middle)).findFirst().orElseThrow();
        PaintFaces.Plant grass = plants.stream().filter(p -> p.pos().equals(middle.east())).findFirst().orElseThrow();
        // The poppy at the centre must have a smaller reach than the grass one block east, and the
        // grass's reach must not exceed 1.
        h.assertTrue(flower.block().is(Blocks.POPPY) && flower.reach() < grass.reach() && grass.reach() <= 1f,
                "The paint dries from the rim: the outer plant comes clean first");
        // A small drop reaches at most the plant in the middle.
        List<PaintFaces.Face> small = PaintFaces.find(level, c, new Vec3(0, 1, 0), 0.6f, 0f);
        // With radius 0.6 at most one plant may be painted, and only the one in middle.
        List<PaintFaces.Plant> smallPlants = PaintFaces.plants(level, small, c, 0.6f);
        h.assertTrue(smallPlants.size() <= 1 && smallPlants.stream().allMatch(p -> p.pos().equals(middle)),
                "A small drop: " + smallPlants.size());
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void paintLandsOnExposedFaces(GameTestHelper h) {
        ServerLevel level = h.getLevel();
        BlockState stone = Blocks.STONE.defaultBlockState();
        Vec3 c = h.absoluteVec(new Vec3(3.5, 2, 3.5));
        Vec3 up = new Vec3(0, 1, 0);
        // floor is the stone block under the splash centre. The check confirms the template has
        // stone there and air above it.
        BlockPos floor = BlockPos.containing(c.x, c.y - 0.5, c.z);
        h.assertTrue(level.getBlockState(floor).is(Blocks.STONE) && level.getBlockState(floor.above()).isAir(),
                "Splash sits on the platform");

        // Worked number: radius 0.6 from the block centre reaches 0.1 into each of the four side
        // neighbours, whose edges lie 0.5 away, but not the diagonal ones, whose corners lie
        // √(0.5² + 0.5²) ≈ 0.707 away. That gives five top faces, all on the plane y = c.y.
        List<PaintFaces.Face> drop = PaintFaces.find(level, c, up, 0.6f, 0f);
        h.assertTrue(drop.size() == 5
                        && drop.stream().allMatch(f -> f.dir() == Direction.UP && Math.abs(f.plane() - c.y) < 1e-6),
                "Top faces only: " + drop.size());
        PaintFaces.Face middle = drop.stream().filter(f -> f.pos().equals(floor)).findFirst().orElseThrow();
        // The centre face keeps the full 0.6 radius because the sphere's centre lies on its plane.
        // originU is the x coordinate in sixteenths, u1 - u0 is 1 for the whole face, and light is
        // sampled from the air block above.
        h.assertTrue(Math.abs(middle.radius() - 0.6f) < 1.0E-4 && middle.originU() == Mth.floor(c.x * 16.0)
                        && middle.u1() - middle.u0() == 1.0 && middle.lightPos().equals(floor.above()),
                "Radius, pixel origin, full face, light from the air above");
        // point maps axis, plane and the face's (u0, v0) back to world space; on the Y axis that
        // is the block's minimum x and z at height c.y.
        h.assertTrue(PaintFaces.point(Direction.Axis.Y, middle.plane(), middle.u0(), middle.v0())
                        .equals(new Vec3(floor.getX(), c.y, floor.getZ())),
                "Face corner maps back to the world");

        BlockPos wall = floor.above().east();
        level.setBlockAndUpdate(wall, stone);

        // The wall's side is half a block from the centre, so the sphere cuts it
        // in a circle of radius sqrt(0.6² − 0.5²).
        List<PaintFaces.Face> beside = PaintFaces.find(level, c, up, 0.6f, 0f);
        // Worked number: √(0.6² - 0.5²) = √0.11 ≈ 0.332 is the radius on the wall's west face.
        List<PaintFaces.Face> side = beside.stream().filter(f -> f.pos().equals(wall)).toList();
        h.assertTrue(side.size() == 1 && side.get(0).dir() == Direction.WEST
                        && Math.abs(side.get(0).radius() - Math.sqrt(0.6 * 0.6 - 0.5 * 0.5)) < 0.001,
                "Only the side facing the splash, with the radius the sphere has in that plane");
        // The floor block under the wall has its top covered and is skipped, so only four of the
        // five top faces remain.
        h.assertTrue(beside.stream().noneMatch(f -> f.pos().equals(floor.east()))
                        && beside.stream().filter(f -> f.dir() == Direction.UP).count() == 4,
                "Covered floor is skipped");

        BlockPos slab = floor.above().west();
        // The slab west of centre shows only its east face, and that face's v range is 0.5 tall,
        // matching a bottom slab.
        level.setBlockAndUpdate(slab, Blocks.STONE_SLAB.defaultBlockState());
        List<PaintFaces.Face> slabSide = PaintFaces.find(level, c, up, 0.6f, 0f).stream()
                .filter(f -> f.pos().equals(slab)).toList();
        h.assertTrue(slabSide.size() == 1 && slabSide.get(0).dir() == Direction.EAST
                        && Math.abs(slabSide.get(0).v1() - slabSide.get(0).v0() - 0.5) < 1e-6,
                "Slab side is half a block tall");
        List<PaintFaces.Face> slabTop = PaintFaces.find(level,
                new Vec3(slab.getX() + 0.5, c.y + 0.5, slab.getZ() + 0.5), up, 0.3f, 0f);
        // A splash centred on the slab's top at c.y + 0.5 paints one UP face on that plane. Its
        // light comes from the slab's own block position, whose upper half is air.
        h.assertTrue(slabTop.size() == 1 && slabTop.get(0).dir() == Direction.UP
                        && Math.abs(slabTop.get(0).plane() - (c.y + 0.5)) < 1e-6
                        && slabTop.get(0).lightPos().equals(slab),
                "Slab top at half height");

        // A tiny splash just short of the wall reaches it only with the margin.
        Vec3 resting = new Vec3(wall.getX() - 0.1, c.y + 0.5, c.z);
        // The point sits 0.1 west of the wall face, farther than the 0.08 radius, so nothing is
        // found without a margin. With a 0.13 margin the wall face is found, and its radius stays
        // at most 0.08. The normal passed is null here.
        h.assertTrue(PaintFaces.find(level, resting, null, 0.08f, 0f).isEmpty(), "Out of reach without the margin");
        List<PaintFaces.Face> stain = PaintFaces.find(level, resting, null, 0.08f, 0.13f);
        h.assertTrue(stain.size() == 1 && stain.get(0).pos().equals(wall) && stain.get(0).radius() <= 0.08f,
                "Stain on the wall");

        // Two stones in a row north of centre form a step with a block behind it, to check
        // painting over edges.
        BlockPos step = floor.above().north();
        level.setBlockAndUpdate(step, stone);
        level.setBlockAndUpdate(step.north(), stone);
        List<PaintFaces.Face> around = PaintFaces.find(level, c, up, 2.5f, 0f);
        List<PaintFaces.Face> stepFaces = around.stream().filter(f -> f.pos().equals(step)).toList();
        h.assertTrue(stepFaces.stream().anyMatch(f -> f.dir() == Direction.SOUTH && f.direct()),
                "The side facing the splash is hit directly");
        Optional<PaintFaces.Face> top = stepFaces.stream().filter(f -> f.dir() == Direction.UP).findFirst();
        // Worked number: the step's top lies one block above the centre, so the sphere of radius
        // 2.5 cuts it in a circle of radius √(2.5² - 1²) = √5.25 ≈ 2.29. This face is marked
        // indirect.
        h.assertTrue(top.isPresent() && !top.get().direct() && Math.abs(top.get().radius() - Math.sqrt(5.25)) < 0.001,
                "Its top is painted too, by the circle the sphere cuts one block up");
        h.assertTrue(around.stream()
                        .anyMatch(f -> f.pos().equals(step.north()) && f.dir() == Direction.UP && !f.direct()),
                "The paint carries on over the block behind");
        // The north faces of the step and of the block behind face away from the splash and must
        // never be painted.
        h.assertTrue(around.stream()
                        .noneMatch(f -> f.dir() == Direction.NORTH && (f.pos().equals(step) || f.pos().equals(step.north()))),
                "Never the far side");
        // A 0.6 radius does not reach a face one block above the centre.
        h.assertTrue(PaintFaces.find(level, c, up, 0.6f, 0f).stream()
                        .noneMatch(f -> f.pos().equals(step) && f.dir() == Direction.UP),
                "A small drop does not reach the top");

        // A floating block hit at its corner is painted only on the faces toward the splash.
        BlockPos floating = floor.above(2).south();
        // The centre sits 0.1 beyond the east face and 0.1 above the top face of a block two above
        // the floor. The four faces must exclude DOWN and WEST, so they are UP, EAST, NORTH and
        // SOUTH, two of them direct. The block is set back to air afterwards so it cannot affect
        // the wall checks that follow.
        level.setBlockAndUpdate(floating, stone);
        List<PaintFaces.Face> corner = PaintFaces.find(level,
                        new Vec3(floating.getX() + 1.1, floating.getY() + 1.1, floating.getZ() + 0.5), null, 2.5f, 0f)
                .stream().filter(f -> f.pos().equals(floating)).toList();
        h.assertTrue(corner.size() == 4 && corner.stream().filter(PaintFaces.Face::direct).count() == 2
                        && corner.stream().noneMatch(f -> f.dir() == Direction.DOWN || f.dir() == Direction.WEST),
                "Paint never soaks through to the opposite face: " + corner.size());
        level.setBlockAndUpdate(floating, Blocks.AIR.defaultBlockState());

        // A full wall hides what lies behind it, though it is within the radius.
        for (int z = -3; z <= 3; z++)
            for (int y = 0; y < 3; y++)
                level.setBlockAndUpdate(wall.offset(0, y, z), stone);
        // With a null normal, faces beyond the wall are still returned. The same radius with an
        // upward normal returns none there, so the hiding depends on the normal being given.
        h.assertTrue(PaintFaces.find(level, c, null, 2.5f, 0f)
                        .stream().anyMatch(f -> f.pos().getX() > wall.getX()),
                "Geometrically in range");
        List<PaintFaces.Face> big = PaintFaces.find(level, c, up, 2.5f, 0f);
        h.assertTrue(big.stream().noneMatch(f -> f.pos().getX() > wall.getX()),
                "Hidden behind the wall");
        // The wall's west faces and the open floor west of the centre must still be painted.
        h.assertTrue(big.stream().anyMatch(f -> f.pos().getX() == wall.getX() && f.dir() == Direction.WEST)
                        && big.stream().anyMatch(f -> f.pos().getX() < floor.getX() && f.dir() == Direction.UP),
                "The wall itself and the open floor are painted");
        h.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void allDamageIsScaled(GameTestHelper h) {
        double scale = ColorConfig.DAMAGE_SCALE.get();
        // Worked numbers: a COMMON red stroke must deal DIRECT × scale, and a LEGENDARY Broad
        // Stroke DIRECT × 2.8 × scale.
        h.assertTrue(Math.abs(ColorRegistries.RED.get().damage(SpellRarity.COMMON, null)
                        - ColorConfig.DIRECT.get() * scale) < 1.0E-4
                        && Math.abs(ColorRegistries.BROAD.get().damage(SpellRarity.LEGENDARY, null)
                        - ColorConfig.DIRECT.get() * 2.8 * scale) < 1.0E-4,
                "Direct damage carries the global multiplier");
        Husk target = mob(h, 2);
        Husk caster = mob(h, 4);
        hit(target, caster, BaseColor.RED, 1.0);
        // By DOT_INTERVAL + 2 ticks exactly one damage-over-time tick should have landed; from a
        // 1.0 red stack it must cost exactly scale health.
        h.runAfterDelay(ColorConfig.DOT_INTERVAL.get() + 2, () -> {
            h.assertTrue(Math.abs(1000f - target.getHealth() - scale) < 0.001,
                    "Damage over time carries it too, lost " + (1000f - target.getHealth()));
            h.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void carapaceRedReturnsDamage(GameTestHelper h) {
        Husk bearer = mob(h, 2);
        Husk attacker = mob(h, 4);
        bearer.setData(ColorRegistries.LAST_COLOR, BaseColor.RED.ordinal());
        ColorCarapaceSpell spell = ColorRegistries.CARAPACE.get();
        // The tooltip has two lines with a bearer and one without, because the buff line needs the
        // bearer's remembered colour.
        h.assertTrue(spell.getUniqueInfo(1, bearer).size() == 2 && spell.getUniqueInfo(1, null).size() == 1,
                "Tooltip: buff of the remembered colour plus duration");
        cast(spell, 1, bearer);
        ColorData d = bearer.getData(ColorRegistries.COLORS);
        h.assertTrue(d.carapace && d.state() == ColorState.RED && d.component(BaseColor.RED).count() == 1,
                "The bearer is painted with the remembered colour");
        // expiresAt minus the current game time must equal CARAPACE_DURATION, checked in the
        // cast's own tick.
        h.assertTrue(d.expiresAt - bearer.level().getGameTime() == ColorConfig.CARAPACE_DURATION.get(),
                "Carapace sets its own duration");
        h.assertTrue(ColorNetwork.snapshot(bearer, d).carapace(), "Clients are told");

        float attackerBefore = attacker.getHealth();
        float bearerBefore = bearer.getHealth();
        // The bearer must take more than 9 of the 10, and the attacker must lose taken × share,
        // where share comes from Carapace.thorns of the COMMON red potency and must exceed 0.2.
        bearer.hurt(bearer.damageSources().mobAttack(attacker), 10f);
        float taken = bearerBefore - bearer.getHealth();
        double share = Carapace.thorns(spell.potency(BaseColor.RED, SpellRarity.COMMON, bearer));
        h.assertTrue(taken > 9f && share > 0.2
                        && Math.abs(attackerBefore - attacker.getHealth() - taken * share) < 0.01,
                "Attacker takes back its share: " + (attackerBefore - attacker.getHealth()));
        float afterHit = bearer.getHealth();
        // DOT_INTERVAL + 5 ticks is past one damage-over-time interval, yet the bearer's own red
        // must not have hurt it.
        h.runAfterDelay(ColorConfig.DOT_INTERVAL.get() + 5, () -> {
            h.assertTrue(bearer.getHealth() == afterHit, "Own paint does not burn the bearer");
            h.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void carapaceGreenHealsAndProtects(GameTestHelper h) {
        Husk bearer = mob(h, 2);
        bearer.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        ColorCarapaceSpell spell = ColorRegistries.CARAPACE.get();
        // Level 5 is LEGENDARY, the rarity used for the green potency below.
        cast(spell, 5, bearer);
        double green = spell.potency(BaseColor.GREEN, SpellRarity.LEGENDARY, bearer);
        h.assertTrue(bearer.getAttribute(Attributes.MOVEMENT_SPEED)
                .getModifier(TorlaNia.id("paint_slow")) == null, "Own green does not slow the bearer");

        // Health is lowered to 500 so the regeneration has room below the 1000 maximum.
        bearer.setHealth(500f);
        bearer.hurt(bearer.damageSources().cactus(), 10f);
        // The cactus hit must cost 10 × (1 - resist(green)).
        h.assertTrue(Math.abs(500f - bearer.getHealth() - 10.0 * (1.0 - Carapace.resist(green))) < 0.01,
                "Damage reduction, took " + (500f - bearer.getHealth()));
        float afterHit = bearer.getHealth();
        // 25 ticks is one and a quarter seconds, so the accepted gain runs from one second's
        // regeneration to two, with 0.01 slack, and the per-second rate must exceed 1.
        h.runAfterDelay(25, () -> {
            double healed = bearer.getHealth() - afterHit;
            double perSecond = Carapace.regen(green);
            h.assertTrue(perSecond > 1.0 && healed > perSecond - 0.01 && healed < 2.0 * perSecond + 0.01,
                    "Regeneration, healed " + healed);
            h.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void carapaceBlueResistsMagicAndProjectiles(GameTestHelper h) {
        Husk bearer = mob(h, 2);
        Husk attacker = mob(h, 4);
        bearer.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        ColorCarapaceSpell spell = ColorRegistries.CARAPACE.get();
        cast(spell, 5, bearer);
        double blue = spell.potency(BaseColor.BLUE, SpellRarity.LEGENDARY, bearer);
        // Both the magic resistance and the deflect chance are derived from the LEGENDARY blue
        // potency.
        double resist = Carapace.magicResist(blue);
        double chance = Carapace.deflect(blue);

        float before = bearer.getHealth();
        DamageSources.applyDamage(bearer, 10f,
                SpellRegistry.ICICLE_SPELL.get().getDamageSource(attacker).setIFrames(0));
        // An ICICLE spell hit must be cut by resist, which must exceed one half.
        h.assertTrue(resist > 0.5 && Math.abs(before - bearer.getHealth() - 10.0 * (1.0 - resist)) < 0.01,
                "Magic resistance, took " + (before - bearer.getHealth()));

        before = bearer.getHealth();
        DamageSources.applyDamage(bearer, 10f, ColorRegistries.RED.get().getDamageSource(attacker).setIFrames(0));
        // A Color school source must be cut by the same resist, not raised as blue paint raises it
        // on non-carapace targets.
        h.assertTrue(Math.abs(before - bearer.getHealth() - 10.0 * (1.0 - resist)) < 0.01,
                "Own blue is armour, not vulnerability, took " + (before - bearer.getHealth()));

        // invulnerableTime is reset so the plain hit is not reduced by post-hit invulnerability
        // from the spell hits above.
        bearer.invulnerableTime = 0;
        before = bearer.getHealth();
        bearer.hurt(bearer.damageSources().mobAttack(attacker), 10f);
        h.assertTrue(Math.abs(before - bearer.getHealth() - 10f) < 0.01, "Blue does nothing against a plain hit");

        // Arrows are sent back, spell projectiles are swallowed, each at the deflect chance.
        int bounced = 0;
        int swallowed = 0;
        // Over 300 rounds an arrow and a paint bolt, never spawned, are each posted as an impact
        // on the bearer. A cancelled arrow must fly back (x speed negative) and belong to the
        // bearer; a cancelled bolt must be removed with its speed unchanged. Uncancelled ones must
        // be left as they were.
        for (int i = 0; i < 300; i++) {
            Arrow arrow = new Arrow(EntityType.ARROW, bearer.level());
            arrow.setOwner(attacker);
            arrow.setDeltaMovement(1.0, 0.0, 0.0);
            ProjectileImpactEvent event = new ProjectileImpactEvent(arrow, new EntityHitResult(bearer));
            if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
                bounced++;
                h.assertTrue(arrow.getDeltaMovement().x < 0 && arrow.getOwner() == bearer && !arrow.isRemoved(),
                        "An arrow flies back and now belongs to the bearer");
            } else {
                h.assertTrue(arrow.getDeltaMovement().x == 1.0 && arrow.getOwner() == attacker,
                        "Otherwise it is left alone");
            }

            PaintBolt bolt = new PaintBolt(ColorRegistries.BOLT.get(), bearer.level());
            bolt.setOwner(attacker);
            bolt.setDeltaMovement(1.0, 0.0, 0.0);
            ProjectileImpactEvent magic = new ProjectileImpactEvent(bolt, new EntityHitResult(bearer));
            if (NeoForge.EVENT_BUS.post(magic).isCanceled()) {
                swallowed++;
                h.assertTrue(bolt.isRemoved() && bolt.getDeltaMovement().x == 1.0,
                        "A spell projectile is swallowed, not bounced");
            } else {
                h.assertTrue(!bolt.isRemoved(), "Otherwise it is left alone");
            }
        }
        // Each count must lie within 45 of 300 × chance; the two counts are checked separately.
        h.assertTrue(Math.abs(bounced - 300.0 * chance) < 45.0 && Math.abs(swallowed - 300.0 * chance) < 45.0,
                "About " + chance + " of projectiles: bounced " + bounced + ", swallowed " + swallowed);

        Arrow own = new Arrow(EntityType.ARROW, bearer.level());
        own.setOwner(bearer);
        // Forty impacts of an arrow owned by the bearer must all go through uncancelled.
        for (int i = 0; i < 40; i++)
            h.assertTrue(!NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(own,
                            new EntityHitResult(bearer))).isCanceled(),
                    "The bearer's own projectiles are never touched");
        h.succeed();
    }

    @GameTest(template = "empty", timeoutTicks = 200)
    public static void carapaceMixesAndBlackBlasts(GameTestHelper h) {
        // Distances from the bearer: near is 2 blocks, enemy 3 blocks, and far about 7.07 (√(5² +
        // 5²)).
        Husk bearer = mobAt(h, 1, 1);
        Husk near = mobAt(h, 3, 1);
        Husk enemy = mobAt(h, 1, 4);
        Husk far = mobAt(h, 6, 6);
        bearer.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
        cast(ColorRegistries.CARAPACE.get(), 1, bearer);

        // An enemy's red on the blue carapace gives MAGENTA. Armour is not taken off the bearer,
        // and expiresAt still equals a full CARAPACE_DURATION, checked in the same tick.
        hit(bearer, enemy, BaseColor.RED, 1.0);
        ColorData d = bearer.getData(ColorRegistries.COLORS);
        h.assertTrue(d.carapace && d.state() == ColorState.MAGENTA,
                "An enemy's red on a blue carapace mixes to Magenta");
        h.assertTrue(bearer.getAttribute(Attributes.ARMOR).getModifier(TorlaNia.id("paint_armor")) == null,
                "and Magenta takes no armour off someone its paint protects");
        h.assertTrue(d.expiresAt - bearer.level().getGameTime() == ColorConfig.CARAPACE_DURATION.get(),
                "A later hit does not cut the carapace short");

        float attackerBefore = enemy.getHealth();
        // With red now in the bearer's paint, a melee hit from the enemy must hurt the enemy back.
        bearer.hurt(bearer.damageSources().mobAttack(enemy), 10f);
        h.assertTrue(enemy.getHealth() < attackerBefore, "The enemy's red now returns damage for the bearer");

        // Even a 0.01 green completes all three colours and turns the carapace Black at once.
        hit(bearer, enemy, BaseColor.GREEN, 0.01);
        h.assertTrue(d.isBlack() && d.carapace && d.component(BaseColor.GREEN).count() == 1,
                "All three colours: Black at once");
        float bearerBefore = bearer.getHealth();
        float nearBefore = near.getHealth();
        float enemyBefore = enemy.getHealth();
        float farBefore = far.getHealth();
        // Three ticks past BLACK_DELAY the blast must have hurt the bearer, near and enemy but not
        // far, and removed both paint and carapace.
        h.runAfterDelay(ColorConfig.BLACK_DELAY.get() + 3, () -> {
            h.assertTrue(bearer.getHealth() < bearerBefore, "The bearer is hurt by its own detonation");
            h.assertTrue(near.getHealth() < nearBefore && enemy.getHealth() < enemyBefore,
                    "So is everything within the blast radius");
            h.assertTrue(far.getHealth() == farBefore, "But nothing beyond it");
            h.assertTrue(d.state() == ColorState.NONE && !d.carapace, "The carapace is gone with the paint");
            h.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void carapaceSmearsMeleeAttackers(GameTestHelper h) {
        Husk bearer = mob(h, 2);
        Husk attacker = mob(h, 4);
        bearer.setData(ColorRegistries.LAST_COLOR, BaseColor.RED.ordinal());
        cast(ColorRegistries.CARAPACE.get(), 1, bearer);
        Arrow arrow = new Arrow(EntityType.ARROW, bearer.level());
        int melee = 0;
        int ranged = 0;
        // Each round clears the attacker's paint and resets the bearer's invulnerableTime so every
        // 1-point hit lands. A melee round counts when the attacker carries exactly one red stack.
        // An arrow-sourced hit from the same attacker must never leave any stack.
        for (int i = 0; i < 300; i++) {
            attacker.getData(ColorRegistries.COLORS).clear();
            bearer.invulnerableTime = 0;
            bearer.hurt(bearer.damageSources().mobAttack(attacker), 1f);
            if (attacker.getData(ColorRegistries.COLORS).component(BaseColor.RED).count() == 1) melee++;

            attacker.getData(ColorRegistries.COLORS).clear();
            bearer.invulnerableTime = 0;
            bearer.hurt(bearer.damageSources().arrow(arrow, attacker), 1f);
            if (attacker.getData(ColorRegistries.COLORS).totalStacks() > 0) ranged++;
        }
        attacker.getData(ColorRegistries.COLORS).clear();
        // melee must lie within 22 of 300 × CARAPACE_SMEAR, and ranged must stay 0.
        h.assertTrue(Math.abs(melee - 300.0 * ColorConfig.CARAPACE_SMEAR.get()) < 22.0 && ranged == 0,
                "About one melee attacker in ten is painted, never a shooter: " + melee + " / " + ranged);
        h.succeed();
    }

    @GameTest(template = "empty")
    public static void sheepAreDyedNotKilled(GameTestHelper h) {
        // The sheep is frozen like the husks and starts with white wool.
        Sheep sheep = h.spawn(EntityType.SHEEP, 2, 2, 2);
        sheep.setNoAi(true);
        sheep.setNoGravity(true);
        sheep.setColor(DyeColor.WHITE);
        Husk caster = mob(h, 4);

        float before = sheep.getHealth();
        ColorStateManager.hit(sheep, caster, caster, ColorRegistries.RED.get(), BaseColor.RED, 1.0, 10f);
        // Of a 10-point Color hit, the sheep must lose only 10 × SHEEP_DAMAGE.
        h.assertTrue(Math.abs(before - sheep.getHealth() - 10.0 * ColorConfig.SHEEP_DAMAGE.get()) < 0.001,
                "Sheep take a tenth of Color Magic damage, took " + (before - sheep.getHealth()));
        h.assertTrue(sheep.getColor() == DyeColor.RED, "Wool takes the paint's colour");
        // Small green and blue potencies suffice to steer the wool through yellow to black, and
        // the sheep must still be alive after all three colours.
        ColorStateManager.hit(sheep, caster, caster, ColorRegistries.GREEN.get(), BaseColor.GREEN, 0.07, 0f);
        h.assertTrue(sheep.getColor() == DyeColor.YELLOW, "Wool follows the mix: red + green");
        ColorStateManager.hit(sheep, caster, caster, ColorRegistries.BLUE.get(), BaseColor.BLUE, 0.08, 0f);
        h.assertTrue(sheep.getColor() == DyeColor.BLACK && sheep.isAlive(), "Wool follows the mix: all three are black");

        Husk husk = mob(h, 1);
        float huskBefore = husk.getHealth();
        ColorStateManager.hit(husk, caster, caster, ColorRegistries.RED.get(), BaseColor.RED, 1.0, 10f);
        // A husk hit the same way loses the full 10.
        h.assertTrue(Math.abs(huskBefore - husk.getHealth() - 10f) < 0.001, "Only sheep are spared");

        // Clearing the paint without a detonation leaves the wool dyed.
        ColorData d = sheep.getData(ColorRegistries.COLORS);
        // detonateAt is set to 0 before clear, so the paint is removed with no detonation pending;
        // three ticks later the wool must still be black.
        d.detonateAt = 0;
        d.clear();
        h.runAfterDelay(3, () -> {
            h.assertTrue(sheep.getColor() == DyeColor.BLACK, "The dye stays after the paint is gone");
            h.succeed();
        });
    }

    @GameTest(template = "empty")
    public static void visualPacketRoundtrip(GameTestHelper h) {
        Husk target = mob(h, 2);
        Husk caster = mob(h, 4);
        hit(target, caster, BaseColor.RED, 1.0);
        // snapshot builds the client sync payload from the entity and its attachment; it is
        // encoded and decoded through a registry-aware buffer, which is released in finally.
        ColorSyncPayload payload = ColorNetwork.snapshot(target, target.getData(ColorRegistries.COLORS));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), target.registryAccess());
        try {
            ColorSyncPayload.CODEC.encode(buffer, payload);
            h.assertTrue(payload.equals(ColorSyncPayload.CODEC.decode(buffer)), "Rendering-only packet roundtrip");
        } finally { buffer.release(); }
        h.succeed();
    }

    @GameTest(template = "empty", batch = "white_stage", timeoutTicks = 100)
    public static void whiteExpiration(GameTestHelper h) {
        Husk target = mob(h, 2);
        Husk caster = mob(h, 4);
        hit(target, caster, BaseColor.GREEN, 0.1);
        hit(target, caster, BaseColor.BLUE, 0.1);
        // Green then blue gives the slow modifier; its amount must lie between -0.95 and just
        // below -0.1.
        double cyan = target.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(TorlaNia.id("paint_slow")).amount();
        h.assertTrue(cyan < -0.1 && cyan >= -0.95, "Cyan safe stronger control");
        hit(target, caster, BaseColor.RED, 1.0);
        ColorData d = target.getData(ColorRegistries.COLORS);
        // Red completes White, then expiresAt is pulled to two ticks ahead so the check at four
        // ticks finds the paint and the slow both gone.
        d.expiresAt = target.level().getGameTime() + 2;
        h.runAfterDelay(4, () -> {
            h.assertTrue(d.state() == ColorState.NONE && d.totalStacks() == 0, "White expires completely");
            h.assertTrue(target.getAttribute(Attributes.MOVEMENT_SPEED)
                    .getModifier(TorlaNia.id("paint_slow")) == null, "No stale slow");
            h.succeed();
        });
    }
}
