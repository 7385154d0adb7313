// Stand-in for Fabric API's FabricLanguageProvider (net.fabricmc.fabric.api.datagen.v1.provider.FabricLanguageProvider): writes the
// translations generateTranslations() adds as assets/<mod id>/lang/<language code>.json.
package net.fabricmc.fabric.api.datagen.v1.provider;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.impl.datagen.JsonFiles;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public abstract class FabricLanguageProvider implements DataProvider {
    private final FabricPackOutput output;
    private final String languageCode;
    private final CompletableFuture<HolderLookup.Provider> registriesFuture;

    protected FabricLanguageProvider(FabricPackOutput output, String languageCode, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        this.output = output;
        this.languageCode = languageCode;
        this.registriesFuture = registriesFuture;
    }

    public abstract void generateTranslations(HolderLookup.Provider registries, TranslationBuilder translationBuilder);

    @Override
    public CompletableFuture<?> run(CachedOutput writer) {
        return registriesFuture.thenAccept(registries -> {
            Map<String, String> translations = new TreeMap<>();
            generateTranslations(registries, (key, value) -> {
                if (translations.put(key, value) != null) throw new IllegalArgumentException("Duplicate translation key " + key);
            });
            JsonObject json = new JsonObject();
            translations.forEach(json::addProperty);
            JsonFiles.write(writer, output.getOutputFolder(PackOutput.Target.RESOURCE_PACK)
                    .resolve(output.getModId()).resolve("lang").resolve(languageCode + ".json"), json);
        });
    }

    @Override
    public String getName() {
        return "Language (" + languageCode + ")";
    }

    /** Adds one translation; a key may be added once. */
    @FunctionalInterface
    public interface TranslationBuilder {
        /**
         * Only the string-key form exists in this stub; Fabric API's TranslationBuilder also has
         * default add methods that take items, blocks and other game objects.
         */
        void add(String key, String value);
    }
}
