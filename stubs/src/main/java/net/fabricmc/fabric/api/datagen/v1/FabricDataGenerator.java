// Stand-in for Fabric API's FabricDataGenerator (net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator): collects the mod's data
// providers in packs; run() has each provider write its files under the output folder.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;

public final class FabricDataGenerator {
    private final FabricPackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    private final List<Pack> packs = new ArrayList<>();

    /** {@code registries}: what the providers look entries up in (the game's registries plus the entry point's buildRegistry). */
    public FabricDataGenerator(Path outputFolder, String modId, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = new FabricPackOutput(modId, outputFolder);
        this.registries = registries;
    }

    /**
     * Runs a mod's data generation as the game's data generator does: the entry point's buildRegistry entries on top of the
     * game's built-in registries, then its providers, writing under {@code outputFolder}.
     */
    public static FabricDataGenerator run(DataGeneratorEntrypoint entrypoint, String modId, Path outputFolder) {
        RegistrySetBuilder registryBuilder = new RegistrySetBuilder();
        entrypoint.buildRegistry(registryBuilder);
        FabricDataGenerator generator = new FabricDataGenerator(outputFolder, modId, CompletableFuture.completedFuture(registryBuilder.build()));
        entrypoint.onInitializeDataGenerator(generator);
        generator.run();
        return generator;
    }

    public String getModId() {
        return output.getModId();
    }

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    /** Runs every provider of every pack, in the order they were added; each writes its files. */
    public void run() {
        for (Pack pack : packs) {
            for (DataProvider provider : pack.providers) {
                try {
                    // The game's data generator keeps a hash cache and rewrites only the files
                    // that changed. NO_CACHE writes every file on every run.
                    provider.run(CachedOutput.NO_CACHE).join();
                } catch (RuntimeException e) {
                    throw new IllegalStateException("Data provider " + provider.getName() + " failed", e);
                }
            }
        }
    }

    /** The providers of one pack. */
    public final class Pack {
        private final List<DataProvider> providers = new ArrayList<>();

        /** Makes the provider with this pack's output and registries, and adds it. */
        public <T extends DataProvider> T addProvider(RegistryDependentFactory<T> factory) {
            T provider = factory.create(output, registries);
            providers.add(provider);
            return provider;
        }

        @FunctionalInterface
        public interface RegistryDependentFactory<T extends DataProvider> {
            T create(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture);
        }
    }
}
