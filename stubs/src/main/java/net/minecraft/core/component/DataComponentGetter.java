// Stand-in for Minecraft's DataComponentGetter (net.minecraft.core.component.DataComponentGetter): reads data components by type.
package net.minecraft.core.component;

public interface DataComponentGetter {
    <T> T get(DataComponentType<? extends T> type);

    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }
}
