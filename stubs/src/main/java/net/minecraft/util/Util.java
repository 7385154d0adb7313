// Stand-in for Minecraft's Util (net.minecraft.util.Util): clocks and small helpers.
package net.minecraft.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;

public final class Util {
    private Util() {}

    /** Monotonic milliseconds (from System.nanoTime). */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static <T> T make(T object, Consumer<? super T> initializer) {
        initializer.accept(object);
        return object;
    }
}
