// Stand-in for Minecraft's RecipeType: a kind of recipe (crafting, smithing, ...).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<Recipe<CraftingInput>> CRAFTING = simple("crafting");
    RecipeType<Recipe<SmithingRecipeInput>> SMITHING = simple("smithing");

    static <T extends Recipe<?>> RecipeType<T> simple(String name) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
