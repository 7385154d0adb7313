// Stand-in for Minecraft's RegistrySetBuilder (net.minecraft.core.RegistrySetBuilder): registry keys with bootstraps that fill them; build() runs them.
package net.minecraft.core;

import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.resources.ResourceKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class RegistrySetBuilder {
    private final List<Entry<?>> entries = new ArrayList<>();

    public <T> RegistrySetBuilder add(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        entries.add(new Entry<>(key, bootstrap));
        return this;
    }

    /**
     * Makes one registry per added key and runs its bootstraps (in the order added). The result looks a registry up
     * among the built ones first, then in {@code base}.
     */
    public HolderLookup.Provider build(RegistryAccess base) {
        Map<ResourceKey<? extends Registry<?>>, MappedRegistry<?>> built = new LinkedHashMap<>();
        HolderLookup.Provider[] self = new HolderLookup.Provider[1];
        HolderLookup.Provider provider = new HolderLookup.Provider() {
            @Override
            public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() {
                return Stream.concat(built.keySet().stream(), base.listRegistryKeys().filter(k -> !built.containsKey(k)));
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                MappedRegistry<T> r = (MappedRegistry<T>) built.get(registryKey);
                if (r != null) return Optional.of(r);
                return base.lookup(registryKey);
            }
        };
        self[0] = provider;
        for (Entry<?> e : entries) e.runInto(built, provider);
        return provider;
    }

    public HolderLookup.Provider build() { return build(RegistryAccess.withBuiltIn(List.of())); }

    @FunctionalInterface
    public interface RegistryBootstrap<T> {
        void run(BootstrapContext<T> context);
    }

    private record Entry<T>(ResourceKey<? extends Registry<T>> key, RegistryBootstrap<T> bootstrap) {
        @SuppressWarnings("unchecked")
        void runInto(Map<ResourceKey<? extends Registry<?>>, MappedRegistry<?>> built, HolderLookup.Provider lookups) {
            MappedRegistry<T> registry = (MappedRegistry<T>) built.computeIfAbsent(key, k -> new MappedRegistry<>(key));
            bootstrap.run(new BootstrapContext<>() {
                @Override
                public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
                    return registry.register(entryKey, value, RegistrationInfo.BUILT_IN);
                }

                @Override
                public <S> HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> registryKey) {
                    // Only registries already built or found in base resolve here, so a bootstrap
                    // cannot reach a registry added after it. The game's builder gives getters for
                    // every registry and fails on references still unbound after all bootstraps;
                    // this stub never checks for them.
                    return lookups.lookupOrThrow(registryKey);
                }
            });
        }
    }
}
