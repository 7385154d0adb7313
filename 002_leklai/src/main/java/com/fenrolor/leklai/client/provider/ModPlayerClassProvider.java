/*
 * Generates the data entries of a dynamic registry of player classes: configure adds one entry,
 * keyed by PlayerClassData.key(LeklaiPlayerClasses.NOVICE), and method_10321 returns the name
 * string that identifies this provider.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.component.living.GrowthFactorData;
import com.fenrolor.leklai.common.component.living.PlayerClassData;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.init.LeklaiPlayerClasses;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.class_7225;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class ModPlayerClassProvider extends FabricDynamicRegistryProvider {
   public ModPlayerClassProvider(FabricDataOutput output, CompletableFuture<class_7225.class_7874> registriesFuture) {
      super(output, registriesFuture);
   }

   @Override
   protected void configure(class_7225.@NonNull class_7874 registries, Entries entries) {
      // Map.of and List.of give immutable collections, and Map.of throws on duplicate keys; here
      // RESOURCE and RESOURCE_REGEN each get a flat growth factor of 1.0, while the second map and
      // the list stay empty.
      entries.add(PlayerClassData.key(LeklaiPlayerClasses.NOVICE), new PlayerClassData(
            (byte) 0, (byte) 0, 0xFF9E9E9E, (short) 10, false, false, 0.0, 0.0F, LeklaiPlayerClasses.MANA, Optional.empty(), Map.of(
            LeklaiEntityAttributes.RESOURCE, GrowthFactorData.flat(1.0),
            LeklaiEntityAttributes.RESOURCE_REGEN, GrowthFactorData.flat(1.0)
      ), Map.of(), List.of()));
   }

   @NotNull
   @Override
   public String method_10321() {
      return "leklai Player Classes";
   }
}
