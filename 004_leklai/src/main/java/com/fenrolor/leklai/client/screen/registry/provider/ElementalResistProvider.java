/*
 * Supplies the elemental defence section of the player info list: a header row with an icon,
 * twelve percentage resistance rows and twelve flat reduction rows. Each block runs neutral, fire,
 * cold, electric, water, wind, holy, earth, poison, shadow, ghost and undead. The two blocks take
 * their numbers from different places. Resistance rows call
 * EquippedElementalStats.getTotalElementalResistance with client.field_1724 and an ElementType and
 * multiply the result by 100. Flat rows read a LeklaiEntityAttributes entry through method_45325
 * and store it unscaled, each value going into the values map under its own short key.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.client.util.EquippedElementalStats;
import com.fenrolor.leklai.common.init.LeklaiEntityAttributes;
import com.fenrolor.leklai.system.damage.ElementType;

import java.util.List;

import net.minecraft.class_2561;

/**
 * Keeps no fields; every lambda it hands out rereads the player when run, so each value reflects
 * the player's state at the moment the lambda is invoked, not when the list was made.
 */
public final class ElementalResistProvider implements PlayerInfoProvider {

    /**
     * Returns a new unmodifiable list from List.of on each call, holding twenty-five entries: the
     * header, then the resistance block, then the flat block. Building the list only creates the
     * lambdas; neither getTotalElementalResistance nor method_45325 is called until a lambda is
     * invoked.
     */
    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // Worked example: a total fire resistance of 0.5 from getTotalElementalResistance becomes
        // 50.0 under fireres, while a FLAT_FIRE_REDUCTION of 3.0 stays 3.0 under flatfire. So the
        // res keys hold percentages and the flat keys raw amounts. Keys pair up by element,
        // natures with flatnatu, fireres with flatfire and so on, and all twenty-four are
        // distinct. The header passes null instead of a lambda and writes nothing. Adding an
        // element means one row in each block, with its ElementType in the first and its FLAT_
        // attribute in the second, each under a new unique key.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.header_elemental_resist"), Leklai.id("hud/icon_resister")), null
                ),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.neutral_resistance")),
                        (client, values) -> values.put("natures", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.NEUTRAL) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.fire_resistance")),
                        (client, values) -> values.put("fireres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.FIRE) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.cold_resistance")),
                        (client, values) -> values.put("coldres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.COLD) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.electric_resistance")),
                        (client, values) -> values.put("elecres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.ELECTRIC) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.water_resistance")),
                        (client, values) -> values.put("waterres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.WATER) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.wind_resistance")),
                        (client, values) -> values.put("windres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.WIND) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.holy_resistance")),
                        (client, values) -> values.put("holyres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.HOLY) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.earth_resistance")),
                        (client, values) -> values.put("earthres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.EARTH) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.poison_resistance")),
                        (client, values) -> values.put("poisonres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.POISON) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.shadow_resistance")),
                        (client, values) -> values.put("shadowres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.SHADOW) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.ghost_resistance")),
                        (client, values) -> values.put("ghostres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.GHOST) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.undead_resistance")),
                        (client, values) -> values.put("undeadres", EquippedElementalStats.getTotalElementalResistance(client.field_1724, ElementType.UNDEAD) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_neutral_reduction")),
                        (client, values) -> values.put("flatnatu", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_NEUTRAL_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_fire_reduction")),
                        (client, values) -> values.put("flatfire", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_FIRE_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_cold_reduction")),
                        (client, values) -> values.put("flatcold", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_COLD_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_electric_reduction")),
                        (client, values) -> values.put("flatelec", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_ELECTRIC_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_water_reduction")),
                        (client, values) -> values.put("flatwater", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_WATER_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_wind_reduction")),
                        (client, values) -> values.put("flatwind", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_WIND_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_holy_reduction")),
                        (client, values) -> values.put("flatholy", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_HOLY_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_earth_reduction")),
                        (client, values) -> values.put("flatearth", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_EARTH_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_poison_reduction")),
                        (client, values) -> values.put("flatpoison", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_POISON_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_shadow_reduction")),
                        (client, values) -> values.put("flatshadow", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_SHADOW_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_ghost_reduction")),
                        (client, values) -> values.put("flatghost", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_GHOST_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(class_2561.method_43471("leklai.info.flat_undead_reduction")),
                        (client, values) -> values.put("flatundead", client.field_1724.method_45325(LeklaiEntityAttributes.FLAT_UNDEAD_REDUCTION)))
        );
    }

    /**
     * Returns the fixed identifier elemental_resistance, which differs from each of the other four
     * provider names shown here.
     */
    @Override
    public String name() { return "elemental_resistance"; }
}
