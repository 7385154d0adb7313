/*
 * Registers two resource-type definitions, Mana and Rage, into a dynamic registry at
 * data-generation time, each with two ARGB colors and a display name.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.init.LeklaiPlayerClasses;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class ModResourceTypeProvider extends FabricDynamicRegistryProvider {
    public ModResourceTypeProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * Colors are 0xAARRGGBB ints with alpha FF, which is fully opaque. Keys come from the same
     * LeklaiPlayerClasses constants that player-class data names as its resource type, so the MANA
     * entry here is the one NOVICE refers to.
     */
    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
        // Mana
        entries.add(ResourceTypeData.key(LeklaiPlayerClasses.MANA), new ResourceTypeData(
                0xFF3366FF,               // deep blue
                0xFF66AAFF,               // tinted sky blue
                "Mana"
        ));

        // Rage
        entries.add(ResourceTypeData.key(LeklaiPlayerClasses.RAGE), new ResourceTypeData(
                0xFFFF3333,               // pure red
                0xFFFF6666,               // tinted red
                "Rage"
        ));
    }

    @Override
    public @NotNull String getName() {
        return "leklai Resource Types";
    }
}
