/*
 * Game tests for white paint and the items around it. Each test sets up entities in a test
 * template, drives ColorStateManager, the colour spells, the paint projectiles or a smithing menu
 * directly, and then checks the ColorData attached to mobs, their health, attribute modifiers or
 * the items produced. The small helpers are shared by all tests: husk makes a frozen 1000-health
 * target, paint reads the colour attachment, and near compares doubles. Each test first calls
 * ColorGameTests.initializeIronConfig. Checks that must wait are scheduled with runAfterDelay or
 * onEachTick, and each test ends through succeed or succeedWhen.
 */
package dev.torlania.gametest;

import com.google.common.collect.Multimap;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.core.ReactionMath;
import dev.torlania.core.WhitePaint;
import dev.torlania.entity.ColorfulAmalgam;
import dev.torlania.entity.PaintArc;
import dev.torlania.entity.PaintBolt;
import dev.torlania.entity.PaintSpray;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.DriedPaintBelt;
import dev.torlania.spell.BaseColorSpell;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.ISpellContainerMutable;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.item.curios.CurioBaseItem;

import java.util.List;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import top.theillusivec4.curios.api.SlotContext;

/**
 * The three colours together. White paint is all three strengths laid at once
 * and lasts as long as any paint does; the next paint to land into it turns it
 * black, worth all three.
 */
@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class WhiteGameTests {

    /**
     * Spawns at relative (3, 2, 3) and then moves to (x, 2, z), so callers only choose the
     * horizontal spot. With no AI and no gravity the husk stays where it is placed. With 1000
     * health and no armour, damage can be read straight off health: a 4-point blow leaves exactly
     * 996.
     */
    private static Husk husk(GameTestHelper helper, double x, double z) {
        Husk mob = helper.spawn(EntityType.HUSK, 3, 2, 3);
        mob.setNoAi(true);
        mob.setNoGravity(true);
        mob.setPos(helper.absoluteVec(new Vec3(x, 2, z)));
        // The maximum is raised before setHealth because setHealth clamps to the current maximum,
        // which for a fresh husk is far below 1000.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        mob.getAttribute(Attributes.ARMOR).setBaseValue(0.0);
        mob.setHealth(1000.0f);
        return mob;
    }

    /**
     * Returns the attachment object itself. The first test keeps one reference across later hits
     * and ticks and expects it to show those later changes.
     */
    private static ColorData paint(LivingEntity entity) {
        return entity.getData(ColorRegistries.COLORS);
    }

    /**
     * Absolute tolerance of 0.001, wide enough to absorb float-to-double rounding in health and
     * strength sums: near(996.0004, 996) is true.
     */
    private static boolean near(double a, double b) {
        return Math.abs(a - b) < 1.0E-3;
    }

    /**
     * Finds a colour's spell by the lowercased enum name. Locale.ROOT keeps the lowercasing the
     * same whatever the server's default locale is.
     */
    private static AbstractSpell stroke(BaseColor color) {
        return ColorRegistries.spell(color.name().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Builds an item tag key from a "namespace:path" string and tests a fresh one-item stack
     * against it; ResourceLocation.parse throws on a malformed string rather than returning false.
     */
    private static boolean tagged(net.minecraft.world.item.Item item, String tag) {
        return new ItemStack(item).is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                net.minecraft.resources.ResourceLocation.parse(tag)));
    }

    // -------------------------------------------------------------------------
    // The paint
    // -------------------------------------------------------------------------

    private static final WhitePaint WHITE = new WhitePaint(2.0, 0.1, 0.2);

    /**
     * The checks are spread over time: at tick 3, at beat + 2, at beat + 2 + fuse + 2, at lasts -
     * 2 and at lasts + 2. The configured durations must let all of them fit inside the 300-tick
     * limit.
     */
    @GameTest(template = "empty", timeoutTicks = 300)
    public static void whitePaintLaysAllThreeColoursAtOnce(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ColorGameTests.initializeIronConfig(level);
        // Each husk plays one role. The bystander stands one block from the target so the test can
        // check that the white hit does not spread; the caster is only an owner and never moves.
        Husk target = husk(helper, 1.5, 1.5);
        Husk bystander = husk(helper, 2.5, 1.5);
        Husk caster = husk(helper, 5.5, 5.5);
        Husk twice = husk(helper, 1.5, 5.5);
        Husk full = husk(helper, 5.5, 1.5);
        Husk lasting = husk(helper, 3.5, 3.5);
        AbstractSpell red = stroke(BaseColor.RED);
        // The later expectations assume this stage setting, so the test stops here if a config has
        // turned it on.
        helper.assertTrue(!ColorConfig.WHITE_STAGE.get(),
                "(the White stage of mixing is off, as it is by default)");

        // Read in the same tick as the hit, so the expiry can be compared to now + lasts exactly.
        long now = level.getGameTime();
        // Duration, damage beat and black fuse all come from config, in ticks, because they are
        // added to game time and passed to runAfterDelay.
        int lasts = ColorConfig.DURATION.get();
        int beat = ColorConfig.DOT_INTERVAL.get();
        int fuse = ColorConfig.BLACK_DELAY.get();

        // The hit lands first, at the spell's own strength, and then the lay
        // goes off on top of it.
        ColorStateManager.hitWhite(target, caster, caster, red, BaseColor.RED, WHITE, 4.0f, 1);
        // The hit deals 4 and lays one white stack. 1000 - 4 = 996, so the blow itself is
        // unchanged by the paint laid with it.
        ColorData d = paint(target);
        helper.assertTrue(near(target.getHealth(), 996),
                "The blow lands first, at its own strength: " + target.getHealth());
        // Both the logical state and the displayed state must be WHITE; blackStacks is a separate
        // counter that must stay 0.
        helper.assertTrue(d.state() == ColorState.WHITE && d.display() == ColorState.WHITE && !d.isBlack()
                && d.blackStacks == 0,
                "The target is White, not black: " + d.state());
        // Every BaseColor gets exactly one stack, and the strength of each stack is whatever
        // WHITE.of gives for that colour.
        for (BaseColor color : BaseColor.values()) {
            helper.assertTrue(d.component(color).count() == 1 && near(d.component(color).sum(), WHITE.of(color)),
                    "A stack of " + color + " at its own strength: " + d.component(color).stacks());
        }
        // The paint records the caster and the red spell's name even though what was laid is
        // white.
        helper.assertTrue(d.expiresAt == now + lasts && caster.getUUID().equals(d.caster)
                && d.sourceSpell.equals(red.getSpellName()),
                "It lasts as long as any paint: " + (d.expiresAt - now));
        // Exact equality is used because the bystander must not have been touched at all.
        helper.assertTrue(bystander.getHealth() == 1000 && paint(bystander).isEmpty(),
                "Nothing of it reaches whoever stands beside");

        // White is all three, not the mixes of two: no armour is taken, and it
        // is not stuck to the ground.
        helper.assertTrue(target.getAttribute(Attributes.ARMOR).getModifier(TorlaNia.id("paint_armor")) == null
                && !ColorStateManager.rooted(target),
                "White is the three colours, not the mixes of two: no armour taken, not stuck to the ground");
        // The modifier amount is negative, so its negation is compared with ReactionMath.slow for
        // the current paint, and it must slow by more than 0.1.
        net.minecraft.world.entity.ai.attributes.AttributeModifier slow =
                target.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(TorlaNia.id("paint_slow"));
        helper.assertTrue(slow != null && near(-slow.amount(),
                ReactionMath.slow(d, ColorConfig.CYAN.get(), ColorConfig.SLOW_CAP.get())) && -slow.amount() > 0.1,
                "It is slowed by the green, the more for the blue: " + (slow == null ? null : slow.amount()));

        // With the invulnerability cleared, a plain blow takes more for the
        // blue in it, and the paint stays White.
        target.invulnerableTime = 0;
        // invulnerableTime is cleared first so the vanilla hurt cooldown from the first blow does
        // not absorb this one. A 10-point blow with 20% more taken removes 12: 996 - 12 = 984. The
        // paint stays at its three stacks.
        ColorStateManager.hit(target, caster, caster, red, BaseColor.RED, 1.0, 10f, 0);
        helper.assertTrue(near(target.getHealth(), 984) && d.state() == ColorState.WHITE
                        && d.totalStacks() == 3,
                "It takes 20% more for 0.2 of blue: " + target.getHealth());

        // A white hit of two stacks lays two of each.
        ColorStateManager.hitWhite(twice, caster, caster, red, BaseColor.RED, WHITE, 0.0f, 2);
        // Two white stacks mean two stacks of each of the three colours: 3 × 2 = 6.
        helper.assertTrue(paint(twice).state() == ColorState.WHITE && paint(twice).totalStacks() == 6,
                "A hit of two stacks lays two of each: " + paint(twice).totalStacks());

        // Over three strong stacks of red it adds the other two and keeps its own.
        for (int i = 0; i < 3; i++) ColorStateManager.hit(full, caster, caster, red, BaseColor.RED, 5.0, 0.0f);
        // Three red hits at strength 5 leave red summing to 15. The white hit then adds only one
        // green and one blue stack, giving 3 + 2 = 5 stacks, and red stays at 15 because the
        // white's own weaker red is not added.
        ColorStateManager.hitWhite(full, caster, caster, red, BaseColor.RED, WHITE, 0.0f, 1);
        helper.assertTrue(paint(full).state() == ColorState.WHITE && paint(full).totalStacks() == 5
                        && near(paint(full).component(BaseColor.RED).sum(), 15),
                "Over three strong stacks of red it adds the other two and keeps the strong ones: "
                        + paint(full).component(BaseColor.RED).stacks());

        // White paint laid without a blow paints all the same.
        ColorStateManager.whiten(lasting, caster, red, BaseColor.RED, WHITE, 1);
        // whiten lays the same paint with no damage at all, so health must still be exactly 1000.
        helper.assertTrue(lasting.getHealth() == 1000 && paint(lasting).state() == ColorState.WHITE,
                "White paint without a blow paints all the same");

        // A one-element array lets the scheduled lambdas update the health snapshot, since a
        // captured local must be effectively final.
        float[] before = {target.getHealth()};
        // The red in it does not burn at once.
        helper.runAfterDelay(3, () -> helper.assertTrue(near(target.getHealth(), before[0]),
                "The red does not bite at once: it burns by the beat, like any red"));

        // A beat later it burns with the red it holds.
        helper.runAfterDelay(beat + 2, () -> {
            // Only checked after a full beat plus two ticks of margin; a drop of more than 1 shows
            // the red ticked while the state stayed White.
            helper.assertTrue(target.getHealth() < before[0] - 1.0f && d.state() == ColorState.WHITE,
                    "It burns with the red, a beat later: " + target.getHealth());
            // Re-snapshotted so the later check measures only the black detonation, not the red
            // ticks before it.
            before[0] = target.getHealth();

            // Computed from the White paint before the green hit below changes it; the collapse
            // power set by that hit must equal this value.
            double worth = ReactionMath.energy(d, ColorConfig.ENERGY_SCALE.get()) * ColorConfig.COLLAPSE.get();
            // Game time at the moment of the green hit, used to check that the fuse starts from
            // this tick.
            long then = level.getGameTime();
            // A weak green hit with no damage is enough: any paint landing on White is what counts
            // here.
            ColorStateManager.hit(target, caster, caster, stroke(BaseColor.GREEN), BaseColor.GREEN, 0.05, 0.0f);
            // The three stacks are kept rather than added to, the state is BLACK, and the
            // detonation tick is then + fuse.
            helper.assertTrue(d.isBlack() && d.state() == ColorState.BLACK && d.totalStacks() == 3
                            && d.detonateAt == then + fuse && near(d.collapsePower, worth),
                    "The next paint to land turns it black, worth all three: " + d.collapsePower);

            // And White paint on White paint does the same thing: a blow into
            // it turns what was there black, and adds nothing.
            ColorStateManager.hitWhite(twice, caster, caster, red, BaseColor.RED, WHITE, 0.0f, 1);
            // Unlike the plain green hit above, this is a second white hit on "twice"; it too
            // turns the paint black, and the stack total stays at 6.
            helper.assertTrue(paint(twice).isBlack() && paint(twice).totalStacks() == 6,
                    "White paint on White does the same, and adds nothing");
        });

        // Two ticks after the fuse ends, health must have dropped by more than 5 beyond the
        // re-snapshot, and both black paints must have cleared.
        helper.runAfterDelay(beat + 2 + fuse + 2, () -> {
            helper.assertTrue(target.getHealth() < before[0] - 5.0f && paint(target).isEmpty()
                            && paint(twice).isEmpty(),
                    "and it goes off like any black: " + target.getHealth());
        });

        // Left alone it lasts as long as any paint, and then it dries without
        // going off.
        helper.runAfterDelay(lasts - 2, () -> helper.assertTrue(paint(lasting).state() == ColorState.WHITE,
                "Left alone it is White for as long as paint lasts"));
        // Runs last, so it calls succeed. The earlier black checks only run first while lasts is
        // larger than beat + fuse + 2.
        helper.runAfterDelay(lasts + 2, () -> {
            helper.assertTrue(paint(lasting).isEmpty()
                    && lasting.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(TorlaNia.id("paint_slow")) == null
                    && lasting.isAlive(),
                    "and then it dries, without ever going off");
            // Reaching this line requires all the earlier scheduled checks to have passed without
            // failing the test.
            helper.succeed();
        });
    }

    // -------------------------------------------------------------------------
    // The belt
    // -------------------------------------------------------------------------

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void blackPaintersTurnWhitePaintBlack(GameTestHelper helper) {
        // Paint from a wearer of the dried paint belt comes out black. The first part runs without
        // the belt; the belt is put on two ticks in.
        ServerLevel level = helper.getLevel();
        ColorGameTests.initializeIronConfig(level);
        // A mock survival player is used because the belt goes into the wearer's Curios inventory,
        // which this test gets through a player.
        Player wearer = helper.makeMockPlayer(GameType.SURVIVAL);
        wearer.setPos(helper.absoluteVec(new Vec3(3.5, 2, 5.5)));
        Husk first = husk(helper, 1.5, 1.5);
        Husk second = husk(helper, 5.5, 1.5);
        Husk third = husk(helper, 1.5, 5.5);
        AbstractSpell red = stroke(BaseColor.RED);

        // The belt is put on through the wearer's Curios slots.
        var curios = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(wearer).orElse(null);
        // The later lambda uses curios without a null check, so it must be present here.
        helper.assertTrue(curios != null, "Players have Curios slots");

        // Without the belt, white paint lands white.
        ColorStateManager.whiten(third, wearer, red, BaseColor.GREEN, WHITE, 1);
        // whiten by the wearer before the belt is on is the baseline: White, with no black stacks.
        helper.assertTrue(paint(third).state() == ColorState.WHITE && paint(third).blackStacks == 0,
                "Without the belt white paint is white");

        // A drop shows its colour, or white once it is white paint, and keeps
        // that through a save.
        dev.torlania.entity.PaintBolt plain = new dev.torlania.entity.PaintBolt(
                ColorRegistries.BOLT.get(),
                level);
        // The bolt is configured red with no damage. The white flag set afterwards decides what
        // state it shows.
        plain.configure(wearer, BaseColor.RED, 1.0, 0.0f);
        helper.assertTrue(plain.state() == ColorState.RED && !plain.isWhite(), "A drop is its colour");
        // white(WHITE) switches the displayed state to WHITE; white(null) further down switches it
        // back to the configured colour.
        plain.white(WHITE);
        helper.assertTrue(plain.state() == ColorState.WHITE && plain.isWhite(), "and white once it is white paint");
        net.minecraft.nbt.CompoundTag saved = new net.minecraft.nbt.CompoundTag();
        // The white paint must survive saveWithoutId and load into a fresh bolt, or a reloaded
        // world would show a plain drop.
        plain.saveWithoutId(saved);
        dev.torlania.entity.PaintBolt loaded = new dev.torlania.entity.PaintBolt(
                ColorRegistries.BOLT.get(),
                level);
        loaded.load(saved);
        helper.assertTrue(loaded.isWhite() && loaded.state() == ColorState.WHITE, "It is still white after a save");
        plain.white(null);
        helper.assertTrue(plain.state() == ColorState.RED && !plain.isWhite(), "(and can be made plain again)");

        // As is a Broad Stroke.
        dev.torlania.entity.PaintArc sweep = new dev.torlania.entity.PaintArc(
                ColorRegistries.ARC.get(),
                level);
        // The arc takes one more float than the bolt does; its white flag must survive a save just
        // the same.
        sweep.configure(wearer, BaseColor.RED, 1.0, 0.0f, 2.5f);
        sweep.white(WHITE);
        net.minecraft.nbt.CompoundTag swept = new net.minecraft.nbt.CompoundTag();
        sweep.saveWithoutId(swept);
        dev.torlania.entity.PaintArc sweepAgain = new dev.torlania.entity.PaintArc(
                ColorRegistries.ARC.get(),
                level);
        sweepAgain.load(swept);
        helper.assertTrue(sweep.state() == ColorState.WHITE && sweepAgain.isWhite()
                        && sweepAgain.state() == ColorState.WHITE,
                "A white Broad Stroke is white, and still is after a save");

        // The belt is put into slot 0 of the "belt" handler directly, with no equip action.
        // Everything before this callback ran without it.
        helper.runAfterDelay(2, () -> {
            curios.getStacksHandler("belt").get().getStacks()
                    .setStackInSlot(0, new ItemStack(ColorItems.DRIED_PAINT_BELT.get()));
            // Both the item check and the paint check must agree that this wearer now paints
            // black.
            helper.assertTrue(DriedPaintBelt.worn(wearer) && ColorStateManager.paintsBlack(wearer), "(the belt is on)");

            // With the belt on, his white paint lands as black stacks, with no
            // colour under them.
            ColorStateManager.whiten(first, wearer, red, BaseColor.GREEN, WHITE, 2);
            ColorData d = paint(first);
            // Black stacks are counted apart from colour stacks. Two black stacks with no colour
            // leave the state NONE, and isBlack stays false because nothing is primed to go off.
            helper.assertTrue(d.blackStacks == 2 && d.totalStacks() == 0 && d.state() == ColorState.NONE
                            && !d.isBlack(),
                    "Two stacks of white land as two of black, no colour under them: " + d.blackStacks);
            // Each black stack is worth what the green part of the white paint would be: 2 ×
            // worth(GREEN, WHITE.green()).
            helper.assertTrue(near(d.blackPower, 2.0 * ColorStateManager.worth(BaseColor.GREEN, WHITE.green())),
                    "each worth what the green of it was: " + d.blackPower);

            // A white blow of his strikes, and leaves black just the same.
            ColorStateManager.hitWhite(second, wearer, wearer, red, BaseColor.RED, WHITE, 4.0f, 1);
            // The blow still deals its 4 (1000 → 996). The single black stack is priced by the red
            // part, since RED is the colour passed this time.
            helper.assertTrue(near(second.getHealth(), 996) && paint(second).blackStacks == 1
                            && paint(second).totalStacks() == 0
                            && near(paint(second).blackPower,
                            ColorStateManager.worth(BaseColor.RED, WHITE.red())),
                    "A white drop of his strikes and leaves one stack of black: " + paint(second).blackPower);

            // A white bolt of his is black to look at.
            dev.torlania.entity.PaintBolt drop = new dev.torlania.entity.PaintBolt(
                    ColorRegistries.BOLT.get(),
                    level);
            // Same setup as the plain bolt above, but created after the belt is on. White on this
            // owner shows as BLACK rather than WHITE.
            drop.configure(wearer, BaseColor.RED, 1.0, 0.0f);
            drop.white(WHITE);
            helper.assertTrue(drop.state() == ColorState.BLACK, "and is black to look at");

            // His own carapace is made of that black too: it readies the same
            // bomb his Carapace always readies.
            ColorStateManager.carapace(wearer, ColorRegistries.CARAPACE.get(), BaseColor.BLUE, WHITE);
            // A carapace cast with white paint on a belted wearer leaves the wearer primed black,
            // with no colour stacks, the carapace flag set and a collapse power priced by the blue
            // part.
            ColorData own = paint(wearer);
            helper.assertTrue(own.isBlack() && own.totalStacks() == 0 && own.carapace
                            && near(own.collapsePower, ColorStateManager.worth(BaseColor.BLUE, WHITE.blue())),
                    "His white Carapace is the bomb his Carapace always is: " + own.collapsePower);

            // The Mad Artist's white is black too.
            own.clear();
            // The Mad Artist is spawned with no AI so that it only serves as an owner for whiten.
            dev.torlania.entity.artist.MadArtist mad = helper.spawn(ColorRegistries.MAD.get(), 3, 2, 3);
            mad.setNoAi(true);
            // The earlier white on "third" is cleared first; otherwise this whiten would land on
            // existing White paint.
            paint(third).clear();
            // The Mad Artist wears no belt, yet its white still lands as one black stack with no
            // colour under it.
            ColorStateManager.whiten(third, mad, red, BaseColor.RED, WHITE, 1);
            helper.assertTrue(paint(third).blackStacks == 1 && paint(third).totalStacks() == 0,
                    "The Mad Artist's white is black too");
            // Removed before the test ends so it does not linger in the test area.
            mad.discard();

            // The belt is taken off again so the mock player's inventory is left empty.
            curios.getStacksHandler("belt").get().getStacks().setStackInSlot(0, ItemStack.EMPTY);

            // All checks here run in the same callback, so success follows directly once they
            // pass.
            helper.succeed();
        });
    }

    // -------------------------------------------------------------------------
    // The Amalgam's Palette
    // -------------------------------------------------------------------------

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void amalgamPaletteCastsWhitePaint(GameTestHelper helper) throws ReflectiveOperationException {
        ServerLevel level = helper.getLevel();
        ColorGameTests.initializeIronConfig(level);
        Husk target = husk(helper, 1.5, 1.5);
        Husk caster = husk(helper, 5.5, 1.5);
        Husk swept = husk(helper, 1.5, 5.5);
        Husk sweeper = husk(helper, 5.5, 5.5);
        Husk counter = husk(helper, 3.5, 3.5);

        // One stack of the palette is used for every container, rarity, tag and modifier check
        // that follows.
        Item item = ColorItems.AMALGAM_PALETTE.get();
        ItemStack stack = new ItemStack(item);

        // The palette is both an Iron's SpellBook with 12 slots and an empty spell container on a
        // fresh stack.
        helper.assertTrue(item instanceof SpellBook book
                        && book.getMaxSpellSlots() == 12
                        && ISpellContainer.isSpellContainer(stack)
                        && ISpellContainer.get(stack).getMaxSpellCount() == 12
                        && ISpellContainer.get(stack).isEmpty(),
                "A 12-slot Iron's spell book, empty");
        // A stack size of 1 means the palette cannot be stacked.
        helper.assertTrue(stack.getMaxStackSize() == 1 && stack.getRarity() == Rarity.EPIC,
                "One to a stack, and epic");
        // Both tags are checked on a fresh stack of the item through the tagged helper.
        helper.assertTrue(tagged(item, "curios:spellbook") && tagged(item, "minecraft:lectern_books"),
                "Goes into the spell book slot and on a lectern");

        // +15% power, +300 mana and a 33% white chance in the spell book slot,
        // and nothing in any other slot.
        CurioBaseItem curio = (CurioBaseItem) item;
        // The modifiers are asked for as if the palette sat in the "spellbook" Curios slot at
        // index 0 on the caster.
        Multimap<Holder<net.minecraft.world.entity.ai.attributes.Attribute>,
                net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers =
                curio.getAttributeModifiers(new SlotContext("spellbook", caster, 0, false, true),
                        TorlaNia.id("test"), stack);
        // Attributes are compared by their held value, not by holder identity, and amounts within
        // 1e-9, so 0.33 matches exactly as written.
        java.util.function.BiPredicate<Holder<net.minecraft.world.entity.ai.attributes.Attribute>, Double> has =
                (attribute, amount) -> modifiers.entries().stream().anyMatch(e ->
                        e.getKey().value() == attribute.value()
                                && Math.abs(e.getValue().amount() - amount) < 1.0E-9);
        // Exactly three modifiers, so anything extra also fails the test.
        helper.assertTrue(has.test(ColorRegistries.POWER, 0.15)
                        && has.test(AttributeRegistry.MAX_MANA, 300.0)
                        && has.test(ColorRegistries.WHITE, 0.33)
                        && modifiers.size() == 3,
                "+15% power, +300 mana, 33% white chance in the spell book slot: " + modifiers.size());
        // The palette grants a white chance and no mix chance.
        helper.assertTrue(modifiers.entries().stream()
                        .noneMatch(e -> e.getKey().value() == ColorRegistries.MIX.get()),
                "and no mix chance: white is what it has instead");
        // The same query for a "ring" slot must return nothing at all.
        helper.assertTrue(curio.getAttributeModifiers(new SlotContext("ring", caster, 0, false, true),
                        TorlaNia.id("test"), stack).isEmpty(),
                "Nothing in any other slot");

        // The Rainbow Palette has no white chance, and nobody has the chance
        // without the Amalgam's Palette.
        Multimap<Holder<net.minecraft.world.entity.ai.attributes.Attribute>,
                net.minecraft.world.entity.ai.attributes.AttributeModifier> old =
                ((CurioBaseItem) ColorItems.RAINBOW_PALETTE.get()).getAttributeModifiers(
                        new SlotContext("spellbook", caster, 0, false, true), TorlaNia.id("test"),
                        new ItemStack(ColorItems.RAINBOW_PALETTE.get()));
        // The older palette's modifiers are fetched the same way and must hold no white-chance
        // modifier.
        helper.assertTrue(old.entries().stream()
                        .noneMatch(e -> e.getKey().value() == ColorRegistries.WHITE.get()),
                "The Rainbow Palette has no white chance");
        // The attribute exists on a plain husk at its default value, and whiteChance reads it as
        // 0.
        helper.assertTrue(ColorRegistries.whiteChance(caster) == 0
                        && caster.getAttribute(ColorRegistries.WHITE) != null,
                "Nobody has the chance without the palette");

        // At a 33% chance about one cast in three is white: six hundred casts,
        // with a wide margin for chance.
        BaseColorSpell red = ColorRegistries.RED.get();
        // The chance is set on the base value directly, so no palette is needed for the count.
        counter.getAttribute(ColorRegistries.WHITE).setBaseValue(0.33);
        // The counter looks straight up, away from the other husks.
        counter.lookAt(EntityAnchorArgument.Anchor.EYES,
                counter.getEyePosition().add(0.0, 5.0, 0.0));
        // Counts drops that came out white.
        int white = 0;
        final int casts = 600;
        for (int i = 0; i < casts; i++) {
            // All 600 casts run within this one tick, so every drop is still within 3 blocks of
            // the counter when they are gathered just below.
            red.onCast(level, 1, counter, CastSource.SPELLBOOK, new MagicData(true));
        }
        List<PaintBolt> drops = level.getEntitiesOfClass(PaintBolt.class,
                counter.getBoundingBox().inflate(3), b -> b.getOwner() == counter);
        // Every cast must have made exactly one bolt, or the count below would be out of 600.
        helper.assertTrue(drops.size() == casts, "(six hundred drops)");
        for (PaintBolt drop : drops) {
            if (drop.isWhite()) white++;
            // Each drop is discarded once counted so none of them flies on into the rest of the
            // test.
            drop.discard();
        }
        // 600 × 0.33 = 198 expected. The window 152–244 is 198 ± 46, about four standard
        // deviations (√(600 × 0.33 × 0.67) ≈ 11.5), so a correct chance should almost never fail
        // it.
        helper.assertTrue(white >= 152 && white <= 244,
                "One cast in three is white: " + white + " of " + casts);

        // With white and mix both certain, every cast is white, with nothing
        // mixed into it.
        for (Husk h : List.of(caster, sweeper)) {
            // Both chances are set to 1 on the caster and the sweeper, so white must win over mix
            // every time.
            h.getAttribute(ColorRegistries.WHITE).setBaseValue(1.0);
            h.getAttribute(ColorRegistries.MIX).setBaseValue(1.0);
        }

        // Each caster aims at its own target's eyes; the effects are checked ten ticks later, once
        // the projectiles have arrived.
        caster.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        sweeper.lookAt(EntityAnchorArgument.Anchor.EYES, swept.getEyePosition());
        // A level 2 cast; the checks in the delayed callback price it as UNCOMMON.
        red.onCast(level, 2, caster, CastSource.SPELLBOOK, new MagicData(true));
        List<PaintBolt> thrown = level.getEntitiesOfClass(PaintBolt.class,
                caster.getBoundingBox().inflate(2), b -> b.getOwner() == caster);
        // second() is null, so no second colour was mixed in even with the mix chance at 1.
        helper.assertTrue(thrown.size() == 1 && thrown.get(0).isWhite()
                        && thrown.get(0).state() == ColorState.WHITE && thrown.get(0).second() == null,
                "A white drop, with nothing mixed into it");

        // Broad Stroke sweeps white as well.
        sweeper.setData(ColorRegistries.LAST_COLOR, BaseColor.GREEN.ordinal());
        // Broad Stroke is cast right after LAST_COLOR is set to GREEN on the sweeper.
        ColorRegistries.BROAD.get().onCast(level, 1, sweeper,
                CastSource.SPELLBOOK, new MagicData(true));
        List<PaintArc> arcs = level.getEntitiesOfClass(PaintArc.class,
                sweeper.getBoundingBox().inflate(3), a -> a.getOwner() == sweeper);
        // One arc, flagged white and showing WHITE.
        helper.assertTrue(arcs.size() == 1 && arcs.get(0).isWhite()
                        && arcs.get(0).state() == ColorState.WHITE,
                "Broad Stroke sweeps white");

        // Paint Spray sprays white when the chance comes up: once at 33%, and
        // once with the chance certain.
        ColorRegistries.SPRAY_SPELL.get().onCast(level, 1, counter,
                CastSource.SPELLBOOK, new MagicData(true));
        // The first spray above used the 0.33 chance; from here the chance is certain, so at least
        // one of the two sprays must be white.
        counter.getAttribute(ColorRegistries.WHITE).setBaseValue(1.0);
        ColorRegistries.SPRAY_SPELL.get().onCast(level, 1, counter,
                CastSource.SPELLBOOK, new MagicData(true));
        List<PaintSpray> sprays = level.getEntitiesOfClass(PaintSpray.class,
                counter.getBoundingBox().inflate(3), sp -> sp.getOwner() == counter);
        // Only the white sprays are required to show WHITE; the first one may have been either.
        helper.assertTrue(sprays.size() == 2 && sprays.stream().filter(PaintSpray::isWhite).count() >= 1
                        && sprays.stream().filter(PaintSpray::isWhite).allMatch(c -> c.state() == ColorState.WHITE),
                "Paint Spray sprays white when the chance comes up: " + sprays.size());

        // What the white spray touches gets a stack of every colour at once;
        // a second touch only strikes, and White stays White.
        java.lang.reflect.Method touch = PaintSpray.class.getDeclaredMethod("onHitEntity",
                net.minecraft.world.phys.EntityHitResult.class);
        // The hit handler is declared on PaintSpray but not public, so reflection makes it
        // callable on a husk without waiting for a real collision.
        touch.setAccessible(true);
        // A fresh husk, so the spray's effect is not mixed with earlier paint.
        Husk sprayed = husk(helper, 3.5, 5.5);
        PaintSpray whiteSpray = sprays.stream().filter(PaintSpray::isWhite).findFirst().get();
        // The first touch deals damage and lays one stack of each colour.
        touch.invoke(whiteSpray, new net.minecraft.world.phys.EntityHitResult(sprayed));
        helper.assertTrue(paint(sprayed).state() == ColorState.WHITE && paint(sprayed).totalStacks() == 3
                        && sprayed.getHealth() < 1000,
                "What the white spray touches is White, a stack of each: " + paint(sprayed).totalStacks());
        // The hurt cooldown is cleared so the second touch is not absorbed by it.
        sprayed.invulnerableTime = 0;
        touch.invoke(whiteSpray, new net.minecraft.world.phys.EntityHitResult(sprayed));
        // Unlike a second white hit in the first test, a second touch of the same spray leaves
        // White as White, with still three stacks.
        helper.assertTrue(paint(sprayed).state() == ColorState.WHITE && !paint(sprayed).isBlack()
                        && paint(sprayed).totalStacks() == 3,
                "Between two stacks the spray only strikes: White stays White");
        // The sprays are discarded so they don't keep touching things during the wait.
        sprays.forEach(Entity::discard);

        // Ten ticks give the bolt and the arc time to reach their targets.
        helper.runAfterDelay(10, () -> {
            // Read only now because the bolt lands during the wait.
            ColorData d = paint(target);
            helper.assertTrue(d.state() == ColorState.WHITE && d.totalStacks() == 3 && !d.isBlack(),
                    "The stroke's target is White, a stack of each: " + d.state() + " x" + d.totalStacks());
            for (BaseColor color : BaseColor.values()) {
                // Each colour's strength must equal the red spell's potency for that colour at
                // UNCOMMON for this caster.
                helper.assertTrue(near(d.component(color).sum(),
                                red.potency(color, SpellRarity.UNCOMMON, caster)),
                        color + " at the strength the cast gives it");
            }
            // Health must have dropped by the spell's damage exactly once; white paint adds no
            // second blow.
            helper.assertTrue(near(target.getHealth(), 1000 - red.damage(SpellRarity.UNCOMMON, caster)),
                    "The stroke's own damage, once: " + target.getHealth());
            // A white cast does not overwrite the stored colour with anything other than red.
            helper.assertTrue(caster.getData(ColorRegistries.LAST_COLOR) == BaseColor.RED.ordinal(),
                    "The remembered colour is still the spell's own");

            // Six stacks mean two of each colour, as with the two-stack white hit in the first
            // test.
            ColorData e = paint(swept);
            helper.assertTrue(e.state() == ColorState.WHITE && e.totalStacks() == 6,
                    "Broad Stroke's is White with two stacks of each: " + e.totalStacks());

            // LAST_COLOR is set to BLUE first; the carapace then still comes out white because the
            // caster's chance is 1.
            caster.setData(ColorRegistries.LAST_COLOR, BaseColor.BLUE.ordinal());
            ColorRegistries.CARAPACE.get().onCast(level, 1, caster,
                    CastSource.SPELLBOOK, new MagicData(true));
            // The carapace on the caster itself is White with three stacks and the carapace flag.
            helper.assertTrue(paint(caster).totalStacks() == 3 && paint(caster).state() == ColorState.WHITE
                            && paint(caster).carapace,
                    "The Carapace comes out white as well");
            // All delayed checks run in this one callback, so success follows them directly.
            helper.succeed();
        });
    }

    @GameTest(template = "empty", timeoutTicks = 100)
    public static void rainbowPaletteTakesInTheAmalgamsWhite(GameTestHelper helper) {
        // No template is placed for most of this test; the palette and the White alone must make
        // the recipe.
        ServerLevel level = helper.getLevel();
        ColorGameTests.initializeIronConfig(level);
        // A mock player provides the inventory the menu needs and is the one who takes the result.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        // Menu container id 0, with its block access at relative (3, 2, 3) in this test's level.
        SmithingMenu menu = new SmithingMenu(0, player.getInventory(),
                ContainerLevelAccess.create(level, helper.absolutePos(new BlockPos(3, 2, 3))));

        // A Rainbow Palette, with three spells already in it.
        ItemStack palette = new ItemStack(ColorItems.RAINBOW_PALETTE.get());
        // Container contents are changed on a mutable copy and then written back with
        // ISpellContainer.set.
        ISpellContainerMutable written =
                ISpellContainer.get(palette).mutableCopy();
        // Spells go in at indices 0, 5 and 11 with levels 3, 2 and 4, so the result can be checked
        // for both slot position and level.
        written.addSpellAtIndex(ColorRegistries.RED.get(), 3, 0, false);
        written.addSpellAtIndex(ColorRegistries.BROAD.get(), 2, 5, false);
        written.addSpellAtIndex(ColorRegistries.CARAPACE.get(), 4, 11, false);
        // Without this write the palette would still hold no spells.
        ISpellContainer.set(palette, written.toImmutable());

        // The White itself is an ordinary item that stacks.
        ItemStack white = new ItemStack(ColorItems.AMALGAM_WHITE.get());
        // A stack size of 64 shows the White stacks like an ordinary item, unlike the palette.
        helper.assertTrue(white.getRarity() == Rarity.EPIC && white.getMaxStackSize() == 64,
                "The Amalgam's White is an ordinary item that stacks");

        // The table takes the palette for a base, and the White for an
        // addition -- and nothing else.
        Slot base = menu.getSlot(1);
        // Smithing menu slots are 0 template, 1 base, 2 addition, 3 result.
        Slot addition = menu.getSlot(2);
        // The template slot is checked below to accept neither item.
        Slot template = menu.getSlot(0);
        // The result slot is refreshed whenever an input slot changes, so reading it right after
        // each set shows the new result.
        Slot result = menu.getSlot(3);
        // mayPlace checks each slot's own filter for the item.
        helper.assertTrue(base.mayPlace(palette) && addition.mayPlace(white),
                "The table takes the palette for a base and the White for an addition");
        // Each item is refused by the two slots it does not belong in.
        helper.assertTrue(!base.mayPlace(white) && !addition.mayPlace(palette)
                        && !template.mayPlace(white) && !template.mayPlace(palette),
                "and neither of them anywhere else");

        // A palette alone is not a recipe for anything.
        base.set(palette.copy());
        // With no addition there is no recipe, so the result stays empty.
        helper.assertTrue(result.getItem().isEmpty(), "A palette alone gives nothing");

        // Palette and White, with no template, give the Amalgam's Palette,
        // carrying what was in the one that was put in.
        addition.set(white.copyWithCount(3));
        // Three Whites are in the addition slot, but the result is a single palette.
        ItemStack made = result.getItem();
        // One palette out, even with three Whites in.
        helper.assertTrue(made.is(ColorItems.AMALGAM_PALETTE.get()) && made.getCount() == 1,
                "Palette and White, with no template: the Amalgam's Palette. Got " + made);
        // The spell container is read from the made stack itself, not from the input.
        ISpellContainer kept = ISpellContainer.get(made);
        // Twelve slots and three active spells, the same three written in above.
        helper.assertTrue(kept != null && kept.getMaxSpellCount() == 12 && kept.getActiveSpellCount() == 3,
                "It has its twelve slots and the three spells: "
                        + (kept == null ? null : kept.getActiveSpellCount()));
        // Each spell keeps both its slot index and its level through the recipe.
        helper.assertTrue(kept.getSpellAtIndex(0).getSpell() == ColorRegistries.RED.get()
                        && kept.getSpellAtIndex(0).getLevel() == 3
                        && kept.getSpellAtIndex(5).getSpell() == ColorRegistries.BROAD.get()
                        && kept.getSpellAtIndex(5).getLevel() == 2
                        && kept.getSpellAtIndex(11).getSpell() == ColorRegistries.CARAPACE.get()
                        && kept.getSpellAtIndex(11).getLevel() == 4,
                "each in its slot at its level");

        // With a template in, nothing is made.
        template.set(new ItemStack(ColorItems.COLOR_RUNE.get()));
        // Any template at all, here a colour rune, stops the recipe.
        helper.assertTrue(result.getItem().isEmpty(), "Not with a template");
        // Clearing the template again restores the result, showing the template alone was what
        // stopped it.
        template.set(ItemStack.EMPTY);
        // The result reappears as soon as the template slot is empty.
        helper.assertTrue(result.getItem().is(ColorItems.AMALGAM_PALETTE.get()), "(and again without)");

        // Taking it uses up the palette and one White.
        helper.assertTrue(result.mayPickup(player), "It can be taken");
        // onTake is given a copy of the result, as a real pickup would carry it. It uses up the
        // base and one White: 3 → 2.
        result.onTake(player, result.getItem().copy());
        helper.assertTrue(base.getItem().isEmpty()
                        && addition.getItem().is(ColorItems.AMALGAM_WHITE.get())
                        && addition.getItem().getCount() == 2,
                "Taking it uses up the palette and one White");

        // Nothing comes of any other base, or of another addition.
        for (ItemStack wrong : List.of(new ItemStack(Items.BOOK),
                new ItemStack(ColorItems.AMALGAM_PALETTE.get()),
                new ItemStack(ColorItems.GREAT_BRUSH.get()))) {
            // Each wrong base is tried with the two remaining Whites still in the addition slot;
            // an Amalgam's Palette itself is one of the refused bases.
            base.set(wrong);
            helper.assertTrue(result.getItem().isEmpty(), "Not out of " + wrong);
        }
        // A fresh palette copy goes back in as base, since onTake emptied that slot.
        base.set(palette.copy());
        // With the right base, Wonder Paint in place of the White makes nothing.
        addition.set(new ItemStack(ColorItems.WONDER_PAINT.get()));
        helper.assertTrue(result.getItem().isEmpty(), "Not with Wonder Paint for the White");

        // All checks here are immediate, so the test succeeds at once.
        helper.succeed();
    }

    // -------------------------------------------------------------------------
    // Everything else
    // -------------------------------------------------------------------------

    /**
     * The Amalgam goes for any creature but its own kind: with no player about,
     * first the nearest one, a cow, and with the cow gone, the husk.
     */
    @GameTest(template = "arena", batch = "amalgam_prey", timeoutTicks = 400)
    public static void amalgamGoesForAnyCreature(GameTestHelper helper)
            throws ReflectiveOperationException {
        // The arena template is used here, in its own batch.
        ServerLevel level = helper.getLevel();
        ColorGameTests.initializeIronConfig(level);
        // Amalgams left within 40 blocks of the arena centre are discarded first, so only the two
        // spawned below take part.
        for (ColorfulAmalgam old : level.getEntitiesOfClass(ColorfulAmalgam.class,
                new net.minecraft.world.phys.AABB(helper.absolutePos(new BlockPos(10, 2, 10))).inflate(40.0))) {
            old.discard();
        }

        // The boss starts at (4, 2, 10). The cow is 8 blocks away, the still kin about 8.6, and
        // the husk at (17.5, 4.5) about 14.6, so the cow is the nearest creature it may target.
        ColorfulAmalgam boss = helper.spawn(ColorRegistries.AMALGAM.get(), 4, 2, 10);
        ColorfulAmalgam kin = helper.spawn(ColorRegistries.AMALGAM.get(), 9, 2, 17);
        // The kin has no AI, so it neither moves nor targets anything itself.
        kin.setNoAi(true);

        // The cow has no AI and 1000 health, so it stays put and lasts through the boss's attacks.
        Cow cow = helper.spawn(EntityType.COW, 12, 2, 10);
        cow.setNoAi(true);
        cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0);
        cow.setHealth(1000.0f);
        Husk husk = husk(helper, 17.5, 4.5);

        // prey must accept both marks and refuse both Amalgams, the boss itself included.
        helper.assertTrue(ColorfulAmalgam.prey(cow) && ColorfulAmalgam.prey(husk)
                        && !ColorfulAmalgam.prey(kin) && !ColorfulAmalgam.prey(boss),
                "Any creature is its prey but its own kind");
        // At spawn, before any tick, the boss has no target.
        helper.assertTrue(boss.getTarget() == null, "(it is after nothing yet)");

        // targetType is not public on NearestAttackableTargetGoal, so it is read through
        // reflection to learn which class each targeting goal looks for.
        java.lang.reflect.Field kind = net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal.class
                .getDeclaredField("targetType");
        kind.setAccessible(true);
        // -1 marks "no such goal found", which the assertion below rejects.
        int players = -1;
        int creatures = -1;
        // Only NearestAttackableTargetGoal entries are looked at; every other goal is skipped.
        for (var goal : boss.targetSelector.getAvailableGoals()) {
            if (!(goal.getGoal() instanceof net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<?> n)) {
                continue;
            }
            // A lower priority number runs first in a GoalSelector, so players must get the
            // smaller number.
            if (kind.get(n) == Player.class) players = goal.getPriority();
            if (kind.get(n) == Mob.class) creatures = goal.getPriority();
        }
        // Both goals must exist, and the player goal must come first.
        helper.assertTrue(players >= 0 && creatures >= 0 && players < creatures,
                "It looks for a player before it looks for any other creature: " + players + ", " + creatures);

        // Moves forward only, from 0 to 1 to 2; the default case does nothing once it reaches 2.
        int[] stage = {0}; // 0 before the cow, 1 before the husk, 2 after that
        // Ticks since the last change of stage, reset when the cow is picked.
        int[] since = {0};
        // Runs every tick until the test ends, healing the living marks and resetting their paint,
        // so the boss's attacks never kill them and they stay valid targets.
        helper.onEachTick(() -> {
            since[0]++;
            for (LivingEntity mark : List.of(cow, husk)) {
                // The cow is no longer alive once discarded, so from then on only the husk is
                // healed.
                if (mark.isAlive()) {
                    mark.setHealth(mark.getMaxHealth());
                }
                ColorStateManager.desaturate(mark);
                paint(mark).grayUntil = 0L;
            }
            // Checked on every tick, in every stage.
            helper.assertTrue(boss.getTarget() != kin, "It never goes for another Amalgam");

            switch (stage[0]) {
                case 0 -> {
                    // The boss has 150 ticks from the start to choose a target.
                    if (boss.getTarget() == null) {
                        helper.assertTrue(since[0] < 150, "It finds something to go for");
                        return;
                    }
                    helper.assertTrue(boss.getTarget() == cow, "With no player about it goes for the nearest creature, a cow: "
                            + boss.getTarget());
                    since[0] = 0;
                    stage[0] = 1;
                }
                case 1 -> {
                    // For 20 ticks after choosing the cow it must not switch.
                    if (since[0] < 20) {
                        helper.assertTrue(boss.getTarget() == cow, "It keeps to its cow");
                        return;
                    }
                    // The cow is removed at exactly tick 20 after the switch, once.
                    if (since[0] == 20) {
                        cow.discard();
                    }
                    // The husk is the only prey left, so a switch to it ends the tracking.
                    if (boss.getTarget() == husk) {
                        stage[0] = 2;
                        return;
                    }
                    // The husk must be chosen within 250 ticks of the stage starting. With the 150
                    // ticks of stage 0, that is 400 in the worst case, the test's limit.
                    helper.assertTrue(since[0] < 250, "With the cow gone it goes for the husk: "
                            + boss.getTarget());
                }
                default -> {
                }
            }
        });
        // succeedWhen retries this check every tick until it passes. The cleanup only runs once
        // stage 2 is reached, removing the fighters and whatever bolts, items and portraits are
        // left near the arena.
        helper.succeedWhen(() -> {
            helper.assertTrue(stage[0] == 2, "It has gone for a cow, and then for a husk (stage " + stage[0] + ")");
            for (Entity left : level.getEntitiesOfClass(Entity.class, helper.getBounds().inflate(3),
                    e -> e instanceof ColorfulAmalgam || e instanceof Husk || e instanceof Cow
                            || e instanceof dev.torlania.entity.PaintBolt
                            || e instanceof net.minecraft.world.entity.item.ItemEntity
                            || e instanceof dev.torlania.entity.PortraitEntity)) {
                left.discard();
            }
        });
    }
}
