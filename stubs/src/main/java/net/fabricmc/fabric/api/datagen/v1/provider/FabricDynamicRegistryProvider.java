// Stand-in for Fabric API's FabricDynamicRegistryProvider (net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider):
// writes data-driven registry entries, each encoded with its registry's codec, as data/<namespace>/<registry>/<path>.json.
package net.fabricmc.fabric.api.datagen.v1.provider;

import com.mojang.serialization.Codec;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.event.registry.DynamicRegistries;
import net.fabricmc.fabric.impl.datagen.JsonFiles;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public abstract class FabricDynamicRegistryProvider implements DataProvider {
    /** Element codecs of the game's own data-driven registries that mods write entries of. */
    private static final Map<ResourceKey<?>, Codec<?>> GAME_CODECS = Map.of(Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC);

    private final FabricPackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registriesFuture;

    public FabricDynamicRegistryProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        this.output = output;
        this.registriesFuture = registriesFuture;
    }

    protected abstract void configure(HolderLookup.Provider registries, Entries entries);

    @Override
    public CompletableFuture<?> run(CachedOutput writer) {
        return registriesFuture.thenAccept(registries -> {
            Entries entries = new Entries();
            configure(registries, entries);
            Path root = output.getOutputFolder(PackOutput.Target.DATA_PACK);
            for (Map.Entry<ResourceKey<?>, Object> e : entries.values.entrySet()) {
                write(writer, root, e.getKey(), e.getValue());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void write(CachedOutput writer, Path root, ResourceKey<?> key, Object value) {
        ResourceKey<? extends Registry<T>> registry = (ResourceKey<? extends Registry<T>>) (Object) key.registryKey();
        DynamicRegistries.Entry<T> entry = DynamicRegistries.get(registry);
        // Codecs come only from mod-registered dynamic registries plus the game's damage types, so
        // an entry of any other data-driven game registry throws below, whereas Fabric API can
        // also write entries of the game's other data-driven registries.
        Codec<T> codec = entry != null ? entry.codec() : (Codec<T>) GAME_CODECS.get(registry);
        if (codec == null) throw new IllegalStateException("No codec known for the entries of registry " + key.registry());
        JsonFiles.write(writer, JsonFiles.jsonPath(root, JsonFiles.registryDirectory(key.registry()), key.identifier()),
                JsonFiles.encode(codec, (T) value));
    }

    /** The entries to write, by key. */
    public static final class Entries {
        private final Map<ResourceKey<?>, Object> values = new LinkedHashMap<>();

        /**
         * Returns nothing in this stub, whereas Fabric API's add hands back a holder reference to
         * the new entry.
         */
        public <T> void add(ResourceKey<T> key, T value) {
            if (values.put(key, value) != null) throw new IllegalArgumentException("Duplicate entry " + key);
        }

        /** Adds the entry {@code key} as found in {@code lookup} (e.g. one added by the entry point's buildRegistry). */
        public <T> void add(HolderLookup.RegistryLookup<T> lookup, ResourceKey<T> key) {
            add(key, lookup.getOrThrow(key).value());
        }
    }
}
