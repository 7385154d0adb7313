// Stand-in for Minecraft's PatchedDataComponentMap (net.minecraft.core.component.PatchedDataComponentMap): prototype components plus changes set on top.
package net.minecraft.core.component;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public final class PatchedDataComponentMap implements DataComponentMap {
    private static final Object REMOVED = new Object();

    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Object> patch = new IdentityHashMap<>();

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this.prototype = prototype;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(DataComponentType<? extends T> type) {
        if (patch.containsKey(type)) {
            Object v = patch.get(type);
            return v == REMOVED ? null : (T) v;
        }
        return prototype.get(type);
    }

    /** Sets the component and returns the value it had. */
    public <T> T set(DataComponentType<T> type, T value) {
        T old = get(type);
        if (value == null) patch.put(type, REMOVED);
        else patch.put(type, value);
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        patch.put(type, REMOVED);
        return old;
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new HashSet<>(prototype.keySet());
        patch.forEach((t, v) -> {
            if (v == REMOVED) keys.remove(t);
            else keys.add(t);
        });
        return keys;
    }

    public PatchedDataComponentMap copy() {
        PatchedDataComponentMap c = new PatchedDataComponentMap(prototype);
        c.patch.putAll(patch);
        return c;
    }
}
