// Stand-in for Fabric API's FabricCodecDataProvider (net.fabricmc.fabric.api.datagen.v1.provider.FabricCodecDataProvider): writes the
// entries configure() gives, each encoded with the codec, as <pack part>/<namespace>/<directory>/<path>.json.
package net.fabricmc.fabric.api.datagen.v1.provider;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.impl.datagen.JsonFiles;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;

public abstract class FabricCodecDataProvider<T> implements DataProvider {
    private final FabricPackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registriesFuture;
    private final PackOutput.Target target;
    private final String directoryName;
    private final Codec<T> codec;

    protected FabricCodecDataProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture,
                                      PackOutput.Target target, String directoryName, Codec<T> codec) {
        this.output = output;
        this.registriesFuture = registriesFuture;
        this.target = target;
        this.directoryName = directoryName;
        this.codec = codec;
    }

    /** Gives each entry (id, value) to {@code provider}. */
    protected abstract void configure(BiConsumer<Identifier, T> provider, HolderLookup.Provider registries);

    @Override
    public CompletableFuture<?> run(CachedOutput writer) {
        return registriesFuture.thenAccept(registries -> {
            Map<Identifier, JsonElement> entries = new LinkedHashMap<>();
            configure((id, value) -> {
                // Each value is encoded without the registries lookup passed to configure, whereas
                // Fabric API encodes through that lookup's registry ops.
                if (entries.put(id, JsonFiles.encode(codec, value)) != null) {
                    throw new IllegalArgumentException("Duplicate entry " + id + " in " + getName());
                }
            }, registries);
            Path root = output.getOutputFolder(target);
            entries.forEach((id, json) -> JsonFiles.write(writer, JsonFiles.jsonPath(root, directoryName, id), json));
        });
    }
}
