// Stand-in for Fabric API's DynamicRegistries (net.fabricmc.fabric.api.event.registry.DynamicRegistries): keeps the data-driven registries
// mods add (key, element codec, synced to clients or not), for the game's registry loading and for data generation.
package net.fabricmc.fabric.api.event.registry;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

public final class DynamicRegistries {
    /** One data-driven registry: its key, the codec of its elements, and whether it is sent to clients. */
    public record Entry<T>(ResourceKey<? extends Registry<T>> key, Codec<T> codec, boolean synced) {}

    private static final Map<ResourceKey<?>, Entry<?>> ENTRIES = new LinkedHashMap<>();

    private DynamicRegistries() {}

    public static <T> void register(ResourceKey<? extends Registry<T>> key, Codec<T> codec) {
        add(new Entry<>(key, codec, false));
    }

    public static <T> void registerSynced(ResourceKey<? extends Registry<T>> key, Codec<T> codec) {
        add(new Entry<>(key, codec, true));
    }

    private static synchronized void add(Entry<?> entry) {
        if (ENTRIES.containsKey(entry.key())) throw new IllegalArgumentException("Dynamic registry " + entry.key() + " is already registered");
        ENTRIES.put(entry.key(), entry);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> @Nullable Entry<T> get(ResourceKey<? extends Registry<T>> key) {
        return (Entry<T>) ENTRIES.get(key);
    }

    public static synchronized List<Entry<?>> getDynamicRegistries() {
        return Collections.unmodifiableList(new ArrayList<>(ENTRIES.values()));
    }
}
