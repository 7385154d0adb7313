/*
 * Generates a single lifeskill entry during data generation. Fabric's datagen calls configure with
 * a registry lookup, and the entry passed to entries.add is written into the generated data pack
 * under the registry key that LifeskillData.key builds. The entry is keyed by the mod-namespaced
 * id lumber and is built from positional constructor arguments, so what each value means depends
 * on the parameter order of LifeskillData.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.living.LifeskillData;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class LeklaiLifeskillProvider extends FabricDynamicRegistryProvider {

    public LeklaiLifeskillProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * The registries lookup goes unused because every value here is a literal or a vanilla
     * constant.
     */
    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
        // The four leading numbers fill the first four parameters of LifeskillData in order, so
        // swapping two values of the same type still compiles but silently changes the data. The
        // per-block map uses withDefaultNamespace, which gives keys such as minecraft:oak_log.
        // Map.ofEntries throws IllegalArgumentException on a duplicate key, so listing the same
        // block twice fails the datagen run. Each BonusDrop pairs an int with a mod-namespaced
        // loot table key, and that int matches the number in the loot table path, for example 10
        // with lifeskill/lumberjack/level_10.
        entries.add(
                LifeskillData.key(Leklai.id("lumber")),
                new LifeskillData(
                        200, 1.50f, 120, 2,
                        Optional.of(Map.ofEntries(
                                Map.entry(Identifier.withDefaultNamespace("oak_log"), 6),
                                Map.entry(Identifier.withDefaultNamespace("birch_log"), 6),
                                Map.entry(Identifier.withDefaultNamespace("spruce_log"), 8),
                                Map.entry(Identifier.withDefaultNamespace("jungle_log"), 8),
                                Map.entry(Identifier.withDefaultNamespace("acacia_log"), 7),
                                Map.entry(Identifier.withDefaultNamespace("dark_oak_log"), 8),
                                Map.entry(Identifier.withDefaultNamespace("mangrove_log"), 10),
                                Map.entry(Identifier.withDefaultNamespace("cherry_log"), 7),
                                Map.entry(Identifier.withDefaultNamespace("bamboo_block"), 3),
                                Map.entry(Identifier.withDefaultNamespace("crimson_stem"), 11),
                                Map.entry(Identifier.withDefaultNamespace("warped_stem"), 11)
                        )),
                        Optional.of(List.of(BlockTags.LOGS)),
                        Optional.of(List.of(
                                new LifeskillData.BonusDrop(2, ResourceKey.create(Registries.LOOT_TABLE, Leklai.id("lifeskill/lumberjack/level_2"))),
                                new LifeskillData.BonusDrop(10, ResourceKey.create(Registries.LOOT_TABLE, Leklai.id("lifeskill/lumberjack/level_10"))),
                                new LifeskillData.BonusDrop(20, ResourceKey.create(Registries.LOOT_TABLE, Leklai.id("lifeskill/lumberjack/level_20"))),
                                new LifeskillData.BonusDrop(30, ResourceKey.create(Registries.LOOT_TABLE, Leklai.id("lifeskill/lumberjack/level_30"))),
                                new LifeskillData.BonusDrop(50, ResourceKey.create(Registries.LOOT_TABLE, Leklai.id("lifeskill/lumberjack/level_50"))),
                                new LifeskillData.BonusDrop(70, ResourceKey.create(Registries.LOOT_TABLE, Leklai.id("lifeskill/lumberjack/level_70")))
                        )),
                        Optional.empty()
                )
        );
    }

    /**
     * Datagen uses this label to identify the provider, and it rejects a name that another
     * registered provider already uses.
     */
    @Override
    public @NotNull String getName() {
        return "leklai Lifeskills";
    }
}
