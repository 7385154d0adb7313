/*
 * A data-generation provider that writes the mod's three damage types into the dynamic registry
 * output. configure pairs each LeklaiDamageType key with a class_8110 built from a string and a
 * float. Nothing here registers the keys themselves; they come from LeklaiDamageType.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.init.LeklaiDamageType;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.class_7225;
import net.minecraft.class_8110;

import org.jetbrains.annotations.NotNull;

public class LeklaiDamageTypeProvider extends FabricDynamicRegistryProvider {

    public LeklaiDamageTypeProvider(FabricDataOutput output, CompletableFuture<class_7225.class_7874> registriesFuture) {
        super(output, registriesFuture);
    }

    @Override
    protected void configure(class_7225.class_7874 registries, Entries entries) {
        // Thirst gets 0.1 as its float while the other two get 0.0. The strings are written as
        // given, so editing one changes the generated data but not the key it is stored under.
        entries.add(LeklaiDamageType.THIRST, new class_8110("thirst", 0.1f));
        entries.add(LeklaiDamageType.HEART_ATTACK, new class_8110("heart_attack", 0.0f));
        entries.add(LeklaiDamageType.STOMACH_RUPTURE, new class_8110("stomach_rupture", 0.0f));
    }

    @NotNull
    @Override
    public String method_10321() {
        // A fixed label for this provider; it has no effect on the entries above.
        return "leklai Damage Types";
    }
}
