// Stand-in for Minecraft's NbtOps: lets codecs write to and read from NBT tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf((byte) (value ? 1 : 0));
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string ? DataResult.success(string.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        // Always yields a ListTag, dropping elements whose type differs from the first.
        // Minecraft's NbtOps turns streams of byte, int or long tags into array tags.
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        // Only list tags pass here, while Minecraft's NbtOps also streams array tags.
        if (!(input instanceof ListTag list)) return DataResult.error(() -> "Not a list: " + input);
        return DataResult.success(IntStream.range(0, list.size()).mapToObj(list::get));
    }

    @Override
    public Tag emptyMap() {
        return new CompoundTag();
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, String key, Tag value) {
        if (!(map instanceof CompoundTag compound)) return DataResult.error(() -> "Not a compound: " + map);
        CompoundTag merged = compound.copy();
        merged.put(key, value);
        return DataResult.success(merged);
    }

    @Override
    public DataResult<Tag> get(Tag map, String key) {
        if (!(map instanceof CompoundTag compound)) return DataResult.error(() -> "Not a compound: " + map);
        Tag value = compound.get(key);
        return value != null ? DataResult.success(value) : DataResult.error(() -> "No key " + key + " in " + map);
    }
}
