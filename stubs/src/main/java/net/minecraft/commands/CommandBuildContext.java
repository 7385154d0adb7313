// Stand-in for Minecraft's CommandBuildContext (net.minecraft.commands.CommandBuildContext): the registries command arguments may look things up in.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;
import java.util.stream.Stream;

public interface CommandBuildContext extends HolderLookup.Provider {
    /**
     * Takes no feature flags: Minecraft's version hides entries of disabled features, while this
     * one passes every lookup through unchanged.
     */
    static CommandBuildContext simple(HolderLookup.Provider registries) {
        return new CommandBuildContext() {
            @Override
            public Stream<ResourceKey<? extends Registry<?>>> listRegistryKeys() { return registries.listRegistryKeys(); }

            @Override
            public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
                return registries.lookup(registryKey);
            }
        };
    }
}
