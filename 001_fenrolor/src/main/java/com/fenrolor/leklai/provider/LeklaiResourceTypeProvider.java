/*
 * Writes the two resource types, mana and rage, into the dynamic registry, each keyed through
 * ResourceTypeData.key from its id in LeklaiIds.
 */
package com.fenrolor.leklai.provider;

import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.init.impl.LeklaiIds;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class LeklaiResourceTypeProvider extends FabricDynamicRegistryProvider {
	public LeklaiResourceTypeProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
		super(output, registries);
	}

	@Override
	protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
		// Each entry holds two packed integer values followed by its display name. The mana id
		// here is the one the novice player class names as its resource.
		entries.add(ResourceTypeData.key(LeklaiIds.PlayerClass.Resource.MANA), new ResourceTypeData(0xFF3366FF, 0xFF66AAFF, "Mana"));
		entries.add(ResourceTypeData.key(LeklaiIds.PlayerClass.Resource.RAGE), new ResourceTypeData(0xFFFF3333, 0xFFFF6666, "Rage"));
	}

	@Override
	public @NotNull String getName() {
		return "leklai Resource Types";
	}
}
