/*
 * Writes a single LifeskillData entry, keyed "lumber", into a dynamic registry through Fabric's
 * FabricDynamicRegistryProvider. The data generator calls configure to add the entry and
 * method_10321 to get the provider's name. The entry's bonus drops refer by key to the tables
 * written by LeklaiLifeskillLootTableProvider, so both providers must use the same paths.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.common.component.living.LifeskillData;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class LeklaiLifeskillProvider extends FabricDynamicRegistryProvider {
    public LeklaiLifeskillProvider(FabricDataOutput output, CompletableFuture<class_7225.class_7874> registries) {
        super(output, registries);
    }

    /**
     * The registries lookup is not read here; every value in the entry is a literal or a key built
     * on the spot.
     */
    @Override
    protected void configure(class_7225.@NonNull class_7874 registries, Entries entries) {
        // The first four values 200, 1.5f, 120 and 2 fill LifeskillData's leading constructor
        // parameters in order, and their meaning lies in that record. The map pairs block ids in
        // the default namespace with integers from 3 (bamboo_block) to 11 (crimson_stem,
        // warped_stem). Map.ofEntries throws IllegalArgumentException on a repeated id, so a
        // duplicated line fails generation. The six BonusDrop entries pair level thresholds 2 to
        // 70 with the matching table keys, and the last component is left empty.
        entries.add(LifeskillData.key(Leklai.id("lumber")),
                new LifeskillData(
                        200, 1.5f, 120, 2,
                        Optional.of(Map.ofEntries(
                                Map.entry(class_2960.method_60656("oak_log"), 6),
                                Map.entry(class_2960.method_60656("birch_log"), 6),
                                Map.entry(class_2960.method_60656("spruce_log"), 8),
                                Map.entry(class_2960.method_60656("jungle_log"), 8),
                                Map.entry(class_2960.method_60656("acacia_log"), 7),
                                Map.entry(class_2960.method_60656("dark_oak_log"), 8),
                                Map.entry(class_2960.method_60656("mangrove_log"), 10),
                                Map.entry(class_2960.method_60656("cherry_log"), 7),
                                Map.entry(class_2960.method_60656("bamboo_block"), 3),
                                Map.entry(class_2960.method_60656("crimson_stem"), 11),
                                Map.entry(class_2960.method_60656("warped_stem"), 11)
                        )),
                        Optional.of(List.of(class_3481.field_15475)),
                        Optional.of(List.of(
                                new LifeskillData.BonusDrop(2, class_5321.method_29179(class_7924.field_50079, Leklai.id("lifeskill/lumberjack/level_2"))),
                                new LifeskillData.BonusDrop(10, class_5321.method_29179(class_7924.field_50079, Leklai.id("lifeskill/lumberjack/level_10"))),
                                new LifeskillData.BonusDrop(20, class_5321.method_29179(class_7924.field_50079, Leklai.id("lifeskill/lumberjack/level_20"))),
                                new LifeskillData.BonusDrop(30, class_5321.method_29179(class_7924.field_50079, Leklai.id("lifeskill/lumberjack/level_30"))),
                                new LifeskillData.BonusDrop(50, class_5321.method_29179(class_7924.field_50079, Leklai.id("lifeskill/lumberjack/level_50"))),
                                new LifeskillData.BonusDrop(70, class_5321.method_29179(class_7924.field_50079, Leklai.id("lifeskill/lumberjack/level_70")))
                        ))
                        , Optional.empty()
                ));
    }

    @Override
    public @NotNull String method_10321() {
        // Returns the fixed name under which the data generator reports this provider.
        return "leklai Lifeskills";
    }
}
