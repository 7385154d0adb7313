/*
 * Data generation entry point. It adds twelve providers to a single pack, and for the dynamic
 * registry builder it declares each of the mod's registry keys. Only the class_7924.field_42534
 * registry gets entries in code: three LeklaiDamageType keys. Every other key gets an empty
 * bootstrap.
 */
package com.fenrolor.leklai.client;

import com.fenrolor.leklai.client.provider.LeklaiDamageTypeProvider;
import com.fenrolor.leklai.client.provider.ModDamageTypeTagProvider;
import com.fenrolor.leklai.client.provider.ModElementalProvider;
import com.fenrolor.leklai.client.provider.ModEntityTypeTagProvider;
import com.fenrolor.leklai.client.provider.ModFoodNutritionProvider;
import com.fenrolor.leklai.client.provider.ModItemTagProvider;
import com.fenrolor.leklai.client.provider.ModItemWeightProvider;
import com.fenrolor.leklai.client.provider.ModLanguageProvider;
import com.fenrolor.leklai.client.provider.ModMobDataProvider;
import com.fenrolor.leklai.client.provider.ModMobElementProvider;
import com.fenrolor.leklai.client.provider.ModPlayerClassProvider;
import com.fenrolor.leklai.client.provider.ModResourceTypeProvider;
import com.fenrolor.leklai.common.init.LeklaiDamageType;
import com.fenrolor.leklai.common.init.ModRegistryKeys;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.class_7877;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

public class LeklaiDataGenerator implements DataGeneratorEntrypoint {
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        // All twelve providers are added to this one pack, so their output is written together as
        // one generated pack.
        FabricDataGenerator.Pack pack = fabricDataGenerator.createPack();
        pack.addProvider(ModLanguageProvider::new);
        pack.addProvider(ModMobDataProvider::new);
        pack.addProvider(ModItemTagProvider::new);
        pack.addProvider(LeklaiDamageTypeProvider::new);
        pack.addProvider(ModDamageTypeTagProvider::new);
        pack.addProvider(ModEntityTypeTagProvider::new);
        pack.addProvider(ModItemWeightProvider::new);
        pack.addProvider(ModFoodNutritionProvider::new);
        pack.addProvider(ModElementalProvider::new);
        pack.addProvider(ModMobElementProvider::new);
        pack.addProvider(ModResourceTypeProvider::new);
        pack.addProvider(ModPlayerClassProvider::new);
    }

    @Override
    public void buildRegistry(class_7877 registryBuilder) {
        // Each mod registry key is added with an empty bootstrap lambda. The key is declared to
        // the builder, but no entries for it are created here.
        registryBuilder.method_46777(ModRegistryKeys.RESOURCE_TYPES, context -> {});
        registryBuilder.method_46777(ModRegistryKeys.SKILL_TREE_LAYOUTS, context -> {});
        registryBuilder.method_46777(ModRegistryKeys.PLAYER_CLASSES, context -> {});
        registryBuilder.method_46777(ModRegistryKeys.ITEM_ELEMENTS, context -> {});
        registryBuilder.method_46777(ModRegistryKeys.MOB_ELEMENTS, context -> {});
        registryBuilder.method_46777(ModRegistryKeys.ITEM_WEIGHTS, context -> {});
        registryBuilder.method_46777(ModRegistryKeys.MOB_EXP, context -> {});
        registryBuilder.method_46777(ModRegistryKeys.LIFESKILLS, context -> {});
        registryBuilder.method_46777(ModRegistryKeys.FOOD_NUTRITION, context -> {});
        // Three keys from LeklaiDamageType are bound, each to a class_8110 built from a name
        // string and a float. THIRST uses 0.1f, while HEART_ATTACK and STOMACH_RUPTURE both use
        // 0f.
        registryBuilder.method_46777(class_7924.field_42534, context -> {
            context.method_46838(LeklaiDamageType.THIRST, new class_8110("thirst", 0.1f));
            context.method_46838(LeklaiDamageType.HEART_ATTACK, new class_8110("heart_attack", 0f));
            context.method_46838(LeklaiDamageType.STOMACH_RUPTURE, new class_8110("stomach_rupture", 0f));
        });
    }
}
