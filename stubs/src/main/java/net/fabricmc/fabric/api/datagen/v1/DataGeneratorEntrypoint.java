// Stand-in for Fabric API's DataGeneratorEntrypoint (net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint): the "fabric-datagen"
// entry point; adds the mod's data providers and the registry entries they need.
package net.fabricmc.fabric.api.datagen.v1;

import net.minecraft.core.RegistrySetBuilder;

public interface DataGeneratorEntrypoint {
    void onInitializeDataGenerator(FabricDataGenerator generator);

    /** Adds data-driven registry entries (made in code) to the registries the providers see. */
    default void buildRegistry(RegistrySetBuilder registryBuilder) {
    }
}
