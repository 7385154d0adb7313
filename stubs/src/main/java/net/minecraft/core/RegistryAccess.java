// Stand-in for Minecraft's RegistryAccess (net.minecraft.core.RegistryAccess): the registries of a game, found by registry key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new ImmutableRegistryAccess(List.of()).freeze();

    @Override
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return this.<E>lookup(registryKey).orElseThrow(() -> new IllegalStateException("Missing registry: " + registryKey));
    }

    Stream<RegistryEntry<?>> registries();

    @Override
    default Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() { return registries().map(RegistryEntry::key); }

    /**
     * This copies the registry list into a new frozen view without calling freeze on any registry,
     * so a MappedRegistry inside it still accepts new entries; Minecraft's freeze also freezes
     * each registry it wraps.
     */
    default Frozen freeze() {
        return new ImmutableRegistryAccess(registries().<Registry<?>>map(RegistryEntry::value).toList()).freeze();
    }

    /** The registries given, then every built-in registry (BuiltInRegistries) not given. */
    static Frozen withBuiltIn(List<? extends Registry<?>> dynamicRegistries) {
        Map<ResourceKey<? extends Registry<?>>, Registry<?>> map = new LinkedHashMap<>();
        for (Registry<?> r : dynamicRegistries) map.put(r.key(), r);
        BuiltInRegistries.REGISTRY.forEach(r -> map.putIfAbsent(r.key(), r));
        return new ImmutableRegistryAccess(List.copyOf(map.values())).freeze();
    }

    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        List<Registry<?>> list = new java.util.ArrayList<>();
        registries.forEach(list::add);
        return new ImmutableRegistryAccess(list).freeze();
    }

    interface Frozen extends RegistryAccess {
    }

    record RegistryEntry<T>(ResourceKey<? extends Registry<T>> key, Registry<T> value) {
        @SuppressWarnings("unchecked")
        static <T> RegistryEntry<T> fromUntyped(Registry<?> registry) {
            Registry<T> r = (Registry<T>) registry;
            return new RegistryEntry<>(r.key(), r);
        }
    }

    class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<? extends Registry<?>>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> r : registries) this.registries.put(r.key(), r);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) {
            return Optional.ofNullable((Registry<E>) registries.get(registryKey));
        }

        @Override
        public Stream<RegistryEntry<?>> registries() {
            return registries.values().stream().map(RegistryEntry::fromUntyped);
        }

        @Override
        public Frozen freeze() {
            ImmutableRegistryAccess self = this;
            return new Frozen() {
                @Override public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) { return self.lookup(registryKey); }
                @Override public Stream<RegistryEntry<?>> registries() { return self.registries(); }
                @Override public Frozen freeze() { return this; }
            };
        }
    }
}
