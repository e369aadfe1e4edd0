// Stand-in for Minecraft's Recipe: matches an input and makes an item.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeType<?> getType();

    /** What stays in the grid after crafting. */
    NonNullList<ItemStack> getRemainingItems(T input);
}
