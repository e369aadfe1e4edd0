// Stand-in for Minecraft's HolderSet: a list of registry holders (a named one is a tag).
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> {
    Holder<T> get(int index);

    final class Named<T> implements HolderSet<T> {
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.contents = List.copyOf(contents);
        }

        @Override
        public Holder<T> get(int index) {
            return contents.get(index);
        }
    }
}
