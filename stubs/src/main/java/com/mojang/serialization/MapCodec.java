// Stand-in for DataFixerUpper's MapCodec: turns a value into fields of a map and back.
package com.mojang.serialization;

import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<A> {
    /** Adds the value's fields to the map. */
    public abstract <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map);

    /** Reads the value from the map's fields. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T map);

    /** A codec of a single value: it writes no fields and always reads that value. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map) {
                return DataResult.success(map);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                return DataResult.success(value);
            }
        };
    }

    /** This field, read from an object of type O by the getter, as one part of a record codec. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
