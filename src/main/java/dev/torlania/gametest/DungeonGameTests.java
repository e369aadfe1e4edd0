/*
 * Game tests that drive the paint system through its static entry points in ColorStateManager,
 * then read back each creature's ColorData attachment and the dyed-colour component on its worn
 * items. Small helpers keep the tests short: husk spawns a motionless target whose damage reads as
 * 1000 minus its health, stroke sends one colour through ColorStateManager.hit, and paint and dyed
 * read the results. Checks that wait for a fuse to go off are scheduled with runAfterDelay at
 * BLACK_DELAY plus a few ticks. The workshop test forces the chunks it needs and places the ruin
 * from a tick hook. It then checks the ruin in two phases inside succeedWhen and unforces those
 * chunks on success or final failure. Config switches changed by a test are put back in a finally
 * block.
 */
package dev.torlania.gametest;

import dev.torlania.ColorConfig;
import dev.torlania.TorlaNia;
import dev.torlania.core.BaseColor;
import dev.torlania.core.ColorData;
import dev.torlania.core.ColorState;
import dev.torlania.entity.PaintBolt;
import dev.torlania.entity.PortraitEntity;
import dev.torlania.entity.artist.ArtistEntity;
import dev.torlania.entity.artist.MadArtist;
import dev.torlania.registry.ColorItems;
import dev.torlania.registry.ColorRegistries;
import dev.torlania.server.ColorStateManager;
import dev.torlania.server.DriedPaintBelt;
import dev.torlania.server.HangingProcessor;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** Tests for the dungeon content: leather against paint, the Garb and brush, the Mad Artist, his belt and his workshop. */
@GameTestHolder("torlania")
@PrefixGameTestTemplate(false)
public final class DungeonGameTests {

  /**
   * SET and LEATHER are parallel arrays: LEATHER[i] is the piece worn in SET[i]. The loop in
   * leatherTakesThePaint relies on that order. The stacks are shared prototypes, and every use
   * copies them first, so dyeing a worn piece never changes the array.
   */
  private static final EquipmentSlot[] SET = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
  private static final ItemStack[] LEATHER = {
      new ItemStack(Items.LEATHER_HELMET), new ItemStack(Items.LEATHER_CHESTPLATE),
      new ItemStack(Items.LEATHER_LEGGINGS), new ItemStack(Items.LEATHER_BOOTS)};

  /**
   * Spawns at relative (3, 2, 3) and then moves to (x, 2, z). With no AI and no gravity it stays
   * exactly there. Max health is raised before setHealth because setHealth clamps to the current
   * maximum. A 1000-point pool means a stroke never kills, so 1000 minus the health is the damage
   * taken. Base armour 0 leaves only worn items to count.
   */
  private static Husk husk(GameTestHelper h, double x, double z) {
    var mob = h.spawn(EntityType.HUSK, 3, 2, 3);
    mob.setNoAi(true);
    mob.setNoGravity(true);
    mob.setPos(h.absoluteVec(new Vec3(x, 2, z)));
    mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
    mob.getAttribute(Attributes.ARMOR).setBaseValue(0);
    mob.setHealth(1000);
    return mob;
  }

  /**
   * Reads the entity's ColorData attachment. The tests read it again after each stroke rather than
   * holding on to an earlier result, except where the held object itself is being checked.
   */
  private static ColorData paint(LivingEntity entity) {
    return entity.getData(ColorRegistries.COLORS);
  }

  /**
   * The caster is passed as both damage sources. The spell is looked up by the enum name in lower
   * case, so RED looks up "red". Locale.ROOT keeps that lower-casing the same on any default
   * locale.
   */
  private static void stroke(LivingEntity target, LivingEntity caster, BaseColor color, double potency, float damage) {
    ColorStateManager.hit(target, caster, caster,
        ColorRegistries.spell(color.name().toLowerCase(Locale.ROOT)), color, potency, damage);
  }

  /**
   * Keeps only the low 24 bits of the dye's diffuse colour, so it compares directly with a
   * DYED_COLOR rgb value, which carries no alpha.
   */
  private static int rgb(DyeColor dye) {
    return dye.getTextureDiffuseColor() & 0xFFFFFF;
  }

  /**
   * Gives -1 when the item has no dyed colour. No masked 24-bit colour from rgb can be -1, so an
   * undyed piece never matches a dye.
   */
  private static int dyed(LivingEntity wearer, EquipmentSlot slot) {
    var dye = wearer.getItemBySlot(slot).get(DataComponents.DYED_COLOR);
    return dye == null ? -1 : dye.rgb();
  }

  /**
   * Leather takes the paint: each worn piece stops a share of a stroke and is dyed the colour of the
   * mix, and the dyeing can be switched off.
   */
  @GameTest(template = "empty", timeoutTicks = 100)
  public static void leatherTakesThePaint(final GameTestHelper h) {
    // All five tests make this call first, before any spell or stroke.
    ColorGameTests.initializeIronConfig(h.getLevel());

    final var caster = husk(h, 3.5, 5.5);
    final var dressed = husk(h, 1.5, 1.5);
    final var bare = husk(h, 3.5, 1.5);
    final var half = husk(h, 5.5, 1.5);
    final var iron = husk(h, 1.5, 3.5);
    for (int i = 0; i < 4; i++) dressed.setItemSlot(SET[i], LEATHER[i].copy());
    // Drop chance 0 keeps the full set from falling as items if this husk dies.
    for (var slot : SET) dressed.setDropChance(slot, 0);
    half.setItemSlot(EquipmentSlot.CHEST, LEATHER[1].copy());
    half.setItemSlot(EquipmentSlot.FEET, LEATHER[3].copy());
    iron.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));

    // Armour points are not counted yet; the cover is a share per piece of leather.
    for (final var target : List.of(dressed, bare, half, iron))
      h.assertTrue(target.getArmorValue() == 0, "No armour points yet");
    // Cover is a quarter per leather piece: four pieces give 1.0, chest and boots give 0.5. An
    // iron chestplate adds nothing, and neither does an empty body.
    h.assertTrue(ColorStateManager.leatherCover(dressed) == 1.0
        && ColorStateManager.leatherCover(half) == 0.5
        && ColorStateManager.leatherCover(bare) == 0
        && ColorStateManager.leatherCover(iron) == 0,
        "A quarter of the creature under each piece of leather, and only leather");
    // Resistance is cover times LEATHER_RESIST. A full set gives 1.0 × 0.75. The assertion also
    // pins the config value, so the ratios checked below hold only at the default 0.75.
    h.assertTrue(Math.abs(ColorStateManager.leatherResistance(dressed) - 0.75) < 1e-9
            && ColorConfig.LEATHER_RESIST.get() == 0.75,
        "A full set stops 75%");

    // The same stroke on each of them: leather stops its share, iron stops nothing.
    for (final var target : List.of(dressed, bare, half, iron))
      stroke(target, caster, BaseColor.RED, 1.0, 20f);
    // The bare husk takes the unreduced stroke, and its loss is the yardstick for the other three.
    // Health is a float, so the comparisons below allow 0.01 of slack.
    final double full = 1000f - bare.getHealth();
    h.assertTrue(full > 5, "The stroke hurts: " + full);
    // What gets through is full × (1 − cover × 0.75). In full leather that is 1 − 0.75 = 0.25 of
    // it.
    h.assertTrue(Math.abs((1000f - dressed.getHealth()) - full * 0.25) < 1e-2,
        "In full leather a quarter of it gets through: " + (1000f - dressed.getHealth()) + " of " + full);
    // Half a set gives 1 − 0.5 × 0.75 = 0.625, and iron, with cover 0, lets the whole stroke
    // through.
    h.assertTrue(Math.abs((1000f - half.getHealth()) - full * 0.625) < 1e-2,
        "In half a set, 62.5%: " + (1000f - half.getHealth()));
    h.assertTrue(Math.abs((1000f - iron.getHealth()) - full) < 1e-2,
        "Iron is no better against paint than anything else");

    // The colour of a stroke is the colour of every piece of leather at once.
    for (var slot : SET)
      h.assertTrue(dyed(dressed, slot) == rgb(DyeColor.RED), "Every piece of leather takes the paint's colour: " + slot);
    h.assertTrue(dyed(half, EquipmentSlot.CHEST) == rgb(DyeColor.RED)
            && dyed(half, EquipmentSlot.FEET) == rgb(DyeColor.RED)
            && dyed(iron, EquipmentSlot.CHEST) == -1,
        "Leather only");

    // It follows the mix.
    stroke(dressed, caster, BaseColor.GREEN, 0.07, 0);
    h.assertTrue(dyed(dressed, EquipmentSlot.HEAD) == rgb(DyeColor.YELLOW), "It follows the mix: red and green");
    // Blue completes all three colours. The creature is now black, and so is its leather.
    stroke(dressed, caster, BaseColor.BLUE, 0.08, 0);
    h.assertTrue(paint(dressed).isBlack() && dyed(dressed, EquipmentSlot.LEGS) == rgb(DyeColor.BLACK),
        "and all three: black");

    // A stack of black dyes it black as well.
    stroke(half, caster, BaseColor.RED, 1.0, 0);
    // The husk in half a set is first made red, and then blacken adds black. Its leather
    // chestplate must end up black as well.
    ColorStateManager.blacken(half, caster, ColorRegistries.DROPLETS.get(), 30, 1);
    h.assertTrue(dyed(half, EquipmentSlot.CHEST) == rgb(DyeColor.BLACK), "A stack of black rain dyes leather black");

    // Leather horse armour counts like any other leather.
    final var horse = h.spawn(EntityType.HORSE, 5, 2, 5);
    horse.setNoAi(true);
    horse.setBodyArmorItem(new ItemStack(Items.LEATHER_HORSE_ARMOR));
    h.assertTrue(ColorStateManager.leatherCover(horse) == 1.0, "Leather horse armour covers the horse");
    stroke(horse, caster, BaseColor.BLUE, 0.08, 0);
    h.assertTrue(dyed(horse, EquipmentSlot.BODY) == rgb(DyeColor.BLUE), "and is dyed like any leather");

    // Black goes off at a quarter strength under full leather, and the dyeing can be switched off.
    float dressedBefore = dressed.getHealth();
    // Both values are captured before the fuse lit by the blue stroke burns. Power is the
    // detonation's unreduced damage, collapsePower × DAMAGE_SCALE. Under full leather the damage
    // dealt must be above zero and below a quarter of that, with 20% slack.
    double power = paint(dressed).collapsePower * ColorConfig.DAMAGE_SCALE.get();
    // Three ticks past BLACK_DELAY, the fuse lit at the blue stroke has gone off.
    h.runAfterDelay(ColorConfig.BLACK_DELAY.get() + 3, () -> {
      final double dealt = dressedBefore - dressed.getHealth();
      h.assertTrue(dealt > 0 && dealt < power * 0.25 * 1.2 + 1e-2,
          "Black goes off at a quarter strength under leather: " + dealt + " of " + power);
      // Dyeing is switched off, and the finally block turns it back on even if the assertion
      // throws. This way no later test runs with dyeing disabled. The bare husk is stroked before
      // it wears the helmet and again after. The helmet must come out with no dyed colour.
      ColorConfig.LEATHER_DYES.set(false);
      try {
        stroke(bare, caster, BaseColor.RED, 1.0, 0);
        bare.setItemSlot(EquipmentSlot.HEAD, LEATHER[0].copy());
        stroke(bare, caster, BaseColor.RED, 1.0, 0);
        h.assertTrue(dyed(bare, EquipmentSlot.HEAD) == -1, "The dyeing can be switched off");
      } finally {
        ColorConfig.LEATHER_DYES.set(true);
      }
      horse.discard();
      h.succeed();
    });
  }

  /**
   * The Garb and the Great Brush are dyed in a crafting grid and washed in a cauldron like dyed leather,
   * but they are not leather: paint neither dyes them nor changes the colour they were dyed.
   */
  @GameTest(template = "empty", timeoutTicks = 100)
  public static void garbAndBrushAreDyedLikeLeather(final GameTestHelper h) {
    ColorGameTests.initializeIronConfig(h.getLevel());
    final var level = h.getLevel();
    // The five dyeable items. Below, they are put into slots by index, items.get(i) into slots[i].
    // The undyed and kept-colour checks hold whatever item lands in whichever slot.
    final var items = ColorItems.dyeable();
    h.assertTrue(items.size() == 5
            && items.contains(ColorItems.GREAT_BRUSH) && items.contains(ColorItems.ARTIST_CHESTPLATE),
        "The four pieces of the Garb and the Great Brush");
    final var washer = h.makeMockPlayer(GameType.SURVIVAL);
    final var vat = new BlockPos(3, 2, 3);
    for (final var holder : items) {
      final Item item = holder.get();
      final var name = BuiltInRegistries.ITEM.getKey(item).getPath();
      h.assertTrue(new ItemStack(item).is(ItemTags.DYEABLE), name + " is dyeable");

      // A 2-wide, 1-high grid holds the item and one dye. If no crafting recipe matches, the
      // result is null, so the assertion comes before the recipe is used.
      var grid = CraftingInput.of(2, 1, List.of(new ItemStack(item), new ItemStack(Items.RED_DYE)));
      final var recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, level).orElse(null);
      h.assertTrue(recipe != null, name + " and a dye make something");
      final var red = recipe.value().assemble(grid, level.registryAccess());
      final var dye = red.get(DataComponents.DYED_COLOR);
      h.assertTrue(red.is(item) && dye != null && dye.rgb() == rgb(DyeColor.RED),
          name + " dyed red is red: " + dye);

      // A second dye mixes with the first.
      grid = CraftingInput.of(2, 1, List.of(red.copy(), new ItemStack(Items.BLUE_DYE)));
      final var mixed = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, grid, level).orElseThrow()
          .value().assemble(grid, level.registryAccess());
      // Red is the bits at shift 16 and blue the low byte. Both must be nonzero, and the mix must
      // differ from either pure dye.
      final int mix = mixed.get(DataComponents.DYED_COLOR).rgb();
      h.assertTrue(mix != rgb(DyeColor.RED) && mix != rgb(DyeColor.BLUE)
              && (mix >> 16 & 0xFF) > 0 && (mix & 0xFF) > 0,
          "Blue over red is a mix of the two: " + Integer.toHexString(mix));

      // A water cauldron washes the dye out, a level at a time, like dyed leather.
      final var wash = CauldronInteraction.WATER.map().get(item);
      h.assertTrue(wash == CauldronInteraction.DYED_ITEM, name + " is washed like dyed leather");
      // The cauldron is reset to level 3 for each item, so the drop to level 2 checked below comes
      // from that item's wash alone.
      h.setBlock(vat, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3));
      final var at = h.absolutePos(vat);
      // The interaction works on the red stack itself. The next assertion checks that this same
      // stack has lost its colour and is still the same item.
      wash.interact(level.getBlockState(at), level, at, washer, InteractionHand.MAIN_HAND, red);
      h.assertTrue(!red.has(DataComponents.DYED_COLOR) && red.is(item), name + " comes out its own colour");
      h.assertTrue(level.getBlockState(at).getValue(LayeredCauldronBlock.LEVEL) == 2,
          "and the water is a level lower");
    }
    h.setBlock(vat, Blocks.AIR);

    // Paint does not dye the Garb or the brush, and dyed ones keep their colour.
    final var caster = husk(h, 5.5, 5.5);
    final var plain = husk(h, 1.5, 1.5);
    final var dyedWearer = husk(h, 5.5, 1.5);
    final var slots = new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
        EquipmentSlot.FEET, EquipmentSlot.MAINHAND};
    final int green = rgb(DyeColor.GREEN);
    for (int i = 0; i < slots.length; i++) {
      plain.setItemSlot(slots[i], new ItemStack(items.get(i).get()));
      plain.setDropChance(slots[i], 0);
      dyedWearer.setItemSlot(slots[i], ColorItems.dyed(items.get(i).get(), green));
      dyedWearer.setDropChance(slots[i], 0);
    }
    // Neither cover nor resistance is granted by the Garb, unlike leather.
    h.assertTrue(ColorStateManager.leatherCover(plain) == 0 && ColorStateManager.leatherResistance(plain) == 0,
        "The Garb is not leather");
    // Red and then blue on both wearers makes magenta. The extra black from blacken on the plain
    // wearer does not change what state() reports, which is still magenta.
    for (final var target : List.of(plain, dyedWearer)) {
      stroke(target, caster, BaseColor.RED, 1.0, 0);
      stroke(target, caster, BaseColor.BLUE, 0.08, 0);
    }
    ColorStateManager.blacken(plain, caster, ColorRegistries.DROPLETS.get(), 30, 1);
    for (var slot : slots) {
      h.assertTrue(paint(plain).state() == ColorState.MAGENTA && dyed(plain, slot) == -1,
          "Painted, the undyed Garb and brush stay undyed: " + slot);
      h.assertTrue(dyed(dyedWearer, slot) == green,
          "and dyed ones keep the colour they were dyed: " + slot);
    }

    washer.discard();
    h.succeed();
  }

  /**
   * The Mad Artist: dressed in the Garb dyed black, every stroke, bolt, portrait and Carapace of his
   * is black, and he drops his Belt of Dried Paints.
   */
  @GameTest(template = "empty", batch = "dungeon_mad", timeoutTicks = 300)
  public static void madArtistPaintsEverythingBlack(final GameTestHelper h) {
    ColorGameTests.initializeIronConfig(h.getLevel());
    final var level = h.getLevel();
    final var mad = h.spawn(ColorRegistries.MAD.get(), 3, 2, 1);
    // finalizeSpawn as a structure spawn is called before the equipment checks, which expect the
    // Garb and the brush on him afterwards.
    mad.finalizeSpawn(level, level.getCurrentDifficultyAt(mad.blockPosition()), MobSpawnType.STRUCTURE, null);

    // A hostile monster that keeps his brush, does not despawn and wears the Garb dyed black.
    h.assertTrue(mad instanceof Enemy && mad.getType().getCategory() == MobCategory.MONSTER,
        "An enemy, counted as a monster");
    // removeWhenFarAway is asked with a distance of 1e9 and must still say no, so distance alone
    // never despawns him.
    h.assertTrue(mad.getMainHandItem().is(ColorItems.GREAT_BRUSH.get())
            && mad.getMaxHealth() == 80 && mad.getAttributeBaseValue(Attributes.ARMOR) == 0
            && !mad.removeWhenFarAway(1e9),
        "He keeps his brush and his cellar; 80 health, and no armour but what he wears");
    final var garb = Map.of(EquipmentSlot.HEAD, ColorItems.ARTIST_HELMET, EquipmentSlot.CHEST,
        ColorItems.ARTIST_CHESTPLATE, EquipmentSlot.LEGS, ColorItems.ARTIST_LEGGINGS, EquipmentSlot.FEET,
        ColorItems.ARTIST_BOOTS);
    for (final var piece : garb.entrySet())
      h.assertTrue(mad.getItemBySlot(piece.getKey()).is(piece.getValue().get())
              && dyed(mad, piece.getKey()) == ColorItems.BLACK,
          "He wears the Artist's Garb dyed black: " + piece.getKey());
    // The brush in his main hand is dyed too. ColorItems.BLACK is pinned to the masked rgb of a
    // black dye.
    h.assertTrue(dyed(mad, EquipmentSlot.MAINHAND) == ColorItems.BLACK
            && ColorItems.BLACK == rgb(DyeColor.BLACK),
        "and his brush is dyed black, the black of one black dye");
    h.assertTrue(SpawnEggItem.byId(ColorRegistries.MAD.get()) == ColorItems.MAD_SPAWN_EGG.get(),
        "He has a spawn egg");
    // A throwaway husk is spawned only to show that paintsBlack is false for an ordinary caster.
    h.assertTrue(ColorStateManager.paintsBlack(mad) && !ColorStateManager.paintsBlack(husk(h, 5.5, 5.5)),
        "All his paint is black; a husk's is not");

    // His paint.
    final var target = husk(h, 1.5, 4.5);
    // The potencies are indexed by ordinal: the k-th BaseColor in declaration order is stroked
    // with potency[k].
    final double[] potency = {1.0, 0.07, 0.08};
    double worth = 0;
    for (var color : BaseColor.values()) {
      h.assertTrue(!paint(target).isBlack(), "Not burning before the third");
      stroke(target, mad, color, potency[color.ordinal()], 0);
      worth += ColorStateManager.worth(color, potency[color.ordinal()]);
      // Each of his strokes adds one black stack and no colour stack. After the stroke for ordinal
      // k, blackStacks is k + 1, and the target shows BLACK from the first stroke on.
      h.assertTrue(paint(target).blackStacks == color.ordinal() + 1 && paint(target).totalStacks() == 0
              && paint(target).display() == ColorState.BLACK,
          "His " + color + " lands as a stack of black and no colour at all");
    }
    final var d = paint(target);
    // The third stroke lights the fuse. Its collapsePower must equal both the summed worth of the
    // three strokes and (1 + ENERGY_SCALE × 0.15) × COLLAPSE.
    final double collapse = (1 + ColorConfig.ENERGY_SCALE.get() * 0.15) * ColorConfig.COLLAPSE.get();
    h.assertTrue(d.isBlack() && Math.abs(d.collapsePower - worth) < 1e-9 && Math.abs(worth - collapse) < 1e-9,
        "The third lights the fuse, and the three are worth what those colours would have been together: "
            + d.collapsePower + " for " + collapse);

    // Any three strokes of his light the fuse.
    final var second = husk(h, 5.5, 2.5);
    // Three red strokes at potency 1.0 must also light a fuse, with collapsePower 3 × COLLAPSE.
    // The colours need not differ.
    for (int i = 0; i < 3; i++) stroke(second, mad, BaseColor.RED, 1.0, 0);
    h.assertTrue(paint(second).isBlack()
            && Math.abs(paint(second).collapsePower - 3 * ColorConfig.COLLAPSE.get()) < 1e-9,
        "Any three strokes of his are a detonation");

    // And the drop he throws.
    final var bolt = new PaintBolt(ColorRegistries.BOLT.get(), level);
    // Both bolts are configured alike except for their owner. The one owned by him reports BLACK,
    // and the husk's reports RED.
    bolt.configure(mad, BaseColor.RED, 1.0, 1);
    final var plain = new PaintBolt(ColorRegistries.BOLT.get(), level);
    plain.configure(target, BaseColor.RED, 1.0, 1);
    h.assertTrue(bolt.state() == ColorState.BLACK && plain.state() == ColorState.RED,
        "The drop he throws is black; anyone else's is its colour");

    // He comes out at you.
    h.assertTrue(mad.targetSelector.getAvailableGoals().stream()
            .anyMatch(goal -> goal.getGoal() instanceof NearestAttackableTargetGoal),
        "He goes for a player he sees, unprovoked");

    // His portrait is painted black and burning from the start.
    mad.setNoAi(true);
    final var sitter = husk(h, 5.5, 4.5);
    final var bystander = husk(h, 1.5, 1.5);
    // The portrait's paint must be three black stacks and no colour, already lit. Its
    // collapsePower is the worth of one red stroke at potency 2.0.
    final var portrait = PortraitEntity.paint(level, mad, sitter, BaseColor.RED, 2.0, 40, 3f, 1_000);
    final var coat = paint(portrait);
    h.assertTrue(coat.isBlack() && coat.blackStacks == 3 && coat.totalStacks() == 0
            && Math.abs(coat.collapsePower - ColorStateManager.worth(BaseColor.RED, 2.0)) < 1e-9,
        "His portrait is black the moment it is painted, and burning: " + coat.collapsePower);

    final int fuse = ColorConfig.BLACK_DELAY.get();
    // Element 0 is the sitter's health before the first detonation. Element 1 is the baseline for
    // each later check. Arrays let the delayed lambdas update values that must stay effectively
    // final.
    final float[] sitterHealth = {sitter.getHealth(), 0};
    final List<PortraitEntity> dozen = new ArrayList<>();
    // Twelve husks on a 4 × 3 grid: i % 4 picks the column and i / 4 the row, so i = 5 sits at
    // (2.5, 4.5). Each sits for a green portrait.
    for (int i = 0; i < 12; i++)
      dozen.add(PortraitEntity.paint(level, mad, husk(h, 1.5 + i % 4, 3.5 + i / 4), BaseColor.GREEN, 1.0, 40,
          3f, 1_000));
    // The colour the portrait comes out in after its first detonation.
    final BaseColor[] came = new BaseColor[1];

    // Once the fuse has burnt: he has the Garb's armour and power, and the sitter takes the detonation.
    h.runAfterDelay(fuse + 4, () -> {
      // Wearing the Garb he must show armour 20, spell power 1.2, POWER 1.4 + 0.15 = 1.55 and AREA
      // 1.3, all to within 1e-9.
      h.assertTrue(mad.getArmorValue() == 20
              && Math.abs(mad.getAttributeValue(AttributeRegistry.SPELL_POWER) - 1.2) < 1e-9
              && Math.abs(mad.getAttributeValue(ColorRegistries.POWER) - 1.4 - 0.15) < 1e-9
              && Math.abs(mad.getAttributeValue(ColorRegistries.AREA) - 1.3) < 1e-9,
          "Dressed, he has the Garb's armour and power: " + mad.getArmorValue() + ", "
              + mad.getAttributeValue(ColorRegistries.POWER) + ", "
              + mad.getAttributeValue(AttributeRegistry.SPELL_POWER));
      final double dealt = sitterHealth[0] - sitter.getHealth();
      // The sitter takes exactly the portrait's collapsePower × DAMAGE_SCALE, and is also blinded.
      final double expected = ColorStateManager.worth(BaseColor.RED, 2.0) * ColorConfig.DAMAGE_SCALE.get();
      h.assertTrue(Math.abs(dealt - expected) < 1e-2 && sitter.hasEffect(MobEffects.BLINDNESS),
          "Two seconds later its sitter takes the detonation: " + dealt + " for " + expected);

      // The portrait stays, in one plain colour.
      final var rest = paint(portrait);
      came[0] = portrait.baseColor();
      // After going off, the portrait keeps one stack of a single colour and the carapace flag. A
      // single colour's ColorState is found at index 1 << ordinal, so ordinal 0 maps to 1, 1 maps
      // to 2 and 2 maps to 4.
      h.assertTrue(portrait.isAlive() && !rest.isBlack() && rest.blackStacks == 0
              && rest.carapace && rest.totalStacks() == 1
              && rest.component(came[0]).count() == 1
              && rest.display() == ColorState.values()[1 << came[0].ordinal()],
          "The portrait stays, in a plain colour now: " + rest.display() + " for " + came[0]);
      sitterHealth[1] = sitter.getHealth();

      // The dozen painted green each come out in a plain colour, and not all in the same one.
      final var out = java.util.EnumSet.noneOf(BaseColor.class);
      // Each portrait is checked, its colour collected, and then the portrait is vanished and its
      // sitter discarded if it has one.
      for (final var one : dozen) {
        h.assertTrue(one.isAlive() && paint(one).totalStacks() == 1
                && paint(one).component(one.baseColor()).count() == 1,
            "Each of the dozen is in its own plain colour");
        out.add(one.baseColor());
        final var sat = one.sitter();
        one.vanish();
        if (sat != null) sat.discard();
      }
      h.assertTrue(out.size() > 1, "Painted green, they do not all come out green (one chance in half a million): " + out);
    });

    // Eight ticks after the previous check. The sitter's health must match the baseline saved
    // there.
    h.runAfterDelay(fuse + 12, () -> {
      final var rest2 = paint(portrait);
      h.assertTrue(sitter.getHealth() == sitterHealth[1] && !rest2.isBlack() && rest2.blackStacks == 0
              && portrait.baseColor() == came[0],
          "It does not go off again by itself, and keeps the colour it came out in");

      // Three more strokes of his light it again.
      for (int i = 1; i <= 3; i++) {
        h.assertTrue(!paint(portrait).isBlack(), "Not burning before the third stroke");
        // Green strokes of his at 0.1 add black over the standing colour. The colour stays at one
        // stack while black counts up 1, 2, 3.
        stroke(portrait, mad, BaseColor.GREEN, 0.1, 0);
        h.assertTrue(paint(portrait).blackStacks == i && paint(portrait).totalStacks() == 1,
            "Stroke " + i + ": " + i + " of black over the colour");
      }
      // The new collapsePower prices the remaining colour stack at the portrait's original potency
      // 2.0, and adds the three black strokes at their own worth.
      final double again = ColorStateManager.worth(came[0], 2.0)
          + 3 * ColorStateManager.worth(BaseColor.GREEN, 0.1);
      h.assertTrue(paint(portrait).isBlack()
              && Math.abs(paint(portrait).collapsePower - again) < 1e-9,
          "It burns again: " + paint(portrait).collapsePower + " for " + again);
      sitterHealth[1] = sitter.getHealth();
    });

    // Six ticks past the fuse lit at fuse + 12, so the second detonation is over.
    h.runAfterDelay(2 * fuse + 18, () -> {
      final var rest3 = paint(portrait);
      h.assertTrue(sitter.getHealth() < sitterHealth[1], "The sitter takes the second one too");
      h.assertTrue(portrait.isAlive() && !rest3.isBlack() && rest3.blackStacks == 0
              && rest3.totalStacks() == 1 && rest3.component(portrait.baseColor()).count() == 1,
          "and the portrait is in a plain colour once more: " + rest3.display());

      // Any of the three colours may come out.
      final var seen = java.util.EnumSet.noneOf(BaseColor.class);
      // wentOff is called directly, 80 times. Each call settles the colour again, and all three
      // colours must turn up.
      for (int i = 0; i < 80; i++) {
        portrait.wentOff();
        seen.add(portrait.baseColor());
      }
      h.assertTrue(seen.size() == 3, "Any of the three colours may come: " + seen);

      // Painted without black, it stays the colour it was painted.
      final var painter = husk(h, 1.5, 5.5);
      // The painter is an ordinary husk, so the portrait is plain blue with no black. Eighty
      // detonations never move it off blue.
      final var plainPortrait = PortraitEntity.paint(level, painter, bystander, BaseColor.BLUE, 1.0, 40, 3f, 1_000);
      h.assertTrue(paint(plainPortrait).component(BaseColor.BLUE).count() == 1 && !paint(plainPortrait).isBlack(),
          "A painter without black paints in colour");
      boolean kept = true;
      for (int i = 0; i < 80; i++) {
        plainPortrait.wentOff();
        kept &= plainPortrait.baseColor() == BaseColor.BLUE;
      }
      h.assertTrue(kept, "and that portrait stays the colour it was painted, whatever goes off on it");
      plainPortrait.vanish();
      painter.discard();
      portrait.vanish();
      sitter.discard();

      // His own Carapace: three stacks of black on him at once, with the fuse lit.
      final var carapace = ColorRegistries.CARAPACE.get();
      // His own Carapace lights three black stacks on himself, worth one green stack at potency
      // 1.0.
      h.assertTrue(paint(mad).isEmpty(), "Nothing on him before he casts it");
      ColorStateManager.carapace(mad, carapace, BaseColor.GREEN, 1.0);
      final var lit = paint(mad);
      h.assertTrue(lit.isBlack() && lit.blackStacks == 3 && lit.totalStacks() == 0 && lit.carapace,
          "One cast of his Carapace: three of black on him, no colour, and burning");
      h.assertTrue(Math.abs(lit.collapsePower - ColorStateManager.worth(BaseColor.GREEN, 1.0)) < 1e-9,
          "The three are one cast: worth one stack of its colour, " + lit.collapsePower);

      // Cast a second time while one is burning, it changes neither the fuse nor the worth.
      final long due = lit.detonateAt;
      ColorStateManager.carapace(mad, carapace, BaseColor.RED, 5.0);
      h.assertTrue(lit.detonateAt == due
              && Math.abs(lit.collapsePower - ColorStateManager.worth(BaseColor.GREEN, 1.0)) < 1e-9,
          "Cast again while it burns, it changes nothing");

      // The baselines are read just after the Carapace is lit, before it goes off.
      final float own = mad.getHealth(), other = bystander.getHealth();
      h.runAfterDelay(fuse + 4, () -> {
        // His health must be unchanged and he must not be blind.
        h.assertTrue(mad.getHealth() == own && !mad.hasEffect(MobEffects.BLINDNESS),
            "His own bomb does nothing to him: " + (own - mad.getHealth()));
        // The bystander takes the full worth of the Carapace, with no reduction, and is blinded.
        final double blown = other - bystander.getHealth();
        final double bomb = ColorStateManager.worth(BaseColor.GREEN, 1.0) * ColorConfig.DAMAGE_SCALE.get();
        h.assertTrue(Math.abs(blown - bomb) < 1e-2 && bystander.hasEffect(MobEffects.BLINDNESS),
            "but everything near him takes it in full: " + blown + " for " + bomb);
        final var gone = paint(mad);
        h.assertTrue(gone.isEmpty() && !gone.carapace, "Nothing is left on him");

        // Someone else's black lights a fuse on him that is not his Carapace.
        h.assertTrue(ColorStateManager.stain(mad, bystander, ColorRegistries.DROPLETS.get(),
                    ColorStateManager.worth(BaseColor.RED, 1.0), 3, true, 200)
                && paint(mad).isBlack() && !paint(mad).carapace,
            "Someone else's black lights the fuse on him");
      });
      // This runs fuse + 4 ticks after the stain. Health is measured from own; since his Carapace
      // did nothing to him, any loss comes from the stain's black, which can be at most three red
      // strokes' worth.
      h.runAfterDelay(fuse * 2 + 8, () -> {
        final double taken = own - mad.getHealth();
        final double theirs = 3 * ColorStateManager.worth(BaseColor.RED, 1.0) * ColorConfig.DAMAGE_SCALE.get();
        h.assertTrue(taken > 0 && taken <= theirs + 1e-2 && mad.isAlive(),
            "and that one he takes: " + taken + " of " + theirs);

        // Killed, he drops the Belt but not what he wore.
        mad.hurt(level.damageSources().genericKill(), Float.MAX_VALUE);
        h.assertTrue(!mad.isAlive(), "He can be killed");
        h.runAfterDelay(2, () -> {
          boolean belt = false, clothes = false;
          // The search covers a box 8 blocks around relative (3, 2, 3), and each drop is discarded
          // as it is checked. The brush is dyeable too, so a dropped brush would also count as
          // clothes.
          for (final var drop : level.getEntitiesOfClass(ItemEntity.class,
              new AABB(h.absolutePos(new BlockPos(3, 2, 3))).inflate(8))) {
            belt |= drop.getItem().is(ColorItems.DRIED_PAINT_BELT.get());
            clothes |= drop.getItem().is(ItemTags.DYEABLE);
            drop.discard();
          }
          h.assertTrue(belt, "and always leaves his Belt of Dried Paints");
          h.assertTrue(!clothes, "but not what he wore");
          h.succeed();
        });
      });
    });
  }

  /** Wearing the Belt makes all the wearer's paint black and its spells cost three times the mana. */
  @GameTest(template = "empty", timeoutTicks = 100)
  public static void beltTurnsPaintBlackForTripleMana(final GameTestHelper h) {
    ColorGameTests.initializeIronConfig(h.getLevel());
    final var wearer = h.makeMockPlayer(GameType.SURVIVAL);
    wearer.setPos(h.absoluteVec(new Vec3(3.5, 2, 5.5)));
    final var target = husk(h, 1.5, 1.5);
    final var belt = new ItemStack(ColorItems.DRIED_PAINT_BELT.get());
    // The belt does not stack and carries the item tag curios:belt.
    h.assertTrue(belt.getMaxStackSize() == 1
            && belt.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("curios", "belt"))),
        "It is a belt as Curios knows belts");

    // Not worn: nothing changes.
    h.assertTrue(!DriedPaintBelt.worn(wearer) && !ColorStateManager.paintsBlack(wearer)
            && DriedPaintBelt.cost(wearer, 80) == 80,
        "Not worn: nothing changes");
    // Without the belt the stroke stays red with no black. The paint is then cleared so the belted
    // stroke starts from nothing.
    stroke(target, wearer, BaseColor.RED, 1.0, 0);
    h.assertTrue(paint(target).state() == ColorState.RED && paint(target).blackStacks == 0,
        "Paint is paint");
    paint(target).clear();

    // Worn: the stroke is black, and the bill is three times. Put in the slot directly — the test is
    // about what wearing it does, not about the inventory screen.
    final var curios = top.theillusivec4.curios.api.CuriosApi.getCuriosInventory(wearer).orElse(null);
    h.assertTrue(curios != null && curios.getStacksHandler("belt").isPresent(), "Players have a belt slot");
    final var dash = ColorRegistries.DASH.get();
    // A magic-data holder with 100 mana, used only for the canBeCastedBy checks.
    final var magic = new io.redspace.ironsspellbooks.api.magic.MagicData(true);
    magic.setMana(100);
    // The belt is put straight into slot 0 of the belt handler two ticks in. Everything below sees
    // it worn.
    h.runAfterDelay(2, () -> {
      curios.getStacksHandler("belt").orElseThrow().getStacks().setStackInSlot(0, belt);
      h.assertTrue(DriedPaintBelt.worn(wearer) && ColorStateManager.paintsBlack(wearer),
          "Worn: all the wearer's paint is black");

      // A green stroke at 0.07 lands as one black stack and no colour.
      stroke(target, wearer, BaseColor.GREEN, 0.07, 0);
      h.assertTrue(paint(target).blackStacks == 1 && paint(target).totalStacks() == 0,
          "A stroke of green lands as a stack of black");

      // The wearer's own Carapace lands as three stacks of black on the wearer, with the fuse lit,
      // worth one stack of the colour it was cast in.
      ColorStateManager.carapace(wearer, ColorRegistries.CARAPACE.get(), BaseColor.BLUE, 1.0);
      final var own = paint(wearer);
      h.assertTrue(own.isBlack() && own.blackStacks == 3 && own.totalStacks() == 0 && own.carapace,
          "The wearer's own Carapace is all three stacks of black on the wearer at once: "
              + "the fuse is lit");
      // The fuse is set BLACK_DELAY ticks after the current game time.
      h.assertTrue(Math.abs(own.collapsePower - ColorStateManager.worth(BaseColor.BLUE, 1.0)) < 1e-9
              && own.detonateAt - wearer.level().getGameTime() == ColorConfig.BLACK_DELAY.get(),
          "It goes off in two seconds and is worth one stack of the colour it was: "
              + own.collapsePower);

      // The tooltip says what it is: a bomb with a radius, not a shield that lasts a length.
      final var tip = ColorRegistries.CARAPACE.get()
          .getUniqueInfo(1, wearer).stream()
          .map(c -> ((net.minecraft.network.chat.contents.TranslatableContents) c.getContents()).getKey())
          .toList();
      h.assertTrue(tip.contains("ui.irons_spellbooks.radius")
              && !tip.contains("ui.irons_spellbooks.effect_length"),
          "The wearer's Carapace tooltip is a bomb's: " + tip);
      own.clear();

      // With BELT_MANA at 3, a cost of 80 becomes 80 × 3 = 240.
      h.assertTrue(ColorConfig.BELT_MANA.get() == 3 && DriedPaintBelt.cost(wearer, 80) == 240,
          "Three times the mana");
      // The cast event is posted on the NeoForge bus so that a listener can change its cost. The
      // event's own original cost must stay 80.
      final var charged = new io.redspace.ironsspellbooks.api.events.SpellOnCastEvent(wearer,
          dash.getSpellId(), 1, dash.getManaCost(1), dash.getSchoolType(),
          io.redspace.ironsspellbooks.api.spells.CastSource.SPELLBOOK);
      net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(charged);
      h.assertTrue(charged.getManaCost() == 240 && charged.getOriginalManaCost() == 80,
          "A Flourish costs the wearer 240: " + charged.getManaCost());
      final var fire = io.redspace.ironsspellbooks.api.registry.SpellRegistry.FIREBOLT_SPELL.get();
      final var other = new io.redspace.ironsspellbooks.api.events.SpellOnCastEvent(wearer, fire.getSpellId(),
          1, fire.getManaCost(1), fire.getSchoolType(),
          io.redspace.ironsspellbooks.api.spells.CastSource.SPELLBOOK);
      // A firebolt, from another school, must keep its listed cost.
      net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(other);
      h.assertTrue(other.getManaCost() == fire.getManaCost(1), "Other schools cost what they cost");

      // And a stroke he can pay three times over is one he can pay, and a Flourish he cannot.
      final var red = ColorRegistries.RED.get();
      // A stroke whose tripled cost fits in 100 mana is allowed. Dash at 240 is refused from a
      // spellbook but allowed from a scroll.
      h.assertTrue(red.getManaCost(1) * 3 <= 100
              && red.canBeCastedBy(1, io.redspace.ironsspellbooks.api.spells.CastSource.SPELLBOOK, magic, wearer).isSuccess(),
          "A stroke he can pay three times over is cast");
      h.assertTrue(!dash.canBeCastedBy(1, io.redspace.ironsspellbooks.api.spells.CastSource.SPELLBOOK, magic, wearer).isSuccess(),
          "A Flourish at 240 with 100 mana is refused");
      h.assertTrue(dash.canBeCastedBy(1, io.redspace.ironsspellbooks.api.spells.CastSource.SCROLL, magic, wearer).isSuccess(),
          "A scroll takes no mana, so it is not");

      // Take it off and it is as it was.
      curios.getStacksHandler("belt").orElseThrow().getStacks().setStackInSlot(0, ItemStack.EMPTY);
    });
    // Runs two ticks after the belt was removed at tick 2.
    h.runAfterDelay(4, () -> {
      h.assertTrue(!DriedPaintBelt.worn(wearer) && !ColorStateManager.paintsBlack(wearer)
              && dash.canBeCastedBy(1, io.redspace.ironsspellbooks.api.spells.CastSource.SPELLBOOK, magic, wearer).isSuccess(),
          "Taken off, everything is as it was");
      // The tooltip lines are matched with instanceof here, so any non-translatable line is
      // skipped.
      h.assertTrue(ColorRegistries.CARAPACE.get().getUniqueInfo(1, wearer).stream()
              .anyMatch(c -> c.getContents() instanceof net.minecraft.network.chat.contents.TranslatableContents t
                  && t.getKey().equals("ui.irons_spellbooks.effect_length")),
          "and the Carapace is a Carapace again");
      wearer.discard();
      h.succeed();
    });
  }

  /** The abandoned workshop: its generation, its cellar, its keeper and its hidden chest. */
  @GameTest(template = "empty", batch = "dungeon_ruin", timeoutTicks = 6_000)
  public static void abandonedWorkshopHasItsCellar(final GameTestHelper h) {
    ColorGameTests.initializeIronConfig(h.getLevel());
    final var level = h.getLevel();
    // One id names the structure, its structure set, its processor list and the piece's
    // processors.
    final var id = TorlaNia.id("abandoned_workshop");

    final var holder = level.registryAccess().registryOrThrow(Registries.STRUCTURE)
        .getOrThrow(net.minecraft.resources.ResourceKey.create(Registries.STRUCTURE, id));
    h.assertTrue(holder.biomes().size() > 0
            && level.registryAccess().registryOrThrow(Registries.STRUCTURE_SET).containsKey(id),
        "It has biomes to stand in and a place in world generation");

    // Nothing is carved out of the ground to fit it.
    h.assertTrue(holder.terrainAdaptation() == net.minecraft.world.level.levelgen.structure.TerrainAdjustment.NONE,
        "It is placed as it stands: no beard to dig its cellar out");

    // It generates in one piece, with its ground layer in the ground.
    final var generator = level.getChunkSource().getGenerator();
    // The generation chunk is 14 chunks, 224 blocks, over on each axis from the test's origin
    // chunk. The filter b -> true accepts whatever biome is found there.
    final var home = new ChunkPos(h.absolutePos(BlockPos.ZERO));
    final var chunk = new ChunkPos(home.x + 14, home.z + 14);
    final var start = holder.generate(level.registryAccess(), generator, generator.getBiomeSource(),
        level.getChunkSource().randomState(), level.getStructureManager(), level.getSeed(), chunk, 0,
        level, b -> true);
    h.assertTrue(start.isValid() && start.getPieces().size() == 1, "It generates, in one piece");
    final var bounds = start.getBoundingBox();
    final int ground = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG,
        bounds.getCenter().getX(), bounds.getCenter().getZ());
    // Eighteen high, and 17 × 15 = 255 across. The product holds whichever way the piece is
    // turned.
    h.assertTrue(bounds.getYSpan() == 18 && bounds.getXSpan() * bounds.getZSpan() == 255,
        "Seventeen by fifteen, eighteen high: " + bounds);
    final int landing = generator.getFirstFreeHeight(bounds.getCenter().getX(), bounds.getCenter().getZ(),
        Heightmap.Types.WORLD_SURFACE_WG, level, level.getChunkSource().randomState());
    // The ground layer is six above the piece's bottom and rests on the top block below the first
    // free height. If landing is 70, minY must be 63.
    h.assertTrue(bounds.minY() + 6 == landing - 1,
        "Its ground layer lies in the ground: " + bounds.minY() + " + 6 for "
            + (landing - 1) + " (" + ground + ")");

    // Where the ruin is placed, the planned piece moved to the same height, and the chunks both cross.
    final var pos = new BlockPos(chunk.getMinBlockX(), landing + 1, chunk.getMinBlockZ());
    final var room = new BoundingBox(pos.getX(), pos.getY(), pos.getZ(),
        pos.getX() + 16, pos.getY() + 17, pos.getZ() + 14);
    final var piece = (PoolElementStructurePiece) start.getPieces().get(0);
    // The generated piece is lifted or lowered so that its bottom equals pos.getY(). Both
    // placements then share one floor height, and rubble is the moved box, which may be turned.
    piece.move(0, pos.getY() - bounds.minY(), 0);
    final var rubble = piece.getBoundingBox();
    // The forced span is every chunk covering either box. blockToSectionCoord turns the min and
    // max block coordinates into chunk coordinates.
    final var first = new ChunkPos(
        SectionPos.blockToSectionCoord(Math.min(room.minX(), rubble.minX())),
        SectionPos.blockToSectionCoord(Math.min(room.minZ(), rubble.minZ())));
    final var last = new ChunkPos(
        SectionPos.blockToSectionCoord(Math.max(room.maxX(), rubble.maxX())),
        SectionPos.blockToSectionCoord(Math.max(room.maxZ(), rubble.maxZ())));

    // Its processor list is the one for hanging things, and the piece world generation places uses it.
    final var processors = level.registryAccess().registryOrThrow(Registries.PROCESSOR_LIST)
        .getOrThrow(net.minecraft.resources.ResourceKey.create(Registries.PROCESSOR_LIST, id)).list();
    h.assertTrue(processors.size() == 1 && processors.get(0) == HangingProcessor.INSTANCE,
        "The ruin's processor list is the one for hanging things");
    try {
      // The element's processors field is read reflectively. A reflection failure is rethrown
      // unchecked and ends the test.
      final var holderField = SinglePoolElement.class.getDeclaredField("processors");
      holderField.setAccessible(true);
      h.assertTrue(((Holder<?>) holderField.get(piece.getElement())).is(id),
          "and the piece world generation places goes through it");
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }

    // The processor tells a hanging thing the block it is put in, on a copy of its data; anything
    // else passes through unchanged.
    final var told = new net.minecraft.nbt.CompoundTag();
    told.putInt("TileX", 10);
    told.putInt("TileY", 1);
    told.putInt("TileZ", 5);
    told.putString("id", "minecraft:painting");
    final var hung = new StructureTemplate.StructureEntityInfo(new Vec3(1234.5, 70.5, -987.5),
        new BlockPos(1234, 70, -988), told);
    final var retold = HangingProcessor.INSTANCE.processEntity(level, BlockPos.ZERO, hung, hung,
        new StructurePlaceSettings(), null);
    // The result carries the block position in TileX, TileY and TileZ. The original tag still
    // holds 10, and the entity's position is unchanged.
    h.assertTrue(retold.nbt.getInt("TileX") == 1234 && retold.nbt.getInt("TileY") == 70
            && retold.nbt.getInt("TileZ") == -988 && told.getInt("TileX") == 10
            && retold.pos.equals(hung.pos),
        "A hanging thing is told the block it is put in, and the template's own copy is left alone: "
            + retold.nbt);
    // An entity with an empty tag must come back as the same instance.
    final var mob = new StructureTemplate.StructureEntityInfo(Vec3.ZERO, BlockPos.ZERO,
        new net.minecraft.nbt.CompoundTag());
    h.assertTrue(HangingProcessor.INSTANCE.processEntity(level, BlockPos.ZERO, mob, mob,
            new StructurePlaceSettings(), null) == mob, "Anything else is passed on as it is");

    // Force every chunk it may occupy, and place the ruin once they all tick.
    ChunkPos.rangeClosed(first, last).forEach(c -> {
      level.setChunkForced(c.x, c.z, true);
      level.getChunk(c.x, c.z);
    });
    final Runnable release = () -> ChunkPos.rangeClosed(first, last).forEach(c -> level.setChunkForced(c.x, c.z, false));
    // The number of ticks the ruin must stand after placement before it is checked.
    final int settled = 110;
    // placedAt is −1 until placement. turned is 0 for the template phase and 1 for the generated
    // piece.
    final long[] placedAt = {-1};
    final int[] turned = {0};
    h.onEachTick(() -> {
      try {
      // Once placed, the hook does nothing on later ticks.
      if (placedAt[0] >= 0) return;
      // Placement waits until the middle block of each chunk, at the room's floor height, is
      // entity-ticking.
      if (ChunkPos.rangeClosed(first, last)
          .allMatch(c -> level.isPositionEntityTicking(c.getMiddleBlockPosition(room.minY())))) {
        final var template = level.getStructureManager()
            .get(TorlaNia.id("abandoned_workshop/ruin")).orElseThrow();
        h.assertTrue(template.getSize().equals(new net.minecraft.core.Vec3i(17, 18, 15)),
            "The template is the size the generator said");
        // Entities are finalized on placement, and the ruin's own processor list is applied. The
        // room is placed at pos with UPDATE_CLIENTS.
        final var settings = new StructurePlaceSettings().setFinalizeEntities(true);
        processors.forEach(settings::addProcessor);
        template.placeInWorld(level, pos, pos, settings, level.getRandom(), Block.UPDATE_CLIENTS);
        placedAt[0] = level.getGameTime();
      }
      } catch (RuntimeException e) {
        release.run();
        throw e;
      }
    });

    h.succeedWhen(() -> {
      try {
      // Until the ruin is placed and 110 ticks have passed, this assertion fails and the check is
      // tried again next tick.
      h.assertTrue(placedAt[0] >= 0 && level.getGameTime() >= placedAt[0] + settled,
          "The ruin is placed once its chunks tick, and left to stand a while");
      if (turned[0] == 1) {
        // For the generated piece, the closet faces SOUTH turned by the piece's rotation.
        final var facing = piece.getRotation().rotate(Direction.SOUTH);
        final var secret = passage(h, level, rubble, facing);
        h.assertTrue(level.getEntitiesOfClass(MadArtist.class, AABB.of(rubble).inflate(2)).size() == 1,
            "and its keeper is at home there too");
        // The hidden chest must lie inside the moved piece's box, one block above its floor.
        h.assertTrue(rubble.isInside(secret.getBlockPos())
                && secret.getBlockPos().getY() == pos.getY() + 1,
            "The chest is at cellar height: " + secret.getBlockPos() + ", turned " + piece.getRotation());
        raze(level, rubble);
        // On success, chunks forced at the start are released after the second phase, once both
        // placements have been checked and razed.
        release.run();
        return;
      }

      // One Mad Artist and nobody else, placed to stay, brush in hand, down in the cellar.
      final var onFloor = level.getEntitiesOfClass(MadArtist.class, AABB.of(room).inflate(2));
      h.assertTrue(onFloor.size() == 1 && level.getEntitiesOfClass(ArtistEntity.class, AABB.of(room).inflate(2)).isEmpty(),
          "One Mad Artist and nobody else: " + onFloor.size());
      final var mad = onFloor.get(0);
      h.assertTrue(mad.isPersistenceRequired() && mad.getMainHandItem().is(ColorItems.GREAT_BRUSH.get()),
          "He is placed to stay, brush in hand");
      h.assertTrue(mad.getBlockY() >= pos.getY() + 1 && mad.getBlockY() <= pos.getY() + 3,
          "He is down in the cellar, under the ground: " + (mad.getBlockY() - pos.getY()));

      // Down the stairs, off the stairs, and on the floor to walk to.
      final var head = pos.offset(4, 6, 5);
      for (int i = 0; i < 6; i++) {
        final var step = head.offset(0, -i, i);
        final var state = level.getBlockState(step);
        h.assertTrue(state.is(Blocks.STONE_BRICK_STAIRS) && state.getValue(StairBlock.FACING) == Direction.NORTH,
            "Step " + i + " goes down to the south: " + state);
        // Two blocks of headroom over every step.
        for (int up = 1; up <= 2; up++)
          h.assertTrue(level.getBlockState(step.above(up)).isAir(), "Headroom over step " + i);
      }
      // A solid block east of the top step, with two air blocks above it, is the house floor one
      // steps from.
      h.assertTrue(level.getBlockState(head.east()).isSolid()
              && level.getBlockState(head.east().above()).isAir()
              && level.getBlockState(head.east().above(2)).isAir(),
          "One steps onto the stairs from the house floor");
      // Beyond the last step, (4, 0, 11) from pos must be solid with two air blocks above. It is
      // at floor height, within 9.5 blocks of him.
      final var floor = head.offset(0, -6, 6);
      h.assertTrue(level.getBlockState(floor).isSolid()
              && level.getBlockState(floor.above()).isAir()
              && level.getBlockState(floor.above(2)).isAir(),
          "and off them onto the cellar floor");
      h.assertTrue(floor.getY() == pos.getY()
              && mad.position().distanceTo(Vec3.atBottomCenterOf(floor.above())) < 9.5,
          "where its keeper is waiting");

      // Two loot chests in the cellar, no jigsaw blocks left and no cracked bricks.
      final var chests = new java.util.ArrayList<ChestBlockEntity>();
      int jigsaws = 0, cracked = 0;
      for (final var at : BlockPos.betweenClosed(room.minX(), room.minY(), room.minZ(),
          room.maxX(), room.maxY(), room.maxZ())) {
        final var state = level.getBlockState(at);
        // jigsaws counts jigsaw blocks and cracked counts cracked stone bricks. Both must be zero.
        if (state.is(Blocks.JIGSAW)) jigsaws++;
        if (state.is(Blocks.CRACKED_STONE_BRICKS)) cracked++;
        final var container = level.getBlockEntity(at);
        if (container instanceof ChestBlockEntity c && c.getLootTable() != null
            && c.getLootTable().location().toString().equals("torlania:chests/abandoned_workshop")) {
          chests.add(c);
        }
      }
      h.assertTrue(jigsaws == 0 && cracked == 0 && chests.size() == 2,
          "Two chests of loot, and no wall to break anywhere: " + chests.size());
      for (final var chest : chests) {
        h.assertTrue(chest.getBlockPos().getY() == pos.getY() + 1, "The loot is in the cellar");
        // Each chest is filled from its table without a player, must then hold something, and is
        // emptied again.
        chest.unpackLootTable(null);
        h.assertTrue(!chest.isEmpty(), "and the loot table fills the chest");
        chest.clearContent();
      }

      // The hidden chest is behind the cellar's north wall and always holds the sketchbook.
      final var secret = passage(h, level, room, Direction.SOUTH);
      h.assertTrue(secret.getBlockPos().equals(pos.offset(10, 1, 3)),
          "The hidden chest is behind the north wall of the cellar");
      // The sketchbook may be in any slot of the filled chest.
      secret.unpackLootTable(null);
      boolean sketchbook = false;
      for (int i = 0; i < secret.getContainerSize(); i++)
        sketchbook |= secret.getItem(i).is(ColorItems.MADMANS_SKETCHBOOK.get());
      h.assertTrue(sketchbook, "The Madman's Sketchbook is in it, always");

      // The room is cleared before the generated piece is placed, so nothing from the template is
      // counted in phase two.
      raze(level, room);

      // Then the planned piece is placed where the generator put it, and checked once it has stood a while.
      piece.place(level, level.structureManager(), generator, level.getRandom(), rubble,
          rubble.getCenter(), false);
      // The timer restarts and the phase switches. The deliberately failing assertion sends
      // succeedWhen round again until the new 110 ticks have passed.
      placedAt[0] = level.getGameTime();
      turned[0] = 1;
      h.assertTrue(false, "The planned piece is left to stand a while as well");
      } catch (RuntimeException e) {
        // A failed assertion is tried again each tick; any other exception, or the timeout, ends the test.
        if (!(e instanceof GameTestAssertException) || h.getTick() >= 6_000) release.run();
        throw e;
      }
    });
  }

  /**
   * Finds the one hidden chest in the box and checks its closet, the wall-sign doorway in front of it,
   * the room to stand there, the painting over the doorway and the black carpet leading up to it.
   */
  private static ChestBlockEntity passage(final GameTestHelper h, final ServerLevel level,
                                          final BoundingBox room, final Direction facing) {
    // Scans the box for chests using the secret loot table. A second match fails the one-chest
    // assertion.
    ChestBlockEntity secret = null;
    for (final var at : BlockPos.betweenClosed(room.minX(), room.minY(), room.minZ(),
        room.maxX(), room.maxY(), room.maxZ())) {
      final var container = level.getBlockEntity(at);
      if (container instanceof ChestBlockEntity c && c.getLootTable() != null
          && c.getLootTable().location().toString().equals("torlania:chests/abandoned_workshop_secret")) {
        h.assertTrue(secret == null, "One hidden chest");
        secret = c;
      }
    }
    h.assertTrue(secret != null, "There is a hidden chest");

    final var chest = secret.getBlockPos();
    // Every side except up and the facing side must be a full collision block.
    for (final var d : Direction.values())
      if (d != Direction.UP && d != facing)
        h.assertTrue(level.getBlockState(chest.relative(d)).isCollisionShapeFullBlock(level, chest.relative(d)),
            "The hidden chest has wall on the " + d);
    // The closet is one block of air above the chest with a solid block over that.
    h.assertTrue(level.getBlockState(chest.above()).isAir()
            && level.getBlockState(chest.above(2)).isSolid(),
        "in a closet two blocks high");
    // The doorway is two wall signs, one above the other, with nothing standing in front of them.
    for (int up = 0; up < 2; up++) {
      // door is one step out from the chest and slot is two steps out, each checked at the chest's
      // level and one above. The doorway signs must count as solid yet have an empty collision
      // shape, so one can walk through them.
      final var door = chest.relative(facing).above(up);
      final var slot = chest.relative(facing, 2).above(up);
      final var state = level.getBlockState(door);
      h.assertTrue(state.is(BlockTags.WALL_SIGNS) && state.isSolid()
              && state.getCollisionShape(level, door).isEmpty(),
          "The doorway is a wall sign, " + up + " up: " + state);
      h.assertTrue(level.getBlockState(slot).getCollisionShape(level, slot).isEmpty(),
          "and nothing stands in front of it");
    }

    // A player has room to stand in the doorway and before it.
    final var doorway = chest.relative(facing);
    final var inFrontOf = chest.relative(facing, 2);
    // A box 0.6 wide and 1.8 high, a player's size, must fit in the doorway and in front of it.
    for (final var stand : List.of(doorway, inFrontOf))
      h.assertTrue(level.noCollision(new AABB(stand.getX() + 0.2, stand.getY(), stand.getZ() + 0.2,
              stand.getX() + 0.8, stand.getY() + 1.8, stand.getZ() + 0.8)),
          "A player has room to stand at " + stand);

    // One painting in the whole place, still hanging.
    final var pictures = level.getEntitiesOfClass(Painting.class, AABB.of(room).inflate(2));
    h.assertTrue(pictures.size() == 1, "One painting in the whole place: " + pictures.size());
    final var painting = pictures.get(0);
    final var picture = painting.getVariant().value();
    // survives() must still hold after the 110 ticks of standing, so the painting has its support
    // behind it.
    h.assertTrue(painting.isAlive() && painting.survives(),
        "It has hung there past the tick at which a painting with nothing behind it falls");
    // One block wide and two high, facing into the cellar, over the doorway.
    h.assertTrue(picture.width() == 1 && picture.height() == 2
            && painting.getDirection() == facing && painting.getPos().equals(inFrontOf),
        "It is one block wide and two high, looks into the cellar and hangs right over the doorway: "
            + painting.getPos() + " for " + inFrontOf + ", " + painting.getDirection());
    final var covers = painting.getBoundingBox();
    // Its box must run from the chest's height to two above it, centred within 0.6 of the
    // doorway's middle.
    h.assertTrue(Math.abs(covers.minY - chest.getY()) < 1e-6
            && Math.abs(covers.maxY - chest.getY() - 2) < 1e-6
            && covers.getCenter().distanceTo(Vec3.atLowerCornerOf(doorway).add(0.5, 1, 0.5)) < 0.6,
        "and covers both blocks of it: " + covers);

    // A black carpet leads up to it.
    h.assertTrue(level.getBlockState(chest.relative(facing, 3)).is(Blocks.BLACK_CARPET),
        "A trail of black leads up to it");
    return secret;
  }

  /** Clears the box: hanging things, Mad Artists, blocks and their contents, and dropped items. */
  private static void raze(final ServerLevel level, final BoundingBox room) {
    // Hanging entities and Mad Artists in the box grown by 2 are removed first.
    for (final var frame : level.getEntitiesOfClass(HangingEntity.class, AABB.of(room).inflate(2)))
      frame.discard();
    for (final var mad : level.getEntitiesOfClass(MadArtist.class, AABB.of(room).inflate(2)))
      mad.discard();
    for (final var at : BlockPos.betweenClosed(room.minX(), room.minY(), room.minZ(),
        room.maxX(), room.maxY(), room.maxZ())) {
      // Containers are emptied before their block is set to air, so removing the block spills
      // nothing.
      if (level.getBlockEntity(at) instanceof net.minecraft.world.Clearable c) c.clearContent();
      level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
    }
    // A final sweep, 4 blocks wider, discards any items that dropped anyway.
    for (final var item : level.getEntitiesOfClass(ItemEntity.class, AABB.of(room).inflate(4)))
      item.discard();
  }
}
