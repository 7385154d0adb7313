/*
 * Supplies the recovery section of the player info list: a header with an icon, then five rows
 * that read health regeneration, heal effectiveness, maximum resource, resource regeneration and
 * its rate. Each value comes from client.field_1724 through method_45325 and goes into the values
 * map under a short key.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;

import java.util.List;

import net.minecraft.class_2561;

/**
 * Holds no fields; the player is read only when each lambda runs.
 */
public final class RecoveryProvider implements PlayerInfoProvider {

    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // HEAL_EFFECTIVE is the only attribute multiplied by 100, so 0.5 becomes 50.0 under hef;
        // HEALTH_REGEN, RESOURCE, RESOURCE_REGEN and RESOURCE_REGEN_RATE are stored unscaled. The
        // header passes null and writes no key, and List.of yields a new six-entry unmodifiable
        // list on each call.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.header_recovery"), Leklai.id("hud/icon_recovery")), null
                ),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.nature_health_regen")),
                        (client, values) -> values.put("nhrg", client.field_1724.method_45325(LeklaiEntityAttributes.HEALTH_REGEN))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.heal_effective")),
                        (client, values) -> values.put("hef", client.field_1724.method_45325(LeklaiEntityAttributes.HEAL_EFFECTIVE)* 100)),
        new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.max_resource")),
                (client, values) -> values.put("resource", client.field_1724.method_45325(LeklaiEntityAttributes.RESOURCE))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.resource_regen")),
                        (client, values) -> values.put("resregen", client.field_1724.method_45325(LeklaiEntityAttributes.RESOURCE_REGEN))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.resource_regen_rate")),
                        (client, values) -> values.put("resrate", client.field_1724.method_45325(LeklaiEntityAttributes.RESOURCE_REGEN_RATE)))
        );
    }

    /**
     * Returns the fixed identifier recovery.
     */
    @Override
    public String name() { return "recovery"; }
}
