/*
 * Declares the mod's items in one deferred register under the "torlania" namespace and exposes
 * each as a static DeferredItem handle. Each field initializer only queues a supplier when the
 * class loads. The items are built once register(bus) has attached ITEMS to the event bus and the
 * item registry event runs, so a handle cannot be resolved before then. Small helpers build the
 * shared shapes: percent makes multiplicative attribute bonuses, palette and blade make spell
 * books and swords with lore tooltips, and armor makes pieces whose durability scales with the
 * slot. dyeable, all and dyed give other code fixed item lists and pre-coloured stacks.
 */
package dev.torlania.registry;

import dev.torlania.TorlaNia;
import dev.torlania.item.ArtistArmorItem;
import dev.torlania.item.LoreItem;
import dev.torlania.item.SketchbookItem;

import io.redspace.ironsspellbooks.api.item.weapons.ExtendedSwordItem;
import io.redspace.ironsspellbooks.api.item.weapons.MagicSwordItem;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellDataRegistryHolder;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.item.SpellBook;
import io.redspace.ironsspellbooks.item.UpgradeOrbItem;
import io.redspace.ironsspellbooks.item.armor.UpgradeOrbType;
import io.redspace.ironsspellbooks.item.weapons.AttributeContainer;
import io.redspace.ironsspellbooks.item.weapons.ExtendedWeaponTier;
import io.redspace.ironsspellbooks.item.weapons.StaffItem;
import io.redspace.ironsspellbooks.item.weapons.StaffTier;
import io.redspace.ironsspellbooks.registries.ComponentRegistry;
import io.redspace.ironsspellbooks.registries.UpgradeOrbTypeRegistry;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's item registrations. */
public final class ColorItems {

    /** Great Brush: power and area bonuses. */
    public static final double BRUSH_POWER = 0.15;
    /**
     * Both brush fractions go through percent, so 0.30 adds thirty percent of the area attribute's
     * base value rather than a flat 0.30.
     */
    public static final double BRUSH_AREA = 0.30;
    /** Rainbow Palette: power, mix, slot count and mana. */
    public static final double PALETTE_POWER = 0.10;
    /**
     * Unlike the power fraction, mix is applied with ADD_VALUE further down, so 0.33 is added
     * as-is to the attribute.
     */
    public static final double PALETTE_MIX = 0.33;
    /**
     * palette passes this to every SpellBook it builds, so the Rainbow and Amalgam palettes share
     * the same slot count.
     */
    public static final int PALETTE_SLOTS = 12;
    /**
     * Applied as ADD_VALUE to max mana, so 200 means two hundred extra points rather than a
     * percentage.
     */
    public static final int PALETTE_MANA = 200;
    /** Amalgam Palette: power, white chance and mana. */
    public static final double AMALGAM_POWER = 0.15;
    /**
     * Added flat to the white attribute with ADD_VALUE, so the attribute rises by exactly 0.33.
     */
    public static final double AMALGAM_WHITE_CHANCE = 0.33;
    /**
     * Added flat to max mana in the same way as PALETTE_MANA, giving three hundred points.
     */
    public static final int AMALGAM_MANA = 300;
    /** Lore line counts. */
    public static final int BRUSH_LORE = 2;
    public static final int PALETTE_LORE = 2;
    public static final int AMALGAM_LORE = 5;

    /**
     * Holds the queued suppliers. No Item object exists until register(bus) hooks this register
     * into the event bus.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("torlania");

    /**
     * ADD_MULTIPLIED_BASE adds base times fraction. For example, with a base of 1.0 and a fraction
     * of 0.15 the value becomes 1.15, and two such modifiers stack additively before any total
     * multipliers apply.
     */
    private static AttributeContainer percent(Holder<Attribute> attribute, double fraction) {
        return new AttributeContainer(attribute, fraction, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    /**
     * The brush is a StaffItem that stacks to one. Its two brush stats reach the player as tier
     * bonuses turned into item attributes by createAttributes.
     */
    public static final DeferredItem<Item> GREAT_BRUSH = ITEMS.register("great_brush",
            () -> new StaffItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.RARE)
                    /** Staff damage and speed, plus the two brush stats. */
                    .attributes(ExtendedSwordItem.createAttributes(new StaffTier(4, -3.0f,
                            percent(ColorRegistries.POWER, BRUSH_POWER),
                            percent(ColorRegistries.AREA, BRUSH_AREA))))) {
                @Override public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> tt, TooltipFlag f) {
                    // The lore goes into the list before super runs, so it sits above the staff's
                    // own tooltip lines. Swapping the two calls would move it below them.
                    LoreItem.append(this, tt, BRUSH_LORE, ChatFormatting.GRAY);
                    super.appendHoverText(s, ctx, tt, f);
                }
            });

    /** A spell book with its lore tooltip. */
    private static SpellBook palette(Item.Properties properties, int loreLines, ChatFormatting... colors) {
        // The anonymous subclass captures loreLines and colors, so each palette keeps its own
        // tooltip settings while sharing the slot count.
        return new SpellBook(PALETTE_SLOTS, properties) {
            @Override public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> tt, TooltipFlag f) {
                LoreItem.append(this, tt, loreLines, colors);
                super.appendHoverText(s, ctx, tt, f);
            }
        };
    }

    /**
     * withSpellbookAttributes is called on the SpellBook returned by palette inside the supplier,
     * so the bonuses are attached when the item is built at registration.
     */
    public static final DeferredItem<Item> RAINBOW_PALETTE = ITEMS.register("rainbow_palette",
            () -> palette(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.RARE),
                    /** Three spell-book stats: power, mana and mix. */
                    PALETTE_LORE, ChatFormatting.GRAY).withSpellbookAttributes(
                    percent(ColorRegistries.POWER, PALETTE_POWER),
                    new AttributeContainer(AttributeRegistry.MAX_MANA, PALETTE_MANA, AttributeModifier.Operation.ADD_VALUE),
                    new AttributeContainer(ColorRegistries.MIX, PALETTE_MIX, AttributeModifier.Operation.ADD_VALUE)));
    /**
     * A three-line lore item that stacks normally. It is also the repair ingredient for White Ink.
     */
    public static final DeferredItem<Item> AMALGAM_WHITE = ITEMS.register("amalgam_white", () ->
            new LoreItem(new Item.Properties().fireResistant().rarity(Rarity.EPIC), 3, ChatFormatting.GRAY));
    /** Top-tier palette with five lore lines, the last one dark purple. */
    public static final DeferredItem<Item> AMALGAM_PALETTE = ITEMS.register("amalgam_palette",
            () -> palette(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC),
                    /** Power, mana and the white chance as a flat addition. */
                    AMALGAM_LORE, ChatFormatting.GRAY, ChatFormatting.GRAY, ChatFormatting.GRAY, ChatFormatting.GRAY, ChatFormatting.DARK_PURPLE)
                    .withSpellbookAttributes(
                            percent(ColorRegistries.POWER, AMALGAM_POWER),
                            new AttributeContainer(AttributeRegistry.MAX_MANA, AMALGAM_MANA, AttributeModifier.Operation.ADD_VALUE),
                            new AttributeContainer(ColorRegistries.WHITE, AMALGAM_WHITE_CHANCE, AttributeModifier.Operation.ADD_VALUE)));

    /** One piece of artist armor, with durability multiplier 37. */
    private static DeferredItem<Item> armor(String name, ArmorItem.Type slot) {
        // getDurability multiplies the slot's base value by 37. For example, a helmet base of 11
        // gives 407 and a chestplate base of 16 gives 592.
        return ITEMS.register(name, () -> new ArtistArmorItem(slot,
                new Item.Properties().stacksTo(1).durability(slot.getDurability(37))));
    }

    /**
     * Each armor call registers one entry under the given name, which becomes its registry id.
     */
    public static final DeferredItem<Item> ARTIST_HELMET = armor("artist_helmet", ArmorItem.Type.HELMET);
    public static final DeferredItem<Item> ARTIST_CHESTPLATE = armor("artist_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredItem<Item> ARTIST_LEGGINGS = armor("artist_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredItem<Item> ARTIST_BOOTS = armor("artist_boots", ArmorItem.Type.BOOTS);

    /**
     * Besides being an item, Wonder Paint is the repair ingredient of the Blade of True Color.
     */
    public static final DeferredItem<Item> WONDER_PAINT = ITEMS.register("wonder_paint",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredItem<Item> COLOR_RUNE = ITEMS.register("color_rune",
            () -> new Item(new Item.Properties()));

    // -- Upgrade Orb, colour-themed ----------
    // The orb carries its upgrade type as the UPGRADE_ORB_TYPE component.

    public static final ResourceKey<UpgradeOrbType> COLOR_POWER =
            ResourceKey.create(UpgradeOrbTypeRegistry.UPGRADE_ORB_REGISTRY_KEY, TorlaNia.id("color_power"));

    /**
     * The COLOR_POWER key is stored in the item's default components, so every stack of this orb
     * carries that upgrade type without extra setup.
     */
    public static final DeferredItem<Item> COLOR_UPGRADE_ORB = ITEMS.register("color_upgrade_orb",
            () -> new UpgradeOrbItem(new Item.Properties().rarity(Rarity.UNCOMMON).fireResistant()
                    .component(ComponentRegistry.UPGRADE_ORB_TYPE, COLOR_POWER)));

    /**
     * DeferredSpawnEggItem takes the entity type as a supplier, so the entity may register after
     * the items. The two ints are the egg's base and spot colours.
     */
    public static final DeferredItem<Item> APPRENTICE_SPAWN_EGG = ITEMS.register("artist_apprentice_spawn_egg",
            () -> new DeferredSpawnEggItem(ColorRegistries.APPRENTICE, 0x8B5A2B, 0x3FB8E8, new Item.Properties()));
    public static final DeferredItem<Item> MASTER_SPAWN_EGG = ITEMS.register("artist_master_spawn_egg",
            () -> new DeferredSpawnEggItem(ColorRegistries.MASTER, 0xE9E2D0, 0xE0457B, new Item.Properties()));
    public static final DeferredItem<Item> MAD_SPAWN_EGG = ITEMS.register("artist_mad_spawn_egg",
            () -> new DeferredSpawnEggItem(ColorRegistries.MAD, 0x191329, 0x8A6FD0, new Item.Properties()));

    /**
     * Three lore lines are paired with two colours, and LoreItem decides how the colours are
     * applied.
     */
    public static final DeferredItem<Item> DRIED_PAINT_BELT = ITEMS.register("dried_paint_belt",
            () -> new LoreItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC), 3,
                    ChatFormatting.DARK_PURPLE, ChatFormatting.RED));
    public static final DeferredItem<Item> TRAVEL_EASEL = ITEMS.register("travel_easel",
            () -> new LoreItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC), 3, ChatFormatting.GRAY));
    public static final DeferredItem<Item> ABYSSAL_EYE = ITEMS.register("abyssal_eye",
            () -> new LoreItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC), 2, ChatFormatting.GRAY));
    public static final DeferredItem<Item> CURRENT_BRACELET = ITEMS.register("current_bracelet",
            () -> new LoreItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE), 2, ChatFormatting.GRAY));
    public static final DeferredItem<Item> TORMENTED_CANVAS = ITEMS.register("tormented_canvas",
            () -> new LoreItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC), 3, ChatFormatting.GRAY));
    public static final DeferredItem<Item> BATTLE_BRUSHES = ITEMS.register("battle_brushes",
            () -> new LoreItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE), 2, ChatFormatting.GRAY));
    public static final DeferredItem<Item> RAINBOW_RING = ITEMS.register("rainbow_ring",
            () -> new LoreItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC), 2, ChatFormatting.GRAY));
    public static final DeferredItem<Item> FLOWER_RING = ITEMS.register("flower_ring",
            () -> new LoreItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC), 2, ChatFormatting.GRAY));

    /** Builds a sword from the given tier that carries one spell at the given level, with the lore tooltip. */
    private static Item blade(ExtendedWeaponTier tier, Supplier<? extends AbstractSpell> spell, int level) {
        // Wraps the spell supplier and its level in a holder. SpellDataRegistryHolder.of then
        // turns that holder into the form MagicSwordItem takes.
        SpellDataRegistryHolder inscribed = new SpellDataRegistryHolder((Supplier) spell, level);
        // The attributes come from createAttributes(tier), so the tier's bonus containers, such as
        // the power percentage, become item attributes alongside damage and speed.
        return new MagicSwordItem(tier,
                new Item.Properties().fireResistant().rarity(Rarity.EPIC).attributes(ExtendedSwordItem.createAttributes(tier)),
                SpellDataRegistryHolder.of(inscribed)) {
            @Override public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> tt, TooltipFlag f) {
                // Every blade shows exactly two gray lore lines, and blade offers no parameter to
                // change this.
                LoreItem.append(this, tt, 2, ChatFormatting.GRAY);
                super.appendHoverText(s, ctx, tt, f);
            }
        };
    }

    /** Blade of True Color: repaired with Wonder Paint, carries True Strike at level 3. */
    public static final DeferredItem<Item> TRUE_COLOR_BLADE = ITEMS.register("blade_of_true_color",
            () -> blade(new ExtendedWeaponTier(1561, 7.0F, -2.4F, 14, BlockTags.INCORRECT_FOR_DIAMOND_TOOL,
                            () -> Ingredient.of(WONDER_PAINT.get()),
                            percent(ColorRegistries.POWER, 0.1)),
                    ColorRegistries.TRUE_STRIKE, 3));

    /** White Ink: repaired with Amalgam White, carries Ink Strike at level 5. */
    public static final DeferredItem<Item> WHITE_INK = ITEMS.register("white_ink",
            () -> blade(new ExtendedWeaponTier(2031, 10.0F, -2.4F, 16, BlockTags.INCORRECT_FOR_NETHERITE_TOOL,
                            () -> Ingredient.of(AMALGAM_WHITE.get()),
                            percent(ColorRegistries.POWER, AMALGAM_POWER)),
                    ColorRegistries.INK_STRIKE, 5));

    /** Colorful Amalgam spawn egg. */
    public static final DeferredItem<Item> AMALGAM_SPAWN_EGG = ITEMS.register("colorful_amalgam_spawn_egg",
            () -> new DeferredSpawnEggItem(ColorRegistries.AMALGAM, 0x3259BA, 0x4FA038, new Item.Properties()));

    public static final DeferredItem<Item> MADMANS_SKETCHBOOK = ITEMS.register("madmans_sketchbook", () ->
            new SketchbookItem(new Item.Properties().stacksTo(1).fireResistant().rarity(Rarity.EPIC)));

    /** The items that take dye: the artist armor and the Great Brush. */
    public static List<DeferredItem<Item>> dyeable() {
        // The list is written by hand, so a new dyeable item must be added here as well.
        return List.of(ARTIST_HELMET, ARTIST_CHESTPLATE, ARTIST_LEGGINGS, ARTIST_BOOTS, GREAT_BRUSH);
    }

    /** Black dye's texture colour without the alpha channel. */
    public static final int BLACK = DyeColor.BLACK.getTextureDiffuseColor() & 0x00FFFFFF;

    /** A stack of the item pre-dyed with the given colour, shown in the tooltip. */
    public static ItemStack dyed(ItemLike item, int rgb) {
        // The stack holds a single item.
        ItemStack stack = new ItemStack(item);
        // Any existing dyed colour is replaced, and the true flag makes the colour show in the
        // tooltip.
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb, true));
        return stack;
    }

    /** Every deferred item. */
    public static List<DeferredItem<Item>> all() {
        // Lists each of the 26 items registered here, in a different order from registration. A
        // new item must be added by hand or it will be left out.
        return List.of(GREAT_BRUSH, RAINBOW_PALETTE, AMALGAM_PALETTE, AMALGAM_WHITE,
                ARTIST_HELMET, ARTIST_CHESTPLATE, ARTIST_LEGGINGS, ARTIST_BOOTS,
                WONDER_PAINT, COLOR_RUNE, COLOR_UPGRADE_ORB, DRIED_PAINT_BELT,
                TRAVEL_EASEL, ABYSSAL_EYE, CURRENT_BRACELET, TORMENTED_CANVAS, BATTLE_BRUSHES,
                RAINBOW_RING, FLOWER_RING, TRUE_COLOR_BLADE, WHITE_INK, MADMANS_SKETCHBOOK,
                APPRENTICE_SPAWN_EGG, MASTER_SPAWN_EGG, MAD_SPAWN_EGG,
                AMALGAM_SPAWN_EGG);
    }

    /**
     * Call this once with the event bus before registry events fire. Otherwise the suppliers never
     * run and every handle stays unresolved.
     */
    static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    /**
     * The private constructor keeps this holder of static registrations from ever being
     * instantiated.
     */
    private ColorItems() {}
}
