/*
 * Fabric data-generation entry point, run when generating data rather than in normal play.
 * onInitializeDataGenerator adds every provider to a single pack, which writes the mod's language,
 * tags, item weights, elements, classes, experience tables, lifeskills, mobs and dungeons.
 * buildRegistry declares the mod's custom registries for the generation run and puts one damage
 * type into the vanilla damage-type registry.
 */
package com.fenrolor.leklai.client;

import com.fenrolor.leklai.client.provider.LeklaiLifeskillProvider;
import com.fenrolor.leklai.common.init.core.LeklaiDamageTypes;
import com.fenrolor.leklai.common.init.core.ModRegistryKeys;
import com.fenrolor.leklai.provider.LeklaiDamageTypeProvider;
import com.fenrolor.leklai.provider.LeklaiDamageTypeTagProvider;
import com.fenrolor.leklai.provider.LeklaiElementalProvider;
import com.fenrolor.leklai.provider.LeklaiEntityTypeTagProvider;
import com.fenrolor.leklai.provider.LeklaiExpTableProvider;
import com.fenrolor.leklai.provider.LeklaiItemTagProvider;
import com.fenrolor.leklai.provider.LeklaiItemWeightProvider;
import com.fenrolor.leklai.provider.LeklaiLanguageProvider;
import com.fenrolor.leklai.provider.LeklaiMobElementProvider;
import com.fenrolor.leklai.provider.LeklaiPlayerClassProvider;
import com.fenrolor.leklai.provider.LeklaiResourceTypeProvider;
import com.fenrolor.nawalo.provider.NawaloDungeonProvider;
import com.fenrolor.nawalo.provider.NawaloMobProvider;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.core.RegistrySetBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

public class LeklaiDataGenerator implements DataGeneratorEntrypoint {
    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        // Every provider is added to this one pack, so all generated files go to the same output.
        final FabricDataGenerator.Pack pack = fabricDataGenerator.createPack();
        pack.addProvider(LeklaiLanguageProvider::new);
        pack.addProvider(LeklaiItemTagProvider::new);
        pack.addProvider(LeklaiDamageTypeProvider::new);
        pack.addProvider(LeklaiDamageTypeTagProvider::new);
        pack.addProvider(LeklaiEntityTypeTagProvider::new);
        pack.addProvider(LeklaiItemWeightProvider::new);
        pack.addProvider(LeklaiElementalProvider::new);
        pack.addProvider(LeklaiMobElementProvider::new);
        pack.addProvider(LeklaiResourceTypeProvider::new);
        pack.addProvider(LeklaiExpTableProvider::new);
        pack.addProvider(LeklaiPlayerClassProvider::new);
        pack.addProvider(LeklaiLifeskillProvider::new);
        pack.addProvider(NawaloMobProvider::new);
        pack.addProvider(NawaloDungeonProvider::new);
    }

    @Override
    public void buildRegistry(RegistrySetBuilder registryBuilder) {
        // Each custom registry is added with an empty bootstrap. It therefore exists in the built
        // registry set, but no entries are registered for it in this method.
        final RegistrySetBuilder builder = registryBuilder
                .add(ModRegistryKeys.RESOURCE_TYPES,             bootstrapContext -> {})
                .add(ModRegistryKeys.SKILL_TREE_LAYOUTS,     bootstrapContext -> {})
                .add(ModRegistryKeys.PLAYER_CLASSES,      bootstrapContext -> {})
                .add(ModRegistryKeys.EXP_TABLES,           bootstrapContext -> {})
                .add(ModRegistryKeys.ITEM_ELEMENTS,               bootstrapContext -> {})
                .add(ModRegistryKeys.MOB_ELEMENTS,           bootstrapContext -> {})
                .add(ModRegistryKeys.ITEM_WEIGHTS,                bootstrapContext -> {})
                .add(ModRegistryKeys.LIFESKILLS,            bootstrapContext -> {});
        // RegistrySetBuilder.add returns the same builder, so this adds to the set built above.
        // SKILL_ATTACK is registered with message id "player" and an exhaustion of 0.1.
        builder.add(Registries.DAMAGE_TYPE, bootstrapContext -> bootstrapContext.register(LeklaiDamageTypes.SKILL_ATTACK, new DamageType("player", 0.1f)));
    }
}
