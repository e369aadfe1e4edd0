// Stand-in for Minecraft's HolderLookup: access to registries while reading and writing saved data.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    /** Looks registries up by key. */
    interface Provider {
        <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        /** The holder of the key, when its registry is here and holds it. */
        default <T> Optional<Holder.Reference<T>> holder(ResourceKey<T> key) {
            return this.<T>lookup(ResourceKey.createRegistryKey(key.registry())).flatMap(registry -> registry.getHolder(key.location()));
        }
    }
}
