/*
 * Generates resource type registry data: two entries, MANA and RAGE, each keyed through
 * ResourceTypeData.key and holding two int constants and a display name.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.component.living.ResourceTypeData;
import com.fenrolor.leklai.common.init.LeklaiPlayerClasses;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.class_7225;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class ModResourceTypeProvider extends FabricDynamicRegistryProvider {

    public ModResourceTypeProvider(FabricDataOutput output, CompletableFuture<class_7225.class_7874> registries) {
        super(output, registries);
    }

    @Override
    protected void configure(class_7225.@NonNull class_7874 registries, Entries entries) {
        // NOVICE in ModPlayerClassProvider names MANA as its resource type, so this is the entry
        // it points to. A new type needs one more key and a ResourceTypeData built with the same
        // three arguments.
        entries.add(ResourceTypeData.key(LeklaiPlayerClasses.MANA), new ResourceTypeData(
                0xFF3366FF, 0xFF66AAFF, "Mana"
        ));
        entries.add(ResourceTypeData.key(LeklaiPlayerClasses.RAGE), new ResourceTypeData(
                0xFFFF3333, 0xFFFF6666, "Rage"
        ));
    }

    @Override
    public @NotNull String method_10321() {
        return "leklai Resource Types";
    }
}
