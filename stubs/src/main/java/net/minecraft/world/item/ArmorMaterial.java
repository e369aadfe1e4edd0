// Stand-in for Minecraft's ArmorMaterial: what a set of armour is made of (defence per piece, toughness, repair item).
package net.minecraft.world.item;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.crafting.Ingredient;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue,
                            Supplier<Ingredient> repairIngredient, float toughness, float knockbackResistance) {
    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }
}
