/*
 * Supplies the elemental resistance section of the player info list: a header row with an icon,
 * then a resistance row and a flat-reduction row for each of twelve elements. Resistance values do
 * not come from a single attribute. Each one is obtained from
 * EquippedElementalStats.getTotalElementalResistance for the local player and one ElementType,
 * then multiplied by 100. Flat reductions are read straight from player attributes and stored
 * unscaled. Every non-header callback writes one number into the supplied values collection under
 * its own key, and the header's null callback writes nothing.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.client.util.EquippedElementalStats;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;
import com.fenrolor.leklai.feature.damage.ElementType;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The class is stateless, with no fields, so one instance can serve any number of calls and each
 * getEntries call is independent of earlier ones.
 */
public final class ElementalResistProvider implements PlayerInfoProvider {

    /**
     * Returns 25 entries in a new immutable list. Index 0 is the header, indices 1 to 12 are the
     * resistance rows and indices 13 to 24 are the flat-reduction rows. Both runs follow the same
     * element order, from neutral to undead. Because the order matches, index i and index i + 12
     * refer to the same element; for example, 2 and 14 are both fire, and 12 and 24 are both
     * undead.
     */
    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // Scaling differs by row kind. A summed resistance of 0.35 is stored as 35.0, while a flat
        // reduction attribute of 4.0 is stored as 4.0. The neutral resistance row stores under the
        // key natures and its flat row under flatnatu. All 24 keys are distinct, so no row in this
        // list writes under another row's key. Every callback reads client.player without a null
        // check, so callbacks must run only while a local player is present; otherwise they throw
        // NullPointerException.
        return List.of(
                // ── Elemental Resistances (from gear) ──
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.header_elemental_resist"), Leklai.id("hud/icon_resister")), null),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.neutral_resistance")),
                        (client, values) -> values.put("natures", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.NEUTRAL) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.fire_resistance")),
                        (client, values) -> values.put("fireres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.FIRE) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.cold_resistance")),
                        (client, values) -> values.put("coldres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.COLD) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.electric_resistance")),
                        (client, values) -> values.put("elecres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.ELECTRIC) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.water_resistance")),
                        (client, values) -> values.put("waterres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.WATER) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.wind_resistance")),
                        (client, values) -> values.put("windres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.WIND) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.holy_resistance")),
                        (client, values) -> values.put("holyres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.HOLY) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.earth_resistance")),
                        (client, values) -> values.put("earthres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.EARTH) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.poison_resistance")),
                        (client, values) -> values.put("poisonres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.POISON) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.shadow_resistance")),
                        (client, values) -> values.put("shadowres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.SHADOW) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.ghost_resistance")),
                        (client, values) -> values.put("ghostres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.GHOST) * 100)),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.undead_resistance")),
                        (client, values) -> values.put("undeadres", EquippedElementalStats.getTotalElementalResistance(client.player, ElementType.UNDEAD) * 100)),

                // ── Flat Resist Reduction ──
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_neutral_reduction")),
                        (client, values) -> values.put("flatnatu", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_NEUTRAL_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_fire_reduction")),
                        (client, values) -> values.put("flatfire", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_FIRE_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_cold_reduction")),
                        (client, values) -> values.put("flatcold", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_COLD_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_electric_reduction")),
                        (client, values) -> values.put("flatelec", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_ELECTRIC_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_water_reduction")),
                        (client, values) -> values.put("flatwater", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_WATER_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_wind_reduction")),
                        (client, values) -> values.put("flatwind", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_WIND_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_holy_reduction")),
                        (client, values) -> values.put("flatholy", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_HOLY_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_earth_reduction")),
                        (client, values) -> values.put("flatearth", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_EARTH_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_poison_reduction")),
                        (client, values) -> values.put("flatpoison", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_POISON_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_shadow_reduction")),
                        (client, values) -> values.put("flatshadow", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_SHADOW_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_ghost_reduction")),
                        (client, values) -> values.put("flatghost", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_GHOST_REDUCTION))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.flat_undead_reduction")),
                        (client, values) -> values.put("flatundead", client.player.getAttributeValue(LeklaiEntityAttributes.FLAT_UNDEAD_REDUCTION)))
        );
    }

    /**
     * Constant identifier for this group. It is distinct from elemental_damage, the name used by
     * the damage provider, so the two elemental groups can be told apart by name.
     */
    @Override
    public String name() {
        return "elemental_resistance";
    }
}
