// Stand-in for Minecraft's Registry: entries by id, with holders and tags.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The id of the value, or null when it is not registered here. */
    ResourceLocation getKey(T value);

    /** The value with the id, or null. */
    T get(ResourceLocation id);

    /** The value with the key, or null. */
    T get(ResourceKey<T> key);

    default T getOrThrow(ResourceKey<T> key) {
        T value = get(key);
        if (value == null) throw new IllegalStateException("Missing key in " + key() + ": " + key);
        return value;
    }

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    int size();

    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);

    /** The registry's holder of the value, or a direct holder when it is not registered here. */
    Holder<T> wrapAsHolder(T value);

    Stream<Holder.Reference<T>> holders();

    /** The tag with its members, when it is known (here: when it has members). */
    default Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        java.util.List<Holder<T>> members = new java.util.ArrayList<>();
        getTagOrEmpty(tag).forEach(members::add);
        return members.isEmpty() ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, members));
    }

    /** The members of the tag (none when the tag is unknown). */
    Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

    default Stream<T> stream() {
        return holders().map(Holder.Reference::value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        return ((MappedRegistry<T>) registry).register(ResourceKey.create(registry.key(), id), value);
    }
}
