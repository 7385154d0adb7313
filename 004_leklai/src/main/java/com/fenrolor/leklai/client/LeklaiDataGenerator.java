/*
 * Wires the mod's data generation into Fabric. One pack collects every provider, and the run
 * builds the language, mob, tag, item weight, element, resource type and player class outputs into
 * it. Separately, buildRegistry hands the registry builder all eight custom ModRegistryKeys, each
 * with a bootstrap that adds no entries.
 */
package com.fenrolor.leklai.client;

import com.fenrolor.leklai.client.provider.ModDamageTypeTagProvider;
import com.fenrolor.leklai.client.provider.ModElementalProvider;
import com.fenrolor.leklai.client.provider.ModEntityTypeTagProvider;
import com.fenrolor.leklai.client.provider.ModItemTagProvider;
import com.fenrolor.leklai.client.provider.ModItemWeightProvider;
import com.fenrolor.leklai.client.provider.ModLanguageProvider;
import com.fenrolor.leklai.client.provider.ModMobDataProvider;
import com.fenrolor.leklai.client.provider.ModMobElementProvider;
import com.fenrolor.leklai.client.provider.ModPlayerClassProvider;
import com.fenrolor.leklai.client.provider.ModResourceTypeProvider;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.class_7877;

/**
 * Fabric calls this entrypoint for the data generation run, not during normal play.
 */
public class LeklaiDataGenerator implements DataGeneratorEntrypoint {
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        // All providers below are added to this single pack, so their output lands together.
        FabricDataGenerator.Pack pack = fabricDataGenerator.createPack();
        pack.addProvider(ModLanguageProvider::new);
        pack.addProvider(ModMobDataProvider::new);
        pack.addProvider(ModItemTagProvider::new);
        pack.addProvider(ModDamageTypeTagProvider::new);
        pack.addProvider(ModEntityTypeTagProvider::new);
        pack.addProvider(ModItemWeightProvider::new);

        // Elemental item/mob data
        pack.addProvider(ModElementalProvider::new);
        pack.addProvider(ModMobElementProvider::new);

        // Built-in resource type and player class datapack entries
        pack.addProvider(ModResourceTypeProvider::new);
        // Resource types and player classes are generated as datapack entries, not by code
        // registration.
        pack.addProvider(ModPlayerClassProvider::new);

    }


    /**
     * Supplies the registries that generation can see, covering resource types, skill tree
     * layouts, classes, elements, weights, mob exp and lifeskills.
     */
    @Override
    public void buildRegistry(class_7877 registryBuilder) {
        // An empty bootstrap still hands the key to the builder, but this code registers no
        // entries for it.
        registryBuilder.method_46777(ModRegistryKeys.RESOURCE_TYPES, bootstrap -> {
        });
        registryBuilder.method_46777(ModRegistryKeys.SKILL_TREE_LAYOUTS, bootstrap -> {
        });
        registryBuilder.method_46777(ModRegistryKeys.PLAYER_CLASSES, bootstrap -> {
        });
        registryBuilder.method_46777(ModRegistryKeys.ITEM_ELEMENTS, bootstrap -> {
        });
        registryBuilder.method_46777(ModRegistryKeys.MOB_ELEMENTS, bootstrap -> {
        });
        registryBuilder.method_46777(ModRegistryKeys.ITEM_WEIGHTS, bootstrap -> {
        });
        registryBuilder.method_46777(ModRegistryKeys.MOB_EXP, bootstrap -> {
        });
        registryBuilder.method_46777(ModRegistryKeys.LIFESKILLS, bootstrap -> {
        });
    }

}
