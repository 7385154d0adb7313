/*
 * Data generation provider that writes four damage types into the dynamic registry output, keyed
 * by the LeklaiDamageType constants. Each entry pairs a message id with an exhaustion value;
 * getName labels the provider in datagen logs.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.init.LeklaiDamageType;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.damagesource.DamageType;

import org.jspecify.annotations.NonNull;

public class LeklaiDamageTypeProvider extends FabricDynamicRegistryProvider {
    public LeklaiDamageTypeProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registriesFuture) {
        super(output, registriesFuture);
    }

    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
        // The string is the message id that death messages are built from, and the float is the
        // exhaustion added when this damage hits; only thirst adds any, at 0.1.
        entries.add(LeklaiDamageType.THIRST,
                new DamageType("thirst", 0.1F));
        entries.add(LeklaiDamageType.STOMACH_RUPTURE,
                new DamageType("stomach_rupture", 0.0F));
        entries.add(LeklaiDamageType.HYPOTHERMIA,
                new DamageType("hypothermia", 0.0F));
        entries.add(LeklaiDamageType.HEATSTROKE,
                new DamageType("heatstroke", 0.0F));
    }

    @Override
    public @NonNull String getName() {
        return "leklai Damage Types";
    }
}
