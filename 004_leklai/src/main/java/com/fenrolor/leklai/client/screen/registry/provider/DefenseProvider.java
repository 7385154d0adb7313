/*
 * Supplies the defense section: a header entry with an icon, then eleven rows that each store one
 * number in the shared value map. Most rows read an attribute of client.field_1724 through
 * method_45325. The "hp" row instead uses method_6032, and "drec" passes method_6096 through
 * DamageUtil.getArmorDamageReduction. The three resistance rows ask
 * EquippedElementalStats.getTotalCombatResistance for CombatType MAGIC, RANGED and MELEE.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.client.util.EquippedElementalStats;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.system.damage.CombatType;
import com.fenrolor.leklai.system.damage.DamageUtil;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_5134;

public final class DefenseProvider implements PlayerInfoProvider {

    /**
     * As in the other sections, the header's null provider means it adds an element to the list
     * but no values to the map.
     */
    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // The damage reduction and the three resistance rows multiply their result by 100, so a
        // returned 0.2 is stored as 20.0, while the flat reduction rows store the attribute
        // reading unchanged.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.header_defense"),
                                Leklai.id("hud/icon_defendsive")),
                        null),

                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.health")),
                        (client, values) -> values.put("hp", client.field_1724.method_6032())),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.max_health")),
                        (client, values) -> values.put("maxhp",
                                client.field_1724.method_45325(class_5134.field_23716))),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.defense")),
                        (client, values) -> values.put("dp",
                                client.field_1724.method_45325(class_5134.field_23724))),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.damage_reduction")),
                        (client, values) -> values.put("drec",
                                DamageUtil.getArmorDamageReduction(client.field_1724.method_6096()) * 100f)),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.evasion")),
                        (client, values) -> values.put("eva",
                                client.field_1724.method_45325(LeklaiEntityAttributes.EVASION))),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.magic_resistance")),
                        (client, values) -> values.put("mresis",
                                EquippedElementalStats.getTotalCombatResistance(client.field_1724, CombatType.MAGIC) * 100.0)),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.projectile_resistance")),
                        (client, values) -> values.put("presis",
                                EquippedElementalStats.getTotalCombatResistance(client.field_1724, CombatType.RANGED) * 100.0)),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.melee_resistance")),
                        (client, values) -> values.put("meleeresis",
                                EquippedElementalStats.getTotalCombatResistance(client.field_1724, CombatType.MELEE) * 100.0)),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.flat_magic_reduction")),
                        (client, values) -> values.put("flatmag",
                                client.field_1724.method_45325((LeklaiEntityAttributes.FLAT_MAGIC_REDUCTION)))),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.flat_projectile_reduction")),
                        (client, values) -> values.put("flatproj",
                                client.field_1724.method_45325((LeklaiEntityAttributes.FLAT_PROJECTILE_REDUCTION)))),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.flat_melee_reduction")),
                        (client, values) -> values.put("flatmelee",
                                client.field_1724.method_45325((LeklaiEntityAttributes.FLAT_MELEE_REDUCTION))))
        );
    }

    /**
     * Fixed identifier for this provider, independent of its entries.
     */
    @Override
    public String name() {
        return "defense";
    }
}
