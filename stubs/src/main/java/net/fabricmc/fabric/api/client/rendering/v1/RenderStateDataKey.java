// Stand-in for Fabric API's RenderStateDataKey (net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey): a typed key for
// extra data mods attach to render states; it keeps the value of each render state it was set on.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public final class RenderStateDataKey<T> {
    private final Supplier<String> debugName;
    /** Values by render state, compared by identity and dropped with the state. */
    private final Map<Object, T> values = new MapMaker().weakKeys().makeMap();

    private RenderStateDataKey(Supplier<String> debugName) {
        this.debugName = debugName;
    }

    public static <T> RenderStateDataKey<T> create(Supplier<String> debugName) {
        return new RenderStateDataKey<>(Objects.requireNonNull(debugName, "debugName"));
    }

    @Nullable T get(Object state) {
        return values.get(state);
    }

    void set(Object state, @Nullable T value) {
        if (value == null) values.remove(state);
        else values.put(state, value);
    }

    @Override
    public String toString() {
        return "RenderStateDataKey[" + debugName.get() + "]";
    }
}
