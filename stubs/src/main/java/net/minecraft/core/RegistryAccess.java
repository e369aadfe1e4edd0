// Stand-in for Minecraft's RegistryAccess: the registries a level or server sees.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key);

    default <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /**
     * In this stub the lookup is the registry itself, where the game's lookup returns a separate
     * lookup view made from the registry.
     */
    @Override
    default <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        return registry(key);
    }

    /** Registry access backed by a registry of registries (such as BuiltInRegistries.REGISTRY). */
    @SuppressWarnings("unchecked")
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
                return Optional.ofNullable((Registry<T>) registries.get(key.location()));
            }
        };
    }
}
