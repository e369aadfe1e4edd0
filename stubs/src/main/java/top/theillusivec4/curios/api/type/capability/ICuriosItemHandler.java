// Stand-in for Curios's ICuriosItemHandler: an entity's curio slots and what is worn in them.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface ICuriosItemHandler {
    /** Whether a stack of the item is in any curio slot. */
    boolean isEquipped(Item item);

    /** Puts the stack in the index-th slot of the slot type (no change for an unknown type or index). */
    void setEquippedCurio(String identifier, int index, ItemStack stack);
}
