/*
 * Supplies the elemental attack-damage section of the player info list: one header row with an
 * icon, then a flat row and a multiplier row for each of twelve elements, from neutral to undead.
 * Each value row pairs a ListElement built from a translation key with a lambda. Given the client
 * and a values map, that lambda reads one LeklaiEntityAttributes entry from client.field_1724
 * through method_45325 and stores it under a short key. Multiplier rows are scaled by 100 before
 * storing and flat rows are stored as read, so keys ending in d hold raw amounts and keys ending
 * in m hold percentages.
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
 * Holds no fields, so nothing carries over between calls; each lambda reads the player again every
 * time it runs, and its value reflects the player at that moment rather than when the list was
 * built.
 */
public final class ElementalDamageProvider implements PlayerInfoProvider {

    /**
     * Builds a new unmodifiable list with List.of on every call, with twenty-five entries in
     * total: the header plus twenty-four value rows. Creating the list only creates the lambdas,
     * so client.field_1724 is not touched here; the attribute reads happen only when something
     * later invokes a lambda with a client and a map.
     */
    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // Rows are grouped by element, flat first and multiplier second. Worked example: if
        // method_45325 returns 0.25 for FIRE_ATTACK_DAMAGE_MULT, the firem row stores 25.0, while
        // a FIRE_ATTACK_DAMAGE_FLAT of 4.0 is stored under fired unchanged as 4.0. The header
        // passes null where the other entries pass a lambda, so it writes no key. All twenty-four
        // keys are distinct, so a new element needs two new keys that clash with none of these,
        // plus its own translation keys.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.header_elemental_damage"), Leklai.id("hud/icon_elemental")), null
                ),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.natu_damage")),
                        (client, values) -> values.put("natud", client.field_1724.method_45325(LeklaiEntityAttributes.NEUTRAL_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.natu_mult")),
                        (client, values) -> values.put("natum", client.field_1724.method_45325(LeklaiEntityAttributes.NEUTRAL_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.fire_damage")),
                        (client, values) -> values.put("fired", client.field_1724.method_45325(LeklaiEntityAttributes.FIRE_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.fire_mult")),
                        (client, values) -> values.put("firem", client.field_1724.method_45325(LeklaiEntityAttributes.FIRE_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.cold_damage")),
                        (client, values) -> values.put("coldd", client.field_1724.method_45325(LeklaiEntityAttributes.COLD_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.cold_mult")),
                        (client, values) -> values.put("coldm", client.field_1724.method_45325(LeklaiEntityAttributes.COLD_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.electric_damage")),
                        (client, values) -> values.put("elecd", client.field_1724.method_45325(LeklaiEntityAttributes.ELECTRIC_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.electric_mult")),
                        (client, values) -> values.put("elecm", client.field_1724.method_45325(LeklaiEntityAttributes.ELECTRIC_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.water_damage")),
                        (client, values) -> values.put("waterd", client.field_1724.method_45325(LeklaiEntityAttributes.WATER_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.water_mult")),
                        (client, values) -> values.put("waterm", client.field_1724.method_45325(LeklaiEntityAttributes.WATER_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.wind_damage")),
                        (client, values) -> values.put("windd", client.field_1724.method_45325(LeklaiEntityAttributes.WIND_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.wind_mult")),
                        (client, values) -> values.put("windm", client.field_1724.method_45325(LeklaiEntityAttributes.WIND_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.holy_damage")),
                        (client, values) -> values.put("holyd", client.field_1724.method_45325(LeklaiEntityAttributes.HOLY_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.holy_mult")),
                        (client, values) -> values.put("holym", client.field_1724.method_45325(LeklaiEntityAttributes.HOLY_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.earth_damage")),
                        (client, values) -> values.put("earthd", client.field_1724.method_45325(LeklaiEntityAttributes.EARTH_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.earth_mult")),
                        (client, values) -> values.put("earthm", client.field_1724.method_45325(LeklaiEntityAttributes.EARTH_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.poison_damage")),
                        (client, values) -> values.put("poisond", client.field_1724.method_45325(LeklaiEntityAttributes.POISON_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.poison_mult")),
                        (client, values) -> values.put("poisonm", client.field_1724.method_45325(LeklaiEntityAttributes.POISON_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.shadow_damage")),
                        (client, values) -> values.put("shadowd", client.field_1724.method_45325(LeklaiEntityAttributes.SHADOW_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.shadow_mult")),
                        (client, values) -> values.put("shadowm", client.field_1724.method_45325(LeklaiEntityAttributes.SHADOW_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.ghost_damage")),
                        (client, values) -> values.put("ghostd", client.field_1724.method_45325(LeklaiEntityAttributes.GHOST_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.ghost_mult")),
                        (client, values) -> values.put("ghostm", client.field_1724.method_45325(LeklaiEntityAttributes.GHOST_ATTACK_DAMAGE_MULT) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.undead_damage")),
                        (client, values) -> values.put("undeadd", client.field_1724.method_45325(LeklaiEntityAttributes.UNDEAD_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.undead_mult")),
                        (client, values) -> values.put("undeadm", client.field_1724.method_45325(LeklaiEntityAttributes.UNDEAD_ATTACK_DAMAGE_MULT) * 100))
        );
    }

    /**
     * Returns the fixed identifier elemental_damage, which differs from the names returned by each
     * of the other four providers shown here, including elemental_resistance despite the shared
     * prefix.
     */
    @Override
    public String name() { return "elemental_damage"; }
}
