/*
 * Supplies the utility section of the player info list: a header with an icon and one row whose
 * lambda reads MAX_WEIGHT from client.field_1724 through method_45325 and stores it unscaled under
 * weight.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;

import java.util.List;

import net.minecraft.class_2561;

public final class UtilityProvider implements PlayerInfoProvider {

    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // Builds a new unmodifiable two-entry list per call; the header's null lambda writes
        // nothing, so weight is the only key this provider fills.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.header_utility"), Leklai.id("hud/icon_utility")), null
                ),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.max_weight")),
                        (client, values) -> values.put("weight", client.field_1724.method_45325(LeklaiEntityAttributes.MAX_WEIGHT)))

        );
    }

    /**
     * Returns the fixed identifier utility.
     */
    @Override
    public String name() { return "utility"; }
}
