// Stand-in for NeoForge's AttachmentType: a kind of data attachment with its default, serializer and death copy.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.Tag;

public final class AttachmentType<T> {
    final Function<IAttachmentHolder, T> defaultValueSupplier;
    final IAttachmentSerializer<?, T> serializer;
    final Codec<T> codec;
    final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.serializer = builder.serializer;
        this.codec = builder.codec;
        this.copyOnDeath = builder.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) {
        return new Builder<>(holder -> defaultValueSupplier.get());
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValueSupplier;
        private IAttachmentSerializer<?, T> serializer;
        private Codec<T> codec;
        private boolean copyOnDeath;

        private Builder(Function<IAttachmentHolder, T> defaultValueSupplier) {
            this.defaultValueSupplier = defaultValueSupplier;
        }

        public <S extends Tag> Builder<T> serialize(IAttachmentSerializer<S, T> serializer) {
            if (this.serializer != null || this.codec != null) {
                throw new IllegalStateException("Serializer already set");
            }
            this.serializer = Objects.requireNonNull(serializer);
            return this;
        }

        public Builder<T> serialize(Codec<T> codec) {
            if (this.serializer != null || this.codec != null) {
                throw new IllegalStateException("Serializer already set");
            }
            this.codec = Objects.requireNonNull(codec);
            return this;
        }

        /** The data is kept when a player dies and respawns; it must be serializable. */
        public Builder<T> copyOnDeath() {
            if (serializer == null && codec == null) {
                throw new IllegalStateException("copyOnDeath requires a serializer");
            }
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
