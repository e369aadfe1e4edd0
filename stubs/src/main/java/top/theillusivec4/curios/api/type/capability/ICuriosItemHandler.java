// Stand-in for Curios's ICuriosItemHandler: an entity's curio slots and what is worn in them.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;

import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    /** Whether a stack of the item is in any curio slot. */
    boolean isEquipped(Item item);

    /** The slot type of that id, if the entity has it. */
    Optional<ICurioStacksHandler> getStacksHandler(String identifier);
}
