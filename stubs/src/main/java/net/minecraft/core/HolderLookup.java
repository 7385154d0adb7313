// Stand-in for Minecraft's HolderLookup (net.minecraft.core.HolderLookup): a HolderGetter that can also list its elements and tags.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public interface HolderLookup<T> extends HolderGetter<T> {
    Stream<Holder.Reference<T>> listElements();

    default Stream<ResourceKey<T>> listElementIds() { return listElements().map(Holder.Reference::key); }

    Stream<HolderSet.Named<T>> listTags();

    default Stream<TagKey<T>> listTagIds() { return listTags().map(HolderSet.Named::key); }

    interface RegistryLookup<T> extends HolderLookup<T>, HolderOwner<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    /** A set of registry lookups, found by registry key. */
    interface Provider extends HolderGetter.Provider {
        Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys();

        default Stream<RegistryLookup<?>> listRegistries() {
            return listRegistryKeys().map(k -> this.lookupOrThrow((ResourceKey) k));
        }

        @Override
        <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);

        @Override
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return this.<T>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Registry " + registryKey.identifier() + " not found"));
        }

        static Provider create(Stream<RegistryLookup<?>> lookups) {
            Map<ResourceKey<? extends Registry<?>>, RegistryLookup<?>> map = new HashMap<>();
            // A later lookup with the same key replaces the earlier one here; Minecraft's create
            // collects into a map that throws on a duplicate key.
            lookups.forEach(l -> map.put(l.key(), l));
            List<ResourceKey<? extends Registry<?>>> keys = List.copyOf(map.keySet());
            return new Provider() {
                @Override public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() { return keys.stream(); }

                @SuppressWarnings("unchecked")
                @Override
                public <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                    return Optional.ofNullable((RegistryLookup<T>) map.get(registryKey));
                }
            };
        }
    }
}
