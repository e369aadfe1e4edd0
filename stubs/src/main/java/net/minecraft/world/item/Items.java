// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under their ids.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * Minecraft registers air as an AirItem, not a plain Item.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item EMERALD = register("emerald", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item LEATHER = register("leather", new Item(new Item.Properties()));
    public static final Item LEATHER_HELMET = leather("leather_helmet", ArmorItem.Type.HELMET);
    public static final Item LEATHER_CHESTPLATE = leather("leather_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final Item LEATHER_LEGGINGS = leather("leather_leggings", ArmorItem.Type.LEGGINGS);
    public static final Item LEATHER_BOOTS = leather("leather_boots", ArmorItem.Type.BOOTS);
    /**
     * Minecraft makes this an AnimalArmorItem, not an ArmorItem of the body type.
     */
    public static final Item LEATHER_HORSE_ARMOR = register("leather_horse_armor",
            new ArmorItem(ArmorMaterials.LEATHER, ArmorItem.Type.BODY, new Item.Properties().stacksTo(1)));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(ArmorMaterials.IRON,
            ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(ArmorItem.Type.CHESTPLATE.getDurability(15))));
    /**
     * Minecraft uses BookItem and BottleItem for the book and the glass bottle, while here both
     * are plain items.
     */
    public static final Item BOOK = register("book", new Item(new Item.Properties()));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new Item(new Item.Properties()));
    /**
     * Minecraft also gives dragon's breath a glass bottle as its crafting remainder.
     */
    public static final Item DRAGON_BREATH = register("dragon_breath",
            new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DyeItem WHITE_DYE = dye(DyeColor.WHITE);
    public static final DyeItem ORANGE_DYE = dye(DyeColor.ORANGE);
    public static final DyeItem MAGENTA_DYE = dye(DyeColor.MAGENTA);
    public static final DyeItem LIGHT_BLUE_DYE = dye(DyeColor.LIGHT_BLUE);
    public static final DyeItem YELLOW_DYE = dye(DyeColor.YELLOW);
    public static final DyeItem LIME_DYE = dye(DyeColor.LIME);
    public static final DyeItem PINK_DYE = dye(DyeColor.PINK);
    public static final DyeItem GRAY_DYE = dye(DyeColor.GRAY);
    public static final DyeItem LIGHT_GRAY_DYE = dye(DyeColor.LIGHT_GRAY);
    public static final DyeItem CYAN_DYE = dye(DyeColor.CYAN);
    public static final DyeItem PURPLE_DYE = dye(DyeColor.PURPLE);
    public static final DyeItem BLUE_DYE = dye(DyeColor.BLUE);
    public static final DyeItem BROWN_DYE = dye(DyeColor.BROWN);
    public static final DyeItem GREEN_DYE = dye(DyeColor.GREEN);
    public static final DyeItem RED_DYE = dye(DyeColor.RED);
    public static final DyeItem BLACK_DYE = dye(DyeColor.BLACK);

    private static <T extends Item> T register(String id, T item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }

    /** Leather armour stacks to one and wears out: 5 times the piece's base durability. */
    private static Item leather(String id, ArmorItem.Type type) {
        return register(id, new ArmorItem(ArmorMaterials.LEATHER, type,
                new Item.Properties().durability(type.getDurability(5))));
    }

    private static DyeItem dye(DyeColor color) {
        return register(color.name().toLowerCase(java.util.Locale.ROOT) + "_dye", new DyeItem(color, new Item.Properties()));
    }

    private Items() {
    }
}
