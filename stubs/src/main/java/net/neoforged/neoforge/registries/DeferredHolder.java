// Stand-in for NeoForge's DeferredHolder: a holder of a registry entry named before it is registered.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) {
        return create(ResourceKey.create(registryKey, valueName));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** The registered value; fails while nothing is registered under this holder's id. */
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        bind();
        if (holder == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return holder.value();
    }

    /** Finds the entry in its registry (once it is there). */
    @SuppressWarnings("unchecked")
    private void bind() {
        if (holder != null) {
            return;
        }
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
        // If the registry is missing, the holder stays unbound and value() throws the
        // unbound-value NullPointerException, whereas NeoForge's value() throws
        // IllegalStateException for a missing registry.
        if (registry != null) {
            holder = registry.getHolder(key.location()).orElse(null);
        }
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public Stream<TagKey<R>> tags() {
        bind();
        return holder == null ? Stream.empty() : holder.tags();
    }

    /** Equal to any holder of the same registry key. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof Holder<?> other && other.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
