// Stand-in for NeoForge's RegisterClientExtensionsEvent: mods give items their client extensions.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    /**
     * No items or null extensions pass here; NeoForge throws.
     */
    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) {
            if (ClientExtensionsManager.ITEMS.putIfAbsent(item, extensions) != null)
                throw new IllegalStateException("Duplicate client extensions for " + item);
        }
    }
}
