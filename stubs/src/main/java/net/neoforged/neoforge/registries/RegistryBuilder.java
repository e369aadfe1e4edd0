// Stand-in for NeoForge's RegistryBuilder: makes a new registry and adds it to the registry of registries.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryBuilder<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;

    public RegistryBuilder(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    /** The new, empty registry; it is found through BuiltInRegistries.REGISTRY by its key. */
    public Registry<T> create() {
        return Registry.register(BuiltInRegistries.REGISTRY, registryKey.location(), new MappedRegistry<>(registryKey));
    }
}
