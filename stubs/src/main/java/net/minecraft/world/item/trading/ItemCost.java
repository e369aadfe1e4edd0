// Stand-in for Minecraft's ItemCost: what a trade asks for, an item and a count.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemCost(Item item, int count) {
    /** The stack the trade shows as its price. */
    public ItemStack itemStack() {
        return new ItemStack(item, count);
    }
}
