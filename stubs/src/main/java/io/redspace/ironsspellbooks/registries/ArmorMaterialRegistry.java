// Stand-in for the spell mod's ArmorMaterialRegistry: its armour materials (the school robes' material).
package io.redspace.ironsspellbooks.registries;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers one armour material on the given bus: boots 3, leggings 6, chestplate 8, helmet 3
 * defence, enchantment value 15, toughness 2.
 */
public class ArmorMaterialRegistry {
    private static final DeferredRegister<ArmorMaterial> MATERIALS = DeferredRegister.create(Registries.ARMOR_MATERIAL, "irons_spellbooks");

    /** Mage robes: iron-like defence, repaired with leather. */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> SCHOOL = MATERIALS.register("schools",
            () -> new ArmorMaterial(Map.of(ArmorItem.Type.BOOTS, 3, ArmorItem.Type.LEGGINGS, 6,
                    ArmorItem.Type.CHESTPLATE, 8, ArmorItem.Type.HELMET, 3),
                    15, () -> Ingredient.of(Items.LEATHER),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("irons_spellbooks", "schools"))), 2.0F, 0.0F));

    public static void register(IEventBus bus) {
        MATERIALS.register(bus);
    }

    private ArmorMaterialRegistry() {
    }
}
