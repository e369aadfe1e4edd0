/*
 * GameTests that check the mod's artist mobs: the spells they know, their gear and attributes, how
 * they fight, how a group reacts to one blow, what they trade, the items crafted for their school
 * and the generated Workshop. Almost every test calls prepare first, which builds Iron's spell
 * config and discards artists left within 128 blocks of the test origin. Artists are then spawned
 * through artist() so they are finalized as structure spawns would be. Private state is read by
 * reflection: the WizardAttackGoal's spell lists and the SpellConfigManager's config map. Checks
 * that must wait for ticks run in runAfterDelay, onEachTick or succeedWhen lambdas, and these
 * share state through one-element arrays because lambdas can only capture effectively final
 * locals.
 */
package dev.torlania.gametest;

import com.google.common.collect.ImmutableMap;

import dev.torlania.TorlaNia;
import dev.torlania.entity.PaintArc;
import dev.torlania.entity.PaintSpray;
import dev.torlania.entity.artist.ApprenticeArtist;
import dev.torlania.entity.artist.ArtistEntity;
import dev.torlania.entity.artist.MasterArtist;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.spell.BaseColorSpell;

import io.redspace.ironsspellbooks.api.config.SpellConfigManager;
import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.entity.mobs.goals.WizardAttackGoal;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.util.UpgradeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class ArtistGameTests {
    /**
     * The slots run from head to feet in the same order as LEATHER, so dressedAsApprentice can
     * pair ARMOR[i] with LEATHER[i] by index.
     */
    private static final EquipmentSlot[] ARMOR = {
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    /**
     * Index-aligned with ARMOR: the helmet goes with HEAD, and so on down to the boots with FEET.
     */
    private static final Item[] LEATHER = {
            Items.LEATHER_HELMET,
            Items.LEATHER_CHESTPLATE,
            Items.LEATHER_LEGGINGS,
            Items.LEATHER_BOOTS
    };

    /**
     * The six dyes whose diffuse colors an apprentice's armour may carry.
     * artistsAreDressedForTheirRank compares them against DYED_COLOR with the alpha byte masked
     * off.
     */
    private static final DyeColor[] PAINTS = {
            DyeColor.RED,
            DyeColor.GREEN,
            DyeColor.BLUE,
            DyeColor.YELLOW,
            DyeColor.CYAN,
            DyeColor.MAGENTA
    };

    /// Iron's config set up, and artists left over from earlier tests cleared
    /// away.
    private static void prepare(GameTestHelper helper) {
        ColorGameTests.initializeIronConfig(helper.getLevel());

        // The box is a one-block AABB at the test's absolute origin, grown by 128 in every
        // direction. Artists from earlier or neighbouring test runs inside that reach are removed,
        // so later counts, targets and alarms only see artists this test spawns.
        var leftovers = helper.getLevel()
                .getEntitiesOfClass(ArtistEntity.class, new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(128));

        for (var artist : leftovers) {
            artist.discard();
        }
    }

    private static <T extends ArtistEntity> T artist(GameTestHelper helper, EntityType<T> type, int x, int z) {
        // The coordinates are relative to the test structure, and y = 2 is used throughout this
        // class for spawns, dummies and players.
        var artist = helper.spawn(type, x, 2, z);

        // Finished as a structure spawn would be.
        artist.finalizeSpawn(helper.getLevel(), helper.getLevel().getCurrentDifficultyAt(artist.blockPosition()), MobSpawnType.STRUCTURE, null);

        return artist;
    }

    /// An artist fights through Iron's WizardAttackGoal; these are its attack and
    /// defense spell lists.
    @SuppressWarnings("unchecked")
    private static List<List<AbstractSpell>> knows(Mob artist) throws ReflectiveOperationException {
        // Takes the first WizardAttackGoal among the mob's registered goals. If the mob has none,
        // orElseThrow throws NoSuchElementException and the test fails there.
        var goal = artist.goalSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal)
                .filter(WizardAttackGoal.class::isInstance)
                .findFirst()
                .orElseThrow();

        var lists = new ArrayList<List<AbstractSpell>>();

        // The order is fixed: index 0 holds the attack spells and index 1 the defense spells, and
        // the callers read them by those indexes.
        for (var name : List.of("attackSpells", "defenseSpells")) {
            var field = WizardAttackGoal.class.getDeclaredField(name);
            // setAccessible lets the reflective read succeed whatever access the declared field
            // has. field.get hands back the goal's own list object, not a copy.
            field.setAccessible(true);
            lists.add((List<AbstractSpell>) field.get(goal));
        }

        return lists;
    }

    /// Artists spawned while Iron's spell config is still empty know the same
    /// spells as those spawned after it is built.
    @GameTest(template = "empty", batch = "artists_early", timeoutTicks = 100)
    public static void artistsLoadedBeforeAnyoneLogsInKnowTheirSpells(GameTestHelper helper) throws ReflectiveOperationException {
        prepare(helper);

        var manager = SpellConfigManager.getInstance();

        // The manager's config field is reached by reflection so that it can be swapped out and
        // then restored.
        var field = SpellConfigManager.class.getDeclaredField("config");
        field.setAccessible(true);

        // The current config map is kept here so that the finally block can put the same object
        // back.
        var config = field.get(manager);
        var school = ColorRegistries.SCHOOL.get();

        // Both are assigned inside the try. If the try throws, finally rethrows, so any code after
        // the block only runs once both have been assigned.
        Mob early;
        Mob master;

        try {
            // Empty the config, as it is before it is built.
            field.set(manager, ImmutableMap.of());
            // The SpellRegistry is reloaded after the swap. The assertion below then checks that
            // the spells have lost their Color Magic school under the empty map.
            SpellRegistry.onConfigReload();

            helper.assertTrue(ColorRegistries.RED.get().getSchoolType() != school
                            && ColorRegistries.PORTRAIT_SPELL.get().getSchoolType() != school,
                    "Before its spell config is built, Iron's does not know these spells are Color Magic");

            // Both are spawned with helper.spawn rather than artist(), so finalizeSpawn is not
            // called. Whatever spells they know comes from their state at the moment they are
            // created.
            early = helper.spawn(ColorRegistries.MAD.get(), 3, 2, 3);
            master = helper.spawn(ColorRegistries.MASTER.get(), 5, 2, 3);
        }
        finally {
            // Put the real config back.
            field.set(manager, config);
            // The reload runs inside finally, so the real school assignments come back even when
            // the assertion above fails.
            SpellRegistry.onConfigReload();
        }

        // The school must hold exactly fourteen spells again. That is the same count
        // artistsAreDressedForTheirRank relies on.
        helper.assertTrue(ColorRegistries.RED.get().getSchoolType() == school
                && SpellRegistry.getSpellsForSchool(school).size() == 14,
                "Built again, it does: fourteen spells in the school");

        // This one is spawned only after the real config is restored, and it serves as the
        // reference for the two spawned early.
        var late = helper.spawn(ColorRegistries.MAD.get(), 1, 2, 3);

        // The ones spawned early know the same as the one spawned late.
        for (var artist : List.of(early, master, late)) {
            // Each of the three mobs is checked: two madmen and the master.
            var lists = knows(artist);

            helper.assertTrue(lists.get(0).size() == 8
                            && lists.get(1).equals(List.of(ColorRegistries.CARAPACE.get())),
                    artist.getType().toShortString() + " knows eight spells to attack with and the Carapace: "
                            + lists.get(0).size() + " and " + lists.get(1).size());
            // The eight attack spells are the three strokes plus Broad Stroke, Paint Spray, Dash,
            // Desaturation and Portrait, that is 3 + 5 = 8. DROPLETS must be absent.
            helper.assertTrue(lists.get(0).containsAll(ApprenticeArtist.strokes())
                            && lists.get(0).contains(ColorRegistries.BROAD.get())
                            && lists.get(0).contains(ColorRegistries.SPRAY_SPELL.get())
                            && lists.get(0).contains(ColorRegistries.DASH.get())
                            && lists.get(0).contains(ColorRegistries.DESATURATION.get())
                            && lists.get(0).contains(ColorRegistries.PORTRAIT_SPELL.get())
                            && !lists.get(0).contains(ColorRegistries.DROPLETS.get()),
                    "The strokes, Broad Stroke, Paint Spray, Flourish, Desaturation and the Portrait; the rain is not one of them");

            // Each is discarded once checked, so no artist from this test is left in the level.
            artist.discard();
        }

        helper.succeed();
    }

    private static Husk dummy(GameTestHelper helper, int x, int z) {
        // The husk spawns at y = 2 relative to the test origin.
        var husk = helper.spawn(EntityType.HUSK, x, 2, z);

        // Stands in the paint, soaks it up. Nothing else.
        husk.setNoAi(true);
        husk.setNoGravity(true);
        // Max health is raised before setHealth, because vanilla clamps health to the maximum; in
        // the other order the health would stop at the husk's default maximum. With 1000 health,
        // any paint damage shows as health below 1000 without killing the husk.
        husk.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        // Zero armour means every hit reduces health in full, so the health < 1000 checks notice
        // even weak strokes.
        husk.getAttribute(Attributes.ARMOR).setBaseValue(0);
        husk.setHealth(1000);

        return husk;
    }

    private static Player player(GameTestHelper helper, GameType mode, double x, double z) {
        // A mock player in the given game mode. Its game mode decides whether its blows count, as
        // oneBlowTurnsTheWholeWorkshop checks.
        var player = helper.makeMockPlayer(mode);
        // x and z are relative to the test structure and are turned into world coordinates. For
        // example, 1.5, 5.5 is the centre of block (1, 5).
        player.setPos(helper.absoluteVec(new Vec3(x, 2, z)));
        return player;
    }

    private static boolean tagged(Item item, String tag) {
        // The tag string is parsed as namespace:path, and membership is tested on a fresh one-item
        // stack of the item.
        return new ItemStack(item).is(TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)));
    }

    /// Dyed leather in every armour slot and a dye in the main hand.
    private static boolean dressedAsApprentice(ApprenticeArtist artist) {
        // Returns false at the first slot whose item is not the matching leather piece, or whose
        // piece carries no DYED_COLOR component.
        for (int i = 0; i < 4; i++) {
            var piece = artist.getItemBySlot(ARMOR[i]);

            if (!piece.is(LEATHER[i]) || piece.get(DataComponents.DYED_COLOR) == null) {
                return false;
            }
        }

        // Any DyeItem in the main hand counts, whatever its color.
        return artist.getMainHandItem().getItem() instanceof DyeItem;
    }

    /// The Artist's Garb, the Great Brush in the main hand and the Rainbow
    /// Palette in the other.
    private static boolean dressedAsMaster(MasterArtist artist) {
        // All four garb pieces and both hands must match; one wrong slot makes the whole check
        // false.
        return artist.getItemBySlot(EquipmentSlot.HEAD).is(ColorItems.ARTIST_HELMET.get())
                && artist.getItemBySlot(EquipmentSlot.CHEST).is(ColorItems.ARTIST_CHESTPLATE.get())
                && artist.getItemBySlot(EquipmentSlot.LEGS).is(ColorItems.ARTIST_LEGGINGS.get())
                && artist.getItemBySlot(EquipmentSlot.FEET).is(ColorItems.ARTIST_BOOTS.get())
                && artist.getMainHandItem().is(ColorItems.GREAT_BRUSH.get())
                && artist.getOffhandItem().is(ColorItems.RAINBOW_PALETTE.get());
    }

    /// Gear, spells, category, health and loot of the apprentice and the master.
    @GameTest(template = "empty", batch = "artists_dress", timeoutTicks = 100)
    public static void artistsAreDressedForTheirRank(GameTestHelper helper) {
        prepare(helper);

        // The apprentice is at (2, 2) and the master at (4, 4). Both stay within the 6-block drop
        // search around (3, 2, 3) used further down.
        var artist = artist(helper, ColorRegistries.APPRENTICE.get(), 2, 2);
        var master = artist(helper, ColorRegistries.MASTER.get(), 4, 4);

        helper.assertTrue(dressedAsApprentice(artist),
                "Dyed leather from head to foot and a dye in hand");

        // Every piece is one of the six paints, and no two neighbouring pieces
        // are alike.
        int previous = -1;

        for (var slot : ARMOR) {
            // get(DYED_COLOR) cannot return null here, because the dressedAsApprentice assertion
            // above has already failed the test for any piece without a color.
            int color = artist.getItemBySlot(slot).get(DataComponents.DYED_COLOR).rgb();

            boolean paint = false;

            for (var dye : PAINTS) {
                // The mask keeps the low 24 RGB bits of the ARGB diffuse color, so it can be
                // compared with rgb(), which holds no alpha.
                paint |= (dye.getTextureDiffuseColor() & 0xffffff) == color;
            }

            helper.assertTrue(paint, "Every piece is dyed one of the six paints, got " + Integer.toHexString(color));
            // previous starts at -1, which no 24-bit color equals, so the helmet always passes.
            // Each later piece is compared only with the piece directly above it, so red, green,
            // red, green passes.
            helper.assertTrue(color != previous, "Neighbouring pieces differ: the armour is motley");

            previous = color;
        }

        // List.equals also checks the order: red, then green, then blue.
        helper.assertTrue(ApprenticeArtist.strokes().equals(List.of(
                        ColorRegistries.RED.get(),
                        ColorRegistries.GREEN.get(),
                        ColorRegistries.BLUE.get()
                )),
                "An apprentice knows the three plain strokes and nothing else");

        helper.assertTrue(dressedAsMaster(master),
                "The Artist's Garb, the Great Brush in the main hand, the Rainbow Palette in the other");

        // The mix chance is the base value of the master's own attribute.
        helper.assertTrue(Math.abs(master.getAttributeBaseValue(ColorRegistries.MIX) - 0.33) < 1e-9,
                "The palette's mix chance is the master's own: a mob has no book slot");

        // The master casts every spell of the school but five, each once, from
        // his two lists.
        var school = new HashSet<>(SpellRegistry.getSpellsForSchool(ColorRegistries.SCHOOL.get()));
        var repertoire = MasterArtist.repertoire();
        var cast = new HashSet<>(repertoire.get(0));

        cast.addAll(repertoire.get(1));

        // The two lists together hold nine entries and their union also holds nine. So no spell
        // appears twice in one list or in both lists.
        helper.assertTrue(school.size() == 14
                        && repertoire.get(0).size() + repertoire.get(1).size() == 9
                        && cast.size() == 9,
                "Fourteen spells in the school, and the master casts nine of them, each once: " + cast.size());

        // What remains is the school minus what he casts, 14 - 9 = 5 spells, compared by name
        // below.
        school.removeAll(cast);

        // mobCastable is checked only for DROPLETS, SPIRAL and MAW_SPELL. The two strikes are only
        // required to be outside his repertoire.
        helper.assertTrue(school.equals(Set.of(
                ColorRegistries.DROPLETS.get(),
                ColorRegistries.SPIRAL.get(),
                ColorRegistries.MAW_SPELL.get(),
                ColorRegistries.TRUE_STRIKE.get(),
                ColorRegistries.INK_STRIKE.get()
        )) && !ColorRegistries.DROPLETS.get().mobCastable()
                && !ColorRegistries.SPIRAL.get().mobCastable()
                && !ColorRegistries.MAW_SPELL.get().mobCastable(),
                "The ones he does not cast are Black Droplets, Spiraling Despair, Crushing Maw and the two blades' strikes");

        helper.assertTrue(repertoire.get(1).equals(List.of(ColorRegistries.CARAPACE.get())),
                "Color Carapace is his defence");

        helper.assertTrue(repertoire.get(0).contains(ColorRegistries.BROAD.get())
                        && repertoire.get(0).contains(ColorRegistries.SPRAY_SPELL.get()),
                "The rest is attack");

        helper.assertTrue(repertoire.get(0).contains(ColorRegistries.DESATURATION.get())
                        && repertoire.get(0).contains(ColorRegistries.PORTRAIT_SPELL.get())
                        && repertoire.get(0).contains(ColorRegistries.DASH.get()),
                "Spells added to the school later are his without a line changed in him");

        // Both of them are MISC mobs with a spawn egg.
        for (var type : List.of(ColorRegistries.APPRENTICE.get(), ColorRegistries.MASTER.get())) {
            // SpawnEggItem.byId returns null when no spawn egg is registered for the type, so a
            // missing egg fails this check.
            helper.assertTrue(type.getCategory() == MobCategory.MISC
                            && SpawnEggItem.byId(type) != null,
                    "Not a monster for the mob cap; has a spawn egg");
        }

        // A squared distance of 1e9 is far beyond any despawn range, so a false result means they
        // are kept however far away the player is.
        helper.assertTrue(!master.removeWhenFarAway(1e9) && !artist.removeWhenFarAway(1e9)
                        && !master.guardsBlocks() && !artist.guardsBlocks(),
                "They never despawn and do not mind their chests being opened");
        // These are exact comparisons against max health, which includes any modifiers already
        // applied at this point.
        helper.assertTrue(master.getMaxHealth() == 80 && artist.getMaxHealth() == 30,
                "Health");

        // The slayer is a survival player, so the kill below is credited to a player.
        var slayer = player(helper, GameType.SURVIVAL, 1.5, 5.5);

        // These checks run three ticks after spawning, once the gear the master holds and wears
        // has had ticks to apply its attributes.
        helper.runAfterDelay(3, () -> {
            // The brush works in his hand: his strokes burst wide.
            helper.assertTrue(Math.abs(ColorRegistries.area(master) - 1.3) < 1e-6
                            && BaseColorSpell.burstRadius(master) > 0,
                    "The brush works in his hand: his strokes burst");

            helper.assertTrue(master.getAttributeValue(ColorRegistries.POWER) > 1.15,
                    "Brush and garb add to his spell power");

            helper.assertTrue(BaseColorSpell.burstRadius(artist) == 0,
                    "An apprentice's stroke hits one creature");

            artist.discard();

            // 10000 damage is far above his 80 maximum health, so a single call kills him. The
            // player damage source is what makes his kill count as a player kill.
            master.hurt(helper.getLevel().damageSources().playerAttack(slayer), 10000);

            helper.assertTrue(master.isDeadOrDying(), "Killed by a player");
        });

        // His drops: a scroll of the school and Wonder Paint, but nothing he
        // wore or held.
        helper.runAfterDelay(30, () -> {
            // Items are searched within 6 blocks of (3, 2, 3), which covers the master's spawn
            // point at (4, 2, 4).
            var items = helper.getLevel().getEntitiesOfClass(ItemEntity.class,
                    new AABB(helper.absolutePos(new BlockPos(3, 2, 3))).inflate(6));

            boolean scroll = false;
            boolean paint = false;

            for (var item : items) {
                var stack = item.getItem();

                // Only the brush, the palette, the chestplate and the helmet are checked here;
                // leggings and boots may drop.
                helper.assertTrue(!stack.is(ColorItems.GREAT_BRUSH.get())
                                && !stack.is(ColorItems.RAINBOW_PALETTE.get())
                                && !stack.is(ColorItems.ARTIST_CHESTPLATE.get())
                                && !stack.is(ColorItems.ARTIST_HELMET.get()),
                        "What he wore and held does not drop: " + stack);

                if (stack.is(ItemRegistry.SCROLL.get())) {
                    // A scroll counts only when its first spell belongs to the Color school. A
                    // scroll from another school leaves the flag as it was.
                    scroll |= ISpellContainer.get(stack).getSpellAtIndex(0).getSpell().getSchoolType() == ColorRegistries.SCHOOL.get();
                }

                // |= keeps the flag true once any Wonder Paint stack has been seen.
                paint |= stack.is(ColorItems.WONDER_PAINT.get());

                // Each drop is discarded after it is inspected, so no item entities are left
                // behind.
                item.discard();
            }

            helper.assertTrue(scroll && paint,
                    "His loot table: a scroll of the school and Wonder Paint (scroll " + scroll + ", paint " + paint + ")");

            helper.succeed();
        });
    }

    /// An apprentice and a master each paint their own target, and the artist
    /// standing beside one of the targets is not touched.
    @GameTest(template = "empty", batch = "artists_fight", timeoutTicks = 600)
    public static void artistsFightWithPaint(GameTestHelper helper) {
        prepare(helper);

        // The apprentice at (1, 1) faces its dummy at (1, 5), and the master at (5, 1) faces his
        // at (5, 5), so the two pairs stand four blocks apart.
        var apprentice = artist(helper, ColorRegistries.APPRENTICE.get(), 1, 1);
        var master = artist(helper, ColorRegistries.MASTER.get(), 5, 1);

        var dummyA = dummy(helper, 1, 5);
        var dummyM = dummy(helper, 5, 5);

        // An apprentice without AI, next to the master's target.
        var bystander = artist(helper, ColorRegistries.APPRENTICE.get(), 4, 5);
        bystander.setNoAi(true);

        apprentice.setTarget(dummyA);
        master.setTarget(dummyM);

        // Paint entities are watched within 24 blocks of (3, 2, 3), which covers all five mobs.
        var watched = new AABB(helper.absolutePos(new BlockPos(3, 2, 3))).inflate(24);

        // Index 0 records whether the apprentice has painted its dummy and index 1 the master. An
        // array is used because the tick lambda cannot assign to a local variable.
        boolean[] wet = {false, false};

        helper.onEachTick(() -> {
            // An apprentice has neither Broad Stroke nor Paint Spray in its book.
            for (var arc : helper.getLevel().getEntitiesOfClass(PaintArc.class, watched)) {
                helper.assertTrue(arc.getOwner() != apprentice, "An apprentice does not know Broad Stroke");
            }

            for (var spray : helper.getLevel().getEntitiesOfClass(PaintSpray.class, watched)) {
                helper.assertTrue(spray.getOwner() != apprentice, "An apprentice does not know Paint Spray");
            }

            // The targets are set again on any tick where they have drifted, so each artist keeps
            // attacking only its own dummy.
            if (apprentice.getTarget() != dummyA) {
                apprentice.setTarget(dummyA);
            }

            if (master.getTarget() != dummyM) {
                master.setTarget(dummyM);
            }

            // A dummy counts as painted only when it has lost health and its COLORS data names
            // that artist as the caster. Once true, |= keeps the flag true.
            wet[0] |= dummyA.getHealth() < 1000 && apprentice.getUUID().equals(dummyA.getData(ColorRegistries.COLORS).caster);
            wet[1] |= dummyM.getHealth() < 1000 && master.getUUID().equals(dummyM.getData(ColorRegistries.COLORS).caster);
        });

        // succeedWhen retries these assertions every tick until all pass or the 600-tick timeout
        // ends the test.
        helper.succeedWhen(() -> {
            helper.assertTrue(wet[0], "The apprentice has painted its target");
            helper.assertTrue(wet[1], "The master has painted his");

            // The bystander must be at full health and carry no color stacks at all.
            helper.assertTrue(apprentice.isAlive() && master.isAlive()
                            && bystander.getHealth() == bystander.getMaxHealth()
                            && bystander.getData(ColorRegistries.COLORS).totalStacks() == 0,
                    "Not a drop on the artist standing next to it");
        });
    }

    /// One blow turns the whole Workshop: every artist within earshot takes up
    /// the attacker. Blows from a creative player or another artist start
    /// nothing, and an enemy gets no trade.
    @GameTest(template = "empty", batch = "artists_alarm", timeoutTicks = 100)
    public static void oneBlowTurnsTheWholeWorkshop(GameTestHelper helper) {
        prepare(helper);

        var master = artist(helper, ColorRegistries.MASTER.get(), 3, 3);

        // The crew is the master in the middle and three apprentices at three corners. crew.get(1)
        // to crew.get(3) are the apprentices at (1, 1), (5, 1) and (1, 5).
        var crew = new ArrayList<ArtistEntity>(List.of(
                master,
                artist(helper, ColorRegistries.APPRENTICE.get(), 1, 1),
                artist(helper, ColorRegistries.APPRENTICE.get(), 5, 1),
                artist(helper, ColorRegistries.APPRENTICE.get(), 1, 5)
        ));

        // Moved out of earshot of the others.
        var lazy = artist(helper, ColorRegistries.APPRENTICE.get(), 5, 5);
        lazy.setNoAi(true);
        lazy.setNoGravity(true);
        // The lazy apprentice is moved ALARM_RADIUS + 8 blocks along x and 6 up. No gravity keeps
        // it at that height and no AI keeps it from walking back.
        lazy.setPos(lazy.getX() + ArtistEntity.ALARM_RADIUS + 8, lazy.getY() + 6, lazy.getZ());

        // The husk at (5, 3) has no AI, so it only acts when the test fires mobAttack on its
        // behalf.
        var husk = dummy(helper, 5, 3);

        // Both players stand at (3.5, 5.5). Only their game modes differ.
        var player = player(helper, GameType.SURVIVAL, 3.5, 5.5);
        var friend = player(helper, GameType.CREATIVE, 3.5, 5.5);

        var damage = helper.getLevel().damageSources();

        // Everything below runs in one pass, 20 ticks after spawning, so the order of the steps
        // matters.
        helper.runAfterDelay(20, () -> {
            // Not a target until somebody strikes.
            for (var artist : crew) {
                helper.assertTrue(artist.getTarget() == null
                                && !artist.isHostileTowards(player)
                                && !artist.isAggressive(),
                        "Neutral while nobody touches them");
            }

            // A right click from the survival player opens a trade with the master.
            master.interact(player, InteractionHand.MAIN_HAND);
            helper.assertTrue(master.getTradingPlayer() == player, "And open to trade");
            // Trading is stopped so the next interact starts a fresh trade.
            master.stopTrading();

            // A creative player's blow starts nothing.
            helper.assertTrue(crew.get(1).hurt(damage.playerAttack(friend), 1), "A creative player's blow lands");

            for (var artist : crew) {
                helper.assertTrue(artist.getTarget() == null, "but nobody takes it up");
            }

            // Neither does a blow from another artist.
            crew.get(1).invulnerableTime = 0;
            helper.assertTrue(crew.get(1).hurt(damage.mobAttack(crew.get(2)), 1),
                    "One artist can hurt another");

            for (var artist : crew) {
                helper.assertTrue(artist.getTarget() == null,
                        "but that is no attack on the Workshop");
            }

            // The alliance must hold in both directions between artists, and the husk must not
            // count as an ally.
            helper.assertTrue(master.isAlliedTo(crew.get(1))
                            && crew.get(1).isAlliedTo(master)
                            && !master.isAlliedTo(husk),
                    "Artists are allies of each other and of nobody else");

            // A creature hits one: every artist in earshot goes for it.
            master.invulnerableTime = 0;
            // The master's invulnerability is cleared first for the same reason as above, because
            // he may have been hit earlier in the test.
            helper.assertTrue(master.hurt(damage.mobAttack(husk), 1), "A husk hits the master");

            for (var artist : crew) {
                helper.assertTrue(artist.getTarget() == husk, "Every artist around goes for the husk");
            }

            // The lazy apprentice is farther than ALARM_RADIUS away, so the alarm must not reach
            // it.
            helper.assertTrue(lazy.getTarget() == null, "One out of earshot does not");

            // Trading again when the player strikes.
            master.interact(player, InteractionHand.MAIN_HAND);

            crew.get(3).invulnerableTime = 0;
            // The apprentice at (1, 5) is the one hit, not the master, so the alarm has to spread
            // from the apprentice.
            helper.assertTrue(crew.get(3).hurt(damage.playerAttack(player), 1), "A player hits an apprentice, once and lightly");

            // The whole Workshop knows at once.
            for (var artist : crew) {
                // Both the target and isHostileTowards are checked, for every crew member and
                // straight after a single hurt call.
                helper.assertTrue(artist.getTarget() == player && artist.isHostileTowards(player),
                        "Every artist around turns on the player at once");
            }

            // An enemy gets no trade.
            helper.assertTrue(master.getTradingPlayer() == null, "Trading is over");

            // A right click from the now-hostile player must not open a trade.
            master.interact(player, InteractionHand.MAIN_HAND);

            helper.assertTrue(master.getTradingPlayer() == null, "and he will not trade with an enemy");
            helper.assertTrue(lazy.getTarget() == null && !lazy.isHostileTowards(player), "The one out of earshot still knows nothing");

            // Every artist is discarded before the test succeeds.
            for (var artist : crew) {
                artist.discard();
            }

            lazy.discard();

            helper.succeed();
        });
    }

    /// The apprentice sells six dyes; the master sells Wonder Paint, three
    /// scrolls of the school and sometimes a treasure or a ring, and keeps his
    /// offers when saved.
    @GameTest(template = "empty", batch = "artists_trade", timeoutTicks = 100)
    public static void artistsTrade(GameTestHelper helper) {
        prepare(helper);

        var level = helper.getLevel();

        var apprentice = artist(helper, ColorRegistries.APPRENTICE.get(), 2, 2);

        // Four dyes for an emerald, six colors.
        var sold = new HashSet<Item>();

        // The assertions run per offer, so the first wrong offer is the one named in the failure
        // message.
        for (var offer : apprentice.getOffers()) {
            helper.assertTrue(offer.getResult().getItem() instanceof DyeItem
                            && offer.getResult().getCount() == 4,
                    "Sells dye, four at a time: " + offer.getResult());
            helper.assertTrue(offer.getBaseCostA().is(Items.EMERALD)
                            && offer.getBaseCostA().getCount() == 1
                            && offer.getCostB().isEmpty(),
                    "for one emerald");

            sold.add(offer.getResult().getItem());
        }

        // Six offers with six distinct result items, so no dye is sold twice.
        helper.assertTrue(apprentice.getOffers().size() == 6 && sold.size() == 6,
                "Six different dyes: " + sold.size());

        var buyer = player(helper, GameType.SURVIVAL, 3.5, 3.5);

        // This checks that the apprentice's interact path opens trading, not just that offers
        // exist.
        apprentice.interact(buyer, InteractionHand.MAIN_HAND);
        helper.assertTrue(apprentice.getTradingPlayer() == buyer, "A right click opens the trade");
        // The apprentice is discarded before the many masters are created, which are never added
        // to the level.
        apprentice.discard();

        // Many masters' offers, counted without running them in the world.
        int palettes = 0;
        int brushes = 0;

        // 400 masters are created, enough for the frequency check at the end.
        int lots = 400;

        for (int i = 0; i < lots; i++) {
            // The master is created with create(level) and never added to the level, so it does
            // not tick and is not in the world.
            var master = ColorRegistries.MASTER.get().create(level);

            // The same list is used for the per-offer checks and for the save comparison below.
            var offers = master.getOffers();

            // The first offer is always Wonder Paint.
            var paint = offers.get(0);

            // The emerald cost must be between 5 and 8 inclusive.
            helper.assertTrue(paint.getResult().is(ColorItems.WONDER_PAINT.get())
                            && paint.getBaseCostA().is(Items.EMERALD)
                            && paint.getBaseCostA().getCount() >= 5
                            && paint.getBaseCostA().getCount() <= 8,
                    "Wonder Paint for 5 to 8 emeralds");

            int scrolls = 0;
            int palette = 0;
            int brush = 0;

            // Every offer is sorted into scroll, treasure, ring or otherwise. The Wonder Paint
            // offer lands in the last branch, and passes because it is the same object as paint.
            for (var offer : offers) {
                var result = offer.getResult();

                if (result.is(ItemRegistry.SCROLL.get())) {
                    scrolls++;

                    helper.assertTrue(ISpellContainer.get(result).getSpellAtIndex(0).getSpell().getSchoolType()
                                    == ColorRegistries.SCHOOL.get(),
                            "Only scrolls of the school");
                }
                else if (result.is(ColorItems.RAINBOW_PALETTE.get()) || result.is(ColorItems.GREAT_BRUSH.get())) {
                    if (result.is(ColorItems.GREAT_BRUSH.get())) {
                        brush++;
                    }
                    else {
                        palette++;
                    }

                    // A treasure costs at least 48 emeralds and can be used exactly once.
                    helper.assertTrue(offer.getBaseCostA().is(Items.EMERALD)
                                    && offer.getBaseCostA().getCount() >= 48 && offer.getMaxUses() == 1,
                            "One piece, dear: " + offer.getBaseCostA());
                }
                else if (result.is(ColorItems.RAINBOW_RING.get()) || result.is(ColorItems.FLOWER_RING.get())) {
                    // A ring costs exactly 64 emeralds plus diamonds as the second cost, and can
                    // be used once.
                    helper.assertTrue(offer.getBaseCostA().is(Items.EMERALD)
                                    && offer.getBaseCostA().getCount() == 64
                                    && offer.getCostB().is(Items.DIAMOND) && offer.getMaxUses() == 1,
                            "A ring, very dear: " + offer.getBaseCostA() + " + " + offer.getCostB());
                }
                else {
                    helper.assertTrue(offer == paint, "Nothing else is for sale: " + result);
                }
            }

            // Each master has exactly three scrolls and at most one palette and one brush. The
            // totals are added up for the frequency check.
            helper.assertTrue(scrolls == 3 && palette <= 1 && brush <= 1,
                    "Three scrolls, at most one of each treasure");
            palettes += palette;
            brushes += brush;

            // The offers survive a save and load of the master.
            if (i == 0) {
                var saved = new CompoundTag();
                // saveWithoutId writes the master's data into the tag, and load reads it into a
                // second newly created master.
                master.saveWithoutId(saved);

                var copy = ColorRegistries.MASTER.get().create(level);

                copy.load(saved);

                helper.assertTrue(copy.getOffers().size() == offers.size(),
                        "Offers are saved with the master");

                for (int index = 0; index < offers.size(); index++) {
                    // The offers are compared index by index, on item and components, so their
                    // order must also survive the save.
                    helper.assertTrue(ItemStack.isSameItemSameComponents(copy.getOffers().get(index).getResult(), offers.get(index).getResult()),
                            "and come back the same");
                }
            }
        }

        // 400 × 0.25 = 100 expected of each treasure. With a tolerance of 40, any count from 61 to
        // 139 passes.
        double expected = lots * 0.25f;

        helper.assertTrue(Math.abs(palettes - expected) < 40
                        && Math.abs(brushes - expected) < 40,
                "About one master in four has a palette, one in four a brush: " + palettes + " / " + brushes + " of " + lots);

        helper.succeed();
    }

    private static ItemStack craft(ServerLevel level, List<ItemStack> grid) {
        // The grid is a 3 × 3 row-major list of nine stacks.
        var input = CraftingInput.of(3, 3, grid);

        // When no crafting recipe matches, the result is ItemStack.EMPTY instead of an exception,
        // so callers can test it with is().
        return level.getRecipeManager()
                .getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(recipe -> recipe.value().assemble(input, level.registryAccess()))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * Index 4 is the centre of a row-major 3 × 3 grid; the other eight slots get the ring item.
     */
    private static List<ItemStack> around(Item ring, Item center) {
        var grid = new ArrayList<ItemStack>();

        for (int i = 0; i < 9; i++) {
            grid.add(new ItemStack(i == 4 ? center : ring));
        }

        return grid;
    }

    private static ItemStack first(String tag) {
        // orElseThrow fails when the tag does not exist, and get(0) throws when the tag is empty.
        return new ItemStack(BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)))
                .orElseThrow()
                .get(0));
    }

    private static double power(ItemStack stack) {
        // This sums the amounts of every modifier on Color Spell Power regardless of its
        // operation. The comparison only needs the difference.
        return stack.getAttributeModifiers().modifiers().stream()
                .filter(entry -> entry.attribute().value() == ColorRegistries.POWER.get())
                .mapToDouble(entry -> entry.modifier().amount())
                .sum();
    }

    /// Wonder Paint from eight rare dyes and dragon's breath, the Color Rune from
    /// Wonder Paint, the Color Upgrade Orb from runes, and the Artist's Garb from
    /// a wizard's piece and the rune.
    @GameTest(template = "empty", batch = "artists_items")
    public static void wonderPaintRuneAndOrb(GameTestHelper helper) {
        prepare(helper);

        var level = helper.getLevel();

        var paint = ColorItems.WONDER_PAINT.get();
        var rune = ColorItems.COLOR_RUNE.get();
        var orb = ColorItems.COLOR_UPGRADE_ORB.get();

        // The eight rare dyes around the breath.
        var dyes = List.<Item>of(
                Items.BLACK_DYE, Items.BROWN_DYE, Items.GREEN_DYE, Items.LIME_DYE,
                Items.BLUE_DYE, Items.CYAN_DYE, Items.PURPLE_DYE, Items.GRAY_DYE
        );

        var recipe = new ArrayList<ItemStack>();

        for (var dye : dyes) {
            recipe.add(new ItemStack(dye));
        }

        // Inserting at index 4 shifts the last four dyes one slot later. That gives nine stacks
        // with the breath in the centre.
        recipe.add(4, new ItemStack(Items.DRAGON_BREATH));

        var made = craft(level, recipe);

        // One craft yields four Wonder Paints.
        helper.assertTrue(made.is(paint) && made.getCount() == 4,
                "Dragon's breath in the middle of the eight rare dyes makes four Wonder Paints: " + made);

        // The breath leaves its bottle behind.
        var input = CraftingInput.of(3, 3, recipe);
        // The matching recipe is looked up again because craft only returns the result.
        // orElseThrow fails if the grid no longer matches.
        var leftover = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level).orElseThrow().value().getRemainingItems(input);

        // Exactly one glass bottle remains among the leftovers.
        helper.assertTrue(leftover.stream().filter(stack -> stack.is(Items.GLASS_BOTTLE)).count() == 1,
                "The bottle comes back");

        // Position is nobody's business.
        Collections.swap(recipe, 0, 8);
        // These swaps move dyes only among indexes 0, 1, 6 and 8, so the breath stays at index 4.
        Collections.swap(recipe, 1, 6);

        helper.assertTrue(craft(level, recipe).is(paint), "Which dye lies where does not matter");

        // Replacing the dye at index 0 with white leaves seven of the eight required dyes, so the
        // grid must no longer craft paint.
        recipe.set(0, new ItemStack(Items.WHITE_DYE));

        helper.assertTrue(!craft(level, recipe).is(paint), "But it has to be those eight");

        // Wonder Paint is the school's focus, by our tag and Iron's.
        helper.assertTrue(tagged(paint, "torlania:color_focus")
                        && tagged(paint, "irons_spellbooks:school_focus"),
                "Wonder Paint is the school's focus and fits the Scroll Forge's focus slot");

        // Iron's focus lookup must resolve Wonder Paint to the Color school.
        helper.assertTrue(SchoolRegistry.getSchoolFromFocus(new ItemStack(paint)) == ColorRegistries.SCHOOL.get(),
                "Iron's finds the school by it");

        // ...and plain dye is no longer a focus at all.
        helper.assertTrue(!tagged(Items.RED_DYE, "torlania:color_focus")
                        && SchoolRegistry.getSchoolFromFocus(new ItemStack(Items.RED_DYE)) == null,
                "Plain dye no longer does");

        // Eight Wonder Paints and a blank rune make the rune of the school.
        helper.assertTrue(craft(level, around(paint, ItemRegistry.BLANK_RUNE.get())).is(rune),
                "Eight Wonder Paints around a blank rune: the Color Rune");

        // Membership in Iron's inscribed_rune tag is what is checked here.
        helper.assertTrue(tagged(rune, "irons_spellbooks:inscribed_rune"),
                "A shriving stone blanks it like any rune");

        // Eight runes and an upgrade orb make the orb of color power.
        var crafted = craft(level, around(rune, ItemRegistry.UPGRADE_ORB.get()));

        // The crafted orb must be the color orb, and its UPGRADE_ORB_TYPE component must name
        // COLOR_POWER.
        helper.assertTrue(crafted.is(orb)
                        && ColorItems.COLOR_POWER.equals(crafted.get(ComponentRegistry.UPGRADE_ORB_TYPE)),
                "Eight runes around an upgrade orb: the Color Upgrade Orb");

        // The orb's upgrade type: 5% Color Spell Power on the base value, read
        // from Iron's data registry.
        var holder = level.registryAccess().holder(ColorItems.COLOR_POWER);

        helper.assertTrue(holder.isPresent(), "Its upgrade type is in Iron's data registry");

        var type = holder.get().value();

        // The amount must be 0.05 with the ADD_MULTIPLIED_BASE operation, and the container item
        // must be the orb. A missing container falls back to EMPTY and fails.
        helper.assertTrue(type.attribute().value() == ColorRegistries.POWER.get()
                        && Math.abs(type.amount() - 0.05) < 1e-9
                        && type.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                        && type.containerItem().orElse(ItemStack.EMPTY).is(orb),
                "+5% Color Spell Power, and it knows its orb");

        // Applied to the garb the way the Arcane Anvil applies an upgrade.
        var plain = new ItemStack(ColorItems.ARTIST_CHESTPLATE.get());

        // plain stays unmodified as the baseline for the difference.
        var worn = plain.copy();

        helper.assertTrue(Utils.canBeUpgraded(worn), "The garb takes upgrades");

        // The upgrade goes into the equipment slot that UpgradeUtils picks for the chestplate.
        UpgradeData.getUpgradeData(worn).addUpgrade(worn, holder.get(), UpgradeUtils.getRelevantEquipmentSlot(worn));

        // Exactly one upgrade is recorded, and the summed Color Spell Power rises by exactly 0.05
        // over the unmodified stack.
        helper.assertTrue(UpgradeData.getUpgradeData(worn).getTotalUpgrades() == 1
                        && Math.abs(power(worn) - power(plain) - 0.05) < 1e-9,
                "As the Arcane Anvil applies it: " + power(plain) + " -> " + power(worn));

        // A wizard's piece, the rune and arcane essence make the matching piece
        // of the garb, by hand and on the smithing table.
        var pieces = new String[] {"helmet", "chestplate", "leggings", "boots"};
        // Index-aligned with pieces: the helmet goes with "helmet", and so on.
        var garbs = new Item[] {
                ColorItems.ARTIST_HELMET.get(),
                ColorItems.ARTIST_CHESTPLATE.get(),
                ColorItems.ARTIST_LEGGINGS.get(),
                ColorItems.ARTIST_BOOTS.get()
        };

        for (int i = 0; i < 4; i++) {
            // The first item of Iron's wizard base tag for this piece.
            var base = first("irons_spellbooks:wizard_base_" + pieces[i]);

            // The base, the rune and the arcane essence sit in the top row and the other six slots
            // are empty.
            var byHand = craft(level, List.of(
                    base.copy(), new ItemStack(rune), new ItemStack(ItemRegistry.ARCANE_ESSENCE.get()),
                    ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY,
                    ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
            ));

            // On the smithing table the rune is the template.
            var slots = new SmithingRecipeInput(new ItemStack(rune), base.copy(), new ItemStack(ItemRegistry.ARCANE_ESSENCE.get()));

            // As in craft, no match gives EMPTY, which fails the assertion below instead of
            // throwing.
            var smithed = level.getRecipeManager()
                    .getRecipeFor(RecipeType.SMITHING, slots, level)
                    .map(match -> match.value().assemble(slots, level.registryAccess()))
                    .orElse(ItemStack.EMPTY);

            helper.assertTrue(byHand.is(garbs[i]) && smithed.is(garbs[i]),
                    "Wizard " + pieces[i] + " + Color Rune + arcane essence, by hand and on the smithing table: "
                            + byHand + " / " + smithed);

            // Index 1 is the chestplate, the only piece checked for a spell slot.
            if (i == 1) {
                // The smock is an Iron's spell container either way.
                helper.assertTrue(ISpellContainer.isSpellContainer(byHand)
                                && ISpellContainer.isSpellContainer(smithed),
                        "The smock comes with its spell slot either way");
            }

            // The same base with red, green and blue dye and essence must not produce the garb
            // piece.
            var oldRecipe = craft(level, List.of(
                    base.copy(), new ItemStack(Items.RED_DYE), new ItemStack(Items.GREEN_DYE),
                    new ItemStack(Items.BLUE_DYE), new ItemStack(ItemRegistry.ARCANE_ESSENCE.get()),
                    ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY
            ));

            helper.assertTrue(!oldRecipe.is(garbs[i]),
                    "The three plain dyes no longer stand in for the rune");
        }

        helper.succeed();
    }

    /// The Workshop structure: one master and three to seven apprentices, all
    /// dressed, a Scroll Forge, five easels and a loot chest; neutral until one
    /// of them is struck.
    @GameTest(template = "empty", batch = "artists_workshop", timeoutTicks = 600)
    public static void workshopHoldsOneMasterAndThreeToSevenApprentices(GameTestHelper helper) {
        prepare(helper);

        var level = helper.getLevel();

        // getOrThrow fails the test at once if no structure is registered under that id.
        var home = level.registryAccess()
                .registryOrThrow(Registries.STRUCTURE)
                .getOrThrow(ResourceKey.create(Registries.STRUCTURE, TorlaNia.id("workshop")));

        // The structure must list at least one biome.
        helper.assertTrue(home.biomes().size() > 0, "It has biomes to stand in");
        helper.assertTrue(level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET).containsKey(TorlaNia.id("workshop")),
                "and a place in world generation");

        // Many starts generated in chunks away from the test area, to count the
        // optional pieces each one gets.
        var generator = level.getChunkSource().getGenerator();
        var origin = new ChunkPos(helper.absolutePos(BlockPos.ZERO));

        // seen[n] counts the starts that had n optional pieces, for n from 0 to 4.
        var seen = new int[5];

        var total = 0;

        var lots = 200;

        StructureStart chosen = null;

        for (int i = 0; i < lots; i++) {
            // The starts cover a 20 × 10 block of chunks that begins 12 chunks west and north of
            // the test. For example, i = 25 gives x − 17, z − 13.
            var column = new ChunkPos(origin.x - 12 - i % 20, origin.z - 12 - i / 20);

            // The biome predicate accepts everything, so each generate call is tested without
            // regard to the biome at that spot.
            var start = home.generate(level.registryAccess(), generator, generator.getBiomeSource(),
                    level.getChunkSource().randomState(), level.getStructureManager(), level.getSeed(),
                    column, 0, level, biome -> true);

            helper.assertTrue(start.isValid(), "The Workshop generates");

            // The count of optional pieces is every piece except the house.
            var apprentices = start.getPieces().size() - 1;

            // The range check runs before seen is indexed, so a count of 5 or more fails the
            // assertion instead of throwing ArrayIndexOutOfBoundsException.
            helper.assertTrue(apprentices >= 0 && apprentices <= 4,
                    "The house and up to four more apprentices: " + apprentices);

            seen[apprentices]++;
            total += apprentices;

            // The first start with one to three optional pieces is placed below.
            if (chosen == null && apprentices >= 1 && apprentices <= 3) {
                // Only the first such start is kept; later ones are still counted.
                chosen = start;
            }
        }

        for (int i = 0; i <= 4; i++) {
            // Each count from 0 to 4 optional pieces must appear at least once in the 200 starts.
            helper.assertTrue(seen[i] > 0, "Every size from 3 to 7 apprentices turns up: " + Arrays.toString(seen));
        }

        // The mean must lie within 0.45 of 2 optional pieces, that is between 4.55 and 5.45
        // apprentices.
        helper.assertTrue(Math.abs((double) total / lots - 2) < 0.45,
                "Five apprentices on average: " + (3.0 + (double) total / lots));

        // The chunks the chosen start covers are forced and loaded.
        var start = chosen;
        var box = start.getBoundingBox();

        // blockToSectionCoord turns a block coordinate into a chunk coordinate, so the two corners
        // give every chunk the box touches.
        var lowest = new ChunkPos(SectionPos.blockToSectionCoord(box.minX()), SectionPos.blockToSectionCoord(box.minZ()));
        var highest = new ChunkPos(SectionPos.blockToSectionCoord(box.maxX()), SectionPos.blockToSectionCoord(box.maxZ()));

        ChunkPos.rangeClosed(lowest, highest).forEach(column -> {
            // The chunks are forced so they stay loaded until the test unforces them.
            level.setChunkForced(column.x, column.z, true);
            // getChunk loads the chunk now, so placement does not have to wait for it to be
            // loaded.
            level.getChunk(column.x, column.z);
        });
        // release unforces exactly the range forced above.
        Runnable release = () -> ChunkPos.rangeClosed(lowest, highest).forEach(column -> level.setChunkForced(column.x, column.z, false));

        // The structure is placed once all its chunks tick entities.
        long[] placed = {-1};

        helper.onEachTick(() -> {
            try {
            // Once placed, this returns straight away, so the structure is placed only once.
            if (placed[0] >= 0) {
                return;
            }

            // Each chunk is sampled at its middle at the box's lowest y, and all of them must be
            // entity ticking before anything is placed.
            var ticking = ChunkPos.rangeClosed(lowest, highest)
                    .allMatch(column -> level.isPositionEntityTicking(column.getMiddleBlockPosition(box.minY())));

            if (ticking) {
                // Each chunk gets the start's pieces clipped to that chunk's columns, over the
                // full build height.
                ChunkPos.rangeClosed(lowest, highest).forEach(column -> start.placeInChunk(level, level.structureManager(),
                        generator, level.getRandom(), new BoundingBox(
                                column.getMinBlockX(), level.getMinBuildHeight(), column.getMinBlockZ(),
                                column.getMaxBlockX(), level.getMaxBuildHeight(), column.getMaxBlockZ()), column));

                placed[0] = level.getGameTime();
            }
            } catch (RuntimeException e) {
                release.run();
                throw e;
            }
        });

        // The chest is rolled once and the visitor strikes once; a retry reuses what they left.
        Boolean[] filled = {null};
        Player[] visitor = {null};

        helper.succeedWhen(() -> {
            try {
            // The block checks wait until five ticks after placement.
            helper.assertTrue(placed[0] >= 0 && level.getGameTime() >= placed[0] + 5, "The Workshop is placed once its chunks tick");

            // The search box is the structure's box grown by 3, so artists standing just outside
            // are still found.
            var entities = level.getEntitiesOfClass(ArtistEntity.class, AABB.of(box).inflate(3));

            int masters = 0;
            int apprentices = 0;

            for (var artist : entities) {
                helper.assertTrue(artist.isPersistenceRequired(), "Placed to stay");

                if (artist instanceof MasterArtist master) {
                    masters++;
                    helper.assertTrue(dressedAsMaster(master), "The master arrives dressed");
                }
                else if (artist instanceof ApprenticeArtist apprentice) {
                    apprentices++;
                    helper.assertTrue(dressedAsApprentice(apprentice), "So does every apprentice");
                }
            }

            // Three apprentices come with the house, one more with every other
            // piece.
            var planned = 3 + start.getPieces().size() - 1;

            helper.assertTrue(masters == 1 && apprentices == planned,
                    "One master and " + planned + " apprentices, found " + masters + " and " + apprentices);

            int jigsaws = 0;
            int forgeCount = 0;
            int easelCount = 0;
            ChestBlockEntity stash = null;

            // Every block in the bounding box is scanned on each attempt.
            for (var pos : BlockPos.betweenClosed(box.minX(), box.minY(), box.minZ(), box.maxX(), box.maxY(), box.maxZ())) {
                var block = level.getBlockState(pos);

                if (block.is(Blocks.JIGSAW)) {
                    jigsaws++;
                }

                // Iron's Scroll Forge, matched by its registry id.
                if (BuiltInRegistries.BLOCK.getKey(block.getBlock()).toString().equals("irons_spellbooks:scroll_forge")) {
                    forgeCount++;
                }

                // Only banners with at least one pattern layer count as easels.
                if (level.getBlockEntity(pos) instanceof BannerBlockEntity banner && !banner.getPatterns().layers().isEmpty()) {
                    easelCount++;
                }

                // If the box holds more than one chest, the last one found in scan order is the
                // one checked.
                if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
                    stash = chest;
                }
            }

            helper.assertTrue(jigsaws == 0, "No jigsaw block is left behind");
            helper.assertTrue(forgeCount == 1 && easelCount == 5,
                    "The master's Scroll Forge and five easels: " + forgeCount + " / " + easelCount);

            if (filled[0] == null) {
                helper.assertTrue(stash != null && stash.getLootTable() != null
                                && stash.getLootTable().location().equals(TorlaNia.id("chests/workshop")),
                        "A chest with the Workshop's loot");

                // The loot is unpacked with no player and then cleared, and filled keeps the
                // result so later attempts do not need the chest again.
                stash.unpackLootTable(null);

                filled[0] = !stash.isEmpty();

                stash.clearContent();
            }

            helper.assertTrue(filled[0], "and the loot table fills it");

            if (visitor[0] == null) {
                // A visitor is left alone until he strikes one of them.
                Player snooper = helper.makeMockPlayer(GameType.SURVIVAL);
                // The last artist in the list is struck, and the visitor stands one block east of
                // it.
                var struck = entities.get(entities.size() - 1);

                snooper.setPos(struck.position().add(1, 0, 0));

                for (var artist : entities) {
                    helper.assertTrue(!artist.isHostileTowards(snooper), "Neutral to a visitor");
                }

                // A single 1-damage player hit must land.
                helper.assertTrue(struck.hurt(level.damageSources().playerAttack(snooper), 1),
                        "The visitor strikes one of them");

                visitor[0] = snooper;
            }

            for (var artist : entities) {
                // Every artist found in the box, not only the one struck, must now target the
                // visitor and be hostile to him.
                helper.assertTrue(artist.getTarget() == visitor[0] && artist.isHostileTowards(visitor[0]),
                        "The whole Workshop turns on him");
            }

            // Artists are discarded and the chunks released only after all assertions have passed.
            for (var artist : entities) {
                artist.discard();
            }

            release.run();
            } catch (RuntimeException e) {
                // A failed assertion is tried again each tick; any other exception, or the timeout, ends the test.
                if (!(e instanceof GameTestAssertException) || helper.getTick() >= 600) release.run();
                throw e;
            }
        });
    }
}
