/*
 * Appends a nutrition section to item tooltips for stacks that resolve to a
 * FoodNutritionDataEntry. getTooltip looks up the entry through the client level's method_30349
 * lookup. It then adds basic stats, macro and liquid nutrients, vitamins and minerals, and a
 * contamination warning. Vitamins and minerals are listed only while key 340 is down, and
 * otherwise replaced by a hint line. collectCategory filters the entry's nutrient map by category
 * and pairs each amount with its RDI percentage, while stat and nutrientLine build the styled
 * lines.
 */
package com.fenrolor.leklai.client.event.tooltip;

import com.fenrolor.leklai.common.data.FoodNutritionDataEntry;
import com.fenrolor.leklai.system.nutrition.NutrientProfile;
import com.fenrolor.leklai.system.nutrition.NutrientType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_5244;
import net.minecraft.class_5250;
import net.minecraft.class_5455;
import net.minecraft.class_638;

public final class FoodNutritionTooltip implements ItemTooltipCallback {

    /**
     * Each call registers a new instance, so calling it twice would add the section twice to every
     * tooltip.
     */
    public static void register() {
        ItemTooltipCallback.EVENT.register(new FoodNutritionTooltip());
    }

    @Override
    public void getTooltip(class_1799 stack, class_1792.class_9635 tooltipContext, class_1836 tooltipType, List<class_2561> lines) {
        class_638 level = class_310.method_1551().field_1687;
        // Without a client level there is no lookup to resolve the entry, so the tooltip is left
        // unchanged.
        if (level == null) return;

        class_5455 lookup = level.method_30349();
        FoodNutritionDataEntry entry = FoodNutritionDataEntry.getOrCompute(lookup, stack);

        // Falls back to the entry that getEntry gives for stack.method_7909() when getOrCompute
        // returns none for this stack.
        if (entry == null) {
            entry = FoodNutritionDataEntry.getEntry(lookup, stack.method_7909()).orElse(null);
        }

        if (entry == null) return;

        Map<NutrientType, Float> nutrients = entry.nutrients();
        // 340 = left shift key
        boolean shiftHeld = class_3675.method_15987(
                class_310.method_1551().method_22683(),
                340);

        // The header lines are added only after an entry is found, so items without nutrition data
        // get no section at all.
        lines.add(class_5244.field_39003);
        lines.add(class_2561.method_43470(" ").method_10852(
                class_2561.method_43471("tooltip.leklai.nutrition").method_27692(class_124.field_1068)));

        // Basic info
        if (entry.calories() > 0) {
            // Calories are rounded to whole numbers, so 245.6 shows as 246 kcal.
            lines.add(stat("Calories", String.format("%.0f", entry.calories()), "kcal"));
        }
        if (entry.volume() > 0) {
            // Heuristic: if digestionTicks > 0 it's probably food, liquids have 0
            String unit = entry.digestionTimeTicks() > 0 ? "g" : "ml";
            lines.add(stat("Volume", String.format("%.0f", entry.volume()), unit));
        }
        if (entry.digestionTimeTicks() > 0) {
            // Ticks are converted at 20 per second: 1500 ticks is 75 s and shows as 1m15s, while
            // 600 ticks shows as 30s.
            var secs = entry.digestionTimeTicks() / 20.0f;
            var time = secs >= 60
                    ? String.format("%.0fm%02.0fs", Math.floor(secs / 60), secs % 60)
                    : String.format("%.0fs", secs);
            lines.add(stat("Digestion", time, ""));
        }

        // Macros — always visible
        var macroLines = collectCategory(nutrients, NutrientType.Category.MACRO, NutrientType.Category.LIQUID);
        if (!macroLines.isEmpty()) {
            for (var nl : macroLines) lines.add(nutrientLine(nl));
        }

        // Micros — shift to expand
        var microLines = collectCategory(nutrients, NutrientType.Category.VITAMIN, NutrientType.Category.MINERAL);
        if (!microLines.isEmpty()) {
            if (shiftHeld) {
                for (var nl : microLines) lines.add(nutrientLine(nl));
            } else {
                // Without the key held, the whole micro-nutrient list collapses into this single
                // hint line.
                lines.add(class_2561.method_43470("  ").method_10852(
                        class_2561.method_43471("tooltip.leklai.nutrition.shift_details")
                                .method_27695(class_124.field_1063, class_124.field_1056)));
            }
        }

        // Contamination warning — always visible
        if (entry.contaminationChance() > 0) {
            // Chances of 0.5 and above use field_1061 and lower ones use field_1065; a chance of
            // 0.25 renders as "25% contamination".
            var danger = entry.contaminationChance() >= 0.5f
                    ? class_124.field_1061 : class_124.field_1065;
            lines.add(class_2561.method_43470("  ")
                    .method_10852(class_2561.method_43470("⚠ ").method_27692(danger))
                    .method_10852(class_2561.method_43470(
                            String.format("%.0f%% contamination", entry.contaminationChance() * 100))
                            .method_27692(danger)));
        }
    }

    /**
     * Builds an indented "label: value" line; the unit part is dropped when unit is empty, as it
     * is for the digestion time.
     */
    private static class_5250 stat(String label, String value, String unit) {
        var line = class_2561.method_43470("  ")
                .method_10852(class_2561.method_43470(label).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(value).method_27692(class_124.field_1054));
        if (!unit.isEmpty()) {
            line.method_10852(class_2561.method_43470(" " + unit).method_27692(class_124.field_1063));
        }
        return line;
    }

    private static class_5250 nutrientLine(NutrientLine nl) {
        // WATER is shown in ml and other MACRO types in g; everything else, including non-water
        // LIQUID types, is shown in mg.
        var unit = nl.type == NutrientType.WATER ? "ml"
                : nl.type.getCategory() == NutrientType.Category.MACRO ? "g" : "mg";
        // The translation is resolved to plain text with getString before it is re-wrapped and
        // styled.
        var name = class_2561.method_43471("tooltip.leklai.nutrition." + nl.type.method_15434()).getString();
        var line = class_2561.method_43470("  ")
                .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(String.format("%.1f", nl.value))
                        .method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470(" " + unit).method_27692(class_124.field_1063));
        // A negative rdiPct means no RDI is known, so the percentage is omitted; values at or
        // above 100% and at or above 50% get their own styles.
        if (nl.rdiPct >= 0) {
            var pctColor = nl.rdiPct >= 100 ? class_124.field_1061
                    : nl.rdiPct >= 50 ? class_124.field_1060
                    : class_124.field_1063;
            line.method_10852(class_2561.method_43470(String.format(" (%.0f%%)", nl.rdiPct))
                    .method_27692(pctColor));
        }
        return line;
    }

    /**
     * rdiPct is -1 when the nutrient has no profile or a non-positive RDI.
     */
    private record NutrientLine(NutrientType type, float value, double rdiPct) {}

    /**
     * Iterates every NutrientType rather than the map, so the output follows enum order, and types
     * missing from the map or with amounts ≤ 0 are skipped. For example, 30 mg against an RDI of
     * 60 gives an rdiPct of 50. The break stops a type from being added twice when a category is
     * passed more than once.
     */
    private static List<NutrientLine> collectCategory(
            Map<NutrientType, Float> nutrients, NutrientType.Category... categories) {
        var result = new ArrayList<NutrientLine>();
        for (var type : NutrientType.values()) {
            float val = nutrients.getOrDefault(type, 0f);
            if (val <= 0) continue;

            for (var cat : categories) {
                if (type.getCategory() == cat) {
                    var profile = NutrientProfile.get(type);
                    var rdiPct = profile != null && profile.rdi() > 0
                            ? (val / profile.rdi()) * 100.0 : -1.0;
                    result.add(new NutrientLine(type, val, rdiPct));
                    break;
                }
            }
        }
        return result;
    }
}
