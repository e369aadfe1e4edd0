// Stand-in for NeoForge's RegisterClientReloadListenersEvent: mods add listeners told on every client resource (re)load.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<ResourceManagerReloadListener> listeners;

    public RegisterClientReloadListenersEvent(List<ResourceManagerReloadListener> listeners) {
        this.listeners = listeners;
    }

    /**
     * This stub takes only a ResourceManagerReloadListener, while NeoForge accepts any
     * PreparableReloadListener.
     */
    public void registerReloadListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }
}
