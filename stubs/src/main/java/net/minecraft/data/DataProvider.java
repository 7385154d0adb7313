// Stand-in for Minecraft's DataProvider (net.minecraft.data.DataProvider): a generator that writes data files; JSON is written sorted and pretty-printed.
package net.minecraft.data;

import com.google.common.hash.Hashing;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import net.minecraft.core.HolderLookup;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);

    String getName();

    static <T> CompletableFuture<?> saveStable(CachedOutput output, HolderLookup.Provider registries, Codec<T> codec, T value, Path path) {
        // The registries are ignored and plain JsonOps is used, unlike the game, which encodes
        // through registries.createSerializationContext.
        return saveStable(output, codec, value, path);
    }

    static <T> CompletableFuture<?> saveStable(CachedOutput output, Codec<T> codec, T value, Path path) {
        JsonElement json = codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow();
        return saveStable(output, json, path);
    }

    static CompletableFuture<?> saveStable(CachedOutput output, JsonElement json, Path path) {
        try {
            byte[] bytes = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                    .toJson(sortKeys(json)).getBytes(StandardCharsets.UTF_8);
            output.writeIfNeeded(path, bytes, Hashing.sha1().hashBytes(bytes));
            return CompletableFuture.completedFuture(null);
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    private static JsonElement sortKeys(JsonElement e) {
        if (e.isJsonObject()) {
            com.google.gson.JsonObject sorted = new com.google.gson.JsonObject();
            // Keys sort purely alphabetically here, while the game puts some fixed keys such as
            // type first.
            e.getAsJsonObject().entrySet().stream().sorted(java.util.Map.Entry.comparingByKey())
                    .forEach(en -> sorted.add(en.getKey(), sortKeys(en.getValue())));
            return sorted;
        }
        if (e.isJsonArray()) {
            com.google.gson.JsonArray arr = new com.google.gson.JsonArray();
            e.getAsJsonArray().forEach(x -> arr.add(sortKeys(x)));
            return arr;
        }
        return e;
    }
}
