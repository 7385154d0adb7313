// Stand-in for DataFixerUpper's DynamicOps (com.mojang.serialization.DynamicOps): how codecs read and build values of one format (JSON, NBT, ...).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    /** The "nothing" value: an absent field, or the prefix a value is encoded into from scratch. */
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> values);

    /** A map from key/value pairs (keys made with {@link #createString}). */
    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** {@code value} itself when the prefix is empty; a primitive can't be added to anything else. */
    default DataResult<T> mergeToPrimitive(T prefix, T value) {
        if (Objects.equals(prefix, empty())) return DataResult.success(value);
        return DataResult.error(() -> "Can't merge " + value + " into non-empty " + prefix);
    }

    /** A list of {@code values}, after the elements the prefix list already has. */
    default DataResult<T> mergeToList(T list, List<T> values) {
        if (Objects.equals(list, empty())) return DataResult.success(createList(values.stream()));
        return getStream(list).map(s -> createList(Stream.concat(s, values.stream())));
    }

    /** A map of the prefix map's entries plus {@code values}. */
    default DataResult<T> mergeToMap(T map, Map<T, T> values) {
        Stream<Pair<T, T>> added = values.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue()));
        if (Objects.equals(map, empty())) return DataResult.success(createMap(added));
        return getMapValues(map).map(s -> createMap(Stream.concat(s, added)));
    }
}
