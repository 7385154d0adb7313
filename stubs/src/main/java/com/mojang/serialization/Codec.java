// Stand-in for DataFixerUpper's Codec (com.mojang.serialization.Codec): decodes values from and encodes them to any format given by a DynamicOps.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Converts values to and from any format reached through a DynamicOps, with decode and encode as
 * the two primitives that the default methods build on. listOf and unboundedMap wrap element
 * codecs, xmap and comapFlatMap change the value type, and fieldOf and optionalFieldOf turn a
 * codec into a MapCodec over one named entry. Errors from fields and collection entries get their
 * name, key or index as a prefix. Many DataFixerUpper Codec members, such as dispatch and either,
 * are absent here.
 */
public interface Codec<A> {
    Codec<Boolean> BOOL = new PrimitiveCodec<>(PrimitiveCodec.Kind.BOOL);
    Codec<Byte> BYTE = new PrimitiveCodec<>(PrimitiveCodec.Kind.BYTE);
    Codec<Short> SHORT = new PrimitiveCodec<>(PrimitiveCodec.Kind.SHORT);
    Codec<Integer> INT = new PrimitiveCodec<>(PrimitiveCodec.Kind.INT);
    Codec<Long> LONG = new PrimitiveCodec<>(PrimitiveCodec.Kind.LONG);
    Codec<Float> FLOAT = new PrimitiveCodec<>(PrimitiveCodec.Kind.FLOAT);
    Codec<Double> DOUBLE = new PrimitiveCodec<>(PrimitiveCodec.Kind.DOUBLE);
    Codec<String> STRING = new PrimitiveCodec<>(PrimitiveCodec.Kind.STRING);

    /** Reads a value from {@code input}; the pair's second part is what of the input is left. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Writes {@code input} into {@code prefix} (use {@code ops.empty()} to start from nothing). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** A list of values of this codec; decoding fails on the first element that fails. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> values = new ArrayList<>();
                    int index = 0;
                    for (T item : stream.toList()) {
                        DataResult<A> value = element.parse(ops, item);
                        // DataFixerUpper's list codec keeps decoding after a failure and returns
                        // the elements that did decode as a partial result beside the error; this
                        // stub returns a bare error instead.
                        if (value instanceof DataResult.Error<A> e) {
                            int at = index;
                            return DataResult.error(() -> "element " + at + ": " + e.message());
                        }
                        values.add(value.getOrThrow());
                        index++;
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableList(values), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> encoded = new ArrayList<>();
                for (A value : input) {
                    DataResult<T> result = element.encodeStart(ops, value);
                    if (result instanceof DataResult.Error<T> e) return DataResult.error(e.messageSupplier());
                    encoded.add(result.getOrThrow());
                }
                return ops.mergeToList(prefix, encoded);
            }

            @Override
            public String toString() {
                return "ListCodec[" + element + "]";
            }
        };
    }

    /** The same data read as another type: {@code to} after decoding, {@code from} before encoding. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).map(p -> Pair.<S, T>of(to.apply(p.getFirst()), p.getSecond()));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    /** Like {@link #xmap}, but reading may fail: {@code to} returns a DataResult. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p ->
                        to.apply(p.getFirst()).map(s -> Pair.<S, T>of(s, p.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return self.encode(from.apply(input), ops, prefix);
            }
        };
    }

    /** A required field {@code name} of a map/object holding a value of this codec. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null) return DataResult.error(() -> "Missing field \"" + name + "\"");
                return inField(name, self.parse(ops, value));
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into) {
                return inField(name, self.encodeStart(ops, input)).map(v -> {
                    into.put(name, v);
                    return into;
                });
            }
        };
    }

    /** A field that may be absent (empty Optional); a present but malformed value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null) return DataResult.success(Optional.empty());
                return inField(name, self.parse(ops, value)).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> into) {
                if (input.isEmpty()) return DataResult.success(into);
                return inField(name, self.encodeStart(ops, input.get())).map(v -> {
                    into.put(name, v);
                    return into;
                });
            }
        };
    }

    /** A field that reads as {@code defaultValue} when absent, and is left out when encoding that value. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(
                o -> o.orElse(defaultValue),
                a -> Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /** A map/object whose keys (encoded as strings) and values use the given codecs; insertion order is kept. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<K, V> map = new LinkedHashMap<>();
                    for (Pair<T, T> entry : entries.toList()) {
                        DataResult<K> key = keyCodec.parse(ops, entry.getFirst());
                        // DataFixerUpper's map codec likewise collects failing entries and keeps a
                        // partial map, while this stub returns a bare error at the first bad key
                        // or value.
                        if (key instanceof DataResult.Error<K> e) {
                            return DataResult.error(() -> "key " + entry.getFirst() + ": " + e.message());
                        }
                        DataResult<V> value = elementCodec.parse(ops, entry.getSecond());
                        if (value instanceof DataResult.Error<V> e) {
                            return DataResult.error(() -> entry.getFirst() + ": " + e.message());
                        }
                        map.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableMap(map), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                Map<T, T> encoded = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<T> key = keyCodec.encodeStart(ops, entry.getKey());
                    if (key instanceof DataResult.Error<T> e) return DataResult.error(e.messageSupplier());
                    DataResult<T> value = elementCodec.encodeStart(ops, entry.getValue());
                    if (value instanceof DataResult.Error<T> e) {
                        return DataResult.error(() -> entry.getKey() + ": " + e.message());
                    }
                    encoded.put(key.getOrThrow(), value.getOrThrow());
                }
                return ops.mergeToMap(prefix, encoded);
            }

            @Override
            public String toString() {
                return "UnboundedMapCodec[" + keyCodec + " -> " + elementCodec + "]";
            }
        };
    }

    private static <R> DataResult<R> inField(String name, DataResult<R> result) {
        if (result instanceof DataResult.Error<R> e) return DataResult.error(() -> name + ": " + e.message());
        return result;
    }
}
