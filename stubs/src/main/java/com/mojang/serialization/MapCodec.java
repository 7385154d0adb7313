// Stand-in for DataFixerUpper's MapCodec (com.mojang.serialization.MapCodec): reads/writes one or more named fields of a map/object (fieldOf, record codecs).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public abstract class MapCodec<A> {

    /** Reads the value from the fields of a map; a field holding {@code ops.empty()} counts as absent. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> fields);

    /** Puts the value's fields into {@code into} and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into);

    /** Pairs this field with the getter that reads it from the record {@code O}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> fields) {
                return self.decode(ops, fields).map(to);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> into) {
                return self.encode(from.apply(input), ops, into);
            }
        };
    }

    /** A Codec that reads and writes the value as a whole map/object. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<String, T> fields = new LinkedHashMap<>();
                    for (Pair<T, T> entry : entries.toList()) {
                        DataResult<String> key = ops.getStringValue(entry.getFirst());
                        if (key instanceof DataResult.Error<String> e) return DataResult.error(e.messageSupplier());
                        if (!Objects.equals(entry.getSecond(), ops.empty())) fields.put(key.getOrThrow(), entry.getSecond());
                    }
                    return self.decode(ops, fields).map(a -> Pair.of(a, input));
                });
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return self.encode(input, ops, new LinkedHashMap<>()).flatMap(fields -> {
                    Map<T, T> map = new LinkedHashMap<>();
                    fields.forEach((k, v) -> map.put(ops.createString(k), v));
                    return ops.mergeToMap(prefix, map);
                });
            }

            @Override
            public String toString() {
                return "MapCodec.codec[" + self + "]";
            }
        };
    }
}
