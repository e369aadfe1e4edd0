// Stand-in for Minecraft's SmithingMenu: template, base and addition slots and a result worked out from the smithing recipes.
package net.minecraft.world.inventory;

import java.util.List;
import java.util.function.BiPredicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

public class SmithingMenu {
    private final ContainerLevelAccess access;
    private final List<Slot> slots;

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        this.access = access;
        this.slots = List.of(input(SmithingRecipe::isTemplateIngredient), input(SmithingRecipe::isBaseIngredient),
                input(SmithingRecipe::isAdditionIngredient), new Slot() {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }

                    @Override
                    public void onTake(Player player, ItemStack stack) {
                        for (int i = 0; i < 3; i++) {
                            ItemStack used = slots.get(i).getItem();
                            if (!used.isEmpty()) {
                                used.shrink(1);
                                slots.get(i).set(used.isEmpty() ? ItemStack.EMPTY : used);
                            }
                        }
                    }
                });
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    private Slot input(BiPredicate<SmithingRecipe, ItemStack> accepts) {
        return new Slot() {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return access.evaluate((level, pos) -> level.getRecipeManager().smithingRecipes().stream()
                        .anyMatch(recipe -> accepts.test(recipe, stack))).orElse(false);
            }

            @Override
            public void setChanged() {
                createResult();
            }
        };
    }

    /** The result slot holds what the first matching smithing recipe makes of the inputs, or nothing. */
    private void createResult() {
        if (slots == null) return;
        SmithingRecipeInput input = new SmithingRecipeInput(slots.get(0).getItem(), slots.get(1).getItem(), slots.get(2).getItem());
        // Minecraft also refuses a result whose item the level's feature flags disable; this stub
        // does not.
        ItemStack made = access.evaluate((level, pos) -> level.getRecipeManager().getRecipeFor(RecipeType.SMITHING, input, level)
                .map(RecipeHolder::value).map(recipe -> recipe.assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY))
                .orElse(ItemStack.EMPTY);
        Slot result = slots.get(3);
        result.set(made);
    }
}
