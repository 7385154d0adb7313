/*
 * Supplies the precision section of the player info list: a header with an icon and five value
 * rows. Each row's lambda reads one LeklaiEntityAttributes entry from client.field_1724 through
 * method_45325 into the values map.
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
 * Holds no fields; all values are read from the player only when a lambda runs.
 */
public final class PrecisionProvider implements PlayerInfoProvider {

    /**
     * Builds a new unmodifiable list of six entries on each call, and no attribute is read while
     * building it.
     */
    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // Only ACCURACY, under acc, is stored as read. CRIT_CHANCE, CRIT_DAMAGE, BACK_ATTACK and
        // SPECIAL_ATTACK are multiplied by 100, so a CRIT_CHANCE of 0.5 is stored under ccn as
        // 50.0. The header passes null for its lambda and writes no key.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.header_precision"), Leklai.id("hud/icon_lucky")), null
                ),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.accuracy")),
                        (client, values) -> values.put("acc", client.field_1724.method_45325(LeklaiEntityAttributes.ACCURACY))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.critical_chance")),
                        (client, values) -> values.put("ccn", client.field_1724.method_45325(LeklaiEntityAttributes.CRIT_CHANCE) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.critical_damage")),
                        (client, values) -> values.put("cdmg", client.field_1724.method_45325(LeklaiEntityAttributes.CRIT_DAMAGE)* 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.backattack_damage")),
                        (client, values) -> values.put("bkdmg", client.field_1724.method_45325(LeklaiEntityAttributes.BACK_ATTACK)* 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.special_damage")),
                        (client, values) -> values.put("spedmg", client.field_1724.method_45325(LeklaiEntityAttributes.SPECIAL_ATTACK)* 100))
        );
    }

    /**
     * Returns the fixed identifier precision.
     */
    @Override
    public String name() { return "precision"; }
}
