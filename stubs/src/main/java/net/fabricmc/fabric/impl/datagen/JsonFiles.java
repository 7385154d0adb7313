// Stand-in for Fabric API's data generation plumbing (net.fabricmc.fabric.impl.datagen): encodes with a codec to JSON and writes JSON files.
package net.fabricmc.fabric.impl.datagen;

import com.google.common.hash.Hashing;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.data.CachedOutput;
import net.minecraft.resources.Identifier;

public final class JsonFiles {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private JsonFiles() {}

    public static <T> JsonElement encode(Codec<T> codec, T value) {
        return codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
    }

    public static void write(CachedOutput output, Path path, JsonElement json) {
        byte[] data = (GSON.toJson(json) + "\n").getBytes(StandardCharsets.UTF_8);
        try {
            output.writeIfNeeded(path, data, Hashing.sha1().hashBytes(data));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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
