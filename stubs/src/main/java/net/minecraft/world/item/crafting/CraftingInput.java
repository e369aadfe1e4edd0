// Stand-in for Minecraft's CraftingInput: a crafting grid of items, row by row.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class CraftingInput implements RecipeInput {
    private CraftingInput(int width, int height, List<ItemStack> items) {
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return new CraftingInput(width, height, List.copyOf(items));
    }
}
