/*
 * Generates player class definitions for the dynamic registry. At present it defines only the
 * novice class, built through PlayerClassData's builder and stored under the key that
 * PlayerClassData.key derives from the class id.
 */
package com.fenrolor.leklai.provider;

import com.fenrolor.leklai.common.component.living.GrowthFactorData;
import com.fenrolor.leklai.common.component.living.PlayerClassData;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.init.core.LeklaiTags;
import com.fenrolor.leklai.common.init.impl.LeklaiIds;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class LeklaiPlayerClassProvider extends FabricDynamicRegistryProvider {
	public LeklaiPlayerClassProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
		super(output, registries);
	}

	@Override
	protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
		// Novice draws on the mana resource, whose display data the resource type provider writes
		// under the same id. It caps at level 10 and uses both the base and novice job experience
		// tables. It has a flat growth factor of 1.0 for the resource and resource regen
		// attributes, and it allows the sword, axe, spear and mace weapon style tags.
		entries.add(PlayerClassData.key(LeklaiIds.PlayerClass.Classes.NOVICE), PlayerClassData.builder(0, 0, 0xFF9E9E9E, LeklaiIds.PlayerClass.Resource.MANA)
			.maxLevel(10)
			.expTables(LeklaiIds.ExpTables.BASE, LeklaiIds.ExpTables.NOVICE_JOB)
			.growthFactor(LeklaiEntityAttributes.RESOURCE, GrowthFactorData.flat(1.0))
			.growthFactor(LeklaiEntityAttributes.RESOURCE_REGEN, GrowthFactorData.flat(1.0))
			.allowedWeaponTags(LeklaiTags.Items.WEAPON_STYLE_SWORD, LeklaiTags.Items.WEAPON_STYLE_AXE, LeklaiTags.Items.WEAPON_STYLE_SPEAR, LeklaiTags.Items.WEAPON_STYLE_MACE)
			.build()
		);
	}

	@Override
	public @NotNull String getName() {
		return "leklai Player Classes";
	}
}
