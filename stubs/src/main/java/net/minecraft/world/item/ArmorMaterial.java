// Stand-in for Minecraft's ArmorMaterial: what a set of armour is made of (defence per piece, toughness, repair item).
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import java.util.function.Supplier;

import net.minecraft.world.item.crafting.Ingredient;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue,
                            Supplier<Ingredient> repairIngredient, List<Layer> layers, float toughness,
                            float knockbackResistance) {
    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }

    /** One texture layer of worn armour: textures/models/armor/<name>_layer_<1|2><suffix>.png. */
    public record Layer(ResourceLocation assetName, String suffix, boolean dyeable) {
        public Layer(ResourceLocation assetName) {
            this(assetName, "", false);
        }

        public ResourceLocation texture(boolean innerModel) {
            return ResourceLocation.fromNamespaceAndPath(assetName.getNamespace(),
                    "textures/models/armor/" + assetName.getPath() + "_layer_" + (innerModel ? 2 : 1) + suffix + ".png");
        }
    }
}
