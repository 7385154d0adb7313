/*
 * Supplies the elemental attack-damage section of the player info list as a header row plus a
 * flat-value row and a multiplier row for each of twelve elements. Each row pairs a translatable
 * label with a callback. When that callback is invoked with the client and a values collection, it
 * reads one attribute of the local player and stores it under a short key. The header row carries
 * an icon and a null callback, so it adds no value. Rows are returned in the order written,
 * grouped by element with the flat row before the multiplier row, and both methods fulfil the
 * PlayerInfoProvider contract.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.common.init.core.LeklaiEntityAttributes;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The class holds no fields, so an instance carries no state between calls. Every value a row
 * produces comes only from the client passed to its callback at the time it runs.
 */
public final class ElementalDamageProvider implements PlayerInfoProvider {

    /**
     * Builds a new immutable list through List.of on every call, so callers cannot add, remove or
     * reorder rows. A caller that wants to reuse the rows must keep the returned list itself. The
     * list holds 25 entries. Index 0 is the header. For the k-th element, index 2k+1 is its flat
     * row and index 2k+2 its multiplier row, running from neutral (k = 0, indices 1 and 2) to
     * undead (k = 11, indices 23 and 24).
     */
    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // Each callback dereferences client.player with no check, so the consumer must run
        // callbacks only while a local player exists; with no player they throw
        // NullPointerException. Flat attributes are stored exactly as read. Every multiplier
        // attribute is multiplied by 100 before storing, so a raw multiplier of 0.15 is stored as
        // 15.0 and one of 1.0 as 100.0. The twenty-four value keys, such as natud and natum, are
        // all distinct, so no row in this list writes under another row's key.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.header_elemental_damage"), Leklai.id("hud/icon_elemental")), null),
                // Neutral (Natural) damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.natu_damage")),
                        (client, values) -> values.put("natud", client.player.getAttributeValue(LeklaiEntityAttributes.NEUTRAL_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.natu_mult")),
                        (client, values) -> values.put("natum", client.player.getAttributeValue(LeklaiEntityAttributes.NEUTRAL_ATTACK_DAMAGE_MULT) * 100)),
                // Fire damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.fire_damage")),
                        (client, values) -> values.put("fired", client.player.getAttributeValue(LeklaiEntityAttributes.FIRE_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.fire_mult")),
                        (client, values) -> values.put("firem", client.player.getAttributeValue(LeklaiEntityAttributes.FIRE_ATTACK_DAMAGE_MULT) * 100)),
                // Cold damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.cold_damage")),
                        (client, values) -> values.put("coldd", client.player.getAttributeValue(LeklaiEntityAttributes.COLD_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.cold_mult")),
                        (client, values) -> values.put("coldm", client.player.getAttributeValue(LeklaiEntityAttributes.COLD_ATTACK_DAMAGE_MULT) * 100)),
                // Electric damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.electric_damage")),
                        (client, values) -> values.put("elecd", client.player.getAttributeValue(LeklaiEntityAttributes.ELECTRIC_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.electric_mult")),
                        (client, values) -> values.put("elecm", client.player.getAttributeValue(LeklaiEntityAttributes.ELECTRIC_ATTACK_DAMAGE_MULT) * 100)),
                // Water damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.water_damage")),
                        (client, values) -> values.put("waterd", client.player.getAttributeValue(LeklaiEntityAttributes.WATER_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.water_mult")),
                        (client, values) -> values.put("waterm", client.player.getAttributeValue(LeklaiEntityAttributes.WATER_ATTACK_DAMAGE_MULT) * 100)),
                // Wind damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.wind_damage")),
                        (client, values) -> values.put("windd", client.player.getAttributeValue(LeklaiEntityAttributes.WIND_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.wind_mult")),
                        (client, values) -> values.put("windm", client.player.getAttributeValue(LeklaiEntityAttributes.WIND_ATTACK_DAMAGE_MULT) * 100)),
                // Holy damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.holy_damage")),
                        (client, values) -> values.put("holyd", client.player.getAttributeValue(LeklaiEntityAttributes.HOLY_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.holy_mult")),
                        (client, values) -> values.put("holym", client.player.getAttributeValue(LeklaiEntityAttributes.HOLY_ATTACK_DAMAGE_MULT) * 100)),
                // Earth damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.earth_damage")),
                        (client, values) -> values.put("earthd", client.player.getAttributeValue(LeklaiEntityAttributes.EARTH_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.earth_mult")),
                        (client, values) -> values.put("earthm", client.player.getAttributeValue(LeklaiEntityAttributes.EARTH_ATTACK_DAMAGE_MULT) * 100)),
                // Poison damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.poison_damage")),
                        (client, values) -> values.put("poisond", client.player.getAttributeValue(LeklaiEntityAttributes.POISON_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.poison_mult")),
                        (client, values) -> values.put("poisonm", client.player.getAttributeValue(LeklaiEntityAttributes.POISON_ATTACK_DAMAGE_MULT) * 100)),
                // Shadow damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.shadow_damage")),
                        (client, values) -> values.put("shadowd", client.player.getAttributeValue(LeklaiEntityAttributes.SHADOW_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.shadow_mult")),
                        (client, values) -> values.put("shadowm", client.player.getAttributeValue(LeklaiEntityAttributes.SHADOW_ATTACK_DAMAGE_MULT) * 100)),
                // Ghost damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.ghost_damage")),
                        (client, values) -> values.put("ghostd", client.player.getAttributeValue(LeklaiEntityAttributes.GHOST_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.ghost_mult")),
                        (client, values) -> values.put("ghostm", client.player.getAttributeValue(LeklaiEntityAttributes.GHOST_ATTACK_DAMAGE_MULT) * 100)),
                // Undead damage
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.undead_damage")),
                        (client, values) -> values.put("undeadd", client.player.getAttributeValue(LeklaiEntityAttributes.UNDEAD_ATTACK_DAMAGE_FLAT))),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.undead_mult")),
                        (client, values) -> values.put("undeadm", client.player.getAttributeValue(LeklaiEntityAttributes.UNDEAD_ATTACK_DAMAGE_MULT) * 100))
        );
    }

    /**
     * Returns a constant identifier for this group of rows. It differs from the names returned by
     * the other providers here (elemental_resistance, precision, recovery, utility), so each group
     * can be told apart by name.
     */
    @Override
    public String name() {
        return "elemental_damage";
    }
}
