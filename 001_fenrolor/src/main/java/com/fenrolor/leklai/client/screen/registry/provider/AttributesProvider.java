/*
 * Provides the attribute section: a header row followed by one row per core stat, each reading the
 * player's living-stat component when values are collected. Every stat row puts two values into
 * the map. The raw effective number goes under a short key and a formatted breakdown under the
 * full stat name.
 */
package com.fenrolor.leklai.client.screen.registry.provider;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.client.screen.component.ListElement;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoProvider;
import com.fenrolor.leklai.client.screen.registry.PlayerInfoRegistry;
import com.fenrolor.leklai.common.component.cca.LivingStatComponent;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.feature.playerclass.stat.Stat;
import com.fenrolor.leklai.feature.playerclass.stat.StatTypes;

import java.util.List;

import net.minecraft.network.chat.Component;

public final class AttributesProvider implements PlayerInfoProvider {
    // Formats as "effective (base+Nc+Nt)", where c is the class bonus and t the temporary modifiers.
    private static String formatUnifiedStat(Stat stat) {
        // Example: effective 15, current 10, class bonus 3 and temporary total 2 give "15
        // (10+3c+2t)". With no class bonus and no temporary modifiers the parentheses are left out
        // and only "15" remains.
        StringBuilder result = new StringBuilder(String.valueOf(stat.getEffective()));
        if (stat.getClassBonus() > 0 || stat.isNotEmptyTemporaryModifier()) {
            result.append(" (");
            boolean needsPlus = false;
            // A base value of zero or less is left out, so a class bonus of 3 alone reads "(3c)"
            // with no leading plus.
            if (stat.getCurrentValue() > 0) {
                result.append(stat.getCurrentValue());
                needsPlus = true;
            }
            if (stat.getClassBonus() > 0) {
                if (needsPlus) result.append("+");
                result.append(stat.getClassBonus()).append("c");
                needsPlus = true;
            }
            if (stat.isNotEmptyTemporaryModifier()) {
                int totalTempModifiers = stat.totalTemporaryModifiers();
                // The plus is written only for a positive total. A negative total such as -2
                // brings its own sign, giving "(10-2t)".
                if (needsPlus && totalTempModifiers > 0) {
                    result.append("+");
                }
                result.append(totalTempModifiers).append("t");
            }
            result.append(")");
        }
        return result.toString();
    }
    @Override
    public List<PlayerInfoRegistry.InfoEntry> getEntries() {
        // Rows are built anew on each call. The header carries an icon and no value provider, so
        // it adds nothing to the value map.
        return List.of(
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.header_attributes"), Leklai.id("hud/icon_casted")), null),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.strength")), (client, values) -> {
                    // The stat component is read at collection time, so the values follow the
                    // current stats. This relies on client.player being present whenever
                    // collectValues runs.
                    LivingStatComponent stats = LeklaiEntityComponents.LIVING_STAT.get(client.player);
                    values.put("str", stats.getStat(StatTypes.STRENGTH).getEffective());
                    // The formatted string comes from a lookup of the same stat type, so both keys
                    // describe the same stat in one collection.
                    values.put("strength", formatUnifiedStat(stats.getStat(StatTypes.STRENGTH)));
                }),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.agility")), (client, values) -> {
                    LivingStatComponent stats = LeklaiEntityComponents.LIVING_STAT.get(client.player);
                    values.put("agi", stats.getStat(StatTypes.AGILITY).getEffective());
                    values.put("agility", formatUnifiedStat(stats.getStat(StatTypes.AGILITY)));
                }),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.vitality")), (client, values) -> {
                    LivingStatComponent stats = LeklaiEntityComponents.LIVING_STAT.get(client.player);
                    values.put("vit", stats.getStat(StatTypes.VITALITY).getEffective());
                    values.put("vitality", formatUnifiedStat(stats.getStat(StatTypes.VITALITY)));
                }),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.intelligence")), (client, values) -> {
                    LivingStatComponent stats = LeklaiEntityComponents.LIVING_STAT.get(client.player);
                    values.put("int", stats.getStat(StatTypes.INTELLIGENCE).getEffective());
                    values.put("intelligence", formatUnifiedStat(stats.getStat(StatTypes.INTELLIGENCE)));
                }),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.dexterity")), (client, values) -> {
                    LivingStatComponent stats = LeklaiEntityComponents.LIVING_STAT.get(client.player);
                    values.put("dex", stats.getStat(StatTypes.DEXTERITY).getEffective());
                    values.put("dexterity", formatUnifiedStat(stats.getStat(StatTypes.DEXTERITY)));
                }),
                new PlayerInfoRegistry.InfoEntry(new ListElement(Component.translatable("leklai.info.luck")), (client, values) -> {
                    LivingStatComponent stats = LeklaiEntityComponents.LIVING_STAT.get(client.player);
                    values.put("luk", stats.getStat(StatTypes.LUCK).getEffective());
                    values.put("luck", formatUnifiedStat(stats.getStat(StatTypes.LUCK)));
                })
        );
    }

    @Override
    public String name() {
        return "attributes";
    }
}
