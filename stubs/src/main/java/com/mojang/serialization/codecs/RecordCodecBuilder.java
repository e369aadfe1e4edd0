// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a map codec of a record from codecs of its fields.
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.mojang.datafixers.util.Function6;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

/** One field of a record of type O: the field's codec and its getter. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private <T> DataResult<T> encodeField(O record, DynamicOps<T> ops, DataResult<T> map) {
        return map.flatMap(m -> codec.encode(getter.apply(record), ops, m));
    }

    private <T> DataResult<F> decodeField(DynamicOps<T> ops, T map) {
        return codec.decode(ops, map);
    }

    /** Where the fields of a record codec are grouped. */
    public static final class Instance<O> {
        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(
                RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
                RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) {
            return new P6<>(f1, f2, f3, f4, f5, f6);
        }
    }

    /** Six fields; apply gives the codec that writes them in order and builds the record from them. */
    public record P6<O, T1, T2, T3, T4, T5, T6>(
            RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
            RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) {
        public MapCodec<O> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> factory) {
            return new MapCodec<>() {
                @Override
                public <T> DataResult<T> encode(O input, DynamicOps<T> ops, T map) {
                    // Stops at the first field that fails to encode, since later encodeField calls
                    // pass the error on unchanged; DataFixerUpper's record builder keeps adding
                    // fields and gathers every error.
                    DataResult<T> result = DataResult.success(map);
                    result = f1.encodeField(input, ops, result);
                    result = f2.encodeField(input, ops, result);
                    result = f3.encodeField(input, ops, result);
                    result = f4.encodeField(input, ops, result);
                    result = f5.encodeField(input, ops, result);
                    return f6.encodeField(input, ops, result);
                }

                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, T map) {
                    // Stops at the first field that fails and reports only its error;
                    // DataFixerUpper decodes every field and joins all their errors.
                    return f1.decodeField(ops, map).flatMap(v1 ->
                            f2.decodeField(ops, map).flatMap(v2 ->
                            f3.decodeField(ops, map).flatMap(v3 ->
                            f4.decodeField(ops, map).flatMap(v4 ->
                            f5.decodeField(ops, map).flatMap(v5 ->
                            f6.decodeField(ops, map).map(v6 -> factory.apply(v1, v2, v3, v4, v5, v6)))))));
                }
            };
        }
    }
}
