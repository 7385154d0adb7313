// Stand-in for Fabric API's data generation plumbing (net.fabricmc.fabric.impl.datagen): encodes with a codec to JSON and writes JSON files.
package net.fabricmc.fabric.impl.datagen;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.nio.file.Path;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.resources.Identifier;

public final class JsonFiles {
    private JsonFiles() {}

    public static <T> JsonElement encode(Codec<T> codec, T value) {
        return codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
    }

    /** Written as the game's DataProvider.saveStable writes (keys sorted), so the output is the same on every run. */
    public static void write(CachedOutput output, Path path, JsonElement json) {
        DataProvider.saveStable(output, json, path).join();
    }

    /** Folder of a registry's files inside a namespace: "damage_type" for the game's registries, "ns/path" for the others. */
    public static String registryDirectory(Identifier registry) {
        return Identifier.DEFAULT_NAMESPACE.equals(registry.getNamespace()) ? registry.getPath() : registry.getNamespace() + "/" + registry.getPath();
    }

    /** {@code root/<namespace>/<directory>/<path>.json} */
    public static Path jsonPath(Path root, String directory, Identifier id) {
        return root.resolve(id.getNamespace()).resolve(directory).resolve(id.getPath() + ".json");
    }
}
