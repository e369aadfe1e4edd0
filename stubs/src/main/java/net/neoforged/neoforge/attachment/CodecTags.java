// Stand-in for NeoForge's codec-to-NBT bridge of attachments: a Codec writes and reads through NbtOps.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

final class CodecTags {
    static <T> Tag encode(Codec<T> codec, T value) {
        return codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
    }

    static <T> T decode(Codec<T> codec, Tag tag) {
        return codec.parse(NbtOps.INSTANCE, tag).getOrThrow();
    }

    private CodecTags() {
    }
}
