// Stand-in for the spell mod's ItemRegistry: its items the mod names (scroll, essence, rune, upgrade orb, pyromancer armour).
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.item.Scroll;
import io.redspace.ironsspellbooks.item.UpgradeOrbItem;
import io.redspace.ironsspellbooks.item.armor.PyromancerArmorItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the scroll, essence, rune, upgrade orb and four pyromancer armour pieces as deferred
 * items on the bus passed to register; the armour stacks to one, with durability derived from a
 * multiplier of 37.
 */
public class ItemRegistry {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("irons_spellbooks");

    public static final DeferredHolder<Item, Item> SCROLL = ITEMS.register("scroll",
            () -> new Scroll(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredHolder<Item, Item> ARCANE_ESSENCE = ITEMS.register("arcane_essence",
            () -> new Item(new Item.Properties().rarity(Rarity.UNCOMMON)));
    public static final DeferredHolder<Item, Item> BLANK_RUNE = ITEMS.register("blank_rune",
            () -> new Item(new Item.Properties()));
    public static final DeferredHolder<Item, Item> UPGRADE_ORB = ITEMS.register("upgrade_orb",
            () -> new UpgradeOrbItem(new Item.Properties().rarity(Rarity.UNCOMMON)));

    public static final DeferredHolder<Item, Item> PYROMANCER_HELMET = pyromancer("pyromancer_helmet", ArmorItem.Type.HELMET);
    public static final DeferredHolder<Item, Item> PYROMANCER_CHESTPLATE = pyromancer("pyromancer_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final DeferredHolder<Item, Item> PYROMANCER_LEGGINGS = pyromancer("pyromancer_leggings", ArmorItem.Type.LEGGINGS);
    public static final DeferredHolder<Item, Item> PYROMANCER_BOOTS = pyromancer("pyromancer_boots", ArmorItem.Type.BOOTS);

    /** Mage armour: one to a stack, 37 times the slot's base durability. */
    private static DeferredHolder<Item, Item> pyromancer(String name, ArmorItem.Type type) {
        return ITEMS.register(name, () -> new PyromancerArmorItem(type,
                new Item.Properties().stacksTo(1).durability(type.getDurability(37))));
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    private ItemRegistry() {
    }
}
