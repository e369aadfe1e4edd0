// Stand-in for DataFixerUpper's DynamicOps: how codecs build and read one data format (numbers, booleans, strings, lists, maps).
package com.mojang.serialization;

import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createInt(int value);

    T createFloat(float value);

    T createBoolean(boolean value);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    T emptyMap();

    /** The map with the key set to the value (the input map may be reused). */
    DataResult<T> mergeToMap(T map, String key, T value);

    /** The value under the key of the map, or an error when the input is no map or lacks the key. */
    DataResult<T> get(T map, String key);
}
