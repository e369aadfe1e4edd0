// Stand-in for Curios's IDynamicStackHandler: the stacks of one curio slot type, by index.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

public interface IDynamicStackHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
