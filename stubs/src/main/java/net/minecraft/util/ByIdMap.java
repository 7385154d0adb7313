// Stand-in for Minecraft's ByIdMap (net.minecraft.util.ByIdMap): a lookup of values by their consecutive ids (0 to n-1).
package net.minecraft.util;

import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public final class ByIdMap {
    private ByIdMap() {
    }

    public static <T> IntFunction<T> continuous(ToIntFunction<T> idGetter, T[] values, OutOfBoundsStrategy strategy) {
        T[] byId = values.clone();
        // Unlike Minecraft, gaps in ids aren't rejected.
        for (T value : values) byId[idGetter.applyAsInt(value)] = value;
        return id -> byId[id >= 0 && id < byId.length ? id : switch (strategy) { case ZERO -> 0; }];
    }

    public enum OutOfBoundsStrategy {
        /** An id out of range gives the value with id 0. */
        ZERO
    }
}
