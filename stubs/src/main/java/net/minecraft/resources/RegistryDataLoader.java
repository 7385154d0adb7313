// Stand-in for Minecraft's RegistryDataLoader (net.minecraft.resources.RegistryDataLoader): fills data-driven registries from the JSON
// files of data packs (data/<namespace>/<registry folder>/<path>.json, decoded with the registry's element codec), and binds tags
// (data/<namespace>/tags/<registry folder>/<path>.json) of every registry.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.RegistrationInfo;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fills each listed registry from its data-pack JSON files, then binds the tag files of every
 * registry; when an entry fails, this stub logs it and leaves it out, unlike Minecraft, which
 * stops the registry load with an error.
 */
public final class RegistryDataLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(RegistryDataLoader.class);
    private static final String JSON = ".json";

    private RegistryDataLoader() {}

    /**
     * A data-driven registry: its key, the codec of one element (null: nothing is read from files), and the built-in entries
     * registered before the files are read (null: none; the game has them in its vanilla data pack).
     */
    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec,
                                  RegistrySetBuilder.RegistryBootstrap<T> builtInEntries) {
        public RegistryData(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {
            this(key, elementCodec, null);
        }

        MappedRegistry<T> load(ResourceManager resources, Map<ResourceKey<?>, Exception> errors) {
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            if (builtInEntries != null) {
                builtInEntries.run(new BootstrapContext<>() {
                    @Override
                    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
                        return registry.register(entryKey, value, RegistrationInfo.BUILT_IN);
                    }

                    @Override
                    public <S> net.minecraft.core.HolderGetter<S> lookup(ResourceKey<? extends Registry<? extends S>> registryKey) {
                        return RegistryAccess.withBuiltIn(List.of()).lookupOrThrow(registryKey);
                    }
                });
            }
            if (elementCodec == null) return registry;
            String dir = Registries.elementsDirPath(key);
            resources.listResources(dir, id -> id.getPath().endsWith(JSON)).forEach((fileId, resource) -> {
                Identifier id = Identifier.fromNamespaceAndPath(fileId.getNamespace(),
                        fileId.getPath().substring(dir.length() + 1, fileId.getPath().length() - JSON.length()));
                ResourceKey<T> entryKey = ResourceKey.create(key, id);
                try (Reader reader = resource.openAsReader()) {
                    JsonElement json = JsonParser.parseReader(reader);
                    T value = elementCodec.parse(JsonOps.INSTANCE, json).getOrThrow();
                    if (registry.containsKey(entryKey)) registry.replace(entryKey, value);
                    else registry.register(entryKey, value, RegistrationInfo.BUILT_IN);
                } catch (Exception e) {
                    errors.put(entryKey, e);
                }
            });
            return registry;
        }
    }

    /**
     * One registry per entry, filled from {@code resources}, then every built-in registry; tags of all of them are bound from
     * the tag files. Elements that fail to load are logged and left out.
     */
    public static RegistryAccess.Frozen load(ResourceManager resources, List<RegistryData<?>> dataRegistries) {
        Map<ResourceKey<?>, Exception> errors = new LinkedHashMap<>();
        List<Registry<?>> loaded = new ArrayList<>();
        for (RegistryData<?> data : dataRegistries) loaded.add(data.load(resources, errors));
        errors.forEach((k, e) -> LOGGER.error("Failed to load registry entry {}: {}", k, e.toString()));
        RegistryAccess.Frozen access = RegistryAccess.withBuiltIn(loaded);
        access.registries().forEach(entry -> loadTags(resources, entry.value()));
        return access;
    }

    /** Reads the tag files of one registry ({"replace": .., "values": ["ns:id", "#ns:tag", {"id": .., "required": false}]}) and binds them. */
    public static <T> void loadTags(ResourceManager resources, Registry<T> registry) {
        if (!(registry instanceof MappedRegistry<T> mapped)) return;
        String dir = Registries.tagsDirPath(registry.key());
        Map<Identifier, List<String>> raw = new LinkedHashMap<>();
        resources.listResourceStacks(dir, id -> id.getPath().endsWith(JSON)).forEach((fileId, stack) -> {
            Identifier tagId = Identifier.fromNamespaceAndPath(fileId.getNamespace(),
                    fileId.getPath().substring(dir.length() + 1, fileId.getPath().length() - JSON.length()));
            List<String> values = new ArrayList<>();
            for (Resource r : stack) {
                try (Reader reader = r.openAsReader()) {
                    JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
                    if (obj.has("replace") && obj.get("replace").getAsBoolean()) values.clear();
                    if (obj.has("values")) {
                        for (JsonElement v : obj.getAsJsonArray("values")) {
                            // An object entry keeps only its id and its required flag is ignored,
                            // unlike Minecraft, which tolerates a missing element only when
                            // required is false.
                            values.add(v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString());
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Failed to read tag {} of {}: {}", tagId, registry.key(), e.toString());
                }
            }
            raw.put(tagId, values);
        });
        if (raw.isEmpty()) return;
        Map<TagKey<T>, List<Holder<T>>> bound = new LinkedHashMap<>();
        for (Identifier tagId : raw.keySet()) {
            bound.put(TagKey.create(registry.key(), tagId), resolve(registry, raw, tagId, new HashSet<>()));
        }
        mapped.bindTags(bound);
    }

    private static <T> List<Holder<T>> resolve(Registry<T> registry, Map<Identifier, List<String>> raw, Identifier tagId, Set<Identifier> visiting) {
        List<Holder<T>> out = new ArrayList<>();
        if (!visiting.add(tagId)) return out;
        for (String value : raw.getOrDefault(tagId, List.of())) {
            if (value.startsWith("#")) {
                for (Holder<T> h : resolve(registry, raw, Identifier.parse(value.substring(1)), visiting)) if (!out.contains(h)) out.add(h);
            } else {
                // An id that names no element is skipped here with no error, where Minecraft fails
                // the tag for a missing required entry.
                registry.get(Identifier.parse(value)).ifPresent(h -> { if (!out.contains(h)) out.add(h); });
            }
        }
        visiting.remove(tagId);
        return out;
    }
}
