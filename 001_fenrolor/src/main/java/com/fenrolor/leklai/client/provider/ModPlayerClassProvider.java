/*
 * Adds the single player-class definition, NOVICE, to a dynamic registry during Fabric data
 * generation; configure builds one PlayerClassData from fixed positional values and registers it
 * under the key for NOVICE.
 */
package com.fenrolor.leklai.client.provider;

import com.fenrolor.leklai.common.component.living.GrowthFactorData;
import com.fenrolor.leklai.common.component.living.PlayerClassData;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.common.init.LeklaiPlayerClasses;
import com.fenrolor.leklai.common.init.LeklaiTags;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricPackOutput;
import net.fabricmc.fabric.api.datagen.v1.provider.FabricDynamicRegistryProvider;
import net.minecraft.core.HolderLookup;

import org.jetbrains.annotations.NotNull;
import org.jspecify.annotations.NonNull;

public class ModPlayerClassProvider extends FabricDynamicRegistryProvider {
    public ModPlayerClassProvider(FabricPackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registries);
    }

    /**
     * The constructor is positional, so argument order must match PlayerClassData's component
     * order. The resource type MANA is the same constant ModResourceTypeProvider registers colors
     * and a name for, and both growth entries use GrowthFactorData.flat(1.0). Weapon styles are
     * stored as the ids (location()) of the three tag keys, not as the tag keys themselves. The
     * registries lookup is not read.
     */
    @Override
    protected void configure(HolderLookup.@NonNull Provider registries, Entries entries) {
        // NOVICE — mana-based.
        entries.add(PlayerClassData.key(LeklaiPlayerClasses.NOVICE), new PlayerClassData(
                (byte) 0,
                (byte) 0,
                0xFF9E9E9E,               // gray
                (short) 10,
                false,
                false,
                0.0,
                0.0f,
                LeklaiPlayerClasses.MANA, // resource type
                Optional.empty(),
                Map.of(
                        LeklaiEntityAttributes.RESOURCE, GrowthFactorData.flat(1.0),
                        LeklaiEntityAttributes.RESOURCE_REGEN, GrowthFactorData.flat(1.0)
                ),
                Map.of(),
                List.of(),
                List.of(
                        LeklaiTags.Items.WEAPON_STYLE_SWORD.location(),
                        LeklaiTags.Items.WEAPON_STYLE_AXE.location(),
                        LeklaiTags.Items.WEAPON_STYLE_SPEAR.location()
                )
        ));
    }

    @Override
    public @NotNull String getName() {
        // Label Fabric's data generator uses for this provider.
        return "leklai Player Classes";
    }
}
