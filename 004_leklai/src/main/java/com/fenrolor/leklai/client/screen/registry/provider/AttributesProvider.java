/*
 * Supplies the attribute section of the player info list: a header entry with an icon and no value
 * provider, followed by six stat rows. Each row's lambda fetches the
 * LeklaiEntityComponents.LIVING_LEVEL component for client.field_1724 when values are collected.
 * It then writes two map entries: a short key holding the raw effective value and a long key
 * holding the text built by formatUnifiedStat. getEntries builds a new immutable list on every
 * call, and PlayerInfoRegistry.register appends its entries in the order listed here.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.system.stat.Stat;
import com.fenrolor.leklai.system.stat.StatTypes;

import java.util.List;

import net.minecraft.class_2561;

public final class AttributesProvider implements PlayerInfoProvider {

    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // List.of rejects null elements, but the null second argument inside an InfoEntry is
        // allowed, and PlayerInfoRegistry.collectValues skips entries whose provider is null.
        return List.of(
                // ── Header ──
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.header_attributes"),
                                Leklai.id("hud/icon_casted")),
                        null),

                // ── Value entries ──
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.strength")),
                        (client, values) -> {
                            // The component is looked up again on every collection rather than
                            // kept, so each call reflects the stat as it is at that moment.
                            var stats = LeklaiEntityComponents.LIVING_LEVEL.get(client.field_1724);
                            // All providers write into one map, so a key reused by another entry
                            // would be replaced by whichever entry comes later in the registry.
                            values.put("str", stats.getStatByType(StatTypes.STRENGTH).getEffective());
                            values.put("strength", formatUnifiedStat(stats.getStatByType(StatTypes.STRENGTH)));
                        }),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.agility")),
                        (client, values) -> {
                            var stats = LeklaiEntityComponents.LIVING_LEVEL.get(client.field_1724);
                            values.put("agi", stats.getStatByType(StatTypes.AGILITY).getEffective());
                            values.put("agility", formatUnifiedStat(stats.getStatByType(StatTypes.AGILITY)));
                        }),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.vitality")),
                        (client, values) -> {
                            var stats = LeklaiEntityComponents.LIVING_LEVEL.get(client.field_1724);
                            values.put("vit", stats.getStatByType(StatTypes.VITALITY).getEffective());
                            values.put("vitality", formatUnifiedStat(stats.getStatByType(StatTypes.VITALITY)));
                        }),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.intelligence")),
                        (client, values) -> {
                            var stats = LeklaiEntityComponents.LIVING_LEVEL.get(client.field_1724);
                            values.put("int", stats.getStatByType(StatTypes.INTELLIGENCE).getEffective());
                            values.put("intelligence", formatUnifiedStat(stats.getStatByType(StatTypes.INTELLIGENCE)));
                        }),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.dexterity")),
                        (client, values) -> {
                            var stats = LeklaiEntityComponents.LIVING_LEVEL.get(client.field_1724);
                            values.put("dex", stats.getStatByType(StatTypes.DEXTERITY).getEffective());
                            values.put("dexterity", formatUnifiedStat(stats.getStatByType(StatTypes.DEXTERITY)));
                        }),
                new PlayerInfoRegistry.InfoEntry(
                        new ListElement(class_2561.method_43471("leklai.info.luck")),
                        (client, values) -> {
                            var stats = LeklaiEntityComponents.LIVING_LEVEL.get(client.field_1724);
                            values.put("luk", stats.getStatByType(StatTypes.LUCK).getEffective());
                            values.put("luck", formatUnifiedStat(stats.getStatByType(StatTypes.LUCK)));
                        })
        );
    }

    /**
     * Formats the effective value, followed by a base/class/temporary breakdown
     * when a class bonus or temporary modifier applies.
     */
    private static String formatUnifiedStat(Stat stat) {
        // Example: effective 15, current 10, class bonus 3 and temporary total 2 give "15
        // (10+3c+2t)"; with no class bonus and no temporary modifiers the result is just "15".
        StringBuilder result = new StringBuilder(String.valueOf(stat.getEffective()));

        // A negative class bonus neither opens the breakdown nor appears in it, while temporary
        // modifiers count whenever their total is non-zero.
        if (stat.getClassBonus() > 0 || stat.getTotalTemporaryModifiers() != 0) {
            result.append(" (");
            // needsPlus tracks whether anything is already inside the parentheses, so the first
            // part never gets a leading plus.
            boolean needsPlus = false;

            // A current value of zero or below is left out, so current 0 with class bonus 3 and no
            // temporary modifiers gives "(3c)".
            if (stat.getCurrentValue() > 0) {
                result.append(stat.getCurrentValue());
                needsPlus = true;
            }

            if (stat.getClassBonus() > 0) {
                if (needsPlus) result.append("+");
                result.append(stat.getClassBonus()).append("c");
                needsPlus = true;
            }

            if (stat.getTotalTemporaryModifiers() != 0) {
                int temp = stat.getTotalTemporaryModifiers();
                // A negative total prints its own minus sign, so no plus is added: current 10 with
                // temporary total -2 gives "(10-2t)".
                if (needsPlus && temp > 0) result.append("+");
                result.append(temp).append("t");
            }

            result.append(")");
        }

        return result.toString();
    }

    /**
     * Fixed identifier for this provider, independent of its entries and translation keys.
     */
    @Override
    public String name() {
        return "attributes";
    }
}
