/*
 * Data generator that adds the mod's skill-attack damage type to the generated damage type
 * registry data. The definition comes from LeklaiDamageTypes.SKILL_ATTACK.
 */
package com.fenrolor.leklai.provider;

import com.fenrolor.leklai.common.init.core.LeklaiDamageTypes;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class LeklaiDamageTypeProvider extends FabricDynamicRegistryProvider {

    public LeklaiDamageTypeProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
        // lookupOrThrow stops generation if the damage type registry is missing from the lookup.
        entries.add(registries.lookupOrThrow(Registries.DAMAGE_TYPE), LeklaiDamageTypes.SKILL_ATTACK);
    }

    @Override
    public @NotNull String getName() {
        // Label that identifies this provider among the data generators.
        return "leklai Damage Types";
    }
}
